/*
 * Shows a dialog listing one product's price levels and reports the tapped level through OnSelect
 * before closing. open builds the dialog, assigns the progressView and priceLevelSelectAdapter
 * fields, wires item taps, and then calls dataLoad. dataLoad posts product_uxid and fills the
 * adapter from the response's "level_list", showing the progress view while the request runs.
 * Because dataLoad uses fields assigned in onBuildDone, it depends on open having built the dialog
 * first.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.PriceLevelSelectAdapter;
import com.peldetor.id.staf.model.Level;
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

public class PriceLevelSelectModal {
    Context mContext;
    AppPreferences appPreferences;

    public PriceLevelSelectModal(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Both are assigned in onBuildDone and replaced on each open, so a later open redirects
     * loading to the newest dialog's list and progress view.
     */
    ProgressView progressView;
    PriceLevelSelectAdapter priceLevelSelectAdapter;

    public interface OnSelect {
        /**
         * Receives the adapter item at the tapped position; the dialog is dismissed right after
         * the call returns.
         */
        void onClick(Level level);
    }

    public void open(final String productUxid, final OnSelect onSelect) {
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("LEVEL HARGA");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // The adapter starts with an empty list and is filled later by dataLoad's response
                // handler.
                priceLevelSelectAdapter = new PriceLevelSelectAdapter(mContext, R.layout.sika_a_price_level_select_adapter, new LinkedList<Level>());
                listView.setAdapter(priceLevelSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Level level = priceLevelSelectAdapter.getItem(position);
                        onSelect.onClick(level);

                        dialog.dismiss();
                    }
                });

                // Called last, after the adapter and progress view are assigned, because dataLoad
                // uses both.
                dataLoad(productUxid);
            }
        };

        // No title or actions are set on the builder; the heading comes from txtTitle in the
        // layout.
        builder.contentView(R.layout.sika_mdl_price_level_modal);
        builder.build(mContext).show();
    }

    private void dataLoad(String productUxid) {
        // Cleared before the request so rows from an earlier load never show alongside the new
        // ones.
        priceLevelSelectAdapter.clear();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", productUxid);

        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_level_for_cart/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The progress view is visible from request start until success or failure hides
                // it.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                try {
                    JSONObject jsonData = new JSONObject(response);

                    String jsonLevelList = jsonData.getString("level_list");
                    JSONArray jsonArray = new JSONArray(jsonLevelList);
                    if(jsonArray.length() > 0) {
                        for(int i = 0; i < jsonArray.length(); i++) {
                            String jsonObject = jsonArray.getString(i);
                            Level level = new Level(jsonObject);

                            // Rows are matched by uxid, so a duplicate uxid in the response goes
                            // through update instead of adding a second row.
                            if(priceLevelSelectAdapter.exists(level.getUxid())) {
                                priceLevelSelectAdapter.update(level);
                            } else {
                                priceLevelSelectAdapter.add(level);
                            }

                        }
                    }

                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the progress view is hidden, leaving the list empty after the
                // earlier clear.
                progressView.setVisibility(View.GONE);
            }
        });

    }
}
