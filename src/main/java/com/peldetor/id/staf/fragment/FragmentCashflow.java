/*
 * Shows a list of cashflow entries with in, out and balance totals fetched from a backend over
 * HTTP POST, and lets staff filter it by cashbox, search it, load further pages, open the source
 * transaction or delete an entry. onCreateView reads the login roles from preferences, wires the
 * cashbox picker, the search field and an endless scroll listener, and starts the first load. Full
 * loads and searches replace the list and are tagged by the listRequest counter so only the newest
 * answer is drawn, while the older-page loaders append, using the adapter's row count as offset.
 * The onSearch and searchPending flags collapse rapid typing into one request at a time, and
 * runPendingSearch sends the latest text once the request in flight has answered.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.BuyViewActivity;
import com.peldetor.id.staf.activity.RbuyViewActivity;
import com.peldetor.id.staf.activity.RsellViewActivity;
import com.peldetor.id.staf.activity.SellViewActivity;
import com.peldetor.id.staf.adapter.CashflowRecyclerAdapter;
import com.peldetor.id.staf.controller.BalanceAddForm;
import com.peldetor.id.staf.controller.BalanceReduceForm;
import com.peldetor.id.staf.controller.BalanceTransferForm;
import com.peldetor.id.staf.controller.CashboxPickModal;
import com.peldetor.id.staf.controller.FinancialExpenseForm;
import com.peldetor.id.staf.controller.FinancialIncomeForm;
import com.peldetor.id.staf.controller.ReceivableForm;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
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
 * A fragment that owns its list, totals and progress view, and talks to the backend itself. Every
 * request handler here writes to these views directly.
 */
public class FragmentCashflow extends Fragment {

    /**
     * Set in onCreate and again in onCreateView from getActivity(). It serves as the context for
     * every client, cookie store, toast, form and intent below.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Built in onCreateView from the "login_detail" preference string. Role getters on it are
     * compared with "1" to show menu items and to allow deletes.
     */
    LoginDetail loginDetail;

    /**
     * Trimmed text of the search field. Every branch that picks between the list endpoint and the
     * search endpoint tests whether this is empty, so a field holding only spaces loads the plain
     * list.
     */
    String searchText = "";
    /**
     * The picked cashbox name, or empty when none is picked. Every request sends it as
     * "cashbox_name" only when it is non-empty, so empty means no filter.
     */
    String mCashboxName = "";
    /**
     * True while a full load or search started by typing, the first load or runPendingSearch is in
     * flight.
     */
    boolean onSearch = false;
    /**
     * Set when a keystroke arrives while onSearch is true, so runPendingSearch knows to send one
     * more request for the latest text.
     */
    boolean searchPending = false;
    /**
     * Counts full loads and searches. Each captures its own number, and an answer whose number no
     * longer matches is dropped, so only the newest request replaces the list. For example, if
     * load #3 answers after search #4 has started, load #3 is ignored.
     */
    int listRequest = 0;

    TextView txtCashflowIn, txtCashflowOut, txtCashflowBalance;
    /**
     * The one progress indicator for every request here. Each onStart shows it and each handler
     * hides it, so whichever handler runs last sets what the user sees.
     */
    ProgressView progressView;

    CashflowRecyclerAdapter cashflowRecyclerAdapter;


    /**
     * Records the activity as context and calls setHasOptionsMenu(true), without which the
     * framework never calls onCreateOptionsMenu or onOptionsItemSelected for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setHasOptionsMenu(true);
    }

    /**
     * The forms that save money movements, each shown only to staff whose role allows it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_cashflow, menu);
        // loginDetail is only assigned in onCreateView, so these checks rely on the view having
        // been created before the menu is built. An item stays visible only when its role value is
        // exactly "1".
        menu.findItem(R.id.menu_income).setVisible(loginDetail.getRoleFormFinIncome().equals("1"));
        menu.findItem(R.id.menu_expense).setVisible(loginDetail.getRoleFormFinExpense().equals("1"));
        menu.findItem(R.id.menu_balance_add).setVisible(loginDetail.getRoleFormFinAdd().equals("1"));
        menu.findItem(R.id.menu_balance_reduce).setVisible(loginDetail.getRoleFormFinReduce().equals("1"));
        menu.findItem(R.id.menu_balance_transfer).setVisible(loginDetail.getRoleFormFinTransfer().equals("1"));
        menu.findItem(R.id.menu_receivable).setVisible(loginDetail.getRolePageFinReceivable().equals("1"));
    }

    /**
     * Opens the form that matches the tapped item and returns true to mark the tap handled.
     * Unknown items go to the superclass. Only the receivable form gets a save callback, so saving
     * income, expense or balance forms does not reload this list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_income) new FinancialIncomeForm(mContext).open();
        else if (id == R.id.menu_expense) new FinancialExpenseForm(mContext).open();
        else if (id == R.id.menu_balance_add) new BalanceAddForm(mContext).open();
        else if (id == R.id.menu_balance_reduce) new BalanceReduceForm(mContext).open();
        else if (id == R.id.menu_balance_transfer) new BalanceTransferForm(mContext).open();
        else if (id == R.id.menu_receivable) new ReceivableForm(mContext).open(new ReceivableForm.OnSave() {
            @Override
            public void onFinish() {
                // A reload on save clears the list and starts again from the first page with the
                // current cashbox filter.
                cashflowLoad();
            }
        });
        else return super.onOptionsItemSelected(item);
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the screen and starts the first list request. Preferences are read here rather than
     * in onCreate, so the role checks in the menu and in the delete option use the login detail
     * stored when the view was last created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();

        appPreferences = new AppPreferences(mContext);
        // The default is an empty string when no login detail has been stored.
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // Sets the screen title through AppMessageSender rather than through the activity's action
        // bar directly.
        appMessageSender.setActionBarTitle("Arus Uang");

        View v =  inflater.inflate(R.layout.sika_f_fragment_cashflow, container, false);
        // Forces the root view to fill its parent in both directions, whatever the layout file
        // declares.
        v.setLayoutParams(new ViewGroup.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) v.findViewById(R.id.progressView);
        txtCashflowIn = (TextView) v.findViewById(R.id.txtCashflowIn);
        txtCashflowOut = (TextView) v.findViewById(R.id.txtCashflowOut);
        txtCashflowBalance = (TextView) v.findViewById(R.id.txtCashflowBalance);

        // Final so the picker callbacks below can relabel the button.
        final Button buttonCashbox = (Button) v.findViewById(R.id.buttonCashbox);
        buttonCashbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both outcomes of the picker reload from the first page. A pick filters by the
                // chosen name, and a cancel clears the filter and restores the default label.
                // Either way the search endpoint is used when there is search text and the plain
                // list otherwise.
                new CashboxPickModal(mContext).open(new CashboxPickModal.OnPick() {
                    @Override
                    public void onClick(Cashbox cashbox) {
                        // Only the name is kept; it is what the backend receives as
                        // "cashbox_name".
                        mCashboxName = cashbox.getName();
                        buttonCashbox.setText(mCashboxName);

                        if (!TextUtils.isEmpty(searchText)) {
                            cashflowSearch();
                        } else {
                            cashflowLoad();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling is how the user removes a filter, since an empty name is
                        // never sent.
                        mCashboxName = "";
                        buttonCashbox.setText("PILIH CASHBOX");

                        if (!TextUtils.isEmpty(searchText)) {
                            cashflowSearch();
                        } else {
                            cashflowLoad();
                        }
                    }
                });
            }
        });

        // search field
        EditText searchField = (EditText) v.findViewById(R.id.edtSearch);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed. Returning true keeps the default
                // action from running, and any other action returns false so the platform handles
                // it.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        cashflowSearch();
                    } else {
                        cashflowLoad();
                    }
                    return true;
                }

                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {
                // The text is captured here, before afterTextChanged runs, so the request fired
                // there already sees the new value. Trimming means leading and trailing spaces
                // never reach the backend.
                searchText = s.toString().trim();
            }
            public void afterTextChanged(Editable editable) {
                // The onSearch flag lets only one request start per burst of typing: it is set
                // here and cleared only by the success or failure handlers of cashflowLoad and
                // cashflowSearch, so keystrokes that arrive while that request is in flight are
                // sent when it ends. The older-page loaders never touch the flag.
                if (!onSearch) {
                    onSearch = true;

                    if (!TextUtils.isEmpty(searchText)) {
                        cashflowSearch();
                    } else {
                        cashflowLoad();
                    }
                } else {
                    searchPending = true;
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The listener calls onLoadMore as the user nears the end of the list. The page and
        // totalItemsCount it passes are not used; the offset is taken from the adapter's row count
        // instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The endpoint is chosen from the search text at scroll time, so the next page
                // matches what the visible list was loaded with, as long as the text has not
                // changed since.
                if (TextUtils.isEmpty(searchText)) {
                    cashflowLoadOlder();
                } else {
                    cashflowSearchOlder();
                }
            }
        });
        // The adapter starts empty and is filled, cleared and pruned only by the request handlers
        // below.
        cashflowRecyclerAdapter = new CashflowRecyclerAdapter(mContext, new ArrayList<Cashflow>());
        recyclerView.setAdapter(cashflowRecyclerAdapter);

        // Tapping a row opens the bottom sheet of actions for that entry.
        cashflowRecyclerAdapter.setOnItemClickListener(new CashflowRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Cashflow cashflow) {
                option(cashflow);
            }
        });

        // The first load runs without a cashbox filter or search text, because both start empty.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        cashflowLoad();

        return v;
    }


    /**
     * Sends one deferred request once the one in flight has finished. It runs only when a
     * keystroke was deferred and nothing holds the flag. Clearing searchPending first and setting
     * onSearch before the call makes this the new owner. For example, typing "a" then "ab" quickly
     * starts a search for "a", and "ab" is only recorded as pending; when "a" answers, this sends
     * one search for "ab".
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            // The branch reads searchText now, not at the time of the deferred keystroke, so only
            // the latest text is sent.
            if (!TextUtils.isEmpty(searchText)) {
                cashflowSearch();
            } else {
                cashflowLoad();
            }
        }
    }

    /**
     * Loads the first page of the unsearched list, filtered by cashbox when one is picked, and
     * replaces the list and totals with the answer. It is called on first view, after typing or a
     * search action that left the text empty, after a cashbox pick or cancel, and when a
     * receivable is saved.
     */
    private void cashflowLoad() {

        AsyncHttpClient client = new AsyncHttpClient();

        // Each call builds a new client, and the cookie store carries the cookies saved in the
        // app's preferences so the backend sees the logged-in session.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        final RequestParams rp = new RequestParams();

        if(!TextUtils.isEmpty(mCashboxName)) rp.put("cashbox_name", mCashboxName);
        // An offset of 0 asks for the first page; the older-page loader sends the current row
        // count here instead.
        rp.put("last_count", 0);


        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        // Taking a new number makes every earlier load or search stale, even one still in flight.
        final int request = ++listRequest;
        client.post(
                protocolHost + "staf-backend.example/staf_api/cashflow/cashflow_list/", rp,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                        progressView.setVisibility(View.VISIBLE);
                    }

                    // The flag is cleared before the stale check, so a superseded answer still
                    // frees it. A stale answer then returns at once, leaving the list, the totals,
                    // the progress view and any pending search as they are.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // called when response HTTP status is "200 OK"

                        onSearch = false;
                        if (request != listRequest) {
                            return;
                        }
                        // Clearing before parsing means a body that cannot be parsed leaves an
                        // empty list, while the totals keep their previous text.
                        cashflowRecyclerAdapter.clear();

                        progressView.setVisibility(View.GONE);

                        String response = new String(responseBody);

                        try {
                            JSONObject jObj = new JSONObject(response);

                            try {
                                // The list is read with getString and parsed again, so the field
                                // may hold either a JSON array or a string of array JSON. A
                                // missing field or a bad row ends the loop, keeping the rows added
                                // so far, and the totals below are still read.
                                String cashflowListString = jObj.getString("cashflow_list");

                                JSONArray cashflowListArray = new JSONArray(cashflowListString);
                                if (cashflowListArray.length() > 0) {
                                    for (int i = 0; i < cashflowListArray.length(); i++) {
                                        String cashflowString = cashflowListArray.getString(i);
                                        Cashflow cashflow = new Cashflow(cashflowString);
                                        // Rows are keyed by uxid, so a uxid that appears twice in
                                        // one answer updates the earlier row instead of adding a
                                        // second one.
                                        if (cashflowRecyclerAdapter.exists(cashflow.getUxid())) {
                                            cashflowRecyclerAdapter.update(cashflow);
                                        } else {
                                            cashflowRecyclerAdapter.add(cashflow);
                                        }
                                    }
                                }

                            }
                            catch (JSONException je) {}

                            // Each total has its own try, so a missing in or out value leaves just
                            // that figure showing its previous text.
                            try {
                                double cashflowIn = jObj.getDouble("cashflow_in");
                                txtCashflowIn.setText(StringFunc.toRupiah(cashflowIn));
                            }
                            catch (JSONException je) {}

                            try {
                                double cashflowOut = jObj.getDouble("cashflow_out");
                                txtCashflowOut.setText(StringFunc.toRupiah(cashflowOut));
                            }
                            catch (JSONException je) {}

                            // The balance has no inner try, so if it is missing the outer catch is
                            // reached. As it is read last, nothing else is skipped.
                            double cashflowBalance = jObj.getDouble("cashflow_balance");
                            txtCashflowBalance.setText(StringFunc.toRupiah(cashflowBalance));

                        } catch (JSONException e) {
                        }
                        // Runs after the list and totals are drawn, so a deferred keystroke starts
                        // its request only once this answer is on screen.
                        runPendingSearch();
                    }

                    // A failed load keeps the old rows and totals, tells the user the connection
                    // failed, and still frees the flag and sends any deferred search.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // called when the request fails
                        onSearch = false;

                        progressView.setVisibility(View.GONE);

                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                        runPendingSearch();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                }
        );
    }

    /**
     * Appends the next page of the unsearched list. It uses neither listRequest nor the onSearch
     * flag, so it never discards an answer and never starts a deferred search.
     */
    private void cashflowLoadOlder() {

        // The adapter's row count is the offset. For example, with 20 rows shown the request asks
        // the backend for rows after the first 20.
        int last_count = cashflowRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        final RequestParams rp = new RequestParams();

        if(!TextUtils.isEmpty(mCashboxName)) rp.put("cashbox_name", mCashboxName);
        rp.put("last_count", last_count);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        // Same endpoint and parameters as cashflowLoad except for the offset.
        client.post(
                protocolHost + "staf-backend.example/staf_api/cashflow/cashflow_list/", rp,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                        progressView.setVisibility(View.VISIBLE);
                    }

                    // The adapter is not cleared, so new rows are appended. A uxid already shown
                    // is updated in place, so rows repeated across pages are not listed twice. The
                    // totals from this answer replace the ones on screen.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // called when response HTTP status is "200 OK"


                        progressView.setVisibility(View.GONE);

                        String response = new String(responseBody);

                        try {
                            JSONObject jObj = new JSONObject(response);

                            try {
                                String cashflowListString = jObj.getString("cashflow_list");

                                JSONArray cashflowListArray = new JSONArray(cashflowListString);
                                if (cashflowListArray.length() > 0) {
                                    for (int i = 0; i < cashflowListArray.length(); i++) {
                                        String cashflowString = cashflowListArray.getString(i);
                                        Cashflow cashflow = new Cashflow(cashflowString);
                                        if (cashflowRecyclerAdapter.exists(cashflow.getUxid())) {
                                            cashflowRecyclerAdapter.update(cashflow);
                                        } else {
                                            cashflowRecyclerAdapter.add(cashflow);
                                        }
                                    }
                                }

                            }
                            catch (JSONException je) {}

                            try {
                                double cashflowIn = jObj.getDouble("cashflow_in");
                                txtCashflowIn.setText(StringFunc.toRupiah(cashflowIn));
                            }
                            catch (JSONException je) {}

                            try {
                                double cashflowOut = jObj.getDouble("cashflow_out");
                                txtCashflowOut.setText(StringFunc.toRupiah(cashflowOut));
                            }
                            catch (JSONException je) {}

                            double cashflowBalance = jObj.getDouble("cashflow_balance");
                            txtCashflowBalance.setText(StringFunc.toRupiah(cashflowBalance));

                        } catch (JSONException e) {
                        }

                       }

                    // A failed page only hides the progress view, with no message, and keeps the
                    // rows already shown.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // called when the request fails

                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                }
        );
    }


    /**
     * Searches from the first page with the current text and cashbox filter, and replaces the list
     * and totals with the answer. It is called when there is search text after typing, a keyboard
     * search action, a cashbox pick or cancel, or a deferred keystroke.
     */
    private void cashflowSearch() {

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        final RequestParams rp = new RequestParams();

        if(!TextUtils.isEmpty(mCashboxName)) rp.put("cashbox_name", mCashboxName);
        rp.put("last_count", 0);
        // The text is already trimmed and is sent only because the caller found it non-empty.
        rp.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        // Shares its counter with cashflowLoad, so switching between an empty and a non-empty
        // field drops whichever of the two answers is older.
        final int request = ++listRequest;
        client.post(
                protocolHost + "staf-backend.example/staf_api/cashflow/cashflow_search/", rp,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                        progressView.setVisibility(View.VISIBLE);
                    }

                    // Handles the answer the same way as cashflowLoad: it frees the flag, drops a
                    // stale answer, clears and refills the list, rewrites the totals and then runs
                    // any deferred search.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // called when response HTTP status is "200 OK"
                        onSearch = false;
                        if (request != listRequest) {
                            return;
                        }
                        cashflowRecyclerAdapter.clear();

                        progressView.setVisibility(View.GONE);

                        String response = new String(responseBody);

                        try {
                            JSONObject jObj = new JSONObject(response);

                            try {
                                String cashflowListString = jObj.getString("cashflow_list");

                                JSONArray cashflowListArray = new JSONArray(cashflowListString);
                                if (cashflowListArray.length() > 0) {
                                    for (int i = 0; i < cashflowListArray.length(); i++) {
                                        String cashflowString = cashflowListArray.getString(i);
                                        Cashflow cashflow = new Cashflow(cashflowString);
                                        if (cashflowRecyclerAdapter.exists(cashflow.getUxid())) {
                                            cashflowRecyclerAdapter.update(cashflow);
                                        } else {
                                            cashflowRecyclerAdapter.add(cashflow);
                                        }
                                    }
                                }

                            }
                            catch (JSONException je) {}

                            try {
                                double cashflowIn = jObj.getDouble("cashflow_in");
                                txtCashflowIn.setText(StringFunc.toRupiah(cashflowIn));
                            }
                            catch (JSONException je) {}

                            try {
                                double cashflowOut = jObj.getDouble("cashflow_out");
                                txtCashflowOut.setText(StringFunc.toRupiah(cashflowOut));
                            }
                            catch (JSONException je) {}

                            double cashflowBalance = jObj.getDouble("cashflow_balance");
                            txtCashflowBalance.setText(StringFunc.toRupiah(cashflowBalance));

                        } catch (JSONException e) {
                        }
                        runPendingSearch();
                    }

                    // This failure handler resets the flag and hides the progress view, with
                    // no toast, unlike the failure handler in cashflowLoad.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // called when the request fails
                        onSearch = false;

                        progressView.setVisibility(View.GONE);
                        runPendingSearch();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                }
        );
    }

    /**
     * Appends the next page of search results, using the adapter's row count as offset and the
     * search text as it is now. Like cashflowLoadOlder, it uses neither the request counter nor
     * the onSearch flag.
     */
    private void cashflowSearchOlder() {

        // The offset counts every row currently shown. For example, with 15 search rows on screen
        // the backend is asked for matches after the first 15.
        int last_count = cashflowRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        final RequestParams rp = new RequestParams();

        if(!TextUtils.isEmpty(mCashboxName)) rp.put("cashbox_name", mCashboxName);
        rp.put("last_count", last_count);
        rp.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        client.post(
                protocolHost + "staf-backend.example/staf_api/cashflow/cashflow_search/", rp,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started

                        progressView.setVisibility(View.VISIBLE);
                    }

                    // Appends or updates rows by uxid without clearing, and replaces the totals
                    // with the figures from this answer.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // called when response HTTP status is "200 OK"


                        progressView.setVisibility(View.GONE);

                        String response = new String(responseBody);

                        try {
                            JSONObject jObj = new JSONObject(response);

                            try {
                                String cashflowListString = jObj.getString("cashflow_list");

                                JSONArray cashflowListArray = new JSONArray(cashflowListString);
                                if (cashflowListArray.length() > 0) {
                                    for (int i = 0; i < cashflowListArray.length(); i++) {
                                        String cashflowString = cashflowListArray.getString(i);
                                        Cashflow cashflow = new Cashflow(cashflowString);
                                        if (cashflowRecyclerAdapter.exists(cashflow.getUxid())) {
                                            cashflowRecyclerAdapter.update(cashflow);
                                        } else {
                                            cashflowRecyclerAdapter.add(cashflow);
                                        }
                                    }
                                }

                            }
                            catch (JSONException je) {}

                            try {
                                double cashflowIn = jObj.getDouble("cashflow_in");
                                txtCashflowIn.setText(StringFunc.toRupiah(cashflowIn));
                            }
                            catch (JSONException je) {}

                            try {
                                double cashflowOut = jObj.getDouble("cashflow_out");
                                txtCashflowOut.setText(StringFunc.toRupiah(cashflowOut));
                            }
                            catch (JSONException je) {}

                            double cashflowBalance = jObj.getDouble("cashflow_balance");
                            txtCashflowBalance.setText(StringFunc.toRupiah(cashflowBalance));

                        } catch (JSONException e) {
                        }

                    }

                    // A failure only hides the progress view; the rows already shown stay.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // called when the request fails

                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                }
        );
    }



    /**
     * Shows a bottom sheet of actions for one entry, titled with its detail text. View opens the
     * transaction the entry came from, and delete asks for confirmation and then removes the entry
     * on the backend and in the list.
     */
    private void option(final Cashflow cashflow) {
        int menuRes = R.menu.sika_sheet_cashflow;
        // Only the four transaction types SELL, BUY, RSELL and RBUY get the sheet that includes a
        // view item; other entries get the base sheet.
        if(cashflow.getType().equals("SELL") || cashflow.getType().equals("BUY") || cashflow.getType().equals("RSELL") || cashflow.getType().equals("RBUY"))
            menuRes = R.menu.sika_sheet_cashflow_with_view;

        new BottomSheet.Builder(getActivity()).title(cashflow.getDetail()).sheet(menuRes).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sheet reports the tapped menu item's id as which, so these branches match
                // the menu resource ids.
                if (which == R.id.view) {

                        // The four type checks cannot both match one entry, so at most one screen
                        // opens. Each receives the entry's reference uxid as "transaction_uxid",
                        // not the entry's own uxid, and opens without an animation.
                        if (cashflow.getType().equals("SELL")) {
                            Intent viewSellIntent = new Intent(mContext, SellViewActivity.class);
                            viewSellIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            viewSellIntent.putExtra("transaction_uxid", cashflow.getReferenceUxid());
                            startActivity(viewSellIntent);
                        }

                        if (cashflow.getType().equals("BUY")) {
                            Intent viewBuyIntent = new Intent(mContext, BuyViewActivity.class);
                            viewBuyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            viewBuyIntent.putExtra("transaction_uxid", cashflow.getReferenceUxid());
                            startActivity(viewBuyIntent);
                        }

                        if (cashflow.getType().equals("RSELL")) {
                            Intent viewRsellIntent = new Intent(mContext, RsellViewActivity.class);
                            viewRsellIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            viewRsellIntent.putExtra("transaction_uxid", cashflow.getReferenceUxid());
                            startActivity(viewRsellIntent);
                        }

                        if (cashflow.getType().equals("RBUY")) {
                            Intent viewRbuyIntent = new Intent(mContext, RbuyViewActivity.class);
                            viewRbuyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            viewRbuyIntent.putExtra("transaction_uxid", cashflow.getReferenceUxid());
                            startActivity(viewRbuyIntent);
                        }

                } else if (which == R.id.delete) {

                        // The delete right is checked when the item is tapped, not when the sheet
                        // is built, so the item stays in the sheet and a user without the right
                        // gets a toast instead.
                        if(loginDetail.getRoleDelete().equals("1")) {
                            final Confirm confirm = new Confirm(mContext);
                            // The request is sent only from onYes; choosing no closes the dialog
                            // and does nothing.
                            confirm.open("YA", "TIDAK", "Yakin ingin hapus arus uang " + cashflow.getDetail() + " ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    AsyncHttpClient client = new AsyncHttpClient();

                                    PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                    client.setCookieStore(myCookieStore);

                                    final RequestParams rp = new RequestParams();
                                    // Deletion identifies the entry by its own uxid.
                                    rp.put("cashflow_uxid", cashflow.getUxid());

                                    AppPreferences appPreferences = new AppPreferences(mContext);
                                    String protocolHost = appPreferences.getString("protocolHost", "https://");
                                    // Uses the same cookie store and protocol preference as the
                                    // list requests, so the same session is sent.
                                    client.post(protocolHost + "staf-backend.example/staf_api/cashflow/cashflow_delete/", rp, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // called before request is started
                                            progressView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            // called when response HTTP status is "200 OK"
                                            progressView.setVisibility(View.GONE);

                                            String response = new String(responseBody);

                                            try {

                                                JSONObject jObj = new JSONObject(response);
                                                try {
                                                    // The backend's message is shown whatever the
                                                    // status, and a missing message is ignored.
                                                    String message = jObj.getString("message");
                                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                                                } catch (JSONException ex) {}

                                                // A missing status goes to the outer catch and the
                                                // row stays. Only "OK" removes it.
                                                String status = jObj.getString("status");
                                                if (status.equals("OK")) {
                                                    // Only the row is removed from the adapter; the in,
                                                    // out and balance totals keep their text until the
                                                    // next load or search.
                                                    cashflowRecyclerAdapter.delete(cashflow.getUxid());
                                                }

                                            } catch (JSONException ex) {
                                            }

                                        }

                                        // A failed delete keeps the row and only hides the
                                        // progress view, with no message.
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // called when the request fails
                                            progressView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {
                                            // called when request is retried
                                        }
                                    });

                                }

                                @Override
                                public void onNo() {
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                        }
                }
            }
        }).show();
    }


}
