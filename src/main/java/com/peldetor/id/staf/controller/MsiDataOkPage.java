/*
 * Shows a full-screen dialog that lists transactions fetched from the server, lets the user filter
 * the list by typed or scanned text, and hands the row the user opens back to the caller through
 * OnSelect. open builds the dialog and wires its listeners. dataLoad and dataSearch fetch a first
 * page (last_count 0) of the plain list or of the search results, and dataOlder and
 * dataSearchOlder append the next page, starting from the current row count. The shared fields
 * searchText, listText, onSearch and requestId keep the asynchronous replies in order: a
 * first-page reply is dropped when the text has moved on or a newer first page was requested, and
 * a later page is dropped once a new first page has been requested. open must run before any
 * loader, because the loaders use progressView and transactionMsAdapter, which the dialog sets up.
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

public class MsiDataOkPage {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Built once in the constructor from the stored login_detail preference.
     */
    LoginDetail loginDetail;
    /**
     * Assigned in onBuildDone. Each request's onStart shows it, and each handler that applies a
     * reply or fails hides it again.
     */
    ProgressView progressView;

    public MsiDataOkPage(Context context) {
        this.mContext = context;
        // This instance only reads login_detail. Each request method builds its own AppPreferences
        // to read protocolHost.
        this.appPreferences = new AppPreferences(this.mContext);
        String _login_detail = this.appPreferences.getString("login_detail", "");
        this.loginDetail = new LoginDetail(_login_detail);
    }

    /**
     * True while a request started by the text watcher or by searchAgainIfChanged is in flight.
     * The keyboard's search action, the scan result and the initial load send requests without
     * setting it.
     */
    boolean onSearch = false;
    /**
     * Latest trimmed text of the field. Empty selects the plain list endpoints; anything else
     * selects the search endpoints.
     */
    String searchText = "";
    /** The text whose results the list shows, set when a first page lands. */
    String listText = "";
    /** Numbers the first-page requests; a reply is applied only while its request is the latest. */
    int requestId = 0;
    /**
     * Created empty in onBuildDone; the first dataLoad fills it.
     */
    TransactionMsAdapter transactionMsAdapter;
    /**
     * Set when a row with a non-empty uxid is tapped, and read when its popup item is clicked.
     */
    Transaction selectedTransaction;
    /**
     * All view lookups, listeners and the first load happen in onBuildDone. onSelect receives the
     * opened row, and then the dialog closes.
     */
    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the search action is consumed; returning false lets the field
                        // handle other actions as usual. This path ignores onSearch, so it can
                        // send a request while another is still pending.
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
                        // Trimming means whitespace-only input counts as empty and reloads the
                        // plain list. "ab " sends the same query as "ab".
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // onSearch holds back reloads from further keystrokes until the current
                        // dataLoad or dataSearch answers, which then runs again if the text has
                        // changed since it was sent; both clear it in onSuccess and
                        // onFailure, so a failed request never leaves the field stuck.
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
                        // Without camera permission the tap only asks for it, so the user must tap
                        // again to scan.
                        if (!PermissionUtils.isPermissionCamera(mContext)) {
                            PermissionUtils.openPermissionCamera(mContext);
                        } else {
                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            String from = "MsoDataOkPage";
                            barcodeScanner.open(from, new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String code) {
                                    // setText below also fires the watcher, which trims the code
                                    // into searchText again.
                                    searchText = code;
                                    edtSearch.setText(searchText);
                                    edtSearch.requestFocus();

                                    // This search runs even when the watcher has just started one,
                                    // so the same query can be sent twice; only the later answer
                                    // rebuilds the list.
                                    dataSearch();
                                }
                            });
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                ListViewListener scrollListener = new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                    }

                    @Override
                    public void onDownScrolling() {
                        // Scrolling down pages through the same source the list was filled from:
                        // the plain list when the search text is empty, otherwise the search
                        // results for the current text. Nothing is paged while the list still
                        // shows the rows of another text.
                        if (!searchText.equals(listText)) {
                            return;
                        }
                        if (TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                };
                listView.setListViewScrollListener(scrollListener);

                // Rows are merged into this adapter by uxid in every loader, so it is the single
                // list shared by all requests.
                transactionMsAdapter = new TransactionMsAdapter(mContext, R.layout.sika_a_transaction_ms_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionMsAdapter);

                // A single popup serves every row. It is cleared before each show, so it holds
                // exactly one item.
                final MyPopup myPopupOption = new MyPopup(mContext);
                MyPopup.OnActionItemClickListener myPopupListener = new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem popupItem = source.getMyPopupItem(pos);
                        // This is the popup item's value, not the transaction's uxid.
                        String uxid = popupItem.getValue();

                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        Transaction transaction = selectedTransaction;

                        // Only the "transaction_view" item is handled. The dialog closes only
                        // after the caller has received the row.
                        if (uxid.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                    }
                };
                myPopupOption.setOnActionItemClickListener(myPopupListener);

                final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row is read at tap time. Rows with an empty uxid get no popup.
                        Transaction transaction = transactionMsAdapter.getItem(position);
                        String uxid = transaction.getUxid();
                        if (!TextUtils.isEmpty(uxid)) {
                            myPopupOption.clear();
                            selectedTransaction = transaction;

                            // The list position becomes the item's action id, which the click
                            // handler does not use.
                            MyPopupItem myPopupItem = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(myPopupItem);

                            myPopupOption.show(view);
                        }
                    }
                };
                listView.setOnItemClickListener(itemListener);

                // The initial load fetches the unfiltered first page and does not set onSearch.
                // The first keystroke can therefore send its own request while this one is in
                // flight; searchAgainIfChanged and the requestId check then decide which reply
                // fills the list.
                edtSearch.requestFocus();
                dataLoad();
            }
        };

        builder.contentView(R.layout.sika_pg_transaction_ok_page);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Fetches the first page of the unfiltered list. ++requestId marks this request as the newest
     * first page, so replies to any earlier first page, or to pages requested before it, are
     * ignored.
     */
    private void dataLoad() {
        final int id = ++requestId;
        final AsyncHttpClient httpClient = new AsyncHttpClient();

        // Each request gets a new client, but the cookie store is persisted on the device, so
        // stored session cookies go with every call.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // Captures the text at send time, so the reply can tell whether the user typed on
        // meanwhile.
        final String sentText = searchText;

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-portal.example/staf_api/transaction/transaction_msi_ok_list/";
        httpClient.post(url, params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared first so that searchAgainIfChanged, or the next keystroke, can start a
                // new request.
                onSearch = false;
                // Example: this request was sent with "a" while the user typed "ab". The reply
                // sends a search for "ab" and is discarded, and the progress view stays up for
                // that new request.
                if (searchAgainIfChanged(sentText)) {
                    return;
                }
                // A newer first page was requested after this one, so its reply wins. For
                // instance, id 3 is dropped when requestId is 4.
                if (id != requestId) {
                    return;
                }
                // The list is cleared before parsing, so a body that fails to parse leaves it
                // empty.
                transactionMsAdapter.clear();
                listText = sentText;
                progressView.setVisibility(View.GONE);

                String transaction_list;

                String response = new String(responseBody);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    // A missing field or a bad element throws JSONException. The exception is
                    // swallowed, which keeps any rows added before the failure.
                    transaction_list = jsonRootObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(transaction_list);
                    if (jsonArray.length() > 0) {
                        for (int i=0; i < jsonArray.length(); i++) {
                            String val = jsonArray.getString(i);

                            Transaction transaction = new Transaction(val);
                            // Rows are keyed by uxid, so a row that arrives twice replaces the
                            // earlier copy instead of appearing twice.
                            if (transactionMsAdapter.exists(transaction.getUxid())) {
                                transactionMsAdapter.update(transaction);
                            } else {
                                transactionMsAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                    //Do nothing
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // The status code is not inspected, and the current rows stay. A new request is
                // sent only if the text changed while this one was pending.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                searchAgainIfChanged(sentText);
            }
        });
    }

    /**
     * Returns true after starting a fresh first-page request for the current text when it differs
     * from sentText. Returns false, sending nothing, when they match. Callers return early on
     * true, so the outdated reply is not applied.
     */
    private boolean searchAgainIfChanged(String sentText) {
        if (sentText.equals(searchText)) {
            return false;
        }
        // Set again so the watcher does not start a second request while this one is pending.
        onSearch = true;
        if (!TextUtils.isEmpty(searchText)) {
            dataSearch();
        } else {
            dataLoad();
        }
        return true;
    }

    /**
     * Reads requestId without incrementing it, so this page belongs to the current first page and
     * does not invalidate it.
     */
    private void dataOlder() {
        final int id = requestId;
        // The offset is the number of rows shown. With 20 rows, last_count is "20" and the server
        // is asked for rows after those.
        int last_count = transactionMsAdapter.getCount();

        final AsyncHttpClient httpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-portal.example/staf_api/transaction/transaction_msi_ok_list/";
        httpClient.post(url, params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hidden even when the reply is then dropped.
                progressView.setVisibility(View.GONE);
                // Any new first page requested since this page was sent has cleared or will clear
                // the list, so these rows no longer apply.
                if (id != requestId) {
                    return;
                }
                String transaction_list;

                String response = new String(responseBody);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    transaction_list = jsonRootObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(transaction_list);
                    if (jsonArray.length() > 0) {
                        for (int i=0; i < jsonArray.length(); i++) {
                            String val = jsonArray.getString(i);

                            Transaction transaction = new Transaction(val);
                            // Pages that overlap, for example after rows shift on the server,
                            // merge by uxid instead of duplicating.
                            if (transactionMsAdapter.exists(transaction.getUxid())) {
                                transactionMsAdapter.update(transaction);
                            } else {
                                transactionMsAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                    //Do nothing
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // No retry is made; the next downward scroll asks for the same offset again.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as dataLoad, but against the search endpoint with the current searchText. Callers
     * only reach it with non-empty text.
     */
    private void dataSearch() {
        final int id = ++requestId;
        final AsyncHttpClient httpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // Sent as it stands. The watcher has already trimmed it, and the scan result is trimmed
        // again once setText fires the watcher.
        params.put("search", searchText);
        final String sentText = searchText;

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-portal.example/staf_api/transaction/transaction_msi_ok_search/";
        httpClient.post(url, params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                if (searchAgainIfChanged(sentText)) {
                    return;
                }
                if (id != requestId) {
                    return;
                }
                // Replaces the whole list with the first page of results for sentText.
                transactionMsAdapter.clear();
                listText = sentText;
                progressView.setVisibility(View.GONE);

                String transaction_list;

                String response = new String(responseBody);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    transaction_list = jsonRootObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(transaction_list);
                    if (jsonArray.length() > 0) {
                        for (int i=0; i < jsonArray.length(); i++) {
                            String val = jsonArray.getString(i);

                            Transaction transaction = new Transaction(val);
                            if (transactionMsAdapter.exists(transaction.getUxid())) {
                                transactionMsAdapter.update(transaction);
                            } else {
                                transactionMsAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                    //Do nothing
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // As in dataLoad, a failed search is re-sent only if the text has changed since it
                // was sent.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                searchAgainIfChanged(sentText);
            }
        });
    }

    /**
     * Next page of search results. onDownScrolling calls it only when searchText equals listText,
     * so the query matches the rows already shown.
     */
    private void dataSearchOlder() {
        final int id = requestId;
        int last_count = transactionMsAdapter.getCount();

        final AsyncHttpClient httpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        // The offset is the count of matching rows already listed.
        params.put("last_count", StringFunc.toStr(last_count));
        params.put("search", searchText);

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-portal.example/staf_api/transaction/transaction_msi_ok_search/";
        httpClient.post(url, params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                // Dropped once a new first page has been requested, since that page will replace
                // these results.
                if (id != requestId) {
                    return;
                }
                String transaction_list;

                String response = new String(responseBody);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    transaction_list = jsonRootObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(transaction_list);
                    if (jsonArray.length() > 0) {
                        for (int i=0; i < jsonArray.length(); i++) {
                            String val = jsonArray.getString(i);

                            Transaction transaction = new Transaction(val);
                            if (transactionMsAdapter.exists(transaction.getUxid())) {
                                transactionMsAdapter.update(transaction);
                            } else {
                                transactionMsAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e) {
                    //Do nothing
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // The rows already shown are kept; scrolling again repeats the request.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives the transaction picked through the row popup, before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }
}
