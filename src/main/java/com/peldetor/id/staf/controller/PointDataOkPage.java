/*
 * Shows a full-screen dialog that lists transactions from the list endpoint, filters them by typed
 * or scanned text through the search endpoint, loads more rows as the list is scrolled down, and
 * hands a picked row to the caller. open() wires the views and starts the first unfiltered load.
 * First-page fetches (dataLoad, dataSearch) take a new requestId and replace the adapter contents.
 * Older-page fetches (dataOlder, dataSearchOlder) reuse the current requestId and merge more rows
 * in. searchText chooses the endpoint in both cases. While typing, onSearch and searchPending
 * together with searchDone fold a burst of edits into one follow-up request, and any reply whose
 * id is no longer the latest is dropped.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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

public class PointDataOkPage {
    /**
     * Backs the list view and is rebuilt each time open runs; first-page replies clear it, and
     * every reply merges rows into it keyed by uxid.
     */
    TransactionAdapter transactionAdapter;
    Transaction selectedTransaction;

    ProgressView progressView;

    /**
     * Set before the initial load and before each keystroke-driven first-page request; searchDone
     * clears it when any first-page reply or failure arrives.
     */
    boolean onSearch = false;
    /**
     * Records that the text changed while onSearch was set; searchDone consumes it and requests
     * only the latest searchText, so ten keystrokes during one request lead to a single follow-up.
     */
    boolean searchPending = false;
    /**
     * Trimmed text of the search box; empty selects the list endpoint and non-empty the search
     * endpoint, for first pages and for scrolling alike.
     */
    String searchText = "";
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId = 0;

    AppPreferences appPreferences;
    Context mContext;
    LoginDetail loginDetail;

    /**
     * Reads the "login_detail" preference, with an empty string when it is absent; the same
     * AppPreferences supplies protocolHost for every request URL below.
     */
    public PointDataOkPage(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(mContext);
        String loginDetailPref = appPreferences.getString("login_detail", "");
        this.loginDetail = new LoginDetail(loginDetailPref);
    }

    /**
     * Receives the row chosen through the popup's "Buka" entry, just before the dialog is
     * dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }

    /**
     * Builds and shows the dialog; progressView and transactionAdapter are assigned in onBuildDone
     * before its closing dataLoad, so they are set before any request handler uses them.
     */
    public void open(final OnSelect onSelect) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // The keyboard search action neither checks nor sets onSearch, so it
                        // starts a request even while a typed one is waiting; its newer requestId
                        // makes its reply the one applied.
                        if(i == EditorInfo.IME_ACTION_SEARCH){
                            if(TextUtils.isEmpty(searchText)){
                                dataLoad();
                            }else{
                                dataSearch();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // For example "  abc " becomes "abc", and text of only spaces becomes
                        // empty, which selects the unfiltered list.
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The onSearch flag lets only one keystroke-driven request run at a time.
                        // While it is set, further edits still update searchText but start no
                        // request. The flag is cleared only in the success and failure callbacks
                        // of dataLoad and dataSearch, through searchDone, which then requests the
                        // text typed meanwhile.
                        if(!onSearch){
                            onSearch = true;
                            if(!TextUtils.isEmpty(searchText)){
                                dataSearch();
                            }else{
                                dataLoad();
                            }
                        }else{
                            searchPending = true;
                        }
                    }
                });
                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without camera permission this tap calls openPermissionCamera and starts
                        // no scan; scanning needs another tap.
                        if(PermissionUtils.isPermissionCamera(mContext)){
                            BarcodeScanner barcodeScanner= new BarcodeScanner(mContext);
                            barcodeScanner.open("PointDataOkPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String uxid) {
                                    // The scanned value is stored untrimmed and shown in the box;
                                    // the dataSearch below takes a fresh requestId, so its reply
                                    // replaces the list even if another first-page request is
                                    // still out.
                                    searchText = uxid;
                                    edtSearch.setText(searchText);
                                    edtSearch.requestFocus();
                                    dataSearch();
                                }
                            });
                        }else{
                            PermissionUtils.openPermissionCamera(mContext);
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // The mode is read at scroll time, so an empty box pages through the
                        // unfiltered list and any text pages through that search.
                        if(TextUtils.isEmpty(searchText)){
                            dataOlder();
                        }else{
                            dataSearchOlder();
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // Starts empty; rows come from the dataLoad at the end of onBuildDone.
                transactionAdapter = new TransactionAdapter(mContext, R.layout.sika_a_transaction_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem item = source.getMyPopupItem(pos);
                        String value = item.getValue();
                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        Transaction mTransaction = selectedTransaction;
                        if(value.equals("transaction_view")){
                            onSelect.onClick(mTransaction);
                            // The callback runs before the dismiss, so the caller has the row
                            // while the dialog is still open.
                            dialog.dismiss();
                        }
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Transaction transaction = transactionAdapter.getItem(i);
                        // Rows with an empty uxid open no popup and cannot be handed to the
                        // caller.
                        if(!TextUtils.isEmpty(transaction.getUxid())){
                            myPopupOption.clear();
                            selectedTransaction = transaction;
                            // The popup is cleared first, so it only ever holds this one entry.
                            MyPopupItem myPopupItem1 = new MyPopupItem(i, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(myPopupItem1);
                            myPopupOption.show(view);
                        }
                    }
                });

                edtSearch.requestFocus();
                // The initial unfiltered load runs once, when the dialog is built. It holds
                // onSearch like a typed request.
                onSearch = true;
                dataLoad();
            }
        };
        builder.contentView(R.layout.sika_pg_transaction_ok_page);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Clears onSearch after a first-page reply, or requests the text typed while it was pending.
     */
    private void searchDone() {
        onSearch = false;
        if(searchPending){
            searchPending = false;
            // onSearch is set again before the follow-up request, so edits made during it are
            // queued as pending instead of starting parallel requests.
            onSearch = true;
            if(!TextUtils.isEmpty(searchText)){
                dataSearch();
            }else{
                dataLoad();
            }
        }
    }

    /**
     * Fetches the first page of the unfiltered list, with last_count 0, under a new requestId; a
     * reply that is still current replaces the adapter contents.
     */
    private void dataLoad() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request attaches the cookies that PersistentCookieStore keeps for this context.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams parameter = new RequestParams();
        parameter.put("last_count", StringFunc.toStr(0));
        client.post(appPreferences.getString("protocolHost", "https://")+"staff-portal.example/staf_api/transaction/transaction_point_ok_list/", parameter, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // searchDone runs before the staleness check, so onSearch is released even for a
                // dropped reply; if it starts the pending request, requestId moves past id and
                // this reply gives way to the newer text.
                searchDone();
                // A stale reply returns before hiding progressView and leaves that to the newer
                // request.
                if(id != requestId){
                    return;
                }

                // The list is cleared before parsing, so a malformed reply leaves it empty or
                // holding only the rows parsed before the error.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);

                String response_str = new String(responseBody);
                try {
                    JSONObject result = new JSONObject(response_str);
                    // transaction_list is read as a string and parsed again as an array; each
                    // element is passed to Transaction as its own string.
                    String transaction_list = result.getString("transaction_list");
                    JSONArray transactions = new JSONArray(transaction_list);
                    if(transactions.length()>0){
                        for (int c = 0; c < transactions.length(); c++) {
                            String transactionStr = transactions.getString(c);
                            Transaction transaction = new Transaction(transactionStr);
                            // Rows merge by uxid: a uxid repeated within one reply updates the row
                            // already added instead of adding a second one.
                            if(transactionAdapter.exists(transaction.getUxid())){
                                transactionAdapter.update(transaction);
                            }else{
                                transactionAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure also goes through searchDone, so the flag is released and pending text
                // is still requested; the list keeps its previous rows.
                searchDone();

                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the next page of the unfiltered list and sends the current row count as last_count;
     * with 25 rows shown it sends "25". It reads requestId without incrementing it, so it never
     * drops a first-page reply, and its own reply is dropped if a first-page request started after
     * it. It leaves onSearch untouched.
     */
    private void dataOlder() {
        final int id = requestId;
        final int last_count = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams parameter = new RequestParams();
        parameter.put("last_count", StringFunc.toStr(last_count));
        client.post(appPreferences.getString("protocolHost", "https://")+"staff-portal.example/staf_api/transaction/transaction_point_ok_list/", parameter, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike the first-page handlers, progress is hidden before the staleness check.
                progressView.setVisibility(View.GONE);
                if(id != requestId){
                    return;
                }

                String response_str = new String(responseBody);
                try {
                    JSONObject result = new JSONObject(response_str);
                    String transaction_list = result.getString("transaction_list");
                    JSONArray transactions = new JSONArray(transaction_list);
                    if(transactions.length()>0){
                        for (int c = 0; c < transactions.length(); c++) {
                            String transactionStr = transactions.getString(c);
                            Transaction transaction = new Transaction(transactionStr);
                            // A row of the next page that is already listed is updated in place,
                            // so the count grows only by new uxids, and the next scroll sends that
                            // count.
                            if(transactionAdapter.exists(transaction.getUxid())){
                                transactionAdapter.update(transaction);
                            }else{
                                transactionAdapter.add(transaction);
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
     * Works like dataLoad but posts to the search endpoint, with search taken from searchText as
     * it stands when the call starts; later typing does not change this request.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams parameter = new RequestParams();
        parameter.put("last_count", StringFunc.toStr(0));
        parameter.put("search", searchText);
        client.post(appPreferences.getString("protocolHost", "https://")+"staff-portal.example/staf_api/transaction/transaction_point_ok_search/", parameter, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                searchDone();
                if(id != requestId){
                    return;
                }

                // Same clear-then-merge as dataLoad; a search with no matches leaves the list
                // empty.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);

                String response_str = new String(responseBody);
                try {
                    JSONObject result = new JSONObject(response_str);
                    String transaction_list = result.getString("transaction_list");
                    JSONArray transactions = new JSONArray(transaction_list);
                    if(transactions.length()>0){
                        for (int c = 0; c < transactions.length(); c++) {
                            String transactionStr = transactions.getString(c);
                            Transaction transaction = new Transaction(transactionStr);
                            if(transactionAdapter.exists(transaction.getUxid())){
                                transactionAdapter.update(transaction);
                            }else{
                                transactionAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the list keeps the rows of whatever request last filled it.
                searchDone();

                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the next page of the current search, sending searchText and the row count as
     * last_count under the unchanged requestId, so pages of a query replaced by a newer first-page
     * request are discarded.
     */
    private void dataSearchOlder() {
        final int id = requestId;
        final int last_count = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams parameter = new RequestParams();
        parameter.put("last_count", StringFunc.toStr(last_count));
        parameter.put("search", searchText);
        client.post(appPreferences.getString("protocolHost", "https://")+"staff-portal.example/staf_api/transaction/transaction_point_ok_search/", parameter, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                if(id != requestId){
                    return;
                }

                String response_str = new String(responseBody);
                try {
                    JSONObject result = new JSONObject(response_str);
                    String transaction_list = result.getString("transaction_list");
                    JSONArray transactions = new JSONArray(transaction_list);
                    if(transactions.length()>0){
                        for (int c = 0; c < transactions.length(); c++) {
                            String transactionStr = transactions.getString(c);
                            Transaction transaction = new Transaction(transactionStr);
                            if(transactionAdapter.exists(transaction.getUxid())){
                                transactionAdapter.update(transaction);
                            }else{
                                transactionAdapter.add(transaction);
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

}
