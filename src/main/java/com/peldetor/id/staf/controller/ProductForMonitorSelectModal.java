/*
 * Shows a full-screen dialog that lists products from a server, filters them by typed text, loads
 * more rows when the user scrolls down, and passes the tapped product to an OnSelect callback.
 * onBuildDone wires up the search box, the list and the close button, then requests the first
 * page. productLoad and productSearch fetch a first page (offset 0) from the list or search
 * endpoint, and productLoadOlder and productSearchOlder append the next page. The flags onSearch
 * and mSearchPending allow one first-page request at a time and merge edits made meanwhile into a
 * single follow-up. requestId tags each reply so that results from a superseded first page, or
 * from pages appended to it, are dropped.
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

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ProductSellSelectAdapter;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductForMonitorSelectModal {

    Context mContext;
    /**
     * Created anew each time the dialog is built in onBuildDone; every response handler writes
     * rows through this field, so it must be set before any request starts.
     */
    ProductSellSelectAdapter cloudProductSellSelectAdapter;
    AppPreferences appPreferences;
    /**
     * Assigned in onBuildDone and shown or hidden by every request's onStart, onSuccess and
     * onFailure.
     */
    ProgressView progressView;
    /**
     * Trimmed text of the search box, updated on every keystroke; when empty, the plain list
     * endpoint is used instead of the search endpoint.
     */
    String mSearchText = "";
    /**
     * Kept after open returns, so a later open(onSelect) still filters by the last category given;
     * while empty, no category_name parameter is sent.
     */
    String mCategoryName = "";
    /**
     * True while a first-page request is pending. Only the success and failure handlers of
     * productLoad and productSearch set it back to false.
     */
    boolean onSearch = false;
    /**
     * True when the search text changed while a first-page request was pending, so one more
     * request is started once it completes.
     */
    boolean mSearchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    /**
     * Only stores the context; no dialog exists and no request is sent until open is called.
     */
    public ProductForMonitorSelectModal(Context context) {
        super();
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Stores the category for every request the dialog sends, then builds the dialog the same way
     * open(onSelect) does.
     */
    public void open(String categoryName, final OnSelect onSelect) {
        mCategoryName = categoryName;
        open(onSelect);
    }

    /**
     * All wiring happens in onBuildDone, which runs once the dialog's content view exists, so
     * findViewById can resolve the views of the modal layout.
     */
    public void open(final OnSelect onSelect) {
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog){
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView)dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText)dialog.findViewById(R.id.edtSearch);

                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // The search key waits for a pending first-page request, as typing does.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // Setting the flag and then calling searchAgainIfPending starts a
                            // request at once if none is pending; otherwise the pending reply's
                            // handler starts it.
                            mSearchPending = true;
                            searchAgainIfPending();
                            handled = true;
                        }
                        return handled;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Runs before afterTextChanged for the same edit, so the decision below
                        // already sees the new text.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only start a new request when no first-page request is pending
                        if (!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(mSearchText)) {
                                productSearch(mSearchText);
                            } else {
                                productLoad();
                            }
                        } else {
                            // Edits made while a request is pending only set the flag: typing a, b
                            // and c during one request gives a single follow-up search for "abc",
                            // because mSearchText holds the latest text by then.
                            mSearchPending = true;
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // The mode follows the current text, so paging continues whichever list is
                        // shown; these requests leave onSearch alone and can run at the same time
                        // as a first-page request.
                        if (TextUtils.isEmpty(mSearchText)) {
                            productLoadOlder();
                        } else {
                            productSearchOlder(mSearchText);
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });

                // The adapter starts with an empty list and is filled only by the response
                // handlers.
                cloudProductSellSelectAdapter = new ProductSellSelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(cloudProductSellSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Product product = cloudProductSellSelectAdapter.getItem(position);
                        // The callback runs before the dialog closes, with the product at the
                        // tapped position.
                        onSelect.onClick(product);
                        dialog.dismiss();
                    }
                });

                // The positive button closes the dialog without calling onSelect.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                // Loads the first page as soon as the dialog opens, with no search text; text
                // typed before it arrives is searched once it completes.
                onSearch = true;
                productLoad();
            }
        };

        // Sets the modal layout and the close button label; show() triggers onBuildDone.
        builder.positiveAction("TUTUP").contentView(R.layout.sika_mdl_product_select_modal);
        builder.build(mContext).show();
    }

    private void productLoad(){
        // Pre-incrementing gives this request a new number and makes any older first-page or
        // older-page reply still in flight stale.
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();
        // A fresh client per request, with the library's persistent cookie store, so stored
        // cookies are sent with each call.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) { params.put("category_name", mCategoryName); }
        // Offset 0 asks the server for the first page.
        params.put("last_count", 0);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_monitor_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                onSearch = false;
                // Runs before the id check so a deferred edit starts its request at once; that
                // request raises requestId. Example: request 1 is pending and the user types "x";
                // reply 1 starts search 2, requestId becomes 2, and the check below returns
                // without touching the list while the spinner stays up for request 2.
                searchAgainIfPending();
                if (id != requestId) {
                    return;
                }
                // Cleared before parsing so the first page replaces the list; if the body cannot
                // be parsed, the list stays empty.
                cloudProductSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String mResp = new String(responseBytes);
                try {
                    JSONObject jsonObject = new JSONObject(mResp);
                    // Expects an object whose product_list member is a JSON array; each element is
                    // read as a string and passed to the Product constructor.
                    String mProdList = jsonObject.getString("product_list");
                    JSONArray jsonMyObject = new JSONArray(mProdList);
                    if (jsonMyObject.length() > 0) {
                        for (int i = 0; i < jsonMyObject.length(); i++) {
                            String prodData = jsonMyObject.getString(i);
                            Product product = new Product(prodData);
                            // Matching on getUxid updates a row that is already listed instead of
                            // adding a duplicate.
                            if (cloudProductSellSelectAdapter.exists(product.getUxid())) {
                                cloudProductSellSelectAdapter.update(product);
                            } else {
                                cloudProductSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException je) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                  Throwable error) {
                // The flag must be released on failure too; otherwise later edits would only set
                // mSearchPending and no first-page request would start again.
                onSearch = false;
                searchAgainIfPending();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Starts the deferred request only when one was asked for and none is pending; it sets
     * onSearch itself, so its callers do not need to.
     */
    private void searchAgainIfPending() {
        if (mSearchPending && !onSearch) {
            mSearchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(mSearchText)) {
                productSearch(mSearchText);
            } else {
                productLoad();
            }
        }
    }

    private void productLoadOlder(){
        // Not incremented: this page belongs to the current first page, and it is dropped if a new
        // first-page request starts before it returns.
        final int id = requestId;

        // The current row count is the offset: with 20 rows shown, last_count 20 asks for the rows
        // after them.
        int count = cloudProductSellSelectAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) { params.put("category_name", mCategoryName); }
        params.put("last_count", count);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_monitor_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                // Hidden before the id check, unlike in the first-page handlers, because this
                // reply never starts a follow-up request.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String mResp = new String(responseBytes);
                try {
                    JSONObject jsonObject = new JSONObject(mResp);
                    String mProdList = jsonObject.getString("product_list");
                    JSONArray jsonMyObject = new JSONArray(mProdList);
                    if (jsonMyObject.length() > 0) {
                        for (int i = 0; i < jsonMyObject.length(); i++) {
                            String prodData = jsonMyObject.getString(i);
                            Product product = new Product(prodData);
                            if (cloudProductSellSelectAdapter.exists(product.getUxid())) {
                                cloudProductSellSelectAdapter.update(product);
                            } else {
                                cloudProductSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException je) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                  Throwable error) {
                // A failed page leaves the rows as they are; the next scroll down retries with the
                // same count.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    private void productSearch(String search){
        // Numbered like productLoad, so a search replaces the list only if no newer first-page
        // request has started.
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) { params.put("category_name", mCategoryName); }
        params.put("last_count", 0);
        // The search text goes to the search endpoint together with the optional category and
        // offset 0.
        params.put("search", search);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_monitor_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                onSearch = false;
                // Same order as in productLoad: release the flag, start any deferred request, then
                // drop this reply if that request made it stale.
                searchAgainIfPending();
                if (id != requestId) {
                    return;
                }
                // A new search replaces the rows rather than merging with the previous list.
                cloudProductSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String mResp = new String(responseBytes);
                try {
                    JSONObject jsonObject = new JSONObject(mResp);
                    String mProdList = jsonObject.getString("product_list");
                    JSONArray jsonMyObject = new JSONArray(mProdList);
                    if (jsonMyObject.length() > 0) {
                        for (int i = 0; i < jsonMyObject.length(); i++) {
                            String prodData = jsonMyObject.getString(i);
                            Product product = new Product(prodData);
                            if (cloudProductSellSelectAdapter.exists(product.getUxid())) {
                                cloudProductSellSelectAdapter.update(product);
                            } else {
                                cloudProductSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException je) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                  Throwable error) {
                // Releases the flag and runs the deferred request, as productLoad's failure
                // handler does.
                onSearch = false;
                searchAgainIfPending();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    private void productSearchOlder(String search){
        // Takes the current number without raising it, so the page is dropped if the text changes
        // and a new first-page request starts before the reply arrives.
        final int id = requestId;

        int count = cloudProductSellSelectAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) { params.put("category_name", mCategoryName); }
        params.put("last_count", count);
        // The text comes from the scroll listener, which reads mSearchText at the moment of the
        // scroll.
        params.put("search", search);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_monitor_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String mResp = new String(responseBytes);
                try {
                    JSONObject jsonObject = new JSONObject(mResp);
                    String mProdList = jsonObject.getString("product_list");
                    JSONArray jsonMyObject = new JSONArray(mProdList);
                    if (jsonMyObject.length() > 0) {
                        for (int i = 0; i < jsonMyObject.length(); i++) {
                            String prodData = jsonMyObject.getString(i);
                            Product product = new Product(prodData);
                            // Rows are merged by getUxid, so a product that also came back on an
                            // earlier page is updated in place.
                            if (cloudProductSellSelectAdapter.exists(product.getUxid())) {
                                cloudProductSellSelectAdapter.update(product);
                            } else {
                                cloudProductSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException je) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                  Throwable error) {
                // The rows stay as they were; scrolling down again sends the same offset.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Receives the product the user tapped; it is called from the item click handler just before
     * the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Product product);
    }
}
