/*
 * Shows a dialog that completes an order paid in cash. It displays the order total and lets the
 * user keep the login's default cashbox or pick another through CashboxPickModal. On save it posts
 * the order uxid and cashbox name to the order_complete endpoint. The constructor parses the
 * stored login detail once, and open builds the dialog whose listeners share mCashboxName, mOrder
 * and onProcess. On an "OK" reply the order, item list and bank list are rebuilt from the JSON,
 * passed to the OnUpdate callback, and the dialog is dismissed.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Bank;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.Item;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Order;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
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

public class OrderPaymentByCashForm {

    Context mContext;
    LoginDetail loginDetail;
    AppPreferences appPreferences;
    Order mOrder = new Order();
    LinkedList<Item> mItemList = new LinkedList<>();
    LinkedList<Bank> mBankList = new LinkedList<>();
    /**
     * Busy flag, set when a save request starts and cleared in both onSuccess and onFailure, so
     * save taps during a request in flight are ignored.
     */
    boolean onProcess = false;
    /**
     * Set together with mCashboxName whenever a cashbox is picked in CashboxPickModal.
     */
    String mCashboxUxid = "";
    /**
     * Reset to the login's default cashbox on each open call and replaced by a pick; an empty
     * value blocks the save.
     */
    String mCashboxName = "";

    Loading loading;

    /**
     * Receives the order, items and banks parsed from a successful reply, just before the dialog
     * is dismissed.
     */
    public interface OnUpdate {
        void onResponse(Order mOrder, LinkedList<Item> mItemList, LinkedList<Bank> mBankList);
    }

    /**
     * Reads the saved "login_detail" JSON from preferences, with an empty string as the fallback,
     * and parses it once here. A default cashbox saved later is only seen by a new instance.
     */
    public OrderPaymentByCashForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);
    }

    /**
     * Keeps a reference to the caller's order rather than a copy, then builds and shows the
     * dialog; all view wiring happens in onBuildDone.
     */
    public void open(Order order, final OnUpdate onUpdate) {
        mCashboxName = loginDetail.getCashboxDefault();
        mOrder = order;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full screen width, with the height following the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtOrderTotal = (TextView) dialog.findViewById(R.id.txtOrderTotal);
                txtOrderTotal.setText(StringFunc.toDollar(mOrder.getTotal()));

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);

                // Without a default cashbox the button keeps its label from the layout until the
                // user picks one.
                if (!TextUtils.isEmpty(mCashboxName)) {
                    buttonCashbox.setText(mCashboxName);
                }

                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox cashbox) {
                                // A pick updates the label and both cashbox fields; cancelling
                                // keeps the previous choice.
                                buttonCashbox.setText(cashbox.getName());
                                mCashboxUxid = cashbox.getUxid();
                                mCashboxName = cashbox.getName();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checked before the busy flag, so a missing cashbox shows a toast and
                        // sends nothing.
                        if ((TextUtils.isEmpty(mCashboxName))) {
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (onProcess) {
                            return;
                        }

                        // Raised before the request is built, so a second tap that arrives before
                        // onStart is already rejected.
                        onProcess = true;

                        AsyncHttpClient client = new AsyncHttpClient();

                        // Set cookie persistent
                        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
                        // The persistent store keeps cookies on the device, so this new client
                        // sends the session cookies saved by earlier requests.
                        client.setCookieStore(cookieStore);

                        RequestParams params = new RequestParams();
                        params.put("order_uxid", mOrder.getUxid());
                        params.put("cashbox_name", mCashboxName);

                        AppPreferences ap = new AppPreferences(mContext);
                        client.post(ap.getString("protocolHost", "https://") + "api.example/staf_api/order/order_complete/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Flag and spinner are reset before parsing, so even an
                                // unparseable reply lets the user try again.
                                onProcess = false;
                                loading.hide();

                                // Decoded with the platform default charset.
                                String response = new String(responseBody);
                                JSONObject obj;

                                try {
                                    obj = new JSONObject(response);
                                    String message = "";

                                    // The message is optional. If the key is missing, no toast is
                                    // shown and the status check still runs.
                                    try {
                                        message = obj.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) { /*NOOP*/ }

                                    // A missing status, order_info, item_list or bank_list throws
                                    // JSONException, which the outer catch absorbs. In that case,
                                    // or for any status other than "OK", the dialog stays open and
                                    // onUpdate is not called.
                                    if (obj.getString("status").equals("OK")) {
                                        String orderInfo = obj.getString("order_info");
                                        mOrder = new Order(orderInfo);
                                        String itemList = obj.getString("item_list");
                                        // A fresh list replaces the old one, so entries never
                                        // carry over between saves. Each array element is read as
                                        // a string and passed to the model constructor; a
                                        // two-element array gives two Items.
                                        mItemList = new LinkedList<Item>();

                                        JSONArray array = new JSONArray(itemList);
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                String input = array.getString(i);
                                                Item tmp = new Item(input);
                                                // Put into list
                                                mItemList.add(tmp);
                                            }
                                        }

                                        String bankList = obj.getString("bank_list");
                                        // Built the same way as the item list, from the bank_list
                                        // array.
                                        mBankList = new LinkedList<Bank>();

                                        array = new JSONArray(bankList);
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                String input = array.getString(i);
                                                Bank tmp = new Bank(input);
                                                // Put into list
                                                mBankList.add(tmp);
                                            }
                                        }

                                        // The callback gets the freshly parsed values before the
                                        // dialog closes.
                                        onUpdate.onResponse(mOrder, mItemList, mBankList);
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) { /*NOOP*/ }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // A failed request only clears the busy flag and the spinner; no
                                // message is shown and the dialog stays open for a retry.
                                onProcess = false;
                                loading.hide();

                            }
                        });

                    }
                });

                // Cancel closes the dialog without a request; the next open call resets
                // mCashboxName to the default.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        .positiveAction("SIMPAN")
        .neutralAction("BATAL")
        .contentView(R.layout.sika_frm_order_payment_by_cash_form);

        // Built with the save and cancel labels and the cash form layout set above, then shown at
        // once.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
