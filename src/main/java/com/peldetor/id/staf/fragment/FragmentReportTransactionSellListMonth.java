/*
 * Shows one month's sales transactions in a paged list, with month and year pickers, a search box
 * and a per-row sheet to view or delete a transaction. Each first-page request (reportLoad for the
 * plain list, reportSearch when the trimmed search text is non-empty) clears the adapter, takes a
 * new requestGeneration and posts month, year and last_count. The Older variants append further
 * pages when the list asks for more, and they keep the current generation. Any reply whose
 * generation is no longer current is dropped. The shared flags onSearch and searchPending fold
 * rapid typing into one follow-up request after the one in flight.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.SellViewActivity;
import com.peldetor.id.staf.adapter.TransactionRecyclerAdapter;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.ListViewAdapter;
import com.norritec.mymaterial.app.ListViewItem;
import com.norritec.mymaterial.app.Select;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.TimeFunc;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public class FragmentReportTransactionSellListMonth extends Fragment {
    /**
     * Built from the login_detail preference JSON in onCreateView; option() reads its delete right
     * before allowing a delete.
     */
    LoginDetail loginDetail;
    TransactionRecyclerAdapter transactionRecyclerAdapter;
    /**
     * Set to the host activity in both onCreate and onCreateView; every dialog, toast, cookie
     * store and preference read goes through it.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Shown when any request starts and hidden when a request finishes, so all requests share this
     * one indicator.
     */
    ProgressView progressView;

    /**
     * Month as a two-digit string; the picker sets values "01" to "12". It is sent with every list
     * and search request together with mYear.
     */
    String mMonth = TimeFunc.getMonth();
    /**
     * Year string, replaced by the year picker; starts from TimeFunc.getYear().
     */
    String mYear = TimeFunc.getYear();

    /**
     * True while the initial load or a typed first-page request is in flight; a text change then
     * only sets searchPending instead of sending another request.
     */
    boolean onSearch = false;
    /**
     * Records that the text changed during an in-flight request; runPendingSearch consumes it when
     * that request's current reply or failure arrives.
     */
    boolean searchPending = false;
    /**
     * Trimmed search box text, updated on every keystroke. Empty selects the plain load endpoint
     * and non-empty the search endpoint, for first pages and scroll paging alike.
     */
    String searchText = "";
    /**
     * Incremented by each first-page request and captured by every request; a reply whose captured
     * value differs from the current one belongs to an older list and is ignored. Example: a
     * search for "ab" takes 3, then one for "abc" takes 4; a late reply for 3 adds nothing.
     */
    int requestGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enrols this fragment in the options menu, which routes the menu callbacks below to it.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports every menu item as handled without acting on it.
        return true;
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
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        // The saved login JSON supplies the role flag checked before deletion.
        loginDetail = new LoginDetail(loginDetailJson);

        AppMessageSender sender = new AppMessageSender(mContext);
        sender.setActionBarTitle("Penjualan Bulanan");

        View rootView = layoutInflater.inflate(R.layout.sika_f_fragment_report_transaction_list_month, container, false);
        // Makes the inflated root fill its container in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) rootView.findViewById(R.id.progressView);

        final Button buttonBulan = (Button)rootView.findViewById(R.id.buttonBulan);
        // The label is the month name that TimeFunc.numberToBulan derives from mMonth.
        buttonBulan.setText(TimeFunc.numberToBulan(mMonth));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the twelve choices on each click; the values are zero-padded so they
                // match the mMonth format used for preselection and requests.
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

                // The current mMonth preselects the list entry. Choosing a month reloads with
                // month and year, and the search text when there is one.
                new Select(mContext).open(mMonth, adapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem item) {
                        mMonth = item.getValue().toString();
                        buttonBulan.setText(item.getTitle());
                        // Clears and reloads without touching onSearch, so it runs even while a
                        // typed search is in flight; the new generation makes that older reply be
                        // ignored.
                        loadForSearchText();
                    }
                });

            }
        });
        final Button buttonTahun = (Button)rootView.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mYear);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter adapter = new ListViewAdapter(mContext);

                // Year choices come from TimeFunc.tahunList(10); each entry serves as both value
                // and title.
                List<String> tahunList = TimeFunc.tahunList(10);
                for (int i = 0; i < tahunList.size(); i++){
                    String tahun = tahunList.get(i);
                    adapter.add(new ListViewItem.Builder(mContext).value(tahun).title(tahun).build());
                }

                // Preselects the current mYear; choosing a year reloads the first page the same
                // way the month picker does.
                new Select(mContext).open(mYear, adapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem item) {
                        mYear = item.getValue().toString();
                        buttonTahun.setText(item.getTitle());
                        loadForSearchText();
                    }
                });

            }
        });

        final EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // The keyboard search key reloads at once and bypasses the onSearch queue; other
                // editor actions return false so their default handling runs.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        reportSearch();
                    } else {
                        reportLoad();
                    }

                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed here, so text of spaces alone counts as empty and selects the plain
                // list.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only one typed request runs at a time. Example: typing a, b, c quickly sends a
                // search for "a"; the next two changes only set searchPending, and when "a"
                // answers runPendingSearch sends one search for "abc".
                if (!onSearch) {
                    onSearch = true;

                    if (!TextUtils.isEmpty(searchText)) {
                        reportSearch();
                    } else {
                        reportLoad();
                    }
                } else {
                    searchPending = true;
                }

            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // When the listener asks for more, the next page comes from the endpoint that matches the
        // current search text; page and totalItemsCount go unused and the adapter count is sent
        // instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (TextUtils.isEmpty(searchText)) {
                    reportLoadOlder();
                } else {
                    reportSearchOlder();
                }
            }
        });
        // Starts empty; every reply merges into this one adapter.
        transactionRecyclerAdapter = new TransactionRecyclerAdapter(mContext, new ArrayList<Transaction>());
        recyclerView.setAdapter(transactionRecyclerAdapter);
        transactionRecyclerAdapter.setOnItemClickListener(new TransactionRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Transaction transaction) {
                // Tapping a row opens its action sheet.
                option(transaction);
            }
        });

        FloatingActionButton fab_location = (FloatingActionButton) rootView.findViewById(R.id.fab_location);
        fab_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Marks the initial load as in flight so that typing during it is queued rather than sent
        // in parallel.
        onSearch = true;
        reportLoad();

        return rootView;
    }

    /** Loads the first page for the text in the box: its search, or the plain list when it is empty. */
    private void loadForSearchText() {
        if (!TextUtils.isEmpty(searchText)) {
            reportSearch();
        } else {
            reportLoad();
        }
    }

    /**
     * Starts the queued request only when one was asked for and nothing is marked in flight, and
     * claims onSearch first so further typing queues again. Runs after each current first-page
     * reply and after each first-page failure.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    private void reportLoad(){
        // Clearing before the request makes a new month, year or text replace the list instead of
        // extending it; lastCount is read only after the clear.
        transactionRecyclerAdapter.clear();
        // Taking a new generation here invalidates the replies to every request started earlier,
        // scroll pages included.
        final int generation = ++requestGeneration;
        int lastCount = transactionRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", lastCount);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/transaction_sell_month_load/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The flag and the progress bar are reset before the generation check, so even a
                // superseded reply releases them; only a current reply fills the list and runs the
                // queued request.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The list is read with getString and reparsed as an array; a missing key or
                    // bad JSON lands in the empty catch, and rows already added stay.
                    String report_transaction_list_json = jsonObject.getString("report_transaction_list");
                    final JSONArray report_transaction_list_jsonArray = new JSONArray(report_transaction_list_json);

                    if(report_transaction_list_jsonArray.length() > 0) {
                        for (int i = 0; i < report_transaction_list_jsonArray.length(); i++) {
                            String transaction_json = report_transaction_list_jsonArray.getString(i);
                            final Transaction transaction = new Transaction(transaction_json);
                            // Rows are keyed by uxid: a transaction already shown is updated in
                            // place, so overlapping pages add no duplicates.
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
                // Runs after parsing, and also when parsing failed, so a change typed in the
                // meantime is not lost.
                runPendingSearch();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request still releases the flag and starts any queued request; the list
                // stays cleared.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    private void reportLoadOlder(){
        // Sends the number of rows shown as last_count so the server can return the rows after
        // them. Example: with 20 rows listed, last_count is 20, and the returned rows are appended
        // or merged by uxid.
        int lastCount = transactionRecyclerAdapter.getCount();
        // Keeps the current generation without incrementing it; if a first-page request starts
        // meanwhile, this reply is dropped instead of mixing into the new list.
        final int generation = requestGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", lastCount);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/transaction_sell_month_load/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Paging leaves onSearch and searchPending alone, so it never starts or releases
                // queued typing.
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String report_transaction_list_json = jsonObject.getString("report_transaction_list");
                    final JSONArray report_transaction_list_jsonArray = new JSONArray(report_transaction_list_json);

                    if(report_transaction_list_jsonArray.length() > 0) {
                        for (int i = 0; i < report_transaction_list_jsonArray.length(); i++) {
                            String transaction_json = report_transaction_list_jsonArray.getString(i);
                            final Transaction transaction = new Transaction(transaction_json);
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {

                }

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

    private void reportSearch(){
        // Follows the same clearing and generation rule as reportLoad and adds the trimmed search
        // text.
        transactionRecyclerAdapter.clear();
        final int generation = ++requestGeneration;
        int lastCount = transactionRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", lastCount);
        params.put("search", searchText);

        // Search endpoint; reportSearchOlder posts to the same path with a larger last_count.
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/transaction_sell_month_search/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // As in reportLoad, the flag and the progress bar are reset before the generation
                // check.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String report_transaction_list_json = jsonObject.getString("report_transaction_list");
                    final JSONArray report_transaction_list_jsonArray = new JSONArray(report_transaction_list_json);

                    if(report_transaction_list_jsonArray.length() > 0) {
                        for (int i = 0; i < report_transaction_list_jsonArray.length(); i++) {
                            String transaction_json = report_transaction_list_jsonArray.getString(i);
                            final Transaction transaction = new Transaction(transaction_json);
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
                // Picks up text typed while this search ran; loadForSearchText then chooses search
                // or plain load from the newest text.
                runPendingSearch();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
            @Override
            public void onRetry(int retryNo) {

            }
        });

    }
    private void reportSearchOlder(){
        // Paging for a search uses the same offset and generation rule as reportLoadOlder,
        // filtered by the current searchText.
        int lastCount = transactionRecyclerAdapter.getCount();
        final int generation = requestGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", lastCount);
        params.put("search", searchText);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/report/transaction_sell_month_search/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stale replies and failures only hide the progress view.
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String report_transaction_list_json = jsonObject.getString("report_transaction_list");
                    final JSONArray report_transaction_list_jsonArray = new JSONArray(report_transaction_list_json);

                    if(report_transaction_list_jsonArray.length() > 0) {
                        for (int i = 0; i < report_transaction_list_jsonArray.length(); i++) {
                            String transaction_json = report_transaction_list_jsonArray.getString(i);
                            final Transaction transaction = new Transaction(transaction_json);
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {

                }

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

    private void transactionDelete(final Transaction transaction) {
        // Asks for confirmation and names the transaction number; nothing is sent unless the user
        // confirms.
        new Confirm(mContext).open("Ya", "Tidak", "Yakin hapus transaksi "+transaction.getNumber()+" ?", new Confirm.OnConfirm() {
            @Override
            public void onYes() {
                AsyncHttpClient client = new AsyncHttpClient();
                client.setCookieStore(new PersistentCookieStore(mContext));

                RequestParams params = new RequestParams();
                // The server identifies the transaction by its uxid alone.
                params.put("transaction_uxid", transaction.getUxid());

                client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/transaction/transaction_delete/", params ,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressView.setVisibility(View.GONE);

                        String response = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The message is optional: its own catch lets a reply without one
                            // still reach the status check.
                            try {
                                String transaction_delete_message = jsonObject.getString("message");
                                Toast.makeText(mContext, transaction_delete_message, Toast.LENGTH_LONG).show();
                            } catch (JSONException g) { }
                            String transaction_delete_status = jsonObject.getString("status");
                            // Only an "OK" status removes the row locally; any other status leaves
                            // the list unchanged, with the server message shown.
                            if (transaction_delete_status.equals("OK")) {
                                transactionRecyclerAdapter.delete(transaction.getUxid());
                            }

                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On failure the list is left as it is and no message is shown.
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }
                });

            }

            @Override
            public void onNo() {

            }
        });
    }

    private void option(final Transaction transaction){
        FragmentActivity myActivity = getActivity();
        // The sheet is titled with the transaction number and its items come from the
        // sika_sheet_report_transaction_list menu resource; which carries the chosen item id.
        new BottomSheet.Builder(myActivity).title(transaction.getNumber()).sheet(R.menu.sika_sheet_report_transaction_list).listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.view:
                        Intent intent = new Intent(mContext, SellViewActivity.class);
                        // Opens the sale view without a transition and passes the uxid under the
                        // transaction_uxid extra.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("transaction_uxid", transaction.getUxid());
                        startActivity(intent);
                        break;
                    case R.id.delete:
                        // Deleting needs the role flag to equal "1"; any other value shows a
                        // no-access toast and sends nothing.
                        if(loginDetail.getRoleDelete().equals("1")){
                            transactionDelete(transaction);
                        } else {
                            Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }).show();
    }

}
