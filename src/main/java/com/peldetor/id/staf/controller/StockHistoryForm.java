/*
 * Shows a full-screen dialog listing one product's stock history, loaded page by page from a
 * server endpoint. open records the product's uxid and builds the dialog. onBuildDone puts the
 * list adapter and the progress indicator into fields, then calls cartLoad for the first page.
 * Scrolling the list down calls cartOlder, which sends the adapter's current row count as the
 * offset. Both loaders parse the reply's cart_list into Cart rows and merge them into the shared
 * adapter by uxid, so they can only run after onBuildDone has set stockHistoryAdapter and
 * progressView.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.StockHistoryAdapter;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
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

public class StockHistoryForm {

    Context mContext;
    /**
     * Created in onBuildDone and shared by both loaders; it is the only store of loaded rows, and
     * its count drives paging.
     */
    StockHistoryAdapter stockHistoryAdapter;
    /**
     * Assigned in onBuildDone before the first request; every request shows it on start and hides
     * it on success or failure.
     */
    ProgressView progressView;
    /**
     * The product whose history is requested; open sets it and both loaders send it as
     * product_uxid.
     */
    String mProductUxid = "";

    public StockHistoryForm(Context context) {
        mContext = context;
    }

    public void open(final Product product) {
        // Stored before the dialog is built because cartLoad runs from onBuildDone and reads this
        // field.
        mProductUxid = product.getUxid();
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Makes the history dialog fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Riwayat Stok " + product.getName());

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Only downward scrolling does anything: each down scroll calls cartOlder with the
                // adapter's row count at that moment.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                    }

                    @Override
                    public void onDownScrolling() {
                        cartOlder();
                    }
                });

                // Starts with an empty list; rows arrive only through cartLoad and cartOlder.
                stockHistoryAdapter = new StockHistoryAdapter(
                        mContext, R.layout.sika_a_stock_history_adapter, new LinkedList<Cart>());

                listView.setAdapter(stockHistoryAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    }
                });

                // Called last so the adapter and progress view fields are already assigned when
                // the response handlers use them.
                cartLoad();
            }
        };

        builder.contentView(R.layout.sika_frm_stock_history_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Fetches the first page: last_count is always 0 here, and the success handler clears the
     * adapter first, so the reply replaces whatever rows the adapter held.
     */
    private void cartLoad() {
        AsyncHttpClient myClient = new AsyncHttpClient();

        // A new client is made per request, and the persistent cookie store is attached so the
        // request carries the cookies the app keeps in that store.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams myParams = new RequestParams();
        myParams.put("product_uxid", mProductUxid);
        myParams.put("last_count", 0);

        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                        + "shop.example/staf_api/product/product_stock_history_list/",
                myParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] rb, Throwable error) {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] rb) {
                        progressView.setVisibility(View.GONE);
                        stockHistoryAdapter.clear();

                        String serverResp = new String(rb);

                        try {
                            JSONObject jsonObjectRegister = new JSONObject(serverResp);
                            // cart_list is read as a string and parsed again as an array, so a
                            // nested array or its text both work. A missing key or bad JSON throws
                            // JSONException into the empty catch, and the list stays as it was
                            // after the clear.
                            String cartList = jsonObjectRegister.getString("cart_list");
                            JSONArray jsonArrayCartList = new JSONArray(cartList);

                            if (jsonArrayCartList.length() > 0) {
                                for (int index = 0; index < jsonArrayCartList.length(); index++) {
                                    String cartData = jsonArrayCartList.getString(index);
                                    Cart dataNew = new Cart(cartData);

                                    // Rows are matched by uxid: one already shown is updated in
                                    // place and any other is appended, so an entry returned again
                                    // replaces its earlier copy instead of being added twice.
                                    if (stockHistoryAdapter.exists(dataNew.getUxid())) {
                                        stockHistoryAdapter.update(dataNew);
                                    } else {
                                        stockHistoryAdapter.add(dataNew);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }
                });
    }

    private void cartOlder() {
        // The adapter's row count is the offset: with 20 rows shown, last_count is sent as 20,
        // while cartLoad always sends 0.
        int startLimit = stockHistoryAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams myParams = new RequestParams();
        myParams.put("product_uxid", mProductUxid);
        myParams.put("last_count", startLimit);

        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                        + "shop.example/staf_api/product/product_stock_history_list/",
                myParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] rb, Throwable error) {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] rb) {
                        // Unlike cartLoad, the adapter is not cleared, so the reply is merged into
                        // the rows already shown and an empty cart_list leaves them unchanged.
                        progressView.setVisibility(View.GONE);

                        String serverResp = new String(rb);

                        try {
                            JSONObject jsonObjectRegister = new JSONObject(serverResp);
                            String cartList = jsonObjectRegister.getString("cart_list");
                            JSONArray jsonArrayCartList = new JSONArray(cartList);

                            if (jsonArrayCartList.length() > 0) {
                                for (int index = 0; index < jsonArrayCartList.length(); index++) {
                                    String cartData = jsonArrayCartList.getString(index);
                                    Cart dataNew = new Cart(cartData);

                                    if (stockHistoryAdapter.exists(dataNew.getUxid())) {
                                        stockHistoryAdapter.update(dataNew);
                                    } else {
                                        stockHistoryAdapter.add(dataNew);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }
                });
    }
}
