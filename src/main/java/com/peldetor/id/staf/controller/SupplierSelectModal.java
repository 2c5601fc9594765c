/*
 * Shows a full-screen dialog for picking a supplier from a server-backed list and reports the pick
 * or a cancel through the OnSelect callbacks. Opening the dialog loads the first page. Text edits,
 * the keyboard search key and a barcode scan each start a first-page request through dataLoad or
 * dataSearch, and scrolling down appends further pages through dataOlder or dataSearchOlder. All
 * four share searchText, the adapter, the progress view and the requestId counter, and the
 * first-page replies pass through searchDone to release the onSearch guard. open must run before
 * any request method, since they use progressView and supplierSelectAdapter, which open assigns.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.DialogInterface;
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
import com.peldetor.id.staf.adapter.SupplierSelectAdapter;
import com.peldetor.id.staf.model.Supplier;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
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
 * One instance may open the dialog more than once; each opening rebuilds the views and the
 * adapter, but requestId, searchText and the guard flags carry over from earlier openings.
 */
public class SupplierSelectModal {

    /**
     * Callbacks to the caller: onClick receives the tapped adapter item, and onCancel fires both
     * for a cancel of the dialog and for the close button.
     */
    public static interface OnSelect {
        void onClick(Supplier supplier);
        void onCancel();
    }

    Context mContext;
    AppPreferences appPreferences;
    /**
     * Assigned in open; every request shows it when it starts and hides it when its reply arrives.
     */
    ProgressView progressView;
    /**
     * Trimmed text of the search box, kept current by the text watcher. Empty selects the
     * unfiltered list endpoints and non-empty selects the search endpoints, for the first page and
     * for later pages alike.
     */
    String searchText;
    /**
     * Guard that lets only one reload start from text edits until a load or search response clears
     * it. Without it, every keystroke would fire a fresh request. Edits made while it is set do
     * not start a request of their own; they set searchPending, and searchDone then requests the
     * latest text.
     */
    boolean onSearch;
    /**
     * A single flag, not a queue: three edits during one request still lead to only one follow-up
     * request, which carries the text as it stands when searchDone runs.
     */
    boolean searchPending;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Created in open. Its row count is sent as last_count for the next page, so it must hold
     * exactly the rows fetched for the list now shown.
     */
    SupplierSelectAdapter supplierSelectAdapter;

    /**
     * Only stores the context and resets the search state; no views exist until open builds the
     * dialog.
     */
    public SupplierSelectModal(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
        searchText = "";
        onSearch = false;
        searchPending = false;
    }

    /**
     * Builds and shows the dialog. All view lookups and listeners are set in onBuildDone, the hook
     * the builder runs on the built dialog.
     */
    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                // Shared with all four request methods, which toggle its visibility.
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard search key picks the endpoint by whether searchText is
                        // empty. This path does not set onSearch itself, yet its reply still calls
                        // searchDone, which clears the flag and runs any pending edit. Returning
                        // true consumes the action; other actions fall through.
                        if(actionId==EditorInfo.IME_ACTION_SEARCH){
                            if(TextUtils.isEmpty(searchText)) dataLoad();
                            else dataSearch();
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
                        // Trimming makes a box that holds only spaces, e.g. "  ", count as empty,
                        // so it reloads the full list instead of searching for blanks.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Afterwards, further edits start nothing until onSuccess or onFailure of
                        // dataLoad or dataSearch resets the flag; searchDone then requests the
                        // text as it is by then.
                        if(!onSearch){
                            onSearch = true;
                            // The first edit after the guard is released picks the endpoint the
                            // same way the keyboard search key does.
                            if(!TextUtils.isEmpty(searchText)) dataSearch();
                            else dataLoad();
                        }else searchPending = true;
                    }
                });

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without camera permission the tap only requests it and returns, so the
                        // user must tap again once it is granted.
                        if(!PermissionUtils.isPermissionCamera(mContext)){
                            PermissionUtils.openPermissionCamera(mContext);
                            return;
                        }
                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        barcodeScanner.open("SupplierSelectModal", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String _barcode) {
                                // The scanned value becomes the search text and is shown in the
                                // box. dataSearch then takes a new requestId, so any first-page
                                // reply still in flight for the earlier text is discarded.
                                searchText = _barcode;
                                edtSearch.setText(_barcode);
                                edtSearch.requestFocus();
                                dataSearch();
                            }
                        });
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {
                        // Fetches the next page for whichever list is showing, chosen by
                        // searchText just as the first page was.
                        if(TextUtils.isEmpty(searchText)) dataOlder();
                        else dataSearchOlder();
                    }
                });
                // A fresh empty list each time the dialog opens, so rows from an earlier opening
                // never show.
                supplierSelectAdapter = new SupplierSelectAdapter(mContext, R.layout.sika_a_supplier_select_adapter, new LinkedList<Supplier>());
                listView.setAdapter(supplierSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The supplier is handed to the caller before the dialog is dismissed.
                        Supplier supplierValue = supplierSelectAdapter.getItem(position);
                        onSelect.onClick(supplierValue);
                        dialog.dismiss();
                    }
                });

                // A cancel of the dialog is reported to the caller.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onSelect.onCancel();
                    }
                });
                // The positive button is the close button here, so it reports a cancel rather than
                // a selection.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelect.onCancel();
                        dialog.dismiss();
                    }
                });

                edtSearch.requestFocus();
                // Raised before the initial load so that typing during it is held in searchPending
                // instead of starting a parallel request.
                onSearch = true;
                dataLoad();
            }
        };

        // contentView supplies the layout that onBuildDone searches for its views.
        builder.positiveAction("TUTUP")
                .contentView(R.layout.sika_mdl_supplier_select_modal);

        builder.build(mContext).show();
    }

    /**
     * Releases the onSearch guard after a first-page response, or requests the text typed while it
     * was set.
     */
    private void searchDone(){
        // Each first-page reply calls this before its requestId check. Example: typing "a" sends
        // search #1 and sets onSearch, and typing "ab" then only sets searchPending. When reply #1
        // arrives it calls this, which sends search #2 with "ab", so requestId moves on and the id
        // check drops reply #1, leaving the list to reply #2.
        onSearch = false;
        if(searchPending){
            searchPending = false;
            onSearch = true;
            if(!TextUtils.isEmpty(searchText)) dataSearch();
            else dataLoad();
        }
    }

    /**
     * Requests the first page of the unfiltered list: it takes a new requestId, sends last_count 0
     * and, on success, replaces the adapter contents.
     */
    private void dataLoad(){
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        // Cookies are kept in a PersistentCookieStore on the device, so each new client sends the
        // cookies saved by earlier requests.
        client.setCookieStore( new PersistentCookieStore(mContext) );

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+ "backend.example/staf_api/supplier/supplier_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                searchDone();
                // A reply whose request is no longer the latest leaves the list and the progress
                // view alone; the newer request's reply updates both.
                if(id != requestId) return;
                // Cleared before parsing because a first page replaces the list rather than
                // extending it.
                supplierSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String responseStr = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    // getString also returns an array value as its JSON text, so supplier_list may
                    // arrive either as an array or as a string holding one; JSONArray parses
                    // either.
                    String suppliersArrayString = responseObj.getString("supplier_list");
                    JSONArray suppliersJson = new JSONArray(suppliersArrayString);
                    if(suppliersJson.length()>0){
                        for(int i=0; i < suppliersJson.length(); i++) {
                            String supplierObjString = suppliersJson.getString(i);
                            // Each element is passed on as its JSON text; the Supplier constructor
                            // reads the fields.
                            Supplier supplierData = new Supplier(supplierObjString);

                            // Rows are matched by uxid: one the adapter already reports is
                            // updated, and any other is appended.
                            if(supplierSelectAdapter.exists(supplierData.getUxid()))
                                supplierSelectAdapter.update(supplierData);
                            else supplierSelectAdapter.add(supplierData);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failure still releases the guard so the next edit starts a request; the list
                // keeps its previous rows.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the next page of the unfiltered list. It reuses requestId instead of taking a new
     * one, so its reply is dropped if a first-page request started while the page was loading.
     */
    private void dataOlder(){
        final int id = requestId;
        // The offset is the number of rows already shown: with 20 rows the request sends
        // last_count 20.
        int lastCount = supplierSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore( new PersistentCookieStore(mContext) );

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+ "backend.example/staf_api/supplier/supplier_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hidden before the requestId check, so even a dropped page reply hides the
                // progress view.
                progressView.setVisibility(View.GONE);
                if(id != requestId) return;
                // Unlike first-page replies, there is no clear here, so this page extends the
                // list. There is no searchDone call either, since page requests never raise the
                // onSearch guard.
                String responseStr = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String suppliersArrayString = responseObj.getString("supplier_list");
                    JSONArray suppliersJson = new JSONArray(suppliersArrayString);
                    if(suppliersJson.length()>0){
                        for(int i=0; i < suppliersJson.length(); i++) {
                            String supplierObjString = suppliersJson.getString(i);
                            Supplier supplierData = new Supplier(supplierObjString);

                            if(supplierSelectAdapter.exists(supplierData.getUxid()))
                                supplierSelectAdapter.update(supplierData);
                            else supplierSelectAdapter.add(supplierData);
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
     * Works like dataLoad but calls the search endpoint with searchText as it stands at the call.
     */
    private void dataSearch(){
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore( new PersistentCookieStore(mContext) );

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        // Read when the request is built; text typed later reaches the server only through a new
        // request from searchDone, the keyboard search key or a scan.
        params.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+ "backend.example/staf_api/supplier/supplier_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                searchDone();
                if(id != requestId) return;
                supplierSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String suppliersArrayString = responseObj.getString("supplier_list");
                    JSONArray suppliersJson = new JSONArray(suppliersArrayString);
                    if(suppliersJson.length()>0){
                        for(int i=0; i < suppliersJson.length(); i++) {
                            String supplierObjString = suppliersJson.getString(i);
                            Supplier supplierData = new Supplier(supplierObjString);

                            if(supplierSelectAdapter.exists(supplierData.getUxid()))
                                supplierSelectAdapter.update(supplierData);
                            else supplierSelectAdapter.add(supplierData);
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
     * The search-list counterpart of dataOlder, with the same offset from the row count and the
     * same staleness rule, plus the current searchText.
     */
    private void dataSearchOlder(){
        final int id = requestId;
        int lastCount = supplierSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore( new PersistentCookieStore(mContext) );

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        params.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+ "backend.example/staf_api/supplier/supplier_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                if(id != requestId) return;
                String responseStr = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String suppliersArrayString = responseObj.getString("supplier_list");
                    JSONArray suppliersJson = new JSONArray(suppliersArrayString);
                    if(suppliersJson.length()>0){
                        for(int i=0; i < suppliersJson.length(); i++) {
                            String supplierObjString = suppliersJson.getString(i);
                            Supplier supplierData = new Supplier(supplierObjString);

                            if(supplierSelectAdapter.exists(supplierData.getUxid()))
                                supplierSelectAdapter.update(supplierData);
                            else supplierSelectAdapter.add(supplierData);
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

}
