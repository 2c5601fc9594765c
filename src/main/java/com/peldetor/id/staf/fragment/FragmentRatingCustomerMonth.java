/*
 * Lists customer report rows for one chosen month and year, loads further rows on scroll and opens
 * a per-customer sales form on tap. onCreateView wires the two picker buttons and the list, then
 * calls dataLoad. dataLoad first fills the adapter from a cached reply kept in AppPreferences when
 * its saved period matches. It then posts to the server with last_count 0 and replaces the rows
 * with the reply. Scrolling down calls dataOlder, which sends the adapter's row count as
 * last_count and merges the reply into the same adapter. Both handlers compare the month and year
 * captured at call time with mBulan and mTahun and ignore replies for an earlier selection.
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

public class FragmentRatingCustomerMonth extends Fragment {

    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;

    ProgressView progressView;

    /**
     * Selected value sent to the server as "month" and to the sales form. It starts from
     * TimeFunc.getMonth() and is replaced by the month picker, which offers only the two-digit
     * strings "01" to "12".
     */
    String mBulan = TimeFunc.getMonth();
    /**
     * Selected value sent as "year" and to the sales form. It starts from TimeFunc.getYear() and
     * only the year picker changes it.
     */
    String mTahun = TimeFunc.getYear();
    /**
     * Created in onCreateView before the first dataLoad. dataLoad and dataOlder both write into
     * it, and its row count becomes dataOlder's last_count.
     */
    ReportCustomerAdapter reportCustomerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView sets mContext again from getActivity(), so it holds the activity by the
        // time the pickers, requests and preferences use it.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only turns on options-menu callbacks. onCreateOptionsMenu adds no items of its own, and
        // onOptionsItemSelected returns true for any item without acting on it.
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
        // appPreferences is first created here, so dataLoad, which reads and writes the cache
        // through it, must not run before this line.
        appPreferences = new AppPreferences(mContext);
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);

        // Set Title
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Customer Bulanan");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sika_f_fragment_rating_customer_month, container, false);

        // Each request's onStart makes this visible, and onSuccess and onFailure hide it again;
        // onRetry leaves it unchanged.
        progressView = (ProgressView) view.findViewById(R.id.progressView);

        final Button buttonBulan = (Button) view.findViewById(R.id.buttonBulan);
        // The first label comes from TimeFunc.numberToBulan applied to mBulan, while later picks
        // set the label from the chosen item's title.
        buttonBulan.setText(TimeFunc.numberToBulan(mBulan));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Each item's value is the two-digit string that is stored in mBulan and sent to
                // the server; the title is only the shown label.
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("01").title("JANUARI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("02").title("FEBRUARI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("03").title("MARET").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("04").title("APRIL").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("05").title("MEI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("06").title("JUNI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("07").title("JULI").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("08").title("AGUSTUS").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("09").title("SEPTEMBER").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("10").title("OKTOBER").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("11").title("NOVEMBER").build());
                listViewAdapter.add(new ListViewItem.Builder(mContext).value("12").title("DESEMBER").build());
                Select select = new Select(mContext);
                // Passes the current mBulan along with the list. On a pick the field, the label
                // and the list are updated together.
                select.open(mBulan, listViewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        mBulan = listViewItem.getValue().toString();
                        // The label takes the title, for example "MARET" for value "03", while
                        // mBulan keeps the value. dataLoad then runs with the new month and the
                        // unchanged year.
                        buttonBulan.setText(listViewItem.getTitle());
                        dataLoad();
                    }
                });
            }
        });

        final Button buttonTahun = (Button) view.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mTahun);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Entries come from TimeFunc.tahunList(10), and each string is used as both value
                // and title, so mTahun always matches what the button shows.
                List<String> listTahun = TimeFunc.tahunList(10);
                for (int i = 0; i < listTahun.size(); i++) {
                    String tahun = listTahun.get(i);
                    listViewAdapter.add(new ListViewItem.Builder(mContext).value(tahun).title(tahun).build());
                }
                Select select = new Select(mContext);
                // A pick stores the value in mTahun and reloads, keeping the current mBulan.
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
        // Upward scrolling does nothing. Each downward-scroll callback starts a dataOlder request
        // for the current period.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {

            }
            @Override
            public void onDownScrolling() {
                dataOlder();
            }
        });
        // Starts with an empty LinkedList; rows arrive only through dataLoad and dataOlder.
        reportCustomerAdapter = new ReportCustomerAdapter(mContext, R.layout.sika_a_report_customer_adapter, new LinkedList<Transaction>());
        listView.setAdapter(reportCustomerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the adapter directly. The form gets the row's customer uxid
                // together with the currently selected mBulan and mTahun.
                Transaction transaction = reportCustomerAdapter.getItem(position);
                SellProductByCustomerForm sellProductByCustomerForm = new SellProductByCustomerForm(mContext);
                sellProductByCustomerForm.open(transaction.getCustomerUxid(), mBulan, mTahun);
            }
        });

        // Placed after reportCustomerAdapter and appPreferences are set, since dataLoad clears and
        // fills the adapter and reads the cache through the preferences.
        dataLoad();

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Replaces the list for the selected period. It clears the adapter, shows the cached reply
     * when its period matches, then asks the server for the first rows. When that reply is still
     * for the current selection, it clears the adapter again and refills it.
     */
    private void dataLoad() {
        // The fields are copied into finals so the handler below can tell whether the selection
        // changed while the request was pending.
        final String mBulan = this.mBulan;
        final String mTahun = this.mTahun;

        // Tampilkan dulu data tersimpan di LocalStorage sebelum request ke server.
        final String report_rating_customer_month = appPreferences.getString("report_rating_customer_month", "");
        // Cache key for the period: for example, mBulan "07" and mTahun "Y" give "07-Y". It is
        // compared with the stored period and saved beside a successful reply.
        final String period = mBulan + "-" + mTahun;
        // Because the adapter is cleared before the cache check, a period with no matching cache
        // shows an empty list until the server replies.
        reportCustomerAdapter.clear();
        // The cached reply is only read when something was stored for this month and year. If it
        // does not parse as JSON it is skipped, and the server request still runs.
        if (!TextUtils.isEmpty(report_rating_customer_month)
                && period.equals(appPreferences.getString("report_rating_customer_month_period", ""))) {
            try {
                JSONObject result = new JSONObject(report_rating_customer_month);
                String report_transaction_list = result.getString("report_transaction_list");
                JSONArray report_transaction = new JSONArray(report_transaction_list);
                if (report_transaction.length() > 0) {
                    for (int i=0; i<report_transaction.length(); i++) {
                        String json_transaction = report_transaction.getString(i);
                        Transaction transaction = new Transaction(json_transaction);
                        // A row whose uxid the adapter reports through exists is passed to update;
                        // any other row is appended.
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
        // Cookies are kept in a PersistentCookieStore, so cookies set by earlier responses are
        // sent with this request.
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("month", mBulan);
        params.put("year", mTahun);
        // last_count 0 asks for the start of the list, while dataOlder sends the adapter's row
        // count instead.
        params.put("last_count", 0);
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String ajaxurl = protocolHost + "staff-app.example/staf_api/report/rating_customer_month_load/";
        client.post(ajaxurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                if (!mBulan.equals(FragmentRatingCustomerMonth.this.mBulan) || !mTahun.equals(FragmentRatingCustomerMonth.this.mTahun)) {
                    progressView.setVisibility(View.GONE);
                    return;
                }
                // Cached rows are discarded before parsing, so a reply that is not valid JSON
                // leaves the list empty.
                reportCustomerAdapter.clear();
                progressView.setVisibility(View.GONE);

                String res = new String(responseBody);
                try {
                    // org.json throws JSONException here when the body is not a JSON object, which
                    // skips both the toast and the cache write.
                    JSONObject result = new JSONObject(res);
                    // A missing or malformed report_transaction_list is caught here, so the
                    // message toast and the caching below still run.
                    try {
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
                        // The toast appears only when the reply carries a "message" key.
                        String message = result.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        // JSON Error
                    }

                    // Simpan response ke Local Storage
                    appPreferences.saveString("report_rating_customer_month", res);
                    // Storing the period beside the reply lets dataLoad reuse this cache only for
                    // the same month and year. Both are written whenever the reply parsed as a
                    // JSON object, even one with no rows.
                    appPreferences.saveString("report_rating_customer_month_period", period);
                } catch (JSONException e) {
                    // JSON Error
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            // On failure only the progress view is hidden, and whatever the cache put in the list
            // stays.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Fetches further rows for the current period, using the adapter's count as the offset. It
     * merges the reply into the list without clearing it or touching the cache.
     */
    private void dataOlder() {
        final String mBulan = this.mBulan;
        final String mTahun = this.mTahun;
        // For example, with 20 rows shown, 20 is sent as last_count.
        int last_count = reportCustomerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("month", mBulan);
        params.put("year", mTahun);
        params.put("last_count", last_count);
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String ajaxurl = protocolHost + "staff-app.example/staf_api/report/rating_customer_month_load/";
        // Uses the same endpoint and parameters as dataLoad except for last_count.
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
                // The progress view has already been hidden, so a stale reply ends it too. The
                // reply is then dropped so rows for an older period are never appended to the
                // newer list.
                if (!mBulan.equals(FragmentRatingCustomerMonth.this.mBulan) || !mTahun.equals(FragmentRatingCustomerMonth.this.mTahun)) {
                    return;
                }
                String res = new String(responseBody);
                try {
                    JSONObject result = new JSONObject(res);
                    // A missing key or a bad entry stops the merge at that point, and rows already
                    // added from this reply stay.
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
