/*
 * Shows a dialog where the user edits an order's shipping recipient name, phone and five address
 * lines, posts them to the shipping address update endpoint, and returns the server's refreshed
 * order, item list and bank list to the caller. open() stores the given order, and onBuildDone
 * fills the fields from it. The positive button writes the trimmed field text back into mOrder and
 * builds the request from mOrder. A response with status OK rebuilds mOrder, mItemList and
 * mBankList from the JSON, calls OnUpdate.onResponse and closes the dialog; any other outcome
 * leaves the dialog open.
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

/**
 * Each instance keeps the last order and lists it loaded in its fields, so calling open() again on
 * the same instance overwrites them.
 */
public class OrderShippingAddressForm {
    Context mContext;
    /**
     * Replaced by the order passed to open(), changed by the positive button, then replaced again
     * by the server's copy on success.
     */
    Order mOrder = new Order();
    LinkedList<Item> mItemList = new LinkedList<Item>();
    LinkedList<Bank> mBankList = new LinkedList<Bank>();
    Loading loading;
    AppPreferences appPreferences;
    /**
     * Cleared in both response callbacks.
     */
    boolean onProcess = false;

    /**
     * The address fields are instance fields, while the name and phone fields are final locals;
     * the click listener reads both kinds.
     */
    EditText edtOrderShippingAddress1, edtOrderShippingAddress2, edtOrderShippingAddress3,
            edtOrderShippingAddress4, edtOrderShippingAddress5;

    /**
     * Receives the server's refreshed order, items and banks; it is called only when the response
     * status is OK.
     */
    public interface OnUpdate{
        public void onResponse(Order mOrder, LinkedList<Item> mList, LinkedList<Bank> aList);
    }

    /**
     * The loading indicator and preferences are created once per form and reused by every request
     * it sends.
     */
    public OrderShippingAddressForm(Context _context){
        mContext = _context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * mOrder refers to the caller's own Order object, so the setters in the positive handler act
     * on that same object.
     */
    public void open(Order __order, final OnUpdate onUpdate){
        mOrder = __order;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Makes the dialog as wide as its parent, with the height following the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtOrderShippingRealname = (EditText) dialog.findViewById(R.id.edtOrderShippingRealname);
                edtOrderShippingRealname.setText(mOrder.getShippingRealname());

                edtOrderShippingAddress1 = (EditText) dialog.findViewById(R.id.edtOrderShippingAddress1);
                edtOrderShippingAddress2 = (EditText) dialog.findViewById(R.id.edtOrderShippingAddress2);
                edtOrderShippingAddress3 = (EditText) dialog.findViewById(R.id.edtOrderShippingAddress3);
                edtOrderShippingAddress4 = (EditText) dialog.findViewById(R.id.edtOrderShippingAddress4);
                edtOrderShippingAddress5 = (EditText) dialog.findViewById(R.id.edtOrderShippingAddress5);

                edtOrderShippingAddress1.setText(mOrder.getShippingAddress1());
                edtOrderShippingAddress2.setText(mOrder.getShippingAddress2());
                edtOrderShippingAddress3.setText(mOrder.getShippingAddress3());
                edtOrderShippingAddress4.setText(mOrder.getShippingAddress4());
                edtOrderShippingAddress5.setText(mOrder.getShippingAddress5());

                final EditText edtOrderShippingPhone = (EditText) dialog.findViewById(R.id.edtOrderShippingPhone);
                edtOrderShippingPhone.setText(mOrder.getShippingPhone());

                // Copies the trimmed field text into mOrder first, so the request parameters below
                // are read from the order and not from the widgets.
                dialog.positiveActionClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        mOrder.setShippingRealname(edtOrderShippingRealname.getText().toString().trim());
                        mOrder.setShippingPhone(edtOrderShippingPhone.getText().toString().trim());
                        mOrder.setShippingAddress1(edtOrderShippingAddress1.getText().toString().trim());
                        mOrder.setShippingAddress2(edtOrderShippingAddress2.getText().toString().trim());
                        mOrder.setShippingAddress3(edtOrderShippingAddress3.getText().toString().trim());
                        mOrder.setShippingAddress4(edtOrderShippingAddress4.getText().toString().trim());
                        mOrder.setShippingAddress5(edtOrderShippingAddress5.getText().toString().trim());

                        // Each click creates a new client; the persistent cookie store sends
                        // cookies saved by earlier requests.
                        AsyncHttpClient client = new AsyncHttpClient();
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);

                        // Instantiate Http Request Param Object
                        RequestParams params = new RequestParams();
                        params.put("order_uxid", mOrder.getUxid());
                        params.put("order_shipping_realname", mOrder.getShippingRealname());
                        params.put("order_shipping_address1", mOrder.getShippingAddress1());
                        params.put("order_shipping_address2", mOrder.getShippingAddress2());
                        params.put("order_shipping_address3", mOrder.getShippingAddress3());
                        params.put("order_shipping_address4", mOrder.getShippingAddress4());
                        params.put("order_shipping_address5", mOrder.getShippingAddress5());
                        params.put("order_shipping_phone", mOrder.getShippingPhone());

                        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
                        client.post(protocolHost+"shop.example/staf_api/order/order_shipping_address_update/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                onProcess = false;
                                loading.hide();
                                // The body is decoded with the platform default charset.
                                String result = new String(responseBody);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // message is optional: if it is missing, this inner catch
                                    // swallows the error and processing continues to the status
                                    // check.
                                    try{
                                        String message = jsonObject.getString("message");
                                        Toast toastMessage = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                                        toastMessage.show();
                                    }catch (JSONException jsone){}

                                    // A missing status key jumps to the outer catch, and any
                                    // status other than OK skips the update; in both cases the
                                    // dialog stays open with the user's edits.
                                    if(jsonObject.getString("status").equals("OK")){
                                        String json_order_info = jsonObject.getString("order_info");
                                        // From here mOrder points to a new Order parsed from the
                                        // server's JSON and no longer to the caller's object.
                                        mOrder = new Order(json_order_info);

                                        // Instantiate Items List...
                                        String json_item_list = jsonObject.getString("item_list");
                                        // The list is replaced rather than cleared, so a list
                                        // handed to an earlier callback is not emptied.
                                        mItemList = new LinkedList<Item>();
                                        JSONArray jsonItemArray = new JSONArray(json_item_list);
                                        int jml = jsonItemArray.length();
                                        // An empty array gives jml 0 and leaves the list empty;
                                        // with 3 entries, each one is read as a string and parsed
                                        // into an Item.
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

                                        // The callback runs before dismiss. A JSONException from
                                        // any of the three parses goes to the outer catch, which
                                        // skips both the callback and dismiss.
                                        onUpdate.onResponse(mOrder, mItemList, mBankList);
                                        dialog.dismiss();
                                    }
                                }catch (JSONException jsone){
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // On HTTP failure only the loading indicator is hidden; no message
                                // is shown and the dialog stays open.
                                onProcess = false;
                                loading.hide();
                            }
                        });
                    }
                });
                // Closes without sending anything, but values already copied into mOrder by an
                // earlier save click stay in place.
                dialog.neutralActionClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // The content layout supplies the field ids looked up in onBuildDone.
        builder.positiveAction("SIMPAN")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_order_shipping_address_form);
        // open() returns right after showing the dialog, and results arrive only through onUpdate.
        builder.build(mContext).show();
    }
}
