/*
 * Shows supplier report rows for a chosen month and year in a list that pages as the user scrolls
 * down, with one button to pick the month and one to pick the year. Picking either value stores it
 * in mBulan or mTahun and calls dataLoad. dataLoad clears the adapter, refills it from the saved
 * response when that response belongs to the same period, then posts a first-page request and
 * replaces the rows with the server's answer, which it saves as the new cache. Scrolling down
 * calls dataOlder, which sends the current row count and merges the returned rows without caching
 * them. Both requests copy the period when they start and drop any response whose period no longer
 * matches, and tapping a row opens a purchase form for that row's supplier and period.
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
import com.peldetor.id.staf.adapter.ReportSupplierAdapter;
import com.peldetor.id.staf.controller.BuyProductBySupplierForm;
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

public class FragmentRatingSupplierMonth extends Fragment {

    /**
     * Host activity, set in onCreate and set again in onCreateView, which builds the preferences,
     * dialogs, adapter, toasts and HTTP cookie store from it.
     */
    Context mContext;

    /**
     * Adapter shared by the cache fill, both network callbacks and the row click listener; rows
     * are keyed by uxid through exists and update.
     */
    ReportSupplierAdapter reportSupplierAdapter;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * The selected period starts from TimeFunc when the fragment is constructed and changes only
     * in the two pick-list callbacks. The loaders, the stale-response checks and the row click all
     * read the current values.
     */
    String mBulan = TimeFunc.getMonth();
    String mTahun = TimeFunc.getYear();

    /**
     * Shown in each request's onStart and hidden in its onSuccess or onFailure, including when a
     * stale response is dropped.
     */
    ProgressView progressView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on the options menu callbacks; onOptionsItemSelected below then reports every item
        // as handled.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The preferences must exist before dataLoad runs at the end of this method, because
        // dataLoad reads the cache from them.
        appPreferences = new AppPreferences(mContext);
        String loginDetailString = appPreferences.getString("login_detail", "");
        // The login detail is built from the stored "login_detail" string, with an empty string
        // passed when the key is absent.
        loginDetail = new LoginDetail(loginDetailString);
        new AppMessageSender(mContext).setActionBarTitle("Supplier Bulanan");
        View view = inflater.inflate(R.layout.sika_f_fragment_rating_supplier_month, container, false);
        progressView = (ProgressView) view.findViewById(R.id.progressView);

        final Button buttonBulan = (Button) view.findViewById(R.id.buttonBulan);
        // The button label is the month name TimeFunc derives from the number in mBulan, while the
        // pick list below stores two-digit values.
        buttonBulan.setText(TimeFunc.numberToBulan(mBulan));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is rebuilt on every tap. Each value is the two-digit string later sent
                // as the month parameter, and its title becomes the button label.
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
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
                // The current mBulan is passed to Select as the preselected value. The callback
                // sets mBulan before calling dataLoad so dataLoad copies the new month.
                new Select(mContext).open(mBulan, listViewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        mBulan = listViewItem.getValue().toString();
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
            public void onClick(View v) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // Year choices come from TimeFunc.tahunList(10), and each string is used as both
                // the value and the label.
                List<String> tahunList = TimeFunc.tahunList(10);
                for (int i = 0; i < tahunList.size(); i++) {
                    String thn = tahunList.get(i);
                    listViewAdapter.add(new ListViewItem.Builder(mContext).value(thn).title(thn).build());
                }
                new Select(mContext).open(mTahun, listViewAdapter, new Select.OnDialogSelect() {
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

        // Only downward scrolling requests more rows; upward scrolling does nothing.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {

            }

            @Override
            public void onDownScrolling() {
                // Each call posts a new request using the row count at that moment.
                dataOlder();
            }
        });

        // The adapter starts with an empty list and is attached before dataLoad so the cached rows
        // and server rows have somewhere to go.
        reportSupplierAdapter = new ReportSupplierAdapter(mContext, R.layout.sika_a_report_supplier_adapter, new LinkedList<Transaction>());
        listView.setAdapter(reportSupplierAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The form receives the period selected when the row is tapped, together with that
                // row's supplier uxid.
                Transaction transaction = reportSupplierAdapter.getItem(position);
                BuyProductBySupplierForm buyProductBySupplierForm = new BuyProductBySupplierForm(mContext);
                buyProductBySupplierForm.open(transaction.getSupplierUxid(), mBulan, mTahun);
            }
        });
        // Initial load for the starting period, run only after the adapter and preferences are
        // ready.
        dataLoad();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
    /**
     * Shows the cached report at once if it was saved for the selected month and year, then asks
     * the server for the first page with last_count 0.
     */
    private void dataLoad() {

        // Copies of the period at call time; the success callback compares them with the fields to
        // detect a change made while the request was in flight.
        final String fBulan = mBulan;
        final String fTahun = mTahun;
        // Clearing first keeps rows from the previously selected period from staying on screen
        // while the new period loads.
        reportSupplierAdapter.clear();
        // One preference slot holds only the last saved first-page response; the period it belongs
        // to is kept under a separate key and checked next.
        String saved = appPreferences.getString("report_rating_supplier_month", "");
        // If there is no saved report for this period, nothing is shown from cache. A malformed
        // cache is skipped and the network load still runs.
        if (!TextUtils.isEmpty(saved)
                && (fBulan + "-" + fTahun).equals(appPreferences.getString("report_rating_supplier_month_period", ""))) {
            try {
                JSONObject jsonObj = new JSONObject(saved);
                String report_transactionList = jsonObj.getString("report_transaction_list");
                JSONArray jsonArray = new JSONArray(report_transactionList);
                if (jsonArray.length() > 0) {
                    for(int i=0; i<jsonArray.length(); i++) {
                        String jObject = jsonArray.getString(i);
                        Transaction model = new Transaction(jObject);
                        // A row whose uxid is already present replaces the existing entry, so
                        // duplicate uxids in one array leave a single row.
                        if (reportSupplierAdapter.exists(model.getUxid())) {
                            reportSupplierAdapter.update(model);
                        } else {
                            reportSupplierAdapter.add(model);
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // A new client is created per request, and the persistent cookie store lets cookies saved
        // by earlier requests go out with this one.
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("month", fBulan);
        params.put("year", fTahun);
        // The server receives the selected month and year and a last_count offset; dataOlder sends
        // the same fields with the current row count.
        params.put("last_count", 0);
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = protocolHost+"staff-api.example/staf_api/report/rating_supplier_month_load/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A response for a period that is no longer selected is ignored.
                if (!fBulan.equals(mBulan) || !fTahun.equals(mTahun)) {
                    // The spinner is hidden even when the response is dropped, so a stale reply
                    // does not leave it showing.
                    progressView.setVisibility(View.GONE);
                    return;
                }
                // Clearing again drops the cached rows before the server rows go in; for example,
                // 5 cached rows and 3 returned rows leave 3 rows.
                reportSupplierAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    // A separate try means a response without a list still reaches the message
                    // toast and the save below, leaving the list empty.
                    try {
                        String report_transactionList = jsonObj.getString("report_transaction_list");
                        JSONArray jsonArray = new JSONArray(report_transactionList);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String jObject = jsonArray.getString(i);
                                Transaction model = new Transaction(jObject);
                                if (reportSupplierAdapter.exists(model.getUxid())) {
                                    reportSupplierAdapter.update(model);
                                } else {
                                    reportSupplierAdapter.add(model);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    try {
                        // An optional "message" field is shown as a long toast; its absence is
                        // skipped.
                        String message = jsonObj.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }
                    // The save runs only when the response parsed as a JSON object. The period key
                    // joins month and year with a hyphen, so month "05" gives "05-" followed by
                    // the year, which matches the test in the next dataLoad.
                    appPreferences.saveString("report_rating_supplier_month", responseStr);
                    appPreferences.saveString("report_rating_supplier_month_period", fBulan + "-" + fTahun);

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, java.lang.Throwable e) {
                // On failure only the spinner is hidden, so any rows filled from the cache stay on
                // screen.
                progressView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Loads the next page for the current period by sending the number of rows already shown, and
     * merges the reply into the list without clearing or caching it.
     */
    private void dataOlder() {

        final String fBulan = mBulan;
        final String fTahun = mTahun;
        // The offset is the adapter's row count, so 20 rows on screen send last_count 20.
        int count = reportSupplierAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("month", fBulan);
        params.put("year", fTahun);
        params.put("last_count", count);
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = protocolHost+"staff-api.example/staf_api/report/rating_supplier_month_load/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                // A reply for a period the user has since left is discarded after the spinner is
                // hidden.
                if (!fBulan.equals(mBulan) || !fTahun.equals(mTahun)) {
                    return;
                }
                String responseStr = new String(response);

                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    String report_transactionList = jsonObj.getString("report_transaction_list");
                    JSONArray jsonArray = new JSONArray(report_transactionList);
                    if (jsonArray.length() > 0) {
                        for(int i=0; i<jsonArray.length(); i++) {
                            String jObject = jsonArray.getString(i);
                            Transaction model = new Transaction(jObject);
                            // Rows are appended or updated by uxid; an empty array or unparseable
                            // reply leaves the list unchanged.
                            if (reportSupplierAdapter.exists(model.getUxid())) {
                                reportSupplierAdapter.update(model);
                            } else {
                                reportSupplierAdapter.add(model);
                            }
                        }
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, java.lang.Throwable e) {
                progressView.setVisibility(View.GONE);

            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

}
