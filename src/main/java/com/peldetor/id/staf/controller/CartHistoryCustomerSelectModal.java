/*
 * Shows a dialog listing a product's earlier cart lines for one customer and hands the tapped line
 * back to the caller. open builds the dialog, and its onBuildDone hook wires the list, the adapter
 * and the click handler before it starts dataLoad. dataLoad posts the product and customer ids and
 * fills the shared adapter from the JSON reply. The adapter and progress view are fields assigned
 * in onBuildDone and read by the HTTP callbacks, so dataLoad must run only after they are set.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.SellCartHistorySelectAdapter;
import com.peldetor.id.staf.model.Cart;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;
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

public class CartHistoryCustomerSelectModal {

    Context mContext;
    public CartHistoryCustomerSelectModal(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(this.mContext);
    }

    AppPreferences appPreferences;
    /**
     * Both fields are reassigned by every open call and read when the HTTP callbacks fire, so a
     * callback always touches the views of the most recently built dialog.
     */
    ProgressView progressView;
    SellCartHistorySelectAdapter sellCartHistorySelectAdapter;

    public void open(final String _productUxid, final String _customerUxid, final OnSelect onSelect) {
        Dialog.Builder customerSelectBuilder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Both dimensions are WRAP_CONTENT, so the dialog sizes itself to the list
                // content.
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("RIWAYAT HARGA");
                progressView = (ProgressView)dialog.findViewById(R.id.progressView);
                ListView listCartSelect = (ListView)dialog.findViewById(R.id.listView);
                // The adapter starts with an empty list, and rows only appear once dataLoad's
                // reply has been parsed.
                sellCartHistorySelectAdapter = new SellCartHistorySelectAdapter(mContext, R.layout.sika_a_cart_select_adapter, new LinkedList<Cart>());
                listCartSelect.setAdapter(sellCartHistorySelectAdapter);
                listCartSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the adapter, whose rows follow the order of cart_list,
                        // with repeated uxids merged into one row.
                        Cart cart = sellCartHistorySelectAdapter.getItem(position);
                        onSelect.onClick(cart);
                        // The caller's callback runs before the dialog closes, so it gets the Cart
                        // while the dialog is still showing.
                        dialog.dismiss();
                    }
                });

                // This call comes last because the request's onStart uses progressView, which is
                // assigned above.
                dataLoad(_productUxid, _customerUxid);
            }
        };
        customerSelectBuilder.contentView(R.layout.sika_mdl_cart_history_modal);
        Dialog cartSelectDlg = customerSelectBuilder.build(mContext);
        cartSelectDlg.show();
    }

    private void dataLoad(final String _productUxid, final String _customerUxid) {
        // Clearing at the start means that a reload, or a failed request, leaves no rows from an
        // earlier load.
        sellCartHistorySelectAdapter.clear();
        AsyncHttpClient myClient = new AsyncHttpClient();

        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("product_uxid",_productUxid);
        params.put("customer_uxid",_customerUxid);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shopserver.example/staf_api/product/product_price_history_customer/";
        myClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart fires before the request is sent, so the spinner shows for the whole
                // round trip.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                progressView.setVisibility(View.GONE);
                String responseInString = new String(bytes);
                JSONObject result;

                try {
                    result = new JSONObject(responseInString);
                    // getString returns the JSON text of cart_list, so the reparse below works
                    // whether the server sends a nested array or an array encoded as a string.
                    String result_cartSelect = result.getString("cart_list");
                    JSONArray resultArray = new JSONArray(result_cartSelect);
                    if(resultArray.length() > 0) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            String cartSelect = resultArray.getString(i);
                            final Cart cart = new Cart(cartSelect);
                            // A row whose uxid is already in the adapter goes to update instead of
                            // add. For example, uxids A, B, A produce two rows, with the second A
                            // handled by update.
                            if(sellCartHistorySelectAdapter.exists(cart.getUxid())) {
                                sellCartHistorySelectAdapter.update(cart);
                            } else {
                                sellCartHistorySelectAdapter.add(cart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the spinner is only hidden, and the list stays empty because it was
                // cleared before the request.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Implemented by the caller to receive the Cart the user tapped.
     */
    public interface OnSelect {
        void onClick(Cart cart);
    }
}
