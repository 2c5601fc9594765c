/*
 * Shows a month's incoming cash-flow entries, fetched by HTTP POST for a chosen month and year, in
 * a RecyclerView, and shows the month's total above them. The month and year buttons open
 * selection dialogs that change mMonth or mYear and call reportLoad, which clears the list and
 * requests from offset zero. Scrolling toward the end calls reportLoadOlder, which requests the
 * next rows using the current row count as the offset. Both loaders merge rows into one shared
 * adapter by uxid and update the same progress view and total text. A request counter lets only
 * the newest full reload fill the list.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CashflowFinancialRecyclerAdapter;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the selected month and year as strings; every request reads them at send time,
 * so a selection change affects all later loads.
 */
public class FragmentFinancialIn extends Fragment {

    Context            mContext;
    AppPreferences     appPreferences;
    CashflowFinancialRecyclerAdapter cashflowFinancialRecyclerAdapter;
    ProgressView  progressView;
    TextView           txtTotal;
    /**
     * Starts on the current month; months chosen from the dialog are the two-digit strings "01" to
     * "12", and mMonth is also passed to the dialog as the preselected value.
     */
    String             mMonth            = TimeFunc.getMonth();
    String             mYear             = TimeFunc.getYear();
    /**
     * Incremented by each reportLoad; a full-reload response is applied only if its captured
     * number still equals this field. reportLoadOlder neither reads nor changes it.
     */
    int                listRequest       = 0;

    public FragmentFinancialIn()
    {

    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity is stored here and stored again in onCreateView before any view code uses
        // it.
        mContext        = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Declares that this fragment takes part in the activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext= getActivity();
        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // Sets the action bar title through AppMessageSender whenever the view is created.
        appMessageSender.setActionBarTitle("Pemasukan Bulanan");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.sika_f_fragment_financial_in, container, false);
        // Forces the root view to fill its parent in both directions, whatever the inflated layout
        // declares.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView       = (ProgressView) rootView .findViewById(R.id.progressView);
        txtTotal           = (TextView)     rootView .findViewById(R.id.txtTotal);

        //findViewById
        final Button buttonBulan       = (Button)rootView.findViewById(R.id.buttonBulan);
        // The label shows the month name that TimeFunc.numberToBulan gives for the current mMonth
        // value.
        buttonBulan.setText(TimeFunc.numberToBulan(mMonth));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The twelve items are rebuilt on every click; each value is the two-digit string
                // later sent as the "month" parameter, and each title becomes the button label.
                ListViewAdapter adapter = new ListViewAdapter(mContext);
                adapter.add(new ListViewItem.Builder(mContext).value("01").title("JANUARI").build());
                adapter.add(new ListViewItem.Builder(mContext).value("02").title("FEBRUARI").build());
                adapter.add(new ListViewItem.Builder(mContext).value("03").title("MARET")
                        .build());
                adapter.add(new ListViewItem.Builder(mContext).value("04").title("APRIL")
                        .build());
                adapter.add(new ListViewItem.Builder(mContext).value("05").title("MEI").build());
                adapter.add(new ListViewItem.Builder(mContext).value("06").title("JUNI")
                        .build());
                adapter.add(new ListViewItem.Builder(mContext).value("07").title("JULI")
                        .build());
                adapter.add(new ListViewItem.Builder(mContext).value("08").title("AGUSTUS")
                        .build());
                adapter.add(new ListViewItem.Builder(mContext).value("09").title("SEPTEMBER")
                        .build());
                adapter.add(new ListViewItem.Builder(mContext).value("10").title("OKTOBER")
                        .build());
                adapter.add(new ListViewItem.Builder(mContext).value("11").title("NOVEMBER")
                        .build());
                adapter.add(new ListViewItem.Builder(mContext).value("12").title("DESEMBER")
                        .build());

                Select select = new Select(mContext);
                select.open(mMonth, adapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem _item) {
                        // Stores the new month, relabels the button, then reloads from offset zero
                        // so the list holds only rows for the new period.
                        mMonth = _item.getValue().toString();
                        buttonBulan.setText(_item.getTitle());
                        reportLoad();
                    }
                });
            }
        });
        final Button buttonTahun       = (Button)rootView.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mYear);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ListViewAdapter adapter = new ListViewAdapter(mContext);
                String tahun = null;
                // The year choices come from TimeFunc.tahunList(10); each year string is used as
                // both value and title, so mYear is sent exactly as shown on the button.
                List<String> tahunList = TimeFunc.tahunList(10);
                for(int q=0; q<tahunList.size();q++)
                {
                    tahun = tahunList.get(q);
                    adapter.add(new ListViewItem.Builder(mContext).value(tahun).title(tahun).build());
                }

                Select select = new Select(mContext);
                select.open(mYear, adapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem _item) {
                        mYear = _item.getValue().toString();
                        buttonTahun.setText(_item.getTitle());
                        reportLoad();
                    }
                });
            }
        });

        //recyclerview
        RecyclerView recyclerView       = (RecyclerView) rootView .findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The page and totalItemsCount arguments are ignored; reportLoadOlder takes its offset
        // from the adapter's own count instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                reportLoadOlder();
            }
        });

        // Starts empty; the first rows arrive from the reportLoad call at the end of this method.
        cashflowFinancialRecyclerAdapter  = new CashflowFinancialRecyclerAdapter(mContext, new ArrayList<Cashflow>());
        recyclerView.setAdapter(cashflowFinancialRecyclerAdapter);
        cashflowFinancialRecyclerAdapter.setOnItemClickListener(new CashflowFinancialRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Cashflow cashflow) {

            }
        });

        // Runs a fresh load each time the view is created, using the month and year held in the
        // fields.
        reportLoad();
        return rootView;
    }


    private void reportLoad()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        // Offset zero asks for the first rows of the period; reportLoadOlder sends the current row
        // count in this parameter instead.
        params.put("last_count", 0);

        String urlServer = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-server.example/staf_api/report/cashflow_finance_in_list_month/";

        // Captures this request's number; for example, two quick selections issue requests 1 and
        // 2, and if 1 answers after 2 was sent, 1 != 2 and its response is dropped.
        final int request = ++listRequest;
        client.post(urlServer, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A stale response returns before touching the list, the total or the progress
                // view.
                if (request != listRequest) {
                    return;
                }
                // Clearing before parsing makes the list reflect only this response; if parsing
                // later fails, the list stays empty.
                cashflowFinancialRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);

                // Decodes the body with the platform default charset.
                String responseToString = new String(response);
                try {
                    JSONObject jSONObject = new JSONObject(responseToString);

                    // The inner catch lets a missing or malformed "cashflow_list" leave the list
                    // empty while the total below is still read.
                    try {
                        // The list is read as text and parsed again into a JSONArray, so it works
                        // whether the server sends an array value or an array encoded as a string.
                        String cashflowListJson  = jSONObject.getString("cashflow_list");

                        JSONArray jsonArray = new JSONArray(cashflowListJson);
                        if ( jsonArray.length() > 0 )
                        {
                            for ( int i=0; i<jsonArray.length(); i++)
                            {
                                String json = jsonArray.getString(i);
                                Cashflow cashflow = new Cashflow(json);
                                // Rows are matched by uxid: a repeated uxid, even within one
                                // response, replaces the earlier row instead of adding a second
                                // one.
                                if ( cashflowFinancialRecyclerAdapter.exists(cashflow.getUxid()))
                                {
                                    cashflowFinancialRecyclerAdapter.update( cashflow);
                                }
                                else
                                {
                                    cashflowFinancialRecyclerAdapter.add( cashflow);
                                }
                            }
                        }

                    }
                    catch (JSONException e) {}

                    // If "cashflow_total" is missing or not numeric, getDouble throws, the outer
                    // catch swallows it, and the previous total stays on screen.
                    double total = jSONObject.getDouble("cashflow_total");
                    txtTotal.setText(StringFunc.toRupiah(total));


                }
                catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                progressView.setVisibility(View.GONE);
                // Only a full reload shows a long toast on failure; any rows already in the
                // adapter are kept.
                Toast.makeText(mContext
                        ,"Koneksi gagal, silahkan coba beberapa saat lagi"
                        , Toast.LENGTH_LONG).show();
            }
        });
    }
    private void reportLoadOlder()
    {
        // The row count is read before the request is sent; with 20 rows shown, the request
        // carries last_count 20.
        final int count = cashflowFinancialRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", count);

        String urlServer = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-server.example/staf_api/report/cashflow_finance_in_list_month/";

        // This request has no request number, so its response is applied whenever it arrives.
        client.post(urlServer, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Nothing is cleared here; returned rows are merged into the existing list,
                // updating rows whose uxid is already present and appending the rest.
                progressView.setVisibility(View.GONE);

                String responseToString = new String(response);
                try {
                    JSONObject jSONObject = new JSONObject(responseToString);

                    try {
                        String cashflowListJson  = jSONObject.getString("cashflow_list");

                        JSONArray jsonArray = new JSONArray(cashflowListJson);
                        if ( jsonArray.length() > 0 )
                        {
                            for ( int i=0; i<jsonArray.length(); i++)
                            {
                                String json = jsonArray.getString(i);
                                Cashflow cashflow = new Cashflow(json);
                                if ( cashflowFinancialRecyclerAdapter.exists(cashflow.getUxid()))
                                {
                                    cashflowFinancialRecyclerAdapter.update( cashflow);
                                }
                                else
                                {
                                    cashflowFinancialRecyclerAdapter.add( cashflow);
                                }
                            }
                        }

                    }
                    catch (JSONException e) {}

                    // The total shown is replaced by whatever this response reports, not added to
                    // the previous total.
                    double total = jSONObject.getDouble("cashflow_total");
                    txtTotal.setText(StringFunc.toRupiah(total));


                }
                catch (JSONException e) {}
            }

            // A failed page load only hides the progress view, with no message, and leaves the
            // list unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
