/*
 * Shows a full-screen dialog for picking a supplier from a server list that loads page by page and
 * can be filtered by typed or scanned text. open builds the dialog, wires the search box, barcode
 * button, list and buttons, and starts dataLoad; the tapped row, a cancel or the all button is
 * reported through OnSelect. dataLoad and dataSearch fetch a first page that replaces the list,
 * while dataOlder and dataSearchOlder add the next page when the list is scrolled down. The shared
 * flags onSearch and searchPending keep typing to one first-page request at a time. requestId lets
 * only the latest first-page reply, and pages asked for after it, change the list.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.DialogInterface;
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

public class SupplierPickModal {

    /**
     * Context used for preferences, cookies, the permission check, the scanner and the adapter.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * progressView and supplierSelectAdapter are assigned in onBuildDone, so they are null until
     * open has built the dialog; all four data methods use them from their reply callbacks.
     */
    ProgressView progressView;
    SupplierSelectAdapter supplierSelectAdapter;

    /**
     * True while a first-page request started by typing is still running. It is cleared only by
     * dataLoad and dataSearch, not by the paging calls. Text changes made while it is true start
     * no request but set searchPending, and searchDone then requests the latest text.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while a first-page request is running; searchDone clears it and
     * requests the latest text once, however many edits were made meanwhile.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed search box text, kept current by onTextChanged; empty selects the plain list
     * endpoint and non-empty selects the search endpoint, both for first pages and for paging.
     */
    String searchText = "";

    public SupplierPickModal(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Callbacks for how the dialog ended: onClick with the tapped row, onCancel for the close
     * button or a cancel of the dialog, and onAll for the all button, which passes no supplier.
     */
    public interface OnSelect {
        void onClick(Supplier supplier);
        void onCancel();
        void onAll();
    }

    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Makes the dialog fill the screen in both directions.
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard search action is handled and consumed here; it starts
                        // a first-page request right away without checking or setting onSearch, so
                        // it can overlap a typed request, and requestId then keeps only the later
                        // reply.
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
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // onTextChanged runs before afterTextChanged for the same edit, so
                        // afterTextChanged already sees the trimmed new text; for example "  ab "
                        // is stored as "ab".
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Lets through one request at a time. The flag is set before the call, so
                        // keystrokes that arrive before the reply are marked pending rather than
                        // stacking requests, and the latest text is requested after the reply.
                        if (!onSearch) {
                            onSearch = true;

                            // Text that trims to empty, such as only spaces, reloads the full list
                            // instead of searching.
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
                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without camera permission it only asks for it and returns; the user must
                        // tap again after granting.
                        if(!PermissionUtils.isPermissionCamera(mContext)) {
                            PermissionUtils.openPermissionCamera(mContext);

                            return;
                        }

                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        barcodeScanner.open("SupplierPickModal", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String code) {
                                // searchText is set before the explicit dataSearch so that request
                                // sends the scanned code; that call takes a new requestId, so any
                                // first-page reply started earlier, including one from the text
                                // change, is dropped when it arrives.
                                searchText = code;

                                edtSearch.setText(code);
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
                        // The page endpoint is picked from the current text, so it matches the
                        // first-page request that filled the list as long as the text has not
                        // changed since.
                        if (TextUtils.isEmpty(searchText)) {
                            dataOlder();
                        } else {
                            dataSearchOlder();
                        }
                    }
                });
                // The adapter starts empty and is filled only by the data methods' replies.
                supplierSelectAdapter = new SupplierSelectAdapter(mContext, R.layout.sika_a_supplier_select_adapter, new LinkedList<Supplier>());
                listView.setAdapter(supplierSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the adapter, whose rows are the latest first page plus
                        // any pages added after it.
                        Supplier supplier = supplierSelectAdapter.getItem(position);

                        onSelect.onClick(supplier);

                        dialog.dismiss();
                    }
                });

                // Reports onCancel when the dialog itself is cancelled, apart from the close
                // button below.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onSelect.onCancel();
                    }
                });
                // The positive button, labelled TUTUP, reports onCancel like a cancel and then
                // closes the dialog.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelect.onCancel();

                        dialog.dismiss();
                    }
                });
                // The neutral button, labelled SEMUA, reports onAll and then closes the dialog.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelect.onAll();

                        dialog.dismiss();
                    }
                });

                edtSearch.requestFocus();

                // Fills the list with the first page as soon as the dialog is built. Typing
                // meanwhile waits for it.
                onSearch = true;
                dataLoad();
            }
        };
        // The content layout supplies the progressView, edtSearch, buttonBarcode and listView ids
        // that onBuildDone looks up.
        Dialog dialog = builder
                .neutralAction("SEMUA")
                .positiveAction("TUTUP")
                .contentView(R.layout.sika_mdl_supplier_select_modal)
                .build(mContext);
        dialog.show();
    }

    /**
     * Clears onSearch after a first-page reply, or requests the text typed while it was pending.
     */
    private void searchDone() {
        // Trace: the dialog opens (request 1 running, onSearch true) and "ab" is typed, setting
        // searchPending. Reply 1 arrives: onSearch is cleared, then set again as dataSearch starts
        // request 2 for "ab", so reply 1 fails its id check and is dropped. Reply 2 runs
        // searchDone with nothing pending, leaves onSearch false and fills the list.
        onSearch = false;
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

    /* Get Data */
    private void dataLoad() {
        // Pre-increment gives this request a new number, which also marks every earlier first-page
        // or page request as out of date.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        // A fresh client per call, given the persistent cookie store so stored cookies go with the
        // request.
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams rp = new RequestParams();
        // A count of 0 asks for the list from its start, unlike the paging calls, which send the
        // number of rows already shown.
        rp.put("last_count", StringFunc.toStr(0));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String base_url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/";
        String url = base_url + "supplier/supplier_list/";

        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // searchDone runs before the id check so every first-page reply, even an outdated
                // one, clears onSearch; if text was pending it starts a newer request, and this
                // reply then fails the check.
                searchDone();
                // An outdated reply returns here without touching the list or hiding the progress
                // view.
                if (id != requestId) {
                    return;
                }
                // Clearing before parsing means a body that fails to parse leaves the list empty.
                supplierSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    // supplier_list is read as text and parsed again as an array; a missing key or
                    // a non-array value throws JSONException, which the catch below ignores.
                    response = object.getString("supplier_list");

                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element's text is passed to Supplier; a uxid already in the
                            // adapter is updated in place, so a repeated row is not listed twice.
                            String s = jsonArray.getString(i);
                            Supplier supplier = new Supplier(s);
                            if (supplierSelectAdapter.exists(supplier.getUxid())) {
                                supplierSelectAdapter.update(supplier);
                            } else {
                                supplierSelectAdapter.add(supplier);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure also runs searchDone, so typing is unlocked and pending text is still
                // requested; the list keeps its old rows.
                searchDone();

                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataOlder() {
        // Takes the current number without incrementing, so a page reply is dropped if a
        // first-page request starts before it arrives, and a page never invalidates the first
        // page's own reply.
        final int id = requestId;
        // The row count is the offset: with 20 rows shown, last_count is built from 20.
        int count = supplierSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams rp = new RequestParams();
        rp.put("last_count", StringFunc.toStr(count));

        AppPreferences appPreferences = new AppPreferences(mContext);
        String base_url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/";
        String url = base_url + "supplier/supplier_list/";

        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Progress is hidden before the id check, unlike the first-page replies, and there
                // is no searchDone call because paging never sets onSearch.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                // The list is not cleared, so new rows are added after the ones shown, and rows
                // whose uxid is already present are updated instead.
                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    response = object.getString("supplier_list");

                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String s = jsonArray.getString(i);
                            Supplier supplier = new Supplier(s);
                            if (supplierSelectAdapter.exists(supplier.getUxid())) {
                                supplierSelectAdapter.update(supplier);
                            } else {
                                supplierSelectAdapter.add(supplier);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page leaves the list as it was; scrolling down again retries with the
                // same count.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as dataLoad, but against the search endpoint with searchText sent as search; the
     * text is read when the request is built, so later typing does not change this request.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams rp = new RequestParams();
        rp.put("last_count", StringFunc.toStr(0));
        rp.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String base_url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/";
        String url = base_url + "supplier/supplier_search/";

        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                searchDone();
                if (id != requestId) {
                    return;
                }
                supplierSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    response = object.getString("supplier_list");

                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String s = jsonArray.getString(i);
                            Supplier supplier = new Supplier(s);
                            if (supplierSelectAdapter.exists(supplier.getUxid())) {
                                supplierSelectAdapter.update(supplier);
                            } else {
                                supplierSelectAdapter.add(supplier);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                searchDone();

                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataSearchOlder() {
        // Like dataOlder, but sends searchText to the search endpoint; the offset is the number of
        // search results shown, and the same requestId rule drops the page if a newer first-page
        // request has started.
        final int id = requestId;
        int count = supplierSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams rp = new RequestParams();
        rp.put("last_count", StringFunc.toStr(count));
        rp.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String base_url = appPreferences.getString("protocolHost", "https://") + "app.example/staf_api/";
        String url = base_url + "supplier/supplier_search/";

        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // As in dataOlder, progress is hidden whether or not the reply is still current.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    response = object.getString("supplier_list");

                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String s = jsonArray.getString(i);
                            Supplier supplier = new Supplier(s);
                            if (supplierSelectAdapter.exists(supplier.getUxid())) {
                                supplierSelectAdapter.update(supplier);
                            } else {
                                supplierSelectAdapter.add(supplier);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed search page leaves the results unchanged; scrolling down again retries
                // from the same count.
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
