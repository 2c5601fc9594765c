/*
 * Shows a full-screen dialog that lists transactions fetched from the server, lets the user filter
 * them by typed or scanned text, and hands the chosen transaction to an OnSelect callback. open
 * builds the dialog, and its onBuildDone override wires the search box, barcode button, scroll
 * listener, adapter and row popup, then starts the first load. dataLoad and dataSearch clear the
 * list and bump requestId before posting page one, while dataLoadOlder and dataSearchOlder fetch
 * the next page when the list is scrolled down. Four response handlers merge the returned rows
 * into the shared adapter by uxid and drop any reply whose captured requestId is no longer
 * current.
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

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.TransactionAdapter;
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

public class BuyDataForReturnPage {
    AppPreferences appPreferences;
    Context mContext;
    /**
     * onSearch is true while a page-one request started from typing or by searchDone is in flight;
     * searchPending records that the text changed during it.
     */
    boolean onSearch = false;
    boolean searchPending = false;
    /**
     * Generation counter for page-one requests; each handler copies it when constructed, and its
     * reply is applied only while the copy still matches.
     */
    int requestId = 0;
    /**
     * Assigned in onBuildDone; every handler's callbacks use it, so no request may start before
     * the dialog is built.
     */
    ProgressView progressView;
    /**
     * Trimmed text of the search box or the scanned value; empty selects the plain list endpoint
     * rather than the search one.
     */
    String searchText = "";
    /**
     * Created in onBuildDone and shared by the list view, the row listeners and all four handlers,
     * which add or update rows in it.
     */
    TransactionAdapter transactionAdapter;

    /**
     * Dialog builder whose build hook sets up every view and listener; it keeps the caller's
     * OnSelect to report the chosen row.
     */
    class ListDialogBuilder extends SimpleDialog.Builder {
        private final OnSelect onSelect;

        ListDialogBuilder(int styleId, OnSelect onSelect) {
            super(styleId);
            this.onSelect = onSelect;
        }

        protected void onBuildDone(final Dialog dialog) {
            dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            BuyDataForReturnPage.this.progressView = (ProgressView) dialog.findViewById(R.id.progressView);
            EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
            edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled; returning false for other
                    // actions leaves them to the widget.
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false;
                    }
                    // The search key starts page one at once without checking or setting onSearch,
                    // so it can overlap a typed request; the later requestId makes the earlier
                    // reply stale.
                    if (TextUtils.isEmpty(BuyDataForReturnPage.this.searchText)) {
                        BuyDataForReturnPage.this.dataLoad();
                    } else {
                        BuyDataForReturnPage.this.dataSearch(BuyDataForReturnPage.this.searchText);
                    }
                    return true;
                }
            });
            edtSearch.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The text watcher calls this before afterTextChanged for each edit, so the
                    // code below always reads the current trimmed text; whitespace-only input
                    // counts as empty and reloads the full list.
                    BuyDataForReturnPage.this.searchText = s.toString().trim();
                }

                public void afterTextChanged(Editable s) {
                    // onSearch lets only one load or search start from typing until a response
                    // arrives. The Load and Search handlers reset it on success and on failure.
                    // Keystrokes made while a request is in flight only update searchText and
                    // mark it pending; searchDone then requests the latest text.
                    if (!BuyDataForReturnPage.this.onSearch) {
                        BuyDataForReturnPage.this.onSearch = true;
                        if (TextUtils.isEmpty(BuyDataForReturnPage.this.searchText)) {
                            BuyDataForReturnPage.this.dataLoad();
                        } else {
                            BuyDataForReturnPage.this.dataSearch(BuyDataForReturnPage.this.searchText);
                        }
                    } else {
                        BuyDataForReturnPage.this.searchPending = true;
                    }
                }
            });
            ((ImageButton) dialog.findViewById(R.id.buttonBarcode)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without camera permission the scanner is not opened and the permission
                    // request is made instead.
                    if (PermissionUtils.isPermissionCamera(BuyDataForReturnPage.this.mContext)) {
                        new BarcodeScanner(BuyDataForReturnPage.this.mContext).open("BuyDataForReturnPage", new BarcodeScanner.OnScan() {
                            public void onComplete(String value) {
                                // The scanned value becomes the search text, is placed in the
                                // search box and is searched right away.
                                BuyDataForReturnPage.this.searchText = value;
                                edtSearch.setVisibility(View.VISIBLE);
                                edtSearch.setText(value);
                                edtSearch.requestFocus();
                                BuyDataForReturnPage.this.dataSearch(BuyDataForReturnPage.this.searchText);
                            }
                        });
                        return;
                    }
                    PermissionUtils.openPermissionCamera(BuyDataForReturnPage.this.mContext);
                }
            });
            ListView listView = (ListView) dialog.findViewById(R.id.listView);
            listView.setListViewScrollListener(new ListViewListener() {
                public void onUpScrolling() {
                }

                public void onDownScrolling() {
                    // Scrolling down fetches the next page in whichever mode the current text
                    // selects. These requests do not bump requestId, so their rows are dropped if
                    // page one is reloaded before they return.
                    if (TextUtils.isEmpty(BuyDataForReturnPage.this.searchText)) {
                        BuyDataForReturnPage.this.dataLoadOlder();
                    } else {
                        BuyDataForReturnPage.this.dataSearchOlder(BuyDataForReturnPage.this.searchText);
                    }
                }
            });
            // The adapter starts empty and must exist before dataLoad at the end of this method,
            // since every data method reads its count.
            BuyDataForReturnPage.this.transactionAdapter = new TransactionAdapter(BuyDataForReturnPage.this.mContext, R.layout.sika_a_transaction_adapter, new LinkedList<>());
            listView.setAdapter(BuyDataForReturnPage.this.transactionAdapter);
            // One popup is reused for all rows; TransactionItemClickListener refills it on each
            // click.
            final MyPopup myPopupOption = new MyPopup(BuyDataForReturnPage.this.mContext);
            myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                public void onItemClick(MyPopup source, int pos, int actionId) {
                    String value = source.getMyPopupItem(pos).getValue();
                    // actionId is the id given to the popup item, which
                    // TransactionItemClickListener sets to the clicked row's position, so it
                    // indexes the adapter directly.
                    Transaction transaction = BuyDataForReturnPage.this.transactionAdapter.getItem(actionId);
                    // Only the select entry reports the row, and the dialog is dismissed after the
                    // callback returns.
                    if (value.equals("transaction_select")) {
                        onSelect.onClick(transaction);
                        dialog.dismiss();
                    }
                }
            });
            listView.setOnItemClickListener(new TransactionItemClickListener(myPopupOption));
            // Shows and focuses the search box, then loads page one unfiltered as the first
            // request after open.
            edtSearch.setVisibility(View.VISIBLE);
            edtSearch.requestFocus();
            BuyDataForReturnPage.this.dataLoad();
        }
    }

    /**
     * Opens the row popup with a single select entry carrying the row position as its id; rows
     * whose uxid is null or empty get no popup and cannot be chosen.
     */
    class TransactionItemClickListener implements AdapterView.OnItemClickListener {
        private final MyPopup myPopupOption;

        TransactionItemClickListener(MyPopup myPopup) {
            this.myPopupOption = myPopup;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (!TextUtils.isEmpty(BuyDataForReturnPage.this.transactionAdapter.getItem(position).getUxid())) {
                // Cleared first so entries from an earlier click do not pile up.
                this.myPopupOption.clear();
                this.myPopupOption.addMyPopupItem(new MyPopupItem(position, "transaction_select", "Pilih Untuk Retur Pembelian"));
                this.myPopupOption.show(view);
            }
        }
    }

    /**
     * Handles replies to dataLoad: releases the typing gate, hides progress, then merges the
     * returned rows only if the reply is still current.
     */
    class LoadResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Read when the handler is constructed inside dataLoad, after the increment, so it names
         * the request this handler belongs to.
         */
        private final int requestId = BuyDataForReturnPage.this.requestId;

        LoadResponseHandler() {
        }

        public void onStart() {
            BuyDataForReturnPage.this.progressView.setVisibility(View.VISIBLE);
        }

        public void onRetry(int retryNo) {
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // searchDone runs before the staleness check. Example: requestId is 3 when this
            // handler is made; if searchDone issues a pending search, requestId becomes 4, 3
            // differs from 4, and these rows are skipped.
            BuyDataForReturnPage.this.searchDone();
            BuyDataForReturnPage.this.progressView.setVisibility(View.GONE);
            if (this.requestId != BuyDataForReturnPage.this.requestId) {
                return;
            }
            // The body is decoded with the platform default charset.
            String response = new String(responseBody);
            try {
                // transaction_list is read as a string and reparsed as an array, and each
                // element's string form goes to the Transaction constructor. A missing key or
                // malformed JSON ends parsing silently, keeping rows already merged.
                String data = new JSONObject(response).getString("transaction_list");
                JSONArray jArray = new JSONArray(data);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        Transaction transaction = new Transaction(jArray.getString(i));
                        // Rows are matched by uxid: a known uxid updates the stored row in place,
                        // a new one is added, so a row repeated across replies is not added twice.
                        if (BuyDataForReturnPage.this.transactionAdapter.exists(transaction.getUxid())) {
                            BuyDataForReturnPage.this.transactionAdapter.update(transaction);
                        } else {
                            BuyDataForReturnPage.this.transactionAdapter.add(transaction);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed load still releases the typing gate so later keystrokes can start requests;
            // the list stays as dataLoad left it.
            BuyDataForReturnPage.this.searchDone();
            BuyDataForReturnPage.this.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles replies to dataLoadOlder; unlike the page-one handlers it never touches onSearch or
     * searchPending, so scrolling neither releases nor consumes the typing gate.
     */
    class LoadOlderResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Captures the current requestId without bumping it; a dataLoad or dataSearch issued
         * before this reply arrives makes it stale.
         */
        private final int requestId = BuyDataForReturnPage.this.requestId;

        LoadOlderResponseHandler() {
        }

        public void onStart() {
            BuyDataForReturnPage.this.progressView.setVisibility(View.VISIBLE);
        }

        public void onRetry(int retryNo) {
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            BuyDataForReturnPage.this.progressView.setVisibility(View.GONE);
            if (this.requestId != BuyDataForReturnPage.this.requestId) {
                return;
            }
            String response = new String(responseBody);
            try {
                String data = new JSONObject(response).getString("transaction_list");
                JSONArray jArray = new JSONArray(data);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        Transaction transaction = new Transaction(jArray.getString(i));
                        // Same merge as LoadResponseHandler: rows with a known uxid are updated,
                        // others added.
                        if (BuyDataForReturnPage.this.transactionAdapter.exists(transaction.getUxid())) {
                            BuyDataForReturnPage.this.transactionAdapter.update(transaction);
                        } else {
                            BuyDataForReturnPage.this.transactionAdapter.add(transaction);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            BuyDataForReturnPage.this.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles replies to dataSearch exactly as LoadResponseHandler handles dataLoad: release the
     * gate through searchDone, hide progress, then merge only if requestId still matches.
     */
    class SearchResponseHandler extends AsyncHttpResponseHandler {
        private final int requestId = BuyDataForReturnPage.this.requestId;

        SearchResponseHandler() {
        }

        public void onStart() {
            BuyDataForReturnPage.this.progressView.setVisibility(View.VISIBLE);
        }

        public void onRetry(int retryNo) {
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            BuyDataForReturnPage.this.searchDone();
            BuyDataForReturnPage.this.progressView.setVisibility(View.GONE);
            if (this.requestId != BuyDataForReturnPage.this.requestId) {
                return;
            }
            String response = new String(responseBody);
            try {
                // Search replies share the transaction_list shape of the list endpoint, so the
                // same parsing applies.
                String data = new JSONObject(response).getString("transaction_list");
                JSONArray jArray = new JSONArray(data);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        Transaction transaction = new Transaction(jArray.getString(i));
                        if (BuyDataForReturnPage.this.transactionAdapter.exists(transaction.getUxid())) {
                            BuyDataForReturnPage.this.transactionAdapter.update(transaction);
                        } else {
                            BuyDataForReturnPage.this.transactionAdapter.add(transaction);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The gate is released on failure too; without this onSearch would stay true and
            // typing would only ever set searchPending.
            BuyDataForReturnPage.this.searchDone();
            BuyDataForReturnPage.this.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the next page of search results; it neither sets nor releases the gate, and drops its
     * reply if a newer page-one request has started.
     */
    class SearchOlderResponseHandler extends AsyncHttpResponseHandler {
        private final int requestId = BuyDataForReturnPage.this.requestId;

        SearchOlderResponseHandler() {
        }

        public void onStart() {
            BuyDataForReturnPage.this.progressView.setVisibility(View.VISIBLE);
        }

        public void onRetry(int retryNo) {
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            BuyDataForReturnPage.this.progressView.setVisibility(View.GONE);
            if (this.requestId != BuyDataForReturnPage.this.requestId) {
                return;
            }
            String response = new String(responseBody);
            try {
                String data = new JSONObject(response).getString("transaction_list");
                JSONArray jArray = new JSONArray(data);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        Transaction transaction = new Transaction(jArray.getString(i));
                        if (BuyDataForReturnPage.this.transactionAdapter.exists(transaction.getUxid())) {
                            BuyDataForReturnPage.this.transactionAdapter.update(transaction);
                        } else {
                            BuyDataForReturnPage.this.transactionAdapter.add(transaction);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            BuyDataForReturnPage.this.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the transaction picked through the row popup, just before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }

    /**
     * Only stores the context; views and the adapter are created later, when open builds the
     * dialog.
     */
    public BuyDataForReturnPage(Context mContext) {
        this.mContext = mContext;
        this.appPreferences = new AppPreferences(this.mContext);
    }

    /**
     * Builds and shows the dialog; the builder's onBuildDone sets up the views and starts the
     * first load. Each call creates new views and a new adapter, replacing those this object held.
     */
    public void open(OnSelect onSelect) {
        Dialog.Builder builder = new ListDialogBuilder(R.style.Material_App_Dialog_Light, onSelect);
        builder.contentView(R.layout.sika_pg_transaction_ok_page);
        builder.build(this.mContext).show();
    }

    private void dataLoad() {
        // Bumping first means every reply still in flight from an earlier page-one or next-page
        // request is ignored.
        this.requestId++;
        this.transactionAdapter.clear();
        // Read after the clear, so page one counts only what the adapter still holds.
        int last_count = this.transactionAdapter.getCount();
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // A new client per request, sharing cookies through the persistent store so the server
        // session carries over between calls.
        client.setCookieStore(new PersistentCookieStore(this.mContext));
        params.put("last_count", last_count);
        client.post(new StringBuilder(String.valueOf(new AppPreferences(this.mContext).getString("protocolHost", "https://"))).append("shop-backend.example/staf_api/transaction/transaction_buy_ok_for_return_list/").toString(), params, new LoadResponseHandler());
    }

    /**
     * Ends a first-page request; text typed while it ran is requested now, which also makes the
     * reply being handled stale.
     */
    private void searchDone() {
        this.onSearch = false;
        if (this.searchPending) {
            this.searchPending = false;
            // The flag is set again before the new request, so keystrokes during it are queued as
            // pending rather than starting a parallel request.
            this.onSearch = true;
            if (TextUtils.isEmpty(this.searchText)) {
                dataLoad();
            } else {
                dataSearch(this.searchText);
            }
        }
    }

    private void dataLoadOlder() {
        // last_count is the number of rows already listed, for example 20 after a first page of
        // 20, telling the server where to continue.
        int last_count = this.transactionAdapter.getCount();
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(this.mContext));
        params.put("last_count", last_count);
        client.post(new StringBuilder(String.valueOf(new AppPreferences(this.mContext).getString("protocolHost", "https://"))).append("shop-backend.example/staf_api/transaction/transaction_buy_ok_for_return_list/").toString(), params, new LoadOlderResponseHandler());
    }

    /**
     * Like dataLoad but posts the search text to the search endpoint; callers pass the current
     * searchText.
     */
    private void dataSearch(String search) {
        this.requestId++;
        this.transactionAdapter.clear();
        int last_count = this.transactionAdapter.getCount();
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(this.mContext));
        params.put("last_count", last_count);
        params.put("search", search);
        client.post(new StringBuilder(String.valueOf(new AppPreferences(this.mContext).getString("protocolHost", "https://"))).append("shop-backend.example/staf_api/transaction/transaction_buy_ok_for_return_search/").toString(), params, new SearchResponseHandler());
    }

    /**
     * Next page of search results for the given text, offset by the rows already listed; it uses
     * the dataSearch endpoint without clearing the list or bumping requestId.
     */
    private void dataSearchOlder(String search) {
        int last_count = this.transactionAdapter.getCount();
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(this.mContext));
        params.put("last_count", last_count);
        params.put("search", search);
        client.post(new StringBuilder(String.valueOf(new AppPreferences(this.mContext).getString("protocolHost", "https://"))).append("shop-backend.example/staf_api/transaction/transaction_buy_ok_for_return_search/").toString(), params, new SearchOlderResponseHandler());
    }
}
