/*
 * Shows a dialog for editing a sale transaction's shipping label and shipping cost, then posts
 * both values to the server. edit stores the caller's transaction in mTransaction and builds the
 * dialog; the onBuildDone hook fills the fields from that transaction and wires the two buttons.
 * Tapping SIMPAN writes the typed values into that same object and posts them. A parsed reply
 * hands the server's transaction and cart list to the OnShipping callback and closes the dialog. A
 * failed request puts the earlier values back.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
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

public class TransactionSellShippingCostForm {
    Context mContext;
    /**
     * Holds the transaction being edited; edit replaces this placeholder with the caller's own
     * object, so every setter below changes the caller's instance.
     */
    Transaction mTransaction = new Transaction();
    AppPreferences appPreferences;

    public TransactionSellShippingCostForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Stores the transaction, then builds and shows the dialog; nothing is sent until SIMPAN is
     * tapped, and onShipping is called only after a reply that parses.
     */
    public void edit (final Transaction transaction, final OnShipping onShipping) {
        mTransaction = transaction;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to full width while its height follows the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtTransactionShippingDetail = (EditText) dialog.findViewById(R.id.edtTransactionShippingDetail);
                // A null or empty detail is replaced by a default label, and it is written into
                // the transaction itself, not only into the field.
                if (TextUtils.isEmpty(mTransaction.getShippingDetail())) {
                    mTransaction.setShippingDetail("Biaya Pengiriman");
                }
                edtTransactionShippingDetail.setText(mTransaction.getShippingDetail());
                final EditText edtTransactionWeight = (EditText) dialog.findViewById(R.id.edtTransactionWeight);
                edtTransactionWeight.setText(StringFunc.toDollar(mTransaction.getWeight()));
                // Weight is shown for reference only; this code never reads it back or sends it.
                edtTransactionWeight.setEnabled(false);
                final EditText edtTransactionShippingCost = (EditText) dialog.findViewById(R.id.edtTransactionShippingCost);
                String shippingCostText = mTransaction.getShippingCost() > 0? StringFunc.toDollar(mTransaction.getShippingCost()) : "0";
                // The watcher is attached before the setText below, so the initial text passes
                // through it as well as later typing.
                edtTransactionShippingCost.addTextChangedListener(new NumberUSDTextWatcher(edtTransactionShippingCost));
                edtTransactionShippingCost.setText(StringFunc.toDollar(shippingCostText));
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The old values are captured before they are overwritten so that
                        // onFailure can restore them.
                        final String previousShippingDetail = mTransaction.getShippingDetail();
                        final double previousShippingCost = mTransaction.getShippingCost();
                        mTransaction.setShippingDetail(edtTransactionShippingDetail.getText().toString().trim());
                        // The cost field holds formatted text; dollarToDouble turns it back into a
                        // number before it is stored.
                        mTransaction.setShippingCost(StringFunc.dollarToDouble(edtTransactionShippingCost.getText().toString().trim()));

                        final LoadingView loadingView = new LoadingView(mContext);

                        AsyncHttpClient client = new AsyncHttpClient();
                        // Cookies are kept in a persistent store, so the request sends whatever
                        // cookies earlier responses left there.
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        params.put("shipping_detail", mTransaction.getShippingDetail());
                        // The cost is sent as text formatted from the stored double, not as the
                        // raw field text.
                        params.put("shipping_cost", StringFunc.toDollar(mTransaction.getShippingCost()));
                        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/sell/shipping_cost_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // onStart runs as the request begins, so the loading view is
                                // visible while the request is in flight.
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                loadingView.hide();
                                // The body is decoded with the platform default charset.
                                String response = new String(responseBody);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // The transaction value is read as a string; for a nested JSON
                                    // object this is its JSON text, which the Transaction
                                    // constructor then takes.
                                    String responseTransaction = jsonObject.getString("transaction");
                                    Transaction transaction = new Transaction(responseTransaction);
                                    String responseListCart = jsonObject.getString("cart_list");
                                    JSONArray jsonCarts = new JSONArray(responseListCart);
                                    LinkedList<Cart> listCart = new LinkedList<Cart>();
                                    if (jsonCarts.length() > 0) {
                                        // Each array element becomes one Cart, kept in server
                                        // order; an empty array gives an empty list.
                                        for (int i = 0; i < jsonCarts.length(); i++) {
                                            String cartData = jsonCarts.getString(i);
                                            Cart cart = new Cart(cartData);
                                            listCart.add(cart);
                                        }
                                    }
                                    // The callback gets the newly parsed transaction, not
                                    // mTransaction, so the caller sees the server's figures
                                    // through this argument.
                                    onShipping.onResponse(transaction, listCart);
                                    // The dialog closes only after the callback returns.
                                    dialog.dismiss();
                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // On failure the user is told and the previous values are put
                                // back; the dialog stays open so the user can retry or cancel.
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setShippingDetail(previousShippingDetail);
                                mTransaction.setShippingCost(previousShippingCost);
                            }
                        });
                    }
                });
                // BATAL closes the dialog without a request; no typed values are written, though a
                // default label set when the dialog opened stays in the transaction.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus and then requesting focus lets the user type over the
                // current cost at once.
                edtTransactionShippingCost.setSelectAllOnFocus(true);
                edtTransactionShippingCost.requestFocus();
            }
        };

        builder.title("Biaya Pengiriman")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_shipping_cost_form);

        builder.build(mContext).show();
    }


    // INTERFACE
    public interface OnShipping {
        /**
         * Receives the transaction and the cart list parsed from the server reply after a
         * successful save.
         */
        void onResponse(Transaction transaction, LinkedList<Cart> listCart);

    }

}
