/*
 * Shows a full-screen dialog that lists draft transactions fetched page by page from a server,
 * with a search field that switches between a plain list request and a search request. open()
 * wires the views and sends the first page. dataLoad and dataSearch replace the list and take a
 * new requestId, while dataOlder and dataSearchOlder append the next page, using the current row
 * count as the offset. The onSearch, searchPending and searchText fields keep typed first-page
 * requests from overlapping, and searchDone sends the one left pending. Tapping a row opens a
 * popup that either hands the transaction to the caller's OnSelect or deletes it on the server
 * after confirmation.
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

public class MsiDataDraftPage {

    Context mContext;
    LoginDetail loginDetail;
    AppPreferences appPreferences;
    TransactionMsDraftAdapter transactionMsDraftAdapter;
    /**
     * Row last tapped in the list. It is set before the popup is shown and read by the popup's
     * actions.
     */
    Transaction selectedTransaction;
    /**
     * Assigned in onBuildDone, like the adapter. Every request handler touches it, so the data
     * methods are only reached once open() has built the dialog.
     */
    ProgressView progressView;

    /**
     * True while a typed or initial first-page request awaits its reply. It is cleared in
     * searchDone.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while a first-page request is outstanding, so that searchDone
     * sends one follow-up for the latest text rather than one request per keystroke.
     */
    boolean searchPending = false;
    /**
     * Trimmed contents of the search field. Empty selects the list endpoint and anything else the
     * search endpoint, both for first pages and for scrolling.
     */
    String searchText = "";
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId = 0;

    /**
     * Reads the value saved under login_detail in preferences and parses it into a LoginDetail; no
     * request is made until open() is called.
     */
    public MsiDataDraftPage(Context mContext) {
        this.mContext = mContext;

        appPreferences = new AppPreferences(this.mContext);
        String loginDetailSt = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailSt);

    }

    /**
     * Builds and shows the dialog. onSelect receives the transaction chosen with the popup's view
     * action, after which the dialog is dismissed.
     */
    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to fill the parent in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // The keyboard's search key reloads at once and returns true to consume
                        // the action; unlike typing, this path does not set onSearch or look at
                        // searchPending.
                        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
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
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimming makes text of only spaces count as empty, so typing "  " sends
                        // the unfiltered list request rather than a search.
                        searchText = s.toString().trim();
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only one request at a time; the flag is reset when the response arrives,
                        // which then requests text typed meanwhile
                        if(!onSearch) {
                            onSearch = true;
                            if(!TextUtils.isEmpty(searchText)) {
                                dataSearch();
                            } else {
                                dataLoad();
                            }
                        } else {
                            searchPending = true;
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Scrolling down fetches the next page of whichever list is shown; the
                        // current searchText decides which endpoint.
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

                // The adapter starts empty and every data method fills it in place, matching rows
                // by uxid.
                transactionMsDraftAdapter = new TransactionMsDraftAdapter(
                        mContext,
                        R.layout.sika_a_transaction_ms_draft_adapter,
                        new LinkedList<Transaction>());
                listView.setAdapter(transactionMsDraftAdapter);

                // One popup is reused for every row; it is cleared and refilled on each tap.
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        // The value of the tapped popup item selects the action.
                        String uxid = source.getMyPopupItem(pos).getValue();

                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        final Transaction transaction = selectedTransaction;
                        if(uxid.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                        // Deletion runs only after the user answers yes, and the row leaves the
                        // list only if the server reports OK.
                        if(uxid.equals("transaction_delete")) {
                            Confirm confirm = new Confirm(mContext);
                            confirm.open("YA", "TIDAK", "Apakah anda yakin menghapus antrian mutasi ?", new Confirm.OnConfirm() {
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
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String uxid = transactionMsDraftAdapter.getItem(i).getUxid();
                        // Rows with an empty uxid are ignored, so no popup opens for them.
                        if(!TextUtils.isEmpty(uxid)) {
                            myPopupOption.clear();
                            selectedTransaction = transactionMsDraftAdapter.getItem(i);
                            // Each popup item carries the row position i as its action id.
                            MyPopupItem myPopupItem1 = new MyPopupItem(i, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(myPopupItem1);

                            MyPopupItem myPopupItem2 = new MyPopupItem(i, "transaction_delete", "Hapus");
                            myPopupOption.addMyPopupItem(myPopupItem2);

                            myPopupOption.show(view);
                        }
                    }
                });


                edtSearch.requestFocus();

                // The first page is loaded as soon as the views are wired, and it shows the
                // unfiltered list. It holds onSearch like a typed request.
                onSearch = true;
                dataLoad();

            }

        };


        // The layout supplies the progressView, edtSearch and listView ids that onBuildDone looks
        // up.
        builder.contentView(R.layout.sika_pg_transaction_draft_page);

        Dialog dialog = builder.build(mContext);

        dialog.show();

    }

    /* Data manipulation
    -----------------------------------------------------------------------------------------------*/
    // Clears onSearch after a first-page reply, or requests the text typed while it was pending.
    private void searchDone() {
        onSearch = false;
        // Example: request 1 is in flight and the user types twice, so searchPending is set once.
        // When reply 1 arrives, a single request for the latest text goes out as request 2, and
        // reply 1 then fails its id check in the caller and is dropped.
        if(searchPending) {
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
     * Fetches the first page of the unfiltered list with last_count 0 and, if it is still the
     * latest request, replaces the adapter contents with it.
     */
    private void dataLoad() {
        // Pre-increment makes this the newest first-page request, so a reply to any earlier
        // first-page or older-page request still in flight will be discarded.
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();


        // PersistentCookieStore keeps cookies across requests, so every call in this class sends
        // and stores the same cookies.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", StringFunc.toStr(0));

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(protocolHost + "app.example/staf_api/transaction/transaction_msi_draft_list/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // searchDone runs before the id check so onSearch is released even for a stale
                // reply. It may start the pending request, which bumps requestId and makes this
                // reply stale.
                searchDone();
                // A stale reply returns before clearing the list or hiding the progress view,
                // leaving both to the newer request.
                if(id != requestId) {
                    return;
                }

                // Cleared only after the id check, so a stale reply never wipes rows shown by a
                // newer one.
                transactionMsDraftAdapter.clear();

                progressView.setVisibility(View.GONE);

                // new String(bytes) decodes with the platform default charset.
                String responseString = new String(bytes);


                try {
                    JSONObject jObject = new JSONObject(responseString);
                    // transaction_list is read as a string and parsed again into an array. Each
                    // element's string form goes to the Transaction constructor.
                    String transactionsSt = jObject.getString("transaction_list");
                    JSONArray jArray = new JSONArray(transactionsSt);
                    if(jArray.length() > 0) {
                        for (int a = 0; a < jArray.length(); a++) {
                            String transactionSt = jArray.getString(a);
                            Transaction transaction = new Transaction(transactionSt);
                            // Rows are keyed by uxid, so a uxid already present is updated in
                            // place rather than added twice.
                            if(transactionMsDraftAdapter.exists(transaction.getUxid())) {
                                transactionMsDraftAdapter.update(transaction);
                            } else {
                                transactionMsDraftAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException err) { }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errResponse, Throwable e) {
                // On failure the list keeps its previous rows; only the flag and the progress view
                // are reset.
                searchDone();
                progressView.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Appends the next page of the unfiltered list. It reuses the current requestId instead of
     * taking a new one, so it never invalidates a first-page request.
     */
    private void dataOlder() {
        final int id = requestId;

        // The row count is the offset. With 20 rows shown, last_count is 20, asking for the rows
        // after the first 20.
        int count = transactionMsDraftAdapter.getCount();


        AsyncHttpClient client = new AsyncHttpClient();


        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", StringFunc.toStr(count));

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(protocolHost + "app.example/staf_api/transaction/transaction_msi_draft_list/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {



                // Unlike dataLoad, the progress view is hidden before the id check, so even a
                // dropped page clears it.
                progressView.setVisibility(View.GONE);
                // Drops the page if a first-page request began after this scroll. Example: the
                // scroll is sent with id 3, the user types, and dataSearch takes id 4, so this
                // reply is ignored.
                if(id != requestId) {
                    return;
                }

                String responseString = new String(bytes);


                try {
                    JSONObject jObject = new JSONObject(responseString);
                    String transactionsSt = jObject.getString("transaction_list");
                    JSONArray jArray = new JSONArray(transactionsSt);
                    if(jArray.length() > 0) {
                        for (int a = 0; a < jArray.length(); a++) {
                            String transactionSt = jArray.getString(a);
                            Transaction transaction = new Transaction(transactionSt);
                            // A row that comes back again is updated rather than duplicated.
                            if(transactionMsDraftAdapter.exists(transaction.getUxid())) {
                                transactionMsDraftAdapter.update(transaction);
                            } else {
                                transactionMsDraftAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException err) { }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errResponse, Throwable e) {
                // Failure leaves the shown rows as they are, and onSearch is untouched because
                // older-page requests never set it.
                progressView.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Like dataLoad, but posts the trimmed searchText to the search endpoint. The text is read
     * when the request is sent, and later typing reaches the server through searchPending.
     */
    private void dataSearch() {
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();


        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", StringFunc.toStr(0));
        requestParams.put("search", searchText);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(protocolHost + "app.example/staf_api/transaction/transaction_msi_draft_search/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // Same order as in dataLoad: release onSearch, possibly send the pending request,
                // then drop this reply if it is no longer the latest.
                searchDone();
                if(id != requestId) {
                    return;
                }

                // Search results replace the whole list, including rows from the unfiltered list
                // or from an earlier search.
                transactionMsDraftAdapter.clear();

                progressView.setVisibility(View.GONE);

                String responseString = new String(bytes);


                try {
                    JSONObject jObject = new JSONObject(responseString);
                    String transactionsSt = jObject.getString("transaction_list");
                    JSONArray jArray = new JSONArray(transactionsSt);
                    if(jArray.length() > 0) {
                        for (int a = 0; a < jArray.length(); a++) {
                            String transactionSt = jArray.getString(a);
                            Transaction transaction = new Transaction(transactionSt);
                            if(transactionMsDraftAdapter.exists(transaction.getUxid())) {
                                transactionMsDraftAdapter.update(transaction);
                            } else {
                                transactionMsDraftAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException err) { }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errResponse, Throwable e) {
                searchDone();
                progressView.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Appends the next page of search results for the current searchText, offset by the rows
     * already shown. Like dataOlder, it keeps the current requestId.
     */
    private void dataSearchOlder() {
        final int id = requestId;

        int count = transactionMsDraftAdapter.getCount();


        AsyncHttpClient client = new AsyncHttpClient();


        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", StringFunc.toStr(count));
        requestParams.put("search", searchText);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(protocolHost + "app.example/staf_api/transaction/transaction_msi_draft_search/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // The progress view is hidden before the id check, as in dataOlder.
                progressView.setVisibility(View.GONE);
                if(id != requestId) {
                    return;
                }

                String responseString = new String(bytes);


                try {
                    JSONObject jObject = new JSONObject(responseString);
                    String transactionsSt = jObject.getString("transaction_list");
                    JSONArray jArray = new JSONArray(transactionsSt);
                    if(jArray.length() > 0) {
                        for (int a = 0; a < jArray.length(); a++) {
                            String transactionSt = jArray.getString(a);
                            Transaction transaction = new Transaction(transactionSt);
                            if(transactionMsDraftAdapter.exists(transaction.getUxid())) {
                                transactionMsDraftAdapter.update(transaction);
                            } else {
                                transactionMsDraftAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException err) { }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Asks the server to delete one transaction by uxid and removes its row locally only when the
     * reply's status is OK.
     */
    private void transactionDelete(String transaction_uxid) {

        AsyncHttpClient client = new AsyncHttpClient();


        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams requestParams = new RequestParams();
        requestParams.put("transaction_uxid", transaction_uxid);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(protocolHost + "app.example/staf_api/transaction/transaction_delete/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                progressView.setVisibility(View.GONE);

                String responseString = new String(bytes);

                String status;
                String message;

                try {
                    JSONObject jObject = new JSONObject(responseString);
                    // message is optional: when present it is shown as a toast whatever the
                    // status, and when absent it is skipped without affecting the status check.
                    try {
                        message = jObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException errx) {}
                    // A missing status throws into the outer catch, so the row stays in the list.
                    status = jObject.getString("status");

                    if(status.equals("OK")) {
                        // transaction_uxid is the parameter held by this handler, so the row
                        // removed is the one confirmed even if another row was tapped since.
                        transactionMsDraftAdapter.delete(transaction_uxid);
                    }


                } catch (JSONException err) { }

            }

            @Override
            public void onRetry(int retryNo) {

            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] errResponse, Throwable e) {
                // On failure nothing is shown to the user and the row remains.
                progressView.setVisibility(View.GONE);
            }

        });

    }


    /**
     * Callback through which the caller receives the transaction picked with the popup's view
     * action.
     */
    public interface OnSelect {
        public void onClick(Transaction transaction);
    }

}
