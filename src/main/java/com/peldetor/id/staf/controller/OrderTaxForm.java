/*
 * Edits an order's tax percent in a dialog and saves it to the server. The field starts with the
 * order's own percent or, when that is not above zero, the last value saved in preferences. On
 * save, the typed value becomes the new default and the order's percent. The order's uxid and
 * percent are then posted with a persistent cookie store while a loading indicator shows. When the
 * reply's status is OK, the order, item list and bank list are rebuilt from it and passed to
 * OnUpdate, and the dialog closes; the onProcess flag drops taps while a request is in flight.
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

public class OrderTaxForm{

    /**
     * Replaced by open with the caller's order, then by a fresh Order parsed from each successful
     * reply, so after a save it no longer refers to the caller's object.
     */
    Order mOrder = new Order();
    /**
     * Both lists are rebuilt from scratch on each successful reply and passed to OnUpdate; before
     * the first reply they are empty.
     */
    LinkedList<Item> mItemList = new LinkedList<>();
    LinkedList<Bank> mBankList = new LinkedList<>();
    Context mContext;
    /**
     * True from the tap that sends a request until its success or failure handler runs; shared by
     * every dialog opened from this instance.
     */
    boolean onProcess = false;
    Loading loading;
    AppPreferences appPreferences;

    public OrderTaxForm(Context context){
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }
    /**
     * Shows the dialog for the given order; onUpdate is called only after the server answers with
     * status OK.
     */
    public void open(Order order, final OnUpdate onUpdate){
        mOrder = order;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtOrderTaxPercent = (EditText) dialog.findViewById(R.id.edtOrderTaxPercent);

                // Falls back to "10" when no default has been saved; each save overwrites it with
                // whatever was typed.
                String order_tax_default = appPreferences.getString("order_tax_default","10");
                edtOrderTaxPercent.setText(mOrder.getTaxPercent() > 0 ? StringFunc.toDollar(mOrder.getTaxPercent()) : order_tax_default);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String edtOrderTaxPercentT = edtOrderTaxPercent.getText().toString().trim();
                        // The default and the order's percent are updated before the in-flight
                        // check below, so a tap that is ignored still changes both.
                        appPreferences.saveString("order_tax_default",edtOrderTaxPercentT);
                        mOrder.setTaxPercent(StringFunc.dollarToDouble(edtOrderTaxPercentT));

                        // ignore taps while a request is still running
                        if (onProcess){
                            return;
                        }

                        onProcess = true;

                        AsyncHttpClient client = new AsyncHttpClient();
                        // Cookies from earlier requests are loaded from the persistent store so
                        // the server sees the same session.
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);
                        RequestParams params = new RequestParams();
                        params.put("order_uxid", mOrder.getUxid());
                        params.put("order_tax_percent", mOrder.getTaxPercent());

                        String protocolHost = new AppPreferences(mContext).getString("protocolHost","https://");
                        client.post(protocolHost+"api.example/staf_api/order/order_tax_update/",params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                // Cleared before parsing so that a malformed reply still lets the
                                // user tap save again.
                                onProcess = false;
                                loading.hide();

                                String result = new String(responseBody);
                                JSONObject responseObj = null;

                                try {
                                    responseObj = new JSONObject(result);

                                    // The message is optional; a missing key is swallowed here and
                                    // does not stop the status check.
                                    try {
                                        String message = responseObj.getString("message");
                                        Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {}

                                    // A missing status throws to the outer catch; any status other
                                    // than OK leaves the dialog open with no callback.
                                    String status = responseObj.getString("status");
                                    if (status.equals("OK")){

                                        String order_info = responseObj.getString("order_info");
                                        mOrder = new Order(order_info);

                                        String item_list = responseObj.getString("item_list");
                                        mItemList = new LinkedList<Item>();

                                        JSONArray data = new JSONArray(item_list);

                                        if (data.length() > 0) {

                                            for (int i = 0; i < data.length(); i++) {

                                                // Each array element is handed to the Item
                                                // constructor as its JSON text.
                                                String item_info = data.getString(i);
                                                Item item = new Item(item_info);
                                                mItemList.add(item);

                                            }

                                        }

                                        String bank_list = responseObj.getString("bank_list");
                                        mBankList = new LinkedList<Bank>();

                                        JSONArray dataBank = new JSONArray(bank_list);

                                        if (dataBank.length() > 0) {

                                            for (int i = 0; i < dataBank.length(); i++) {

                                                String bank_info = dataBank.getString(i);
                                                Bank bank = new Bank(bank_info);
                                                mBankList.add(bank);

                                            }

                                        }

                                        // Dismissing only here keeps the dialog open after a
                                        // failed request, a non-OK status or an unparsable reply,
                                        // so the user can retry.
                                        onUpdate.onResponse(mOrder,mItemList,mBankList);
                                        dialog.dismiss();

                                    }

                                } catch (JSONException e) {}

                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
                                // A network or HTTP failure shows nothing beyond hiding the
                                // loader.
                                onProcess = false;
                                loading.hide();

                            }
                        });

                    }
                });

                // Cancel closes without sending, but a percent saved by an earlier ignored tap
                // stays changed.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Selecting all on focus lets the first keystroke replace the prefilled value.
                edtOrderTaxPercent.setSelectAllOnFocus(true);
                edtOrderTaxPercent.requestFocus();

            }
        };

        // The content layout must contain edtOrderTaxPercent, which onBuildDone looks up by id.
        builder.title("Pajak")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_order_tax_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();

    }

    /**
     * Receives the order, items and banks rebuilt from the server reply after a successful save.
     */
    public interface OnUpdate{
        void onResponse(Order order, LinkedList<Item> itemList, LinkedList<Bank> bankList);
    }

}
