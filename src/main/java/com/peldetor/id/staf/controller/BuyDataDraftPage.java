/*
 * Shows a full-screen dialog listing draft buy transactions from the server, where the user can
 * filter them by typed text, page in more rows by scrolling down, and open or delete one. open
 * builds the dialog and wires its listeners. The first-page requests, dataLoad and dataSearch,
 * replace the list, while dataOlder and dataSearchOlder append to it using the current row count
 * as the offset. The fields onSearch, searchPending, searchText and requestId are shared by the
 * typing listener and the request callbacks: they collapse a burst of typing into one request and
 * drop replies that a newer first-page request has made stale. open must run before any request,
 * because the callbacks use views that it assigns.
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

public class BuyDataDraftPage {
    Context mContext;
    /**
     * Read once here for the stored login detail; each request builds its own AppPreferences to
     * read protocolHost.
     */
    AppPreferences appPreferences;
    /**
     * Built from the stored login_detail string, which falls back to an empty string when none is
     * saved.
     */
    LoginDetail loginDetail;
    /**
     * Assigned in onBuildDone and used by every request callback, so no request may start before
     * the dialog is built.
     */
    ProgressView progressView;

    /**
     * Backs the list. First-page replies clear and refill it, older-page replies merge into it,
     * and its row count is the paging offset.
     */
    TransactionDraftAdapter transactionDraftAdapter;
    /**
     * Row last tapped. The popup acts on this object rather than on a position.
     */
    Transaction selectedTransaction;

    /**
     * Typing gate, true while a request started by typing or by open is in flight.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while the gate is closed; releaseSearch turns it into exactly one
     * new first-page request.
     */
    boolean searchPending = false;
    /**
     * Trimmed text of the search box. When empty, typing and scrolling use the list endpoints;
     * otherwise they use the search endpoints.
     */
    String searchText = "";
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId = 0;

    /**
     * Callback for the view action; it receives the chosen draft just before the dialog is
     * dismissed.
     */
    public interface OnSelect{
        public void onClick(final Transaction transaction);
    }

    /**
     * Only reads stored preferences; no views exist and no requests start until open is called.
     */
    public BuyDataDraftPage(Context context){
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String login = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login);
    }

    /**
     * Builds and shows the dialog. All wiring happens in onBuildDone through the dialog it is
     * given, which ends by requesting the first page.
     */
    public void open(final OnSelect onSelect){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard's search key reruns the first page for the current text,
                        // calling the request methods directly without setting the typing gate.
                        if(actionId == EditorInfo.IME_ACTION_SEARCH){
                            if(TextUtils.isEmpty(searchText)){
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
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimmed, so a query of only spaces counts as empty and reloads the plain
                        // list; for example, "  abc " is sent as "abc".
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // onSearch acts as a gate so that a burst of keystrokes starts only one
                        // request. It is set here and cleared only by the dataLoad or dataSearch
                        // callbacks. Text typed while that request is in flight is remembered
                        // and a new request for the current text starts once the reply lands.
                        if(!onSearch){
                            onSearch = true;
                            if(!TextUtils.isEmpty(searchText)) {
                                dataSearch();
                            } else {
                                dataLoad();
                            }
                        } else {
                            // Only a flag is kept, not the text. The later request reads
                            // searchText as it is when the reply lands, so several keystrokes
                            // collapse into one request.
                            searchPending = true;
                        }
                    }
                });

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {
                        // Scrolling down asks for the next page of whichever list is showing,
                        // chosen by the same empty-text test used for typing.
                        if(TextUtils.isEmpty(searchText)){
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                });
                // Starts empty; rows arrive only through the request callbacks.
                transactionDraftAdapter = new TransactionDraftAdapter(mContext, R.layout.sika_a_transaction_draft_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionDraftAdapter);

                // A single popup is reused for every row; each tap clears and refills it.
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source,int pos, int actionId) {
                        MyPopupItem actionItem = source.getMyPopupItem(pos);
                        // The item's value string decides the action. The two checks are separate
                        // ifs, but only one value can match.
                        final String val = actionItem.getValue();
                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        final Transaction transaction = selectedTransaction;
                        if(val.equals("transaction_view")){
                            onSelect.onClick(transaction);
                            // The dialog is dismissed only after the callback has received the
                            // draft.
                            dialog.dismiss();
                        }
                        if(val.equals("transaction_delete")){
                            // Deletion runs only after the user confirms in a separate prompt.
                            new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin menghapus transaksi antrian ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    // Uses the draft captured when the popup item was clicked, so
                                    // the uxid deleted is the one tapped.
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
                        // Rows without a uxid open no popup, since both actions need it.
                        String uxid = transactionDraftAdapter.getItem(position).getUxid();
                        if(!TextUtils.isEmpty(uxid)){
                            myPopupOption.clear();
                            selectedTransaction = transactionDraftAdapter.getItem(position);
                            // Each item carries the row position as its id and a value string that
                            // the popup's onItemClick above matches on.
                            MyPopupItem mPopupView = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(mPopupView);
                            MyPopupItem mPopupDelete = new MyPopupItem(position, "transaction_delete", "Hapus");
                            myPopupOption.addMyPopupItem(mPopupDelete);
                            myPopupOption.show(view);
                        }
                    }
                });

                edtSearch.requestFocus();

                // The first page is requested once the views and adapter exist. The callbacks use
                // progressView and transactionDraftAdapter, which are only assigned in this
                // method. It holds the typing gate like any first-page request.
                onSearch = true;
                dataLoad();
            }
        };
        // The content layout is set before build so onBuildDone can find its views.
        builder.contentView(R.layout.sika_pg_transaction_draft_page);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Requests the first page of the unfiltered list with last_count 0 and replaces the adapter
     * contents with the reply. Incrementing requestId makes any reply to an earlier first-page or
     * older-page request stale.
     */
    private void dataLoad(){
        final int id = ++requestId;
        // A fresh client is created per call. The persistent cookie store sends cookies saved by
        // earlier requests and keeps new ones on the device.
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));

        // The URL prefix comes from the protocolHost preference, which defaults to the https
        // scheme, and is joined to a fixed host and path.
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/transaction/transaction_buy_draft_list/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // ketika proses mengirim data dimulai
                // tampilkan progress bar
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // releaseSearch runs before the stale check, so every first-page reply frees the
                // gate. If text changed meanwhile, it starts a newer request and bumps requestId,
                // so the check below drops this reply. For example, with request 3 in flight and a
                // keystroke pending, reply 3 starts request 4; since 3 != 4, only reply 4 fills
                // the list.
                releaseSearch();
                // A stale reply returns before hiding progressView, leaving the indicator to the
                // newer request's callbacks.
                if(id != requestId) return;
                // Cleared before parsing, so a reply that fails to parse leaves an empty list
                // rather than the old rows.
                transactionDraftAdapter.clear();
                progressView.setVisibility(View.GONE);
                // jika koneksi berhasil
                String result = new String(responseBody);

                try {
                    JSONObject response = new JSONObject(result);

                    // The list is read as text and parsed again as an array, and each element is
                    // handed to Transaction as JSON text.
                    String transaction_list = response.getString("transaction_list");
                    JSONArray jsonArray = new JSONArray(transaction_list);
                    if(jsonArray.length() > 0){
                        for(int i=0; i<jsonArray.length(); i++){
                            String transactionjson = jsonArray.getString(i);
                            Transaction transaction = new Transaction(transactionjson);
                            // Merging by uxid keeps one row per draft even if the reply repeats an
                            // entry.
                            if(transactionDraftAdapter.exists(transaction.getUxid())){
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // jika koneksi gagal
                releaseSearch();
                // On failure the gate is still freed and any pending text is retried; the rows
                // stay as they were.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Frees the typing gate after a first-page reply or failure. If text changed meanwhile, it
     * closes the gate again at once and starts one request for the current text, so the gate stays
     * closed across the chained request.
     */
    private void releaseSearch(){
        onSearch = false;
        if(searchPending){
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
     * Fetches the next page of the unfiltered list and merges it into the rows. It does not bump
     * requestId or touch the gate; it only keeps the current id, so a first-page request started
     * meanwhile makes this reply stale.
     */
    private void dataOlder(){
        // For example, with 20 rows shown, last_count is 20. Repeated scroll events before the
        // reply send the same offset again, and the uxid merge then updates those rows instead of
        // duplicating them.
        int last_count = transactionDraftAdapter.getCount();
        final int id = requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/transaction/transaction_buy_draft_list/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // ketika proses mengirim data dimulai
                // tampilkan progress bar
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Progress is hidden before the stale check. A stale page is dropped so rows from
                // an earlier query never mix into the new list.
                progressView.setVisibility(View.GONE);
                if(id != requestId) return;
                // jika koneksi berhasil
                String result = new String(responseBody);

                try {
                    JSONObject response = new JSONObject(result);

                    String transaction_list = response.getString("transaction_list");
                    JSONArray jsonArray = new JSONArray(transaction_list);
                    if(jsonArray.length() > 0){
                        for(int i=0; i<jsonArray.length(); i++){
                            String transactionjson = jsonArray.getString(i);
                            Transaction transaction = new Transaction(transactionjson);
                            if(transactionDraftAdapter.exists(transaction.getUxid())){
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) { }
            }

            // A failed page leaves the rows and the gate untouched; the next downward scroll sends
            // the same offset again.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // jika koneksi gagal
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Works like dataLoad but posts to the search endpoint with the trimmed text, replacing the
     * list with the matches.
     */
    private void dataSearch(){
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // searchText is read when the request is built, so text typed later needs a new request,
        // which releaseSearch provides.
        params.put("search", searchText);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/transaction/transaction_buy_draft_search/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // ketika proses mengirim data dimulai
                // tampilkan progress bar
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // This mirrors dataLoad: the gate is freed and the list replaced. A reply to an
                // older request adds nothing.
                releaseSearch();
                if(id != requestId) return;
                transactionDraftAdapter.clear();
                progressView.setVisibility(View.GONE);
                // jika koneksi berhasil
                String result = new String(responseBody);

                try {
                    JSONObject response = new JSONObject(result);

                    String transaction_list = response.getString("transaction_list");
                    JSONArray jsonArray = new JSONArray(transaction_list);
                    if(jsonArray.length() > 0){
                        for(int i=0; i<jsonArray.length(); i++){
                            String transactionjson = jsonArray.getString(i);
                            Transaction transaction = new Transaction(transactionjson);
                            if(transactionDraftAdapter.exists(transaction.getUxid())){
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // jika koneksi gagal
                releaseSearch();
                // Failure is handled the same way as in dataLoad: the gate is freed and the rows
                // are kept.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pages the filtered list using the current row count as the offset and the current text as
     * the search; staleness works as in dataOlder.
     */
    private void dataSearchOlder(){
        int last_count = transactionDraftAdapter.getCount();
        final int id = requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // For example, with 12 matching rows shown, this sends last_count 12 along with the same
        // search text.
        params.put("last_count", StringFunc.toStr(last_count));
        params.put("search", searchText);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/transaction/transaction_buy_draft_search/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // ketika proses mengirim data dimulai
                // tampilkan progress bar
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                // Stale pages from an earlier query are dropped here.
                if(id != requestId) return;
                // jika koneksi berhasil
                String result = new String(responseBody);

                try {
                    JSONObject response = new JSONObject(result);

                    String transaction_list = response.getString("transaction_list");
                    JSONArray jsonArray = new JSONArray(transaction_list);
                    if(jsonArray.length() > 0){
                        for(int i=0; i<jsonArray.length(); i++){
                            String transactionjson = jsonArray.getString(i);
                            Transaction transaction = new Transaction(transactionjson);
                            if(transactionDraftAdapter.exists(transaction.getUxid())){
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // jika koneksi gagal
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server to delete one draft by uxid and removes its row only when the reply's status
     * is OK. It uses neither requestId nor the typing gate, so it can run alongside list requests.
     */
    private void transactionDelete(final String transactionUxid){
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionUxid);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/transaction/transaction_delete/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            // Retry notices are ignored.
            @Override
            public void onRetry(int retryNo) { }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                // jika koneksi berhasil
                String result = new String(responseBody);

                try {
                    JSONObject response = new JSONObject(result);
                    // The server message, when present, is shown whatever the status. A missing
                    // message is skipped without stopping the status check.
                    try {
                        String msg = response.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }catch (JSONException e){ }
                    // A missing status or any value other than OK leaves the row in place.
                    String status = response.getString("status");
                    if(status.equals("OK")){
                        // Removes by uxid, not by position, so the right row goes even if the list
                        // was reloaded while the request ran.
                        transactionDraftAdapter.delete(transactionUxid);
                    }
                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request shows nothing to the user and keeps the row.
                progressView.setVisibility(View.GONE);
            }
        });
    }

}
