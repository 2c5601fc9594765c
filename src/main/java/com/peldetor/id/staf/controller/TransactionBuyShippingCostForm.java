/*
 * Shows a dialog for a transaction's shipping description and cost, with the weight displayed
 * read-only, and on SIMPAN posts the description and formatted cost to the server's shipping-cost
 * update endpoint. edit stores the transaction in mTransaction and fills the fields in
 * onBuildDone. The positive listener writes the edited values into the transaction, keeps the old
 * ones for rollback and sends the request. A parseable reply becomes a new Transaction and Cart
 * list passed to OnShipping, after which the dialog closes; on failure the old values are restored
 * and the dialog stays open.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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

public class TransactionBuyShippingCostForm {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Replaced on each edit call; the listeners read this field when they run, so one open dialog
     * per instance keeps them acting on the intended transaction.
     */
    Transaction mTransaction = new Transaction();

    public TransactionBuyShippingCostForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(this.mContext);
    }

    public void edit(Transaction transaction, OnShipping onShipping ){
        this.mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // setting data
                final EditText edtTransactionShippingDetail = (EditText) dialog.findViewById(R.id.edtTransactionShippingDetail);
                // An empty or null detail is replaced in the transaction itself, not just in the
                // field, so the default label stays on the transaction even if the user then
                // presses BATAL.
                if (TextUtils.isEmpty(mTransaction.getShippingDetail())) {
                    mTransaction.setShippingDetail("Biaya Pengiriman");
                }
                edtTransactionShippingDetail.setText(mTransaction.getShippingDetail());

                // properties weight
                final EditText edtTransactionWeight = (EditText) dialog.findViewById(R.id.edtTransactionWeight);
                edtTransactionWeight.setText(StringFunc.toDollar(mTransaction.getWeight()));
                // Weight is only displayed; the disabled field cannot be edited and its value is
                // not sent in the request.
                edtTransactionWeight.setEnabled(false);

                final EditText edtTransactionShippingCost = (EditText) dialog.findViewById(R.id.edtTransactionShippingCost);
                String shipping_cost = mTransaction.getShippingCost() > 0 ? StringFunc.toDollar(mTransaction.getShippingCost()) : "0";
                // The watcher is attached before setText, so it also receives the initial text.
                edtTransactionShippingCost.addTextChangedListener(new NumberUSDTextWatcher(edtTransactionShippingCost));
                edtTransactionShippingCost.setText(StringFunc.toDollar(shipping_cost));

                // set event action click
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String previousShippingDetail = mTransaction.getShippingDetail();
                        final double previousShippingCost = mTransaction.getShippingCost();
                        mTransaction.setShippingDetail(edtTransactionShippingDetail.getText().toString().trim());
                        mTransaction.setShippingCost(StringFunc.dollarToDouble(edtTransactionShippingCost.getText().toString().trim()));

                        final LoadingView loadingView = new LoadingView(mContext);
                        AsyncHttpClient client = new AsyncHttpClient();

                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        // Cookies saved by earlier requests through this store are sent with the
                        // post.
                        client.setCookieStore(myCookieStore);

                        RequestParams params = new RequestParams();
                        params.put("shipping_detail", mTransaction.getShippingDetail());
                        params.put("shipping_cost", StringFunc.toDollar(mTransaction.getShippingCost()));

                        AppPreferences appPreferences = new AppPreferences(mContext);
                        String protocolHost = appPreferences.getString("protocolHost","https://");

                        client.post(protocolHost + "shop.example/staf_api/buy/shipping_cost_update/", params, new AsyncHttpResponseHandler() {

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
                                    // The callback gets this server-built Transaction; the
                                    // instance edited above keeps the new values after success.
                                    Transaction transaction = new Transaction(transactionData);

                                    String cartListData = jObject.getString("cart_list");
                                    // If either member is missing or malformed a JSONException is
                                    // thrown, and neither the callback nor dismiss runs.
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
                                    onShipping.onResponse(transaction, cartLinkedList);

                                    // Closes only after the callback returns.
                                    dialog.dismiss();

                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Failures hide the loading view, tell the user and put back the
                                // previous values; the dialog stays open.
                                loadingView.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                mTransaction.setShippingDetail(previousShippingDetail);
                                mTransaction.setShippingCost(previousShippingCost);
                            }
                        });

                    }
                });
                // BATAL closes the dialog; the transaction keeps any default detail set when the
                // dialog opened but no edited values.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Focus goes to the cost field with its text selected, so the first keystroke
                // replaces the shown amount.
                edtTransactionShippingCost.setSelectAllOnFocus(true);
                edtTransactionShippingCost.requestFocus();

            }
        };
        // Only positive and neutral actions are set, so unlike the address form there is no clear
        // button.
        builder.title("Biaya Pengiriman").positiveAction("SIMPAN").neutralAction("BATAL")
                .contentView(R.layout.sika_frm_transaction_shipping_cost_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();

    }

    /**
     * Separate from the address form's OnShipping; callers implement the one nested in the form
     * they open.
     */
    public interface OnShipping {
        public void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }
}
