/*
 * Shows a full-screen dialog for picking a customer from a server list, with a search field, a
 * barcode scan button and paging as the user scrolls down, and reports the outcome through
 * OnSelect. open builds the dialog, binds the views and adapter, and starts the first page.
 * Typing, the search key and scans call dataLoad or dataSearch for a fresh first page, while
 * scrolling down calls dataOlder or dataSearchOlder to append rows. The onSearch and searchAgain
 * flags keep typing from running more than one first-page request at a time, and searchDone starts
 * one rerun for text typed meanwhile. The view and adapter fields are set in onBuildDone, so the
 * fetch methods rely on open having run first.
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
import com.peldetor.id.staf.adapter.CustomerSelectAdapter;
import com.peldetor.id.staf.model.Customer;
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

public class CustomerPickModal {

    Context mContext;
    AppPreferences appPreferences;

    /**
     * Rows shown in the list; its count is the offset sent as last_count for the next page. Null
     * until onBuildDone runs.
     */
    CustomerSelectAdapter customerSelectAdapter;

    /**
     * Spinner shown by each request's onStart and hidden by failure replies and by success replies
     * that are handled.
     */
    ProgressView progressView;

    /**
     * True while a first-page request started by typing or by the initial load is pending; cleared
     * by searchDone.
     */
    boolean onSearch = false;
    /**
     * Trimmed content of the search field. An empty value selects the plain list endpoints instead
     * of the search ones.
     */
    String searchText = "";
    /**
     * Set when the text changes while onSearch is true, so that searchDone runs one more
     * first-page request with the latest text; several changes in that time collapse into a single
     * rerun.
     */
    boolean searchAgain = false;
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId = 0;

    /**
     * Only stores the context; no dialog exists until open is called.
     */
    public CustomerPickModal(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(this.mContext);
    }

    /**
     * Builds and shows the picker. onSelect receives onClick with the tapped customer, onAll from
     * the neutral button, or onCancel from the positive button or when the dialog is cancelled.
     */
    public void open(final OnSelect onSelect) {

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(
                        new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                    // This branch does not check onSearch, so pressing search can
                                    // start a request while one from typing is still pending. Only
                                    // the reply to the latest one is applied.
                                    if (TextUtils.isEmpty(searchText))
                                        dataLoad();
                                    else
                                        dataSearch();
                                    // Returning true consumes the search action; other editor
                                    // actions fall through to default handling.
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
                        // Runs before afterTextChanged, so the request started there already sees
                        // the new trimmed text.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // While a previous request is still pending, run again once it finishes
                        if (!onSearch) {
                            // Claimed here and released by searchDone when the reply arrives.
                            onSearch = true;
                            // Whitespace-only input trims to empty and reloads the unfiltered list
                            // instead of searching for spaces.
                            if (!TextUtils.isEmpty(searchText))
                                dataSearch();
                            else
                                dataLoad();
                        } else {
                            searchAgain = true;
                        }
                    }
                });

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without the camera permission the scanner is not opened; the permission
                        // request is shown instead, and the user must tap the button again after
                        // granting it.
                        if (!PermissionUtils.isPermissionCamera(mContext)) {
                            PermissionUtils.openPermissionCamera(mContext);
                            return;
                        }
                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        barcodeScanner.open("CustomerPickModal", new BarcodeScanner.OnScan() {

                            @Override
                            public void onComplete(String text) {
                                // searchText is set from the scan before dataSearch is called, so
                                // the request carries the scanned value. That call bypasses
                                // onSearch, and because it takes a newer requestId its reply is
                                // the one applied.
                                searchText = text;
                                edtSearch.setText(text);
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
                        // Older pages follow the mode the field currently shows: the plain list
                        // when it is empty, otherwise the search results.
                        if (TextUtils.isEmpty(searchText))
                            dataOlder();
                        else
                            dataSearchOlder();
                    }
                });

                // Starts empty; rows come only from the response handlers.
                customerSelectAdapter = new CustomerSelectAdapter(
                        mContext,
                        R.layout.sika_a_customer_select_adapter,
                        new LinkedList<Customer>()
                );
                listView.setAdapter(customerSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                            long id) {
                        // position indexes the adapter directly, so the tapped row is the one
                        // passed to onSelect before the dialog closes.
                        Customer customer = customerSelectAdapter.getItem(position);
                        onSelect.onClick(customer);
                        dialog.dismiss();
                    }
                });

                // Covers the dialog being cancelled rather than closed by one of the buttons
                // below, which dismiss it themselves.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onSelect.onCancel();
                    }
                });

                // The positive button, labelled TUTUP, acts as close: it reports onCancel, not a
                // selection.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelect.onCancel();
                        dialog.dismiss();
                    }
                });

                // The neutral SEMUA button reports onAll instead of a single customer.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelect.onAll();
                        dialog.dismiss();
                    }
                });

                edtSearch.requestFocus();
                // The first page loads right after the views and adapter are bound, because the
                // response handlers use progressView and customerSelectAdapter. It holds onSearch
                // like any first-page request.
                onSearch = true;
                dataLoad();
            }
        };

        // The content layout must contain progressView, edtSearch, buttonBarcode and listView,
        // because onBuildDone looks them up and uses them without null checks.
        builder.neutralAction("SEMUA").positiveAction("TUTUP").contentView(R.layout.sika_mdl_customer_select_modal);
        builder.build(mContext).show();
    }

    /**
     * Requests the first page of the unfiltered list and replaces the rows with it. A last_count
     * of 0 asks for the start of the list; dataOlder sends the number of rows already shown
     * instead.
     */
    private void dataLoad() {
        final int id = ++requestId;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        // Each request uses a new client but a cookie store backed by the context, so cookies
        // saved by earlier requests are sent with this one.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams rq = new RequestParams();
        rq.put("last_count", StringFunc.toStr(0));
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_list/";
        asyncHttpClient.post(url, rq, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // searchDone runs before the staleness check, so a queued rerun starts here, takes
                // a newer requestId and makes this reply stale. Example: typing a and then b
                // quickly starts a search for a and queues a rerun. The reply for a starts the
                // search for ab and is then discarded.
                searchDone();
                if (id != requestId)
                    return;

                // Clearing happens before parsing, so a body that fails to parse leaves the list
                // empty rather than showing the old rows.
                customerSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {

                    JSONObject object = new JSONObject(result);
                    // customer_list is read as a string and parsed again, so it is accepted either
                    // as an embedded JSON array or as text holding one.
                    String customer_list = object.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(customer_list);

                    if (jsonArray.length() > 0) {

                        for (int index = 0; index < jsonArray.length(); index++) {
                            String json = jsonArray.getString(index);

                            // Each array element is passed to Customer as a JSON string.
                            Customer customer = new Customer(json);

                            // Matching on uxid updates a row already present instead of adding a
                            // duplicate when two entries share an id.
                            if (customerSelectAdapter.exists(customer.getUxid()))
                                customerSelectAdapter.update(customer);
                            else
                                customerSelectAdapter.add(customer);

                        }

                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the rows already shown stay. searchDone still runs, so a queued rerun
                // is not lost and typing can start requests again.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the next page of the unfiltered list. It reuses the current requestId rather than
     * taking a new one, so it never supersedes a first-page request, and its reply is dropped if a
     * new first page has started since.
     */
    private void dataOlder() {
        final int id = requestId;

        // The offset is the number of rows shown. With 20 rows, last_count is sent as 20 so the
        // server continues after them.
        int counter = customerSelectAdapter.getCount();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams rq = new RequestParams();
        rq.put("last_count", StringFunc.toStr(counter));
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_list/";
        asyncHttpClient.post(url, rq, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The spinner is hidden before the staleness check, so even a dropped page reply
                // hides it.
                progressView.setVisibility(View.GONE);
                if (id != requestId)
                    return;

                String result = new String(responseBody);
                try {

                    JSONObject object = new JSONObject(result);
                    String customer_list = object.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(customer_list);

                    if (jsonArray.length() > 0) {

                        for (int index = 0; index < jsonArray.length(); index++) {
                            String json = jsonArray.getString(index);

                            Customer customer = new Customer(json);

                            // A customer already listed is updated in place, so a row repeated
                            // across pages is not shown twice.
                            if (customerSelectAdapter.exists(customer.getUxid()))
                                customerSelectAdapter.update(customer);
                            else
                                customerSelectAdapter.add(customer);

                        }

                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No searchDone here: older-page requests never set onSearch, so they have nothing
                // to release.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as dataLoad against the search endpoint, sending searchText as it is when the call
     * is made; text typed later is picked up only by a later request.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams rq = new RequestParams();
        rq.put("last_count", StringFunc.toStr(0));
        rq.put("search", searchText);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_search/";
        asyncHttpClient.post(url, rq, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // As in dataLoad, a queued rerun starts here and makes this reply stale.
                searchDone();
                if (id != requestId)
                    return;

                customerSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {

                    JSONObject object = new JSONObject(result);
                    String customer_list = object.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(customer_list);

                    if (jsonArray.length() > 0) {

                        for (int index = 0; index < jsonArray.length(); index++) {
                            String json = jsonArray.getString(index);

                            Customer customer = new Customer(json);

                            if (customerSelectAdapter.exists(customer.getUxid()))
                                customerSelectAdapter.update(customer);
                            else
                                customerSelectAdapter.add(customer);

                        }

                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the next page of search results for the current searchText, using the row count as
     * the offset. Like dataOlder, it keeps the current requestId.
     */
    private void dataSearchOlder() {
        final int id = requestId;
        int counter = customerSelectAdapter.getCount();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(persistentCookieStore);

        RequestParams rq = new RequestParams();
        rq.put("last_count", StringFunc.toStr(counter));
        rq.put("search", searchText);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_search/";
        asyncHttpClient.post(url, rq, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                if (id != requestId)
                    return;

                String result = new String(responseBody);
                try {

                    JSONObject object = new JSONObject(result);
                    String customer_list = object.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(customer_list);

                    if (jsonArray.length() > 0) {

                        for (int index = 0; index < jsonArray.length(); index++) {
                            String json = jsonArray.getString(index);

                            Customer customer = new Customer(json);

                            if (customerSelectAdapter.exists(customer.getUxid()))
                                customerSelectAdapter.update(customer);
                            else
                                customerSelectAdapter.add(customer);

                        }

                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure leaves the rows unchanged, so scrolling down again retries the same
                // offset.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called by every first-page reply, success or failure. It releases onSearch and, if the text
     * changed meanwhile, claims it again at once for one rerun, choosing search or plain list by
     * whether searchText is empty, the same rule afterTextChanged uses.
     */
    private void searchDone() {
        onSearch = false;
        if (searchAgain) {
            searchAgain = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText))
                dataSearch();
            else
                dataLoad();
        }
    }

    /**
     * Receives the picker outcome from the handlers set up in open.
     */
    public interface OnSelect {
        /**
         * Gets the customer from the tapped row.
         */
        void onClick(Customer customer);

        void onCancel();

        /**
         * Called for the SEMUA button, which picks no single customer.
         */
        void onAll();
    }

}
