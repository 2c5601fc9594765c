/*
 * Shows a full-screen dialog listing one user's product sales report, for a given month and year,
 * a given year, or all time, depending on which open overload is called. Each open builds the
 * dialog, creates a fresh adapter and progress view, then fires a first request with last_count 0;
 * scrolling down fires a follow-up request whose last_count is the current row count, so the
 * server can return the next page. The overloads share the id, period fields, progress view and
 * adapter, so a loader may only run after its open has built the dialog. Replies are parsed into
 * Cart rows keyed by product id and merged into the adapter.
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

/**
 * Keeps the request filters and the views of the dialog most recently opened; the loader methods
 * read these fields instead of taking arguments, so each open overload must set them first.
 */
public class SellProductByUsrForm {
    /**
     * Used to build the dialog, the adapter, the preference reader and the cookie store for every
     * request.
     */
    Context mContext;
    /**
     * The period defaults come from TimeFunc, but each open overload that takes a period
     * overwrites them, and the all-time requests send neither.
     */
    String mBulan = TimeFunc.getMonth(),
                   mTahun = TimeFunc.getYear(),
                   mUsrUxid = "";
    /**
     * Assigned only in onBuildDone, so it is null until an open has shown its dialog; every
     * request callback toggles it.
     */
    ProgressView progressView;
    /**
     * Replaced with an empty adapter on every open, so rows from an earlier dialog never carry
     * over.
     */
    ReportProductSellAdapter reportProductSellAdapter;

    /**
     * Stores the context only; nothing is built or loaded until an open overload is called.
     */
    public SellProductByUsrForm(Context context)
    {
        mContext = context;
    }

    /**
     * Opens the month report: stores the user id, month and year in the fields read by dataLoad
     * and dataOlder, then builds and shows the dialog.
     */
    public void open(final String pUsrUxid, final String pBulan, final String pTahun)
    {
        mUsrUxid = pUsrUxid;
        mBulan = pBulan;
        mTahun = pTahun;

        // All view wiring happens in onBuildDone because the views exist only once the dialog has
        // inflated the content view set below.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView)dialog.findViewById(R.id.progressView);
                ListView listView = (ListView)dialog.findViewById(R.id.listView);
                // Each downward scroll asks for the next page; nothing stops several requests from
                // overlapping, and rows with a product id already shown go to update instead of a
                // second add.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        dataOlder();
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // The adapter must exist before dataLoad runs, because its success handler clears
                // and fills it.
                reportProductSellAdapter = new ReportProductSellAdapter(mContext, R.layout.sika_a_report_product_sell_adapter, new LinkedList<Cart>());
                listView.setAdapter(reportProductSellAdapter);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The first page is loaded from inside onBuildDone, so the progress view it
                // toggles has already been found.
                dataLoad();
            }
        };
        builder.contentView(R.layout.sika_frm_sell_product_by_usr_form);
        // Building triggers onBuildDone, which in turn starts the first load.
        builder.build(mContext).show();
    }
    /**
     * Loads the first page of the month report and replaces whatever the list shows.
     */
    private void dataLoad() {
        String usrUxid = mUsrUxid,bln = mBulan, thn = mTahun;
        // Captured into a final local so the reply fills the adapter that existed when this
        // request was sent, even if a later open has replaced the field.
        final ReportProductSellAdapter adapter = reportProductSellAdapter;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // Zero asks the server for the start of the list; dataOlder sends the current row count
        // instead.
        params.put("last_count", 0);
        params.put("usr_uxid", usrUxid);
        params.put("month", bln);
        params.put("year", thn);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                + "retail-service.example/staf_api/report/sales_by_usr_month_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The progress view is shown when the request starts and hidden in both onSuccess
                // and onFailure.
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String responseSt = new String(responseBody);
                // The list is cleared before parsing, so a reply that fails to parse leaves it
                // empty, and a reply with an empty array also empties it.
                adapter.clear();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseSt);
                    // getString returns the JSON text of report_cart_list whether the server sends
                    // an array or a string holding one, and the next line parses that text as an
                    // array.
                    String cartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArray = new JSONArray(cartList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String ccartSt = jsonArray.getString(i);
                            // Each element's text is handed to the Cart constructor, which builds
                            // the row from it.
                            Cart ttCart = new Cart(ccartSt);
                            // The row's uxid is set to its product id, so the exists check below
                            // matches rows by product rather than by any id the reply gave.
                            ttCart.setUxid(ttCart.getProductUxid());
                            // A product already in the adapter goes to update, so one product
                            // never gets two rows; for example, a reply with products A, A and B
                            // gives two rows.
                            if (!adapter.exists(ttCart.getUxid())) {
                                adapter.add(ttCart);
                            } else {
                                adapter.update(ttCart);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the progress view is hidden; rows already shown stay as they
                // were.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }
    /**
     * Fetches the next page of the month report and merges it into the rows already shown.
     */
    private void dataOlder() {
        String usrUxid = mUsrUxid,bln = mBulan, thn = mTahun;
        // The row count is the paging offset; with 20 rows shown, last_count is 20 and the server
        // is asked for rows after those.
        final int lastNumber = reportProductSellAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastNumber);
        params.put("usr_uxid", usrUxid);
        params.put("month", bln);
        params.put("year", thn);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                + "retail-service.example/staf_api/report/sales_by_usr_month_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike dataLoad, the adapter is not cleared here, because this page is added to
                // the rows already listed.
                progressView.setVisibility(View.GONE);
                String responseSt = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseSt);
                    String cartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArray = new JSONArray(cartList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String ccartSt = jsonArray.getString(i);
                            Cart ttCart = new Cart(ccartSt);
                            ttCart.setUxid(ttCart.getProductUxid());
                            // Reads the adapter field when the reply arrives, not when the request
                            // was sent.
                            if (!reportProductSellAdapter.exists(ttCart.getUxid())) {
                                // For example, with 20 rows showing A, a reply holding A and B
                                // sends A to update and adds B, giving 21 rows.
                                reportProductSellAdapter.add(ttCart);
                            } else {
                                reportProductSellAdapter.update(ttCart);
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
     * Opens the year report: sets only the user id and year, leaving the month field as it was,
     * since the year loaders never send a month.
     */
    public void open(final String pUsrUxid, final String pTahun)
    {
        mUsrUxid = pUsrUxid;
        mTahun = pTahun;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView)dialog.findViewById(R.id.progressView);
                ListView listView = (ListView)dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Scrolling loads further pages of the year report instead of the month
                        // report.
                        yearDataOlder();
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                reportProductSellAdapter = new ReportProductSellAdapter(mContext, R.layout.sika_a_report_product_sell_adapter, new LinkedList<Cart>());
                listView.setAdapter(reportProductSellAdapter);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Starts the year report's first page once the adapter and progress view exist.
                yearDataLoad();
            }
        };
        builder.contentView(R.layout.sika_frm_sell_product_by_usr_form);
        builder.build(mContext).show();
    }
    /**
     * Loads the first page of the year report, posting the user id and year with last_count 0 to
     * the year report path.
     */
    private void yearDataLoad() {
        String usrUxid = mUsrUxid,thn = mTahun;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        params.put("usr_uxid", usrUxid);
        params.put("year", thn);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                + "retail-service.example/staf_api/report/sales_by_usr_year_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String responseSt = new String(responseBody);
                // Reads the adapter field when the reply arrives, so a reply arriving after
                // another open fills that newer dialog's list.
                reportProductSellAdapter.clear();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseSt);
                    String cartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArray = new JSONArray(cartList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String ccartSt = jsonArray.getString(i);
                            Cart ttCart = new Cart(ccartSt);
                            // Keys the row by product id so the exists check below merges repeated
                            // products.
                            ttCart.setUxid(ttCart.getProductUxid());
                            if (!reportProductSellAdapter.exists(ttCart.getUxid())) {
                                reportProductSellAdapter.add(ttCart);
                            } else {
                                reportProductSellAdapter.update(ttCart);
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
     * Fetches the next year report page, offset by the number of rows already shown.
     */
    private void yearDataOlder() {
        String usrUxid = mUsrUxid,thn = mTahun;
        final int lastNumber = reportProductSellAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // With 35 rows listed, last_count is 35; an empty reply array adds nothing.
        params.put("last_count", lastNumber);
        params.put("usr_uxid", usrUxid);
        params.put("year", thn);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                + "retail-service.example/staf_api/report/sales_by_usr_year_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // No clear here, so earlier pages stay listed and the new page is merged into
                // them.
                progressView.setVisibility(View.GONE);
                String responseSt = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseSt);
                    String cartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArray = new JSONArray(cartList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String ccartSt = jsonArray.getString(i);
                            Cart ttCart = new Cart(ccartSt);
                            ttCart.setUxid(ttCart.getProductUxid());
                            if (!reportProductSellAdapter.exists(ttCart.getUxid())) {
                                reportProductSellAdapter.add(ttCart);
                            } else {
                                reportProductSellAdapter.update(ttCart);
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
     * Opens the all-time report: only the user id is stored, and the period fields keep their
     * earlier values because these loaders do not send them.
     */
    public void open(final String pUsrUxid)
    {
        mUsrUxid = pUsrUxid;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView)dialog.findViewById(R.id.progressView);
                ListView listView = (ListView)dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Scrolling loads further pages of the all-time report.
                        allDataOlder();
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                reportProductSellAdapter = new ReportProductSellAdapter(mContext, R.layout.sika_a_report_product_sell_adapter, new LinkedList<Cart>());
                listView.setAdapter(reportProductSellAdapter);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Starts the all-time report's first page once the adapter and progress view
                // exist.
                allDataLoad();
            }
        };
        builder.contentView(R.layout.sika_frm_sell_product_by_usr_form);
        builder.build(mContext).show();
    }
    /**
     * Loads the first page of the all-time report, posting just the user id and last_count 0.
     */
    private void allDataLoad() {
        String usrUxid = mUsrUxid;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        params.put("usr_uxid", usrUxid);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                + "retail-service.example/staf_api/report/sales_by_usr_all_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String responseSt = new String(responseBody);
                // Clears before parsing, so this first page replaces whatever the list showed.
                reportProductSellAdapter.clear();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseSt);
                    String cartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArray = new JSONArray(cartList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String ccartSt = jsonArray.getString(i);
                            Cart ttCart = new Cart(ccartSt);
                            ttCart.setUxid(ttCart.getProductUxid());
                            // Rows are matched by product id, so a product repeated in the reply
                            // updates its row instead of adding another.
                            if (!reportProductSellAdapter.exists(ttCart.getUxid())) {
                                reportProductSellAdapter.add(ttCart);
                            } else {
                                reportProductSellAdapter.update(ttCart);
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
     * Fetches the next all-time page using the current row count as the offset.
     */
    private void allDataOlder() {
        String usrUxid = mUsrUxid;
        final int lastNumber = reportProductSellAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // The offset is read when the request is built; rows that arrive from an earlier request
        // after that are not counted in it.
        params.put("last_count", lastNumber);
        params.put("usr_uxid", usrUxid);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")
                + "retail-service.example/staf_api/report/sales_by_usr_all_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String responseSt = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseSt);
                    String cartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArray = new JSONArray(cartList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String ccartSt = jsonArray.getString(i);
                            Cart ttCart = new Cart(ccartSt);
                            ttCart.setUxid(ttCart.getProductUxid());
                            // Products already listed are updated in place, so a page that
                            // overlaps the rows shown does not duplicate them.
                            if (!reportProductSellAdapter.exists(ttCart.getUxid())) {
                                reportProductSellAdapter.add(ttCart);
                            } else {
                                reportProductSellAdapter.update(ttCart);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page only hides the progress view; the next downward scroll sends the
                // same offset again.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }
}
