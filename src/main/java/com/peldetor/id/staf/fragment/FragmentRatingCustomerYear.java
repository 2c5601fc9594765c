/*
 * Lists customer report rows for one chosen year, loads further rows on downward scroll and opens
 * a per-customer sales form on tap. onCreateView wires the year picker and the list, then calls
 * dataLoad. dataLoad shows a cached reply from AppPreferences when its stored year matches, then
 * posts the year with last_count 0 and replaces the rows with the reply. dataOlder sends the
 * adapter's row count as last_count and merges the reply into the same adapter. Both handlers
 * compare the year captured at call time with mTahun and ignore replies for an earlier selection.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReportCustomerAdapter;
import com.peldetor.id.staf.controller.SellProductByCustomerForm;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.Button;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRatingCustomerYear extends Fragment {

    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;

    ProgressView progressView;

    /**
     * Selected value sent as "year" and to the sales form. It starts from TimeFunc.getYear() and
     * only the picker changes it.
     */
    String mTahun = TimeFunc.getYear();
    /**
     * Built in onCreateView before the first dataLoad. Both loaders write into it, and its count
     * is dataOlder's offset.
     */
    ReportCustomerAdapter reportCustomerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView sets this again, so it holds the activity by the time the picker, requests
        // and preferences use it.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Enables menu callbacks only. No items are added, and onOptionsItemSelected returns true
        // for any item without acting on it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // dataLoad reads and writes its cache through this instance, so it has to exist before
        // dataLoad runs.
        appPreferences = new AppPreferences(mContext);
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);

        // Set Title
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Customer Tahunan");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sika_f_fragment_rating_customer_year, container, false);

        // Each request's onStart shows this view, and onSuccess or onFailure hides it.
        progressView = (ProgressView) view.findViewById(R.id.progressView);

        final Button buttonTahun = (Button) view.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mTahun);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Each string from TimeFunc.tahunList(10) serves as both value and title, so
                // mTahun and the button text stay identical.
                List<String> listTahun = TimeFunc.tahunList(10);
                for (int i = 0; i < listTahun.size(); i++) {
                    String tahun = listTahun.get(i);
                    listViewAdapter.add(new ListViewItem.Builder(mContext).value(tahun).title(tahun).build());
                }
                Select select = new Select(mContext);
                // The current mTahun is passed in with the list. A pick updates the field and the
                // label, then reloads for that year.
                select.open(mTahun, listViewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        mTahun = listViewItem.getValue().toString();
                        buttonTahun.setText(listViewItem.getTitle());
                        dataLoad();
                    }
                });
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.listView);
        // Upward scrolling does nothing. Each downward-scroll callback starts a dataOlder request.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {

            }
            @Override
            public void onDownScrolling() {
                dataOlder();
            }
        });
        reportCustomerAdapter = new ReportCustomerAdapter(mContext, R.layout.sika_a_report_customer_adapter, new LinkedList<Transaction>());
        listView.setAdapter(reportCustomerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The form opens with the row's customer uxid and the selected mTahun only,
                // through the two-argument open call.
                Transaction transaction = reportCustomerAdapter.getItem(position);
                SellProductByCustomerForm sellProductByCustomerForm = new SellProductByCustomerForm(mContext);
                sellProductByCustomerForm.open(transaction.getCustomerUxid(), mTahun);
            }
        });

        // Placed after the adapter and appPreferences are set, since dataLoad uses both.
        dataLoad();

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Replaces the list for the selected year. It clears the list, shows the cached reply when its
     * stored year matches, then requests the first rows. If the year is still selected when the
     * reply arrives, it clears the list and refills it from the reply.
     */
    private void dataLoad() {
        // Copied into a final so the handler can detect a year change made while the request is
        // pending.
        final String mTahun = this.mTahun;

        // Tampilkan dulu data tersimpan di LocalStorage sebelum request ke server.
        reportCustomerAdapter.clear();
        // The adapter has just been cleared, so a year without a matching cache shows an empty
        // list until the reply arrives.
        final String report_rating_customer_year = appPreferences.getString("report_rating_customer_year", "");
        // The cached reply is only read when something was stored for the same year. A parse
        // failure skips it, and the server request still runs.
        if (!TextUtils.isEmpty(report_rating_customer_year)
                && mTahun.equals(appPreferences.getString("report_rating_customer_year_tahun", ""))) {
            try {
                JSONObject result = new JSONObject(report_rating_customer_year);
                String report_transaction_list = result.getString("report_transaction_list");
                JSONArray report_transaction = new JSONArray(report_transaction_list);
                if (report_transaction.length() > 0) {
                    for (int i=0; i<report_transaction.length(); i++) {
                        String json_transaction = report_transaction.getString(i);
                        Transaction transaction = new Transaction(json_transaction);
                        // A row whose uxid the adapter reports as existing goes to update; any
                        // other row is appended.
                        if (reportCustomerAdapter.exists(transaction.getUxid())) {
                            reportCustomerAdapter.update(transaction);
                        } else {
                            reportCustomerAdapter.add(transaction);
                        }
                    }
                }
            } catch (JSONException e) {
                // JSON Error
            }
        } // End Periksa Localstorage

        AsyncHttpClient client = new AsyncHttpClient();
        // Cookies live in a PersistentCookieStore, so those set by earlier responses go out with
        // this request.
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("year", mTahun);
        // Offset 0 requests the start of the list, while paging sends the row count instead.
        params.put("last_count", 0);
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String ajaxurl = protocolHost + "staff-app.example/staf_api/report/rating_customer_year_load/";
        client.post(ajaxurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                if (!mTahun.equals(FragmentRatingCustomerYear.this.mTahun)) {
                    progressView.setVisibility(View.GONE);
                    return;
                }
                // The cached rows are removed before parsing, so a reply that is not valid JSON
                // leaves the list empty.
                reportCustomerAdapter.clear();
                progressView.setVisibility(View.GONE);

                String res = new String(responseBody);
                try {
                    // A body that is not a JSON object throws here, which skips the toast and the
                    // cache write.
                    JSONObject result = new JSONObject(res);
                    try {
                        // A missing or malformed report_transaction_list is caught without
                        // skipping the toast and the caching below.
                        String report_transaction_list = result.getString("report_transaction_list");
                        JSONArray report_transaction = new JSONArray(report_transaction_list);
                        if (report_transaction.length() > 0) {
                            for (int i=0; i<report_transaction.length(); i++) {
                                String json_transaction = report_transaction.getString(i);
                                Transaction transaction = new Transaction(json_transaction);
                                if (reportCustomerAdapter.exists(transaction.getUxid())) {
                                    reportCustomerAdapter.update(transaction);
                                } else {
                                    reportCustomerAdapter.add(transaction);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // JSON Error
                    }
                    try {
                        // Shown only when the reply carries a "message" key.
                        String message = result.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        // JSON Error
                    }

                    // Simpan response ke Local Storage
                    appPreferences.saveString("report_rating_customer_year", res);
                    // The year is stored beside the reply so dataLoad reuses this cache only for
                    // the same year. Both are written whenever the reply parsed as a JSON object,
                    // even one without rows.
                    appPreferences.saveString("report_rating_customer_year_tahun", mTahun);
                } catch (JSONException e) {
                    // JSON Error
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            // Only hides the progress view, and rows from the cache remain.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Loads further rows for the selected year, using the adapter's count as the offset. It merges
     * them without clearing the list or updating the cache.
     */
    private void dataOlder() {
        final String mTahun = this.mTahun;
        // For example, with 15 rows in the adapter, last_count is 15.
        int last_count = reportCustomerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("year", mTahun);
        params.put("last_count", last_count);
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String ajaxurl = protocolHost + "staff-app.example/staf_api/report/rating_customer_year_load/";
        // Uses the same endpoint as dataLoad and differs only in last_count.
        client.post(ajaxurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                // The progress view was already hidden, so a stale reply ends it too. The reply is
                // then dropped so an earlier year's rows never join the current list.
                if (!mTahun.equals(FragmentRatingCustomerYear.this.mTahun)) {
                    return;
                }
                String res = new String(responseBody);
                try {
                    JSONObject result = new JSONObject(res);
                    // A missing key or a bad entry stops the merge there, and rows added before it
                    // stay.
                    String report_transaction_list = result.getString("report_transaction_list");
                    JSONArray report_transaction = new JSONArray(report_transaction_list);
                    if (report_transaction.length() > 0) {
                        for (int i=0; i<report_transaction.length(); i++) {
                            String json_transaction = report_transaction.getString(i);
                            Transaction transaction = new Transaction(json_transaction);
                            if (reportCustomerAdapter.exists(transaction.getUxid())) {
                                reportCustomerAdapter.update(transaction);
                            } else {
                                reportCustomerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON Error
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
        });
    }

}
