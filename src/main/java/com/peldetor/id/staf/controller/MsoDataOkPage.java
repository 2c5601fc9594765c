/*
 * Shows a full-screen dialog that lists transactions from the server and hands the row the user
 * opens to the caller's OnSelect. open wires the search field, barcode button, scroll listener and
 * row popup, then calls dataLoad. An empty search text sends first pages to dataLoad and further
 * pages to dataOlder; any other text uses dataSearch and dataSearchOlder. First-page calls clear
 * and refill the shared adapter, and paging calls add to it, using its row count as the offset.
 * requestId, onSearch and searchText are shared by these callbacks, and reloadIfChanged catches up
 * with text typed while a first-page request was pending.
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
import com.peldetor.id.staf.adapter.TransactionMsAdapter;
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

public class MsoDataOkPage {
    Context mContext;
    ProgressView progressView;
    TransactionMsAdapter transactionMsAdapter;
    /**
     * Row from the last tap on a row with a non-empty uxid; it is read when the popup item is
     * clicked.
     */
    Transaction selectedTransaction;
    /**
     * Set by the text watcher and reloadIfChanged, and cleared only by the first-page responses of
     * dataLoad and dataSearch, on success or failure. The paging calls never read or change it.
     */
    boolean onSearch = false;
    /**
     * Trimmed contents of the search field, also set by a barcode scan; it picks the list or the
     * search endpoint and is sent as the search parameter.
     */
    String searchText = "";
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    AppPreferences appPreferences;
    LoginDetail loginDetail;

    public MsoDataOkPage(final Context pContext) {
        this.mContext = pContext;

        appPreferences = new AppPreferences(this.mContext);
        // Reads the saved login string, or empty when none is stored, and builds loginDetail from
        // it once per page instance.
        String loginString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginString);
    }

    /**
     * Every view, listener and the adapter are created in onBuildDone, so progressView and
     * transactionMsAdapter exist only once that callback has run; the data methods are started
     * only from inside it.
     */
    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard's search key reruns the first page for the current text
                        // without reading or setting onSearch, so it can start a request while
                        // another is pending; requestId then drops the older reply.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(searchText)) {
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
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only stores the text; afterTextChanged, which runs after this for the
                        // same edit, decides whether to send a request.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only one request at a time; the flag is cleared when the response arrives
                        if(!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(searchText)) {
                                // While a first-page request is pending, further edits start
                                // nothing. Text typed during that time is sent when the response
                                // arrives.
                                dataSearch();
                            } else {
                                dataLoad();
                            }
                        }
                    }
                });

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isPermissionCamera = PermissionUtils.isPermissionCamera(mContext);
                        // Without camera permission the tap only calls openPermissionCamera and
                        // opens no scanner, so scanning needs another tap.
                        if (!isPermissionCamera) {
                            PermissionUtils.openPermissionCamera(mContext);
                        } else {
                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            barcodeScanner.open("MsoDataOkPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String barcode) {
                                    // searchText is set before dataSearch so the request sends the
                                    // scanned code; dataSearch is called directly, so the scan
                                    // searches even while onSearch is set.
                                    searchText = barcode;
                                    edtSearch.setText(barcode);
                                    edtSearch.requestFocus();
                                    dataSearch();

                                }
                            });
                        }
                    }
                });

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Reaching the end of the list loads the next page from the same endpoint
                        // family as the current text: list paging when it is empty, search paging
                        // otherwise.
                        if (TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });

                // Starts empty; every data method fills this one adapter, and its row count is the
                // paging offset.
                transactionMsAdapter = new TransactionMsAdapter(mContext, R.layout.sika_a_transaction_ms_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionMsAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        String payloadStr = myPopupItem.getValue();
                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        Transaction transaction = selectedTransaction;
                        // The popup only ever holds the transaction_view item, so other values do
                        // nothing; that item passes the stored row to the caller and closes the
                        // dialog.
                        if (payloadStr.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Transaction transaction = transactionMsAdapter.getItem(position);
                        // Rows without a uxid open no popup and leave selectedTransaction at its
                        // previous row.
                        if (!TextUtils.isEmpty(transaction.getUxid())) {
                            // The same popup instance serves every tap, so its items are cleared
                            // before the single item for this row is added.
                            myPopupOption.clear();
                            selectedTransaction = transaction;
                            // The position is stored as the item's action id, but the click
                            // handler reads only the item's value.
                            MyPopupItem myPopupPayload1 = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(myPopupPayload1);

                            myPopupOption.show(view);
                        }
                    }
                });

                // The first page loads as soon as the dialog is built; onSearch stays false here,
                // so an edit made before this reply arrives starts its own request, and this reply
                // is then dropped as stale.
                edtSearch.requestFocus();
                dataLoad();
            }
        };


        builder.contentView(R.layout.sika_pg_transaction_ok_page);

        builder.build(mContext).show();
    }

    /**
     * Fetches the first page of the unfiltered list; last_count 0 asks for rows from the start,
     * and the reply replaces the adapter's contents.
     */
    private void dataLoad() {
        // A new id makes every earlier first-page and paging request stale, since each reply
        // compares its own id with requestId.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        // A PersistentCookieStore keeps cookies across requests and app restarts, so each new
        // client sends the cookies saved by earlier ones.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(
                appPreferences.getString("protocolHost", "https://") + "api-host.example/staf_api/transaction/transaction_mso_ok_list/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int responseCode, Header[] responseHeader, byte[] responseBody) {
                        // Cleared before the stale check, so even a dropped reply lets the text
                        // watcher start requests again.
                        onSearch = false;
                        // A stale reply leaves the list and the progress view alone; the newer
                        // request's reply handles both.
                        if (id != requestId) {
                            return;
                        }
                        // The list is cleared before parsing, so a malformed body leaves it empty,
                        // and rows read before a JSON error stay.
                        transactionMsAdapter.clear();
                        progressView.setVisibility(View.GONE);

                        String myResponseStr = new String(responseBody);
                        try {
                            JSONObject rootObj = new JSONObject(myResponseStr);
                            // transaction_list is read as a string and parsed again, so it may
                            // come as a JSON array or as a string holding one; each element is
                            // read as a string and passed to Transaction.
                            String transactionListStr = rootObj.getString("transaction_list");

                            JSONArray transactionListArray = new JSONArray(transactionListStr);
                            if (transactionListArray.length() > 0) {
                                for (int i = 0; i < transactionListArray.length(); i++) {
                                    String dataStr = transactionListArray.getString(i);
                                    Transaction transaction = new Transaction(dataStr);
                                    // Rows are matched by uxid, so a uxid repeated within the
                                    // reply updates the existing row instead of adding another.
                                    if (transactionMsAdapter.exists(transaction.getUxid())) {
                                        transactionMsAdapter.update(transaction);
                                    } else {
                                        transactionMsAdapter.add(transaction);
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        // Passing an empty text means any non-empty field text counts as changed,
                        // so text typed during the load starts a search.
                        reloadIfChanged("");
                    }

                    @Override
                    public void onFailure(int responseCode, Header[] responseHeader, byte[] responseBody, Throwable error) {
                        onSearch = false;
                        progressView.setVisibility(View.GONE);
                        // On failure the list keeps its previous rows; no id check is made here,
                        // so a stale failure also runs reloadIfChanged.
                        reloadIfChanged("");
                    }
                }
        );
    }

    /**
     * Appends the next page of the unfiltered list; it neither takes a new id nor touches
     * onSearch, so several pages can be in flight at once.
     */
    private void dataOlder() {
        // Reuses the current id, so the reply is dropped if a first-page request starts in the
        // meantime, for example when the user types while the page loads.
        final int id = requestId;
        // The number of rows already shown is the offset: with 20 rows, last_count 20 asks for the
        // rows after them.
        final int lastCount = transactionMsAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(
                appPreferences.getString("protocolHost", "https://") + "api-host.example/staf_api/transaction/transaction_mso_ok_list/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int responseCode, Header[] responseHeader, byte[] responseBody) {
                        progressView.setVisibility(View.GONE);
                        if (id != requestId) {
                            return;
                        }

                        String myResponseStr = new String(responseBody);
                        try {
                            JSONObject rootObj = new JSONObject(myResponseStr);
                            String transactionListStr = rootObj.getString("transaction_list");

                            JSONArray transactionListArray = new JSONArray(transactionListStr);
                            if (transactionListArray.length() > 0) {
                                for (int i = 0; i < transactionListArray.length(); i++) {
                                    String dataStr = transactionListArray.getString(i);
                                    Transaction transaction = new Transaction(dataStr);
                                    // Merging by uxid means a row already shown is updated in
                                    // place rather than duplicated when pages overlap.
                                    if (transactionMsAdapter.exists(transaction.getUxid())) {
                                        transactionMsAdapter.update(transaction);
                                    } else {
                                        transactionMsAdapter.add(transaction);
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, Header[] responseHeader, byte[] responseBody, Throwable error) {
                        // The list stays unchanged, and another downward scroll retries with the
                        // same offset.
                        progressView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Fetches the first page of results for the current text from the search endpoint and replaces
     * the list, as dataLoad does.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // The text is captured at send time so the reply can tell whether the field changed while
        // the request was pending.
        final String sentText = searchText;
        params.put("search", sentText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(
                appPreferences.getString("protocolHost", "https://") + "api-host.example/staf_api/transaction/transaction_mso_ok_search/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int responseCode, Header[] responseHeader, byte[] responseBody) {
                        onSearch = false;
                        if (id != requestId) {
                            // A stale reply still catches up: if it sent "ab" and the field now
                            // reads "abc", a new search starts, while a field reading "ab" again
                            // starts nothing.
                            reloadIfChanged(sentText);
                            return;
                        }
                        transactionMsAdapter.clear();
                        progressView.setVisibility(View.GONE);

                        String myResponseStr = new String(responseBody);
                        try {
                            JSONObject rootObj = new JSONObject(myResponseStr);
                            String transactionListStr = rootObj.getString("transaction_list");

                            JSONArray transactionListArray = new JSONArray(transactionListStr);
                            if (transactionListArray.length() > 0) {
                                for (int i = 0; i < transactionListArray.length(); i++) {
                                    String dataStr = transactionListArray.getString(i);
                                    Transaction transaction = new Transaction(dataStr);
                                    if (transactionMsAdapter.exists(transaction.getUxid())) {
                                        transactionMsAdapter.update(transaction);
                                    } else {
                                        transactionMsAdapter.add(transaction);
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        // Example: a search for "ab" is sent and the user types "c"; the watcher
                        // skips that edit because onSearch is set, and here "ab" differs from
                        // "abc", so dataSearch runs again for "abc".
                        reloadIfChanged(sentText);
                    }

                    @Override
                    public void onFailure(int responseCode, Header[] responseHeader, byte[] responseBody, Throwable error) {
                        onSearch = false;
                        progressView.setVisibility(View.GONE);
                        // A failed search still catches up with newer text, but the same text is
                        // not retried.
                        reloadIfChanged(sentText);
                    }
                }
        );
    }

    /**
     * Appends the next page of search results, like dataOlder but with the search endpoint.
     */
    private void dataSearchOlder() {
        final int id = requestId;
        final int lastCount = transactionMsAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        // Sends the field's current text, which may differ from the text the shown rows were found
        // with.
        params.put("search", searchText);
        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(
                appPreferences.getString("protocolHost", "https://") + "api-host.example/staf_api/transaction/transaction_mso_ok_search/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int responseCode, Header[] responseHeader, byte[] responseBody) {
                        progressView.setVisibility(View.GONE);
                        if (id != requestId) {
                            return;
                        }

                        String myResponseStr = new String(responseBody);
                        try {
                            JSONObject rootObj = new JSONObject(myResponseStr);
                            String transactionListStr = rootObj.getString("transaction_list");

                            JSONArray transactionListArray = new JSONArray(transactionListStr);
                            if (transactionListArray.length() > 0) {
                                for (int i = 0; i < transactionListArray.length(); i++) {
                                    String dataStr = transactionListArray.getString(i);
                                    Transaction transaction = new Transaction(dataStr);
                                    if (transactionMsAdapter.exists(transaction.getUxid())) {
                                        transactionMsAdapter.update(transaction);
                                    } else {
                                        transactionMsAdapter.add(transaction);
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, Header[] responseHeader, byte[] responseBody, Throwable error) {
                        progressView.setVisibility(View.GONE);
                    }
                }
        );
    }



    /**
     * Starts a new first-page request when the field changed while the last one was pending.
     */
    private void reloadIfChanged(String sentText) {
        if (!sentText.equals(searchText)) {
            // onSearch is set before the request so the text watcher starts no duplicate while it
            // is pending; when the texts match, onSearch stays cleared as the caller left it.
            onSearch = true;
            if (TextUtils.isEmpty(searchText)) {
                dataLoad();
            } else {
                dataSearch();
            }
        }
    }

    /**
     * Receives the row whose popup item was clicked, just before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }
}
