/*
 * Shows a dialog for a transaction's tax percentage and on SIMPAN posts it to the server's tax
 * update endpoint. open stores the transaction in mTransaction and fills the field in onBuildDone,
 * using the transaction's percent when it is above zero and otherwise the percent last saved in
 * the transaction_tax_default preference. Pressing SIMPAN first saves the typed text as that
 * default, then sets the transaction's percent and sends the request. A parseable reply becomes a
 * new Transaction and Cart list passed to OnTax before the dialog closes.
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
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionBuyTaxForm {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Replaced on each open call; the listeners read this field at click time, so they act on
     * whichever transaction was passed last.
     */
    Transaction mTransaction = new Transaction();

    public TransactionBuyTaxForm(Context context) {
        this.mContext = context;
        // This instance reads and saves transaction_tax_default; the listener's local of the same
        // name, declared later, only supplies the host prefix.
        appPreferences = new AppPreferences(this.mContext);
    }

    public void open(Transaction transaction, OnTax onTax){
        this.mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // setting data
                final EditText edtTransactionTaxPercent = (EditText) dialog.findViewById(R.id.edtTransactionTaxPercent);
                String default_tax_percent = appPreferences.getString("transaction_tax_default","10");
                edtTransactionTaxPercent.setText(mTransaction.getTaxPercent() > 0 ? StringFunc.toDollar(mTransaction.getTaxPercent()) : default_tax_percent);

                // set event action click
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tax_percent = edtTransactionTaxPercent.getText().toString().trim();

                        // The raw trimmed text is saved before the request is sent, so the next
                        // open shows exactly what was typed here.
                        appPreferences.saveString("transaction_tax_default",tax_percent);
                        // Captured at click time so onFailure can put the transaction back.
                        final double previousTaxPercent = mTransaction.getTaxPercent();
                        mTransaction.setTaxPercent(StringFunc.dollarToDouble(tax_percent));

                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();

                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);

                        RequestParams params = new RequestParams();
                        params.put("tax_percent", StringFunc.toDollar(mTransaction.getTaxPercent()));

                        AppPreferences appPreferences = new AppPreferences(mContext);
                        String protocolHost = appPreferences.getString("protocolHost","https://");

                        // Cookies from the persistent store set above go with this post to a fixed
                        // host and path.
                        client.post(protocolHost + "shop.example/staf_api/buy/tax_update/", params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                loadingView.hide();
                                String response = new String(responseBody);

                                try {
                                    JSONObject jObject = new JSONObject(response);

                                    // fetch transaction
                                    String transactionData = jObject.getString("transaction");
                                    // The callback gets this server-built Transaction; if
                                    // transaction or cart_list is missing, JSONException skips
                                    // both the callback and dismiss.
                                    Transaction transaction = new Transaction(transactionData);

                                    String cartListData = jObject.getString("cart_list");
                                    JSONArray cartArray = new JSONArray(cartListData);

                                    LinkedList<Cart> cartLinkedList = new LinkedList<>();
                                    if (cartArray.length() > 0) {
                                        for (int i=0; i<cartArray.length(); i++) {
                                            String cartData = cartArray.getString(i);
                                            Cart cart = new Cart(cartData);
                                            cartLinkedList.add(cart);
                                        }
                                    }
                                    // return data
                                    onTax.onResponse(transaction, cartLinkedList);

                                    // Closes only after the callback returns.
                                    dialog.dismiss();

                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // On failure the dialog stays open and the user is told; the new
                                // default percent is kept, the transaction's percent is put back.
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setTaxPercent(previousTaxPercent);
                            }
                        });
                    }
                });
                // BATAL closes the dialog; the default saved by an earlier SIMPAN press stays
                // saved.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Focus goes to the percent field with its text selected, so typing replaces the
                // shown value.
                edtTransactionTaxPercent.setSelectAllOnFocus(true);
                edtTransactionTaxPercent.requestFocus();

            }
        };
        builder.title("Pajak Transaksi").positiveAction("SIMPAN").neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_tax_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();

    }


    /**
     * Called once per successful, parseable save; onFailure never calls it.
     */
    public interface OnTax {
        public void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }
}
