/*
 * Shows a full-screen dialog listing one customer's transactions fetched from the server. The user
 * can filter them by typed or scanned text, more rows are paged in when the list is scrolled down,
 * and the chosen transaction is handed to a caller callback. open builds the dialog and wires its
 * widgets. dataLoad and dataSearch fetch a first page that replaces the list, while dataOlder and
 * dataSearchOlder append the next page, using the current row count as the offset. The fields
 * onSearch, searchPending and requestId are shared by the text watcher and the reply handlers, so
 * that one first-page request runs per typing burst and stale replies are dropped.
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
import com.peldetor.id.staf.model.Customer;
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

/**
 * The progress view, adapter and customer are kept in instance fields filled by open, so a second
 * open on the same instance replaces the ones the first dialog's handlers use.
 */
public class SellDataOkByCustomerPage {
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Assigned in onBuildDone; every request handler shows and hides it, so no request may be
     * started before the dialog is built.
     */
    ProgressView progressView;
    /**
     * Created in onBuildDone and holds the rows; its count is the offset sent for the next page.
     */
    TransactionAdapter transactionAdapter;
    /**
     * Row last tapped, kept so the popup handler, which only receives the popup item, knows which
     * transaction to return.
     */
    Transaction selectedTransaction;

    /**
     * True while a first-page request started from the text watcher or from open is awaiting its
     * reply; cleared by searchDone.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true, so searchDone sends one more request for
     * the newest text instead of one per keystroke.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed search box text, or a scanned code; empty means the unfiltered list endpoint is used
     * for both first and later pages.
     */
    String searchText = "";
    /**
     * Sent as customer_uxid with every request, so all lists are limited to the customer passed to
     * open.
     */
    String mCustomerUxid = "";

    /**
     * Receives the transaction chosen through the popup, just before the dialog is dismissed.
     */
    public interface OnSelect {
        public abstract void onClick(Transaction transaction);
    }

    public SellDataOkByCustomerPage(Context c) {
        mContext = c;
        appPreferences = new AppPreferences(mContext);
        // The stored login detail is a JSON string; an absent key yields an empty string passed to
        // LoginDetail.
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);
    }

    /**
     * Builds and shows the dialog; the first list load starts from onBuildDone, once the layout's
     * views exist.
     */
    public void open(Customer customer, final OnSelect onSelect) {
        mCustomerUxid = customer.getUxid();

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key runs a request directly, without touching onSearch, so it
                        // can overlap one from the text watcher; requestId makes sure only the
                        // newest request's reply fills the list.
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
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Stored trimmed, so text made only of spaces counts as empty and loads
                        // the full list.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Text typed while a first page is on its way is requested by searchDone.
                        if (!onSearch) {
                            // Marks a first-page request as running before sending it; e.g. typing
                            // "ab" quickly sends a request for "a", and "b" only sets
                            // searchPending, so searchDone then sends one request for "ab".
                            onSearch = true;
                            if (!TextUtils.isEmpty(searchText)) {
                                dataSearch();
                            } else {
                                dataLoad();
                            }
                        } else {
                            searchPending = true;
                        }
                    }
                });
                final ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without camera permission the tap only asks for it; the user has to tap
                        // again once it is granted.
                        if (!PermissionUtils.isPermissionCamera(mContext)) {
                            PermissionUtils.openPermissionCamera(mContext);
                        } else {
                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            barcodeScanner.open("SellDataOkByCustomerPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String barcodeNo) {
                                    searchText = barcodeNo;
                                    // Setting the text also runs the text watcher, which may start
                                    // or queue its own request, so several requests for the same
                                    // code may be sent; only the reply to the newest one fills the
                                    // list.
                                    edtSearch.setText(barcodeNo);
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
                    public void onUpScrolling() {}

                    @Override
                    public void onDownScrolling() {
                        // Paging uses the same endpoint as the first page: the list endpoint for
                        // empty text, the search endpoint otherwise.
                        if (TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                });
                // Must exist before the dataLoad at the end of this method, since every reply
                // handler writes into it.
                transactionAdapter = new TransactionAdapter(mContext, R.layout.sika_a_transaction_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem item = source.getMyPopupItem(pos);
                        String tag = item.getValue();

                        // Taken from the field set by the list click, since the popup item carries
                        // only its tag and position.
                        Transaction transaction = selectedTransaction;
                        if (tag.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Transaction transaction = transactionAdapter.getItem(position);
                        // Rows with an empty uxid open no popup, so they can never be returned to
                        // onSelect.
                        if (!TextUtils.isEmpty(transaction.getUxid())) {
                            myPopupOption.clear();
                            selectedTransaction = transaction;

                            // The popup holds a single item whose tag "transaction_view" is what
                            // the handler above checks.
                            MyPopupItem openItem = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(openItem);
                            myPopupOption.show(view);
                        }
                    }
                });

                // onSearch is set before the first load, so text typed while it is pending only
                // sets searchPending.
                edtSearch.requestFocus();
                onSearch = true;
                dataLoad();
            }
        };

        // Layout in which onBuildDone looks up its views by id.
        builder.contentView(R.layout.sika_pg_transaction_ok_page);
        builder.build(mContext).show();
    }

    // Clears onSearch after a first-page reply, or requests the text typed while it was pending.
    private void searchDone() {
        // Called from every first-page reply, success or failure, and before the stale-reply
        // check, so a dropped reply still ends the wait.
        onSearch = false;
        // Sends one request for whatever the text is now; e.g. if the box was cleared meanwhile,
        // dataLoad runs instead of dataSearch.
        if (searchPending) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                dataSearch();
            } else {
                dataLoad();
            }
        }
    }

    private void dataLoad() {
        // Increments requestId, so replies to any earlier first-page or paging request are
        // ignored.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // Offset 0 asks for the first page.
        params.put("last_count", StringFunc.toStr(0));
        params.put("customer_uxid", mCustomerUxid);
        String urlPost = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-portal.example/staf_api/transaction/transaction_sell_ok_list/";

        client.post(urlPost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                searchDone();
                // A newer first-page request was sent after this one and its reply will fill the
                // list, so this branch leaves the progress view shown.
                if (id != requestId) {
                    return;
                }
                // A first page replaces all rows rather than adding to them.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);

                String jsonResult = new String(responseBody);
                try {
                    JSONObject jobj = new JSONObject(jsonResult);

                    // The list value is read as text and parsed again as an array; a missing key
                    // or a body that is not JSON throws JSONException, which is ignored, so a bad
                    // body leaves the list empty.
                    String r = jobj.getString("transaction_list");
                    JSONArray jRoots = new JSONArray(r);
                    if (jRoots.length() > 0) {
                        for (int i = 0; i < jRoots.length(); i++) {
                            String json = jRoots.getString(i);
                            Transaction xtransaction = new Transaction(json);

                            // Rows whose uxid is already listed are updated in place, so
                            // overlapping pages do not create duplicate rows.
                            if (transactionAdapter.exists(xtransaction.getUxid())) {
                                transactionAdapter.update(xtransaction);
                            } else {
                                transactionAdapter.add(xtransaction);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure leaves the rows as they were and still ends the wait, so a pending text
                // change is requested.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataOlder() {
        // Takes the current id without incrementing it, so a paging reply is dropped if a new
        // first page is requested while it is in flight, and paging never causes earlier replies
        // to be dropped.
        final int id = requestId;
        // The number of rows already shown is the offset; e.g. with 20 rows, last_count is "20"
        // and the server is asked for rows after those.
        int count = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(count));
        params.put("customer_uxid", mCustomerUxid);
        String urlPost = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-portal.example/staf_api/transaction/transaction_sell_ok_list/";

        client.post(urlPost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Progress is hidden before the check, so even a dropped page reply clears it.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String jsonResult = new String(responseBody);
                try {
                    JSONObject jobj = new JSONObject(jsonResult);

                    String r = jobj.getString("transaction_list");
                    JSONArray jRoots = new JSONArray(r);
                    if (jRoots.length() > 0) {
                        for (int i = 0; i < jRoots.length(); i++) {
                            String json = jRoots.getString(i);
                            Transaction xtransaction = new Transaction(json);

                            if (transactionAdapter.exists(xtransaction.getUxid())) {
                                transactionAdapter.update(xtransaction);
                            } else {
                                transactionAdapter.add(xtransaction);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Paging never sets onSearch, so its replies do not call searchDone.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataSearch() {
        // Same sequence as dataLoad, but against the search endpoint with searchText added.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // The text at send time is the filter; later edits only affect later requests.
        params.put("search", searchText);
        params.put("customer_uxid", mCustomerUxid);
        String urlPost = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-portal.example/staf_api/transaction/transaction_sell_ok_search/";

        client.post(urlPost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same order as in dataLoad: end the wait, drop stale replies, then replace the
                // rows.
                searchDone();
                if (id != requestId) {
                    return;
                }
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);

                String jsonResult = new String(responseBody);
                try {
                    JSONObject jobj = new JSONObject(jsonResult);

                    String r = jobj.getString("transaction_list");
                    JSONArray jRoots = new JSONArray(r);
                    if (jRoots.length() > 0) {
                        for (int i = 0; i < jRoots.length(); i++) {
                            String json = jRoots.getString(i);
                            Transaction xtransaction = new Transaction(json);

                            if (transactionAdapter.exists(xtransaction.getUxid())) {
                                transactionAdapter.update(xtransaction);
                            } else {
                                transactionAdapter.add(xtransaction);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataSearchOlder() {
        // Like dataOlder, this appends search results after the current rows and is dropped if a
        // newer first page was requested.
        final int id = requestId;
        int count = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // Sending the offset together with the same search text keeps the next page inside the
        // current filter.
        params.put("last_count", StringFunc.toStr(count));
        params.put("search", searchText);
        params.put("customer_uxid", mCustomerUxid);
        String urlPost = new AppPreferences(mContext).getString("protocolHost", "https://") + "staff-portal.example/staf_api/transaction/transaction_sell_ok_search/";

        client.post(urlPost, params, new AsyncHttpResponseHandler() {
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

                String jsonResult = new String(responseBody);
                try {
                    JSONObject jobj = new JSONObject(jsonResult);

                    String r = jobj.getString("transaction_list");
                    JSONArray jRoots = new JSONArray(r);
                    if (jRoots.length() > 0) {
                        for (int i = 0; i < jRoots.length(); i++) {
                            String json = jRoots.getString(i);
                            Transaction xtransaction = new Transaction(json);

                            if (transactionAdapter.exists(xtransaction.getUxid())) {
                                transactionAdapter.update(xtransaction);
                            } else {
                                transactionAdapter.add(xtransaction);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
