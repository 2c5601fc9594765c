/*
 * Shows a full-screen dialog that lists products from a server, lets the user filter them by typed
 * or scanned text, and hands the tapped product to an OnSelect callback before closing. First
 * pages come from productLoad or productSearch, which clear and refill the adapter. Scrolling down
 * fetches further pages with productLoadOlder or productSearchOlder, which append using the
 * adapter's current count as last_count. The onSearch flag marks a first-page request in flight,
 * and searchPending records text changes or search actions that arrive meanwhile;
 * sendPendingSearch, called when a first-page reply ends, then sends the latest text. requestId
 * lets each reply tell whether a newer first-page request has started, so its results are dropped
 * if one has.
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
import com.peldetor.id.staf.adapter.ProductSellSelectAdapter;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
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
 * One instance keeps its category and search state across calls to open, so a later open reuses
 * the last category unless the two-argument form sets a new one.
 */
public class ProductForExpSelectModal {
    Context mContext;
    AppPreferences appPreferences;

    /**
     * Trimmed text of the search box; empty selects the plain list endpoints instead of the search
     * ones, both for first pages and for scrolling.
     */
    String mSearchText = "";
    /**
     * Sent as category_name only when not empty; it stays set after open(category, ...) returns.
     */
    String mCategoryName = "";
    /**
     * True while a first-page load or search is in flight; cleared in that request's success and
     * failure handlers.
     */
    boolean onSearch = false;
    /**
     * Set when a search is asked for while onSearch is true; consumed by sendPendingSearch.
     */
    boolean searchPending = false;
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId = 0;

    /**
     * Assigned when the dialog is built; every request handler uses it, and requests are only
     * started from code wired up in onBuildDone.
     */
    ProgressView progressView;

    public ProductForExpSelectModal(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(mContext);
    }

    /**
     * Stores the category before delegating, so it also applies to later open(onSelect) calls on
     * this instance.
     */
    public void open(String category, OnSelect onSelect) {
        this.mCategoryName = category;
        open(onSelect);
    }

    /**
     * Builds and shows a new dialog on each call; views and listeners are wired in onBuildDone,
     * which ends by loading the first page without search text.
     */
    public void open(final OnSelect onSelect) {
        SimpleDialog.Builder builderDialog = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard search action is consumed. Returning false for other
                        // actions leaves them to the default handling. Like the text watcher, this
                        // path waits for a list request in flight.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            searchPending = true;
                            sendPendingSearch();
                            return true;
                        }
                        return false;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Stores the trimmed text on every change, so leading or trailing spaces
                        // never reach the server and a box holding only spaces counts as empty.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // defer while a previous list request is still pending; it is sent when that one ends
                        if (!onSearch) {
                            onSearch = true;
                            // Empty text goes back to the plain list rather than sending a search
                            // with an empty query.
                            if (!TextUtils.isEmpty(mSearchText)) {
                                productSearch(mSearchText);
                            } else {
                                productLoad();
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
                        // Without camera permission the scanner is not opened; PermissionUtils is
                        // asked to request it, and the button must be tapped again to scan.
                        if (PermissionUtils.isPermissionCamera(mContext)) {
                            BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                            barcodeScanner.open("ProductExpSelectModal", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String result) {
                                    // The field is set before setText because setText fires the
                                    // text watcher, which searches mSearchText, or defers that
                                    // search while a list request is in flight.
                                    mSearchText = result;
                                    edtSearch.setText(result);
                                    edtSearch.requestFocus();
                                }
                            });
                        } else {
                            PermissionUtils.openPermissionCamera(mContext);
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);

                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // The kind of older page follows the current text: empty continues the
                        // plain list, otherwise it continues the search for that text.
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
                // The adapter is created per dialog and shared by all four request methods through
                // this field.
                cloudProductSellSelectAdapter = new ProductSellSelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(cloudProductSellSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The callback runs before dismiss and receives the product at the tapped
                        // position.
                        Product product = cloudProductSellSelectAdapter.getItem(position);
                        onSelect.onClick(product);
                        dialog.dismiss();
                    }
                });
                // The positive button only closes the dialog; no product is passed to the
                // callback.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The first page is requested as soon as the dialog is built, with last_count 0
                // and no search text; text typed before it arrives is sent when it ends.
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                // Set before the request so that a text change during the first load is deferred
                // instead of sending a second first-page request.
                onSearch = true;
                productLoad();

            }
        };

        builderDialog.positiveAction("TUTUP").contentView(R.layout.sika_mdl_product_exp_select_modal);
        Dialog dialog = builderDialog.build(mContext);
        dialog.show();
    }

    /**
     * Null until a dialog is built, and replaced with a new adapter on each open.
     */
    ProductSellSelectAdapter cloudProductSellSelectAdapter;

    /**
     * Requests the first page of the plain list under a new requestId, so replies to earlier
     * first-page requests are ignored.
     */
    private void productLoad() {
        // Pre-increment: with requestId at 3, this request takes id 4, and an in-flight reply
        // carrying 3 no longer matches.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        // last_count 0 asks for the start of the list; older pages send the adapter's count
        // instead.
        params.put("last_count", 0);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_exp_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before the id check, so a dropped reply still ends the in-flight state.
                onSearch = false;
                if (id != requestId)
                    return;
                // The list is replaced, not merged, because this is a fresh first page.
                cloudProductSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String content = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // product_list is read as a string and then parsed as an array.
                    String sProducts = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(sProducts);


                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sProduct = jsonArray.getString(i);
                            Product product = new Product(sProduct);

                            // A product already shown, matched by uxid, is updated in place
                            // instead of being added twice.
                            if (cloudProductSellSelectAdapter.exists(product.getUxid())) {
                                cloudProductSellSelectAdapter.update(product);
                            } else {
                                cloudProductSellSelectAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
                // Runs even after a parse error, which leaves the list holding only the products
                // added before the error; text typed meanwhile is searched now.
                sendPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the current list stays as it was, and any deferred search is still
                // sent so the text typed meanwhile is not lost.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                sendPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Sends the deferred request only when one is pending and none is in flight; the current text,
     * not the text at the time of deferral, decides between a search and the plain list.
     */
    private void sendPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(mSearchText)) {
                productSearch(mSearchText);
            } else {
                productLoad();
            }
        }
    }

    /**
     * Appends the next page of the plain list; it reuses the current requestId instead of taking a
     * new one, so it does not cancel a first-page request but is dropped if one starts before its
     * reply.
     */
    private void productLoadOlder() {
        final int id = requestId;
        // The number of products shown is the offset: with 20 listed, last_count is 20 and the
        // server is asked for what follows.
        int lastCount = cloudProductSellSelectAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("last_count", lastCount);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_exp_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Unlike the first-page handlers, this one hides the spinner before the id check
                // and leaves onSearch and searchPending untouched.
                progressView.setVisibility(View.GONE);
                if (id != requestId)
                    return;
                String content = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String sProducts = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(sProducts);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sProduct = jsonArray.getString(i);
                            Product product = new Product(sProduct);

                            // Overlap with rows already listed, as when two scroll events send the
                            // same last_count, ends in uxid updates rather than duplicate rows.
                            if (cloudProductSellSelectAdapter.exists(product.getUxid())) {
                                cloudProductSellSelectAdapter.update(product);
                            } else {
                                cloudProductSellSelectAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page leaves the list unchanged; scrolling down again asks for the same
                // offset.
                progressView.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Same flow as productLoad, but it calls the search endpoint with the query as the search
     * parameter; callers pass mSearchText.
     */
    private void productSearch(String query) {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("last_count", 0);
        params.put("search", query);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_exp_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                if (id != requestId)
                    return;

                // Results replace the list, so a search narrows what is shown rather than adding
                // to it.
                cloudProductSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String content = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String sProducts = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(sProducts);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sProduct = jsonArray.getString(i);
                            Product product = new Product(sProduct);
                            if (cloudProductSellSelectAdapter.exists(product.getUxid())) {
                                cloudProductSellSelectAdapter.update(product);
                            } else {
                                cloudProductSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
                // Sends text typed while this search was in flight: typing ab, then c while ab is
                // loading, leads to a search for abc here.
                sendPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Cleared whether or not the request succeeded, so a failed search never blocks
                // later typing.
                onSearch = false;

                progressView.setVisibility(View.GONE);
                sendPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Fetches the next page of the current search, sending the query with last_count equal to the
     * listed count; like productLoadOlder, it leaves requestId unchanged.
     */
    private void productSearchOlder(String query) {
        final int id = requestId;
        int lastCount = cloudProductSellSelectAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("last_count", lastCount);
        params.put("search", query);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_exp_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                // A page requested while requestId was 2 is dropped if a search or load numbered 3
                // has started since, because its rows belong to the older results.
                if (id != requestId)
                    return;
                String content = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String sProducts = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(sProducts);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sProduct = jsonArray.getString(i);
                            Product product = new Product(sProduct);

                            if (cloudProductSellSelectAdapter.exists(product.getUxid())) {
                                cloudProductSellSelectAdapter.update(product);
                            } else {
                                cloudProductSellSelectAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure changes nothing but the spinner; the listed rows stay.
                progressView.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Receives the tapped product; it is called only on an item tap, never when the dialog is
     * closed with the button.
     */
    public interface OnSelect {
        void onClick(Product product);
    }
}
