/*
 * Shows a paged, searchable list of debts in a RecyclerView, along with the pending total and a
 * bottom-sheet menu on each row for history, payment, marking paid or unpaid, and deletion.
 * onCreateView builds the views and calls dataLoad, which first paints the list reply cached in
 * preferences and then replaces it with a fresh first page from the server. Typing in the search
 * box routes to dataSearch instead, and scrolling to the end appends further pages through
 * dataLoadOlder or dataSearchOlder. The fields onSearch, searchPending and listRequest are shared
 * by these methods, so typing starts only one first-page request at a time and only the newest one
 * may repaint the list. Each row action posts to the server and then either reloads the list or
 * edits the adapter directly.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.DebtRecyclerAdapter;
import com.peldetor.id.staf.controller.DebtForm;
import com.peldetor.id.staf.controller.PaymentDebtForm;
import com.peldetor.id.staf.controller.PaymentDebtHistoryPage;
import com.peldetor.id.staf.model.Debt;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.pixplicity.fontview.FontAppCompatTextView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * appPreferences, the views and the adapter are all assigned in onCreateView, and every data
 * method and response handler uses them, so no data method may run before onCreateView.
 */
public class FragmentDebt extends Fragment {

    /**
     * Set to the hosting activity in onCreate and again in onCreateView. It is used for
     * preferences, cookies, dialogs and toasts, so it is null until the fragment is created.
     */
    Context mContext;
    /**
     * Holds the raw first-page list reply under the key debt_list. It is created in onCreateView,
     * and the cache step of dataLoad depends on it.
     */
    AppPreferences appPreferences;
    /**
     * Rows are keyed by each Debt's uxid, which exists, update and delete all take. Rows that come
     * back again across pages or reloads are therefore updated in place rather than added twice.
     */
    DebtRecyclerAdapter debtRecyclerAdapter;

    ProgressView progressView;
    ImageView imageEmpty;
    /**
     * Shows total_pending from the latest reply that carried it. A reply without that field leaves
     * the previous figure on screen.
     */
    FontAppCompatTextView txtTotal;

    /**
     * Trimmed contents of the search box, updated on every keystroke. Empty means the unfiltered
     * list is used for loading and paging, so a box holding only spaces behaves like an empty one.
     */
    String searchText = "";
    /**
     * True while a first-page request started by typing or by onCreateView is outstanding. The
     * success and failure handlers of dataLoad and dataSearch clear it.
     */
    boolean onSearch  = false;
    /**
     * Set when the text changes while onSearch is true, so that runPendingSearch sends the latest
     * text once the current reply has been handled.
     */
    boolean searchPending = false;
    /**
     * Sequence number that dataLoad and dataSearch increment. Each handler captures its own number
     * and drops its reply unless that number is still the newest, so a slow earlier reply cannot
     * overwrite later results. Paging requests take no number.
     */
    int listRequest = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, so the add action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_debt, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled, yet the method returns true for every item, so no item
        // selection reaches the activity.
        switch(item.getItemId()) {
            case R.id.menu_add:
                // Once DebtForm saves, dataLoad refetches the first page so the new debt appears.
                // It always reloads the unfiltered list, even while a search term is in the box.
                new DebtForm(mContext).open(
                        new DebtForm.OnSave() {
                            @Override
                            public void onFinish() {
                                dataLoad();
                            }
                        }
                );
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        final View root;

        mContext = getActivity();

        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Hutang Umum");

        root = inflater.inflate(R.layout.sika_f_fragment_debt, container, false);
        // Forces the inflated root to fill its parent in both directions, whatever the layout file
        // declares.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) root.findViewById(R.id.progressView);
        imageEmpty   = (ImageView) root.findViewById(R.id.imageEmpty);
        txtTotal     = (FontAppCompatTextView) root.findViewById(R.id.txtTotal);

        EditText edtSearch = (EditText) root.findViewById(R.id.edtSearch);
        // The search key starts a request at once, without checking or setting onSearch. Because
        // dataSearch and dataLoad both increment listRequest, any request already running becomes
        // stale and its reply is dropped.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText)) {
                        dataSearch();
                    } else {
                        dataLoad();
                    }
                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming happens here, before afterTextChanged reads searchText, so that
                // callback always acts on the current trimmed text.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While a request is in flight, keystrokes only update searchText and start
                // nothing new. If the box changes during that time, the current text is sent once
                // that request ends.
                if(!onSearch) {
                    onSearch = true;
                    // An empty box sends dataLoad rather than a search with an empty term, which
                    // restores the full list.
                    if(!TextUtils.isEmpty(searchText)) {
                        dataSearch();
                    } else {
                        dataLoad();
                    }
                } else {
                    // Example: typing "a" starts dataSearch as request n. Typing "ab" before it
                    // answers only sets this flag. When request n answers, runPendingSearch sends
                    // "ab" as request n+1.
                    searchPending = true;
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The page and totalItemsCount arguments are not used. The older-page methods take their
        // offset from the adapter's row count instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The choice follows the current box text, so paging continues the search only
                // while a term is present.
                if(TextUtils.isEmpty(searchText)) {
                    dataLoadOlder();
                } else {
                    dataSearchOlder();
                }
            }
        });

        // Starts empty. dataLoad fills it from the cache first and then from the network.
        debtRecyclerAdapter = new DebtRecyclerAdapter(mContext, new ArrayList<Debt>());
        recyclerView.setAdapter(debtRecyclerAdapter);
        debtRecyclerAdapter.setOnItemClickListener(new DebtRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Debt debt) {
                option(debt);
            }
        });

        // The first fill of the screen. The cached copy appears right away and the network result
        // replaces it when it arrives.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        // This call must come after appPreferences, the views and the adapter are assigned above,
        // because both the cache step and the response handlers use them.
        dataLoad();

        return root;
    }

    /**
     * Called at the end of each first-page reply or failure, after onSearch has been cleared, and
     * it does nothing unless the text changed during that request. It sets onSearch again before
     * sending, so further typing is queued rather than starting a parallel request. A reply
     * dropped as stale returns before reaching this call.
     */
    private void runPendingSearch() {
        if(searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if(!TextUtils.isEmpty(searchText)) {
                dataSearch();
            } else {
                dataLoad();
            }
        }
    }

    /**
     * Works in two phases. Rows from the cached reply are merged into the adapter synchronously,
     * without clearing it, and then a first-page request with last_count 0 replaces the whole list
     * when it answers.
     */
    private void dataLoad() {
        String json = appPreferences.getString("debt_list", "");
        // An empty cache skips straight to the request, and a cached value that fails to parse is
        // ignored by the outer catch.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                try {
                    String debt_list = object.getString("debt_list");
                    JSONArray jsonArray = new JSONArray(debt_list);
                    // An empty cached array leaves imageEmpty as it was. Only the network reply
                    // turns it on.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String json_object = jsonArray.getString(i);
                            Debt debt = new Debt(json_object);
                            if (debtRecyclerAdapter.exists(debt.getUxid())) {
                                debtRecyclerAdapter.update(debt);
                            } else {
                                debtRecyclerAdapter.add(debt);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    }
                } catch (JSONException e) { }

                // Read outside the inner try, so the total still shows when debt_list is missing
                // or malformed, as long as the outer object parses.
                double total_pending = object.getDouble("total_pending");
                txtTotal.setText(StringFunc.toRupiah(total_pending));
            } catch(JSONException e) { }
        }

        AsyncHttpClient client = new AsyncHttpClient();

        // Each call creates a fresh client but attaches a PersistentCookieStore, so cookies kept
        // on the device are sent with the request.
        client.setCookieStore(new PersistentCookieStore(this.mContext));
        RequestParams rp = new RequestParams();
        rp.put("last_count", 0);
        // Captured before posting so the handler can compare it with listRequest, which later
        // calls may have incremented by the time the reply arrives.
        final int request = ++listRequest;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-host.example/staf_api/pending/debt_list/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Cleared before the staleness check, so even a dropped reply clears it.
                onSearch = false;
                // Example: dataLoad takes number 5 and a search then takes 6. When reply 5 arrives
                // listRequest is 6, so it returns before clearing the list and the search result
                // stays on screen.
                if (request != listRequest) {
                    return;
                }

                // Clearing before the merge makes the server's first page replace both the cached
                // rows and any older pages loaded by scrolling.
                debtRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);

                String json = new String(bytes);
                try {
                    JSONObject object = new JSONObject(json);

                    try {
                        String debt_list = object.getString("debt_list");
                        JSONArray jsonArray = new JSONArray(debt_list);
                        if (jsonArray.length() > 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                String json_object = jsonArray.getString(index);
                                Debt debt = new Debt(json_object);
                                if (debtRecyclerAdapter.exists(debt.getUxid())) {
                                    debtRecyclerAdapter.update(debt);
                                } else {
                                    debtRecyclerAdapter.add(debt);
                                }
                            }
                            imageEmpty.setVisibility(View.GONE);
                        } else {
                            // Only this list reply shows imageEmpty for an empty page. Search
                            // replies leave it as it was.
                            imageEmpty.setVisibility(View.VISIBLE);
                        }

                        // Saved only after debt_list has parsed and every row has merged, so a
                        // reply whose list fails to parse never replaces the cache. The whole raw
                        // body is stored, including total_pending, which the cache step also
                        // reads.
                        appPreferences.saveString("debt_list", json);
                    } catch (JSONException e) {
                    }

                    double total_pending = object.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                } catch (JSONException e) { }
                // Runs after the list is painted, so any queued text is sent only once this result
                // is on screen.
                runPendingSearch();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                onSearch = false;
                progressView.setVisibility(View.GONE);

                // Only this failure path shows a toast. The rows already merged from the cache
                // stay visible.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }

    /**
     * Appends the next page of the unfiltered list by sending the current row count as last_count,
     * so 20 rows held sends 20, while the first-page calls send 0. It takes no listRequest number
     * and never clears the adapter, so returned rows are merged by uxid and rows already present
     * are updated.
     */
    private void dataLoadOlder() {
        int count = debtRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(this.mContext));
        RequestParams rp = new RequestParams();
        rp.put("last_count", count);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-host.example/staf_api/pending/debt_list/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressView.setVisibility(View.GONE);

                String json = new String(bytes);
                try {
                    JSONObject object = new JSONObject(json);

                    try {
                        String debt_list = object.getString("debt_list");
                        JSONArray jsonArray = new JSONArray(debt_list);
                        // An empty page adds nothing and leaves imageEmpty untouched. Only the
                        // total is refreshed.
                        if (jsonArray.length() > 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                String json_object = jsonArray.getString(index);
                                Debt debt = new Debt(json_object);
                                if (debtRecyclerAdapter.exists(debt.getUxid())) {
                                    debtRecyclerAdapter.update(debt);
                                } else {
                                    debtRecyclerAdapter.add(debt);
                                }
                            }
                        }
                    } catch (JSONException e) { }

                    // Paging replies also refresh the total whenever they carry the field.
                    double total_pending = object.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // This failure only hides the spinner, with no toast, unlike the first-page list
                // failure.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }

    /**
     * Follows the same first-page flow as the network half of dataLoad, but against the search
     * endpoint with searchText sent as search. There is no cache step and the reply is never
     * saved, so the stored cache always stays an unfiltered list reply.
     */
    private void dataSearch() {
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(this.mContext));
        RequestParams rp = new RequestParams();
        rp.put("last_count", 0);
        // searchText is read when the request is built. Text typed afterwards is handled by the
        // pending mechanism rather than by changing this request.
        rp.put("search", searchText);
        final int request = ++listRequest;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-host.example/staf_api/pending/debt_search/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                onSearch = false;
                if (request != listRequest) {
                    return;
                }

                // Clearing here drops rows from the unfiltered list or from earlier searches, so
                // only rows from this reply remain.
                debtRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);

                String json = new String(bytes);
                try {
                    JSONObject object = new JSONObject(json);

                    try {
                        String debt_list = object.getString("debt_list");
                        JSONArray jsonArray = new JSONArray(debt_list);
                        if (jsonArray.length() > 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                String json_object = jsonArray.getString(index);
                                Debt debt = new Debt(json_object);
                                if (debtRecyclerAdapter.exists(debt.getUxid())) {
                                    debtRecyclerAdapter.update(debt);
                                } else {
                                    debtRecyclerAdapter.add(debt);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }

                    double total_pending = object.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                } catch (JSONException e) { }
                // Queued text is sent only after this reply is painted, which keeps one typed
                // search in flight at a time.
                runPendingSearch();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The failure clears onSearch without a toast and then lets any queued text try
                // again.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }

    /**
     * Paging counterpart of dataSearch. It sends the adapter's row count as last_count together
     * with the current searchText, takes no listRequest number, and merges returned rows by uxid
     * without clearing.
     */
    private void dataSearchOlder() {
        int count = debtRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(this.mContext));
        RequestParams rp = new RequestParams();
        rp.put("last_count", count);
        rp.put("search", searchText);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-host.example/staf_api/pending/debt_search/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressView.setVisibility(View.GONE);

                String json = new String(bytes);
                try {
                    JSONObject object = new JSONObject(json);

                    try {
                        String debt_list = object.getString("debt_list");
                        JSONArray jsonArray = new JSONArray(debt_list);
                        if (jsonArray.length() > 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                String json_object = jsonArray.getString(index);
                                Debt debt = new Debt(json_object);
                                if (debtRecyclerAdapter.exists(debt.getUxid())) {
                                    debtRecyclerAdapter.update(debt);
                                } else {
                                    debtRecyclerAdapter.add(debt);
                                }
                            }
                        }
                    } catch (JSONException e) { }

                    double total_pending = object.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int i) {

            }
        });
    }

    /**
     * Picks the bottom-sheet menu from the row's payment status: exactly UNPAID gets
     * sika_sheet_debt, and any other value gets the paid sheet. The listener below handles items
     * by id, so an item missing from the chosen sheet is never reached.
     */
    private void option(final Debt debt) {
        int menu = 0;

        if(debt.getPaymentStatus().equals("UNPAID")) {
            menu = R.menu.sika_sheet_debt;
        } else {
            menu = R.menu.sika_sheet_debt_paid;
        }

        // The sheet is titled with the contact's real name, and the listener receives the chosen
        // item's id as which.
        new BottomSheet.Builder(getActivity()).title(debt.getContactRealname()).sheet(menu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.history:
                        // The history page can change payments, so its update callback reloads the
                        // first page.
                        new PaymentDebtHistoryPage(mContext).open(debt, new PaymentDebtHistoryPage.OnHistory() {
                            @Override
                            public void onUpdate() {
                                dataLoad();
                            }
                        });
                        break;
                    case R.id.paid:
                        // Nothing is sent until the user confirms, and onNo does nothing.
                        new Confirm(mContext).open("YA", "TIDAK", "Set LUNAS digunakan untuk mengabaikan Hutang sehingga tidak terakumulasi dalam laporan keuangan Total Saldo. Yakin ingin set LUNAS untuk hutang " + debt.getContactRealname() + " ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                AsyncHttpClient client = new AsyncHttpClient();

                                client.setCookieStore(new PersistentCookieStore(mContext));
                                RequestParams rp = new RequestParams();
                                // Only the debt's uxid is sent. The new state is taken from the
                                // reloaded list rather than set locally.
                                rp.put("debt_uxid", debt.getUxid());
                                client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-host.example/staf_api/pending/debt_payment_paid/", rp, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        progressView.setVisibility(View.GONE);

                                        String json = new String(bytes);
                                        try {
                                            JSONObject object = new JSONObject(json);

                                            try {
                                                // The server's message is shown whether or not the
                                                // status is OK. A reply without a message skips the
                                                // toast but still checks the status.
                                                String message = object.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) { }

                                            // Only an OK status triggers dataLoad, which refetches
                                            // the first page so the row's new status and the total
                                            // appear. A reply without a status field falls into
                                            // the catch and nothing reloads.
                                            if(object.getString("status").equals("OK")) {
                                                dataLoad();
                                            }
                                        } catch (JSONException e) {}
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        // A failure only hides the spinner, and the row keeps its
                                        // old status on screen.
                                        progressView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onRetry(int i) {

                                    }
                                });
                            }

                            @Override
                            public void onNo() {
                            }
                        });
                        break;
                    case R.id.unpaid:
                        // Mirrors the paid branch against the unpaid endpoint, with the same
                        // confirmation, message toast and reload on an OK status.
                        new Confirm(mContext).open("YA", "TIDAK", "Sistem akan mengecek ulang status pembayaran. Yakin Set Belum LUNAS untuk hutang " + debt.getContactRealname() + " ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                AsyncHttpClient client = new AsyncHttpClient();

                                client.setCookieStore(new PersistentCookieStore(mContext));
                                RequestParams rp = new RequestParams();
                                rp.put("debt_uxid", debt.getUxid());
                                client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-host.example/staf_api/pending/debt_payment_unpaid/", rp, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        progressView.setVisibility(View.GONE);

                                        String json = new String(bytes);
                                        try {
                                            JSONObject object = new JSONObject(json);

                                            try {
                                                String message = object.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) { }

                                            if(object.getString("status").equals("OK")) {
                                                dataLoad();
                                            }
                                        } catch (JSONException e) {}
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        progressView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onRetry(int i) {

                                    }
                                });
                            }

                            @Override
                            public void onNo() {
                            }
                        });
                        break;

                    case R.id.payment:
                        // After a payment is saved, the list reloads and the history page opens
                        // for the same debt, and each update there reloads again.
                        new PaymentDebtForm(mContext).open(debt, new PaymentDebtForm.OnPay() {
                            @Override
                            public void onFinish() {
                                dataLoad();

                                new PaymentDebtHistoryPage(mContext).open(debt, new PaymentDebtHistoryPage.OnHistory() {
                                    @Override
                                    public void onUpdate() {
                                        dataLoad();
                                    }
                                });
                            }
                        });
                        break;

                    case R.id.delete:
                        new Confirm(mContext).open("YA", "TIDAK", "Yakin ingin hapus untuk hutang " + debt.getContactRealname() + " ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                AsyncHttpClient client = new AsyncHttpClient();

                                client.setCookieStore(new PersistentCookieStore(mContext));
                                RequestParams rp = new RequestParams();
                                rp.put("debt_uxid", debt.getUxid());
                                // Posts only the uxid. Unlike the paid and unpaid actions, an OK
                                // reply edits the adapter directly instead of reloading.
                                client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-host.example/staf_api/pending/debt_delete/", rp, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        progressView.setVisibility(View.GONE);

                                        String json = new String(bytes);
                                        try {
                                            JSONObject object = new JSONObject(json);

                                            try {
                                                String message = object.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) { }

                                            // The row is removed locally by uxid, and the empty
                                            // image appears when it was the last row. The cached
                                            // reply in preferences is not rewritten here, so a
                                            // later dataLoad merges the deleted row back from the
                                            // cache until its network reply clears the list.
                                            if(object.getString("status").equals("OK")) {
                                                debtRecyclerAdapter.delete(debt.getUxid());
                                                if (debtRecyclerAdapter.getCount() == 0) {
                                                    imageEmpty.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } catch (JSONException e) {}
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        // A failure only hides the spinner, and the row stays in
                                        // the list.
                                        progressView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onRetry(int i) {

                                    }
                                });
                            }

                            @Override
                            public void onNo() {
                            }
                        });
                        break;
                }
            }
        }).show();
    }
}
