/*
 * Shows a full-screen dialog listing draft point transactions fetched from a remote API, with a
 * search box, paging on scroll, and a per-row popup to open or delete a row. Typing and the search
 * key pick between the list endpoint (empty search text) and the search endpoint (non-empty text).
 * First-page requests bump requestId, and replies from older requests are dropped. While a
 * text-triggered request is pending, onSearch suppresses new requests, and dataResend catches up
 * with text typed meanwhile. Picking "Buka" hands the row to the caller's OnSelect, while "Hapus"
 * asks for confirmation and deletes the row on the server.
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
 * All fields below are shared by the dialog's listeners and the HTTP callbacks. progressView and
 * transactionDraftAdapter exist only after open() has built the dialog, so the data methods must
 * not run before that.
 */
public class PointDataDraftPage
{

    /**
     * Callback given to open(); it receives the row chosen with the open action, and the dialog is
     * dismissed right after it returns.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }
    /////////////////////// SESSION ///////////////////////
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /////////////////////// VIEW ///////////////////////
    Context mContext;
    /**
     * Assigned in onBuildDone. Every request's onStart shows it and its success or failure hides
     * it.
     */
    ProgressView progressView;
    /////////////////////// ACTION ///////////////////////
    TransactionDraftAdapter transactionDraftAdapter;
    /**
     * Guard for text-triggered first-page requests: set by afterTextChanged and dataResend,
     * cleared in each dataLoad and dataSearch callback.
     */
    boolean onSearch=false;
    /**
     * Trimmed copy of the search box. Empty means the plain list endpoint is used for loading,
     * scrolling and the search key; otherwise the search endpoint is used.
     */
    String searchText="";
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId=0;
    /**
     * Row whose popup is showing, set on row click and read when a popup action is chosen.
     */
    Transaction selectedTransaction;

    /**
     * Only stores the context and parses the stored login details. No view or network work happens
     * until open() is called.
     */
    public PointDataDraftPage(Context context)
    {
        this.mContext = context;

        // Session
        appPreferences = new AppPreferences(mContext);
        String loginDetailJsonStr = appPreferences.getString("login_detail","");
        loginDetail = new LoginDetail(loginDetailJsonStr);

    }

    /**
     * Builds and shows the dialog; all wiring happens in onBuildDone, which then starts the first
     * list load.
     */
    public void open(final OnSelect onSelect)
    {
        // Dialog
        Dialog.Builder builder = new SimpleDialog.Builder (R.style.Material_App_Dialog_Light)
        {

            @Override
            protected void onBuildDone(final Dialog dialog)
            {
                // Makes the dialog fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // View
                progressView = (ProgressView)dialog.findViewById(R.id.progressView);

                // Search
                EditText edtSearch = (EditText)dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                        // The search key ignores onSearch and always sends a first-page request.
                        // Any request still pending becomes stale because the new one takes a
                        // higher requestId.
                        if(id== EditorInfo.IME_ACTION_SEARCH)
                        {
                            if(TextUtils.isEmpty(searchText))
                            {
                                dataLoad();
                            }
                            else
                            {
                                dataSearch();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // onTextChanged runs before afterTextChanged for the same edit, so the
                        // guard below sees the current text. Trimming makes an all-space box count
                        // as empty, which loads the full list.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // onSearch stays true from here until dataLoad or dataSearch gets a
                        // success or failure callback. While it is true, further keystrokes start
                        // no request, but onTextChanged still updates searchText. When the request
                        // finishes, the latest text is sent if it differs from the one requested.
                        if (!onSearch)
                        {
                            onSearch = true;
                            if (!TextUtils.isEmpty(searchText))
                            {
                                dataSearch();
                            }
                            else
                            {
                                dataLoad();
                            }
                        }
                    }
                });

                // List View
                ListView listView = (ListView)dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener()
                {
                    @Override
                    public void onUpScrolling()
                    {

                    }

                    @Override
                    public void onDownScrolling()
                    {
                        // Reaching the bottom fetches the next page from the same endpoint the
                        // first page came from, chosen again by the current search text.
                        if(TextUtils.isEmpty(searchText))
                        {
                            dataOlder();
                        }
                        else
                        {
                            dataSearchOlder();
                        }

                    }
                });
                // A fresh, empty adapter is created for each dialog build. The data methods fill
                // it and transactionDelete removes from it.
                transactionDraftAdapter = new TransactionDraftAdapter(mContext, R.layout.sika_a_transaction_draft_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionDraftAdapter);

                // Item Action
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId)
                    {
                        MyPopupItem item =source.getMyPopupItem(pos);
                        String actionValue = item.getValue();
                        // actionId is the list position at click time, because both popup items are
                        // built with the clicked row's position as their first argument. The row
                        // itself is kept in selectedTransaction, so a reload does not change it.
                        final Transaction transaction = selectedTransaction;

                        // OPEN
                        if(actionValue.equals("transaction_view"))
                        {
                            // The caller gets the row before the dialog closes.
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }

                        // DELETE
                        if(actionValue.equals("transaction_delete"))
                        {
                            // Deletion goes to the server only after the user confirms. The row
                            // leaves the list only if the server answers with status OK.
                            new Confirm(mContext).open("YA", "TIDAK", "Apakah anda yakin menghapus transaksi antrian ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    // DELETE ON SERVER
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
                        // Rows with an empty uxid get no popup, so they can be neither opened nor
                        // deleted.
                        if(!TextUtils.isEmpty(transactionDraftAdapter.getItem(position).getUxid()))
                        {

                            // Clearing first keeps the popup at exactly the two items for the
                            // clicked row instead of piling up items from earlier clicks.
                            myPopupOption.clear();
                            selectedTransaction = transactionDraftAdapter.getItem(position);
                            // Action Item
                            MyPopupItem myPopupItemOpen = new MyPopupItem(position,"transaction_view","Buka");
                            myPopupOption.addMyPopupItem(myPopupItemOpen);

                            MyPopupItem myPopupItemDelete= new MyPopupItem(position,"transaction_delete","Hapus");
                            myPopupOption.addMyPopupItem(myPopupItemDelete);

                            myPopupOption.show(view);
                        }
                    }
                });


                // Request Focus
                edtSearch.requestFocus();

                // The initial load does not set onSearch, so typing during it starts a second
                // request, and this reply is then discarded as stale.
                dataLoad();
            }


        };

        builder.contentView(R.layout.sika_pg_transaction_draft_page);
        builder.build(mContext).show();
    }

    /**
     * Catch-up after a text-triggered request: sentText is the text that request used. Example:
     * dataLoad sent "" and the user typed "ab" meanwhile. "ab" differs from "", so onSearch is set
     * again and dataSearch runs. If the text still equals sentText, nothing is sent.
     */
    private void dataResend(String sentText)
    {
        if (searchText.equals(sentText)) return;
        onSearch = true;
        if (!TextUtils.isEmpty(searchText)) dataSearch(); else dataLoad();
    }

    /**
     * Fetches the first page of the unfiltered list. On the latest reply it replaces the adapter's
     * rows with the server's list.
     */
    private void dataLoad()
    {
        // Takes a new request number, which makes any earlier first-page reply and any page fetch
        // started before now stale.
        final int id = ++requestId;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // An offset of 0 asks for the first page. dataOlder sends the current row count instead.
        params.put("last_count", StringFunc.toStr(0));
        // The protocolHost preference is prefixed to a fixed host and path; its default supplies
        // only the scheme.
        httpClient.post(new AppPreferences(mContext).getString("protocolHost","https://") + "app.example/staf_api/transaction/transaction_point_draft_list/", params ,new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                onSearch = false;
                // A newer first-page request exists, so this reply is dropped. It still clears
                // onSearch and catches up with the current text.
                if (id != requestId)
                {
                    dataResend("");
                    return;
                }
                // Clearing happens only for the latest reply, so a stale reply never wipes rows
                // from a newer one.
                transactionDraftAdapter.clear();
                progressView.setVisibility(View.GONE);
                // The catch-up runs before parsing. If it starts a search, that raises requestId,
                // but this reply was already judged current and still fills the list.
                dataResend("");

                // called when response HTTP status is "200 OK"
                String str = new String(response);


                try
                {
                    // Convert the String response to a JSON object,
                    // because JSON Object is easier to extract data from.
                    JSONObject jsonRESULTS = new JSONObject(str);

                    // A JSONException at any step is ignored, leaving whatever rows were added
                    // before it.
                    String jsonList= jsonRESULTS.getString("transaction_list");
                    JSONArray jsonArrayList = new JSONArray(jsonList);

                    if(jsonArrayList.length() >0)
                    {
                        for(int i=0; i < jsonArrayList.length(); i++)
                        {
                            String jsonStr= jsonArrayList.getString(i);
                            Transaction transaction = new Transaction(jsonStr);
                            // Rows are keyed by uxid: a uxid already in the list is updated in
                            // place, so a repeated row is never added twice.
                            if(transactionDraftAdapter.exists(transaction.getUxid()))
                            {
                                transactionDraftAdapter.update(transaction);
                            }
                            else
                            {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }


                }
                catch (JSONException e)
                {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                // A failed request also clears the guard and catches up with text typed meanwhile.
                // The list keeps its old rows.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                dataResend("");
            }
        });
    }

    /**
     * Fetches the next page of the unfiltered list and appends it. It does not touch onSearch, so
     * it neither blocks nor triggers text requests.
     */
    private void dataOlder()
    {
        // Reads requestId without incrementing it, so the page is dropped if a first-page request
        // starts before it returns.
        final int id = requestId;
        // The number of rows already shown is the offset. Example: with 20 rows, last_count "20"
        // asks for rows after those 20.
        int lastCount = transactionDraftAdapter.getCount();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        httpClient.post(new AppPreferences(mContext).getString("protocolHost","https://") + "app.example/staf_api/transaction/transaction_point_draft_list/", params ,new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                progressView.setVisibility(View.GONE);
                // The spinner is hidden before the staleness check, so even a dropped page stops
                // it.
                if (id != requestId) return;

                // called when response HTTP status is "200 OK"
                String str = new String(response);


                try
                {
                    // Convert the String response to a JSON object,
                    // because JSON Object is easier to extract data from.
                    JSONObject jsonRESULTS = new JSONObject(str);

                    String jsonList= jsonRESULTS.getString("transaction_list");
                    JSONArray jsonArrayList = new JSONArray(jsonList);

                    if(jsonArrayList.length() >0)
                    {
                        for(int i=0; i < jsonArrayList.length(); i++)
                        {
                            String jsonStr= jsonArrayList.getString(i);
                            Transaction transaction = new Transaction(jsonStr);
                            // Scrolling can fire several page requests for the same offset. The
                            // uxid check turns repeated rows into updates rather than duplicates.
                            if(transactionDraftAdapter.exists(transaction.getUxid()))
                            {
                                transactionDraftAdapter.update(transaction);
                            }
                            else
                            {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }


                }
                catch (JSONException e)
                {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                // On failure the list is left as it was; scrolling again retries.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as dataLoad, but against the search endpoint with the current text.
     */
    private void dataSearch()
    {
        final int id = ++requestId;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // Captures the text this request uses, so the callbacks can tell whether the box changed
        // while it was pending.
        final String sentText = searchText;
        params.put("last_count", StringFunc.toStr(0));
        params.put("search", searchText);
        httpClient.post(new AppPreferences(mContext).getString("protocolHost","https://") + "app.example/staf_api/transaction/transaction_point_draft_search/", params ,new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                onSearch = false;
                // Stale reply: dropped, but it still compares the current text with sentText and
                // may send a newer search.
                if (id != requestId)
                {
                    dataResend(sentText);
                    return;
                }
                transactionDraftAdapter.clear();
                progressView.setVisibility(View.GONE);
                // Example: a search for "ab" returns while the box reads "abc". The list shows the
                // "ab" results, and a search for "abc" is sent at once.
                dataResend(sentText);

                // called when response HTTP status is "200 OK"
                String str = new String(response);


                try
                {
                    // Convert the String response to a JSON object,
                    // because JSON Object is easier to extract data from.
                    JSONObject jsonRESULTS = new JSONObject(str);

                    String jsonList= jsonRESULTS.getString("transaction_list");
                    JSONArray jsonArrayList = new JSONArray(jsonList);

                    if(jsonArrayList.length() >0)
                    {
                        for(int i=0; i < jsonArrayList.length(); i++)
                        {
                            String jsonStr= jsonArrayList.getString(i);
                            Transaction transaction = new Transaction(jsonStr);
                            if(transactionDraftAdapter.exists(transaction.getUxid()))
                            {
                                transactionDraftAdapter.update(transaction);
                            }
                            else
                            {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }


                }
                catch (JSONException e)
                {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // Catch-up also runs after a failed search, so the latest text is still requested.
                dataResend(sentText);
            }
        });
    }

    /**
     * Next page of search results, appended. It uses the same staleness rule as dataOlder.
     */
    private void dataSearchOlder()
    {
        final int id = requestId;
        int lastCount = transactionDraftAdapter.getCount();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        // Uses the text current when scrolling, which can differ from the text that produced the
        // rows already shown.
        params.put("search", searchText);
        httpClient.post(new AppPreferences(mContext).getString("protocolHost","https://") + "app.example/staf_api/transaction/transaction_point_draft_search/", params ,new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                progressView.setVisibility(View.GONE);
                // A page is dropped if a first-page request started after it was sent.
                if (id != requestId) return;

                // called when response HTTP status is "200 OK"
                String str = new String(response);


                try
                {
                    // Convert the String response to a JSON object,
                    // because JSON Object is easier to extract data from.
                    JSONObject jsonRESULTS = new JSONObject(str);

                    String jsonList= jsonRESULTS.getString("transaction_list");
                    JSONArray jsonArrayList = new JSONArray(jsonList);

                    if(jsonArrayList.length() >0)
                    {
                        for(int i=0; i < jsonArrayList.length(); i++)
                        {
                            String jsonStr= jsonArrayList.getString(i);
                            Transaction transaction = new Transaction(jsonStr);
                            if(transactionDraftAdapter.exists(transaction.getUxid()))
                            {
                                transactionDraftAdapter.update(transaction);
                            }
                            else
                            {
                                transactionDraftAdapter.add(transaction);
                            }
                        }
                    }


                }
                catch (JSONException e)
                {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server to delete one transaction by uxid. It removes the row locally only when the
     * reply's status is OK; the list is not reloaded.
     */
    private void transactionDelete(String transaction_uxid)
    {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));

        final RequestParams params = new RequestParams();
        params.put("transaction_uxid", transaction_uxid);

        httpClient.post(new AppPreferences(mContext).getString("protocolHost","https://") + "app.example/staf_api/transaction/transaction_delete/", params ,new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);

                String str = new String(response);
                JSONObject response_obj;

                // A reply that is not a JSON object is only logged: no toast is shown and the row
                // stays.
                try {
                    response_obj = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // Any message in the reply is shown to the user whatever the status, so
                    // failures reported by the server are seen too.
                    String type_error = response_obj.getString("message");
                    Toast.makeText(mContext, type_error, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {

                }

                try
                {
                    String status = response_obj.getString("status");
                    // Only the exact string OK counts as success. Any other or missing status
                    // leaves the row in place.
                    if(status.equals("OK"))
                    {
                        transactionDraftAdapter.delete(transaction_uxid);
                    }

                }
                catch (JSONException e)
                {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                // A network or HTTP failure only stops the spinner; the row stays and no message
                // is shown.
                progressView.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo)
            {
                // called when request is retried
            }
        });
    }
}
