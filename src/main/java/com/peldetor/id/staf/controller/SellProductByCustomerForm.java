/*
 * Shows a full-screen dialog listing one customer's product sales report rows, which are fetched
 * page by page from a backend over HTTP POST. The three open overloads choose the scope: month and
 * year, year only, or all time. Each builds the same layout, points the list's down-scroll at the
 * matching "older" loader, and starts the matching first-page loader. First-page loaders send
 * last_count 0 and clear the adapter when the reply arrives. Older loaders send the adapter's
 * current row count and append. Every loader reads the shared fields mCustomerUxid, mBulan and
 * mTahun when it runs, and writes into progressView and reportProductSellAdapter.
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

public class SellProductByCustomerForm {
    /**
     * Starts from TimeFunc's current values. Only open(String, String, String) replaces mBulan,
     * and only dataLoad and dataOlder send it, as the "month" parameter.
     */
    String mBulan = TimeFunc.getMonth();
    String mTahun = TimeFunc.getYear();
    /**
     * Stays empty until an open overload sets it. Every request sends it as customer_uxid.
     */
    String mCustomerUxid = "";

    Context mContext;
    /**
     * Assigned only inside onBuildDone, and shared by every dialog this instance opens. Opening
     * another dialog replaces it, so callbacks that arrive later toggle the newest dialog's
     * spinner.
     */
    ProgressView progressView;
    /**
     * Created fresh in each onBuildDone with an empty list. Its getCount is the paging offset the
     * older loaders send, and it is also replaced when another dialog opens.
     */
    ReportProductSellAdapter reportProductSellAdapter;

    public SellProductByCustomerForm(Context context) {
        this.mContext = context;
    }

    /**
     * Monthly view: stores the customer, month and year before building, because the loaders read
     * these fields rather than taking parameters.
     */
    public void open(String mCustomerUxid, String bulan, String tahun)
    {
        this.mCustomerUxid = mCustomerUxid;
        this.mBulan = bulan;
        this.mTahun = tahun;

        // Anonymous builder subclass. onBuildDone runs after the dialog has inflated its content,
        // which is why the view lookups and wiring happen there and not in open.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to fill the screen instead of the builder's default size.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Each downward scroll event starts one request for the next page. The upward
                // callback is deliberately empty, so nothing is prepended.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {
                        dataOlder();
                    }
                });

                // The adapter starts with an empty LinkedList, so the first older request sends
                // last_count 0 until dataLoad's rows arrive.
                reportProductSellAdapter = new ReportProductSellAdapter(mContext, R.layout.sika_a_report_product_sell_adapter, new LinkedList<Cart>());
                listView.setAdapter(reportProductSellAdapter);

                // The positive button only dismisses. Requests already in flight still complete
                // and update the fields' views.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Called last so that progressView and reportProductSellAdapter are assigned
                // before any response callback dereferences them.
                dataLoad();
            }
        };

        // Must be set before build. The layout has to contain progressView and listView, or the
        // casts in onBuildDone get null.
        builder.contentView(R.layout.sika_frm_sell_product_by_customer_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Fetches the first monthly page and replaces whatever the adapter holds.
     */
    private void dataLoad()
    {
        // Snapshots the fields at request time, so a later open call does not change the
        // parameters of this request.
        final String bulan = mBulan;
        final String tahun = mTahun;

        AsyncHttpClient client = new AsyncHttpClient();

        // Cookies persisted by PersistentCookieStore in app preferences are sent with the request,
        // so the backend sees the same session as the app's other calls.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // An offset of 0 asks for the first page. The older loaders send the current count
        // instead.
        params.put("last_count",0);
        params.put("customer_uxid",mCustomerUxid);
        params.put("month",bulan);
        params.put("year",tahun);

        String urlRequest = new AppPreferences(mContext).getString("protocolHost", "https://")
                +"backend.example/staf_api/report/sales_by_customer_month_load/";

        client.post(urlRequest, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The spinner is hidden before parsing, so it disappears even if the JSON turns
                // out to be malformed.
                progressView.setVisibility(View.GONE);
                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String _response = new String(response);
                // Clearing happens before parsing. A malformed body therefore leaves the list
                // empty, while a failed request (onFailure) keeps the old rows.
                reportProductSellAdapter.clear();
                try {
                    JSONObject jsonObject = new JSONObject(_response);
                    // The value is read as text and parsed again. org.json's getString returns an
                    // array value's JSON text, so both a real array and a string holding array
                    // text work here.
                    String reportCartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArrayReportCartList = new JSONArray(reportCartList);
                    if(jsonArrayReportCartList.length() > 0) {
                        for(int i = 0; i < jsonArrayReportCartList.length(); i++) {
                            // Each element is passed to Cart as its JSON text, so Cart does its
                            // own field parsing.
                            String _objReportCart = jsonArrayReportCartList.getString(i);
                            Cart objReportCart = new Cart(_objReportCart);
                            // The row is keyed by its product id. Example: two elements with the
                            // same product id take the add branch once and then the update branch,
                            // so the adapter grows by 1.
                            objReportCart.setUxid(objReportCart.getProductUxid());

                            // A JSONException thrown partway through the loop stops it, but rows
                            // already added stay in the adapter.
                            if(reportProductSellAdapter.exists(objReportCart.getUxid())) {
                                reportProductSellAdapter.update(objReportCart);
                            } else {
                                reportProductSellAdapter.add(objReportCart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure only the spinner is hidden. The list and the fields are left
                // unchanged.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Fetches the next monthly page and appends it without clearing.
     */
    private void dataOlder()
    {
        final String bulan = mBulan;
        final String tahun = mTahun;
        // The offset is the number of distinct rows shown, not the number received. Example: a
        // first page of 20 elements with 2 repeated product ids leaves 18 rows, so this sends 18.
        final int last_count = reportProductSellAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // Unlike dataLoad, the offset here is the current count, so the same endpoint returns
        // later rows.
        params.put("last_count",last_count);
        params.put("customer_uxid",mCustomerUxid);
        params.put("month",bulan);
        params.put("year",tahun);

        String urlRequest = new AppPreferences(mContext).getString("protocolHost", "https://")
                +"backend.example/staf_api/report/sales_by_customer_month_load/";

        client.post(urlRequest, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String _response = new String(response);
                // No clear here. Rows whose product id is already listed are updated in place, and
                // new ones are appended.
                try {
                    JSONObject jsonObject = new JSONObject(_response);
                    String reportCartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArrayReportCartList = new JSONArray(reportCartList);
                    if(jsonArrayReportCartList.length() > 0) {
                        for(int i = 0; i < jsonArrayReportCartList.length(); i++) {
                            String _objReportCart = jsonArrayReportCartList.getString(i);
                            Cart objReportCart = new Cart(_objReportCart);
                            objReportCart.setUxid(objReportCart.getProductUxid());

                            if(reportProductSellAdapter.exists(objReportCart.getUxid())) {
                                reportProductSellAdapter.update(objReportCart);
                            } else {
                                reportProductSellAdapter.add(objReportCart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Yearly view. mBulan keeps its previous value but is unused, because the year loaders never
     * send a month.
     */
    public void open(final String mCustomerUxid, final String tahun) {
        this.mCustomerUxid = mCustomerUxid;
        this.mTahun = tahun;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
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
                        // Down-scroll is wired to the yearly pager, so paging stays on the
                        // endpoint this dialog was opened with.
                        yearDataOlder();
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

                // Same ordering reason as the monthly view: the adapter and spinner must exist
                // before the callbacks run.
                yearDataLoad();
            }
        };

        builder.contentView(R.layout.sika_frm_sell_product_by_customer_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Like dataLoad but without the month parameter, and posting to the yearly endpoint.
     */
    private void yearDataLoad()
    {
        final String tahun = mTahun;

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // First page of the yearly report.
        params.put("last_count",0);
        params.put("customer_uxid",mCustomerUxid);
        params.put("year",tahun);

        String urlRequest = new AppPreferences(mContext).getString("protocolHost", "https://")
                +"backend.example/staf_api/report/sales_by_customer_year_load/";

        client.post(urlRequest, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String _response = new String(response);
                // Replaces any rows left in the adapter, using the same clear-then-parse order as
                // the monthly first page.
                reportProductSellAdapter.clear();
                try {
                    JSONObject jsonObject = new JSONObject(_response);
                    String reportCartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArrayReportCartList = new JSONArray(reportCartList);
                    if(jsonArrayReportCartList.length() > 0) {
                        for(int i = 0; i < jsonArrayReportCartList.length(); i++) {
                            String _objReportCart = jsonArrayReportCartList.getString(i);
                            Cart objReportCart = new Cart(_objReportCart);
                            // The product id becomes the adapter key here too, so yearly totals
                            // per product merge into one row.
                            objReportCart.setUxid(objReportCart.getProductUxid());

                            if(reportProductSellAdapter.exists(objReportCart.getUxid())) {
                                reportProductSellAdapter.update(objReportCart);
                            } else {
                                reportProductSellAdapter.add(objReportCart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The spinner is hidden and the existing rows are kept.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Appends the next yearly page, offset by the current distinct row count.
     */
    private void yearDataOlder()
    {
        final String tahun = mTahun;
        // Example: 35 rows shown, so the request asks the backend to skip 35.
        final int last_count = reportProductSellAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count",last_count);
        params.put("customer_uxid",mCustomerUxid);
        params.put("year",tahun);

        String urlRequest = new AppPreferences(mContext).getString("protocolHost", "https://")
                +"backend.example/staf_api/report/sales_by_customer_year_load/";

        client.post(urlRequest, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String _response = new String(response);
                // No clear before parsing, so earlier pages stay visible.
                try {
                    JSONObject jsonObject = new JSONObject(_response);
                    String reportCartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArrayReportCartList = new JSONArray(reportCartList);
                    if(jsonArrayReportCartList.length() > 0) {
                        for(int i = 0; i < jsonArrayReportCartList.length(); i++) {
                            String _objReportCart = jsonArrayReportCartList.getString(i);
                            Cart objReportCart = new Cart(_objReportCart);
                            objReportCart.setUxid(objReportCart.getProductUxid());

                            if(reportProductSellAdapter.exists(objReportCart.getUxid())) {
                                reportProductSellAdapter.update(objReportCart);
                            } else {
                                reportProductSellAdapter.add(objReportCart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * All-time view. Only the customer is stored, because the all-time loaders send neither month
     * nor year.
     */
    public void open(final String mCustomerUxid) {
        this.mCustomerUxid = mCustomerUxid;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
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
                        // Down-scroll is wired to the all-time pager.
                        allDataOlder();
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

                // Runs after the adapter is set, for the same reason as the other views.
                allDataLoad();
            }
        };

        builder.contentView(R.layout.sika_frm_sell_product_by_customer_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * First all-time page: posts only the offset and the customer.
     */
    private void allDataLoad()
    {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // An offset of 0 asks for the first page. Together with the clear on success, reopening
        // always starts from the top.
        params.put("last_count",0);
        params.put("customer_uxid",mCustomerUxid);

        String urlRequest = new AppPreferences(mContext).getString("protocolHost", "https://")
                +"backend.example/staf_api/report/sales_by_customer_all_load/";

        client.post(urlRequest, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String _response = new String(response);
                // Clears before parsing, matching the other first-page loaders.
                reportProductSellAdapter.clear();
                try {
                    JSONObject jsonObject = new JSONObject(_response);
                    String reportCartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArrayReportCartList = new JSONArray(reportCartList);
                    if(jsonArrayReportCartList.length() > 0) {
                        for(int i = 0; i < jsonArrayReportCartList.length(); i++) {
                            String _objReportCart = jsonArrayReportCartList.getString(i);
                            Cart objReportCart = new Cart(_objReportCart);
                            // Rows are keyed by product id, so repeated products collapse into one
                            // row.
                            objReportCart.setUxid(objReportCart.getProductUxid());

                            if(reportProductSellAdapter.exists(objReportCart.getUxid())) {
                                reportProductSellAdapter.update(objReportCart);
                            } else {
                                reportProductSellAdapter.add(objReportCart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The spinner is hidden and the rows are left unchanged.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Appends the next all-time page.
     */
    private void allDataOlder()
    {
        // The offset is the adapter's current count. It is read when the scroll event fires, not
        // when the reply arrives.
        final int last_count = reportProductSellAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count",last_count);
        params.put("customer_uxid",mCustomerUxid);

        String urlRequest = new AppPreferences(mContext).getString("protocolHost", "https://")
                +"backend.example/staf_api/report/sales_by_customer_all_load/";

        client.post(urlRequest, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String _response = new String(response);
                // No clear. New product ids are appended and known ones updated.
                try {
                    JSONObject jsonObject = new JSONObject(_response);
                    String reportCartList = jsonObject.getString("report_cart_list");
                    JSONArray jsonArrayReportCartList = new JSONArray(reportCartList);
                    if(jsonArrayReportCartList.length() > 0) {
                        for(int i = 0; i < jsonArrayReportCartList.length(); i++) {
                            String _objReportCart = jsonArrayReportCartList.getString(i);
                            Cart objReportCart = new Cart(_objReportCart);
                            objReportCart.setUxid(objReportCart.getProductUxid());

                            if(reportProductSellAdapter.exists(objReportCart.getUxid())) {
                                reportProductSellAdapter.update(objReportCart);
                            } else {
                                reportProductSellAdapter.add(objReportCart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Hiding the spinner is the only reaction to a failed request.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
}
