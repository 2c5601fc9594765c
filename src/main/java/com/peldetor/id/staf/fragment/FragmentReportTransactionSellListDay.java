/*
 * Shows one day's sales transactions in a scrolling list that is fetched page by page from a
 * backend over HTTP POST, with an optional text search and a date picker that chooses the day. A
 * first-page load (reportLoad or reportSearch) clears the adapter and bumps requestGeneration.
 * Scrolling near the end calls the matching "Older" method, which sends the current row count as
 * last_count and merges its reply into the same list. Every reply merges rows by uxid and is
 * dropped if requestGeneration has moved on since its request was sent. The onSearch and
 * searchPending flags stop the text watcher from starting a new first-page request while one is
 * running, and replay the latest text once it answers. Tapping a row opens a bottom sheet that
 * views it in SellViewActivity or, when the stored login allows it, deletes it after confirmation.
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

public class FragmentReportTransactionSellListDay extends Fragment {

    AppPreferences appPreferences;
    ProgressView progressView;
    /**
     * Built in onCreateView from the JSON stored under the login_detail preference; option reads
     * its delete role before allowing a delete.
     */
    LoginDetail loginDetail;

    Context mContext;
    TransactionRecyclerAdapter transactionRecyclerAdapter;

    /**
     * The selected day as a TimeFunc timestamp, starting at the current time. Every request
     * derives its day, month and year strings from it, and the date picker replaces it.
     */
    int mTimestamp = TimeFunc.getTimestamp();
    /**
     * These fields are seeded when the fragment is constructed and refreshed from mTimestamp each
     * time the calendar opens, so they only serve as the picker's starting date.
     */
    int mDay = TimeFunc.getDayInt();
    int mMonth = TimeFunc.getMonthIdx();
    int mYear = TimeFunc.getYearInt();

    /**
     * True while a first-page request started by the initial load or the text watcher is in
     * flight; cleared in that request's success and failure handlers.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true; runPendingSearch consumes it.
     */
    boolean searchPending = false;
    /**
     * Trimmed content of the search box, rewritten on every change. Requests read it when they are
     * built, and an empty value selects the plain list instead of the search endpoint.
     */
    String searchText = "";

    /**
     * Bumped each time the list is reset. A reply whose request was built under an earlier value
     * belongs to a superseded list and is dropped.
     */
    int requestGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again in onCreateView, which runs later and uses it to build the preferences,
        // adapter and dialogs.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, so every menu selection is reported as handled without any
        // action being taken.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // The action bar belongs to the host activity, so the title is set through a message
        // sender rather than on a view of this fragment.
        appMessageSender.setActionBarTitle("Penjualan Harian");

        View rootView = inflater.inflate(R.layout.sika_f_fragment_report_transaction_list_day, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = rootView.findViewById(R.id.progressView);

        Button buttonCalendar = rootView.findViewById(R.id.buttonCalendar);
        buttonCalendar.setText(TimeFunc.getDate(mTimestamp));
        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshed from mTimestamp so the picker reopens on the day last chosen rather
                // than on the date the fragment was created.
                mDay = TimeFunc.getDayInt(mTimestamp);
                mMonth = TimeFunc.getMonthIdx(mTimestamp);
                mYear = TimeFunc.getYearInt(mTimestamp);

                MyDatePicker myDatePicker = new MyDatePicker(mContext);
                myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                    @Override
                    public void onDate(int year, int month, int day) {

                    }

                    @Override
                    public void onTimestamp(int timestamp) {
                        // Only this callback acts. The new timestamp drives the button label and
                        // the first-page reload for whatever text is in the box.
                        mTimestamp = timestamp;
                        buttonCalendar.setText(TimeFunc.getDate(mTimestamp));

                        // Starts the reload directly without setting onSearch, so this path is not
                        // held back by a request the text watcher started.
                        loadForSearchText();
                    }
                });
            }
        });

        EditText searchEdit = rootView.findViewById(R.id.edtSearch);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search key runs a first-page load at once, outside the onSearch
                // gate. Other actions return false so the default editor handling still happens.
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
                // onTextChanged fires before afterTextChanged, so searchText already holds the
                // trimmed text when the watcher decides below. Because of the trim, a box holding
                // only spaces counts as empty and loads the plain list.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While a first-page request is in flight, further keystrokes only update
                // searchText. The current text is sent once that request answers.
                if (!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        reportSearch();
                    } else {
                        reportLoad();
                    }
                } else {
                    // Example: typing "a" starts a search for "a" and sets onSearch. Typing "b"
                    // before that reply arrives only sets this flag. When the reply arrives,
                    // runPendingSearch sends one search for "ab".
                    searchPending = true;
                }
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The listener calls onLoadMore when scrolling nears the end. The page and count arguments
        // are unused, because the older methods take their offset from the adapter's row count
        // instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if (TextUtils.isEmpty(searchText)) {
                    reportLoadOlder();
                } else {
                    reportSearchOlder();
                }
            }
        });

        // One adapter instance lives for the whole view; every load, merge and delete below
        // mutates it.
        transactionRecyclerAdapter = new TransactionRecyclerAdapter(mContext, new ArrayList<Transaction>());
        recyclerView.setAdapter(transactionRecyclerAdapter);
        transactionRecyclerAdapter.setOnItemClickListener(new TransactionRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Transaction transaction) {
                option(transaction);
            }
        });

        FloatingActionButton fabLocation = rootView.findViewById(R.id.fab_location);
        fabLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Set before the initial load so that keystrokes arriving while it runs are queued as
        // searchPending instead of firing a second first-page request.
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
     * Replays the latest text once the gate is open. Both conditions are needed: a change must
     * have arrived while busy, and no other first-page request may be running. It is called at the
     * end of the first-page reply handlers, after they have cleared onSearch.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    private void reportLoad() {
        String day = TimeFunc.getDay(mTimestamp);
        String month = TimeFunc.getMonth(mTimestamp);
        String year = TimeFunc.getYear(mTimestamp);

        // Clearing and bumping together start a new list. From here on, any reply built under the
        // previous generation is ignored. For example, if the generation goes from 3 to 4, an
        // older-page reply that captured 3 is dropped.
        transactionRecyclerAdapter.clear();
        final int generation = ++requestGeneration;

        // Read after clear(), so it reflects the emptied list rather than the rows shown before
        // the reset.
        int lastCount = transactionRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        // The persistent cookie store attaches the cookies saved for this app to the request, so
        // the backend sees the stored session.
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams requestParams = new RequestParams();
        requestParams.put("day", day);
        requestParams.put("month", month);
        requestParams.put("year", year);
        requestParams.put("last_count", lastCount);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/report/transaction_sell_day_load/";
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Each request shows the progress view on start, and every success and failure
                // handler hides it again.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before the generation check, so even a superseded reply reopens the
                // gate. That reply returns before runPendingSearch, though.
                onSearch = false;

                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The body must be a JSON object whose report_transaction_list entry holds an
                    // array of transaction objects. Each array entry is passed as a JSON string to
                    // Transaction.
                    String transactionListJson = jsonObject.getString("report_transaction_list");
                    JSONArray transactionJsonArray = new JSONArray(transactionListJson);
                    if (transactionJsonArray.length() > 0) {
                        for (int i = 0; i < transactionJsonArray.length(); i++) {
                            String transactionJson = transactionJsonArray.getString(i);
                            Transaction transaction = new Transaction(transactionJson);

                            // Update if already listed, otherwise append
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Runs after the page is merged, so a queued search starts only after this reply
                // has been applied to the list.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed first page also reopens the gate and replays any queued text, so typing
                // is not left blocked after a network error.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Fetches the next page of the plain list without clearing. The current row count goes out as
     * last_count, for example 20 when twenty rows are listed.
     */
    private void reportLoadOlder() {
        String day = TimeFunc.getDay(mTimestamp);
        String month = TimeFunc.getMonth(mTimestamp);
        String year = TimeFunc.getYear(mTimestamp);

        int lastCount = transactionRecyclerAdapter.getCount();
        // Captured without a bump. For example, it captures 4; if the user picks a new date before
        // the reply, reportLoad makes it 5, and this reply is discarded instead of mixing days.
        final int generation = requestGeneration;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams requestParams = new RequestParams();
        requestParams.put("day", day);
        requestParams.put("month", month);
        requestParams.put("year", year);
        requestParams.put("last_count", lastCount);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/report/transaction_sell_day_load/";
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Leaves onSearch untouched, because older-page requests sit outside the typing
                // gate and never call runPendingSearch.
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String transactionListJson = jsonObject.getString("report_transaction_list");
                    JSONArray transactionJsonArray = new JSONArray(transactionListJson);
                    if (transactionJsonArray.length() > 0) {
                        for (int i = 0; i < transactionJsonArray.length(); i++) {
                            String transactionJson = transactionJsonArray.getString(i);
                            Transaction transaction = new Transaction(transactionJson);

                            // Update if already listed, otherwise append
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

    /**
     * Works like reportLoad but posts to the search endpoint with the search text added, clearing
     * the list and starting a new generation.
     */
    private void reportSearch() {
        String day = TimeFunc.getDay(mTimestamp);
        String month = TimeFunc.getMonth(mTimestamp);
        String year = TimeFunc.getYear(mTimestamp);

        transactionRecyclerAdapter.clear();
        // The bump happens before the request is sent, so a plain-list or older-page reply still
        // in flight cannot land in the search results.
        final int generation = ++requestGeneration;

        int lastCount = transactionRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams requestParams = new RequestParams();
        requestParams.put("day", day);
        requestParams.put("month", month);
        requestParams.put("year", year);
        requestParams.put("last_count", lastCount);
        // searchText is read now, so later keystrokes do not change this request; they reach the
        // server through searchPending instead.
        requestParams.put("search", searchText);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/report/transaction_sell_day_search/";
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // As in reportLoad, the gate reopens before the generation check, and a stale
                // reply returns without replaying.
                onSearch = false;

                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String transactionListJson = jsonObject.getString("report_transaction_list");
                    JSONArray transactionJsonArray = new JSONArray(transactionListJson);
                    if (transactionJsonArray.length() > 0) {
                        for (int i = 0; i < transactionJsonArray.length(); i++) {
                            String transactionJson = transactionJsonArray.getString(i);
                            Transaction transaction = new Transaction(transactionJson);

                            // Update if already listed, otherwise append
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Sends any text typed while this search was running, so the list ends up matching
                // the latest box content.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure reopens the gate and replays, so a queued keystroke still gets a request
                // after an error.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Next page of the current search. It sends last_count from the adapter and keeps the
     * generation, so a reset made while this request is in flight discards its reply.
     */
    private void reportSearchOlder() {
        String day = TimeFunc.getDay(mTimestamp);
        String month = TimeFunc.getMonth(mTimestamp);
        String year = TimeFunc.getYear(mTimestamp);

        int lastCount = transactionRecyclerAdapter.getCount();
        final int generation = requestGeneration;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams requestParams = new RequestParams();
        requestParams.put("day", day);
        requestParams.put("month", month);
        requestParams.put("year", year);
        requestParams.put("last_count", lastCount);
        // Sends the box text as it is now, which can differ from the text the first page was
        // searched with if the user typed since then.
        requestParams.put("search", searchText);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/report/transaction_sell_day_search/";
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                // A reply whose generation is out of date is ignored here, just as in the other
                // loaders.
                if (generation != requestGeneration) return;
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String transactionListJson = jsonObject.getString("report_transaction_list");
                    JSONArray transactionJsonArray = new JSONArray(transactionListJson);
                    if (transactionJsonArray.length() > 0) {
                        for (int i = 0; i < transactionJsonArray.length(); i++) {
                            String transactionJson = transactionJsonArray.getString(i);
                            Transaction transaction = new Transaction(transactionJson);

                            // Update if already listed, otherwise append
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

    /**
     * Asks for confirmation with the transaction number in the prompt. Only a yes posts the uxid
     * to the delete endpoint; a no does nothing.
     */
    private void transactionDelete(final Transaction transaction) {
        Confirm confirm = new Confirm(mContext);
        confirm.open("Ya", "Tidak", "Yakin hapus transaksi " + transaction.getNumber() + " ?", new Confirm.OnConfirm() {
            @Override
            public void onYes() {
                AsyncHttpClient client = new AsyncHttpClient();

                client.setCookieStore(new PersistentCookieStore(mContext));

                RequestParams requestParams = new RequestParams();
                requestParams.put("transaction_uxid", transaction.getUxid());
                String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/transaction/transaction_delete/";
                client.post(url, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressView.setVisibility(View.GONE);
                        String result = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            try {
                                // The server message is shown whenever present, whatever the
                                // status. Its own try block keeps a missing message from skipping
                                // the status check below.
                                String message = jsonObject.getString("message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                            }

                            // A missing status key throws to the outer catch, which leaves the row
                            // listed. Only "OK" removes the row, and it is removed locally without
                            // reloading the list.
                            String statusResult = jsonObject.getString("status");
                            if (statusResult.equals("OK")) {
                                transactionRecyclerAdapter.delete(transaction.getUxid());
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On failure only the progress view is hidden, and the row stays in the
                        // list.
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

    /**
     * Builds the bottom sheet from a menu resource titled with the transaction number. The which
     * value is the id of the chosen menu item, matched below.
     */
    private void option(final Transaction transaction) {
        FragmentActivity activity = getActivity();
        new BottomSheet.Builder(activity).title(transaction.getNumber()).sheet(R.menu.sika_sheet_report_transaction_list).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.view:
                        Intent intent = new Intent(mContext, SellViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // SellViewActivity receives only the uxid under transaction_uxid and is
                        // expected to load the transaction itself.
                        intent.putExtra("transaction_uxid", transaction.getUxid());
                        startActivity(intent);
                        break;
                    case R.id.delete:
                        // The delete role is compared as the string "1"; any other value shows a
                        // toast and sends no request.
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
