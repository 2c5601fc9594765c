/*
 * Shows a full-screen dialog that lists draft sell transactions fetched from a server, with live
 * search, paging on downward scroll and a per-row popup to open or delete an entry. open builds
 * the dialog and wires the search box, list and popup. Typing or the search key calls dataLoad or
 * dataSearch for a first page, which clears and refills the shared adapter, while dataOlder and
 * dataSearchOlder append further pages to it. The callbacks share onSearch and searchPending,
 * which let one typed reload run at a time and queue one rerun, and requestId, which lets late
 * replies be dropped. Choosing a row hands its Transaction to the caller's OnSelect, and deleting
 * removes the row once the server answers with an OK status.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.TransactionDraftAdapter;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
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
 * Holds the state of one dialog; each call to open replaces progressView and
 * transactionDraftAdapter, and every network callback below writes to whichever instances are
 * current.
 */
public class SellDataDraftPage {

    /**
     * Passed to open; receives the row chosen through the popup's "transaction_view" item, after
     * which the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }

    LoginDetail loginDetail;
    Context mContext;
    AppPreferences appPreferences;
    ProgressView progressView;
    TransactionDraftAdapter transactionDraftAdapter;
    /**
     * Set by the list click handler just before the popup is shown, and read by the popup handler
     * when an item is tapped.
     */
    Transaction selectedTransaction;
    /**
     * True while a first-page request started by typing or by the dialog's first load is in
     * flight; cleared only in those requests' onSuccess or onFailure.
     */
    boolean onSearch = false;
    /**
     * Set by keystrokes that arrive while onSearch is true; consumed by rerunIfPending, so any
     * number of such keystrokes queue at most one rerun.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed text of the search box, refreshed on every change, so a box holding only spaces
     * counts as empty and leads to dataLoad rather than dataSearch.
     */
    String searchText = "";
    /** The text whose results the list shows, set when a first page lands. */
    String listText = "";

    /**
     * Reads the "login_detail" preference; when it is absent, the empty default string is what
     * LoginDetail receives.
     */
    public SellDataDraftPage(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);

        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail =  new LoginDetail(loginDetailJson);
    }

    /**
     * Must run before any data method, because progressView and transactionDraftAdapter are only
     * assigned inside onBuildDone.
     */
    public void open(final OnSelect onSelect
    ) {
        Dialog.Builder builder = null;

        builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key starts a request at once without reading or setting
                        // onSearch or searchPending, so it can overlap a typed reload; requestId
                        // then decides which reply fills the list.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if(TextUtils.isEmpty(searchText)) {
                                dataLoad();
                            } else {
                                dataSearch();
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
                        // onTextChanged runs before afterTextChanged for the same edit, so
                        // searchText already holds the new text when afterTextChanged chooses
                        // between search and load.
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // onSearch keeps text changes from starting a second full reload while one
                        // is still running. It is cleared only when the dataLoad or dataSearch
                        // response arrives, success or failure. A keystroke typed while a reload is
                        // in progress sets searchPending, and the reload runs again with the
                        // current searchText once that response arrives.
                        if (!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(searchText)) {
                                dataSearch();
                            } else {
                                dataLoad();
                            }
                        } else {
                            searchPending = true;
                        }
                    }
                });

                // Downward scrolling pages through whichever list is showing: the full list when
                // the box is empty, search results otherwise.
                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Nothing is paged while the list still shows the rows of another text.
                        if(!searchText.equals(listText)) {
                            return;
                        }
                        if(TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });

                // Starts empty on each open; only the network callbacks and the delete reply
                // change its rows.
                transactionDraftAdapter = new TransactionDraftAdapter(mContext, R.layout.sika_a_transaction_draft_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionDraftAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem actionItem = source.getMyPopupItem(pos);
                        String value = actionItem.getValue();
                        {
                            // The tapped row is kept in selectedTransaction by the list click
                            // handler, so a reload while the popup is open does not change it.
                            final Transaction transaction = selectedTransaction;
                            // The view item passes the captured row to the caller and closes the
                            // dialog, so no further list callbacks matter after it.
                            if(value.equals("transaction_view")) {
                                onSelect.onClick(transaction);
                                dialog.dismiss();
                            }

                            if(value.equals("transaction_delete")) {
                                // The transaction captured above is used in onYes, so the row
                                // deleted is the one chosen when the popup item was tapped, even
                                // if the confirm stays open while another row is tapped.
                                new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin menghapus transaksi antrian ?", new Confirm.OnConfirm() {
                                    @Override
                                    public void onYes() {
                                        transactionDelete(transaction.getUxid());
                                    }

                                    @Override
                                    public void onNo() {
                                    }
                                });
                            }
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, long l) {
                        // Rows with an empty uxid get no popup, so only rows that have a uxid can
                        // be opened or deleted.
                        if(!TextUtils.isEmpty(transactionDraftAdapter.getItem(i).getUxid())) {
                            myPopupOption.clear();
                            selectedTransaction = transactionDraftAdapter.getItem(i);
                            // Each item carries the row position and a value string that the popup
                            // handler matches exactly; renaming a value here requires the same
                            // change there.
                            myPopupOption.addMyPopupItem(new MyPopupItem(i, "transaction_view", "Buka"));
                            myPopupOption.addMyPopupItem(new MyPopupItem(i, "transaction_delete", "Hapus"));
                            myPopupOption.show(view);
                        }
                    }
                });

                // The first load starts as soon as the dialog is built, so the list fills without
                // any typing. It holds onSearch like any reload.
                edtSearch.requestFocus();
                onSearch = true;
                dataLoad();
            }
        };
        // The content layout must be set before build, since onBuildDone looks up progressView,
        // edtSearch and listView inside it.
        builder.contentView(R.layout.sika_pg_transaction_draft_page);

        builder.build(mContext).show();
    }

    /**
     * Starts the queued reload with whatever searchText holds now and returns true, so the caller
     * drops its own reply. For example, typing "a", "b" and "c" during one reload sets
     * searchPending three times but gives a single rerun that searches for "abc".
     */
    private boolean rerunIfPending() {
        if (!searchPending) {
            return false;
        }
        searchPending = false;
        // The rerun is guarded like any typed reload, so keystrokes during it queue again instead
        // of starting requests.
        onSearch = true;
        if (!TextUtils.isEmpty(searchText)) {
            dataSearch();
        } else {
            dataLoad();
        }
        return true;
    }

    private void dataLoad () {
        // Pre-incrementing gives each first-page request a new number (1, 2, 3 ...), which makes
        // every reply tied to an earlier number stale, older-page replies included.
        final int id = ++requestId;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();

        // A count of zero asks for the first page; the older-page methods send the number of rows
        // already shown instead.
        requestParams.put("last_count", StringFunc.toStr(0));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol_host = appPreferences.getString("protocolHost", "https://");
        asyncHttpClient.post(protocol_host + "api.example/staf_api/transaction/transaction_sell_draft_list/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // onSearch is cleared before the pending check so that rerunIfPending can start
                // the queued reload.
                onSearch = false;
                if (rerunIfPending()) {
                    return;
                }
                // Another first-page request started after this one, for example from the search
                // key, so this reply is discarded and the list is left alone.
                if (id != requestId) {
                    return;
                }
                transactionDraftAdapter.clear();
                // An empty listText marks the list as unfiltered, which lets downward scrolling
                // call dataOlder while the box is empty.
                listText = "";

                progressView.setVisibility(View.GONE);
                String result = new String(response);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String transactionListStr = resultObj.getString("transaction_list");
                    JSONArray transactionListArr = new JSONArray(transactionListStr);

                    // Rows are merged by uxid: one the adapter already reports is updated in
                    // place, any other is appended.
                    if(transactionListArr.length() > 0) {
                        for (int i = 0; i < transactionListArr.length(); i++) {
                            String transactionStr = transactionListArr.getString(i);
                            Transaction transactionObj = new Transaction(transactionStr);
                            if(transactionDraftAdapter.exists(transactionObj.getUxid())) {
                                transactionDraftAdapter.update(transactionObj);
                            } else {
                                transactionDraftAdapter.add(transactionObj);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the list keeps its old rows, but the guard is released and a queued
                // rerun still starts.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                rerunIfPending();
            }
        });
    }

    private void dataOlder () {
        // requestId is read, not incremented. If it is 3 when the user scrolls and typing then
        // starts dataSearch, making it 4, this page's reply carries 3 and is dropped.
        final int id = requestId;
        // The number of rows now shown becomes last_count, so 20 visible rows send "20". Two
        // scrolls before a reply send the same count, and the uxid merge then updates the repeated
        // rows instead of adding them twice.
        final int lastCount = transactionDraftAdapter.getCount();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();

        requestParams.put("last_count", StringFunc.toStr(lastCount));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol_host = appPreferences.getString("protocolHost", "https://");
        asyncHttpClient.post(protocol_host + "api.example/staf_api/transaction/transaction_sell_draft_list/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Unlike a first-page reply, this hides the progress view before the stale check
                // and does not touch onSearch.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String result = new String(response);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String transactionListStr = resultObj.getString("transaction_list");
                    JSONArray transactionListArr = new JSONArray(transactionListStr);

                    if(transactionListArr.length() > 0) {
                        for (int i = 0; i < transactionListArr.length(); i++) {
                            String transactionStr = transactionListArr.getString(i);
                            Transaction transactionObj = new Transaction(transactionStr);
                            if(transactionDraftAdapter.exists(transactionObj.getUxid())) {
                                transactionDraftAdapter.update(transactionObj);
                            } else {
                                transactionDraftAdapter.add(transactionObj);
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

    private void dataSearch () {
        final int id = ++requestId;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();

        requestParams.put("last_count", StringFunc.toStr(0));
        requestParams.put("search", searchText);
        // searchText may change while the request is in flight, so the text actually sent is kept
        // for listText.
        final String sentText = searchText;

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol_host = appPreferences.getString("protocolHost", "https://");
        asyncHttpClient.post(protocol_host + "api.example/staf_api/transaction/transaction_sell_draft_search/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onSearch = false;
                if (rerunIfPending()) {
                    return;
                }
                if (id != requestId) {
                    return;
                }
                transactionDraftAdapter.clear();
                // listText records the text these rows match; scrolling pages them only while the
                // box still holds exactly that text.
                listText = sentText;

                progressView.setVisibility(View.GONE);
                String result = new String(response);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String transactionListStr = resultObj.getString("transaction_list");
                    JSONArray transactionListArr = new JSONArray(transactionListStr);

                    if(transactionListArr.length() > 0) {
                        for (int i = 0; i < transactionListArr.length(); i++) {
                            String transactionStr = transactionListArr.getString(i);
                            Transaction transactionObj = new Transaction(transactionStr);
                            if(transactionDraftAdapter.exists(transactionObj.getUxid())) {
                                transactionDraftAdapter.update(transactionObj);
                            } else {
                                transactionDraftAdapter.add(transactionObj);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                rerunIfPending();
            }
        });
    }

    private void dataSearchOlder () {
        // Like dataOlder, this keeps the current requestId so that a newer first page makes this
        // reply stale.
        final int id = requestId;
        final int lastCount = transactionDraftAdapter.getCount();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();

        requestParams.put("last_count", StringFunc.toStr(lastCount));
        // The scroll guard has checked that searchText equals listText, so the next page is asked
        // for the same text the shown rows match.
        requestParams.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol_host = appPreferences.getString("protocolHost", "https://");
        asyncHttpClient.post(protocol_host + "api.example/staf_api/transaction/transaction_sell_draft_search/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String result = new String(response);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String transactionListStr = resultObj.getString("transaction_list");
                    JSONArray transactionListArr = new JSONArray(transactionListStr);

                    if(transactionListArr.length() > 0) {
                        for (int i = 0; i < transactionListArr.length(); i++) {
                            String transactionStr = transactionListArr.getString(i);
                            Transaction transactionObj = new Transaction(transactionStr);
                            if(transactionDraftAdapter.exists(transactionObj.getUxid())) {
                                transactionDraftAdapter.update(transactionObj);
                            } else {
                                transactionDraftAdapter.add(transactionObj);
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

    /**
     * Posts the row's uxid; the row leaves the list only after the server replies, not when the
     * user confirms.
     */
    private void transactionDelete (final String transaction_uxid) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();
        requestParams.put("transaction_uxid", transaction_uxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocol_host = appPreferences.getString("protocolHost", "https://");
        asyncHttpClient.post(protocol_host + "api.example/staf_api/transaction/transaction_delete/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String result = new String(response);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    try {
                        // The server's message is optional and shown whatever the status, so a
                        // refused delete can still explain itself in a toast.
                        String message = resultObj.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch(JSONException ex) {
                    }
                    // Only an exact "OK" status removes the row by uxid; if "status" is missing,
                    // getString throws, the outer catch swallows it and the list is unchanged.
                    if (resultObj.getString("status").equals("OK")) {
                        transactionDraftAdapter.delete(transaction_uxid);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed delete hides the progress view and leaves the row in the list.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }
}
