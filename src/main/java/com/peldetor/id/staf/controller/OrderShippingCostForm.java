/*
 * Shows a dialog for editing an order's shipping detail text and shipping cost, with the order
 * weight displayed but disabled, and posts the new values to the shipping cost update endpoint.
 * open() stores the given order, and onBuildDone fills the fields from it. The positive button
 * writes the trimmed detail and the parsed cost back into the order before sending. onProcess
 * blocks a second request while one is pending and is cleared in both response callbacks. A
 * response with status OK rebuilds the order, item list and bank list from the JSON, passes them
 * to OnUpdate.onResponse and closes the dialog.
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

/**
 * State and response handling follow OrderShippingAddressForm; the fields, the endpoint and the
 * duplicate-submit guard differ.
 */
public class OrderShippingCostForm {
    Context mContext;
    Order mOrder = new Order();
    LinkedList<Item> mItemList = new LinkedList<Item>();
    LinkedList<Bank> mBankList = new LinkedList<Bank>();
    Loading loading;
    AppPreferences appPreferences;
    /**
     * Set when a request is sent and cleared when it succeeds or fails, so repeated clicks cannot
     * start overlapping requests.
     */
    boolean onProcess = false;

    /**
     * Kept as fields so the click listener and the final focus step can reach them.
     */
    EditText edtOrderShippingDetail, edtOrderWeight, edtOrderShippingCost;

    public interface OnUpdate{
        public void onResponse(Order mOrder, LinkedList<Item> mList, LinkedList<Bank> aList);
    }

    public OrderShippingCostForm(Context _context){
        mContext = _context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }

    public void open(Order __order, final OnUpdate onUpdate){
        mOrder = __order;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                edtOrderShippingDetail = (EditText) dialog.findViewById(R.id.edtOrderShippingDetail);
                edtOrderShippingDetail.setText(mOrder.getShippingDetail());

                edtOrderWeight = (EditText) dialog.findViewById(R.id.edtOrderWeight);
                // The watcher is attached before setText, so the initial value also goes through
                // it.
                edtOrderWeight.addTextChangedListener(new NumberUSDTextWatcher(edtOrderWeight));

                String sweight = StringFunc.toDollar(mOrder.getWeight());
                edtOrderWeight.setText(sweight);
                // Weight is for reference only: the field is disabled and its value is never put
                // in the request.
                edtOrderWeight.setEnabled(false);

                edtOrderShippingCost = (EditText) dialog.findViewById(R.id.edtOrderShippingCost);
                String sShippingCost = (mOrder.getShippingCost()>0) ? StringFunc.toDollar(mOrder.getShippingCost()) : "0";
                edtOrderShippingCost.addTextChangedListener(new NumberUSDTextWatcher(edtOrderShippingCost));
                edtOrderShippingCost.setText(StringFunc.toDollar(sShippingCost));

                dialog.positiveActionClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        String tempShippingDetail = edtOrderShippingDetail.getText().toString().trim();
                        mOrder.setShippingDetail(tempShippingDetail);

                        String tempOrderShippingCost = edtOrderShippingCost.getText().toString().trim();
                        // The formatted field text is turned back into a number by dollarToDouble
                        // before it is stored on the order.
                        mOrder.setShippingCost(StringFunc.dollarToDouble(tempOrderShippingCost));

                        // The fields are copied into mOrder before this check, so a click during a
                        // pending request still updates the order locally but sends nothing.
                        if(onProcess) return;
                        onProcess = true;

                        AsyncHttpClient client = new AsyncHttpClient();
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);

                        // Instantiate Http Request Param Object
                        RequestParams params = new RequestParams();
                        params.put("order_uxid", mOrder.getUxid());
                        params.put("order_shipping_detail", mOrder.getShippingDetail());
                        // The cost goes out as a Double taken from the order, not as the formatted
                        // text shown in the field.
                        params.put("order_shipping_cost", Double.valueOf(mOrder.getShippingCost()));

                        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
                        client.post(protocolHost+"shop.example/staf_api/order/order_shipping_cost_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Cleared before parsing, so another save is possible even if the
                                // code below throws.
                                onProcess = false;
                                loading.hide();
                                String result = new String(responseBody);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    try{
                                        String message = jsonObject.getString("message");
                                        Toast toastMessage = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                                        toastMessage.show();
                                    }catch (JSONException jsone){}

                                    // A missing status key jumps to the outer catch, and any
                                    // status other than OK skips the update; either way the dialog
                                    // stays open.
                                    if(jsonObject.getString("status").equals("OK")){
                                        String json_order_info = jsonObject.getString("order_info");
                                        // mOrder now points to a new Order parsed from the
                                        // response, no longer the caller's object.
                                        mOrder = new Order(json_order_info);

                                        // Instantiate Items List...
                                        String json_item_list = jsonObject.getString("item_list");
                                        mItemList = new LinkedList<Item>();
                                        JSONArray jsonItemArray = new JSONArray(json_item_list);
                                        int jml = jsonItemArray.length();
                                        // An empty array leaves the list empty; with 2 entries,
                                        // each is read as a string and parsed into an Item.
                                        if(jml>0){
                                            for(int i=0;i<jsonItemArray.length();i++){
                                                String obj = jsonItemArray.getString(i);
                                                Item ii = new Item(obj);
                                                mItemList.add(ii);
                                            }
                                        }

                                        // Instantiate Banks List...
                                        String json_bank_list = jsonObject.getString("bank_list");
                                        mBankList = new LinkedList<Bank>();
                                        JSONArray jsonBankArray = new JSONArray(json_bank_list);
                                        int jmlBank = jsonBankArray.length();
                                        if(jmlBank>0){
                                            for(int i=0;i<jsonBankArray.length();i++){
                                                String obj = jsonBankArray.getString(i);
                                                Bank bank = new Bank(obj);
                                                mBankList.add(bank);
                                            }
                                        }

                                        // The callback receives the rebuilt data before the dialog
                                        // closes; a parse failure above skips both steps.
                                        onUpdate.onResponse(mOrder, mItemList, mBankList);
                                        dialog.dismiss();
                                    }
                                }catch (JSONException jsone){
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // On HTTP failure the guard is released and the loading indicator
                                // hidden, with no message and the dialog left open.
                                onProcess = false;
                                loading.hide();
                            }
                        });

                    }
                });
                // Closes without a request; values already copied into mOrder by an earlier save
                // click remain.
                dialog.neutralActionClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // With select-all on focus, typing replaces the current cost at once.
                edtOrderShippingCost.setSelectAllOnFocus(true);
                edtOrderShippingCost.requestFocus();
            }
        };
        // Sets the title, button labels and the layout whose ids are looked up in onBuildDone.
        builder.title("Biaya Pengiriman")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.sika_frm_order_shipping_cost_form);
        // open() returns right after showing the dialog; results arrive only through onUpdate.
        builder.build(mContext).show();
    }
}
