/*
 * Shows the purchase transactions for one chosen month and year as a paged, searchable list, and
 * lets the user open or delete a transaction. Picking a month or year, typing in the search box,
 * or pressing search starts a first-page request that empties the list. Scrolling near the end
 * asks the same endpoint for further rows, sending the current row count. Every response is merged
 * into the adapter by uxid. The fields onSearch, searchPending and firstPageRequest are shared by
 * all request paths: the first lets typing send only one first page at a time, the second
 * remembers text typed meanwhile, and the counter drops answers that a newer first page has made
 * stale.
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
import com.peldetor.id.staf.activity.BuyViewActivity;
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

/**
 * Holds the chosen month and year, the search state and the list adapter. Each request method
 * reads these fields when it is called, so a request carries the month, year and text current at
 * the moment it was sent.
 */
public class FragmentReportTransactionBuyListMonth extends Fragment {
    /**
     * Read in onCreateView for the saved login detail; the request methods open their own
     * instances to read the host prefix.
     */
    AppPreferences appPreferences;
    /**
     * Parsed from the saved "login_detail" string; option reads its delete role to decide whether
     * a delete may go ahead.
     */
    LoginDetail loginDetail;

    /**
     * The hosting activity, set in both onCreate and onCreateView; used for dialogs, toasts,
     * cookie stores and the adapter.
     */
    Context mContext;
    /**
     * Shown when any request starts and hidden when it ends, except that a stale first-page
     * success leaves it to the newer request.
     */
    ProgressView progressView;
    /**
     * Both start as the current month and year from TimeFunc. After a pick, mMonth holds a
     * two-digit value from "01" to "12". Both are sent as strings with every list and search
     * request.
     */
    String mMonth = TimeFunc.getMonth(), mYear = TimeFunc.getYear();
    /**
     * Owns the displayed rows: first-page calls clear it, paging calls read its count as the
     * offset, and every response merges rows into it.
     */
    TransactionRecyclerAdapter transactionRecyclerAdapter;

    /**
     * True while a first-page request started by typing, by the initial load or by
     * runPendingSearch is in flight; that request's success or failure sets it back to false.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true, so the latest text is loaded once the
     * running first page ends.
     */
    boolean searchPending = false;
    /**
     * Trimmed text of the search box, updated on every change. Empty selects the plain list
     * endpoint; anything else selects the search endpoint.
     */
    String searchText = "";
    /**
     * Number of the latest first-page request; a response of an older first page, or of a page
     * asked for before it, is dropped.
     */
    int firstPageRequest = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so the field has a value before onCreateView, which sets it again.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on options-menu callbacks; onCreateOptionsMenu adds no items of its own.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning true marks any selected item as handled by this fragment.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs each time the view is built. It reloads the login detail, wires the month and year
     * pickers, the search box, the list and row taps, and then starts the first load.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        // The saved login detail, or an empty string if none is stored, is parsed again on every
        // view creation, so a changed login is picked up when the view is rebuilt.
        String savedLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(savedLoginDetail);
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Pembelian Bulanan");
        View view = inflater.inflate(R.layout.sika_f_fragment_report_transaction_list_month, container, false);
        // Makes the inflated root fill its parent in both directions, replacing the params that
        // inflate took from the container.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = (ProgressView) view.findViewById(R.id.progressView);

        final Button buttonBulan = (Button) view.findViewById(R.id.buttonBulan);
        // The label shows the month name for mMonth, and the picker below passes mMonth as its
        // current choice.
        buttonBulan.setText(TimeFunc.numberToBulan(mMonth));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The twelve entries carry two-digit values, so picking MARET sets mMonth to "03",
                // the form sent in the month parameter.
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

                Select dialogSelect = new Select(mContext);
                dialogSelect.open(mMonth, listViewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem item) {
                        // Changing the month restarts from the first page; any search text is
                        // re-applied, so the first page uses the same endpoint as paging.
                        mMonth = item.getValue().toString();
                        buttonBulan.setText(item.getTitle());
                        loadForSearchText();
                    }
                });
            }
        });

        final Button buttonTahun = (Button) view.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mYear);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewAdapter listViewAdapter = new ListViewAdapter(mContext);
                // The year choices come from TimeFunc.tahunList(10); each string serves both as
                // the value sent to the server and as its label.
                List<String> tahunList = TimeFunc.tahunList(10);
                for (int i=0; i < tahunList.size(); i++) {
                    String tahun = tahunList.get(i);
                    listViewAdapter.add(new ListViewItem.Builder(mContext).value(tahun).title(tahun).build());
                }
                Select dialogSelect = new Select(mContext);
                dialogSelect.open(mYear, listViewAdapter, new Select.OnDialogSelect() {
                    @Override
                    public void onSelect(ListViewItem item) {
                        mYear = item.getValue().toString();
                        buttonTahun.setText(item.getTitle());
                        // As with the month, a new year restarts from the first page with any
                        // search text applied again.
                        loadForSearchText();
                    }
                });
            }
        });

        EditText edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        // The keyboard's search action sends a new first page at once, without checking or setting
        // onSearch. Its higher request number makes any earlier first page's answer be dropped.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        reportSearch();
                    }
                    else {
                        reportLoad();
                    }
                    // Returning true consumes the search action; other actions return false so
                    // their default handling runs.
                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextWatcher calls this before afterTextChanged, so the branch below always sees
                // the new text.
                searchText = s.toString().trim();
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only one first-page request per burst of typing; keystrokes arriving before the
                // response are sent once it arrives.
                if (!onSearch) {
                    // Example: typing "a" sends a search and sets the flag. Typing "b" and "c"
                    // before it answers only sets searchPending. When the first answer arrives,
                    // runPendingSearch sends one search for "abc".
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        reportSearch();
                    }
                    else {
                        reportLoad();
                    }
                } else {
                    // Clearing the box is queued the same way; the pending run then picks
                    // reportLoad because searchText is empty.
                    searchPending = true;
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Called when scrolling nears the end of the list. The page number and total passed in are
        // unused; the adapter's own count is sent as last_count instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Picks the endpoint that matches the current box text: plain paging when it is
                // empty, search paging otherwise.
                if (TextUtils.isEmpty(searchText)) {
                    reportLoadOlder();
                }
                else {
                    reportSearchOlder();
                }
            }
        });
        // Must exist before the first reportLoad below, which clears this adapter and reads its
        // count.
        transactionRecyclerAdapter = new TransactionRecyclerAdapter(mContext, new ArrayList<Transaction>());
        recyclerView.setAdapter(transactionRecyclerAdapter);
        // Tapping a row opens the sheet with the view and delete actions for that transaction.
        transactionRecyclerAdapter.setOnItemClickListener(new TransactionRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Transaction item) {
                option(item);
            }
        });

        // FloatingActionButton
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_location);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Initial load for the default month and year taken from TimeFunc when the fragment was
        // created.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        // Runs last because reportLoad clears and counts the adapter created above and toggles the
        // progressView found above.
        reportLoad();
        return view;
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
     * Sends the queued first page only when text is pending and no first page is running. Clearing
     * searchPending and setting onSearch before sending means typing during this request is queued
     * again rather than sent. It is called at the end of each first-page success and failure.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    /**
     * Loads the first page of the plain list. It clears the adapter, takes a new request number,
     * and posts month, year and last_count to the load endpoint. Rows end up as a fresh list only
     * because the list was emptied before sending.
     */
    private void reportLoad() {
        transactionRecyclerAdapter.clear();
        // Incremented before sending, so answers from earlier first pages, and from paging
        // requests that hold an older number, are ignored when they arrive.
        final int request = ++firstPageRequest;
        // Read after clear, so it counts the emptied list and is sent as this first page's offset.
        int lastCount = transactionRecyclerAdapter.getCount();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Each request attaches a PersistentCookieStore for the context, so cookies stored from
        // earlier responses are sent with this one.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams requestParams = new RequestParams();
        requestParams.put("month", mMonth);
        requestParams.put("year", mYear);
        requestParams.put("last_count", lastCount);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/report/transaction_buy_month_load/";
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A newer first page has started since this one was sent. Its rows may belong to
                // an older month, year or text, so the answer is dropped, and the busy flag and
                // progress bar are left to the newer request.
                if (request != firstPageRequest) {
                    return;
                }
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // The body is decoded with the platform default charset.
                String responseString = new String (responseBody);
                try {
                    JSONObject jsonObjectContainer = new JSONObject(responseString);
                    // The list value is read as text and parsed as a JSON array. A missing key or
                    // bad JSON throws JSONException, which is ignored, so any rows added before
                    // the error stay and the rest are skipped.
                    String transactionListString = jsonObjectContainer.getString("report_transaction_list");
                    JSONArray transactionListJSONArray = new JSONArray(transactionListString);
                    if (transactionListJSONArray.length() > 0) {
                        for (int i = 0; i < transactionListJSONArray.length(); i++) {
                            String object = transactionListJSONArray.getString(i);
                            Transaction transaction = new Transaction(object);
                            // Rows are matched by uxid: one already shown is updated in place and
                            // a new one is appended, so a repeated uxid is not added twice.
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            }
                            else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
                // Text typed while this request ran is now sent as a new first page, which clears
                // the rows just merged.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure has no request-number check. It clears the busy flag and hides the bar
                // whichever request failed, then sends any pending text.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Fetches further rows of the plain list for the current month and year. It neither clears the
     * adapter nor takes a new request number.
     */
    private void reportLoadOlder() {
        // The rows already shown serve as the offset; for example, with 20 rows displayed,
        // last_count is 20.
        int lastCount = transactionRecyclerAdapter.getCount();
        // Captured without incrementing. If the month, year or text changes before this page
        // answers, firstPageRequest moves on, and the page is dropped instead of being appended to
        // the new list.
        final int request = firstPageRequest;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams requestParams = new RequestParams();
        requestParams.put("month", mMonth);
        requestParams.put("year", mYear);
        requestParams.put("last_count", lastCount);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/report/transaction_buy_month_load/";
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Here the bar is hidden before the staleness check, so even a dropped page hides
                // it.
                progressView.setVisibility(View.GONE);
                if (request != firstPageRequest) {
                    return;
                }
                String responseString = new String (responseBody);
                try {
                    JSONObject jsonObjectContainer = new JSONObject(responseString);
                    String transactionListString = jsonObjectContainer.getString("report_transaction_list");
                    JSONArray transactionListJSONArray = new JSONArray(transactionListString);
                    if (transactionListJSONArray.length() > 0) {
                        for (int i = 0; i < transactionListJSONArray.length(); i++) {
                            String object = transactionListJSONArray.getString(i);
                            Transaction transaction = new Transaction(object);
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            }
                            else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page only hides the bar; onSearch and searchPending are left untouched.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Works like reportLoad but posts the search text to the search endpoint. It clears the list
     * and takes a new request number in the same way.
     */
    private void reportSearch() {
        transactionRecyclerAdapter.clear();
        final int request = ++firstPageRequest;
        int lastCount = transactionRecyclerAdapter.getCount();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams requestParams = new RequestParams();
        requestParams.put("month", mMonth);
        requestParams.put("year", mYear);
        requestParams.put("last_count", lastCount);
        // The trimmed text is sent; every caller shown reaches this method only when that text is
        // non-empty.
        requestParams.put("search", searchText);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/report/transaction_buy_month_search/";
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Applies the same staleness rule as reportLoad: an answer superseded by a newer
                // first page is dropped without touching the flag or the bar.
                if (request != firstPageRequest) {
                    return;
                }
                onSearch = false;
                progressView.setVisibility(View.GONE);
                String responseString = new String (responseBody);
                try {
                    JSONObject jsonObjectContainer = new JSONObject(responseString);
                    String transactionListString = jsonObjectContainer.getString("report_transaction_list");
                    JSONArray transactionListJSONArray = new JSONArray(transactionListString);
                    if (transactionListJSONArray.length() > 0) {
                        for (int i = 0; i < transactionListJSONArray.length(); i++) {
                            String object = transactionListJSONArray.getString(i);
                            Transaction transaction = new Transaction(object);
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            }
                            else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Fetches further search results, using the current row count and text as the offset and
     * filter. It is tied to the current request number in the same way as reportLoadOlder.
     */
    private void reportSearchOlder() {
        int lastCount = transactionRecyclerAdapter.getCount();
        final int request = firstPageRequest;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams requestParams = new RequestParams();
        requestParams.put("month", mMonth);
        requestParams.put("year", mYear);
        requestParams.put("last_count", lastCount);
        // The text is read when the call is made, and paging chooses this method only when that
        // text is non-empty.
        requestParams.put("search", searchText);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/report/transaction_buy_month_search/";
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                if (request != firstPageRequest) {
                    return;
                }
                String responseString = new String (responseBody);
                try {
                    JSONObject jsonObjectContainer = new JSONObject(responseString);
                    String transactionListString = jsonObjectContainer.getString("report_transaction_list");
                    JSONArray transactionListJSONArray = new JSONArray(transactionListString);
                    if (transactionListJSONArray.length() > 0) {
                        for (int i = 0; i < transactionListJSONArray.length(); i++) {
                            String object = transactionListJSONArray.getString(i);
                            Transaction transaction = new Transaction(object);
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            }
                            else {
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
        });
    }

    /**
     * Asks for confirmation, then posts the transaction's uxid to the delete endpoint. The row is
     * removed from the adapter only when the server answers with status "OK".
     */
    private void transactionDelete(final Transaction transaction) {
        Confirm confirm = new Confirm(mContext);
        // "Ya" confirms and "Tidak" cancels; the question names the transaction number, and onNo
        // does nothing.
        confirm.open("Ya", "Tidak", "Yakin hapus transaksi "+transaction.getNumber()+" ?", new Confirm.OnConfirm() {
            @Override
            public void onYes() {
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                asyncHttpClient.setCookieStore(myCookieStore);
                RequestParams requestParams = new RequestParams();
                requestParams.put("transaction_uxid", transaction.getUxid());
                AppPreferences appPreferences = new AppPreferences(mContext);
                String url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/transaction/transaction_delete/";
                asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onRetry(int retryNo) {}

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressView.setVisibility(View.GONE);
                        String responseString = new String (responseBody);
                        try {
                            JSONObject jsonObjectContainer = new JSONObject(responseString);
                            // The message is optional. If present it is shown as a toast whatever
                            // the status; if missing it is skipped without stopping the status
                            // check.
                            try {
                                String message = jsonObjectContainer.getString("message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {

                            }
                            // A missing status throws into the outer catch and the row stays; any
                            // status other than "OK" also keeps it.
                            String status = jsonObjectContainer.getString("status");
                            if (status.equals("OK")) {
                                // Removal is by uxid, not by position in the list.
                                transactionRecyclerAdapter.delete(transaction.getUxid());
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed delete leaves the row in place and shows no message.
                        progressView.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Opens a bottom sheet titled with the transaction number, built from a menu whose items are
     * told apart by R.id.view and R.id.delete. Any other id falls through the switch with no
     * effect.
     */
    private void option(final Transaction transaction) {
        FragmentActivity activity = getActivity();
        new BottomSheet.Builder(activity).title(transaction.getNumber()).sheet(R.menu.sika_sheet_report_transaction_list).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.view:
                        Intent i = new Intent(mContext, BuyViewActivity.class);
                        // Opens the detail screen without a transition animation, passing the
                        // transaction's uxid as an extra.
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.putExtra("transaction_uxid", transaction.getUxid());
                        startActivity(i);
                        break;
                    case R.id.delete:
                        // Delete goes ahead only when the login's delete role is the string "1".
                        // Any other value shows a refusal toast instead of the confirm dialog.
                        if (loginDetail.getRoleDelete().equals("1")) {
                            transactionDelete(transaction);
                        }
                        else {
                            Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }).show();

    }
}
