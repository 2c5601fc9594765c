/*
 * Shows a dialog for setting a sale transaction's tax percent, remembers the entered value as the
 * default for later dialogs, and posts it to the server. open keeps the caller's transaction in
 * mTransaction. onBuildDone fills the field from the transaction or, when it has no positive
 * percent, from the saved default. On SIMPAN the text is saved as the new default, parsed into the
 * transaction and posted. A reply is parsed into a fresh transaction and cart list for the OnTax
 * callback.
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

public class TransactionSellTaxForm {
    Context mContext;
    /**
     * Placeholder until open stores the caller's transaction here; later setters change the
     * caller's object.
     */
    Transaction mTransaction = new Transaction();
    AppPreferences appPreferences;

    public TransactionSellTaxForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Stores the transaction, then builds and shows the dialog; onTax is called only after a reply
     * that parses.
     */
    public void open(final Transaction transaction, final OnTax onTax) {
        mTransaction = transaction;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to full width while its height follows the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionTaxPercent = (EditText) dialog.findViewById(R.id.edtTransactionTaxPercent);
                // The saved default is read as text and shown as stored; "10" is used when nothing
                // has been saved yet.
                String taxPercentage = appPreferences.getString("transaction_tax_default", "10");
                edtTransactionTaxPercent.setText(mTransaction.getTaxPercent() > 0? StringFunc.toDollar(mTransaction.getTaxPercent()) : taxPercentage);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currentTaxPercent = edtTransactionTaxPercent.getText().toString().trim();
                        // The raw trimmed text is stored before the request, so the next open
                        // shows exactly what was typed, whatever the server answers.
                        appPreferences.saveString("transaction_tax_default", currentTaxPercent);
                        // The old percent is kept so that onFailure can restore it.
                        final double previousTaxPercent = mTransaction.getTaxPercent();
                        // The field text is parsed with dollarToDouble before it is stored on the
                        // transaction.
                        mTransaction.setTaxPercent(StringFunc.dollarToDouble(currentTaxPercent));

                        final LoadingView loadingView = new LoadingView(mContext);

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        // The percent is sent as text formatted from the stored double, not as the
                        // raw field text.
                        params.put("tax_percent", StringFunc.toDollar(mTransaction.getTaxPercent()));
                        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/sell/tax_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // onStart fires as the request begins, so the loading view shows
                                // for the whole request.
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loadingView.hide();
                                // The body is decoded with the platform default charset.
                                String response = new String(responseBody);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // getString on a nested JSON object returns its JSON text,
                                    // which the Transaction constructor takes.
                                    String responseTransaction = jsonObject.getString("transaction");
                                    Transaction transaction = new Transaction(responseTransaction);
                                    String responseListCart = jsonObject.getString("cart_list");
                                    JSONArray jsonCarts = new JSONArray(responseListCart);
                                    LinkedList<Cart> listCart = new LinkedList<Cart>();
                                    if (jsonCarts.length() > 0) {
                                        // Each array element becomes one Cart in server order; an
                                        // empty array gives an empty list.
                                        for (int i = 0; i < jsonCarts.length(); i++) {
                                            String cartData = jsonCarts.getString(i);
                                            Cart cart = new Cart(cartData);
                                            listCart.add(cart);
                                        }
                                    }
                                    // The callback gets the newly parsed transaction, so
                                    // recalculated figures reach the caller through this argument.
                                    onTax.onResponse(transaction, listCart);
                                    dialog.dismiss();
                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Failure tells the user; the saved default is kept, the local
                                // percent is put back.
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setTaxPercent(previousTaxPercent);
                            }
                        });
                    }
                });
                // BATAL closes the dialog without a request; neither the percent nor the saved
                // default changes.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                // Selecting all on focus and then requesting focus lets the user type a new
                // percent over the old one at once.
                edtTransactionTaxPercent.setSelectAllOnFocus(true);
                edtTransactionTaxPercent.requestFocus();
            }
        };

        builder.title("Pajak Transaksi")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_tax_form);

        builder.build(mContext).show();
    }

    // INTERFACE
    public interface OnTax {
        /**
         * Receives the transaction and the cart list parsed from the server reply after the tax is
         * saved.
         */
        void onResponse(Transaction transaction, LinkedList<Cart> listCart);
    }


}
