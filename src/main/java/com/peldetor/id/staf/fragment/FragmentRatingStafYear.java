/*
 * Shows a staff report for one selected year as a list, with a dialog to change the year that
 * reloads the list. dataLoad clears the list and shows a cached response from preferences when it
 * was saved for the same year. It then posts to the server with last_count 0 and, when the reply
 * parses, replaces the rows and caches the reply together with its year. dataOlder runs when the
 * list is scrolled down; it posts the current row count as last_count and merges the returned
 * rows. Both callbacks compare the year captured when the request was sent with the current field,
 * and drop replies for a year that is no longer selected. Tapping a row opens a form for that
 * row's worker in the selected year.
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

public class FragmentRatingStafYear extends Fragment{
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    ProgressView progressView;
    /**
     * Selected year, sent as the year parameter and stored beside the cache as its key.
     */
    String mTahun = TimeFunc.getYear();
    /**
     * Created in onCreateView; dataLoad and dataOlder both use it, so they can only run after the
     * view exists.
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
        // Turns on options-menu callbacks; onOptionsItemSelected reports every item as handled.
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
        // Read with an empty default, so LoginDetail is built from "" when no login was saved.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Staf Tahunan");
        View v = inflater.inflate(R.layout.sika_f_fragment_rating_staf_year, container, false);
        progressView = v.findViewById(R.id.progressView);
        final Button buttonTahun = v.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mTahun);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter adapter = new ListViewAdapter(mContext);
                // Each year from TimeFunc.tahunList(10) becomes both the value and the title, so
                // mTahun and the button text are the same string.
                List<String> tahunList = TimeFunc.tahunList(10);
                String tahun;
                for(int i = 0; i < tahunList.size(); i++){
                    tahun = tahunList.get(i);
                    adapter.add(new ListViewItem.Builder(mContext).value(tahun).title(tahun).build());
                }
                new Select(mContext).open(mTahun, adapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        // The field is set before dataLoad, which captures this.mTahun when it
                        // starts; the other order would reload the old year.
                        mTahun = listViewItem.getValue().toString();
                        buttonTahun.setText(listViewItem.getTitle());
                        dataLoad();
                    }
                });
            }
        });
        final ListView listView = v.findViewById(R.id.listView);
        // Only downward scrolling loads more rows; upward scrolling does nothing.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onDownScrolling() {
                dataOlder();
            }

            @Override
            public void onUpScrolling() {

            }
        });
        // The adapter is assigned inline with an empty list, so getCount starts at 0.
        listView.setAdapter(reportStafAdapter = new ReportStafAdapter(mContext, R.layout.sika_a_report_staf_adapter, new LinkedList<Transaction>()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Transaction transaction = reportStafAdapter.getItem(i);
                // Passes the worker id and the year selected at tap time.
                new SellProductByWorkerForm(mContext).open(transaction.getWorkerUxid(), mTahun);
            }
        });
        // Runs after the adapter exists, because dataLoad clears it right away.
        dataLoad();
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }
    private void dataLoad(){
        // A final local that shadows the field, so the callbacks can compare the requested year
        // with FragmentRatingStafYear.this.mTahun.
        final String mTahun = this.mTahun;
        // Clearing first keeps the previous year's rows off the list.
        reportStafAdapter.clear();
        // show the cached report of the same year until the server answers
        String reportString = appPreferences.getString("report_rating_staf_year", "");
        // The cache is used only when its saved year equals the selected one. For example, a cache
        // saved for "2023" is skipped when "2024" is selected, and the list stays empty until the
        // reply arrives.
        if(!TextUtils.isEmpty(reportString) && mTahun.equals(appPreferences.getString("report_rating_staf_year_tahun", ""))){
            JSONObject reportJSONObject;
            try {
                reportJSONObject = new JSONObject(reportString);
                try {
                    String transactionListString = reportJSONObject.getString("report_transaction_list");
                    JSONArray transactionListJSONArray = new JSONArray(transactionListString);
                    if (transactionListJSONArray.length() > 0) {
                        String uxId;
                        for (int i = 0; i < transactionListJSONArray.length(); i++) {
                            // Each element is a string given to Transaction; a uxid that is
                            // already listed updates its row instead of adding a second one.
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
        requestParams.put("year", mTahun);
        // last_count 0 asks for the list from its start.
        requestParams.put("last_count", 0);
        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"staffapp.example/staf_api/report/rating_staf_year_load/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reply for a year that is no longer selected is dropped after hiding the
                // progress view; the request for the newer year fills the list.
                if (!mTahun.equals(FragmentRatingStafYear.this.mTahun)) {
                    progressView.setVisibility(View.GONE);
                    return;
                }
                // Clears again so the server rows replace the cached rows rather than merging with
                // them.
                reportStafAdapter.clear();
                progressView.setVisibility(View.GONE);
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
                    // An optional message field is shown as a long toast and skipped when absent.
                    try{
                        String message = responseJSONObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }catch (JSONException e){}
                    // The reply and its year are cached whenever the reply parses as a JSON
                    // object, even if the transaction list inside it failed to parse.
                    appPreferences.saveString("report_rating_staf_year", responseString);
                    appPreferences.saveString("report_rating_staf_year_tahun", mTahun);
                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the progress view is hidden; the cached rows, or an empty list,
                // remain.
                progressView.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) {}
        });
    }
    private void dataOlder(){
        final String mTahun = this.mTahun;
        // The rows already listed, including cached ones, are counted and sent as last_count.
        int lastCount = reportStafAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("year", mTahun);
        requestParams.put("last_count", lastCount);
        client.post(new AppPreferences(mContext).getString("protocolHost","https://")+"staffapp.example/staf_api/report/rating_staf_year_load/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hidden before the stale check, so a dropped reply also clears the progress view.
                progressView.setVisibility(View.GONE);
                if (!mTahun.equals(FragmentRatingStafYear.this.mTahun)) {
                    return;
                }
                String responseString = new String(responseBody);
                try {
                    JSONObject responseJSONObject = new JSONObject(responseString);
                    // A missing key or bad element stops the merge through the single catch; rows
                    // merged before the error stay, and new uxids are appended at the end.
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
        // Returns true for every menu item, marking it as handled.
        return true;
    }
}
