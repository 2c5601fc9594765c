/*
 * Shows one day's purchase transactions as a scrolling list fetched page by page from a backend
 * report endpoint, with a date button, a search box and an action sheet for each row. The view
 * setup wires the date picker, the search box and the scroll listener to four request methods.
 * reportLoad and reportSearch restart the list from the first page, while reportLoadOlder and
 * reportSearchOlder append the next page using the current row count as the offset. Every request
 * reads mTimestamp for the day and searchText for the filter, and each reply is merged into the
 * shared adapter by transaction uxid. The requestGeneration counter drops replies to superseded
 * requests, and the onSearch and searchPending flags queue typing behind an in-flight first-page
 * request.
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
import com.norritec.mymaterial.app.MyDatePicker;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list state lives in fields because the anonymous listeners and HTTP callbacks created in
 * onCreateView read and write it after that method has returned.
 */
public class FragmentReportTransactionBuyListDay extends Fragment {

    //model
    LoginDetail loginDetail;

    //views
    ProgressView progressView;
    /**
     * Set to the hosting activity in onCreate and again in onCreateView; toasts, dialogs,
     * preference reads, cookie stores and the adapter all use it.
     */
    Context mContext;

    //variables
    AppPreferences appPreferences;
    /**
     * The one list shown on screen: first-page requests clear it, page-more requests append to it,
     * and its row count is sent as last_count so the server can tell how many rows are already
     * shown.
     */
    TransactionRecyclerAdapter transactionRecyclerAdapter;

    /**
     * The selected day as a TimeFunc timestamp, starting at the moment the fragment is built and
     * replaced only by the date picker; all four report requests split it into day, month and year
     * parameters.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * Seed values for the date picker, overwritten from mTimestamp each time the calendar button
     * is pressed, so the picker opens on the selected day.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();

    /**
     * True while a first-page request started by typing or by the initial load is outstanding; the
     * first-page reply handlers set it back to false.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true; runPendingSearch consumes it to issue one
     * catch-up request for the latest text.
     */
    boolean searchPending = false;
    /**
     * Trimmed contents of the search box, updated on every keystroke; empty selects the plain day
     * list, anything else the search endpoints.
     */
    String searchText = "";
    /**
     * Counts first-page requests: reportLoad and reportSearch increment it and capture the new
     * value, while page-more requests capture it without incrementing, so a reply whose captured
     * value no longer matches belongs to a list that has since been restarted and is ignored.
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
        // Registers for options-menu callbacks; onCreateOptionsMenu adds nothing of its own here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports every selected menu item as handled without acting on it.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        // The stored login detail string, or an empty string when the entry is absent, is parsed
        // into LoginDetail; option later reads the delete permission from it.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);

        //set the action bar title
        AppMessageSender mAppMessageSender = new AppMessageSender(mContext);
        mAppMessageSender.setActionBarTitle("Pembelian Harian");

        //container
        View view = inflater.inflate(R.layout.sika_f_fragment_report_transaction_list_day, container, false);
        // Forces the inflated root to fill its parent in both directions, replacing the layout
        // params that inflate produced.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) view.findViewById(R.id.progressView);

        // Final so that the click listener and the date callback below can relabel it with the
        // chosen date.
        final Button buttonCalendar = (Button) view.findViewById(R.id.buttonCalendar);
        buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recomputed from mTimestamp so the picker starts on the currently selected day
                // rather than on the day the fragment was created.
                mDay = TimeFunc.getDayInt(mTimestamp);
                mMonth = TimeFunc.getMonthIdx(mTimestamp);
                mYear = TimeFunc.getYearInt(mTimestamp);

                MyDatePicker myDatePicker = new MyDatePicker(mContext);
                myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                    // Only the timestamp callback is used; the separate day, month and year values
                    // are ignored.
                    @Override
                    public void onDate(int day, int month, int year) {
                    }

                    @Override
                    public void onTimestamp(int timestamp) {
                        // A picked date replaces the day for all later requests, relabels the
                        // button and restarts the list for the current search text; this path
                        // leaves onSearch as it is.
                        mTimestamp = timestamp;
                        buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
                        loadForSearchText();
                    }
                });
            }
        });

        final EditText searchEdit = (EditText) view.findViewById(R.id.edtSearch);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key runs the first-page request matching the current text at
                // once, without checking or setting onSearch; other editor actions return false so
                // default handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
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
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before afterTextChanged for each edit, so the request chosen there already
                // sees the new trimmed text; input of only spaces counts as empty.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The onSearch flag gates typing: while a load or search started from here is in
                // flight, further edits send no new request. It is cleared only in the success and
                // failure handlers of reportLoad and reportSearch, never by the "older" variants.
                // After the request finishes, one is sent with the latest trimmed text if it
                // changed meanwhile.
                if (!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        reportSearch();
                    } else {
                        reportLoad();
                    }
                } else {
                    // For example, typing "a" then "ab" quickly: "a" sets onSearch and starts
                    // reportSearch, "ab" only sets this flag, and when the "a" reply arrives
                    // runPendingSearch sends one search for "ab".
                    searchPending = true;
                }
            }
        });

        //recycler view
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fires as the list nears its end; page and totalItemsCount are unused, because the
        // page-more requests take their offset from the adapter's row count.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The endpoint follows the text currently in the box, so scrolling during a search
                // fetches more search results.
                if (TextUtils.isEmpty(searchText)) {
                    reportLoadOlder();
                } else {
                    reportSearchOlder();
                }
            }
        });
        // The adapter starts empty and is stored in the field before the first request at the end
        // of this method, which clears and fills it.
        recyclerView.setAdapter(transactionRecyclerAdapter = new TransactionRecyclerAdapter(mContext, new ArrayList<Transaction>()));
        transactionRecyclerAdapter.setOnItemClickListener(new TransactionRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Transaction item) {
                // A tap on any row opens the action sheet for that transaction.
                option(item);
            }
        });

        //fab
        FloatingActionButton fabLocation = (FloatingActionButton) view.findViewById(R.id.fab_location);
        fabLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The first load runs when the view is created, using the current day.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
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
     * Called at the end of every first-page reply handler, after onSearch has been cleared. It
     * acts only when text changed during that request, and sets onSearch again before sending, so
     * further typing queues behind the catch-up request in turn.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    /**
     * Restarts the unfiltered list for the selected day: empties the adapter, opens a new
     * generation and requests the first page.
     */
    private void reportLoad() {
        String day = TimeFunc.getDay(mTimestamp);
        String month = TimeFunc.getMonth(mTimestamp);
        String year = TimeFunc.getYear(mTimestamp);

        // Clearing and incrementing before sending means rows from an earlier request cannot mix
        // into the new list, since replies carrying an older generation return before touching the
        // adapter.
        transactionRecyclerAdapter.clear();
        final int generation = ++requestGeneration;
        // Read after the clear, so the count sent is that of the emptied list rather than the size
        // of the list being replaced.
        int last_count = transactionRecyclerAdapter.getCount();

        // A new client is made for each request; the library's persistent cookie store keeps
        // cookies across client instances, so each call carries the cookies the backend has set.
        AsyncHttpClient mClient = new AsyncHttpClient();

        // Add cookie to request
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        mClient.setCookieStore(myCookieStore);

        RequestParams mParams = new RequestParams();
        mParams.put("day", day);
        mParams.put("month", month);
        mParams.put("year", year);
        mParams.put("last_count", last_count);

        String url = appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/report/transaction_buy_day_load/";

        mClient.post(url, mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Cleared before the generation check, so a finished first-page reply releases the
                // typing gate even when its data is discarded as stale.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // For example, with requestGeneration at 4, a reply that captured 3 returns here
                // and leaves the list alone.
                if (generation != requestGeneration) return;
                String str = new String(response);
                try {
                    // JSON Object
                    JSONObject obj = new JSONObject(str);

                    // getString yields the field's JSON text whether the server sends an array or
                    // a string holding one, and that text is parsed as an array; a missing field
                    // or bad JSON jumps to the catch, keeping any rows merged before the error.
                    String transaction_list = obj.getString("report_transaction_list");
                    JSONArray transaction_list_obj = new JSONArray(transaction_list);
                    if (transaction_list_obj.length() > 0) {
                        for (int i = 0; i < transaction_list_obj.length(); i++) {
                            String transaction_obj = transaction_list_obj.getString(i);

                            Transaction transaction = new Transaction(transaction_obj);

                            // Rows are merged by uxid: a transaction already listed is updated in
                            // place and a new one is appended, so an overlapping page does not
                            // produce duplicate rows.
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
                // Reached after a successful merge and after a parse error alike, so a pending
                // search is sent however the reply turned out.
                runPendingSearch();
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // A failed request leaves the list as cleared before sending, and only releases
                // the gate and runs any pending search.
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // Request was retried
            }

        });
    }

    /**
     * Appends the next page of the unfiltered list: unlike reportLoad it keeps the current rows,
     * sends their count as last_count and reuses the current generation. For example, with 20 rows
     * shown it asks for the rows after those 20.
     */
    private void reportLoadOlder() {
        String day = TimeFunc.getDay(mTimestamp);
        String month = TimeFunc.getMonth(mTimestamp);
        String year = TimeFunc.getYear(mTimestamp);

        int last_count = transactionRecyclerAdapter.getCount();
        // If reportLoad or reportSearch starts before this reply arrives, the generation has moved
        // on and the reply is dropped, so a page of the old list is never appended to the new one.
        final int generation = requestGeneration;

        AsyncHttpClient mClient = new AsyncHttpClient();

        // Add cookie to request
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        mClient.setCookieStore(myCookieStore);

        RequestParams mParams = new RequestParams();
        mParams.put("day", day);
        mParams.put("month", month);
        mParams.put("year", year);
        mParams.put("last_count", last_count);

        String url = appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/report/transaction_buy_day_load/";

        mClient.post(url, mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                // The same stale check as the first-page handlers, but this handler does not touch
                // onSearch or run a pending search.
                if (generation != requestGeneration) return;
                String str = new String(response);
                try {
                    // JSON Object
                    JSONObject obj = new JSONObject(str);

                    String transaction_list = obj.getString("report_transaction_list");
                    JSONArray transaction_list_obj = new JSONArray(transaction_list);
                    if (transaction_list_obj.length() > 0) {
                        for (int i = 0; i < transaction_list_obj.length(); i++) {
                            String transaction_obj = transaction_list_obj.getString(i);

                            Transaction transaction = new Transaction(transaction_obj);

                            // A page that overlaps rows already shown updates them instead of
                            // adding copies.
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

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed page leaves the rows already shown as they are.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // Request was retried
            }

        });
    }

    /**
     * Same as reportLoad but against the search endpoint with the box text sent as search; it also
     * restarts the list and the generation, so results never mix with the unfiltered rows shown
     * before.
     */
    private void reportSearch() {
        String day = TimeFunc.getDay(mTimestamp);
        String month = TimeFunc.getMonth(mTimestamp);
        String year = TimeFunc.getYear(mTimestamp);

        transactionRecyclerAdapter.clear();
        final int generation = ++requestGeneration;
        int last_count = transactionRecyclerAdapter.getCount();

        AsyncHttpClient mClient = new AsyncHttpClient();

        // Add cookie to request
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        mClient.setCookieStore(myCookieStore);

        RequestParams mParams = new RequestParams();
        mParams.put("day", day);
        mParams.put("month", month);
        mParams.put("year", year);
        mParams.put("last_count", last_count);
        // searchText is read when the request is sent; later keystrokes do not alter this request,
        // which is why runPendingSearch sends another one.
        mParams.put("search", searchText);

        String url = appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/report/transaction_buy_day_search/";

        mClient.post(url, mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Same order as in reportLoad: the gate is released first, then stale replies are
                // dropped.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;
                String str = new String(response);
                try {
                    // JSON Object
                    JSONObject obj = new JSONObject(str);

                    String transaction_list = obj.getString("report_transaction_list");
                    JSONArray transaction_list_obj = new JSONArray(transaction_list);
                    if (transaction_list_obj.length() > 0) {
                        for (int i = 0; i < transaction_list_obj.length(); i++) {
                            String transaction_obj = transaction_list_obj.getString(i);

                            Transaction transaction = new Transaction(transaction_obj);

                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
                runPendingSearch();
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // Request was retried
            }

        });
    }

    /**
     * Appends the next page of search results for the current text, offset by the rows already
     * shown; a first-page request started in the meantime makes its reply stale.
     */
    private void reportSearchOlder() {
        String day = TimeFunc.getDay(mTimestamp);
        String month = TimeFunc.getMonth(mTimestamp);
        String year = TimeFunc.getYear(mTimestamp);

        int last_count = transactionRecyclerAdapter.getCount();
        final int generation = requestGeneration;

        AsyncHttpClient mClient = new AsyncHttpClient();

        // Add cookie to request
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        mClient.setCookieStore(myCookieStore);

        RequestParams mParams = new RequestParams();
        mParams.put("day", day);
        mParams.put("month", month);
        mParams.put("year", year);
        mParams.put("last_count", last_count);
        mParams.put("search", searchText);

        String url = appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/report/transaction_buy_day_search/";

        mClient.post(url, mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;
                String str = new String(response);
                try {
                    // JSON Object
                    JSONObject obj = new JSONObject(str);

                    String transaction_list = obj.getString("report_transaction_list");
                    JSONArray transaction_list_obj = new JSONArray(transaction_list);
                    if (transaction_list_obj.length() > 0) {
                        for (int i = 0; i < transaction_list_obj.length(); i++) {
                            String transaction_obj = transaction_list_obj.getString(i);

                            Transaction transaction = new Transaction(transaction_obj);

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

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // Request was retried
            }

        });
    }

    /**
     * Asks for confirmation with the transaction number in the prompt and, on yes, posts the uxid
     * to the delete endpoint; choosing no does nothing.
     */
    private void transactionDelete(final Transaction transaction) {
        Confirm confirm = new Confirm(mContext);
        confirm.open("Ya", "Tidak", "Yakin hapus transaksi " + transaction.getNumber() + " ?", new Confirm.OnConfirm() {
            @Override
            public void onYes() {
                AsyncHttpClient mClient = new AsyncHttpClient();

                // Add cookie to request
                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                mClient.setCookieStore(myCookieStore);

                RequestParams mParams = new RequestParams();
                mParams.put("transaction_uxid", transaction.getUxid());

                String url = appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/transaction/transaction_delete/";

                mClient.post(url, mParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        progressView.setVisibility(View.GONE);
                        String str = new String(response);
                        try {
                            // JSON Object
                            JSONObject obj = new JSONObject(str);

                            // The message is read in its own try, so a reply without one still
                            // reaches the status check below; when present it is shown as a long
                            // toast whatever the status.
                            try {
                                String message = obj.getString("message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                            }

                            String status = obj.getString("status");
                            // Only an OK status removes the row from the adapter by uxid; any
                            // other status, a failed request or an unparsable reply leaves the
                            // list unchanged.
                            if (status.equals("OK")) {
                                transactionRecyclerAdapter.delete(transaction.getUxid());
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // When the response returned by REST has Http response code other than '200'
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // Request was retried
                    }

                });
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Builds a bottom sheet titled with the transaction number from the report list menu; the
     * clicked item's id arrives as i and selects the action.
     */
    private void option(final Transaction transaction) {
        FragmentActivity mActivity = getActivity();
        new BottomSheet.Builder(mActivity).title(transaction.getNumber()).sheet(R.menu.sika_sheet_report_transaction_list).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case R.id.view:
                        Intent detailIntent = new Intent(mContext, BuyViewActivity.class);
                        // Opens the detail screen without a transition animation, passing the
                        // transaction's uxid as the only extra.
                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        detailIntent.putExtra("transaction_uxid", transaction.getUxid());
                        startActivity(detailIntent);
                        break;
                    case R.id.delete:
                        // Deletion goes ahead only when the login detail's delete role is exactly
                        // "1"; any other value shows a toast and sends nothing.
                        if (loginDetail.getRoleDelete().equals("1")) {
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
