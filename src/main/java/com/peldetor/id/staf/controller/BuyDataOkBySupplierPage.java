/*
 * Shows a full-screen dialog that lists one supplier's transactions from a remote endpoint, with
 * text or barcode search and paging on scroll, and hands the transaction the user opens back
 * through OnSelect. open builds the dialog and wires its views, and then dataLoad fetches the
 * first page. Typing, the keyboard search key and scans start dataLoad or dataSearch, and
 * scrolling down starts dataOlder or dataSearchOlder to add the next page. The four request
 * methods share the adapter and the progress view, and coordinate through searchText, listText,
 * onSearch and requestId. A first-page reply replaces the list only if it is for the current text
 * and the latest request, and page replies are dropped once a newer first-page request has
 * started.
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
import com.peldetor.id.staf.model.Supplier;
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

public class BuyDataOkBySupplierPage {

    /**
     * Only reads the saved login_detail preference into loginDetail. No view exists until open is
     * called, and the request methods rely on fields set there.
     */
    public BuyDataOkBySupplierPage(Context context)
    {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String str = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(str);
    }

    Context mContext;
    /**
     * Set only in afterTextChanged, and cleared only in restartIfChanged when a first-page reply
     * or failure matches the current text.
     */
    boolean onSearch = false;
    /**
     * Trimmed editor text, refreshed on every edit and overwritten by a scan. dataSearch and
     * dataSearchOlder send it as the search parameter, and an empty value selects the plain list
     * instead of a search.
     */
    String searchText = "";
    /** The text whose results the list shows, set when a first page lands. */
    String listText = "";
    /** Numbers the first-page requests; a reply is applied only while its request is the latest. */
    int requestId = 0;

    AppPreferences appPreferences;
    LoginDetail loginDetail;
    ProgressView progressView;
    TransactionAdapter transactionAdapter;
    /**
     * Set when a row with a non-empty uxid is tapped, just before the popup is shown, and read by
     * the popup's action handler.
     */
    Transaction selectedTransaction;

    /**
     * Copied from the supplier in open and sent as supplier_uxid with every request, so each
     * request names the same supplier until open is called again.
     */
    String mSupplierUxid = "";

    /**
     * Callback passed to open; its onClick receives the chosen transaction just before the dialog
     * is dismissed.
     */
    public interface OnSelect {
        public void onClick(Transaction transaction);
    }

    /**
     * Remembers the supplier, then builds and shows the dialog. All work that needs the dialog's
     * views happens in onBuildDone, which ends by loading the first page.
     */
    public void open(Supplier supplier, final OnSelect onSelect)
    {
        mSupplierUxid = supplier.getUxid();

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light)
        {
            // Runs once the content layout exists, so progressView and transactionAdapter are
            // assigned here before any request callback can use them. The dialog is stretched to
            // fill the screen.
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard search key starts a first-page request directly, without
                        // setting onSearch, and an empty text reloads the plain list.
                        if(actionId == EditorInfo.IME_ACTION_SEARCH)
                        {
                            if(TextUtils.isEmpty(searchText))
                                dataLoad();
                            else
                                dataSearch();

                            return true;
                        }

                        return false;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimmed so that text made only of spaces counts as empty and loads the
                        // plain list; for example, "  ab " is searched as "ab".
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only one list request is started per burst of typing. The flag stays set
                        // until dataLoad or dataSearch finishes (success or failure); text typed in
                        // the meantime updates searchText, and the finished request then starts one
                        // for the current text.
                        if(onSearch == false)
                        {
                            onSearch = true;
                            if(!TextUtils.isEmpty(searchText))
                                dataSearch();
                            else
                                dataLoad();
                        }
                    }
                });

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without camera permission this tap only asks for it and opens no
                        // scanner; scanning starts on a later tap once permission is held.
                        if(!PermissionUtils.isPermissionCamera(mContext))
                            PermissionUtils.openPermissionCamera(mContext);
                        else
                        {
                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            barcodeScanner.open("BuyDataOkBySupplierPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String code) {
                                    // searchText is set directly because dataSearch below reads it
                                    // at once to build its request.
                                    searchText = code;
                                    edtSearch.setText(code);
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
                        // Scrolling down pages whichever list is showing: the plain list when the
                        // search text is empty, otherwise the search results. Nothing is paged
                        // while the list still shows the results of another text.
                        if(!searchText.equals(listText))
                            return;
                        if(TextUtils.isEmpty(searchText))
                            dataOlder();
                        else
                            dataSearchOlder();
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });

                // Starts empty. Each used first-page reply clears it, and each page reply adds to
                // it, updating rows whose uxid is already listed.
                transactionAdapter = new TransactionAdapter(mContext, R.layout.sika_a_transaction_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionAdapter);

                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        String action = source.getMyPopupItem(pos).getValue();
                        // The tapped row is kept in selectedTransaction, so a reload while the
                        // popup is open does not change the transaction selected.
                        Transaction transaction = selectedTransaction;

                        if(action.equals("transaction_view"))
                        {
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Transaction transaction = transactionAdapter.getItem(position);
                        // A row whose transaction has no uxid opens no popup and leaves
                        // selectedTransaction unchanged.
                        if(!TextUtils.isEmpty(transaction.getUxid()))
                        {
                            myPopupOption.clear();
                            selectedTransaction = transaction;
                            // The popup is rebuilt on each tap with a single transaction_view
                            // action, the only value the popup handler acts on.
                            MyPopupItem item = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(item);
                            myPopupOption.show(view);
                        }
                    }
                });

                // Focus goes to the search box and the plain first page is requested. onSearch is
                // still false here, so the first keystroke starts its own request.
                edtSearch.requestFocus();
                dataLoad();
            }
        };

        builder.contentView(R.layout.sika_pg_transaction_ok_page);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Requests the first page of the supplier's list with no search text. Raising requestId makes
     * the replies of any earlier first-page or page request stale.
     */
    private void dataLoad()
    {
        String url;
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // A last_count of zero asks for the list from its start; dataOlder sends the current row
        // count instead.
        params.put("last_count", StringFunc.toStr(0));
        params.put("supplier_uxid", mSupplierUxid);

        url = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "store.example/staf_api/transaction/transaction_buy_ok_list/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A plain-list reply is used only while the text is still empty. If the user typed
                // in the meantime, restartIfChanged starts a search, and the progress view stays
                // visible for that search.
                if(restartIfChanged(""))
                    return;
                // A later dataLoad or dataSearch has raised requestId, so this reply is stale. For
                // example, id 3 against requestId 4 is dropped, and the newer request fills the
                // list.
                if(id != requestId)
                    return;
                // The old rows are cleared only once a usable reply has arrived, so the previous
                // list stays on screen while loading. listText then records that the list shows
                // the plain list.
                transactionAdapter.clear();
                listText = "";

                progressView.setVisibility(View.GONE);

                String responseStr = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String transactionListStr = jsonObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(transactionListStr);
                    if(jsonArray.length() > 0)
                    {
                        for(int n=0; n<jsonArray.length(); n++) {
                            String transactionStr = jsonArray.getString(n);
                            Transaction transaction= new Transaction(transactionStr);

                            // Rows are matched by uxid: a transaction already listed is updated in
                            // place, and otherwise it is added. A JSONException anywhere in
                            // parsing is ignored, which leaves any rows added before it.
                            if(transactionAdapter.exists(transaction.getUxid()))
                                transactionAdapter.update(transaction);
                            else
                                transactionAdapter.add(transaction);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure runs the same text check, so a failed plain-list request still starts
                // a search if text was typed meanwhile. Otherwise it only clears onSearch and
                // hides the progress view.
                if(restartIfChanged(""))
                    return;

                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts a request for the current text if it differs from sentText, keeping onSearch set;
     * otherwise clears onSearch.
     */
    private boolean restartIfChanged(String sentText)
    {
        // Example: dataSearch sent "ab" and the user has since typed "abc". Since "ab" differs
        // from "abc", a search for "abc" starts and the caller discards its own reply. If the box
        // had been cleared, dataLoad would start instead.
        if(sentText.equals(searchText))
        {
            onSearch = false;
            return false;
        }
        if(TextUtils.isEmpty(searchText))
            dataLoad();
        else
            dataSearch();
        return true;
    }

    /**
     * Fetches the next page of the plain list. It reuses requestId without raising it, so a newer
     * first-page request turns this reply stale.
     */
    private void dataOlder()
    {
        int count;
        String url;

        // Example: with 20 rows shown, last_count is sent as 20 and the reply's new rows are added
        // after them.
        count = transactionAdapter.getCount();
        final int id = requestId;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(count));
        params.put("supplier_uxid", mSupplierUxid);

        url = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "store.example/staf_api/transaction/transaction_buy_ok_list/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The progress view is hidden even for a stale reply. onSearch is not touched,
                // because page requests are never started from typing.
                progressView.setVisibility(View.GONE);
                if(id != requestId)
                    return;

                String responseStr = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String transactionListStr = jsonObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(transactionListStr);
                    if(jsonArray.length() > 0)
                    {
                        for(int n=0; n<jsonArray.length(); n++) {
                            String transactionStr = jsonArray.getString(n);
                            Transaction transaction= new Transaction(transactionStr);

                            if(transactionAdapter.exists(transaction.getUxid()))
                                transactionAdapter.update(transaction);
                            else
                                transactionAdapter.add(transaction);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the first page of results for the current searchText, and raises requestId just as
     * dataLoad does.
     */
    private void dataSearch()
    {
        String url;
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        params.put("search", searchText);
        // The text actually sent is kept for two uses: the reply is checked against the text the
        // user has now, and listText names the text these results belong to.
        final String sentText = searchText;
        params.put("supplier_uxid", mSupplierUxid);

        url = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "store.example/staf_api/transaction/transaction_buy_ok_search/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The order matches dataLoad. The text check comes first, so a reply for old text
                // restarts instead of replacing the list; then the requestId check drops replies
                // overtaken by a newer first-page request, such as a second press of the search
                // key.
                if(restartIfChanged(sentText))
                    return;
                if(id != requestId)
                    return;
                transactionAdapter.clear();
                // Recording the sent text lets onDownScrolling page these results only while the
                // box still holds that text.
                listText = sentText;

                progressView.setVisibility(View.GONE);

                String responseStr = new String(bytes);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String transactionListStr = jsonObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(transactionListStr);
                    if(jsonArray.length() > 0)
                    {
                        for(int n=0; n<jsonArray.length(); n++) {
                            String transactionStr = jsonArray.getString(n);
                            Transaction transaction= new Transaction(transactionStr);

                            if(transactionAdapter.exists(transaction.getUxid()))
                                transactionAdapter.update(transaction);
                            else
                                transactionAdapter.add(transaction);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // As in dataLoad, a failed search for text that has since changed restarts for the
                // current text instead of just hiding the progress view.
                if(restartIfChanged(sentText))
                    return;

                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the next page of search results for searchText, using the number of rows already
     * shown as last_count.
     */
    private void dataSearchOlder()
    {
        int count;
        String url;

        count = transactionAdapter.getCount();
        final int id = requestId;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(count));
        // onDownScrolling calls this only when searchText equals listText, so the page requested
        // continues the search whose results the list shows.
        params.put("search", searchText);
        params.put("supplier_uxid", mSupplierUxid);

        url = new AppPreferences(mContext).getString("protocolHost", "https://")
                + "store.example/staf_api/transaction/transaction_buy_ok_search/";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A stale page is dropped after the progress view is hidden. Otherwise it would
                // add rows from an older query to a list for which a newer first-page request has
                // been started.
                progressView.setVisibility(View.GONE);
                if(id != requestId)
                    return;

                String responseStr = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String transactionListStr = jsonObject.getString("transaction_list");

                    JSONArray jsonArray = new JSONArray(transactionListStr);
                    if(jsonArray.length() > 0)
                    {
                        for(int n=0; n<jsonArray.length(); n++) {
                            String transactionStr = jsonArray.getString(n);
                            Transaction transaction= new Transaction(transactionStr);

                            if(transactionAdapter.exists(transaction.getUxid()))
                                transactionAdapter.update(transaction);
                            else
                                transactionAdapter.add(transaction);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
