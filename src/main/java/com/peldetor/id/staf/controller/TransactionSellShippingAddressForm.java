/*
 * Shows a dialog for editing the recipient name, phone, email and five address lines of a sale
 * transaction's shipping data. It posts them, with the code and company fields, to the server and
 * returns the server's updated transaction and cart lines through OnShipping. edit keeps the
 * caller's transaction in mTransaction, and onBuildDone fills eight fields from it and attaches
 * the save, clear and cancel listeners. Save copies the trimmed fields onto that transaction
 * before posting. A reply that parses goes to the callback and closes the dialog. A network
 * failure shows a toast and restores all eight earlier values.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionSellShippingAddressForm {

    Context mContext;
    /**
     * edit replaces this with the caller's transaction; every listener below reads and writes this
     * same object.
     */
    Transaction mTransaction = new Transaction();
    AppPreferences appPreferences;

    public interface OnShipping {
        /**
         * The arguments are built fresh from the reply, separate from the transaction edited here.
         */
        public void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    public TransactionSellShippingAddressForm(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * The edited fields are copied onto the given transaction before the request; if the request
     * fails, the previous values are put back.
     */
    public void edit(final Transaction transaction, final OnShipping resp){
        mTransaction = transaction;
        Dialog.Builder builder = null;
        builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Each of the eight fields is looked up in the layout and pre-filled from the
                // matching getter. The layout must therefore contain all eight ids.
                final EditText edtTransactionShippingRealname = (EditText) dialog.findViewById(R.id.edtTransactionShippingRealname);
                edtTransactionShippingRealname.setText(mTransaction.getShippingRealname());
                final EditText edtTransactionShippingPhone = (EditText) dialog.findViewById(R.id.edtTransactionShippingPhone);
                edtTransactionShippingPhone.setText(mTransaction.getShippingPhone());
                final EditText edtTransactionShippingEmail = (EditText) dialog.findViewById(R.id.edtTransactionShippingEmail);
                edtTransactionShippingEmail.setText(mTransaction.getShippingEmail());
                final EditText edtTransactionShippingAddress1 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress1);
                edtTransactionShippingAddress1.setText(mTransaction.getShippingAddress1());
                final EditText edtTransactionShippingAddress2 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress2);
                edtTransactionShippingAddress2.setText(mTransaction.getShippingAddress2());
                final EditText edtTransactionShippingAddress3 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress3);
                edtTransactionShippingAddress3.setText(mTransaction.getShippingAddress3());
                final EditText edtTransactionShippingAddress4 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress4);
                edtTransactionShippingAddress4.setText(mTransaction.getShippingAddress4());
                final EditText edtTransactionShippingAddress5 = (EditText) dialog.findViewById(R.id.edtTransactionShippingAddress5);
                edtTransactionShippingAddress5.setText(mTransaction.getShippingAddress5());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All eight current values are captured before any setter runs, so
                        // onFailure can restore the exact state before the save.
                        final String previousShippingRealname = mTransaction.getShippingRealname();
                        final String previousShippingPhone = mTransaction.getShippingPhone();
                        final String previousShippingEmail = mTransaction.getShippingEmail();
                        final String previousShippingAddress1 = mTransaction.getShippingAddress1();
                        final String previousShippingAddress2 = mTransaction.getShippingAddress2();
                        final String previousShippingAddress3 = mTransaction.getShippingAddress3();
                        final String previousShippingAddress4 = mTransaction.getShippingAddress4();
                        final String previousShippingAddress5 = mTransaction.getShippingAddress5();
                        // Each field is trimmed before storing, so "  Jl. Merdeka 1 " is saved as
                        // "Jl. Merdeka 1". A field left blank is stored as an empty string.
                        mTransaction.setShippingRealname(edtTransactionShippingRealname.getText().toString().trim());
                        mTransaction.setShippingPhone(edtTransactionShippingPhone.getText().toString().trim());
                        mTransaction.setShippingEmail(edtTransactionShippingEmail.getText().toString().trim());
                        mTransaction.setShippingAddress1(edtTransactionShippingAddress1.getText().toString().trim());
                        mTransaction.setShippingAddress2(edtTransactionShippingAddress2.getText().toString().trim());
                        mTransaction.setShippingAddress3(edtTransactionShippingAddress3.getText().toString().trim());
                        mTransaction.setShippingAddress4(edtTransactionShippingAddress4.getText().toString().trim());
                        mTransaction.setShippingAddress5(edtTransactionShippingAddress5.getText().toString().trim());

                        // A new loading view and client are created on each click. The persistent
                        // cookie store sends cookies saved by earlier requests that use the same
                        // store.
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        // Ten values are posted. Shipping code and company have no field in this
                        // dialog, so they go out exactly as they already are on the transaction.
                        params.put("shipping_realname", mTransaction.getShippingRealname());
                        params.put("shipping_code", mTransaction.getShippingCode());
                        params.put("shipping_phone", mTransaction.getShippingPhone());
                        params.put("shipping_company", mTransaction.getShippingCompany());
                        params.put("shipping_email", mTransaction.getShippingEmail());
                        params.put("shipping_address1", mTransaction.getShippingAddress1());
                        params.put("shipping_address2", mTransaction.getShippingAddress2());
                        params.put("shipping_address3", mTransaction.getShippingAddress3());
                        params.put("shipping_address4", mTransaction.getShippingAddress4());
                        params.put("shipping_address5", mTransaction.getShippingAddress5());

                        client.post(
                                new AppPreferences(mContext).getString("protocolHost", "https://")+"backend.example/staf_api/sell/shipping_address_update/",
                                params,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        loadingView.show();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // Hidden before parsing, so an unparseable reply still
                                        // clears the loading view.
                                        loadingView.hide();

                                        String response = new String(responseBody);
                                        try {
                                            // The reply must be a JSON object holding
                                            // "transaction" and "cart_list". Bad JSON or a missing
                                            // key lands in the empty catch, so the callback is not
                                            // called and the dialog is not dismissed.
                                            JSONObject resJSON = new JSONObject(response);
                                            // transaction
                                            String strTransaction = resJSON.getString("transaction");
                                            Transaction transaction = new Transaction(strTransaction);
                                            // cart_list
                                            String strCartList = resJSON.getString("cart_list");
                                            JSONArray jcartList = new JSONArray(strCartList);
                                            LinkedList<Cart> cartList = new LinkedList<>();
                                            // One Cart is built per array entry in reply order, so
                                            // two entries give two carts. An empty array is still
                                            // delivered as an empty list.
                                            if (jcartList.length() > 0) {
                                                for (int l = 0 ; l < jcartList.length(); l++){
                                                    String c = jcartList.getString(l);
                                                    Cart cart = new Cart(c);
                                                    cartList.add(cart);
                                                }
                                            }

                                            // The callback runs before dismiss, while the dialog
                                            // is still showing.
                                            resp.onResponse(transaction, cartList);

                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        loadingView.hide();
                                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                        // Restores only the eight edited values. Code and company
                                        // were never changed, so they need no restore.
                                        mTransaction.setShippingRealname(previousShippingRealname);
                                        mTransaction.setShippingPhone(previousShippingPhone);
                                        mTransaction.setShippingEmail(previousShippingEmail);
                                        mTransaction.setShippingAddress1(previousShippingAddress1);
                                        mTransaction.setShippingAddress2(previousShippingAddress2);
                                        mTransaction.setShippingAddress3(previousShippingAddress3);
                                        mTransaction.setShippingAddress4(previousShippingAddress4);
                                        mTransaction.setShippingAddress5(previousShippingAddress5);
                                    }
                                }
                        );                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog. The transaction is modified only inside the
                        // save handler, so it stays as it was.
                        dialog.dismiss();
                    }
                });

                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clear empties the eight on-screen fields and leaves the transaction
                        // alone. The empty values reach it only if save is pressed afterwards,
                        // which would then post empty shipping data.
                        edtTransactionShippingRealname.setText("");
                        edtTransactionShippingPhone.setText("");
                        edtTransactionShippingEmail.setText("");
                        edtTransactionShippingAddress1.setText("");
                        edtTransactionShippingAddress2.setText("");
                        edtTransactionShippingAddress3.setText("");
                        edtTransactionShippingAddress4.setText("");
                        edtTransactionShippingAddress5.setText("");
                    }
                });

                // Focus starts on the recipient name with its text selected, so typing replaces
                // it.
                edtTransactionShippingRealname.setSelectAllOnFocus(true);
                edtTransactionShippingRealname.requestFocus();
            }

        };

        // Three actions are set: save posts the fields, clear empties them, and cancel closes the
        // dialog. The layout must provide the eight fields looked up above.
        builder.title("Edit Alamat Pengiriman")
                .positiveAction("SIMPAN")
                .negativeAction("BERSIHKAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_shipping_address_form);

        builder.build(mContext).show();
    }
}
