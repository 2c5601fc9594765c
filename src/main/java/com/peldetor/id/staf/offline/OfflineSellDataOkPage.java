/*
 * Shows a full-screen dialog listing the logged-in worker's transactions fetched from the local
 * database with type "SELL". The list can be filtered by typed or scanned search text and grows
 * page by page as the user scrolls down. Opening the dialog also uploads pending offline
 * transaction data to a server, one request at a time, guarded by onProcess. Each OK response
 * marks the returned transaction step "1", refreshes its row and starts the next upload. The
 * shared searchText field decides whether the plain or the search queries run, and tapping a row
 * with a uxid lets the user hand that transaction to the caller's OnSelect.
 */
package com.peldetor.id.staf.offline;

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
import com.peldetor.id.staf.adapter.TransactionOfflineAdapter;
import com.peldetor.id.staf.database.AppDataSource;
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
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineSellDataOkPage {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Built once from the stored "login_detail" preference; its worker uxid scopes every database
     * query and the upload.
     */
    LoginDetail loginDetail;
    TransactionOfflineAdapter transactionOfflineAdapter;
    ProgressView progressView;
    /**
     * Trimmed filter text shared by the text watcher, the search key, the barcode result and the
     * scroll listener; empty means plain listing, anything else means search mode.
     */
    String searchText = "";
    /**
     * True while an upload request is in flight, so a second dataSave call returns without
     * sending; cleared on both success and failure.
     */
    boolean onProcess = false;

    public OfflineSellDataOkPage(Context context){
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);
    }

    /**
     * Builds the dialog, wires every listener inside onBuildDone and then shows it. The
     * progressView and adapter fields are assigned only when onBuildDone runs, and the data
     * methods depend on the adapter being set.
     */
    public void open(final OfflineSellDataOkPage.OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView)dialog.findViewById(R.id.progressView);
                final EditText edtSearch = (EditText)dialog.findViewById(R.id.edtSearch);
                // The search key re-runs the current query; returning true only for
                // IME_ACTION_SEARCH leaves other editor actions to their default handling.
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH){
                            if (TextUtils.isEmpty(searchText)){
                                dataLoad();
                            } else {
                                dataSearch(searchText);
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
                        // Runs before afterTextChanged, so the watcher below reads the new trimmed
                        // value; each edit re-queries the database.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(searchText)){
                            dataLoad();
                        } else {
                            dataSearch(searchText);
                        }
                    }
                });

                ImageButton buttonBarcode = (ImageButton)dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without camera permission the click only asks for it, and the user must
                        // tap again to scan.
                        if (!PermissionUtils.isPermissionCamera(mContext)){
                            PermissionUtils.openPermissionCamera(mContext);
                        } else {

                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            barcodeScanner.open("SellOfflineDataOkPage", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String s) {
                                    // setText below also fires the text watcher, which reassigns
                                    // searchText to the trimmed value and searches; the explicit
                                    // dataSearch then runs with that value.
                                    searchText = s;
                                    edtSearch.setVisibility(View.VISIBLE);
                                    edtSearch.setText(searchText);
                                    edtSearch.requestFocus();
                                    dataSearch(searchText);
                                }
                            });

                        }

                    }
                });

                ListView listView = (ListView)dialog.findViewById(R.id.listView);
                // Scrolling down appends the next page, using the search query when searchText is
                // non-empty and the plain query otherwise.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        if (TextUtils.isEmpty(searchText)){
                            dataOlder();
                        } else {
                            dataSearchOlder(searchText);
                        }
                    }

                    @Override
                    public void onUpScrolling() {
                    }
                });


                // Starts empty; rows come from dataLoad, dataSearch, their paging variants and
                // upload responses.
                transactionOfflineAdapter = new TransactionOfflineAdapter(mContext, R.layout.sika_a_transaction_adapter, new LinkedList<Transaction>());
                listView.setAdapter(transactionOfflineAdapter);
                final MyPopup myPopupOption = new MyPopup(mContext);
                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(final MyPopup myPopup, int actionId, final int position) {
                        // Only the "transaction_view" value is handled: it passes the row's
                        // transaction to the caller and closes the dialog; any other value does
                        // nothing.
                        String value = myPopup.getMyPopupItem(actionId).getValue();
                        final Transaction transaction = transactionOfflineAdapter.getItem(position);
                        if (value.equals("transaction_view")){
                            onSelect.onClick(transaction);
                            dialog.dismiss();
                            return;
                        }


                    }

                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Transaction transaction = transactionOfflineAdapter.getItem(position);
                        // Rows with an empty uxid get no popup. The popup is cleared and rebuilt
                        // on each tap, so it holds one item for the tapped position.
                        if (!TextUtils.isEmpty(transaction.getUxid())) {

                            myPopupOption.clear();
                            MyPopupItem actionItem = new MyPopupItem(position, "transaction_view", "Buka");
                            myPopupOption.addMyPopupItem(actionItem);

                            myPopupOption.show(view);
                        }
                    }
                });

                // The first page is loaded before the upload starts, so rows refreshed by upload
                // responses update existing entries instead of being appended ahead of them.
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                dataLoad();
                dataSave();
            }
            
        }.contentView(R.layout.sika_pg_transaction_ok_page);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    private void dataSave() {
        AppDataSource dataSource = new AppDataSource(mContext);
        dataSource.open();
        String data = dataSource.getTransactionOffline(loginDetail.getWorkerUxid());
        dataSource.close();

        if (!TextUtils.isEmpty(data)){
            // A call made while a request is pending is dropped rather than queued; the success
            // handler's recursive call picks up remaining data.
            if (onProcess){
                return;
            }
            onProcess = true;

            AsyncHttpClient client = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            client.setCookieStore(myCookieStore);
            RequestParams params = new RequestParams();
            params.put("data", data);

            String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
            String url = protocolHost + "app.example/staf_api/offline/data_save/";

            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    onProcess = false;

                    // Any JSONException is swallowed. A malformed response, a status other than
                    // "OK" or an empty transaction_uxid ends the upload chain, with onProcess
                    // already false.
                    String response = new String(responseBody);
                    JSONObject jso = null;
                    try {
                        jso = new JSONObject(response);
                        String status = jso.getString("status");
                        if (status.equals("OK")) {
                            String transaction_uxid = jso.getString("transaction_uxid");
                            if (!TextUtils.isEmpty(transaction_uxid)){
                                AppDataSource dataSource = new AppDataSource(mContext);
                                dataSource.open();
                                Transaction transaction = dataSource.transactionInfoByUxid(transaction_uxid);
                                // The local record is marked step "1" and saved before the next
                                // dataSave reads pending data again. The chain ends when that read
                                // returns empty, a request fails, or a response breaks it.
                                transaction.setStep("1");
                                dataSource.transactionSave(transaction);
                                dataSource.close();

                                // An existing row is replaced in place; an unknown uxid is
                                // appended, even while a search filter is shown.
                                if (transactionOfflineAdapter.exists(transaction.getUxid())){
                                    transactionOfflineAdapter.update(transaction);
                                } else {
                                    transactionOfflineAdapter.add(transaction);
                                }

                                // Upload the next pending offline transaction
                                dataSave();
                            }
                        }
                    } catch (JSONException e) {
                    }

                }

                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Failure only clears the flag; nothing retries until dataSave is called
                    // again, which the shown code does only when the dialog is built or after a
                    // successful upload.
                    onProcess = false;
                }
            });
        }

    }

    /**
     * Clears the list and loads the first page, offset 0; the exists check keeps one row per uxid
     * within the page.
     */
    private void dataLoad() {
        transactionOfflineAdapter.clear();
        AppDataSource dataSource = new AppDataSource(mContext);
        dataSource.open();
        LinkedList<Transaction> transactions = dataSource.transactionOkByWorkerListPart(loginDetail.getWorkerUxid(), "SELL", 0);
        dataSource.close();
        for(int i=0; i<transactions.size(); i++){
            Transaction transaction = transactions.get(i);
            if (transactionOfflineAdapter.exists(transaction.getUxid())){
                transactionOfflineAdapter.update(transaction);
            } else {
                transactionOfflineAdapter.add(transaction);
            }
        }
    }

    /**
     * The offset is the current row count, so with 20 rows shown the query starts at row 20. The
     * page size is decided by AppDataSource. An empty result changes nothing.
     */
    private void dataOlder() {
        int offset = transactionOfflineAdapter.getCount();
        AppDataSource dataSource = new AppDataSource(mContext);
        dataSource.open();
        LinkedList<Transaction> transactions = dataSource.transactionOkByWorkerListPart(loginDetail.getWorkerUxid(), "SELL", offset);
        dataSource.close();
        for(int i=0; i<transactions.size(); i++){
            Transaction transaction = transactions.get(i);
            if (transactionOfflineAdapter.exists(transaction.getUxid())){
                transactionOfflineAdapter.update(transaction);
            } else {
                transactionOfflineAdapter.add(transaction);
            }
        }
    }

    /**
     * Uses the searchText parameter, not the field, which the field shadows here; the list is
     * cleared and refilled from offset 0 with matching rows.
     */
    private void dataSearch(String searchText) {
        transactionOfflineAdapter.clear();
        AppDataSource dataSource = new AppDataSource(mContext);
        dataSource.open();
        LinkedList<Transaction> transactions = dataSource.transactionOkByWorkerSearchPart(loginDetail.getWorkerUxid(), "SELL", searchText, 0);
        dataSource.close();
        for(int i=0; i<transactions.size(); i++){
            Transaction transaction = transactions.get(i);
            if (transactionOfflineAdapter.exists(transaction.getUxid())){
                transactionOfflineAdapter.update(transaction);
            } else {
                transactionOfflineAdapter.add(transaction);
            }
        }

    }

    /**
     * Same paging as dataOlder but through the search query. Rows added by upload responses raise
     * the count and therefore shift the offset.
     */
    private void dataSearchOlder(String searchText) {
        int offset = transactionOfflineAdapter.getCount();
        AppDataSource dataSource = new AppDataSource(mContext);
        dataSource.open();
        LinkedList<Transaction> transactions = dataSource.transactionOkByWorkerSearchPart(loginDetail.getWorkerUxid(), "SELL", searchText, offset);
        dataSource.close();
        for(int i=0; i<transactions.size(); i++){
            Transaction transaction = transactions.get(i);
            if (transactionOfflineAdapter.exists(transaction.getUxid())){
                transactionOfflineAdapter.update(transaction);
            } else {
                transactionOfflineAdapter.add(transaction);
            }
        }
    }

    /**
     * Callback given to open; it receives the transaction picked through the popup's "Buka" item
     * just before the dialog closes.
     */
    public interface OnSelect {
        public abstract void onClick(Transaction transaction);
    }
}
