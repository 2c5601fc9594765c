/*
 * Shows a full-screen dialog that lists cash-flow entries for one day or one month, optionally
 * limited to one cashbox, and pages in more entries as the user scrolls down. openDay and
 * openMonth store the filter in fields, build the dialog, and in onBuildDone assign the adapter
 * and progress view before starting the first load. The list's down-scroll callback then calls the
 * matching Older method. Load requests send last_count 0 and replace the list, while Older
 * requests send the current row count and merge the results by uxid. The progress view is visible
 * while a request is running.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CashflowAdapter;
import com.peldetor.id.staf.model.Cashflow;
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

public class CashflowForm {

    Context mContext;
    /**
     * Assigned again by each open call and read by every request handler; the Older methods also
     * use its row count as the paging offset.
     */
    CashflowAdapter cashflowAdapter;
    /**
     * Found in onBuildDone before any request starts, because every onStart, onSuccess and
     * onFailure handler below changes its visibility.
     */
    ProgressView progressView;

    /**
     * The filter fields are kept so that the first load and every later page send the same values.
     * An empty cashbox name means no cashbox_name parameter is sent at all.
     */
    String mCashboxName = "";
    /**
     * Only openDay sets this, and only the day requests send it; openMonth leaves any earlier day
     * value untouched because the month requests never read it.
     */
    String mDay = "";
    String mMonth = "";
    String mYear = "";

    public CashflowForm(Context context) {
        mContext = context;
    }

    /**
     * Opens the day view. The filter must be stored before the dialog is built, because
     * cashflowDayLoad and cashflowDayOlder read the fields, not the arguments.
     */
    public void openDay(final String cashboxName, String day, String month, String year) {
        mCashboxName = cashboxName;
        mDay = day;
        mMonth = month;
        mYear = year;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Arus Uang");
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Each down-scroll event starts a new request; nothing here checks whether
                        // an earlier page request is still running.
                        cashflowDayOlder();
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // A new empty adapter per dialog, so rows from a previous open never carry over;
                // the first rows come from cashflowDayLoad.
                cashflowAdapter = new CashflowAdapter(mContext, R.layout.sika_a_cashflow_adapter, new LinkedList<Cashflow>());
                listView.setAdapter(cashflowAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
                // Started only after the adapter and progress view are assigned, since the
                // request's onStart and onSuccess handlers use both.
                cashflowDayLoad();
            }
        };
        builder.contentView(R.layout.sika_frm_cashflow_form);
        builder.build(mContext).show();

    }

    /**
     * Same as openDay but for a whole month: mDay is not set, and the scroll listener pages
     * through cashflowMonthOlder.
     */
    public void openMonth(final String cashboxName, String month, String year) {
        mCashboxName = cashboxName;
        mMonth = month;
        mYear = year;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Arus Uang");
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        cashflowMonthOlder();
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                cashflowAdapter = new CashflowAdapter(mContext, R.layout.sika_a_cashflow_adapter, new LinkedList<Cashflow>());
                listView.setAdapter(cashflowAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
                // First month page; like the day view, this must follow the adapter and progress
                // view assignments above.
                cashflowMonthLoad();
            }
        };
        builder.contentView(R.layout.sika_frm_cashflow_form);
        builder.build(mContext).show();

    }

    /**
     * First page of day entries: posts the day, month and year with last_count 0, then on success
     * replaces the adapter's contents with the response's cashflow_list.
     */
    private void cashflowDayLoad() {

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCashboxName)) {
            params.put("cashbox_name", mCashboxName);
        }
        params.put("day", mDay);
        params.put("month", mMonth);
        params.put("year", mYear);
        // Zero requests the newest page; the Older method sends the current row count here
        // instead.
        params.put("last_count", 0);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://") + "cashbook.example/staf_api/cashflow/cashflow_list_day/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Clearing here, not before the request, keeps the old rows visible until a
                // response arrives; if parsing then throws, the list stays empty or partly filled.
                cashflowAdapter.clear();
                progressView.setVisibility(View.GONE);
                String strReponse = new String(responseBody);
                try {
                    JSONObject rootCashboxList = new JSONObject(strReponse);
                    // cashflow_list is read as text and parsed again as an array; each element's
                    // text becomes one Cashflow.
                    String itemsCashboxList = rootCashboxList.getString("cashflow_list");
                    JSONArray jsonArrayCashboxList = new JSONArray(itemsCashboxList);
                    if (jsonArrayCashboxList.length() > 0) {
                        for (int indexCashbox = 0; indexCashbox < jsonArrayCashboxList.length(); indexCashbox++) {
                            String s = jsonArrayCashboxList.getString(indexCashbox);
                            Cashflow cashflow = new Cashflow(s);
                            // Rows whose uxid the adapter already reports are passed to update
                            // rather than added again.
                            if (cashflowAdapter.exists(cashflow.getUxid())) {
                                cashflowAdapter.update(cashflow);
                            } else {
                                cashflowAdapter.add(cashflow);
                            }
                        }
                    }
                } catch (JSONException e) { }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the first load reports a failure to the user with a long Toast; failed page
                // requests just hide the progress view.
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext,"Koneksi gagal, silahkan coba beberapa saat lagi",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

    /**
     * Loads the next page of day entries and appends it. The offset is the adapter's row count
     * when the request is built: with 20 rows shown, last_count is 20, and if 10 new rows arrive
     * the next scroll sends 30.
     */
    private void cashflowDayOlder() {
        int cashflowAdapterCount;
        // Taken before the request is sent, so two scroll events that both fire before a response
        // arrive send the same offset; the uxid check below then passes repeated rows to update
        // instead of add.
        cashflowAdapterCount = cashflowAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCashboxName)) {
            params.put("cashbox_name", mCashboxName);
        }
        params.put("day", mDay);
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", cashflowAdapterCount);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://") + "cashbook.example/staf_api/cashflow/cashflow_list_day/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // No clear here: page results are merged into the rows already shown instead of
                // replacing them.
                progressView.setVisibility(View.GONE);
                String strReponse = new String(responseBody);
                try {
                    JSONObject rootCashboxList = new JSONObject(strReponse);
                    String itemsCashboxList = rootCashboxList.getString("cashflow_list");
                    JSONArray jsonArrayCashboxList = new JSONArray(itemsCashboxList);
                    // An empty page changes nothing, so later scrolls keep sending the same count.
                    if (jsonArrayCashboxList.length() > 0) {
                        for (int indexCashbox = 0; indexCashbox < jsonArrayCashboxList.length(); indexCashbox++) {
                            String s = jsonArrayCashboxList.getString(indexCashbox);
                            Cashflow cashflow = new Cashflow(s);
                            if (cashflowAdapter.exists(cashflow.getUxid())) {
                                cashflowAdapter.update(cashflow);
                            } else {
                                cashflowAdapter.add(cashflow);
                            }
                        }
                    }
                } catch (JSONException e) { }

            }
            // A failed page is silent; the next down-scroll simply sends the same offset again.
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
     * First page of month entries: same flow as cashflowDayLoad, but posts to cashflow_list_month
     * without a day parameter.
     */
    private void cashflowMonthLoad() {

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCashboxName)) {
            params.put("cashbox_name", mCashboxName);
        }
        params.put("month", mMonth);
        params.put("year", mYear);
        // Zero requests the newest page, and the success handler clears the list before filling
        // it, so every call restarts paging from the top.
        params.put("last_count", 0);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://") + "cashbook.example/staf_api/cashflow/cashflow_list_month/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Clearing happens only after a successful response, so a failed reload keeps the
                // old rows and shows the Toast.
                cashflowAdapter.clear();
                progressView.setVisibility(View.GONE);
                String strReponse = new String(responseBody);
                try {
                    JSONObject rootCashboxList = new JSONObject(strReponse);
                    String itemsCashboxList = rootCashboxList.getString("cashflow_list");
                    JSONArray jsonArrayCashboxList = new JSONArray(itemsCashboxList);
                    if (jsonArrayCashboxList.length() > 0) {
                        for (int indexCashbox = 0; indexCashbox < jsonArrayCashboxList.length(); indexCashbox++) {
                            String s = jsonArrayCashboxList.getString(indexCashbox);
                            Cashflow cashflow = new Cashflow(s);
                            if (cashflowAdapter.exists(cashflow.getUxid())) {
                                cashflowAdapter.update(cashflow);
                            } else {
                                cashflowAdapter.add(cashflow);
                            }
                        }
                    }
                } catch (JSONException e) { }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext,"Koneksi gagal, silahkan coba beberapa saat lagi",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

    /**
     * Next page of month entries, using the adapter's current row count as last_count; results are
     * merged by uxid, never cleared.
     */
    private void cashflowMonthOlder() {
        int cashflowAdapterCount;
        cashflowAdapterCount = cashflowAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCashboxName)) {
            params.put("cashbox_name", mCashboxName);
        }
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", cashflowAdapterCount);

        client.post(new AppPreferences(mContext).getString("protocolHost","https://") + "cashbook.example/staf_api/cashflow/cashflow_list_month/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike cashflowMonthLoad, the adapter is not cleared, so earlier pages stay
                // above the newly added rows.
                progressView.setVisibility(View.GONE);
                String strReponse = new String(responseBody);
                try {
                    JSONObject rootCashboxList = new JSONObject(strReponse);
                    String itemsCashboxList = rootCashboxList.getString("cashflow_list");
                    JSONArray jsonArrayCashboxList = new JSONArray(itemsCashboxList);
                    if (jsonArrayCashboxList.length() > 0) {
                        for (int indexCashbox = 0; indexCashbox < jsonArrayCashboxList.length(); indexCashbox++) {
                            String s = jsonArrayCashboxList.getString(indexCashbox);
                            Cashflow cashflow = new Cashflow(s);
                            if (cashflowAdapter.exists(cashflow.getUxid())) {
                                cashflowAdapter.update(cashflow);
                            } else {
                                cashflowAdapter.add(cashflow);
                            }
                        }
                    }
                } catch (JSONException e) { }

            }
            // Page failures only hide the progress view; no message is shown, and the next
            // down-scroll repeats the request with the same offset.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

}
