/*
 * Shows one month's transaction report as a paged list fetched from the staf_api report endpoints,
 * with optional text search, and lets the user open a row or delete it. Changing the month, year
 * or search text starts a first-page request, which clears the adapter and increments
 * requestGeneration. Scrolling to the bottom starts an older-page request that sends the current
 * row count as last_count and appends the results. Any response whose captured generation is no
 * longer current is dropped. The onSearch and searchPending flags keep typed searches from
 * overlapping: a keystroke during a gated first-page request is deferred until that request's
 * response arrives.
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
import com.peldetor.id.staf.activity.RsellViewActivity;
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
 * Also bound to the "login_detail" and "protocolHost" preferences, and to the adapter's Uxid-keyed
 * upsert and delete.
 */
public class FragmentReportTransactionRsellListMonth extends Fragment {
    // Fragment umum
    Context mContext;
    /**
     * Holds every row on screen. Its row count is also the paging offset sent as last_count.
     */
    TransactionRecyclerAdapter transactionRecyclerAdapter;

    // Elemen Layout
    ProgressView progressView;

    // Preferences
    AppPreferences appPreferences;
    /**
     * Parsed from the "login_detail" preference string in onCreateView; option() reads its delete
     * role before allowing a delete.
     */
    LoginDetail loginDetail;

    // Variable modul
    String mMonth = TimeFunc.getMonth();
    /**
     * mMonth and mYear start from TimeFunc values and are sent as month and year on every list
     * request. The month selector stores two-digit strings "01" to "12"; the year selector stores
     * the chosen string as is.
     */
    String mYear = TimeFunc.getYear();
    /**
     * True while a typed or initial first-page request is in flight. Every first-page response,
     * success or failure, sets it back to false.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true, so that change runs once after the current
     * first-page response instead of as an overlapping request.
     */
    boolean searchPending = false;
    /**
     * Trimmed copy of the search box text, updated on every change. An empty value means the plain
     * month list is requested instead of a search.
     */
    String searchText = "";
    /**
     * Bumped only by reportLoad and reportSearch. Older-page requests capture it without bumping,
     * so a new first page makes every earlier in-flight response stale.
     */
    int requestGeneration = 0;

    // Fragment umum
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView assigns the same activity again before building the layout, so the layout
        // code never depends on this line alone.
        mContext = getActivity();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true); // buat menampilkan options menu
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning true marks every menu item as handled here, so the activity does not get a
        // chance to handle it.
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout and network code below read mContext, so it is set here before anything else
        // uses it.
        mContext = getActivity();

        // Load Preferences
        appPreferences = new AppPreferences(mContext);
        String jsonLoginDetail = appPreferences.getString("login_detail", "");
        // An empty preference yields LoginDetail(""), which is what option() consults when a
        // delete is requested.
        loginDetail = new LoginDetail(jsonLoginDetail);

        // Set Action Bar Title
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Retur Penjualan Bulanan");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sika_f_fragment_report_transaction_list_month, container, false);
        // Forces the inflated root to fill its container, whatever layout params the layout file
        // or the parent supplied.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Elemen Layout
        progressView = (ProgressView) view.findViewById(R.id.progressView);

        // buttonBulan
        Button buttonBulan = (Button) view.findViewById(R.id.buttonBulan);
        // mMonth is a two-digit string such as "03", and TimeFunc converts it into the month label
        // shown on the button.
        buttonBulan.setText(TimeFunc.numberToBulan(mMonth));
        buttonBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt on every tap. Each item's value is the two-digit month that
                // is stored in mMonth and sent to the server, and its title is the label shown.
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
                Select select=new Select(mContext);

                // The current mMonth is passed along with the list. A pick stores the new value,
                // relabels the button and reloads the first page through loadForSearchText.
                select.open(mMonth,adapter, new Select.OnDialogSelect() {
                    public void onSelect(ListViewItem l) {
                        mMonth = l.getValue().toString();
                        buttonBulan.setText(l.getTitle());
                        loadForSearchText();
                    }
                });
            }
        });

        // buttonTahun
        Button buttonTahun = (Button) view.findViewById(R.id.buttonTahun);
        buttonTahun.setText(mYear);
        buttonTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListViewAdapter adapter = new ListViewAdapter(mContext);
                // One item is added per string that TimeFunc returns, using that string as both
                // the value and the title.
                List<String> listTahun = TimeFunc.tahunList(10);
                for (int i = 0 ; i < listTahun.size(); i++) {
                    String t = listTahun.get(i);
                    adapter.add(new ListViewItem.Builder(mContext).value(t).title(t).build());
                }
                Select select=new Select(mContext);

                select.open(mYear,adapter, new Select.OnDialogSelect() {
                    public void onSelect(ListViewItem l) {
                        // A new year reloads the first page, filtered by the search box's text
                        // when it holds any.
                        mYear = l.getValue().toString();
                        buttonTahun.setText(l.getTitle());
                        loadForSearchText();
                    }
                });
            }
        });

        // EditText Search
        EditText edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // The keyboard's search action reruns the first page for the current text, or the
                // plain list when the box is empty. It calls the request directly without setting
                // onSearch, unlike typing, and consumes only this action.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    // search pressed and perform your functionality.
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
                // Runs before afterTextChanged, so the gate below always sees the trimmed text.
                // For example, "  abc " becomes "abc", while a box holding only spaces becomes ""
                // and gets the plain list.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only one typed first-page request runs at a time. While one is in flight,
                // further edits just raise searchPending, and the latest searchText is used when
                // runPendingSearch fires.
                if (!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        reportSearch();
                    } else {
                        reportLoad();
                    }
                } else {
                    // Several edits made during one request collapse into a single pending flag,
                    // so only one follow-up request runs.
                    searchPending = true;
                }
            }
        });

        // RecyclerView -------------------------------------------------------------------------------------------------------------------

        // 2. Inisialisasi RecyclerView.LayoutManager dengan memasukan context app kita.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        // 3. Pasang LayoutManager ke RecyclerView -----------------------------------------------
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Fires when the list is scrolled near its end. The page number it supplies is ignored,
        // because the offset comes from the adapter's row count inside each older-page method.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {

            @Override
            // Fungsi ini dipanggil jika sudah paling bawah looping :
            public void onLoadMore(int page, int totalItemsCount) {

                // Ini ditujukan untuk fitur Auto Load Item pada RecycleView -------------------------------------------------
                if (TextUtils.isEmpty(searchText)) {
                    // The mode is chosen from the current searchText. The older-page request
                    // therefore continues whichever filter the box holds at scroll time.
                    reportLoadOlder();
                } else {
                    reportSearchOlder();
                }
            }
        });

        // Starts empty. Rows arrive only through the JSON handlers below, which upsert by Uxid.
        transactionRecyclerAdapter = new TransactionRecyclerAdapter(mContext, new ArrayList<>());
        recyclerView.setAdapter(transactionRecyclerAdapter);

        transactionRecyclerAdapter.setOnItemClickListener(new TransactionRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Transaction transaction) {
                // A tapped row opens the bottom sheet of actions built by option().
                option(transaction);
            }
        });

        // Tombol Shortcut Location ------------------------------------------------------------------------------------------------------
        FloatingActionButton fab_location = (FloatingActionButton) view.findViewById(R.id.fab_location);
        fab_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The initial load runs with an empty search, so the current month is shown before any
        // user input.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        reportLoad();

        return view;
    }

    /** Loads the first page for the text in the box: its search, or the plain list when it is empty. */
    private void loadForSearchText() {
        // Does not touch onSearch or searchPending. Callers that take part in the typing gate,
        // such as runPendingSearch, set onSearch themselves.
        if (!TextUtils.isEmpty(searchText)) {
            reportSearch();
        } else {
            reportLoad();
        }
    }

    /**
     * Called at the end of each first-page response. It runs the deferred search at most once, and
     * it raises onSearch again first, so any edits made during that new request are deferred in
     * turn.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    private void reportLoad() {
        // The list is emptied before the request is sent, so an empty list with the progress view
        // showing means a first page is pending.
        transactionRecyclerAdapter.clear();
        // This request's number. If the month, year or text changes again before the reply
        // arrives, the counter moves on and this reply is discarded.
        final int generation = ++requestGeneration;
        // Read after clear(), so it counts whatever the adapter holds once cleared rather than the
        // old rows. That value is sent as the first page's offset.
        int lastCount = transactionRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        // Parameters for connect
        RequestParams params = new RequestParams();
        // Parameters server
        params.put("month", mMonth);
        params.put("year", mYear);
        // Older-page calls send the same field with the current row count. For example, with 20
        // rows shown, the next request asks the server to continue after 20.
        params.put("last_count", lastCount);
        // Params End

        String apiProtocol = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(apiProtocol + "peldetor.id/staf_api/report/transaction_rsell_month_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The gate is released before the staleness check, so even a discarded reply lets
                // the next typed search run.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // A reply from a superseded first page is dropped here, after the progress view
                // has been hidden, so its rows never mix into the newer list.
                if (generation != requestGeneration) return;

                String data = new String(response);
                try {
                    JSONObject objJson = new JSONObject(data);
                    // The array is read through getString and then parsed again. This works
                    // whether the server sends the list as a JSON array or as a string containing
                    // one.
                    String report_transaction_list = objJson.getString("report_transaction_list");

                    JSONArray lists = new JSONArray(report_transaction_list);
                    if (lists.length() > 0) {
                        // Iteritasi setiap List di report_transaction_list -----------------------------------
                        for (int i = 0; i < lists.length(); i++) {
                            String list = lists.getString(i);

                            Transaction transaction = new Transaction(list);
                            // Untuk catatan : pesan yang sudah ada maka hanya di update saja data lama dengan yang baru.
                            // Yang berfungsi sebagai PrimaryKey adalah Uxid
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                // Rows are keyed by Uxid. A transaction already shown is replaced
                                // in place rather than duplicated, which also covers pages that
                                // overlap.
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Runs even when the JSON is malformed, because the catch above swallows the
                // exception. Rows parsed before the bad element stay in the list.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network or HTTP failure the list stays as clear() left it. The gate is
                // still released and any deferred search still runs.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    private void reportLoadOlder() {
        // The current row count is the offset, so the server returns rows after those already
        // shown.
        int lastCount = transactionRecyclerAdapter.getCount();
        // The generation is captured but not incremented. Starting a new first page while this
        // request is in flight makes its reply stale.
        final int generation = requestGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        // Parameters for connect
        RequestParams params = new RequestParams();
        // Parameters server
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", lastCount);
        // Params End

        String apiProtocol = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(apiProtocol + "peldetor.id/staf_api/report/transaction_rsell_month_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                // This check stops a reply for the old month, year or search from being appended
                // after the filter has changed.
                if (generation != requestGeneration) return;

                String data = new String(response);
                try {
                    JSONObject objJson = new JSONObject(data);
                    String report_transaction_list = objJson.getString("report_transaction_list");

                    JSONArray lists = new JSONArray(report_transaction_list);
                    // An empty array appends nothing. Each later scroll to the bottom asks again
                    // with the same last_count.
                    if (lists.length() > 0) {
                        // Iteritasi setiap List di report_transaction_list -----------------------------------
                        for (int i = 0; i < lists.length(); i++) {
                            String list = lists.getString(i);

                            Transaction transaction = new Transaction(list);
                            // Untuk catatan : pesan yang sudah ada maka hanya di update saja data lama dengan yang baru.
                            // Yang berfungsi sebagai PrimaryKey adalah Uxid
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Older-page handlers never touch onSearch or searchPending, so scrolling does not
                // hold back typed searches.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void reportSearch() {
        // This is the search counterpart of reportLoad: it clears the list, bumps the generation
        // and sends the row count read afterwards. The only differences are the extra search field
        // and the search endpoint.
        transactionRecyclerAdapter.clear();
        final int generation = ++requestGeneration;
        int lastCount = transactionRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        // Parameters for connect
        RequestParams params = new RequestParams();
        // Parameters server
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", lastCount);
        // The text is captured at call time. Typing after this point does not change the request,
        // only whether a follow-up runs.
        params.put("search", searchText);
        // Params End

        String apiProtocol = new AppPreferences(mContext).getString("protocolHost", "https://");
        // The reply has the same report_transaction_list shape as the load endpoint, so the
        // parsing below is identical.
        client.post(apiProtocol + "peldetor.id/staf_api/report/transaction_rsell_month_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The gate is released before the generation check for the same reason as in
                // reportLoad: a stale reply must still let the deferred search run.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                if (generation != requestGeneration) return;

                String data = new String(response);
                try {
                    JSONObject objJson = new JSONObject(data);
                    String report_transaction_list = objJson.getString("report_transaction_list");

                    JSONArray lists = new JSONArray(report_transaction_list);
                    if (lists.length() > 0) {
                        // Iteritasi setiap List di report_transaction_list -----------------------------------
                        for (int i = 0; i < lists.length(); i++) {
                            String list = lists.getString(i);

                            Transaction transaction = new Transaction(list);
                            // Untuk catatan : pesan yang sudah ada maka hanya di update saja data lama dengan yang baru.
                            // Yang berfungsi sebagai PrimaryKey adalah Uxid
                            if (transactionRecyclerAdapter.exists(transaction.getUxid())) {
                                transactionRecyclerAdapter.update(transaction);
                            } else {
                                transactionRecyclerAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // If the text changed while this search was running, the follow-up uses the newest
                // searchText, or the plain list if the box was emptied.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    private void reportSearchOlder() {
        // The offset is the row count of the current search results.
        int lastCount = transactionRecyclerAdapter.getCount();
        // Captured without incrementing. A new search or month change started meanwhile causes
        // this page to be discarded.
        final int generation = requestGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        // Parameters for connect
        RequestParams params = new RequestParams();
        // Parameters server
        params.put("month", mMonth);
        params.put("year", mYear);
        params.put("last_count", lastCount);
        // This sends the box's current text. It should match the first search page unless the text
        // changed without triggering a new first page.
        params.put("search", searchText);
        // Params End

        String apiProtocol = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(apiProtocol + "peldetor.id/staf_api/report/transaction_rsell_month_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                // A stale reply only hides the progress view and appends nothing.
                if (generation != requestGeneration) return;

                String data = new String(response);
                try {
                    JSONObject objJson = new JSONObject(data);
                    String report_transaction_list = objJson.getString("report_transaction_list");

                    JSONArray lists = new JSONArray(report_transaction_list);
                    if (lists.length() > 0) {
                        // Iteritasi setiap List di report_transaction_list -----------------------------------
                        for (int i = 0; i < lists.length(); i++) {
                            String list = lists.getString(i);

                            Transaction transaction = new Transaction(list);
                            // Untuk catatan : pesan yang sudah ada maka hanya di update saja data lama dengan yang baru.
                            // Yang berfungsi sebagai PrimaryKey adalah Uxid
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void transactionDelete(Transaction transaction) {

        Confirm confirm = new Confirm(mContext);
        // Nothing is sent until the user confirms. Choosing "Tidak" closes the dialog without any
        // request.
        confirm.open("Ya", "Tidak", "Yakin hapus transaksi " + transaction.getNumber() + " ?", new Confirm.OnConfirm() {
            @Override public void onYes() {
                AsyncHttpClient client = new AsyncHttpClient();
                client.setCookieStore(new PersistentCookieStore(mContext));

                // Parameters for connect
                RequestParams params = new RequestParams();
                // Parameters server
                params.put("transaction_uxid", transaction.getUxid());
                // Params End

                String apiProtocol = new AppPreferences(mContext).getString("protocolHost", "https://");
                client.post(apiProtocol + "peldetor.id/staf_api/transaction/transaction_delete/", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    @Override public void onRetry(int retryNo) {}

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        progressView.setVisibility(View.GONE);

                        String data = new String(response);
                        try {
                            JSONObject objJson = new JSONObject(data);
                            // The message is optional. If it is missing, the toast is skipped and
                            // processing continues to the status check.
                            try {
                                String message = objJson.getString("message");
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                // Ignore it
                            }

                            // A missing status throws into the outer catch, so the row stays on
                            // screen.
                            String status = objJson.getString("status");
                            if (status.equals("OK")) {
                                // The row is removed locally only when the server reports "OK". No
                                // reload is done and the generation is not changed.
                                transactionRecyclerAdapter.delete(transaction.getUxid());
                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // On failure only the spinner is hidden. The row stays and no message is
                        // shown.
                        progressView.setVisibility(View.GONE);
                    }
                });
            }
            @Override public void onNo() {
            }
        });
    }

    private void option(Transaction transaction) {
        FragmentActivity activity = getActivity();

        new BottomSheet.Builder(activity)
                .title(transaction.getNumber())
                .sheet(R.menu.sika_sheet_report_transaction_list)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The sheet reports the menu item id chosen from the
                        // sika_sheet_report_transaction_list menu. Ids other than view and delete
                        // do nothing.
                        if (which == R.id.view) {
                            Intent intentView = new Intent(mContext, RsellViewActivity.class);
                            // The detail screen opens without a transition animation and receives
                            // the row's Uxid as "transaction_uxid".
                            intentView.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intentView.putExtra("transaction_uxid", transaction.getUxid());
                            startActivity(intentView);
                        } else if (which == R.id.delete) {
                            // Deleting requires the stored login detail's delete role to equal
                            // "1". Any other value, including one from an empty login_detail,
                            // shows a toast instead of the confirm dialog.
                            if (loginDetail.getRoleDelete().equals("1")) {
                                transactionDelete(transaction);
                            } else {
                                Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }).show();
    }
}
