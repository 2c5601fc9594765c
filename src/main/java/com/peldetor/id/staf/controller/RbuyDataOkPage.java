/*
 * Shows a full-screen dialog that lists transactions fetched from a server, filters them by typed
 * or scanned text, pages in more rows as the list is scrolled down, and returns a chosen row
 * through OnSelect. open builds the dialog and wires the search box, barcode button, scroll
 * listener and row popup. These call dataLoad or dataSearch for a first page, and dataOlder or
 * dataSearchOlder for further pages, all sharing the adapter, progress view and requestId.
 * onSearch and resumeSearch keep one first-page request in flight and catch up with text typed
 * meanwhile. open must run before any data method, since it creates progressView and
 * transactionAdapter.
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

public class RbuyDataOkPage {

    /**
     * Built in the constructor to read the stored login detail; the data methods build their own
     * AppPreferences to read protocolHost.
     */
    AppPreferences appPreferences;
    /**
     * Parsed once in the constructor from the JSON stored under the login_detail preference.
     */
    LoginDetail loginDetail;
    /**
     * Assigned in onBuildDone, so it is null until open has built the dialog; every request shows
     * it in onStart and hides it when a reply arrives.
     */
    ProgressView progressView;

    /**
     * Holds the rows shown in the list; its getCount is the offset the paging requests send as
     * last_count.
     */
    TransactionAdapter transactionAdapter;
    /**
     * Set on a row tap just before the popup is shown, and read by the popup handler when an
     * option is picked.
     */
    Transaction selectedTransaction;

    /**
     * True while a first-page request started by the text watcher or resumeSearch is pending.
     */
    boolean onSearch = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed text of the search box, updated on every edit and by the barcode scanner.
     */
    String searchText = "";
    /** The text whose results the list shows, set when a first page lands. */
    String listText = "";

    /**
     * Used for the dialog, preferences, cookie store, permission checks and scanner.
     */
    Context mContext;
    public RbuyDataOkPage(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String json = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(json);
    }

    /**
     * Builds and shows the dialog; onSelect receives the row the user opens from the popup, after
     * which the dialog closes.
     */
    public void open(final OnSelect onSelect) {

        // All view lookups and listeners are set up in onBuildDone, after the dialog's content
        // view exists.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key starts a first-page request directly; returning true
                        // consumes the action, and any other action falls through to default
                        // handling.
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
                        // Trimmed, so "  ab " searches "ab" and a box holding only spaces counts
                        // as empty, which loads the plain list.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // onSearch gates the watcher so only one first-page request runs at a
                        // time. It is set here and cleared only in the success and failure
                        // handlers of dataLoad and dataSearch. Text typed while a request is
                        // pending is searched as soon as that request finishes, since
                        // searchText is still updated.
                        if (!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(searchText)) {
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
                    public void onClick(View v) {
                        // Without camera permission the tap only asks for it; the user taps again
                        // once it is granted.
                        if(!PermissionUtils.isPermissionCamera(mContext)) {
                            PermissionUtils.openPermissionCamera(mContext);
                        } else {
                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            barcodeScanner.open("RbuyDataOkPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String content) {
                                    searchText = content;
                                    // setText also fires the text watcher, which may start its own
                                    // search; each dataSearch bumps requestId, so only the reply
                                    // to the last one fills the list.
                                    edtSearch.setText(content);
                                    edtSearch.requestFocus();
                                    dataSearch();
                                }
                            });
                        }
                    }
                });
                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                    }

                    @Override
                    public void onDownScrolling() {
                        // Paging follows whichever list is showing. A blank search box pages the
                        // plain list; otherwise it pages the search results for the current
                        // searchText, once the list shows that text's results.
                        if (!searchText.equals(listText)) {
                            // Example: the list shows results for "ab" while a search for "abc" is
                            // pending; paging now would send the "ab" row count with "abc", so
                            // scrolling waits until the "abc" reply lands.
                            return;
                        }
                        if (TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                });
                // Starts empty; rows arrive only through the four data methods.
                transactionAdapter = new TransactionAdapter(mContext,
                        R.layout.sika_a_transaction_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionAdapter);

                // One popup is reused for every row and cleared before each show, so it never
                // holds more than the one option.
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        String key = myPopupItem.getValue();

                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        Transaction transaction = selectedTransaction;
                        // transaction_view is the only key ever added, under the label "Buka".
                        if (key.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Transaction transaction = transactionAdapter.getItem(position);
                        String uxid = transaction.getUxid();
                        // Rows with an empty uxid get no popup, so they cannot be chosen.
                        if (!TextUtils.isEmpty(uxid)) {
                            myPopupOption.clear();
                            selectedTransaction = transaction;

                            // The row position is given as the item's id, which comes back as
                            // actionId in the popup handler.
                            MyPopupItem itemOption
                                    = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(itemOption);

                            myPopupOption.show(view);
                        }
                    }
                });

                edtSearch.requestFocus();
                // First request of the dialog: requestId goes to 1 and the plain list is loaded;
                // onSearch stays false, so the first edit may start a search at once.
                dataLoad();
            }
        };

        // This layout holds every view onBuildDone looks up by id.
        builder.contentView(R.layout.sika_pg_transaction_ok_page);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Loads the first page of the plain list. It bumps requestId, so a reply that arrives after a
     * later first-page or search request started is dropped; for example, requestId 3 becomes 4
     * here, and if dataSearch then makes it 5, this reply finds 4 != 5 and returns.
     */
    private void dataLoad() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        // Requests carry the cookies saved for the app by earlier requests.
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // An offset of 0 asks the server for the first page.
        params.put("last_count", StringFunc.toStr(0));

        String json = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "api-host.example/staf_api/transaction/transaction_rbuy_ok_list/";
        client.post(json, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Cleared before the stale check, so a dropped reply still releases the watcher's
                // gate.
                onSearch = false;
                if (id != requestId) {
                    return;
                }
                // Clearing first makes this page replace whatever the list showed, search results
                // included.
                transactionAdapter.clear();
                // Marks the list as the plain list, which lets scrolling page it while the box is
                // blank.
                listText = "";
                progressView.setVisibility(View.GONE);

                String responStr = new String(response);
                // Each array entry is a JSON string parsed into a Transaction; a parse error ends
                // the loop and keeps the rows added before it, and a bad outer object leaves the
                // list empty.
                try {
                    JSONObject jObj = new JSONObject(responStr);
                    String jListTransaction = jObj.getString("transaction_list");
                    JSONArray arrayTransaction = new JSONArray(jListTransaction);
                    if (arrayTransaction.length() > 0) {
                        for(int i=0;i<arrayTransaction.length(); i++) {
                            Transaction transaction = new Transaction(
                                    arrayTransaction.getString(i));
                            // Rows are merged by uxid: a uxid already in the adapter updates that
                            // row instead of adding a duplicate.
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
                // Example: the user typed "ab" while this load was pending, so searchText "ab"
                // differs from "" and a search for "ab" starts now.
                resumeSearch("");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // On failure the list keeps its rows, but text typed meanwhile is still requested.
                resumeSearch("");
            }
        });
    }

    /**
     * Appends the next page of the plain list. It reuses requestId without bumping it, so a
     * first-page request started before the reply makes this page stale and it is dropped; it
     * leaves onSearch untouched.
     */
    private void dataOlder() {
        final int id = requestId;
        // Example: with 20 rows shown, last_count is 20 and the server returns the rows after
        // them.
        int last_count = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));

        String json = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "api-host.example/staf_api/transaction/transaction_rbuy_ok_list/";
        client.post(json, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Progress is hidden before the stale check here, unlike the first-page handlers.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String responStr = new String(response);
                try {
                    JSONObject jObj = new JSONObject(responStr);
                    String jListTransaction = jObj.getString("transaction_list");
                    JSONArray arrayTransaction = new JSONArray(jListTransaction);
                    if (arrayTransaction.length() > 0) {
                        for(int i=0;i<arrayTransaction.length(); i++) {
                            Transaction transaction = new Transaction(
                                    arrayTransaction.getString(i));
                            // The same uxid merge keeps overlapping pages from duplicating rows.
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the first page of search results for the current searchText, bumping requestId just as
     * dataLoad does.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // Captured at send time so the reply labels the list and checks for new text against what
        // was actually sent, even if searchText changes meanwhile.
        final String query = searchText;
        params.put("search", query);

        String json = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "api-host.example/staf_api/transaction/transaction_rbuy_ok_search/";
        client.post(json, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onSearch = false;
                if (id != requestId) {
                    return;
                }
                transactionAdapter.clear();
                // Paging starts only while the box still holds this query, since onDownScrolling
                // compares searchText with listText.
                listText = query;
                progressView.setVisibility(View.GONE);

                String responStr = new String(response);
                try {
                    JSONObject jObj = new JSONObject(responStr);
                    String jListTransaction = jObj.getString("transaction_list");
                    JSONArray arrayTransaction = new JSONArray(jListTransaction);
                    if (arrayTransaction.length() > 0) {
                        for(int i=0;i<arrayTransaction.length(); i++) {
                            Transaction transaction = new Transaction(
                                    arrayTransaction.getString(i));
                            if (transactionAdapter.exists(transaction.getUxid())) {
                                transactionAdapter.update(transaction);
                            } else {
                                transactionAdapter.add(transaction);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
                // Example: "ab" was sent and the box now holds "abc", so "abc" is searched; if the
                // box was cleared instead, the plain list is loaded.
                resumeSearch(query);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                resumeSearch(query);
            }
        });
    }

    /**
     * sent is the text the finished request used, "" for the plain list. When the box still holds
     * it, nothing happens and onSearch stays false; otherwise onSearch is set so the watcher waits
     * for this new request.
     */
    private void resumeSearch(String sent) {
        // Text typed while a first-page request was pending is requested now.
        if (!sent.equals(searchText)) {
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                dataSearch();
            } else {
                dataLoad();
            }
        }
    }

    /**
     * Appends the next page of search results, reusing requestId so a later first-page request
     * makes its reply stale.
     */
    private void dataSearchOlder() {
        final int id = requestId;
        // The offset counts the search results already shown, which are those of searchText.
        int last_count = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        // onDownScrolling only calls this when searchText equals listText, so the text sent
        // matches the rows being counted.
        params.put("search", searchText);

        String json = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "api-host.example/staf_api/transaction/transaction_rbuy_ok_search/";
        client.post(json, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // As in dataOlder, a failed or stale page changes nothing but the progress view.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String responStr = new String(response);
                try {
                    JSONObject jObj = new JSONObject(responStr);
                    String jListTransaction = jObj.getString("transaction_list");
                    JSONArray arrayTransaction = new JSONArray(jListTransaction);
                    if (arrayTransaction.length() > 0) {
                        for(int i=0;i<arrayTransaction.length(); i++) {
                            Transaction transaction = new Transaction(
                                    arrayTransaction.getString(i));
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives the row chosen from the popup; it is called before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }
}
