/*
 * Shows a full-screen dialog that lists transactions fetched from a server in pages, with a search
 * field, a barcode button and a popup for picking a row. dataLoad and dataSearch request a first
 * page, increment requestId and replace the list; dataOlder and dataSearchOlder append the next
 * page, using the current row count as the offset. Editing the text, the keyboard search action
 * and a barcode scan start first-page requests, and onSearch, searchChanged and searchDone merge
 * quick edits into one follow-up request. open must run first, because every request callback uses
 * progressView and transactionAdapter, which open assigns.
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

public class BuyDataOkPage {

    /**
     * Receives the row picked through the popup's "transaction_view" item; it is called just
     * before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction Transaction);
    }

    Context mContext;
    /**
     * Filled by the constructor, which uses it only to read "login_detail"; each request method
     * creates its own AppPreferences to read the host prefix.
     */
    AppPreferences appPreferences;
    /**
     * Null until onBuildDone in open assigns it, so no data method may run before open.
     */
    ProgressView progressView;

    LoginDetail loginDetail;
    TransactionAdapter transactionAdapter;
    /**
     * Set on each row tap that shows the popup, and read when a popup item is chosen.
     */
    Transaction selectedTransaction;

    /**
     * Set when a text change starts a first-page request. It is cleared only by the dataLoad and
     * dataSearch callbacks, so text changes made while that request is pending are sent once it
     * returns.
     */
    boolean onSearch = false;
    /**
     * Set by afterTextChanged when text changes while onSearch holds. searchDone clears it and
     * sends a single request, however many edits came in during the wait.
     */
    boolean searchChanged = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * The trimmed field text, or the barcode result as scanned. An empty value routes requests to
     * the list endpoint, and any other value routes them to the search endpoint.
     */
    String searchText = "";

    /**
     * Reads the stored login detail JSON, with "" as the default when it is missing, and passes it
     * unchanged to LoginDetail.
     */
    public BuyDataOkPage(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);
    }

    /**
     * onSelect is final because the popup listener inside the builder calls it later. The dialog's
     * views exist only inside onBuildDone, so all wiring happens there.
     */
    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                // Final because the barcode callback writes the scanned value back into this
                // field.
                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        // This path does not set onSearch, but its callbacks still call
                        // searchDone, which clears onSearch and may send edits that were queued.
                        if (id == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(searchText)) {
                                dataLoad();
                            } else {
                                dataSearch();
                            }
                            return true;
                        } else {
                            // Returning false leaves other editor actions to their default
                            // handling.
                            return false;
                        }
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // onTextChanged runs before afterTextChanged, so the code below sees the
                        // new text already trimmed; for example, typing "  ab " leaves "ab".
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // While a first-page request is pending, further edits only update
                        // searchText. After the request returns, the text as it is then is
                        // sent.
                        if (!onSearch) {
                            onSearch = true;

                            // Trace: typing "a" sets onSearch and sends "a". Typing "b" and then
                            // "c" while that request is pending only sets searchChanged. When the
                            // reply arrives, searchDone sends "abc" once.
                            if (!TextUtils.isEmpty(searchText)) {
                                dataSearch();
                            } else {
                                dataLoad();
                            }
                        } else {
                            searchChanged = true;
                        }
                    }
                });

                final ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without camera permission the button only asks for it and does not scan,
                        // so the user has to tap again after granting it.
                        if (!PermissionUtils.isPermissionCamera(mContext)) {
                            PermissionUtils.openPermissionCamera(mContext);
                        } else {
                            new BarcodeScanner(mContext).open("BuyDataOkPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String result) {
                                    // setText also fires the TextWatcher, so afterTextChanged may
                                    // start a request of its own before the dataSearch below.
                                    // Because each call increments requestId, only the reply to
                                    // the later call fills the list.
                                    searchText = result;
                                    edtSearch.setText(searchText);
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
                    public void onDownScrolling() {
                        // Reaching the bottom loads the next page in the same mode as the current
                        // list, full or searched, chosen by whether searchText is empty.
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

                // The adapter starts empty and stays empty until the first reply fills it.
                transactionAdapter = new TransactionAdapter(mContext, R.layout.sika_a_transaction_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionAdapter);


                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);

                        String value = myPopupItem.getValue();

                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        Transaction transaction = selectedTransaction;

                        // "transaction_view" is the only value the row-click handler ever adds, so
                        // choosing the single item hands the row over and closes the dialog.
                        if (value.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long 	id) {
                        Transaction transaction = transactionAdapter.getItem(position);

                        // Rows with an empty uxid show no popup. The adapter's exists and update
                        // also match rows by uxid.
                        if (!TextUtils.isEmpty(transaction.getUxid())) {
                            myPopupOption.clear();
                            selectedTransaction = transaction;

                            // The row position is stored as the item's action id.
                            MyPopupItem myPopupItem = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(myPopupItem);

                            myPopupOption.show(view);
                        }
                    }
                });


                // The first page is requested only after all views and listeners are set up, since
                // the callbacks use progressView and transactionAdapter. It holds onSearch like any
                // first-page request.
                edtSearch.requestFocus();
                onSearch = true;
                dataLoad();
            }
        };
        // The content layout has to be set before build, because onBuildDone looks up the views
        // from this layout.
        builder.contentView(R.layout.sika_pg_transaction_ok_page);
        builder.build(mContext).show();
    }

    /**
     * Requests the first page of the full list. Incrementing requestId makes any reply to an
     * earlier first-page or older-page request stale, and last_count 0 asks for the rows from the
     * start.
     */
    private void dataLoad() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        // A PersistentCookieStore keeps cookies in app storage, so this request carries cookies
        // saved by earlier requests.
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        client.post(protocolHost + "service.example/staf_api/transaction/transaction_buy_ok_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // searchDone runs before the staleness check so that a stale reply still releases
                // onSearch. If edits were queued, searchDone starts a newer request, which
                // increments requestId, so this reply is then dropped. Example: reply 3 arrives
                // with searchChanged set, request 4 goes out, and 3 != 4, so the method returns.
                searchDone();
                if (id != requestId) {
                    return;
                }
                // A first page replaces the list instead of extending it.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);

                String json = new String(response);

                try {

                    JSONObject jsonObject = new JSONObject(json);
                    // The reply must be an object whose "transaction_list" holds an array.
                    // Otherwise a JSONException is caught and the list keeps only the rows added
                    // before it, which may be none.
                    String transactionListJson = jsonObject.getString("transaction_list");

                    JSONArray transactionListArray = new JSONArray(transactionListJson);
                    if (transactionListArray.length() > 0) {
                        for (int i = 0; i < transactionListArray.length(); i++) {
                            String transactionJson = transactionListArray.getString(i);
                            Transaction transaction = new Transaction(transactionJson);

                            // Merging by uxid keeps one row per uxid, even when the reply repeats
                            // an id.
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
                // On failure the list is left as it was, but onSearch is still released so that
                // queued edits go out.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the next page of the full list. The offset is the current row count; for example, with
     * 20 rows shown it sends last_count "20". It does not increment requestId or touch onSearch.
     */
    private void dataOlder() {
        int lastCount = transactionAdapter.getCount();

        // The id is captured without being incremented, so a first-page request started while this
        // one is pending makes this reply stale and its rows are not appended.
        final int id = requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        client.post(protocolHost + "service.example/staf_api/transaction/transaction_buy_ok_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String json = new String(response);
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    String transactionListJson = jsonObject.getString("transaction_list");

                    JSONArray transactionListArray = new JSONArray(transactionListJson);
                    if (transactionListArray.length() > 0) {
                        for (int i = 0; i < transactionListArray.length(); i++) {
                            String transactionJson = transactionListArray.getString(i);
                            Transaction transaction = new Transaction(transactionJson);

                            // Pages can overlap when server data shifts between requests; a row
                            // already shown is then updated in place rather than added twice.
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
     * Requests the first page of matches for searchText from the search endpoint. Like dataLoad,
     * it increments requestId and replaces the list on success.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // The text is read when the request is built, so edits made afterwards are not part of
        // this request.
        params.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        client.post(protocolHost + "service.example/staf_api/transaction/transaction_buy_ok_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                searchDone();
                if (id != requestId) {
                    return;
                }
                // Clearing happens only for the latest request, so results from an older search
                // never mix with newer ones.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);

                String json = new String(response);

                try {

                    JSONObject jsonObject = new JSONObject(json);
                    String transactionListJson = jsonObject.getString("transaction_list");

                    JSONArray transactionListArray = new JSONArray(transactionListJson);
                    if (transactionListArray.length() > 0) {
                        for (int i = 0; i < transactionListArray.length(); i++) {
                            String transactionJson = transactionListArray.getString(i);
                            Transaction transaction = new Transaction(transactionJson);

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
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends a first-page request by clearing onSearch. If edits arrived during the wait, it takes
     * onSearch again and sends one request with the latest text, falling back to the full list
     * when the text is now empty.
     */
    private void searchDone() {
        onSearch = false;
        if (searchChanged) {
            searchChanged = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                dataSearch();
            } else {
                dataLoad();
            }
        }
    }

    /**
     * Loads the next page of matches for the current searchText. Like dataOlder, it uses the row
     * count as the offset and reuses requestId, so a newer first-page request drops its reply.
     */
    private void dataSearchOlder() {
        int lastCount = transactionAdapter.getCount();

        final int id = requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        params.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        client.post(protocolHost + "service.example/staf_api/transaction/transaction_buy_ok_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The progress indicator is hidden before the staleness check, so it is hidden for
                // stale replies too.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String json = new String(response);
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    String transactionListJson = jsonObject.getString("transaction_list");

                    JSONArray transactionListArray = new JSONArray(transactionListJson);
                    if (transactionListArray.length() > 0) {
                        for (int i = 0; i < transactionListArray.length(); i++) {
                            String transactionJson = transactionListArray.getString(i);
                            Transaction transaction = new Transaction(transactionJson);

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
                // A failed older page leaves the list unchanged, and scrolling down again retries
                // with the same offset.
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
