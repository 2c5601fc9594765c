/*
 * Shows a full-screen dialog that lists transactions fetched from a server, searches them by typed
 * or barcode-scanned text, pages more rows in on downward scroll, and passes a tapped row back to
 * the caller. The open method builds the dialog and wires its listeners, which call one of four
 * request methods: a first page or a next page, each either unfiltered or filtered by the search
 * text. The first-page requests share the requestSeq counter so that only the newest reply
 * replaces the list. The next-page requests use the current row count as their offset and merge
 * rows into the list by uxid.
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

/**
 * Each instance is bound to one Context, and open must build the dialog before any request method
 * runs, because those methods use progressView and transactionAdapter, which are only assigned
 * inside onBuildDone.
 */
public class RsellDataOkPage {

    /**
     * Callback through which the dialog hands the chosen row to the caller.
     */
    public interface OnSelect {
        void onClick(Transaction transaction);
    }


    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Set true when the search text changes and reset to false when a first-page request finishes,
     * whether it succeeds or fails.
     */
    boolean onSearch = false;
    /**
     * Incremented by each first-page request. For example, dataLoad takes 1 and a keystroke then
     * makes dataSearch take 2. When reply 1 arrives, 1 != 2, so it is dropped.
     */
    int requestSeq = 0;
    /**
     * Trimmed contents of the search box, except right after a scan, where it holds the raw
     * scanned text. An empty value selects the unfiltered endpoints.
     */
    String searchText = "";
    TransactionAdapter transactionAdapter;
    /**
     * Row captured when the popup is opened, later passed to onSelect.
     */
    Transaction selectedTransaction;
    ProgressView progressView;

    /**
     * Reads the stored login detail JSON, falling back to an empty string, and wraps it in a
     * LoginDetail.
     */
    public RsellDataOkPage(Context mContext){
        this.mContext = mContext;
        appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail","");
        loginDetail = new LoginDetail(loginDetailJson);
    }

    /**
     * Builds a dialog from sika_pg_transaction_ok_page and, once it is built, wires the search
     * box, the scan button, paging and row taps, then loads the first page. onSelect is called at
     * most once per dialog, because the dialog is dismissed right after the call.
     */
    public void open(final OnSelect onSelect){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView)dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText)dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard's search key re-runs the first-page request for the current
                        // text. Returning true consumes the action, and any other action is left
                        // to the default handling.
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
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Trimmed here so that whitespace-only input counts as empty and falls
                        // back to the unfiltered list.
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every change starts a new first-page request for the current text. Only
                        // the reply to the latest first-page request is applied, so an earlier
                        // reply cannot overwrite newer results.
                        onSearch = true;
                        if(!TextUtils.isEmpty(searchText)) {
                            dataSearch();
                        }else{
                            dataLoad();
                        }
                    }
                });

                // Scanning needs camera permission. Without it, the tap only requests permission,
                // and the user must tap again after granting it.
                ImageButton buttonBarcode = (ImageButton)dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!PermissionUtils.isPermissionCamera(mContext)){
                            PermissionUtils.openPermissionCamera(mContext);
                        }else {
                            BarcodeScanner myBarcode = new BarcodeScanner(mContext);
                            myBarcode.open("RsellDataOkPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String text) {
                                    // The scanned text is stored untrimmed and written into the
                                    // box. The explicit dataSearch call then takes the newest
                                    // sequence number, so its reply is the one that fills the
                                    // list.
                                    searchText = text;
                                    edtSearch.setText(text);
                                    edtSearch.requestFocus();
                                    dataSearch();
                                }
                            });
                        }
                    }
                });

                ListView listView = (ListView)dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Paging follows the same empty-or-not rule as the first page, so the next
                        // batch comes from the endpoint that produced the rows already shown.
                        if(TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        }else{
                            dataSearchOlder();
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // The adapter starts empty and is shared by all four request methods.
                transactionAdapter = new TransactionAdapter(mContext,R.layout.sika_a_transaction_adapter,new LinkedList<Transaction>());
                listView.setAdapter(transactionAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        // The popup item's value identifies the chosen action. Only
                        // "transaction_view" is handled, and it hands over the row and closes the
                        // dialog.
                        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                        String tag = myPopupItem.getValue();

                        // actionId is the list position at click time. The row itself is kept in
                        // selectedTransaction, so a reload does not change it.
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
                        // Rows whose uxid is empty get no popup.
                        Transaction transaction = transactionAdapter.getItem(position);
                        if(!TextUtils.isEmpty(transaction.getUxid())){
                            // The popup is cleared first so that it never holds more than the one
                            // "Buka" item, even after earlier taps.
                            myPopupOption.clear();
                            selectedTransaction = transaction;

                            MyPopupItem myPopupItem;
                            myPopupItem = new MyPopupItem(position,"transaction_view","Buka");
                            myPopupOption.addMyPopupItem(myPopupItem);

                            myPopupOption.show(view);
                        }
                    }
                });

                edtSearch.requestFocus();

                // Initial load of the unfiltered first page, run once per open after all listeners
                // are attached.
                dataLoad();
            }
        };

        // Sets the content layout that onBuildDone looks up its views in, before build and show
        // run the callback.
        builder.contentView(R.layout.sika_pg_transaction_ok_page);

        builder.build(mContext).show();
    }

    /**
     * Fetches the first unfiltered page. On success it replaces the whole list, provided no newer
     * first-page request was started meanwhile.
     */
    private void dataLoad(){
        final int seq = ++requestSeq;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // An offset of 0 asks for the first page.
        params.put("last_count", StringFunc.toStr(0));

        final String url = appPreferences.getString("protocolHost","https://")+"api.example/staf_api/transaction/transaction_rsell_ok_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The gate is released and the list is cleared only after the reply arrives. The
                // previous rows stay visible while the request runs. A reply to a superseded
                // first-page request is ignored.
                if(seq != requestSeq) return;
                onSearch = false;
                // The list is cleared before parsing. If the reply is not valid JSON, the
                // exception is swallowed and the list stays empty.
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);
                String MyResult = new String(response);
                try {
                    JSONObject respObj = new JSONObject(MyResult);
                    // transaction_list is read as a string and parsed again, so each element
                    // becomes its own JSON string for the Transaction constructor.
                    String transactionListJson = respObj.getString("transaction_list");

                    JSONArray transactionListJsonArray = new JSONArray(transactionListJson);
                    if(transactionListJsonArray.length()>0){
                        for(int i=0;i<transactionListJsonArray.length();i++) {
                            String _transactionJson = transactionListJsonArray.getString(i);
                            Transaction _transaction = new Transaction(_transactionJson);
                            // Rows are merged by uxid. A repeated uxid updates the existing row in
                            // place instead of adding a duplicate.
                            if (transactionAdapter.exists(_transaction.getUxid())) {
                                transactionAdapter.update(_transaction);
                            } else {
                                transactionAdapter.add(_transaction);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failure leaves the current rows as they were and only resets the flag and
                // hides the spinner.
                onSearch = false;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the next unfiltered page. It is not tied to requestSeq and never clears the list.
     */
    private void dataOlder(){
        // The current row count is the offset. For example, 20 rows shown send last_count "20",
        // asking for rows after the first 20.
        int _lastCount = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(_lastCount));

        final String url = appPreferences.getString("protocolHost","https://")+"api.example/staf_api/transaction/transaction_rsell_ok_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The new rows are merged into the existing list, so an item already shown is
                // updated rather than repeated.
                progressView.setVisibility(View.GONE);
                String MyResult = new String(response);
                try {
                    JSONObject respObj = new JSONObject(MyResult);
                    String transactionListJson = respObj.getString("transaction_list");
                    JSONArray transactionListJsonArray = new JSONArray(transactionListJson);
                    if(transactionListJsonArray.length()>0){
                        for(int i=0;i<transactionListJsonArray.length();i++){
                            String _transactionJson = transactionListJsonArray.getString(i);
                            Transaction _transaction = new Transaction(_transactionJson);
                            if(transactionAdapter.exists(_transaction.getUxid())){
                                transactionAdapter.update(_transaction);
                            }else{
                                transactionAdapter.add(_transaction);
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
     * Filtered counterpart of dataLoad. It sends searchText to the search endpoint and replaces
     * the list with the newest reply.
     */
    private void dataSearch(){
        final int seq = ++requestSeq;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // Sends searchText as it is at the moment of the call, so later typing does not change
        // this request.
        params.put("search", searchText);

        final String url = appPreferences.getString("protocolHost","https://")+"api.example/staf_api/transaction/transaction_rsell_ok_search/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Same staleness check as dataLoad. Because dataLoad and dataSearch share the
                // counter, an unfiltered reply is also dropped once a search has started.
                if(seq != requestSeq) return;
                onSearch = false;
                transactionAdapter.clear();
                progressView.setVisibility(View.GONE);
                String MyResult = new String(response);
                try {
                    JSONObject respObj = new JSONObject(MyResult);
                    String transactionListJson = respObj.getString("transaction_list");

                    JSONArray transactionListJsonArray = new JSONArray(transactionListJson);
                    if(transactionListJsonArray.length()>0){
                        for(int i=0;i<transactionListJsonArray.length();i++) {
                            String _transactionJson = transactionListJsonArray.getString(i);
                            Transaction _transaction = new Transaction(_transactionJson);
                            if (transactionAdapter.exists(_transaction.getUxid())) {
                                transactionAdapter.update(_transaction);
                            } else {
                                transactionAdapter.add(_transaction);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Filtered counterpart of dataOlder. It sends the current row count as the offset together
     * with the current search text.
     */
    private void dataSearchOlder(){

        int _lastCount = transactionAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // For example, 15 matching rows shown with search "abc" sends last_count "15" and search
        // "abc" to fetch the following matches.
        params.put("last_count", StringFunc.toStr(_lastCount));
        params.put("search", searchText);

        final String url = appPreferences.getString("protocolHost","https://")+"api.example/staf_api/transaction/transaction_rsell_ok_search/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String MyResult = new String(response);
                try {
                    JSONObject respObj = new JSONObject(MyResult);
                    String transactionListJson = respObj.getString("transaction_list");
                    JSONArray transactionListJsonArray = new JSONArray(transactionListJson);
                    if(transactionListJsonArray.length()>0){
                        for(int i=0;i<transactionListJsonArray.length();i++){
                            String _transactionJson = transactionListJsonArray.getString(i);
                            Transaction _transaction = new Transaction(_transactionJson);
                            if(transactionAdapter.exists(_transaction.getUxid())){
                                transactionAdapter.update(_transaction);
                            }else{
                                transactionAdapter.add(_transaction);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure, the rows already listed stay as they are and only the spinner is
                // hidden.
                progressView.setVisibility(View.GONE);
            }
        });
    }

}
