/*
 * Shows a full-screen dialog listing transactions fetched by HTTP POST. The user can filter them
 * by typed or barcode-scanned text, and the row the user opens is handed back through OnSelect
 * before the dialog closes. open wires the views and starts the first-page load; text changes, the
 * search key and scans pick dataLoad or dataSearch by whether searchText is empty, and scrolling
 * down picks dataOlder or dataSearchOlder the same way. All four requests fill one shared
 * TransactionAdapter, merging rows by uxid, while onSearch, searchPending and requestId coordinate
 * overlapping requests so only the latest first page is shown.
 */
package com.peldetor.id.staf.controller;

import android.app.ActionBar;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.TransactionAdapter;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create it with a Context that can show dialogs, then call open; the views and adapter used by
 * the data methods exist only after open's build callback has run.
 */
public class SellDataOkPage {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Assigned in open's build callback; requests show it when they start and hide it in their
     * reply callbacks.
     */
    ProgressView progressView;
    LoginDetail loginDetail;

    /**
     * Backs the list view and is created in open, so none of the data methods may run before the
     * dialog is built.
     */
    TransactionAdapter transactionAdapter;
    /**
     * The row whose popup was last shown; set on row click and read when the popup's open item is
     * chosen.
     */
    Transaction selectedTransaction;

    /**
     * Set when a text change starts a request and cleared only by the first-page load or search
     * callbacks, so edits made while that request is pending start no further request; they set
     * searchPending, and searchDone then requests the latest text.
     */
    boolean onSearch = false;
    /**
     * Only a flag, so several edits made during one pending request collapse into a single
     * follow-up request for the final text.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed text of the search box, or the last scanned code; empty selects the plain list
     * endpoints, anything else the search endpoints.
     */
    String searchText = "";

    /**
     * Only reads stored login details; no views or requests exist until open is called.
     */
    public SellDataOkPage(Context context) {

        mContext = context;
        appPreferences = new AppPreferences(mContext);
        // Login details are parsed from the JSON text saved in preferences under login_detail.
        String store_detail_json = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(store_detail_json);
    }

    /**
     * onSelect receives the chosen transaction just before the dialog is dismissed.
     */
    public void open(final OnSelect onSelect) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Matching the parent in both directions makes the dialog fill the screen.
                dialog.layoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

                progressView = dialog.findViewById(R.id.progressView);

                final EditText edtSearch = dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard's search key reloads page one for the current text;
                        // returning true consumes it, and other actions fall through to default
                        // handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(searchText))
                                dataLoad();
                            else
                                dataSearch();

                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher(){
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimming means a query of only spaces, such as "   ", counts as empty
                        // and loads the unfiltered list.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Deferred while a first-page request is pending; the latest text is
                        // kept in searchText and searched once that request ends.
                        if (!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(searchText))
                                dataSearch();
                            else
                                dataLoad();
                        } else {
                            // Example: typing "a" and then "b" while a request is pending sets
                            // this twice but leads to one later request for "ab".
                            searchPending = true;
                        }
                    }
                });

                ImageButton buttonBarcode = dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without camera permission a tap only asks for it; no scan starts until
                        // the user taps again after granting it.
                        if (!PermissionUtils.isPermissionCamera(mContext))
                            PermissionUtils.openPermissionCamera(mContext);
                        else {
                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            barcodeScanner.open("SellDataOkPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String code) {

                                    searchText = code;
                                    // setText also runs the text watcher, which replaces
                                    // searchText with the trimmed code and may start or defer a
                                    // request; the direct dataSearch below takes a newer
                                    // requestId, so replies to earlier first-page requests are
                                    // dropped.
                                    edtSearch.setText(searchText);
                                    edtSearch.requestFocus();
                                    dataSearch();
                                }
                            });
                        }
                    }
                });

                ListView listView = dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener(){
                    @Override
                    public void onUpScrolling() {
                    }

                    @Override
                    public void onDownScrolling() {
                        // Paging continues whichever query produced the list: empty searchText
                        // pages the plain list, otherwise the search results.
                        if (TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                });

                // The adapter starts with no rows; the initial dataLoad at the end of this
                // callback fills it.
                transactionAdapter = new TransactionAdapter(mContext, R.layout.sika_a_transaction_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem currentItem = source.getMyPopupItem(pos);
                        String value = currentItem.getValue();

                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        Transaction transaction = selectedTransaction;
                        // Matches the value given to the item on row click, not its displayed
                        // label.
                        if (value.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        Transaction transaction = transactionAdapter.getItem(pos);
                        String recId = transaction.getUxid();

                        // Rows without a uxid get no popup and so cannot be opened.
                        if (!TextUtils.isEmpty(recId)) {
                            // The popup is rebuilt on every click so it holds exactly one item,
                            // for the tapped row.
                            myPopupOption.clear();
                            selectedTransaction = transaction;
                            MyPopupItem itemView = new MyPopupItem(pos, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(itemView);

                            myPopupOption.show(view);
                        }
                    }
                });

                edtSearch.requestFocus();
                // Set before the initial load so text typed while it runs is deferred until
                // searchDone.
                onSearch = true;
                dataLoad();
            }
        };
        // This layout supplies the view ids looked up in onBuildDone.
        builder.contentView(R.layout.sika_pg_transaction_ok_page);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Clears onSearch after a first-page response, or requests the text typed while it was set.
     */
    private void searchDone() {
        // First-page callbacks call this on both success and failure, and before their stale-reply
        // check, so a deferred edit is still requested even when the reply itself is dropped.
        onSearch = false;
        if (searchPending) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText))
                dataSearch();
            else
                dataLoad();
        }
    }

    private void dataLoad() {
        // Pre-increment gives this request a new number; if requestId was 3, this request is 4 and
        // any reply still owed to request 3 is ignored.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        // Cookies come from persistent storage, so the request carries whatever cookies earlier
        // requests stored.
        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(cookieStore);

        RequestParams params = new RequestParams();
        // A last_count of 0 asks for the first page.
        params.put("last_count", StringFunc.toStr(0));

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/transaction/transaction_sell_ok_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                searchDone();
                // A stale reply returns before touching the list or the progress view, leaving the
                // latest request's callbacks to hide it.
                if (id != requestId) {
                    return;
                }
                // The list is cleared only for the current request, so a first page replaces the
                // rows rather than extending them.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);

                String responInString = new String(response);
                try {
                    JSONObject data = new JSONObject(responInString);
                    // getString yields the field's JSON text, which is then parsed as an array.
                    String transaction_list = data.getString("transaction_list");

                    JSONArray JA = new JSONArray(transaction_list);
                    if (JA.length() > 0) {
                        for (int i = 0; i < JA.length(); i++) {
                            String transaction_json = JA.getString(i);
                            Transaction transaction = new Transaction(transaction_json);
                            // Rows are merged by uxid: a known uxid updates its row in place
                            // instead of adding a second one.
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }

                        }
                    }
                } catch (JSONException ex) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the rows already shown stay in the list.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    // Fetches the next page, offset by the rows already in the list
    private void dataOlder() {
        // Takes the current number without incrementing, so paging never invalidates a pending
        // first-page request, but a first-page request started later makes this reply stale.
        final int id = requestId;
        // The offset is the number of rows already shown: with 20 rows listed, last_count is 20,
        // asking for the rows after them.
        int last_count = transactionAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(cookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/transaction/transaction_sell_ok_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The progress view is hidden even for a stale reply, since no newer page request
                // is waiting on it here.
                progressView.setVisibility(View.GONE);
                // A page reply is dropped once a newer first page has been requested, because its
                // offset belonged to the old list.
                if (id != requestId) {
                    return;
                }

                String responInString = new String(response);
                try {
                    JSONObject data = new JSONObject(responInString);
                    String transaction_list = data.getString("transaction_list");

                    JSONArray JA = new JSONArray(transaction_list);
                    if (JA.length() > 0) {
                        for (int i = 0; i < JA.length(); i++) {
                            String transaction_json = JA.getString(i);
                            Transaction transaction = new Transaction(transaction_json);
                            // A row also on the previous page, for example after new rows shift
                            // the server's order, is updated rather than duplicated.
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }

                        }
                    }
                } catch (JSONException ex) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page changes nothing; scrolling down again retries with the same
                // offset.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataSearch() {
        // Like dataLoad, this starts a new first page and makes any older first-page or paging
        // reply stale.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(cookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // The text is captured at call time; edits made later are sent by later requests.
        params.put("search", searchText);

        // The search endpoint takes the same last_count paging as the list endpoint, plus the
        // search text.
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/transaction/transaction_sell_ok_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Same order as in dataLoad: clear onSearch, or send the deferred text, before
                // dropping a stale reply.
                searchDone();
                if (id != requestId) {
                    return;
                }
                // The search results replace whatever list was shown, plain or searched.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);

                String responInString = new String(response);
                try {
                    JSONObject data = new JSONObject(responInString);
                    String transaction_list = data.getString("transaction_list");

                    JSONArray JA = new JSONArray(transaction_list);
                    if (JA.length() > 0) {
                        for (int i = 0; i < JA.length(); i++) {
                            String transaction_json = JA.getString(i);
                            Transaction transaction = new Transaction(transaction_json);
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }

                        }
                    }
                } catch (JSONException ex) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataSearchOlder() {
        // Reuses the current requestId, so a newer search or reload makes this page reply stale.
        final int id = requestId;
        // The offset counts rows already shown for this search; 40 rows give last_count 40.
        int last_count = transactionAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(cookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        // Sends the current searchText, which matches the shown results unless the user has edited
        // it since.
        params.put("search", searchText);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/transaction/transaction_sell_ok_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                // A reply for an outdated search is dropped rather than appended to newer results.
                if (id != requestId) {
                    return;
                }

                String responInString = new String(response);
                try {
                    JSONObject data = new JSONObject(responInString);
                    String transaction_list = data.getString("transaction_list");

                    JSONArray JA = new JSONArray(transaction_list);
                    if (JA.length() > 0) {
                        for (int i = 0; i < JA.length(); i++) {
                            String transaction_json = JA.getString(i);
                            Transaction transaction = new Transaction(transaction_json);
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }

                        }
                    }
                } catch (JSONException ex) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed search page leaves the shown results unchanged.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives the row chosen through the popup's open item, called before the dialog is
     * dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }
}
