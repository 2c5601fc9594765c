/*
 * Shows a full-screen dialog listing completed sell transactions fetched from a backend, lets the
 * user filter them by typed text or a scanned barcode, and hands the chosen transaction back
 * through OnSelect. open builds the dialog and wires its listeners. dataLoad and dataSearch clear
 * the list and fetch the first page, while dataLoadOlder and dataSearchOlder append the next page
 * when the list is scrolled down, using the adapter's row count as the offset. The fields
 * onSearch, searchPending, searchText and requestId are shared by the listeners and the response
 * handlers: they keep typing to one first-page request at a time and drop replies that a newer
 * first-page request has superseded. open must run before any load, since the adapter and progress
 * view are only assigned there.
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

/**
 * One instance keeps one set of views: each call to open overwrites transactionAdapter and
 * progressView, so handlers of an earlier dialog from the same instance would then update the
 * newer dialog's views.
 */
public class SellDataForReturnPage {

    /**
     * Created in open and null until then, so any data method reached before open fails with a
     * NullPointerException.
     */
    TransactionAdapter transactionAdapter;
    /**
     * Shown when any request starts and hidden when any request succeeds or fails, so with
     * overlapping requests the first one to finish hides it while others are still running.
     */
    ProgressView progressView;
    Context mContext;
    AppPreferences appPreferences;

    /**
     * Only stores the context and preferences; no dialog or view exists until open is called.
     */
    public SellDataForReturnPage(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(mContext);
    }

    /**
     * Receives the transaction picked from the popup; it is called before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }

    /**
     * Builds and shows the dialog; all view lookups and listener wiring happen in onBuildDone,
     * which ends by loading the unfiltered first page.
     */
    public void open(final OnSelect onSelect){
        Dialog.Builder builderSelect = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Makes the dialog fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // The search key starts a request at once without checking or setting
                        // onSearch, but its reply still calls searchDone, which clears that flag.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // searchText is kept current by the TextWatcher below, so the field
                            // itself is not read here.
                            if (TextUtils.isEmpty(searchText)) {
                                dataLoad();
                            } else {
                                dataSearch(searchText);
                            }
                            return true;
                        }
                        return false;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Trimming means "  abc " searches for "abc", and text made only of spaces
                        // counts as empty and reloads the unfiltered list.
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // onSearch allows only one reload from typing at a time. It is set here
                        // and cleared only when dataLoad or dataSearch finishes, so keystrokes
                        // made while a request is in flight start no new request; they set
                        // searchPending, and searchDone then requests the latest text.
                        if (!onSearch) {
                            onSearch = true;
                            /** load from start **/
                            if (!TextUtils.isEmpty(searchText)) {
                                dataSearch(searchText);
                            } else {
                                dataLoad();
                            }

                        } else {
                            // Only a flag is kept, not a count: five keystrokes during one request
                            // still cause just one follow-up request, made with the latest text.
                            searchPending = true;
                        }
                    }

                });


                ImageButton imbBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                imbBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without camera permission the tap only asks for it; the user has to tap
                        // again once it is granted.
                        if (!PermissionUtils.isPermissionCamera(mContext)) {
                            PermissionUtils.openPermissionCamera(mContext);
                        } else {
                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            barcodeScanner.open("SellDataForReturnPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String code) {
                                    // setText below also fires the TextWatcher, which may start
                                    // its own dataSearch; whichever first-page request starts last
                                    // gets the highest requestId, and only its reply is applied.
                                    searchText = code;
                                    edtSearch.setVisibility(View.VISIBLE);
                                    edtSearch.setText(code);
                                    edtSearch.requestFocus();
                                    dataSearch(searchText);
                                }
                            });
                        }
                    }
                });

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Paging follows the current filter: empty text pages the full list,
                        // otherwise the search results.
                        if (TextUtils.isEmpty(searchText)) {
                            // Paging requests do not increment requestId, so a first-page request
                            // started after them makes their replies be ignored.
                            dataLoadOlder();
                        } else {
                            dataSearchOlder(searchText);
                        }
                    }

                    @Override
                    public void onUpScrolling() {
                    }
                });

                // The adapter starts with an empty list and is filled only by the response
                // handlers.
                transactionAdapter = new TransactionAdapter(mContext, R.layout.sika_a_transaction_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup myPopupOption, int i, int position) {
                        // The popup item's value names the chosen action, and position identifies
                        // the row the popup was opened for.
                        MyPopupItem myPopupItem = myPopupOption.getMyPopupItem(i);
                        String value = myPopupItem.getValue();
                        Transaction transaction = transactionAdapter.getItem(position);

                        // "transaction_select" is the only action added to the popup, so choosing
                        // it passes the row to the caller and closes the dialog.
                        if (value.equals("transaction_select")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Transaction transaction = transactionAdapter.getItem(position);

                        String uxid_transaction = transaction.getUxid();
                        // Rows without a uxid open no popup, so they cannot be chosen.
                        if (!TextUtils.isEmpty(uxid_transaction)) {
                            myPopupOption.clear();
                            myPopupOption.addMyPopupItem(new MyPopupItem(position, "transaction_select", "Pilih Untuk Retur Penjualan"));

                            myPopupOption.show(view);
                        }
                    }
                });


                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();

                // onSearch is still false here, so typing right after opening can start a second
                // first-page request alongside this one; the requestId check keeps only the reply
                // to the newer request.
                dataLoad();
            }
        };
        builderSelect.contentView(R.layout.sika_pg_transaction_ok_page);
        builderSelect.build(mContext).show();
    }

    /**
     * Also set by searchDone when it reissues a request, so typing during that follow-up waits as
     * well.
     */
    boolean onSearch = false;
    boolean searchPending = false;
    /**
     * Shared by typing, scanning and paging; an empty value means the unfiltered list.
     */
    String searchText = "";
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    /**
     * Clears onSearch after a first-page reply, or requests the text typed while it was set; the
     * reply being handled is then an older one.
     */
    private void searchDone() {
        onSearch = false;
        if (searchPending) {
            searchPending = false;
            // Setting the flag again before reissuing means keystrokes made during the follow-up
            // request are queued through searchPending in the same way.
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                dataSearch(searchText);
            } else {
                dataLoad();
            }
        }
    }

    private void dataLoad() {
        // Pre-incrementing gives this request a new id, so replies to earlier first-page and
        // paging requests fail their id check and are discarded.
        final int id = ++requestId;
        // Clearing first makes the offset read below 0, so the server returns the newest page.
        transactionAdapter.clear();

        final int offset = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        // The persistent cookie store shares the backend session cookies with every other client
        // that uses one.
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // last_count tells the server how many rows the list already holds; it is 0 here.
        params.put("last_count", offset);
        // The URL is the stored protocol-and-host prefix followed by a fixed list path.
        client.post(appPreferences.getString("protocolHost", "https://")+"backend.example/staf_api/transaction/transaction_sell_ok_for_return_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // onSearch is cleared before parsing, so a malformed response still lets the next
                // text change trigger a reload. A reply to an older request adds nothing.
                searchDone();
                progressView.setVisibility(View.GONE);
                // A newer first-page request has cleared the list since this one started, so this
                // reply is dropped.
                if (id != requestId) {
                    return;
                }
                final String res = new String(bytes);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // transaction_list is read as text and parsed again as an array; if the key is
                    // missing or the text is not an array, a JSONException skips the remaining
                    // rows.
                    String dataTransaction = jsonObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(dataTransaction);
                    // An empty array adds nothing, so the list stays empty after the clear above.
                    if (jsonArray.length() > 0) {
                        for (int x = 0; x < jsonArray.length(); x++) {
                            String resTransaction = jsonArray.getString(x);
                            Transaction transaction = new Transaction(resTransaction);
                            // Rows are merged by uxid: one already in the list is replaced and any
                            // other is appended, so pages that overlap do not create duplicates.
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the list stays cleared and nothing retries; the flag is still reset
                // so the next keystroke can reload.
                searchDone();

                progressView.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    private void dataLoadOlder() {
        // Reuses the current id rather than taking a new one; a later dataLoad or dataSearch then
        // invalidates this reply, since the list it was meant to extend has been cleared.
        final int id = requestId;
        // The offset is the number of rows already shown, for example 20 after one page of 20
        // rows, so the server returns the rows after them.
        int offset = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", offset);
        client.post(appPreferences.getString("protocolHost", "https://")+"backend.example/staf_api/transaction/transaction_sell_ok_for_return_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Paging never calls searchDone, so it leaves onSearch and searchPending
                // untouched.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                final String res = new String(bytes);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String dataTransaction = jsonObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(dataTransaction);
                    if (jsonArray.length() > 0) {
                        for (int x = 0; x < jsonArray.length(); x++) {
                            String resTransaction = jsonArray.getString(x);
                            Transaction transaction = new Transaction(resTransaction);
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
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
     * Same as dataLoad, but posts the search text to the search endpoint; the list is cleared and
     * the request numbered in the same way.
     */
    private void dataSearch(String value) {
        final int id = ++requestId;
        transactionAdapter.clear();

        int offset = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", offset);
        // The search term is sent together with the offset, which is 0 here after the clear.
        params.put("search", value);
        client.post(appPreferences.getString("protocolHost", "https://")+"backend.example/staf_api/transaction/transaction_sell_ok_for_return_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                searchDone();

                progressView.setVisibility(View.GONE);
                // Drops replies overtaken by a newer first-page request, such as one typed while
                // this search was in flight.
                if (id != requestId) {
                    return;
                }
                final String res = new String(bytes);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String dataTransaction = jsonObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(dataTransaction);
                    if (jsonArray.length() > 0) {
                        for (int x = 0; x < jsonArray.length(); x++) {
                            String resTransaction = jsonArray.getString(x);
                            Transaction transaction = new Transaction(resTransaction);
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Clears onSearch even on failure, so a failed search does not keep later typing
                // from sending new requests.
                searchDone();

                progressView.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    private void dataSearchOlder(String value) {
        // Keeps the id of the search whose results this page extends; if the text changes and a
        // new search starts, this reply is dropped.
        final int id = requestId;
        // Counts the rows already shown for this search, so the next page of matches starts after
        // them.
        int offset = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", offset);
        // value is the searchText current when paging began, matching the filter of the rows
        // already listed.
        params.put("search", value);
        client.post(appPreferences.getString("protocolHost", "https://")+"backend.example/staf_api/transaction/transaction_sell_ok_for_return_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressView.setVisibility(View.GONE);
                // Ignored once a newer first-page request has replaced the list, so stale matches
                // are never appended.
                if (id != requestId) {
                    return;
                }
                final String res = new String(bytes);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String dataTransaction = jsonObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(dataTransaction);
                    if (jsonArray.length() > 0) {
                        for (int x = 0; x < jsonArray.length(); x++) {
                            String resTransaction = jsonArray.getString(x);
                            Transaction transaction = new Transaction(resTransaction);
                            // Same uxid merge as the other handlers: existing rows are replaced
                            // and new ones are appended at the end.
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only hides the progress view; the rows already shown stay, and scrolling down
                // again retries the same offset.
                progressView.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }


}
