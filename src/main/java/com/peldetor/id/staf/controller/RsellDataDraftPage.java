/*
 * Shows a full-screen dialog listing draft transactions, which the user can filter by search text,
 * page through by scrolling down, open through a callback, or delete on the server. Every list
 * change comes from a POST whose JSON reply holds a transaction_list array, merged into one shared
 * adapter. First-page loads (plain or search) replace the list, while page loads append to it. The
 * fields requestId, onSearch, searchText and listText are shared by all handlers and decide which
 * replies are applied and which follow-up requests run. open must run first, because it creates
 * the views and the adapter that every request callback uses.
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
 * Holds one dialog session's state. Each call to open rebuilds the views and the adapter and
 * overwrites these fields.
 */
public class RsellDataDraftPage {
    /**
     * Callback that receives the row the user chose to open. It is called once, just before the
     * dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }

    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;

    /**
     * The three fields below stay null until onBuildDone in open assigns them, and every HTTP
     * callback uses them.
     */
    ProgressView progressView;
    TransactionDraftAdapter transactionDraftAdapter;
    Transaction selectedTransaction;

    boolean onSearch = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed text of the search box, updated on every edit. It decides between the plain and the
     * search endpoint.
     */
    String searchText = "";
    /**
     * Query whose results the list currently holds: empty for the plain list and the search text
     * for search results. It is set only when a first-page reply is applied.
     */
    String listText = "";

    /**
     * Loads the stored login detail JSON from preferences. If nothing is stored, it passes an
     * empty string to LoginDetail.
     */
    public RsellDataDraftPage(Context mContext) {
        this.mContext = mContext;
        appPreferences = new AppPreferences(mContext);
        String json_login_detail = appPreferences.getString("login_detail","");
        loginDetail = new LoginDetail(json_login_detail);
    }

    /**
     * Builds and shows the dialog. All wiring happens in onBuildDone, so the views exist before
     * any listener or request can touch them.
     */
    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Assigned before the first request starts, because each request's onStart shows
                // this view.
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // This path ignores the onSearch flag, so pressing search always sends a
                        // fresh first-page request, even while another one is still running.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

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
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimmed here so that a query of only spaces counts as empty and pages
                        // the plain list.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The onSearch flag allows only one first-page request (dataLoad or
                        // dataSearch) at a time. It is set here and cleared only in the onSuccess
                        // and onFailure handlers of those two requests. Edits made while a request
                        // is running fire nothing, and the reply reflects the text that was
                        // current when that request was built; when it finishes, a new request is
                        // sent if the text has changed since. dataOlder and dataSearchOlder never
                        // touch the flag.
                        if(!onSearch) {
                            onSearch = true;
                            if(!TextUtils.isEmpty(searchText)) {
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

                    @Override
                    public void onDownScrolling() {
                        // Paging follows the current search text. An empty query pages the plain
                        // list, and anything else pages the search results. Paging is skipped
                        // while the list still holds results of another query, and there is no
                        // guard against overlapping page loads.
                        if(!searchText.equals(listText)) {
                            return;
                        }
                        if(TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                });
                // Starts empty. dataLoad at the end of onBuildDone fills it.
                transactionDraftAdapter = new TransactionDraftAdapter(mContext, R.layout.sika_a_transaction_draft_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionDraftAdapter);
                // One popup is shared by all rows. The row click handler clears and refills it
                // before each show.
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem popupItem = source.getMyPopupItem(pos);
                        String value = popupItem.getValue();
                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
                        final Transaction transaction = selectedTransaction;

                        // Hands the chosen row to the caller, then closes the dialog.
                        if(value.equals("transaction_view")) {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }

                        // Deletion needs a confirm step. The server call runs only on YA, and
                        // TIDAK does nothing.
                        if(value.equals("transaction_delete")) {
                            new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin menghapus transaksi antrian ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    // The uxid is captured when the popup item is clicked, so it
                                    // stays fixed while the confirm dialog is open.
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
                        // Rows with an empty uxid get no popup, because both actions need an id.
                        if(!TextUtils.isEmpty(transactionDraftAdapter.getItem(position).getUxid())) {
                            myPopupOption.clear();
                            selectedTransaction = transactionDraftAdapter.getItem(position);

                            // Both items carry the row position as their actionId. The popup
                            // handler reads only the item value and selectedTransaction.
                            MyPopupItem transaction_view = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(transaction_view);

                            MyPopupItem transaction_delete = new MyPopupItem(position, "transaction_delete", "Hapus");
                            myPopupOption.addMyPopupItem(transaction_delete);

                            myPopupOption.show(view);
                        }
                    }
                });

                // The initial load runs without setting onSearch. Typing during it can therefore
                // start a second first-page request, and requestId makes the older reply stale.
                edtSearch.requestFocus();
                dataLoad();
            }
        };
        // The content layout must hold progressView, edtSearch and listView, since onBuildDone
        // looks up all three by id.
        builder.contentView(R.layout.sika_pg_transaction_draft_page);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Called when a first-page request finishes, with the query that request used. It sends one
     * follow-up first-page request if the text changed while that request ran, because
     * afterTextChanged ignores edits while onSearch is set. For example, dataSearch was sent for
     * "ab" and the user typed "abc". When the reply arrives, onSearch is false and "ab" differs
     * from "abc", so dataSearch runs for "abc". If the box was cleared instead, dataLoad runs.
     */
    private void dataRefreshIfChanged(String query) {
        // Skipped when another first-page request already holds the flag, so at most one follow-up
        // is chained per reply.
        if(!onSearch && !query.equals(searchText)) {
            onSearch = true;
            if(!TextUtils.isEmpty(searchText)) {
                dataSearch();
            } else {
                dataLoad();
            }
        }
    }

    /**
     * Fetches the first page of the unfiltered list and replaces the adapter contents.
     * Incrementing requestId makes any pending first-page or page reply stale.
     */
    private void dataLoad() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        // The persistent cookie store lets every request here send the same stored cookies.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // A last_count of 0 asks for the first page. dataOlder sends the current row count
        // instead.
        params.put("last_count", StringFunc.toStr(0));
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/transaction/transaction_rsell_draft_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The flag is cleared before the id check, so a stale reply also frees it. For
                // example, dataLoad sent id 3 and then the search key sent dataSearch id 4. When
                // reply 3 arrives, onSearch becomes false and the list stays as it is.
                onSearch = false;
                if (id != requestId) {
                    return;
                }
                // The list is cleared only after the reply passes the id check, so old rows remain
                // visible until fresh data arrives.
                transactionDraftAdapter.clear();
                // Marks the list as plain results, so scrolling down with an empty search box
                // pages through dataOlder.
                listText = "";
                progressView.setVisibility(View.GONE);
                String json_response_data = new String(responseBody);

                try {
                    JSONObject objectJsonResponseData = new JSONObject(json_response_data);
                    String json_transaction_list = objectJsonResponseData.getString("transaction_list");
                    JSONArray jsonArrayResponseData = new JSONArray(json_transaction_list);
                    if(jsonArrayResponseData.length() > 0) {
                        for (int j = 0; j < jsonArrayResponseData.length(); j++) {
                            String json_transaction = jsonArrayResponseData.getString(j);
                            Transaction transaction = new Transaction(json_transaction);
                            // Rows whose uxid the adapter reports as present go through update,
                            // and all others are appended. If the JSON fails to parse mid-array,
                            // the rows added before the error stay.
                            if(transactionDraftAdapter.exists(transaction.getUxid())) {
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e1) {
                }
                // Runs only for the latest request, because stale replies returned earlier.
                dataRefreshIfChanged("");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure skips the id check, so any failed first-page request clears the flag and
                // may chain a follow-up.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                dataRefreshIfChanged("");
            }
        });
    }

    /**
     * Appends the next page of the unfiltered list. It sends the current row count as last_count;
     * for example, with 20 rows shown it sends "20".
     */
    private void dataOlder() {
        // Reuses requestId instead of incrementing it. For example, with requestId 5 this captures
        // 5; if the user then types and dataSearch raises it to 6, this page's reply is dropped.
        final int id = requestId;
        int last_count = transactionDraftAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/transaction/transaction_rsell_draft_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The progress view is hidden before the id check, unlike in the first-page
                // handlers.
                progressView.setVisibility(View.GONE);
                // A stale page is dropped so it cannot mix rows from an old listing into a list
                // that a newer first-page request has replaced or will replace.
                if (id != requestId) {
                    return;
                }
                String json_response_data = new String(responseBody);

                try {
                    JSONObject objectJsonResponseData = new JSONObject(json_response_data);
                    String json_transaction_list = objectJsonResponseData.getString("transaction_list");
                    JSONArray jsonArrayResponseData = new JSONArray(json_transaction_list);
                    if(jsonArrayResponseData.length() > 0) {
                        for (int j = 0; j < jsonArrayResponseData.length(); j++) {
                            String json_transaction = jsonArrayResponseData.getString(j);
                            Transaction transaction = new Transaction(json_transaction);
                            if(transactionDraftAdapter.exists(transaction.getUxid())) {
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e1) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page leaves the list and requestId unchanged, so scrolling down again
                // retries the same last_count.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the first page of search results for searchText and replaces the list. It shares
     * requestId with dataLoad, so only the most recent of the two applies its reply.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // The query is captured now because searchText keeps changing while the request runs. Both
        // handlers use this copy for listText and to spot edits made meanwhile.
        final String query = searchText;
        params.put("search", searchText);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/transaction/transaction_rsell_draft_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                if (id != requestId) {
                    return;
                }
                transactionDraftAdapter.clear();
                // Recording the query lets onDownScrolling page only when the box still shows the
                // text these results belong to.
                listText = query;
                progressView.setVisibility(View.GONE);
                String json_response_data = new String(responseBody);

                try {
                    JSONObject objectJsonResponseData = new JSONObject(json_response_data);
                    String json_transaction_list = objectJsonResponseData.getString("transaction_list");
                    JSONArray jsonArrayResponseData = new JSONArray(json_transaction_list);
                    if(jsonArrayResponseData.length() > 0) {
                        for (int j = 0; j < jsonArrayResponseData.length(); j++) {
                            String json_transaction = jsonArrayResponseData.getString(j);
                            Transaction transaction = new Transaction(json_transaction);
                            if(transactionDraftAdapter.exists(transaction.getUxid())) {
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e1) {
                }
                // Passing the captured query starts a new search when the box changed while this
                // one ran.
                dataRefreshIfChanged(query);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // A failure also chains a follow-up when the text changed. Otherwise the list
                // keeps its previous contents.
                dataRefreshIfChanged(query);
            }
        });
    }

    /**
     * Appends the next page of search results, offset by the current row count.
     */
    private void dataSearchOlder() {
        // As in dataOlder, this uses the current requestId without changing it, so a newer
        // first-page request makes this reply stale.
        final int id = requestId;
        int last_count = transactionDraftAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        // Sends the live searchText. onDownScrolling has already checked that it equals listText,
        // so the page matches the listed query.
        params.put("search", searchText);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/transaction/transaction_rsell_draft_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String json_response_data = new String(responseBody);

                try {
                    JSONObject objectJsonResponseData = new JSONObject(json_response_data);
                    String json_transaction_list = objectJsonResponseData.getString("transaction_list");
                    JSONArray jsonArrayResponseData = new JSONArray(json_transaction_list);
                    if(jsonArrayResponseData.length() > 0) {
                        for (int j = 0; j < jsonArrayResponseData.length(); j++) {
                            String json_transaction = jsonArrayResponseData.getString(j);
                            Transaction transaction = new Transaction(json_transaction);
                            if(transactionDraftAdapter.exists(transaction.getUxid())) {
                                transactionDraftAdapter.update(transaction);
                            } else {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException e1) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server to delete one transaction by uxid and removes the row locally only when the
     * server confirms.
     */
    private void transactionDelete(final String transactionUxid) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionUxid);
        // No requestId check is made here. A first-page reload during the delete can still return
        // the row, and the delete reply then removes it only if the status is OK.
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/transaction/transaction_delete/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String json_response_data = new String(responseBody);

                // A body that is not a JSON object ends handling here, with no toast and no change
                // to the list.
                JSONObject objectJsonResponseData = null;
                try {
                    objectJsonResponseData = new JSONObject(json_response_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // The server's message is shown whenever present, whatever the status. A
                    // missing key just skips the toast.
                    String message = objectJsonResponseData.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                }

                try {
                    String status = objectJsonResponseData.getString("status");
                    // Only an exact "OK" status removes the row from the adapter. Any other value,
                    // or no status key, keeps it.
                    if(status.equals("OK")) {
                        transactionDraftAdapter.delete(transactionUxid);
                    }
                } catch (JSONException e) {
                }
             }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure leaves the list untouched and shows no message.
                progressView.setVisibility(View.GONE);
             }

            // Retries leave the progress view and the list unchanged.
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
}
