/*
 * Shows a dialog for editing an order's discount as an amount or a percentage and saves it to the
 * server. open fills the value field and the type switch from the order; the switch only records
 * the chosen type in a one-element array. The save button writes type and value into the order and
 * posts them. On an OK status the server's order, item list and bank list replace mOrder,
 * mItemList and mBankList and go to the caller through OnUpdate before the dialog closes;
 * onProcess keeps a second tap from posting while a save is pending.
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
import com.norritec.mymaterial.widget.Switch;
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

public class OrderDiscountForm {
    Context mContext;
    Loading loading;

    /**
     * open points this at the caller's order object, so the setters at save time change the
     * caller's instance until a successful save replaces it with the server's copy.
     */
    Order mOrder = new Order();
    LinkedList<Item> mItemList = new LinkedList<>();
    LinkedList<Bank> mBankList = new LinkedList<>();
    /**
     * True from sending the save request until its success or failure callback; it blocks further
     * posts, but not the local writes made before the check.
     */
    boolean onProcess = false;

    AppPreferences appPreferences;

    public OrderDiscountForm(final Context pContext) {
        this.mContext = pContext;

        this.loading = new Loading(this.mContext);
        this.appPreferences = new AppPreferences(this.mContext);
    }

    /**
     * The order's discount type must be non-null, since it is compared with equals when the dialog
     * is built.
     */
    public void open(final Order order, final OnUpdate onUpdate) {
        this.mOrder = order;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                final EditText edtOrderDiscountValue = (EditText) dialog.findViewById(R.id.edtOrderDiscountValue);
                edtOrderDiscountValue.setText(mOrder.getDiscountValue() > 0 ? StringFunc.toDollar(mOrder.getDiscountValue()) : "0");

                boolean isPercentage = mOrder.getDiscountType().equals("PERCENTAGE") ? true : false;
                // A one-element array lets the anonymous listeners change the chosen type, since
                // captured locals must be final.
                final String[] selectedDiscountType = { mOrder.getDiscountType() };
                Switch swOrderDiscountType = (Switch) dialog.findViewById(R.id.swOrderDiscountType);
                // The switch is set before its listener is attached, so this initial state does
                // not reset the value field.
                swOrderDiscountType.setChecked(isPercentage);
                swOrderDiscountType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean isChecked) {
                        // Toggling records the chosen discount type; mOrder is changed only when
                        // saving.
                        String discountType = isChecked ? "PERCENTAGE" : "MONEY";
                        selectedDiscountType[0] = discountType;
                        // Every toggle resets the value to 0, so an amount is never carried over
                        // as a percentage or the other way round.
                        edtOrderDiscountValue.setText("0");
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both types are parsed with dollarToDouble, so a percentage is read in
                        // the same number format as an amount.
                        double discountValue = StringFunc.dollarToDouble(edtOrderDiscountValue.getText().toString().trim());
                        // A percentage above 100 is reset to zero
                        if (selectedDiscountType[0].equals("PERCENTAGE")) {
                            // Example: 150 becomes 0, while 100 is kept.
                            if (discountValue > 100) {
                                discountValue = 0;
                            }
                        }

                        // The type and value are written to mOrder before the busy check, so a tap
                        // during a pending save still changes the local order, though no request is sent.
                        mOrder.setDiscountType(selectedDiscountType[0]);
                        mOrder.setDiscountValue(discountValue);

                        if (onProcess) {
                            return;
                        }

                        onProcess = true;
                        AsyncHttpClient client = new AsyncHttpClient();

                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);

                        RequestParams params = new RequestParams();
                        params.put("order_uxid", mOrder.getUxid());
                        params.put("order_discount_type", mOrder.getDiscountType());
                        params.put("order_discount_value", StringFunc.toDollar(mOrder.getDiscountValue()));

                        AppPreferences appPreferences = new AppPreferences(mContext);
                        client.post(
                                appPreferences.getString("protocolHost", "https://") + "api-host.example/staf_api/order/order_discount_update/",
                                params,
                                new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        loading.show();
                                    }

                                    @Override
                                    public void onSuccess(int responseCode, Header[] responseHeader, byte[] responseBody) {
                                        // The busy flag is cleared before parsing, so a malformed
                                        // body cannot leave saving blocked.
                                        onProcess = false;
                                        loading.hide();

                                        String myResponseStr = new String(responseBody);
                                        try {
                                            JSONObject rootObj = new JSONObject(myResponseStr);
                                            try {
                                                // The message is optional; its own try lets a
                                                // missing message pass without skipping the status
                                                // check.
                                                String message = rootObj.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException ex) { }

                                            String status = rootObj.getString("status");
                                            // Any other status leaves the dialog open with only
                                            // the message shown, so the user can change the value
                                            // and save again.
                                            if (status.equals("OK")) {
                                                String orderInfo = rootObj.getString("order_info");
                                                // The server's order replaces mOrder here; a JSON
                                                // error in the lists after this keeps the new order
                                                // but skips onUpdate and leaves the dialog open.
                                                mOrder = new Order(orderInfo);

                                                // Like the order, both lists are read as strings and
                                                // parsed again, and each save builds fresh lists
                                                // rather than adding to the old ones.
                                                String itemList = rootObj.getString("item_list");
                                                mItemList = new LinkedList<Item>();
                                                JSONArray itemListArray = new JSONArray(itemList);
                                                if (itemListArray.length() > 0) {
                                                    for (int i = 0; i < itemListArray.length(); i++) {
                                                        String itemStr = itemListArray.getString(i);
                                                        Item item = new Item(itemStr);
                                                        mItemList.add(item);
                                                    }
                                                }

                                                String bankList = rootObj.getString("bank_list");
                                                mBankList = new LinkedList<Bank>();
                                                JSONArray bankListArray = new JSONArray(bankList);
                                                if (bankListArray.length() > 0) {
                                                    for (int i = 0; i < bankListArray.length(); i++) {
                                                        String itemStr = bankListArray.getString(i);
                                                        Bank bank = new Bank(itemStr);
                                                        mBankList.add(bank);
                                                    }
                                                }

                                                // The caller receives the three fresh objects; the
                                                // dialog closes only after it returns.
                                                onUpdate.onResponse(mOrder, mItemList, mBankList);
                                                dialog.dismiss();
                                            }
                                        } catch (JSONException ex) { }
                                    }

                                    @Override
                                    public void onFailure(int responseCode, Header[] responseHeader, byte[] responseBody, Throwable error) {
                                        // A failure shows no message and keeps the dialog open;
                                        // the values already written to mOrder remain.
                                        onProcess = false;
                                        loading.hide();
                                    }
                                }
                        );
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel sends nothing, but discount values written by an earlier save tap
                        // stay in the order.
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets typed input replace the shown value.
                edtOrderDiscountValue.setSelectAllOnFocus(true);
                edtOrderDiscountValue.requestFocus();
            }
        };
        builder.title("Diskon Transaksi");
        builder.positiveAction("SIMPAN");
        builder.neutralAction("BATAL");

        builder.contentView(R.layout.sika_frm_order_discount_form);
        builder.build(mContext).show();
    }



    /**
     * Receives the server's order, item list and bank list after a save with OK status.
     */
    public interface OnUpdate {
        void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList);
    }
}
