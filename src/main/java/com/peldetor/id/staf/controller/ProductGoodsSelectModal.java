/*
 * Shows a full-screen dialog for picking one product from a server-side list, with a search box
 * and more rows loaded as the list is scrolled down. Building the dialog posts a first-page
 * request at once. Typing or pressing search starts a new first-page load or search, and scrolling
 * down asks for the next page, offset by the number of rows already shown. The onSearch and
 * searchPending flags hold input back while a reload is in flight, and requestId drops replies
 * that a newer first-page request has replaced. Tapping a row passes its Product to the caller's
 * OnSelect and closes the dialog.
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
import com.peldetor.id.staf.adapter.ProductBuySelectAdapter;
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

public class ProductGoodsSelectModal {
    Context mContext;
    AppPreferences appPreferences;


    /**
     * Trimmed text of the search box, updated on every change; empty means the unfiltered list is
     * loaded instead of a search.
     */
    String mSearchText = "";
    /**
     * Sent as category_name with every request when not empty. It is only set by open(String,
     * OnSelect), so a value set once stays for later plain open calls on the same instance.
     */
    String mCategoryName = "";
    /**
     * True while a first-page load or search started from input or dialog build is in flight;
     * finishSearch clears it.
     */
    boolean onSearch = false;
    /**
     * Set when input arrives while onSearch is true, so finishSearch replays the current text once
     * the request in flight ends.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Assigned only when the dialog is built; every request callback shows or hides it, so the
     * request methods assume open has already run.
     */
    ProgressView progressView;
    /**
     * Created anew on each dialog build and shared by all four request methods, which clear it,
     * append to it, or read its size as the paging offset.
     */
    ProductBuySelectAdapter cloudProductBuySelectAdapter;

    public ProductGoodsSelectModal(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Callback that receives the product the user tapped, just before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Product product);
    }

    /**
     * Stores the category filter before opening, so the first load and every later request send
     * it.
     */
    public void open(String mCategoryName, OnSelect onSelect) {
        this.mCategoryName = mCategoryName;
        open(onSelect);
    }

    public void open(OnSelect onSelect) {
        Dialog.Builder builder;
        builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = dialog.findViewById(R.id.progressView);

                final EditText edtSearch = dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // Pressing search with an empty box reloads the full list instead of
                            // sending an empty search term. Like typing, it waits for a request in
                            // flight.
                            searchPending = true;
                            if (!onSearch) {
                                finishSearch();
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
                        // Trimming means a box holding only spaces counts as empty and reloads the
                        // full list rather than searching.
                        mSearchText = charSequence.toString().trim();
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // onSearch lets only one reload start per burst of typing; it is cleared
                        // only when a load or search (not the older-page calls) succeeds or fails,
                        // so keystrokes made while a request is in flight are searched once it
                        // finishes.
                        if (onSearch) {
                            searchPending = true;
                        }
                        else {
                            onSearch = true;
                            if (!TextUtils.isEmpty(mSearchText)) {
                                productSearch(mSearchText);
                            }
                            else {
                                productLoad();
                            }
                        }
                    }
                });

                ListView listView = dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {
                        // The scroll target matches the current box contents. A non-empty box
                        // pages through search results; an empty one pages through the plain list.
                        if (TextUtils.isEmpty(mSearchText)) {
                            productLoadOlder();
                        }
                        else {
                            productSearchOlder(mSearchText);
                        }
                    }
                });
                // Starts each dialog with an empty list; rows come only from the request
                // callbacks.
                cloudProductBuySelectAdapter = new ProductBuySelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(cloudProductBuySelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The tapped row's Product is read from the adapter by position, so it is
                        // the object last added or updated there.
                        Product cloudProduct = cloudProductBuySelectAdapter.getItem(i);
                        onSelect.onClick(cloudProduct);
                        dialog.dismiss();
                    }
                });

                // The positive button only closes the dialog; no selection is reported.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The first page is loaded as soon as the dialog is built, with the category set
                // by open if one was given. Keystrokes made before it finishes are searched then.
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                onSearch = true;
                productLoad();

            }

        };
        builder.positiveAction("TUTUP").contentView(R.layout.sika_mdl_product_select_modal);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }


    /**
     * Ends the current reload, then, if input came in meanwhile, starts exactly one new reload for
     * the latest text. Several keystrokes during one request thus collapse into a single follow-up
     * request. onSearch is set again before that request so further input keeps waiting.
     */
    private void finishSearch() {
        onSearch = false;
        if (searchPending) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(mSearchText)) {
                productSearch(mSearchText);
            }
            else {
                productLoad();
            }
        }
    }

    /**
     * Fetches the first page of the unfiltered product list and replaces the adapter contents with
     * it. Only its reply may clear the list besides productSearch.
     */
    private void productLoad() {
        // Incrementing marks this as the newest first-page request, so any earlier first-page or
        // older-page reply still in flight is ignored when it arrives.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        // Cookies kept on the device are sent with the request and any cookies the server sets are
        // saved back.
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // An offset of zero asks for the first page; the older-page methods send the adapter's row
        // count instead.
        params.put("last_count", 0);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_goods_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                finishSearch();
                // finishSearch runs before this check so the flag is released even for a reply
                // that is thrown away. Example: load #3 is in flight and the user types "ab". The
                // reply runs finishSearch, which starts search #4, so 3 != 4 and this reply
                // returns. The old rows stay, and the spinner stays visible until #4 answers.
                if (id != requestId) {
                    return;
                }
                // The list is emptied before parsing, so a reply that fails to parse leaves only
                // the rows read before the error.
                cloudProductBuySelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String str = new String(response);

                JSONObject data = null;
                Product cloudProduct;
                // A JSONException stops the loop silently. Rows already added stay and nothing is
                // reported to the user.
                try {
                    data = new JSONObject(str);

                    // product_list is read as a string and parsed again, and each element is also
                    // passed to Product as its own JSON string.
                    str = data.getString("product_list");

                    JSONArray jarray = new JSONArray(str);
                    if (jarray.length() > 0) {
                        for (int i = 0; i < jarray.length(); i++) {
                            str = jarray.getString(i);
                            cloudProduct = new Product(str);
                            // Rows are keyed by getUxid: a product already shown is replaced in
                            // place, so a repeated id within one reply never adds a second row.
                            if (cloudProductBuySelectAdapter.exists(cloudProduct.getUxid())) {
                                cloudProductBuySelectAdapter.update(cloudProduct);
                            }
                            else {
                                cloudProductBuySelectAdapter.add(cloudProduct);
                            }
                        }
                    }

                } catch (JSONException ex) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                finishSearch();
                // A failed first-page request still runs finishSearch, so pending input is
                // searched even after an error, and the old list stays as it was.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Appends the next page of the unfiltered list. It does not touch onSearch, so it never holds
     * back or replays input.
     */
    private void productLoadOlder() {
        // Captured without incrementing, so this reply counts only while no new first-page request
        // has started. A page for an old query then cannot be mixed into new results.
        final int id = requestId;
        // The offset is the row count at call time. Example: with 20 rows shown, last_count is 20.
        // Two scroll events before the reply send the same offset; the uxid check turns the repeat
        // into updates instead of duplicate rows.
        int iCount = cloudProductBuySelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", iCount);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_goods_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                // The spinner is hidden before the stale check, even when a newer first-page
                // request is still loading.
                if (id != requestId) {
                    return;
                }

                String str = new String(response);

                JSONObject data = null;
                Product cloudProduct;
                try {
                    data = new JSONObject(str);

                    str = data.getString("product_list");

                    JSONArray jarray = new JSONArray(str);
                    if (jarray.length() > 0) {
                        for (int i = 0; i < jarray.length(); i++) {
                            str = jarray.getString(i);
                            cloudProduct = new Product(str);
                            // Updating rows whose uxid is already listed keeps overlapping pages
                            // from showing one product twice.
                            if (cloudProductBuySelectAdapter.exists(cloudProduct.getUxid())) {
                                cloudProductBuySelectAdapter.update(cloudProduct);
                            }
                            else {
                                cloudProductBuySelectAdapter.add(cloudProduct);
                            }
                        }
                    }

                } catch (JSONException ex) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Fetches the first page of results matching the search text and replaces the list with it,
     * following the same flag and requestId rules as productLoad.
     */
    private void productSearch(String search) {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", 0);
        // The text is passed in by the caller, while the category is read from the field when the
        // request is built.
        params.put("search", search);

        // Searches use a separate endpoint from the plain list, with the same parameters plus
        // search.
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_goods_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                finishSearch();
                // As in productLoad, a pending follow-up started by finishSearch makes this reply
                // stale, so only results for the latest text are shown.
                if (id != requestId) {
                    return;
                }
                cloudProductBuySelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String str = new String(response);

                JSONObject data = null;
                Product cloudProduct;
                try {
                    data = new JSONObject(str);

                    str = data.getString("product_list");

                    JSONArray jarray = new JSONArray(str);
                    if (jarray.length() > 0) {
                        for (int i = 0; i < jarray.length(); i++) {
                            str = jarray.getString(i);
                            cloudProduct = new Product(str);
                            if (cloudProductBuySelectAdapter.exists(cloudProduct.getUxid())) {
                                cloudProductBuySelectAdapter.update(cloudProduct);
                            }
                            else {
                                cloudProductBuySelectAdapter.add(cloudProduct);
                            }
                        }
                    }

                } catch (JSONException ex) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                finishSearch();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Appends the next page of search results for the given text, keyed to the current requestId
     * like productLoadOlder.
     */
    private void productSearchOlder(String search) {
        final int id = requestId;
        int iCount = cloudProductBuySelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // Offset and search text are fixed when the request is built; a search started later makes
        // this reply stale.
        params.put("last_count", iCount);
        params.put("search", search);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_goods_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                // A reply for a query that has since been replaced is dropped after the spinner is
                // hidden, leaving the newer results unchanged.
                if (id != requestId) {
                    return;
                }

                String str = new String(response);

                JSONObject data = null;
                Product cloudProduct;
                try {
                    data = new JSONObject(str);

                    str = data.getString("product_list");

                    JSONArray jarray = new JSONArray(str);
                    if (jarray.length() > 0) {
                        for (int i = 0; i < jarray.length(); i++) {
                            str = jarray.getString(i);
                            cloudProduct = new Product(str);
                            if (cloudProductBuySelectAdapter.exists(cloudProduct.getUxid())) {
                                cloudProductBuySelectAdapter.update(cloudProduct);
                            }
                            else {
                                cloudProductBuySelectAdapter.add(cloudProduct);
                            }
                        }
                    }

                } catch (JSONException ex) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

}
