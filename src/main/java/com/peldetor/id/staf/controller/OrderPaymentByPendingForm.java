/*
 * Shows a dialog that records a partial cash payment for an order and leaves the rest pending. It
 * shows the order total, an amount field prefilled with the order's cash pay, a clear button and a
 * cashbox picker seeded with the login's default cashbox. Saving checks that a cashbox is set and
 * that the amount is below the total. It then posts the order uxid, cashbox name and amount to the
 * order_complete_credit endpoint. An "OK" reply is parsed into a new order, item list and bank
 * list and handed to OnUpdate before the dialog closes; the busy flag onProcess keeps only one
 * request in flight.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.norritec.mymaterial.util.NumberUSDTextWatcher;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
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

public class OrderPaymentByPendingForm {

    Context mContext;
    LoginDetail loginDetail;
    AppPreferences appPreferences;
    Order mOrder = new Order();
    LinkedList<Item> mItemList = new LinkedList<>();
    LinkedList<Bank> mBankList = new LinkedList<>();
    /**
     * Busy flag, set when a request starts and cleared in onSuccess and onFailure; while set, save
     * taps that pass the amount check are ignored.
     */
    boolean onProcess = false;
    /**
     * Set along with mCashboxName when a cashbox is picked.
     */
    String mCashboxUxid = "";
    /**
     * Reset to the login's default cashbox at each open call; an empty value blocks saving.
     */
    String mCashboxName = "";

    Loading loading;

    /**
     * Gets the refreshed order, items and banks after a successful save, before the dialog is
     * dismissed.
     */
    public interface OnUpdate {
        void onResponse(Order mOrder, LinkedList<Item> mItemList, LinkedList<Bank> mBankList);
    }

    /**
     * Parses the stored "login_detail" preference, with an empty string as the fallback, once per
     * instance.
     */
    public OrderPaymentByPendingForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);
    }

    /**
     * Keeps a reference to the caller's order, not a copy; the dialog's views are wired in
     * onBuildDone.
     */
    public void open(Order order, final OnUpdate onUpdate) {
        mCashboxName = loginDetail.getCashboxDefault();
        mOrder = order;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtOrderTotal = (TextView) dialog.findViewById(R.id.txtOrderTotal);
                txtOrderTotal.setText(StringFunc.toDollar(mOrder.getTotal()));

                final EditText edtOrderCashPay = (EditText) dialog.findViewById(R.id.edtOrderCashPay);
                // The watcher is attached before the initial setText, so the prefilled cash pay
                // also passes through it.
                edtOrderCashPay.addTextChangedListener(new NumberUSDTextWatcher(edtOrderCashPay));
                edtOrderCashPay.setText(StringFunc.toDollar(mOrder.getCashPay()));

                ImageButton buttonClear = (ImageButton) dialog.findViewById(R.id.buttonClear);
                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing empties the field and refocuses it for typing a new amount.
                        edtOrderCashPay.setText("");
                        edtOrderCashPay.requestFocus();
                    }
                });

                final Button buttonCashbox = (Button) dialog.findViewById(R.id.buttonCashbox);

                // With no default cashbox the layout's own label stays until a pick.
                if (!TextUtils.isEmpty(mCashboxName)) {
                    buttonCashbox.setText(mCashboxName);
                }

                buttonCashbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
                            @Override
                            public void onClick(Cashbox cashbox) {
                                // A pick sets the label and both cashbox fields; cancel keeps the
                                // previous choice.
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

                // Enter and numpad Enter on key-down act like the save button. Returning true
                // consumes those events so the field does not handle them as well; other keys fall
                // through.
                edtOrderCashPay.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                            dialog.positiveActionPerformClick();
                            return true;
                        }
                        return false;
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The cashbox check runs first, so a missing cashbox stops the save before
                        // the amount is read.
                        if ((TextUtils.isEmpty(mCashboxName))) {
                            Toast.makeText(mContext, "Silahkan pilih Cashbox", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The formatted text is trimmed and parsed back into a number for
                        // comparison and sending.
                        double cashPay = StringFunc.dollarToDouble(edtOrderCashPay.getText().toString().trim());

                        // Only a down payment strictly below the total is sent. For example, with
                        // a total of 100.00, an amount of 40.00 posts, while 100.00 or 120.00
                        // shows the warning toast and sends nothing. The busy check sits inside
                        // this branch, so the toast still shows while a request is running.
                        if (cashPay < mOrder.getTotal()) {

                            if (onProcess) {
                                return;
                            }

                            // Set before the request is built, so a repeated tap arriving before
                            // onStart is rejected.
                            onProcess = true;

                            AsyncHttpClient client = new AsyncHttpClient();

                            // Set cookie persistent
                            PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
                            // Cookies persisted on the device are attached, so the request carries
                            // the stored session.
                            client.setCookieStore(cookieStore);

                            RequestParams params = new RequestParams();
                            params.put("order_uxid", mOrder.getUxid());
                            params.put("cashbox_name", mCashboxName);
                            // Sent as the parsed number, not as the formatted text.
                            params.put("cash_pay", cashPay);

                            AppPreferences ap = new AppPreferences(mContext);
                            client.post(ap.getString("protocolHost", "https://") + "api.example/staf_api/order/order_complete_credit/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    loading.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // Reset before parsing so a bad reply still allows another
                                    // try.
                                    onProcess = false;
                                    loading.hide();

                                    // Decoded with the platform default charset.
                                    String response = new String(responseBody);
                                    JSONObject obj;

                                    try {
                                        obj = new JSONObject(response);
                                        String message = "";

                                        // The message key is optional; without it no toast is
                                        // shown and parsing continues.
                                        try {
                                            message = obj.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) { /*NOOP*/ }

                                        // A non-"OK" status leaves the dialog open after the
                                        // message toast. A missing order_info, item_list or
                                        // bank_list throws JSONException, which the outer catch
                                        // absorbs without calling onUpdate.
                                        if (obj.getString("status").equals("OK")) {
                                            String orderInfo = obj.getString("order_info");
                                            mOrder = new Order(orderInfo);
                                            String itemList = obj.getString("item_list");
                                            // Replaced rather than cleared, so each save starts
                                            // empty; each element string becomes one Item.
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
                                            // Rebuilt the same way from the bank_list array.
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

                                            // The callback runs before dismiss, with the lists
                                            // just parsed.
                                            onUpdate.onResponse(mOrder, mItemList, mBankList);
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e) { /*NOOP*/ }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // Failure only resets the flag and spinner; the dialog stays
                                    // open with the amount entered.
                                    onProcess = false;
                                    loading.hide();

                                }
                            });

                        } else {
                            Toast.makeText(mContext, "Uang muka harus kurang dari total transaksi", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                // Cancel closes the dialog with no request sent.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Focusing selects the whole prefilled amount, so typing replaces it.
                edtOrderCashPay.setSelectAllOnFocus(true);
                edtOrderCashPay.requestFocus();
            }
        }
        .positiveAction("SIMPAN")
        .neutralAction("BATAL")
        .contentView(R.layout.sika_frm_order_payment_by_pending_form);

        // Built with the save and cancel labels and the pending form layout, then shown at once.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
