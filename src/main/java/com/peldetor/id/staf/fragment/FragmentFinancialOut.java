/*
 * Shows a scrollable list of outgoing cashflow entries for a chosen month and year, fetched from a
 * server, along with the total for that period. onCreateView builds the screen, wires month and
 * year pickers that change mMonth/mYear and call reportLoad, and attaches an endless-scroll
 * listener that calls reportLoadOlder. reportLoad fetches the first page from offset 0 and
 * replaces the list, and it drops out-of-date replies through the listRequest counter.
 * reportLoadOlder fetches from the current item count and merges into what is shown. Both parse a
 * JSON reply with cashflow_list and cashflow_total and merge entries by uxid.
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

public class FragmentFinancialOut extends Fragment {
    Context mContext;
    CashflowFinancialRecyclerAdapter cashflowFinancialRecyclerAdapter;

    ProgressView progressView;
    TextView txtTotal;

    AppPreferences appPreferences;
    /**
     * Current month and year from TimeFunc, sent as the month and year parameters of every
     * request; the month picker writes two-digit strings such as "03" here.
     */
    String mMonth = TimeFunc.getMonth();
    String mYear = TimeFunc.getYear();
    /**
     * Incremented by each reportLoad call; a reply is applied only if its captured number still
     * equals this value. Example: picking March starts request 1 and picking April starts request
     * 2; if March's reply then arrives, 1 != 2 and it is ignored. reportLoadOlder neither bumps
     * nor checks it.
     */
    int listRequest = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also reassigned in onCreateView before any use, so the handlers and preferences get the
        // current activity.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // Sets the action bar title to the monthly-expenses label through the broadcast helper
        // rather than touching the activity directly.
        appMessageSender.setActionBarTitle("Pengeluaran Bulanan");

        View layoutView = inflater.inflate(R.layout.sika_f_fragment_financial_out, container, false);
        // Forces the inflated root to fill its parent in both directions.
        layoutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) layoutView.findViewById(R.id.progressView);
        txtTotal = (TextView) layoutView.findViewById(R.id.txtTotal);

        final Button buttonBulan = (Button) layoutView.findViewById(R.id.buttonBulan);
        // Shows the month name for mMonth rather than its number.
        buttonBulan.setText(TimeFunc.numberToBulan(mMonth));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewAdapter viewAdapter = new ListViewAdapter(mContext);
                viewAdapter.add(new ListViewItem.Builder(mContext).value("01").title("JANUARI").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("02").title("FEBRUARI").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("03").title("MARET").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("04").title("APRIL").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("05").title("MEI").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("06").title("JUNI").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("07").title("JULI").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("08").title("AGUSTUS").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("09").title("SEPTEMBER").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("10").title("OKTOBER").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("11").title("NOVEMBER").build());
                viewAdapter.add(new ListViewItem.Builder(mContext).value("12").title("DESEMBER").build());

                // Passes the current mMonth with the twelve month items; the callback runs only
                // once the user picks one.
                new Select(mContext).open(mMonth, viewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        // mMonth is updated before reportLoad so the new request carries the
                        // picked month.
                        mMonth = listViewItem.getValue().toString();
                        buttonBulan.setText(listViewItem.getTitle());
                        reportLoad();
                    }
                });
            }
        });

        final Button buttonTahun = (Button) layoutView.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mYear);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewAdapter viewAdapter = new ListViewAdapter(mContext);
                // Each year string from TimeFunc.tahunList(10) is used as both the stored value
                // and the shown title.
                List<String> r = TimeFunc.tahunList(10);
                for(int i=0; i<r.size(); i++){
                    String n = r.get(i);
                    viewAdapter.add(new ListViewItem.Builder(mContext).value(n).title(n).build());
                }

                new Select(mContext).open(mYear, viewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem listViewItem) {
                        mYear = listViewItem.getValue().toString();
                        buttonTahun.setText(listViewItem.getTitle());
                        reportLoad();
                    }
                });
            }
        });

        RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The page and totalItemsCount arguments are ignored; reportLoadOlder works out its offset
        // from the adapter's item count instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                reportLoadOlder();
            }
        });

        // Starts empty; reportLoad fills it once the first reply arrives.
        cashflowFinancialRecyclerAdapter = new CashflowFinancialRecyclerAdapter(mContext, new ArrayList<Cashflow>());
        recyclerView.setAdapter(cashflowFinancialRecyclerAdapter);

        // Item clicks are accepted but do nothing.
        cashflowFinancialRecyclerAdapter.setOnItemClickListener(new CashflowFinancialRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Cashflow cashflow) {
            }
        });

        // Initial load for the current month and year, run each time the view is created.
        reportLoad();

        return layoutView;
    }

    /**
     * Loads the first page for mMonth/mYear and replaces the list and total with the reply.
     */
    private void reportLoad(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        // Persists cookies in the app's storage so session cookies are sent and kept across
        // requests.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        // Offset 0 asks for the list from its start; reportLoadOlder sends the count already shown
        // instead.
        params.put("last_count", 0);
        // Taken before the post and held in a final local so the handler can compare it with
        // listRequest when the reply arrives.
        final int request = ++listRequest;
        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"staffportal.example/staf_api/report/cashflow_finance_out_list_month/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A stale reply returns before hiding the progress bar; the newer request's
                // handler hides it.
                if (request != listRequest) {
                    return;
                }
                // Clearing first keeps entries from a previous month or year out of the new list.
                cashflowFinancialRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String resp = new String(response);
                double tMonth = 0;

                try {
                    JSONObject json = new JSONObject(resp);

                    // Inner catch: a missing or malformed cashflow_list skips the items, but the
                    // total is still read below.
                    try {
                        String cashflowList = json.getString("cashflow_list");
                        JSONArray jsonArrayList = new JSONArray(cashflowList);
                        if(jsonArrayList.length() > 0){
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                String object = jsonArrayList.getString(i);
                                Cashflow cashflow = new Cashflow(object);
                                // Entries are matched by uxid, so a repeated uxid replaces the
                                // earlier entry instead of adding a row.
                                if(cashflowFinancialRecyclerAdapter.exists(cashflow.getUxid())) cashflowFinancialRecyclerAdapter.update(cashflow);
                                else cashflowFinancialRecyclerAdapter.add(cashflow);
                            }
                        }
                    } catch (JSONException ignored) { }

                    // getDouble throws if cashflow_total is absent or not numeric; the outer catch
                    // then leaves txtTotal showing its previous text.
                    double cashflow_total = json.getDouble("cashflow_total");
                    tMonth += cashflow_total;

                    // tMonth starts at 0, so the shown amount is exactly the server's total,
                    // formatted as rupiah.
                    txtTotal.setText(StringFunc.toRupiah(tMonth));

                } catch (JSONException ignored) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure hides the spinner and shows a long toast asking the user to retry later;
                // the list keeps its previous contents.
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) { }
        });
    }

    /**
     * Loads the next page when scrolling nears the end and merges it into the current list without
     * clearing.
     */
    private void reportLoadOlder(){
        // The shown item count becomes the offset: with 20 rows loaded, last_count is sent as 20.
        final int lastCount = cashflowFinancialRecyclerAdapter.getCount();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", lastCount);
        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"staffportal.example/staf_api/report/cashflow_finance_out_list_month/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // No listRequest check here, so every reply that arrives is merged into whatever
                // list is shown.
                progressView.setVisibility(View.GONE);
                String resp = new String(response);
                double tMonth = 0;

                try {
                    JSONObject json = new JSONObject(resp);

                    try {
                        String cashflowList = json.getString("cashflow_list");
                        JSONArray jsonArrayList = new JSONArray(cashflowList);
                        if(jsonArrayList.length() > 0){
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                String object = jsonArrayList.getString(i);
                                Cashflow cashflow = new Cashflow(object);
                                if(cashflowFinancialRecyclerAdapter.exists(cashflow.getUxid())) cashflowFinancialRecyclerAdapter.update(cashflow);
                                else cashflowFinancialRecyclerAdapter.add(cashflow);
                            }
                        }
                    } catch (JSONException ignored) { }

                    // The total is replaced by the one in this reply, not added to the shown
                    // value.
                    double cashflow_total = json.getDouble("cashflow_total");
                    tMonth += cashflow_total;

                    txtTotal.setText(StringFunc.toRupiah(tMonth));

                } catch (JSONException ignored) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failures while paging only hide the spinner, with no toast; scrolling again can
                // trigger another attempt.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) { }
        });
    }

}
