/*
 * Shows a dialog for editing an order's shipping receipt code and saving it to the
 * order_shipping_code_update endpoint. The field is prefilled from the order and fully selected on
 * focus. Saving writes the trimmed code back onto the order and, unless a request is already
 * running, posts the order uxid and code. An "OK" reply is parsed into a new order, item list and
 * bank list, passed to OnUpdate, and the dialog is dismissed; the busy flag onProcess is shared by
 * the listeners and cleared on success and failure.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Bank;
import com.peldetor.id.staf.model.Item;
import com.peldetor.id.staf.model.Order;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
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

public class OrderResiForm {

    Context mContext;
    AppPreferences appPreferences;
    Order mOrder = new Order();
    LinkedList<Item> mItemList = new LinkedList<>();
    LinkedList<Bank> mBankList = new LinkedList<>();
    /**
     * Busy flag: set when a request starts and cleared in onSuccess and onFailure, so repeated
     * save taps during a request send nothing.
     */
    boolean onProcess = false;

    Loading loading;

    /**
     * Receives the order, items and banks from a successful reply, just before dismiss.
     */
    public interface OnUpdate {
        void onResponse(Order mOrder, LinkedList<Item> mItemList, LinkedList<Bank> mBankList);
    }

    /**
     * Unlike the payment forms, this form needs no login detail or cashbox.
     */
    public OrderResiForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Keeps a reference to the caller's order, so setting the shipping code later acts on that
     * same object.
     */
    public void open(Order order, final OnUpdate onUpdate) {
        mOrder = order;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtOrderShippingCode = (EditText) dialog.findViewById(R.id.edtOrderShippingCode);
                // Shows the order's current code so an existing receipt can be edited.
                edtOrderShippingCode.setText(mOrder.getShippingCode());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed, so surrounding spaces are not saved.
                        String shippingCode = edtOrderShippingCode.getText().toString().trim();
                        // Runs before the busy check, so the caller's order gets the typed code
                        // even when a request is already in flight and nothing is sent.
                        mOrder.setShippingCode(shippingCode);

                        if (onProcess) {
                            return;
                        }

                        // Raised before the request is built, so a second tap before onStart is
                        // rejected.
                        onProcess = true;

                        AsyncHttpClient client = new AsyncHttpClient();

                        // Set cookie persistent
                        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
                        // The persistent cookie store sends the cookies saved on the device with
                        // this request.
                        client.setCookieStore(cookieStore);

                        RequestParams params = new RequestParams();
                        params.put("order_uxid", mOrder.getUxid());
                        // Reads the code just stored on the order, which is the trimmed field
                        // text.
                        params.put("order_shipping_code", mOrder.getShippingCode());

                        AppPreferences ap = new AppPreferences(mContext);
                        client.post(ap.getString("protocolHost", "https://") + "api.example/staf_api/order/order_shipping_code_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Cleared before parsing so an unreadable reply still allows
                                // another save.
                                onProcess = false;
                                loading.hide();

                                // Decoded with the platform default charset.
                                String response = new String(responseBody);
                                JSONObject obj;

                                try {
                                    obj = new JSONObject(response);
                                    String message = "";

                                    // A missing message only skips the toast; the status check
                                    // still runs.
                                    try {
                                        message = obj.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) { /*NOOP*/ }

                                    // On a non-"OK" status the dialog stays open. A JSONException
                                    // from any missing key is absorbed by the outer catch, without
                                    // a callback or dismiss.
                                    if (obj.getString("status").equals("OK")) {
                                        String orderInfo = obj.getString("order_info");
                                        mOrder = new Order(orderInfo);
                                        String itemList = obj.getString("item_list");
                                        // A new list per save, filled with one Item per array
                                        // element string.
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
                                        // Rebuilt the same way from bank_list.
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

                                        // Callback first, then dismiss, so the receiver gets the
                                        // parsed values while the dialog is still open.
                                        onUpdate.onResponse(mOrder, mItemList, mBankList);
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) { /*NOOP*/ }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // Only the flag and the spinner are reset; the dialog stays open
                                // and the code already set on the order remains.
                                onProcess = false;
                                loading.hide();

                            }
                        });

                    }
                });

                // Cancel sends nothing and closes the dialog; a code set by an earlier save tap
                // stays on the order.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets a new code overwrite the prefilled one directly.
                edtOrderShippingCode.setSelectAllOnFocus(true);
                edtOrderShippingCode.requestFocus();
            }
        }
        .title("Resi Pengiriman")
        .positiveAction("SIMPAN")
        .neutralAction("BATAL")
        .contentView(R.layout.sika_frm_order_resi_form);

        // Built with the title, actions and receipt layout above, then shown at once.
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
