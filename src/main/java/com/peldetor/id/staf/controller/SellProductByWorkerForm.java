/*
 * Shows a full-screen dialog listing one worker's product sales for a single month (three-argument
 * open) or a whole year (two-argument open), fetched page by page from a backend report endpoint.
 * Each open builds the dialog and, in onBuildDone, finds the progress view, creates a fresh
 * adapter and starts the first load. Scrolling down fetches the next page by sending the adapter's
 * current row count as last_count. The worker id, month and year fields are shared state that the
 * loaders read when they build a request, so open must set them before the dialog is built.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReportProductSellAdapter;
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

public class SellProductByWorkerForm {

    /**
     * Month and year start as the current values from TimeFunc. The three-argument open overwrites
     * both, but the two-argument open sets only the year, so any earlier month stays in the field
     * without being sent by the yearly loads.
     */
    String mBulan = TimeFunc.getMonth();
    String mTahun = TimeFunc.getYear();
    String mWorkerUxid = "";
    /**
     * progressView and reportProductSellAdapter are assigned only inside onBuildDone. Every loader
     * and its callbacks therefore depend on an open call having built the dialog first; called
     * earlier, they would find these fields still null.
     */
    ProgressView progressView;
    ReportProductSellAdapter reportProductSellAdapter;
    Context mContext;

    public SellProductByWorkerForm(Context context) {
        mContext = context;
    }

    /**
     * Stores the query values and then builds and shows the dialog. All view wiring and the first
     * monthly fetch are deferred to onBuildDone.
     */
    public void open(String workerUxid, String bln, String thn) {
        mWorkerUxid = workerUxid;
        mBulan = bln;
        mTahun = thn;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                ListView mListView = (ListView) dialog.findViewById(R.id.listView);
                // Only scrolling down triggers a fetch, through dataOlder; scrolling up does
                // nothing.
                mListView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        dataOlder();
                    }

                    @Override
                    public void onUpScrolling() {
                    }
                });
                // A new, empty adapter is created for each dialog, so rows from a previous open do
                // not carry over. Its row count is also the paging offset that dataOlder sends.
                reportProductSellAdapter = new ReportProductSellAdapter(mContext, R.layout.sika_a_report_product_sell_adapter, new LinkedList<Cart>());
                mListView.setAdapter(reportProductSellAdapter);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // The first fetch starts only after the adapter and progress view exist, because
                // its callbacks use both.
                dataLoad();
            }
        };

        builder.contentView(R.layout.sika_frm_sell_product_by_worker_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();

    }


    /**
     * Requests the first page of the monthly report (last_count 0) for the stored worker, month
     * and year, then replaces the adapter's rows with the result.
     */
    private void dataLoad() {
        String bln = mBulan;
        String thn = mTahun;
        final AsyncHttpClient myClient = new AsyncHttpClient();
        // The PersistentCookieStore sends the cookies saved for this context and keeps any cookies
        // the response sets, so requests share cookies across calls.
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams myParams = new RequestParams();
        myParams.put("last_count", 0);
        myParams.put("worker_uxid", mWorkerUxid);
        myParams.put("month", bln);
        myParams.put("year", thn);
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/report/sales_by_worker_month_load/", myParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                progressView.setVisibility(View.GONE);

                String response = new String(bytes);
                // The adapter is cleared before parsing. If the body is not valid JSON, the list
                // is left empty instead of showing the previous rows.
                reportProductSellAdapter.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The list is read with getString and then parsed again as a JSONArray.
                    // getString returns an embedded array as its JSON text, so this works for
                    // either an array or a string holding one.
                    String report_cart_list = jsonObject.getString("report_cart_list");
                    JSONArray arr_report_cart_list = new JSONArray(report_cart_list);
                    if (arr_report_cart_list.length() > 0) {
                        for (int x = 0; x < arr_report_cart_list.length(); x++) {
                            String a_report_cart_list = arr_report_cart_list.getString(x);
                            Cart a_cart = new Cart(a_report_cart_list);
                            // Each row is keyed by its product id. A row whose key the adapter
                            // already reports as present goes through update instead of add, so
                            // repeated products within a page or across pages merge into one row.
                            a_cart.setUxid(a_cart.getProductUxid());
                            if (reportProductSellAdapter.exists(a_cart.getUxid())) {
                                reportProductSellAdapter.update(a_cart);
                            } else {
                                reportProductSellAdapter.add(a_cart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only hides the spinner; the list keeps whatever it showed
                // before.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }

    /**
     * Fetches the next monthly page. last_count is the number of rows the adapter holds when the
     * request is built. For example, with 20 rows shown it sends last_count 20, and the returned
     * rows are merged into the list.
     */
    private void dataOlder() {
        String bln = mBulan;
        String thn = mTahun;
        int count = reportProductSellAdapter.getCount();
        final AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams myParams = new RequestParams();
        myParams.put("last_count", count);
        myParams.put("worker_uxid", mWorkerUxid);
        myParams.put("month", bln);
        myParams.put("year", thn);
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/report/sales_by_worker_month_load/", myParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                progressView.setVisibility(View.GONE);

                String response = new String(bytes);
                // Unlike dataLoad there is no clear here, so rows from earlier pages remain and
                // the new rows are merged in by product key.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String report_cart_list = jsonObject.getString("report_cart_list");
                    JSONArray arr_report_cart_list = new JSONArray(report_cart_list);
                    if (arr_report_cart_list.length() > 0) {
                        for (int x = 0; x < arr_report_cart_list.length(); x++) {
                            String a_report_cart_list = arr_report_cart_list.getString(x);
                            Cart a_cart = new Cart(a_report_cart_list);
                            a_cart.setUxid(a_cart.getProductUxid());
                            if (reportProductSellAdapter.exists(a_cart.getUxid())) {
                                reportProductSellAdapter.update(a_cart);
                            } else {
                                reportProductSellAdapter.add(a_cart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }

    /**
     * Yearly variant of open. It uses the same layout and adapter setup, but its scroll and
     * first-load hooks call the year loaders, which post to a separate endpoint and send no month.
     */
    public void open(String workerUxid, String thn) {
        mWorkerUxid = workerUxid;
        mTahun = thn;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                ListView mListView = (ListView) dialog.findViewById(R.id.listView);
                mListView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Pagination here goes to the yearly endpoint, matching the yearDataLoad
                        // call below.
                        yearDataOlder();
                    }

                    @Override
                    public void onUpScrolling() {
                    }
                });
                reportProductSellAdapter = new ReportProductSellAdapter(mContext, R.layout.sika_a_report_product_sell_adapter, new LinkedList<Cart>());
                mListView.setAdapter(reportProductSellAdapter);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                yearDataLoad();
            }
        };

        builder.contentView(R.layout.sika_frm_sell_product_by_worker_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Requests the first page of the yearly report (last_count 0) with only the worker and year,
     * and on success replaces the adapter's rows, as dataLoad does.
     */
    private void yearDataLoad() {
        String thn = mTahun;
        final AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams myParams = new RequestParams();
        myParams.put("last_count", 0);
        myParams.put("worker_uxid", mWorkerUxid);
        myParams.put("year", thn);
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/report/sales_by_worker_year_load/", myParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                progressView.setVisibility(View.GONE);

                String response = new String(bytes);
                // The clear happens before parsing here as well, so a bad body leaves the list
                // empty.
                reportProductSellAdapter.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String report_cart_list = jsonObject.getString("report_cart_list");
                    JSONArray arr_report_cart_list = new JSONArray(report_cart_list);
                    if (arr_report_cart_list.length() > 0) {
                        for (int x = 0; x < arr_report_cart_list.length(); x++) {
                            String a_report_cart_list = arr_report_cart_list.getString(x);
                            Cart a_cart = new Cart(a_report_cart_list);
                            a_cart.setUxid(a_cart.getProductUxid());
                            if (reportProductSellAdapter.exists(a_cart.getUxid())) {
                                reportProductSellAdapter.update(a_cart);
                            } else {
                                reportProductSellAdapter.add(a_cart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }

    /**
     * Fetches the next yearly page with the same offset rule as dataOlder: last_count equals the
     * current row count, and the results are appended or merged without clearing.
     */
    private void yearDataOlder() {
        String thn = mTahun;
        int count = reportProductSellAdapter.getCount();
        final AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams myParams = new RequestParams();
        myParams.put("last_count", count);
        myParams.put("worker_uxid", mWorkerUxid);
        myParams.put("year", thn);
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/report/sales_by_worker_year_load/", myParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                progressView.setVisibility(View.GONE);

                String response = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String report_cart_list = jsonObject.getString("report_cart_list");
                    JSONArray arr_report_cart_list = new JSONArray(report_cart_list);
                    if (arr_report_cart_list.length() > 0) {
                        for (int x = 0; x < arr_report_cart_list.length(); x++) {
                            String a_report_cart_list = arr_report_cart_list.getString(x);
                            Cart a_cart = new Cart(a_report_cart_list);
                            a_cart.setUxid(a_cart.getProductUxid());
                            if (reportProductSellAdapter.exists(a_cart.getUxid())) {
                                reportProductSellAdapter.update(a_cart);
                            } else {
                                reportProductSellAdapter.add(a_cart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only hides the spinner; rows already loaded stay.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }
}
