/*
 * Shows a staff report for one selected month and year as a list, with dialogs to change the month
 * and the year, and reloads the list after each change. dataLoad clears the list. It shows the
 * cached response from preferences when that response was saved for the same "month-year" period,
 * then posts to the server with last_count 0 and replaces the rows with the reply. When the reply
 * parses, dataLoad caches it. dataOlder runs when the list is scrolled down; it posts the current
 * row count as last_count and merges the rows it gets back. Both callbacks compare the period
 * captured when the request was sent with the current fields, and drop replies for a period that
 * is no longer selected. Tapping a row opens a form for that row's worker in the selected period.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReportStafAdapter;
import com.peldetor.id.staf.controller.SellProductByWorkerForm;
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

public class FragmentRatingStafMonth extends Fragment{
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    ProgressView progressView;
    /**
     * Selected month, sent as the month parameter and used in the cache period key; the month
     * dialog sets it to one of "01" to "12".
     */
    String mBulan = TimeFunc.getMonth();
    /**
     * Selected year, sent as the year parameter and used as the second half of the cache period
     * key.
     */
    String mTahun = TimeFunc.getYear();
    /**
     * Created in onCreateView, so dataLoad and dataOlder can only run after the view exists; both
     * of them clear it, fill it or count its rows.
     */
    ReportStafAdapter reportStafAdapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on options-menu callbacks; onOptionsItemSelected then reports every item as
        // handled.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        // The stored login string is read with an empty default, so LoginDetail is built from ""
        // when nothing was saved.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Staf Bulanan");
        View v = inflater.inflate(R.layout.sika_f_fragment_rating_staf_month, container, false);
        progressView = v.findViewById(R.id.progressView);
        final Button buttonBulan = v.findViewById(R.id.buttonBulan);
        // The label shows the month name that TimeFunc.numberToBulan gives for mBulan, not the raw
        // number.
        buttonBulan.setText(TimeFunc.numberToBulan(mBulan));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter adapter = new ListViewAdapter(mContext);
                adapter.add(new ListViewItem.Builder(mContext).value("01").title("JANUARI").build());
                adapter.add(new ListViewItem.Builder(mContext).value("02").title("FEBRUARI").build());
                adapter.add(new ListViewItem.Builder(mContext).value("03").title("MARET").build());
                adapter.add(new ListViewItem.Builder(mContext).value("04").title("APRIL").build());
                adapter.add(new ListViewItem.Builder(mContext).value("05").title("MEI").build());
                adapter.add(new ListViewItem.Builder(mContext).value("06").title("JUNI").build());
                adapter.add(new ListViewItem.Builder(mContext).value("07").title("JULI").build());
                adapter.add(new ListViewItem.Builder(mContext).value("08").title("AGUSTUS").build());
                adapter.add(new ListViewItem.Builder(mContext).value("09").title("SEPTEMBER").build());
                adapter.add(new ListViewItem.Builder(mContext).value("10").title("OKTOBER").build());
                adapter.add(new ListViewItem.Builder(mContext).value("11").title("NOVEMBER").build());
                adapter.add(new ListViewItem.Builder(mContext).value("12").title("DESEMBER").build());
                // The dialog gets the current mBulan along with the twelve items. On a pick, the
                // field is updated before dataLoad runs, because dataLoad captures this.mBulan at
                // its start and would otherwise reload the old month.
                new Select(mContext).open(mBulan, adapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        mBulan = listViewItem.getValue().toString();
                        buttonBulan.setText(listViewItem.getTitle());
                        dataLoad();
                    }
                });
            }
        });
        final Button buttonTahun = v.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mTahun);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter adapter = new ListViewAdapter(mContext);
                // Each year from TimeFunc.tahunList(10) is used as both the value and the title,
                // so mTahun and the button text stay the same string.
                List<String> tahunList = TimeFunc.tahunList(10);
                String tahun;
                for(int i = 0; i < tahunList.size(); i++){
                    tahun = tahunList.get(i);
                    adapter.add(new ListViewItem.Builder(mContext).value(tahun).title(tahun).build());
                }
                new Select(mContext).open(mTahun, adapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        // Set before dataLoad for the same reason as the month: dataLoad reads the
                        // field when it is called.
                        mTahun = listViewItem.getValue().toString();
                        buttonTahun.setText(listViewItem.getTitle());
                        dataLoad();
                    }
                });
            }
        });
        final ListView listView = v.findViewById(R.id.listView);
        // Only downward scrolling fetches more rows; upward scrolling does nothing.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onDownScrolling() {
                dataOlder();
            }

            @Override
            public void onUpScrolling() {

            }
        });
        // The adapter is assigned inline and starts with an empty list, so getCount is 0 until a
        // load adds rows.
        listView.setAdapter(reportStafAdapter = new ReportStafAdapter(mContext, R.layout.sika_a_report_staf_adapter, new LinkedList<Transaction>()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Transaction transaction = reportStafAdapter.getItem(i);
                // Opens the form with the row's worker id and the month and year selected at tap
                // time, not the period the row was loaded for.
                new SellProductByWorkerForm(mContext).open(transaction.getWorkerUxid(), mBulan, mTahun);
            }
        });
        // The first load runs only after the adapter is set, because dataLoad calls
        // reportStafAdapter.clear() right away.
        dataLoad();
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }
    private void dataLoad(){
        // The period is copied into final locals that shadow the fields, so the callbacks can
        // compare the period they asked for (the locals) with the current one (the
        // FragmentRatingStafMonth.this fields).
        final String mBulan = this.mBulan;
        final String mTahun = this.mTahun;
        // Clearing first keeps rows from the previously selected period off the list while the new
        // one loads.
        reportStafAdapter.clear();
        // show the cached report until the server answers, if it belongs to the selected period
        String reportString = appPreferences.getString("report_rating_staf_month", "");
        String reportPeriod = appPreferences.getString("report_rating_staf_month_period", "");
        // The cache is used only when the saved period matches exactly. For month "03" and year
        // "2024" the stored period must be "03-2024"; a cache saved for "02-2024" is ignored, and
        // the list stays empty until the reply arrives.
        if(!TextUtils.isEmpty(reportString) && reportPeriod.equals(mBulan + "-" + mTahun)){
            JSONObject reportJSONObject;
            try {
                reportJSONObject = new JSONObject(reportString);
                try {
                    String transactionListString = reportJSONObject.getString("report_transaction_list");
                    JSONArray transactionListJSONArray = new JSONArray(transactionListString);
                    if (transactionListJSONArray.length() > 0) {
                        String uxId;
                        for (int i = 0; i < transactionListJSONArray.length(); i++) {
                            // Each array element is read as a string and given to the Transaction
                            // constructor. A uxid that is already listed updates its row in place,
                            // so repeated ids do not add duplicate rows.
                            uxId = transactionListJSONArray.getString(i);
                            Transaction transaction = new Transaction(uxId);
                            if (reportStafAdapter.exists(transaction.getUxid())) {
                                reportStafAdapter.update(transaction);
                            } else {
                                reportStafAdapter.add(transaction);
                            }
                        }
                    }
                }catch (JSONException e){}
            } catch (JSONException e) {}
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("month", mBulan);
        requestParams.put("year", mTahun);
        // last_count 0 asks for the list from its start, unlike dataOlder, which sends the current
        // row count.
        requestParams.put("last_count", 0);
        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"staffapp.example/staf_api/report/rating_staf_month_load/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reply for a period that is no longer selected is dropped after hiding the
                // progress view. For example, a request sent for "03" and "2024" is ignored once
                // the user has switched to "04", whose own dataLoad request fills the list.
                if (!mBulan.equals(FragmentRatingStafMonth.this.mBulan) || !mTahun.equals(FragmentRatingStafMonth.this.mTahun)) {
                    progressView.setVisibility(View.GONE);
                    return;
                }
                // Clears again so the server rows replace the cached rows shown earlier, instead
                // of merging with them.
                reportStafAdapter.clear();
                progressView.setVisibility(View.GONE);
                // The body is decoded with the platform default charset.
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJSONObject = new JSONObject(responseString);
                    try {
                        String transactionListString = responseJSONObject.getString("report_transaction_list");
                        JSONArray transactionListJSONArray = new JSONArray(transactionListString);
                        if (transactionListJSONArray.length() > 0) {
                            String uxId;
                            for (int i = 0; i < transactionListJSONArray.length(); i++) {
                                uxId = transactionListJSONArray.getString(i);
                                Transaction transaction = new Transaction(uxId);
                                if (reportStafAdapter.exists(transaction.getUxid())) {
                                    reportStafAdapter.update(transaction);
                                } else {
                                    reportStafAdapter.add(transaction);
                                }
                            }
                        }
                    }catch (JSONException e){}
                    // An optional message field in the reply is shown as a long toast; when the
                    // field is absent nothing is shown.
                    try{
                        String message = responseJSONObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }catch (JSONException e){}
                    // The whole reply is cached with its period whenever it parses as a JSON
                    // object, even if report_transaction_list was missing or malformed.
                    appPreferences.saveString("report_rating_staf_month", responseString);
                    appPreferences.saveString("report_rating_staf_month_period", mBulan + "-" + mTahun);
                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the progress view is hidden, so the list keeps the cached rows
                // or stays empty.
                progressView.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) {}
        });
    }
    private void dataOlder(){
        final String mBulan = this.mBulan;
        final String mTahun = this.mTahun;
        // The number of rows already listed is sent as last_count, so rows from the cache or from
        // earlier pages count toward it.
        int lastCount = reportStafAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("month", mBulan);
        requestParams.put("year", mTahun);
        requestParams.put("last_count", lastCount);
        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"staffapp.example/staf_api/report/rating_staf_month_load/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The progress view is hidden before the stale check, so a dropped reply still
                // hides it.
                progressView.setVisibility(View.GONE);
                if (!mBulan.equals(FragmentRatingStafMonth.this.mBulan) || !mTahun.equals(FragmentRatingStafMonth.this.mTahun)) {
                    return;
                }
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJSONObject = new JSONObject(responseString);
                    // Here a missing key, a bad array or a bad element aborts the rest of the
                    // merge through the single catch. Rows merged before the error remain, and new
                    // uxids are appended after the existing rows.
                    String transactionListString = responseJSONObject.getString("report_transaction_list");
                    JSONArray transactionListJSONArray = new JSONArray(transactionListString);
                    if(transactionListJSONArray.length() > 0){
                        String uxId;
                        for(int i = 0; i < transactionListJSONArray.length(); i++){
                            uxId = transactionListJSONArray.getString(i);
                            Transaction transaction = new Transaction(uxId);
                            if (reportStafAdapter.exists(transaction.getUxid())) {
                                reportStafAdapter.update(transaction);
                            }else {
                                reportStafAdapter.add(transaction);
                            }
                        }
                    }
                }catch (JSONException e){}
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

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true for every item, so each menu selection counts as handled here.
        return true;
    }
}
