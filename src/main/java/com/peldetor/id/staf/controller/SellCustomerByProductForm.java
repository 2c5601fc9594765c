/*
 * Shows one product's sales per customer in a full-screen dialog, for a chosen day, month or year,
 * and loads more rows as the user scrolls down. Each open overload stores the product uxid and
 * date parts in fields, builds the dialog, creates the adapter and progress view, then calls its
 * matching load method. The dialog's scroll listener calls the matching older method for further
 * pages. Load methods send last_count 0 and clear the list when the reply arrives; older methods
 * send the current row count and append. Both kinds merge rows by uxid and rely on the adapter and
 * progressView fields, which only exist once open has built a dialog.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReportCustomerSellAdapter;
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
 * The HTTP handlers read the adapter and progressView fields when a reply arrives, not when the
 * request starts, so reopening the form points replies still pending at the newest dialog's list.
 */
public class SellCustomerByProductForm {

    Context mContext;
    /**
     * Date parts are kept as strings and sent as-is; only mProductUxid has an initializer, and the
     * three date fields get their first values in the constructor.
     */
    String mHari,mBulan,mTahun,
            mProductUxid = "";
    /**
     * Replaced in every onBuildDone and null until the first dialog is built, so no load or older
     * method may run before open.
     */
    ReportCustomerSellAdapter reportCustomerSellAdapter;
    /**
     * Assigned in onBuildDone alongside the adapter; every handler's onStart, onSuccess and
     * onFailure toggles it.
     */
    ProgressView progressView;

    /**
     * Fills the date fields from TimeFunc so they hold values before any open; each open overload
     * then overwrites only the parts its own requests send.
     */
    public SellCustomerByProductForm(Context _context){
        mContext = _context;
        mHari = TimeFunc.getDay();
        mBulan = TimeFunc.getMonth();
        mTahun = TimeFunc.getYear();
    }

    /**
     * Day view: the dialog lists rows for one day, and scrolling pages through that same day.
     */
    public void open(final String uxid, String day, String month, String year) {

        // Kept in fields rather than passed on, because dayLoad and dayOlder read them later,
        // including on every scroll.
        mProductUxid = uxid;
        mHari = day;
        mBulan = month;
        mTahun = year;

        // onBuildDone runs once the dialog and its content view exist, which is why the view
        // lookups and the first load happen inside it and not directly in open.
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                // Makes the dialog fill its parent in both directions.
                dialog
                        .layoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Each downward scroll calls dayOlder, which pages on from the number of rows
                // already listed.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                        // not implemented
                    }

                    @Override
                    public void onDownScrolling() {
                        dayOlder();
                    }
                });
                // A fresh empty list for each dialog, so rows from an earlier open never appear
                // here; dayLoad fills it.
                reportCustomerSellAdapter = new ReportCustomerSellAdapter(mContext,R.layout.sika_a_report_customer_sell_adapter, new LinkedList());
                listView.setAdapter(reportCustomerSellAdapter);


                // The positive action only closes the dialog; the fields keep the last query until
                // the next open.
                dialog
                        .positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                // Must come after the adapter and progressView are assigned, since the request's
                // callbacks use both.
                dayLoad();

            }
        };

        // The content dialog view
        builder.contentView(R.layout.sika_frm_sell_customer_by_product_form);

        // Apply and show the dialog
        builder.build(mContext).show();

    }

    /**
     * Requests the first page for the stored day, month, year and product, then replaces the list
     * with the reply and shows the server's message.
     */
    private void dayLoad(){

        String day = mHari;
        String month = mBulan;
        String year = mTahun;

        // A new client per call; the PersistentCookieStore keeps cookies in the app's stored
        // preferences, so cookies saved by the app's earlier requests are sent with this one.
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("day", day);
        params.put("month", month);
        params.put("year", year);
        // 0 marks the first page; dayOlder sends the current row count instead.
        params.put("last_count", 0);
        params.put("product_uxid",mProductUxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol = appPreferences.getString("protocolHost","https://");
        String URL = protocol + "sales-api.example/staf_api/report/sales_customer_by_product_day_load/";
        // loopj delivers these callbacks on the thread that created the handler, here the UI
        // thread running onBuildDone, so they may touch views directly.
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Clearing on success instead of in onStart keeps the old rows visible while
                // waiting and untouched if the request fails; a reply that then fails to parse
                // leaves the list empty.
                reportCustomerSellAdapter.clear();
                progressView.setVisibility(View.GONE);

                // Decoded with the platform default charset.
                String str = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(str);
                    // The inner try lets a missing or bad report_cart_list skip the rows yet still
                    // reach the message toast; only an unparsable body or a missing message key
                    // reaches the outer catch.
                    try {
                        // getString also returns the text of a nested array, which is then parsed
                        // again, so the list may arrive either as a JSON array or as a string
                        // holding one.
                        String reportCartHasil = responseObj.getString("report_cart_list");
                        JSONArray reportCartArray = new JSONArray(reportCartHasil);
                        // An empty array leaves the just-cleared list empty.
                        if(reportCartArray.length() > 0){

                            for (int j = 0; j < reportCartArray.length(); j++) {

                                // Each element's JSON text is handed to Cart to build one row.
                                String cart = reportCartArray.getString(j);
                                Cart newCart = new Cart(cart);

                                // Rows are matched by uxid: a cart already listed goes to update
                                // instead of add, so a reply that repeats a customer does not add
                                // a second row.
                                if(reportCustomerSellAdapter.exists(newCart.getUxid())){
                                    reportCustomerSellAdapter.update(newCart);
                                }else{
                                    reportCustomerSellAdapter.add(newCart);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // missing or malformed list: still show the message
                    }

                    // Read after the rows, so a missing message key skips the toast but keeps the
                    // rows already added.
                    String message = responseObj.getString("message");
                    Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();

                } catch (JSONException jsone) {
                    // malformed response is ignored
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Only hides the spinner; the list keeps what it held and no message is shown.
                progressView.setVisibility(View.GONE);
            }

            // Retries change nothing on screen; the progress view stays as onStart left it.
            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

    /**
     * Next page for the same day: same endpoint and parameters as dayLoad, but last_count is the
     * current row count and the reply is appended without clearing or a toast.
     */
    private void dayOlder(){

        String day = mHari;
        String month = mBulan;
        String year = mTahun;
        // Example: a first load that returned 15 rows makes the first scroll send last_count 15;
        // if that adds 15 new uxids, the next scroll sends 30.
        int lastCount = reportCustomerSellAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("day", day);
        params.put("month", month);
        params.put("year", year);
        params.put("last_count", lastCount);
        params.put("product_uxid",mProductUxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol = appPreferences.getString("protocolHost","https://");
        // Same endpoint as dayLoad; only last_count distinguishes a first page from a later one.
        String URL = protocol + "sales-api.example/staf_api/report/sales_customer_by_product_day_load/";
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // No clear here: new rows merge into those already listed.
                progressView.setVisibility(View.GONE);

                String str = new String(response);
                // A JSON error at either level simply ends processing; no message is shown for
                // paging replies.
                try {
                    JSONObject responseObj = new JSONObject(str);
                    try {
                        String reportCartHasil = responseObj.getString("report_cart_list");
                        JSONArray reportCartArray = new JSONArray(reportCartHasil);
                        if(reportCartArray.length() > 0){
                            for (int j = 0; j < reportCartArray.length(); j++) {

                                String cart = reportCartArray.getString(j);
                                Cart newCart = new Cart(cart);

                                // Merging by uxid keeps a customer already listed from being added
                                // again if a later page repeats it.
                                if(reportCustomerSellAdapter.exists(newCart.getUxid())){
                                    reportCustomerSellAdapter.update(newCart);
                                }else{
                                    reportCustomerSellAdapter.add(newCart);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // missing or malformed list is ignored
                    }
                } catch (JSONException jsone) {
                    // malformed response is ignored
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The list keeps its rows, so the next scroll asks again from the same count.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Month view: same dialog and flow as the day overload, keyed by month and year; mHari is left
     * unchanged because month requests send no day.
     */
    public void open(final String uxid, String month, String year) {

        mProductUxid = uxid;
        mBulan = month;
        mTahun = year;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog
                        .layoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                        // not implemented
                    }

                    @Override
                    public void onDownScrolling() {
                        // Pages through the same month via monthOlder.
                        monthOlder();
                    }
                });
                reportCustomerSellAdapter = new ReportCustomerSellAdapter(mContext,R.layout.sika_a_report_customer_sell_adapter, new LinkedList());
                listView.setAdapter(reportCustomerSellAdapter);

                dialog
                        .positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                // Called only after the adapter and progressView are assigned, since its callbacks
                // use both.
                monthLoad();

            }
        };

        // The content dialog view
        builder.contentView(R.layout.sika_frm_sell_customer_by_product_form);

        // Apply and show the dialog
        builder.build(mContext).show();

    }

    /**
     * Like dayLoad without the day parameter, posting to the month endpoint and replacing the list
     * with the reply.
     */
    private void monthLoad(){

        String month = mBulan;
        String year = mTahun;

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("month", month);
        params.put("year", year);
        // 0 marks the first page; monthOlder sends the current row count.
        params.put("last_count", 0);
        params.put("product_uxid",mProductUxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol = appPreferences.getString("protocolHost","https://");
        // Month endpoint, shared with monthOlder; the scheme again comes from the protocolHost
        // preference.
        String URL = protocol + "sales-api.example/staf_api/report/sales_customer_by_product_month_load/";
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Cleared only when a reply arrives, so a failed request keeps the previous rows.
                reportCustomerSellAdapter.clear();
                progressView.setVisibility(View.GONE);

                String str = new String(response);
                try {
                    // As in dayLoad, a bad list still lets the message toast show; a missing
                    // message key skips only the toast.
                    JSONObject responseObj = new JSONObject(str);
                    try {
                        String reportCartHasil = responseObj.getString("report_cart_list");
                        // The list text is parsed again, so an array or a string holding one is
                        // accepted.
                        JSONArray reportCartArray = new JSONArray(reportCartHasil);
                        if(reportCartArray.length() > 0){

                            for (int j = 0; j < reportCartArray.length(); j++) {

                                String cart = reportCartArray.getString(j);
                                Cart newCart = new Cart(cart);

                                // Same uxid merge as the other handlers: update for rows already
                                // listed, add for new ones.
                                if(reportCustomerSellAdapter.exists(newCart.getUxid())){
                                    reportCustomerSellAdapter.update(newCart);
                                }else{
                                    reportCustomerSellAdapter.add(newCart);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // missing or malformed list: still show the message
                    }

                    String message = responseObj.getString("message");
                    Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();

                } catch (JSONException jsone) {
                    // malformed response is ignored
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

    /**
     * Next page for the same month and year, appended to the current list without a message.
     */
    private void monthOlder(){

        String month = mBulan;
        String year = mTahun;
        // Row count used as the paging offset: for example, 40 rows listed sends last_count 40.
        int lastCount = reportCustomerSellAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("month", month);
        params.put("year", year);
        params.put("last_count", lastCount);
        params.put("product_uxid",mProductUxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol = appPreferences.getString("protocolHost","https://");
        String URL = protocol + "sales-api.example/staf_api/report/sales_customer_by_product_month_load/";
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Rows are not cleared; the reply is merged into the current list.
                progressView.setVisibility(View.GONE);

                String str = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(str);
                    try {
                        String reportCartHasil = responseObj.getString("report_cart_list");
                        JSONArray reportCartArray = new JSONArray(reportCartHasil);
                        if(reportCartArray.length() > 0){
                            for (int j = 0; j < reportCartArray.length(); j++) {

                                String cart = reportCartArray.getString(j);
                                Cart newCart = new Cart(cart);

                                // A uxid already present is updated in place, so repeated rows
                                // across pages are not added twice.
                                if(reportCustomerSellAdapter.exists(newCart.getUxid())){
                                    reportCustomerSellAdapter.update(newCart);
                                }else{
                                    reportCustomerSellAdapter.add(newCart);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // missing or malformed list is ignored
                    }
                } catch (JSONException jsone) {
                    // malformed response is ignored
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Only hides the spinner; the list and count are unchanged.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

    /**
     * Year view: only the year and product are stored; mHari and mBulan keep earlier values, which
     * the year requests never send.
     */
    public void open(final String uxid, String year) {

        mProductUxid = uxid;
        mTahun = year;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog
                        .layoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                        // not implemented
                    }

                    @Override
                    public void onDownScrolling() {
                        // Pages through the same year via yearOlder.
                        yearOlder();
                    }
                });
                reportCustomerSellAdapter = new ReportCustomerSellAdapter(mContext,R.layout.sika_a_report_customer_sell_adapter, new LinkedList());
                listView.setAdapter(reportCustomerSellAdapter);

                dialog
                        .positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                // Runs after the adapter and progressView exist, as its callbacks need both.
                yearLoad();

            }
        };

        // The content dialog view
        builder.contentView(R.layout.sika_frm_sell_customer_by_product_form);

        // Apply and show the dialog
        builder.build(mContext).show();

    }

    /**
     * First page for the stored year and product: replaces the list with the reply and shows the
     * server's message.
     */
    private void yearLoad(){

        String year = mTahun;

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("year", year);
        // 0 marks the first page; yearOlder sends the current row count.
        params.put("last_count", 0);
        params.put("product_uxid",mProductUxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol = appPreferences.getString("protocolHost","https://");
        // Year endpoint, shared with yearOlder.
        String URL = protocol + "sales-api.example/staf_api/report/sales_customer_by_product_year_load/";
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Cleared only on success, so failures keep the previous rows on screen.
                reportCustomerSellAdapter.clear();
                progressView.setVisibility(View.GONE);

                String str = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(str);
                    try {
                        // The list text is parsed again, so an array or a string holding one is
                        // accepted; if it is missing, the message below still shows.
                        String reportCartHasil = responseObj.getString("report_cart_list");
                        JSONArray reportCartArray = new JSONArray(reportCartHasil);
                        if(reportCartArray.length() > 0){

                            for (int j = 0; j < reportCartArray.length(); j++) {

                                String cart = reportCartArray.getString(j);
                                Cart newCart = new Cart(cart);

                                // Rows already listed by uxid are updated, others added.
                                if(reportCustomerSellAdapter.exists(newCart.getUxid())){
                                    reportCustomerSellAdapter.update(newCart);
                                }else{
                                    reportCustomerSellAdapter.add(newCart);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // missing or malformed list: still show the message
                    }

                    // A missing message key skips only the toast; rows added above remain.
                    String message = responseObj.getString("message");
                    Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();

                } catch (JSONException jsone) {
                    // malformed response is ignored
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

    /**
     * Next page for the same year, appended to the current list without a message.
     */
    private void yearOlder(){

        String year = mTahun;
        // Example: after a first load of 25 rows, the first scroll sends last_count 25.
        int lastCount = reportCustomerSellAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("year", year);
        params.put("last_count", lastCount);
        params.put("product_uxid",mProductUxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol = appPreferences.getString("protocolHost","https://");
        String URL = protocol + "sales-api.example/staf_api/report/sales_customer_by_product_year_load/";
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // No clear: the reply extends the list already shown.
                progressView.setVisibility(View.GONE);

                String str = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(str);
                    try {
                        String reportCartHasil = responseObj.getString("report_cart_list");
                        JSONArray reportCartArray = new JSONArray(reportCartHasil);
                        if(reportCartArray.length() > 0){
                            for (int j = 0; j < reportCartArray.length(); j++) {

                                String cart = reportCartArray.getString(j);
                                Cart newCart = new Cart(cart);

                                // Merging by uxid keeps rows repeated across pages from being
                                // added twice.
                                if(reportCustomerSellAdapter.exists(newCart.getUxid())){
                                    reportCustomerSellAdapter.update(newCart);
                                }else{
                                    reportCustomerSellAdapter.add(newCart);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // missing or malformed list is ignored
                    }
                } catch (JSONException jsone) {
                    // malformed response is ignored
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Only hides the spinner; the list is left as it was.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
