/*
 * Shows a full-screen dialog that lists draft transactions fetched from the backend, with a search
 * box, paging on scroll and a per-row menu to open or delete a draft. open builds the dialog and
 * sends the first plain-list request. Typing or the search key replaces the list through dataLoad
 * or dataSearch, and scrolling to the bottom appends rows through dataOlder or dataSearchOlder.
 * The handlers share onSearch, searchPending and requestId: the first two stop typing from
 * starting a first-page request while another one runs, and requestId lets a reply apply only
 * while it belongs to the newest first page. Rows are merged by uxid, and a chosen row is handed
 * back through OnSelect.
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
 * The data methods and their handlers use progressView and transactionDraftAdapter, which are only
 * set in onBuildDone, so open must run before any request is made.
 */
public class RbuyDataDraftPage {

    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;

    /**
     * Reads the stored login detail string, which defaults to empty when none is saved, and builds
     * loginDetail from it once for each page object.
     */
    public RbuyDataDraftPage(Context context){
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);
    }

    /**
     * All wiring happens in onBuildDone, after the content view set below has been inflated, so
     * the lookups there need that layout to hold the progressView, edtSearch and listView ids.
     */
    public void open(final OnSelect onSelect){
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edt_search = (EditText) dialog.findViewById(R.id.edtSearch);

                edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key skips the typing guard and sends a first page at once,
                        // picking the plain list or the search by whether the trimmed text is
                        // empty; returning true consumes the action, and other actions fall
                        // through to default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH){
                            if (TextUtils.isEmpty(searchText)){
                                dataLoad();
                            } else {
                                dataSearch();
                            }
                            return true;
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The text is trimmed, so a box holding only spaces counts as empty and
                        // selects the plain list; for example, typing "  ab " stores "ab".
                        searchText=s.toString().trim();
                    }

                    // Typing triggers a fresh first page on every edit, but only one at a time:
                    // the flag set here is cleared only by the dataLoad and dataSearch handlers,
                    // so edits made while a request is in flight are marked pending and one more
                    // request with the latest trimmed text follows when it finishes.
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Defer while a request is still pending; the response handlers re-request
                        if (onSearch){
                            searchPending = true;
                        } else {
                            onSearch = true;

                            if (!TextUtils.isEmpty(searchText)){
                                dataSearch();
                            } else {
                                dataLoad();
                            }
                        }

                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    // Reaching the bottom pages further with the same mode the list was filled
                    // with: the plain list when searchText is empty, otherwise the search with the
                    // current text. Nothing is paged while the list still shows the rows of
                    // another text.
                    @Override
                    public void onDownScrolling() {
                        // Example: the box shows "ab" while the list still holds the rows for "a",
                        // so no page is requested until the "ab" first page lands.
                        if (!searchText.equals(listText)){
                            return;
                        }
                        if (TextUtils.isEmpty(searchText)){
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                });

                // The adapter starts empty; rows arrive only from the request handlers.
                transactionDraftAdapter = new TransactionDraftAdapter(mContext, R.layout.sika_a_transaction_draft_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionDraftAdapter);

                // One popup serves every row, and its items are rebuilt on each tap.
                final MyPopup myPopup_option = new MyPopup(mContext);
                myPopup_option.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem actionItem = source.getMyPopupItem(pos);
                        // The tapped row is kept in selectedTransaction, so a reload while the
                        // popup is open does not change it; the menu choice is read from the
                        // item's value string.
                        final Transaction transaction = selectedTransaction;
                        // Opening a draft hands the row to the caller and closes the page; what
                        // happens next is up to the caller.
                        if (actionItem.getValue().equals("transaction_view")){
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                        if (actionItem.getValue().equals("transaction_delete")){
                            // Deletion runs only after the user confirms, and it uses the uxid of
                            // the row that was tapped to open the menu.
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
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows with an empty or missing uxid get no menu.
                        if (!TextUtils.isEmpty(transactionDraftAdapter.getItem(position).getUxid())){
                            // Clearing first stops items from the previously tapped row from
                            // showing next to the new ones. The row position is stored as each
                            // item's id, but the click handler reads selectedTransaction instead.
                            myPopup_option.clear();
                            selectedTransaction = transactionDraftAdapter.getItem(position);
                            MyPopupItem item = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopup_option.addMyPopupItem(item);
                            item = new MyPopupItem(position, "transaction_delete", "Hapus");
                            myPopup_option.addMyPopupItem(item);
                            myPopup_option.show(view);
                        }
                    }
                });

                // Puts focus on the search box so the user can type at once.
                edt_search.requestFocus();

                // The first page holds the typing guard like any first-page request.
                onSearch = true;
                dataLoad();
            }
        };
        // Set before build so the layout exists when onBuildDone looks up its views.
        builder.contentView(R.layout.sika_pg_transaction_draft_page);
        builder.build(mContext).show();
    }

    /**
     * Set before a first-page request from typing, from open or from searchDone, and cleared in
     * searchDone when a first-page reply or failure arrives.
     */
    boolean onSearch = false;

    /**
     * Set when the text changes while onSearch is true; any number of such edits collapse into a
     * single follow-up request.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    /**
     * Runs first in every first-page success and failure handler, before the stale check, so even
     * a superseded reply releases the guard. If edits were deferred, it takes the guard again and
     * sends one request with the current text, which bumps requestId and makes the calling reply
     * stale.
     */
    private void searchDone(){
        onSearch = false;
        // Example: typing "a" sends dataSearch as request 1, and typing "b" before it returns only
        // sets searchPending. When request 1 replies, this sends "ab" as request 2, and the rows
        // for request 1 are dropped because requestId is now 2.
        if (searchPending){
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)){
                dataSearch();
            } else {
                dataLoad();
            }
        }
    }

    /**
     * Holds the latest trimmed box text; it starts empty so the first page is the plain list.
     */
    String searchText = "";

    /**
     * The text whose results the list shows, set when a first page lands.
     */
    String listText = "";

    /**
     * Set in onBuildDone and shown or hidden by every request handler.
     */
    ProgressView progressView;
    TransactionDraftAdapter transactionDraftAdapter;
    /**
     * The row whose menu is open; it is replaced each time a row with a uxid is tapped.
     */
    Transaction selectedTransaction;

    /**
     * Requests the first page of the plain list at offset zero as a new request generation; a
     * successful reply replaces the whole list.
     */
    private void dataLoad(){
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String allowed_host = appPreferences.getString("protocolHost", "https://");

        allowed_host += "backend.example/staf_api/transaction/transaction_rbuy_draft_list/";

        client.post(allowed_host, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                searchDone();
                // A newer first page has been sent, so the list and the progress view are left to
                // that request's handler.
                if (id != requestId) {
                    return;
                }
                // The adapter is cleared only once a reply arrives, so the old rows stay visible
                // while loading. An empty listText marks the list as the plain list for paging.
                transactionDraftAdapter.clear();
                listText = "";
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                JSONObject jso;
                JSONArray jsa;
                try {
                    jso = new JSONObject(response);
                    // The list arrives as a string value holding a JSON array. A missing key or
                    // malformed JSON ends parsing silently and keeps whatever rows were added
                    // before the error.
                    String transaction_list = jso.getString("transaction_list");
                    jsa = new JSONArray(transaction_list);
                    if (jsa.length() > 0){
                        for (int i = 0; i < jsa.length(); i++){
                            String sjso = jsa.getString(i);
                            Transaction transaction = new Transaction(sjso);

                            // Rows are merged by uxid: a row already present is updated in place
                            // rather than added again, so an id repeated within one reply leaves a
                            // single row.
                            if (transactionDraftAdapter.exists(transaction.getUxid())){
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure also releases the guard and may send the deferred request, and the
                // list keeps its previous rows.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the next page of the plain list. It reuses the current requestId instead of taking a
     * new one, so its reply is dropped if a new first page starts after it is sent, and it never
     * touches the typing guard.
     */
    private void dataOlder(){
        final int id = requestId;
        int count = transactionDraftAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // The offset is the number of rows now shown; for example, with 20 rows loaded it sends
        // last_count "20".
        params.put("last_count", StringFunc.toStr(count));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String allowed_host = appPreferences.getString("protocolHost", "https://");

        allowed_host += "backend.example/staf_api/transaction/transaction_rbuy_draft_list/";

        client.post(allowed_host, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The progress view is hidden before the stale check, so even a dropped page hides
                // it.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String response = new String(responseBody);
                JSONObject jso;
                JSONArray jsa;
                try {
                    jso = new JSONObject(response);
                    String transaction_list = jso.getString("transaction_list");
                    jsa = new JSONArray(transaction_list);
                    if (jsa.length() > 0){
                        for (int i = 0; i < jsa.length(); i++){
                            String sjso = jsa.getString(i);
                            Transaction transaction = new Transaction(sjso);

                            // Merging by uxid means a row that arrives again in a later page is
                            // updated rather than listed twice.
                            if (transactionDraftAdapter.exists(transaction.getUxid())){
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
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
     * Requests the first page of results for the current text as a new request generation; a
     * successful reply replaces the list.
     */
    private void dataSearch(){
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        params.put("search", searchText);
        // Captured now because searchText can change before the reply comes, and listText must
        // record the text these rows actually match.
        final String sentText = searchText;

        AppPreferences appPreferences = new AppPreferences(mContext);
        String allowed_host = appPreferences.getString("protocolHost", "https://");

        allowed_host += "backend.example/staf_api/transaction/transaction_rbuy_draft_search/";

        client.post(allowed_host, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                searchDone();
                if (id != requestId) {
                    return;
                }
                transactionDraftAdapter.clear();
                // onDownScrolling compares the box text against this value, so paging continues
                // only while the box still shows the text these rows were found for.
                listText = sentText;
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                JSONObject jso;
                JSONArray jsa;
                try {
                    jso = new JSONObject(response);
                    String transaction_list = jso.getString("transaction_list");
                    jsa = new JSONArray(transaction_list);
                    if (jsa.length() > 0){
                        for (int i = 0; i < jsa.length(); i++){
                            String sjso = jsa.getString(i);
                            Transaction transaction = new Transaction(sjso);

                            if (transactionDraftAdapter.exists(transaction.getUxid())){
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Releases the guard as a successful reply does; the rows and listText stay as
                // they were.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the next page of search results and tags it with the current generation, as
     * dataOlder does. onDownScrolling calls it only when searchText equals listText, so the text
     * sent matches the rows already shown.
     */
    private void dataSearchOlder(){
        final int id = requestId;
        int count = transactionDraftAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // The offset is the number of search rows already shown, counted the same way as in
        // dataOlder.
        params.put("last_count", StringFunc.toStr(count));
        params.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String allowed_host = appPreferences.getString("protocolHost", "https://");

        allowed_host += "backend.example/staf_api/transaction/transaction_rbuy_draft_search/";

        client.post(allowed_host, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String response = new String(responseBody);
                JSONObject jso;
                JSONArray jsa;
                try {
                    jso = new JSONObject(response);
                    String transaction_list = jso.getString("transaction_list");
                    jsa = new JSONArray(transaction_list);
                    if (jsa.length() > 0){
                        for (int i = 0; i < jsa.length(); i++){
                            String sjso = jsa.getString(i);
                            Transaction transaction = new Transaction(sjso);

                            if (transactionDraftAdapter.exists(transaction.getUxid())){
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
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
     * Asks the backend to delete one draft by uxid. If the reply's status is OK, it removes that
     * row from the adapter without reloading the list.
     */
    private void transactionDelete(final String transaction_uxid){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        final RequestParams params = new RequestParams();
        params.put("transaction_uxid", transaction_uxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String allowed_host = appPreferences.getString("protocolHost", "https://");

        allowed_host += "backend.example/staf_api/transaction/transaction_delete/";

        client.post(allowed_host, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                JSONObject jso;
                // A reply that is not JSON is only logged, so no message is shown and no row is
                // removed.
                try {
                    jso = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The reads are separate, so a missing message key still lets the status check
                // run, and a missing status does not stop the message from showing.
                try {
                    String message = jso.getString("message");
                    Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG); toast.show();
                } catch (JSONException e) {

                }
                try {
                    // Only an exact "OK" status removes the row; any other status leaves the list
                    // unchanged, though the message has already been shown.
                    if (jso.getString("status").equals("OK")){
                        transactionDraftAdapter.delete(transaction_uxid);
                    }
                } catch (JSONException e) {

                }

            }

            // Retries take no action here.
            @Override
            public void onRetry(int retryNo) {
            }

        });

    }

    /**
     * Receives the draft picked with the open action; the page dismisses itself right after
     * calling it.
     */
    public interface OnSelect{
        void onClick(Transaction transaction);
    }
}
