/*
 * Shows a full-screen dialog that lists draft transactions fetched from the server, filters them
 * by typed text, loads further pages on scrolling down, and lets the user open a row through a
 * caller callback or delete it after confirmation. open builds the dialog, and its onBuildDone
 * stores progressView and the adapter in fields that every request method then uses, so those
 * methods rely on open having run first. dataLoad and dataSearch fetch a first page and replace
 * the list. dataOlder and dataSearchOlder merge a further page, using the current row count.
 * onSearch, searchPending and searchText pace requests started by typing, and requestId drops
 * replies that a newer first-page request has overtaken.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.TransactionMsDraftAdapter;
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
 * One instance holds the dialog's state in its fields, so each call to open rebinds progressView
 * and transactionMsDraftAdapter to the newest dialog.
 */
public class MsoDataDraftPage{
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    TransactionMsDraftAdapter transactionMsDraftAdapter;
    /**
     * Set by the row click listener just before the popup is shown, and read by the popup's click
     * handler, so the chosen action always applies to the row that was last tapped.
     */
    Transaction selectedTransaction;
    /**
     * Reads the stored login_detail preference, using an empty string when it is absent, and hands
     * it to LoginDetail. Nothing here touches the network or the views.
     */
    public MsoDataDraftPage(Context context) {
        mContext = context;

        appPreferences = new AppPreferences(mContext);
        String sLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(sLoginDetail);

    }

    /**
     * Receives the chosen row when the user picks the view action; the dialog is dismissed right
     * after this call returns.
     */
    public interface OnSelect{
        void onClick(Transaction transaction);
    }

    /**
     * Assigned in onBuildDone; each request shows it in onStart and hides it again in its reply
     * handlers.
     */
    ProgressView progressView;
    /**
     * True while a first-page request started from typing, or the initial load, has not yet
     * replied.
     */
    boolean onSearch = false;
    /**
     * Records that the text changed while onSearch was set, so searchDone must send one more
     * request for the latest text.
     */
    boolean searchPending = false;
    /**
     * Holds the trimmed query. An empty value selects the plain list requests, any other value the
     * search requests.
     */
    String searchText = "";
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId = 0;
    /**
     * Builds and shows the dialog. All view wiring happens in onBuildDone, which ends by starting
     * the first load, so the list fills without user input.
     */
    public void open(final MsoDataDraftPage.OnSelect onSelect){
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Makes the dialog fill the screen instead of wrapping its content.
                dialog.layoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // The keyboard's search key starts a request directly, without checking or
                        // setting onSearch, so it can run beside a typing request; requestId then
                        // discards whichever first-page reply is no longer the latest.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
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
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // onTextChanged runs before afterTextChanged, so afterTextChanged sees the
                        // current query. Trimming makes a query of only spaces count as empty,
                        // which sends dataLoad rather than dataSearch.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // onSearch lets only one request start from typing at a time. Further
                        // keystrokes start nothing until dataLoad or dataSearch clears the flag in
                        // onSuccess or onFailure. Text typed meanwhile is sent then, by
                        // searchDone.
                        if(!onSearch) {
                            onSearch = true;
                            if(!TextUtils.isEmpty(searchText)){
                                dataSearch();
                            }else{
                                dataLoad();
                            }
                        }else{
                            // No request starts here; only the flag is kept, and searchDone reads
                            // searchText at reply time, so five quick keystrokes lead to at most
                            // one follow-up request.
                            searchPending = true;
                        }
                    }
                });

                com.norritec.mymaterial.widget.ListView listView = (com.norritec.mymaterial.widget.ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Picks the next-page call that matches the current query, so paging
                        // continues the list kind that the query selects.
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

                // The adapter starts from an empty list; rows come only from the reply handlers.
                transactionMsDraftAdapter = new TransactionMsDraftAdapter(mContext,
                        R.layout.sika_a_transaction_ms_draft_adapter,
                        new LinkedList<Transaction>());
                listView.setAdapter(transactionMsDraftAdapter);

                // One popup serves every row click; its items are rebuilt on each click.
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myItem = source.getMyPopupItem(pos);
                        String value = myItem.getValue();

                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        final Transaction transaction = selectedTransaction;

                        // The two checks compare against the values given to the MyPopupItem
                        // entries in the row click listener below; any other value does nothing.
                        if(value.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }

                        if(value.equals("transaction_delete")) {
                            Confirm confirm = new Confirm(mContext);
                            confirm.open(
                                    "YA",
                                    "TIDAK",
                                    "Apakah anda yakin menghapus antrian mutasi ?",
                                    new Confirm.OnConfirm() {
                                        @Override
                                        public void onYes() {
                                            // Uses the row captured when the popup item was
                                            // clicked, so the delete targets that row even if
                                            // selectedTransaction changes while the confirm dialog
                                            // is open.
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
                        // Rows with an empty uxid get no popup, since both actions depend on that
                        // id.
                        if(TextUtils.isEmpty(transactionMsDraftAdapter.getItem(position).getUxid())){
                            return;
                        }

                        // Without clearing, each click would add two more items to the shared
                        // popup.
                        myPopupOption.clear();
                        selectedTransaction = transactionMsDraftAdapter.getItem(position);
                        // The row position goes in as the item id, which reaches onItemClick as
                        // actionId.
                        MyPopupItem myItem = new MyPopupItem(position, "transaction_view", "Buka");
                        myPopupOption.addMyPopupItem(myItem);
                        myItem = new MyPopupItem(position, "transaction_delete", "Hapus");
                        myPopupOption.addMyPopupItem(myItem);
                        myPopupOption.show(view);
                    }
                });


                edtSearch.requestFocus();

                // Setting onSearch before the initial load makes text typed during that load wait
                // in searchPending instead of starting a parallel request.
                onSearch = true;
                dataLoad();
            }
        };

        // The layout must contain the progressView, edtSearch and listView ids that onBuildDone
        // looks up.
        builder.contentView(R.layout.sika_pg_transaction_draft_page);

        Dialog dialog = builder.build(mContext);
        dialog.show();

    }

    /**
     * Clears onSearch after a first-page reply, or requests the text typed while it was pending.
     */
    private void searchDone() {
        // Runs on success and on failure of dataLoad and dataSearch, so a failed request does not
        // leave typing blocked.
        onSearch = false;
        if(searchPending) {
            searchPending = false;
            // The flag is set again at once because the follow-up request is in flight. For
            // example, typing a then b sends a search for a, marks b as pending, and the reply for
            // a triggers a search for ab.
            onSearch = true;
            if(!TextUtils.isEmpty(searchText)){
                dataSearch();
            }else{
                dataLoad();
            }
        }
    }

    /**
     * Requests the first page of the unfiltered list and replaces the adapter's rows with it,
     * provided no newer first-page request has started.
     */
    private void dataLoad() {
        // Incrementing makes every earlier first-page reply, and every next-page reply that
        // captured an older id, stale.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        String url;

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        url = protocolHost + "appserver.example/staf_api/transaction/transaction_mso_draft_list/";

        // Each call creates a new client, and the persistent cookie store lets these clients share
        // the stored session cookies.
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // A first-page request always sends 0 as last_count; the next-page methods send the
        // current row count instead.
        params.put("last_count", StringFunc.toStr(0));
        client
                .post(url,
                        params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                progressView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // searchDone runs before the staleness check, so a stale reply
                                // still releases onSearch and sends any pending text.
                                searchDone();
                                if(id != requestId){
                                    return;
                                }
                                // Clearing only after the check keeps the rows of the newest query
                                // from being wiped by an older reply. Because it happens before
                                // parsing, a reply that fails to parse leaves the list empty.
                                transactionMsDraftAdapter.clear();

                                progressView.setVisibility(View.GONE);
                                String ResponseBody = new String(response);
                                try {
                                    JSONObject jObject = new JSONObject(ResponseBody);
                                    // transaction_list is read as a string and parsed again into
                                    // an array; each element's string form is passed to
                                    // Transaction.
                                    String body = jObject.getString("transaction_list");

                                    JSONArray bodyArray = new JSONArray(body);
                                    if (bodyArray.length() > 0) {
                                        for (int x = 0; x < bodyArray.length(); x++) {
                                            body = bodyArray.getString(x);

                                            Transaction transaction = new Transaction(body);

                                            // Rows are merged by uxid, so a row already present is
                                            // updated in place instead of listed twice.
                                            if(transactionMsDraftAdapter.exists(transaction.getUxid())){
                                                transactionMsDraftAdapter.update(transaction);
                                            }else{
                                                transactionMsDraftAdapter.add(transaction);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                                // Clearing the flag on failure keeps later typing from waiting
                                // forever in searchPending.
                                searchDone();
                                progressView.setVisibility(View.GONE);

                            }
                        });
    }

    /**
     * Requests the page after the rows already shown for the unfiltered list and merges it into
     * the adapter without clearing.
     */
    private void dataOlder() {
        // The id is captured without incrementing, so a next-page request never invalidates a
        // first-page one, while a first-page request started after this one makes this reply
        // stale.
        final int id = requestId;
        // The row count serves as the offset: with 20 rows shown, last_count is sent as 20.
        int lastCount = transactionMsDraftAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        String url;

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        url = protocolHost + "appserver.example/staf_api/transaction/transaction_mso_draft_list/";

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        client
                .post(url,
                        params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                progressView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                progressView.setVisibility(View.GONE);
                                // Stale pages are dropped because the list has been, or will be,
                                // replaced by a newer first page, and merging them would mix in
                                // rows from another query.
                                if(id != requestId){
                                    return;
                                }
                                String ResponseBody = new String(response);
                                try {
                                    JSONObject jObject = new JSONObject(ResponseBody);
                                    String body = jObject.getString("transaction_list");

                                    JSONArray bodyArray = new JSONArray(body);
                                    if (bodyArray.length() > 0) {
                                        for (int x = 0; x < bodyArray.length(); x++) {
                                            body = bodyArray.getString(x);

                                            Transaction transaction = new Transaction(body);

                                            if(transactionMsDraftAdapter.exists(transaction.getUxid())){
                                                transactionMsDraftAdapter.update(transaction);
                                            }else{
                                                transactionMsDraftAdapter.add(transaction);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                                progressView.setVisibility(View.GONE);

                            }
                        });
    }

    /**
     * Requests the first page of rows matching searchText and replaces the list, in the same way
     * as dataLoad but against the search endpoint.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        String url;

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        url = protocolHost + "appserver.example/staf_api/transaction/transaction_mso_draft_search/";

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // searchText is read when the request is built, so text typed after this point goes out
        // only through a later request.
        params.put("search", searchText);
        client
                .post(url,
                        params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                progressView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                searchDone();
                                // A search reply overtaken by newer typing is discarded here after
                                // searchDone has already sent the follow-up.
                                if(id != requestId){
                                    return;
                                }
                                transactionMsDraftAdapter.clear();

                                progressView.setVisibility(View.GONE);
                                String ResponseBody = new String(response);
                                try {
                                    JSONObject jObject = new JSONObject(ResponseBody);
                                    String body = jObject.getString("transaction_list");

                                    JSONArray bodyArray = new JSONArray(body);
                                    if (bodyArray.length() > 0) {
                                        for (int x = 0; x < bodyArray.length(); x++) {
                                            body = bodyArray.getString(x);

                                            Transaction transaction = new Transaction(body);

                                            if(transactionMsDraftAdapter.exists(transaction.getUxid())){
                                                transactionMsDraftAdapter.update(transaction);
                                            }else{
                                                transactionMsDraftAdapter.add(transaction);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                                searchDone();
                                progressView.setVisibility(View.GONE);

                            }
                        });
    }

    /**
     * Requests the next page of search results, using the shown row count as last_count, and
     * merges it into the adapter like dataOlder.
     */
    private void dataSearchOlder() {
        final int id = requestId;
        int lastCount = transactionMsDraftAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        String url;

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        url = protocolHost + "appserver.example/staf_api/transaction/transaction_mso_draft_search/";

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // The offset and the query are both taken at call time; if the text changed since the last
        // first-page reply, the page is fetched for the new text.
        params.put("last_count", StringFunc.toStr(lastCount));
        params.put("search", searchText);
        client
                .post(url,
                        params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                progressView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                progressView.setVisibility(View.GONE);
                                if(id != requestId){
                                    return;
                                }
                                String ResponseBody = new String(response);
                                try {
                                    JSONObject jObject = new JSONObject(ResponseBody);
                                    String body = jObject.getString("transaction_list");

                                    JSONArray bodyArray = new JSONArray(body);
                                    if (bodyArray.length() > 0) {
                                        for (int x = 0; x < bodyArray.length(); x++) {
                                            body = bodyArray.getString(x);

                                            Transaction transaction = new Transaction(body);

                                            if(transactionMsDraftAdapter.exists(transaction.getUxid())){
                                                transactionMsDraftAdapter.update(transaction);
                                            }else{
                                                transactionMsDraftAdapter.add(transaction);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                                progressView.setVisibility(View.GONE);

                            }
                        });
    }

    /**
     * Asks the server to delete one transaction by uxid and removes the row locally when the reply
     * reports success. It does not touch requestId, so a list reload running at the same time
     * still applies.
     */
    private void transactionDelete(final String transactionUxid) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url;

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");
        url = protocolHost + "appserver.example/staf_api/transaction/transaction_delete/";

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // Only the uxid is sent; the server decides which record it names.
        params.put("transaction_uxid", transactionUxid);
        client
                .post(url,
                        params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                progressView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                progressView.setVisibility(View.GONE);
                                String ResponseBody = new String(response);
                                try {
                                    JSONObject jObject = new JSONObject(ResponseBody);

                                    try{
                                        // The message is optional: the inner catch lets a reply
                                        // without it still reach the status check below.
                                        String msg = jObject.getString("message");

                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    }catch (JSONException e){

                                    }
                                    String status = jObject.getString("status");
                                    // Only an exact OK status removes the row; any other value, or
                                    // a missing status caught by the outer catch, leaves the list
                                    // unchanged.
                                    if(status.equals("OK")){
                                        // The row is removed from the adapter directly, with no
                                        // reload, so other rows keep their positions and the
                                        // paging offset drops by one.
                                        transactionMsDraftAdapter.delete(transactionUxid);
                                    }

                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                                progressView.setVisibility(View.GONE);

                            }

                            @Override
                            public void onRetry(int retryNo) {
                                // called when request is retried
                            }
                        });
    }

}
