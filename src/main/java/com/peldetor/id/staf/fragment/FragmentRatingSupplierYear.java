/*
 * Shows supplier report rows for one chosen year in a list that pages as the user scrolls down,
 * with a single button that opens a year pick list. Choosing a year stores it in mTahun and calls
 * dataLoad. dataLoad clears the adapter, refills it from the saved response when that response was
 * saved for the same year, then posts a first-page request and replaces the rows with the server's
 * answer, caching it. Scrolling down calls dataOlder, which sends the current row count and merges
 * the result without caching. Both callbacks drop responses for a year that is no longer selected,
 * and tapping a row opens a purchase form for the supplier and year.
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

public class FragmentRatingSupplierYear extends Fragment {

    Context mContext;

    /**
     * Adapter shared by the cache fill, both network callbacks and the row click; rows are matched
     * by uxid for update or add.
     */
    ReportSupplierAdapter reportSupplierAdapter;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * The selected year starts from TimeFunc and is changed only by the pick-list callback; both
     * loaders and the row click read it.
     */
    String mTahun = TimeFunc.getYear();

    /**
     * Made visible when a request starts and hidden when it succeeds, fails or is dropped as
     * stale.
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
        // Turns on the options menu callbacks; onOptionsItemSelected below consumes every item.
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
        // The preferences are built before dataLoad runs at the end of this method, since dataLoad
        // reads the cache from them.
        appPreferences = new AppPreferences(mContext);
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
        new AppMessageSender(mContext).setActionBarTitle("Supplier Tahunan");
        View view = inflater.inflate(R.layout.sika_f_fragment_rating_supplier_year, container, false);
        progressView = (ProgressView) view.findViewById(R.id.progressView);
        final Button buttonTahun = (Button) view.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mTahun);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // The year list from TimeFunc.tahunList(10) is rebuilt on every tap, using each
                // string as both the value and the label.
                List<String> tahunList = TimeFunc.tahunList(10);
                for (int i = 0; i < tahunList.size(); i++) {
                    String thn = tahunList.get(i);
                    listViewAdapter.add(new ListViewItem.Builder(mContext).value(thn).title(thn).build());
                }
                // The callback sets mTahun before calling dataLoad so the load copies the newly
                // chosen year.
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

        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {

            }

            @Override
            public void onDownScrolling() {
                // Each downward scroll posts a request using the row count at that moment; upward
                // scrolling does nothing.
                dataOlder();
            }
        });

        // The adapter starts empty and is attached before the first dataLoad fills it.
        reportSupplierAdapter = new ReportSupplierAdapter(mContext, R.layout.sika_a_report_supplier_adapter, new LinkedList<Transaction>());
        listView.setAdapter(reportSupplierAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Transaction transaction = reportSupplierAdapter.getItem(position);
                BuyProductBySupplierForm buyProductBySupplierForm = new BuyProductBySupplierForm(mContext);
                // The form gets the tapped row's supplier uxid and the year selected at tap time,
                // with no month.
                buyProductBySupplierForm.open(transaction.getSupplierUxid(), mTahun);
            }
        });
        // Initial load for the starting year, after the adapter and preferences exist.
        dataLoad();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
    /**
     * Fills the list from the cached yearly response if it was saved for the selected year, then
     * requests the first page.
     */
    private void dataLoad() {

        // Year copied at call time so the success callback can tell whether the user picked
        // another year meanwhile.
        final String fTahun = mTahun;
        // Clearing first removes rows of the previous year before the cached or server rows
        // arrive.
        reportSupplierAdapter.clear();
        String saved = appPreferences.getString("report_rating_supplier_year", "");
        if (!TextUtils.isEmpty(saved)
                && fTahun.equals(appPreferences.getString("report_rating_supplier_year_tahun", ""))) {
            try {
                JSONObject jsonObj = new JSONObject(saved);
                String report_transactionList = jsonObj.getString("report_transaction_list");
                JSONArray jsonArray = new JSONArray(report_transactionList);
                if (jsonArray.length() > 0) {
                    for(int i=0; i<jsonArray.length(); i++) {
                        String jObject = jsonArray.getString(i);
                        Transaction model = new Transaction(jObject);
                        // A repeated uxid replaces the existing row rather than adding a second
                        // one.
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
        // A new client is created per request, with a persistent cookie store so saved cookies are
        // sent.
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("year", fTahun);
        // Sends only the year and a last_count offset; dataOlder sends the current row count in
        // the same field.
        params.put("last_count", 0);
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = protocolHost+"staff-api.example/staf_api/report/rating_supplier_year_load/";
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
                // A response for a year that is no longer selected is dropped, and the spinner is
                // still hidden.
                if (!fTahun.equals(mTahun)) {
                    progressView.setVisibility(View.GONE);
                    return;
                }
                // Replaces cached rows with server rows; for example, 5 cached rows and 3 returned
                // leave 3.
                reportSupplierAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    // A missing or bad list field is skipped here so the message toast and the
                    // cache save still run.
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
                        // An optional "message" field is shown as a long toast.
                        String message = jsonObj.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }
                    // Saved only when the reply parsed as a JSON object; the year is stored beside
                    // it so the next dataLoad can check that the cache matches.
                    appPreferences.saveString("report_rating_supplier_year", responseStr);
                    appPreferences.saveString("report_rating_supplier_year_tahun", fTahun);

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, java.lang.Throwable e) {
                // Failure hides only the spinner, leaving any cached rows visible.
                progressView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Requests the next page for the current year and merges it into the list without clearing it
     * or touching the cache.
     */
    private void dataOlder() {

        final String fTahun = mTahun;
        // The offset equals the rows already shown, so 20 rows send last_count 20.
        int count = reportSupplierAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("year", fTahun);
        params.put("last_count", count);
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = protocolHost+"staff-api.example/staf_api/report/rating_supplier_year_load/";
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
                // Drops the reply if the year changed while the request was in flight.
                if (!fTahun.equals(mTahun)) {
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
                            // Updates rows with a known uxid and appends new ones; a reply with no
                            // rows leaves the list as it was.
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
