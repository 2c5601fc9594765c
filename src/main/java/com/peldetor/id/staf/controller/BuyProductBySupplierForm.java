/*
 * Shows a full-screen dialog listing products bought from one supplier, scoped to a month and
 * year, a whole year, or all time, depending on which open overload is called. Each overload
 * builds the same layout and a fresh adapter, then starts a first load that posts last_count 0 to
 * the matching report endpoint and refills the list on success. Scrolling down calls the matching
 * "older" loader, which sends the adapter's current row count as last_count and merges the reply
 * without clearing. Rows are keyed by product uxid, so a product already listed is updated in
 * place instead of repeated. Supplier, month and year are fields shared with the loaders, so the
 * latest open call decides what later scrolls request.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReportProductBuyAdapter;
import com.peldetor.id.staf.model.Cart;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyProductBySupplierForm {
    Context mContext;

    public BuyProductBySupplierForm(Context context) {
        this.mContext = context;
    }

    /**
     * Assigned inside each onBuildDone before any load starts. Every request callback toggles it,
     * so a loader must not run before a dialog has been built.
     */
    ProgressView progressView;

    /**
     * Defaults to the current month and year from TimeFunc. The two-argument open replaces only
     * the year, so mBulan keeps its earlier value but the year loaders never send it.
     */
    String mBulan = TimeFunc.getMonth();
    String mTahun = TimeFunc.getYear();
    /**
     * Sent as supplier_uxid by every loader.
     */
    String mSupplierUxid = "";

    /**
     * Month view: stores the supplier, month and year for dataLoad and dataOlder to read when they
     * run.
     */
    public void open(String uxid, String bulan, String tahun) {
        this.mSupplierUxid = uxid;
        this.mBulan = bulan;
        this.mTahun = tahun;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    // Upward scrolling does nothing; only scrolling down fetches more rows.
                    @Override
                    public void onUpScrolling() {
                    }

                    @Override
                    public void onDownScrolling() {
                        dataOlder();
                    }
                });
                // Each dialog gets a new, empty adapter, so rows from an earlier open call do not
                // carry over.
                reportProductBuyAdapter = new ReportProductBuyAdapter(mContext, R.layout.sika_a_report_product_buy_adapter, new LinkedList<Cart>());
                listView.setAdapter(reportProductBuyAdapter);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Called last, after the progress view and adapter are set, because the request
                // callbacks use both.
                dataLoad();
            }
        };

        builder.contentView(R.layout.sika_frm_buy_product_by_supplier_form);
        builder.build(mContext).show();
    }

    /**
     * Shared by the open overloads and all six loaders. It stays null until the first dialog is
     * built.
     */
    ReportProductBuyAdapter reportProductBuyAdapter;

    /**
     * First page of the month report. Month and year are copied at call time and posted with
     * last_count 0, and a successful reply replaces the list contents.
     */
    private void dataLoad() {
        String bulan = mBulan;
        String tahun = mTahun;
        AsyncHttpClient client = new AsyncHttpClient();

        // The cookies saved in the PersistentCookieStore for this context go with the request.
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        params.put("supplier_uxid", mSupplierUxid);
        params.put("month", bulan);
        params.put("year", tahun);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/purchase_by_supplier_month_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                // Decoded with the platform's default charset.
                String response = new String(responseBody);

                // The list is cleared only after a successful reply, so a failed first load leaves
                // the rows as they were, which is empty for a fresh adapter.
                reportProductBuyAdapter.clear();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without report_cart_list throws JSONException, and the list stays
                    // cleared and empty.
                    String reportCartList = jObj.getString("report_cart_list");
                    JSONArray jArr = new JSONArray(reportCartList);
                    if (jArr.length() > 0) {
                        for (int i = 0; i < jArr.length(); i++) {
                            String reportCart = jArr.getString(i);
                            Cart cart = new Cart(reportCart);

                            // The cart's uxid is overwritten with its product uxid so duplicates
                            // merge by product. If a reply holds two entries for product P, the
                            // first is added and the second updates that row.
                            cart.setUxid(cart.getProductUxid());
                            if (reportProductBuyAdapter.exists(cart.getUxid())) {
                                reportProductBuyAdapter.update(cart);
                            } else {
                                reportProductBuyAdapter.add(cart);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only hides the progress view, and the rows already shown are
                // kept.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Next page of the month report. The row count is sent as the offset; for example, after a
     * first page of 20 distinct products, last_count is 20. Because duplicates update rows instead
     * of adding them, the count is the number of distinct products shown.
     */
    private void dataOlder() {
        String bulan = mBulan;
        String tahun = mTahun;
        int lastCount = reportProductBuyAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("supplier_uxid", mSupplierUxid);
        params.put("month", bulan);
        params.put("year", tahun);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/purchase_by_supplier_month_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                progressView.setVisibility(View.GONE);

                // Nothing is cleared here, so new products are appended after the existing rows
                // and known products are updated in place.
                String response = new String(responseBody);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String reportCartList = jObj.getString("report_cart_list");
                    JSONArray jArr = new JSONArray(reportCartList);
                    if (jArr.length() > 0) {
                        for (int i = 0; i < jArr.length(); i++) {
                            String reportCart = jArr.getString(i);
                            Cart cart = new Cart(reportCart);

                            cart.setUxid(cart.getProductUxid());
                            if (reportProductBuyAdapter.exists(cart.getUxid()))
                                reportProductBuyAdapter.update(cart);
                            else
                                reportProductBuyAdapter.add(cart);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    /**
     * Year view: sets only the supplier and the year. The month field is left unchanged and is not
     * sent by the year loaders.
     */
    public void open(String uxid, String tahun) {
        this.mSupplierUxid = uxid;
        this.mTahun = tahun;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                    }

                    @Override
                    public void onDownScrolling() {
                        // Scrolling down in the year view pages through the year endpoint, not the
                        // month endpoint.
                        yearDataOlder();
                    }
                });
                reportProductBuyAdapter = new ReportProductBuyAdapter(mContext, R.layout.sika_a_report_product_buy_adapter, new LinkedList<Cart>());
                listView.setAdapter(reportProductBuyAdapter);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                yearDataLoad();
            }
        };

        builder.contentView(R.layout.sika_frm_buy_product_by_supplier_form);
        builder.build(mContext).show();
    }

    /**
     * First page of the year report. It matches dataLoad except that no month is posted and the
     * year endpoint is used.
     */
    private void yearDataLoad() {
        String tahun = mTahun;
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        params.put("supplier_uxid", mSupplierUxid);
        params.put("year", tahun);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/purchase_by_supplier_year_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                // As in the month view, the list is cleared only once a reply arrives
                // successfully.
                reportProductBuyAdapter.clear();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String reportCartList = jObj.getString("report_cart_list");
                    JSONArray jArr = new JSONArray(reportCartList);
                    if (jArr.length() > 0) {
                        for (int i = 0; i < jArr.length(); i++) {
                            String reportCart = jArr.getString(i);
                            Cart cart = new Cart(reportCart);
                            
                            // Rows merge by product uxid across the whole year.
                            cart.setUxid(cart.getProductUxid());
                            if (reportProductBuyAdapter.exists(cart.getUxid())) {
                                reportProductBuyAdapter.update(cart);
                            } else {
                                reportProductBuyAdapter.add(cart);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Next page of the year report, offset by the number of rows the adapter holds at call time.
     */
    private void yearDataOlder() {
        String tahun = mTahun;
        int lastCount = reportProductBuyAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("supplier_uxid", mSupplierUxid);
        params.put("year", tahun);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/purchase_by_supplier_year_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                progressView.setVisibility(View.GONE);

                // Replies are merged into the existing list without clearing it.
                String response = new String(responseBody);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String reportCartList = jObj.getString("report_cart_list");
                    JSONArray jArr = new JSONArray(reportCartList);
                    if (jArr.length() > 0) {
                        for (int i = 0; i < jArr.length(); i++) {
                            String reportCart = jArr.getString(i);
                            Cart cart = new Cart(reportCart);
                           
                            // A product that comes back on a later page updates its row, so the
                            // row count does not grow for it.
                            cart.setUxid(cart.getProductUxid());
                            if (reportProductBuyAdapter.exists(cart.getUxid()))
                                reportProductBuyAdapter.update(cart);
                            else
                                reportProductBuyAdapter.add(cart);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    /**
     * All-time view: only the supplier is stored. Month and year fields are left as they are and
     * are never sent by the all-time loaders.
     */
    public void open(String uxid) {
        this.mSupplierUxid = uxid;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                    }

                    @Override
                    public void onDownScrolling() {
                        // Scrolling down in the all-time view calls allDataOlder.
                        allDataOlder();
                    }
                });
                reportProductBuyAdapter = new ReportProductBuyAdapter(mContext, R.layout.sika_a_report_product_buy_adapter, new LinkedList<Cart>());
                listView.setAdapter(reportProductBuyAdapter);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                allDataLoad();
            }
        };

        builder.contentView(R.layout.sika_frm_buy_product_by_supplier_form);
        builder.build(mContext).show();
    }

    /**
     * First page of the all-time report. Only last_count 0 and the supplier are posted, and a
     * successful reply replaces the list.
     */
    private void allDataLoad() {
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        params.put("supplier_uxid", mSupplierUxid);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/purchase_by_supplier_all_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                // The list is cleared before parsing, so a reply that fails to parse leaves it
                // empty or partly filled.
                reportProductBuyAdapter.clear();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String reportCartList = jObj.getString("report_cart_list");
                    JSONArray jArr = new JSONArray(reportCartList);
                    if (jArr.length() > 0) {
                        for (int i = 0; i < jArr.length(); i++) {
                            String reportCart = jArr.getString(i);
                            Cart cart = new Cart(reportCart);
                           
                            // Rows from all periods are combined into a single row per product
                            // uxid.
                            cart.setUxid(cart.getProductUxid());
                            if (reportProductBuyAdapter.exists(cart.getUxid())) {
                                reportProductBuyAdapter.update(cart);
                            } else {
                                reportProductBuyAdapter.add(cart);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Next page of the all-time report. The current row count is sent as last_count, for example
     * 40 after two full pages of distinct products.
     */
    private void allDataOlder() {
        int lastCount = reportProductBuyAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("supplier_uxid", mSupplierUxid);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/purchase_by_supplier_all_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                progressView.setVisibility(View.GONE);

                // Nothing is cleared here; parsed carts are merged into the rows already loaded.
                String response = new String(responseBody);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String reportCartList = jObj.getString("report_cart_list");
                    JSONArray jArr = new JSONArray(reportCartList);
                    if (jArr.length() > 0) {
                        for (int i = 0; i < jArr.length(); i++) {
                            String reportCart = jArr.getString(i);
                            Cart cart = new Cart(reportCart);
                           
                            cart.setUxid(cart.getProductUxid());
                            // Existing products are updated and unseen ones appended, just as in
                            // the other paging loaders.
                            if (reportProductBuyAdapter.exists(cart.getUxid()))
                                reportProductBuyAdapter.update(cart);
                            else
                                reportProductBuyAdapter.add(cart);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the progress indicator is hidden; scrolling down again sends the
                // same offset.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

}
