/*
 * Shows a dialog for editing a transaction's recipient name, phone, email and five address lines,
 * and on SIMPAN posts them to the server's shipping-address update endpoint. edit binds the given
 * transaction to the mTransaction field, builds the dialog and fills its fields in onBuildDone.
 * The positive listener copies the trimmed field text into the transaction, keeps the old values
 * for rollback and sends the request. A parseable reply is turned into a fresh Transaction and a
 * list of Cart objects, handed to OnShipping before the dialog closes.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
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

public class TransactionBuyShippingAddressForm {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Replaced by each call to edit; every listener in the dialog reads this field when it runs
     * rather than the argument, so calling edit again on the same instance while a dialog is still
     * open makes the older dialog read and write the newer transaction.
     */
    Transaction mTransaction = new Transaction();

    public TransactionBuyShippingAddressForm(Context context) {
        this.mContext = context;
        // Wraps the same context; the save listener builds its own AppPreferences for the host
        // prefix instead of using this one.
        appPreferences = new AppPreferences(this.mContext);
    }

    /**
     * The transaction passed in is edited in place: its shipping fields are overwritten as soon as
     * SIMPAN is pressed, before the server answers; if the request then fails, the previous
     * values are put back.
     */
    public void edit(Transaction transaction, OnShipping onShipping ){
        this.mTransaction = transaction;

        // Subclassing the builder lets the field setup and listeners run in onBuildDone, which
        // receives the built dialog whose content is the layout set through contentView below.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to the window's width and sizes its height to the fields.
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // setting data
                final EditText edtTransactionShippingRealname = (EditText) dialog.findViewById(R.id.edtTransactionShippingRealname);
                // Each field starts with the transaction's current value as the getter returns it.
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

                // set event action click
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old values are read at click time, not when the dialog opened, so
                        // after a failed save and rollback a second press captures the restored
                        // values again.
                        final String previousShippingRealname = mTransaction.getShippingRealname();
                        final String previousShippingPhone = mTransaction.getShippingPhone();
                        final String previousShippingEmail = mTransaction.getShippingEmail();
                        final String previousShippingAddress1 = mTransaction.getShippingAddress1();
                        final String previousShippingAddress2 = mTransaction.getShippingAddress2();
                        final String previousShippingAddress3 = mTransaction.getShippingAddress3();
                        final String previousShippingAddress4 = mTransaction.getShippingAddress4();
                        final String previousShippingAddress5 = mTransaction.getShippingAddress5();
                        // Fields are trimmed before storing, so a field of only spaces becomes an
                        // empty string in the transaction and in the request.
                        mTransaction.setShippingRealname(edtTransactionShippingRealname.getText().toString().trim());
                        mTransaction.setShippingPhone(edtTransactionShippingPhone.getText().toString().trim());
                        mTransaction.setShippingEmail(edtTransactionShippingEmail.getText().toString().trim());

                        mTransaction.setShippingAddress1(edtTransactionShippingAddress1.getText().toString().trim());
                        mTransaction.setShippingAddress2(edtTransactionShippingAddress2.getText().toString().trim());
                        mTransaction.setShippingAddress3(edtTransactionShippingAddress3.getText().toString().trim());
                        mTransaction.setShippingAddress4(edtTransactionShippingAddress4.getText().toString().trim());
                        mTransaction.setShippingAddress5(edtTransactionShippingAddress5.getText().toString().trim());

                        // A new loading view, client and cookie store are created on each press;
                        // the handler below shows the view in onStart and hides it in both
                        // onSuccess and onFailure.
                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();

                        // PersistentCookieStore keeps cookies in the app's shared preferences, so
                        // cookies set by earlier requests through it, such as a login session, go
                        // with this post.
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);

                        RequestParams params = new RequestParams();
                        params.put("shipping_realname", mTransaction.getShippingRealname());
                        // Shipping code and company have no field in this form; their current
                        // transaction values are posted unchanged alongside the edited ones.
                        params.put("shipping_code", mTransaction.getShippingCode());
                        params.put("shipping_phone", mTransaction.getShippingPhone());
                        params.put("shipping_company", mTransaction.getShippingCompany());
                        params.put("shipping_email", mTransaction.getShippingEmail());

                        params.put("shipping_address1", mTransaction.getShippingAddress1());
                        params.put("shipping_address2", mTransaction.getShippingAddress2());
                        params.put("shipping_address3", mTransaction.getShippingAddress3());
                        params.put("shipping_address4", mTransaction.getShippingAddress4());
                        params.put("shipping_address5", mTransaction.getShippingAddress5());

                        AppPreferences appPreferences = new AppPreferences(mContext);
                        String protocolHost = appPreferences.getString("protocolHost","https://");


                        client.post(protocolHost + "shop.example/staf_api/buy/shipping_address_update/", params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                loadingView.hide();
                                // The body is decoded with the platform default charset; getString
                                // throws JSONException if transaction or cart_list is missing, and
                                // then neither the callback nor dismiss runs.
                                String response = new String(responseBody);

                                try {
                                    JSONObject jObject = new JSONObject(response);

                                    // fetch transaction
                                    String transactionData = jObject.getString("transaction");
                                    // The callback receives this new Transaction built from the
                                    // server's data, not the instance edited above, which keeps
                                    // the new field values.
                                    Transaction transaction = new Transaction(transactionData);

                                    String cartListData = jObject.getString("cart_list");
                                    JSONArray cartArray = new JSONArray(cartListData);

                                    // Carts are added in the array's order; an empty cart_list
                                    // yields an empty list rather than null.
                                    LinkedList<Cart> cartLinkedList = new LinkedList<>();
                                    if (cartArray.length() > 0) {
                                        for (int i=0; i<cartArray.length(); i++) {
                                            String cartData = cartArray.getString(i);
                                            Cart cart = new Cart(cartData);
                                            cartLinkedList.add(cart);
                                        }
                                    }
                                    // return data
                                    onShipping.onResponse(transaction, cartLinkedList);

                                    // Dismissal comes after the callback returns, so the dialog is
                                    // still showing while the caller handles the new data.
                                    dialog.dismiss();

                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Any failure hides the loading view, tells the user and puts back
                                // the previous values; the dialog stays open.
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setShippingRealname(previousShippingRealname);
                                mTransaction.setShippingPhone(previousShippingPhone);
                                mTransaction.setShippingEmail(previousShippingEmail);
                                mTransaction.setShippingAddress1(previousShippingAddress1);
                                mTransaction.setShippingAddress2(previousShippingAddress2);
                                mTransaction.setShippingAddress3(previousShippingAddress3);
                                mTransaction.setShippingAddress4(previousShippingAddress4);
                                mTransaction.setShippingAddress5(previousShippingAddress5);
                            }
                        });

                    }
                });
                // BATAL closes the dialog without touching the transaction, since the fields are
                // only copied into it on SIMPAN.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // BERSIHKAN only empties the fields; the dialog stays open and the transaction
                // keeps its values until SIMPAN stores the empty strings.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

                // The name field gets focus with its text selected, so typing replaces the old
                // name.
                edtTransactionShippingRealname.setSelectAllOnFocus(true);
                edtTransactionShippingRealname.requestFocus();

            }
        };
        // These positive, negative and neutral actions are the buttons the three listeners above
        // are attached to.
        builder.title("Edit Alamat Pengiriman").positiveAction("SIMPAN").negativeAction("BERSIHKAN")
                .neutralAction("BATAL").contentView(R.layout.sika_frm_transaction_shipping_address_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();

    }

    /**
     * Called once for each successful, parseable save with the server's transaction and cart list;
     * onFailure never calls it.
     */
    public interface OnShipping {
        public void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }
}
