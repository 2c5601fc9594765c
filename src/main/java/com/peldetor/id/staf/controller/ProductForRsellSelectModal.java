/*
 * Shows a full-screen dialog that lists products fetched from a server, filters them by the typed
 * text and an optional category, and hands the tapped product to the caller's callback. open
 * builds the dialog, wires the search box, the scroll listener and item clicks, then starts a
 * first-page load. productLoad and productSearch send last_count 0 and replace the list.
 * productOlder and productSearchOlder send the current row count and merge the next page into the
 * list. The shared fields onSearch, requestId and mSearchText keep edits from starting overlapping
 * first-page requests, drop replies that a newer request has superseded, and request the latest
 * text once a request ends.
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
import com.peldetor.id.staf.adapter.ProductSellSelectAdapter;
import com.peldetor.id.staf.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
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

public class ProductForRsellSelectModal {

    AppPreferences appPreferences;
    /**
     * Used to build the dialog, the cookie stores, the preference lookups for the host prefix, and
     * the failure toast.
     */
    Context mContext;
    /**
     * Assigned only when the dialog is built in open, so the request methods depend on open having
     * run first.
     */
    ProductSellSelectAdapter productSellSelectAdapter;
    ProgressView progressView;
    /**
     * True from a text change (or the initial fill) until the list or search request it started
     * succeeds or fails. While it is true, further edits update mSearchText but start no new
     * request; the latest text is requested when it ends. The paging calls never set or clear it.
     */
    boolean onSearch = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed text of the search box, updated on every edit. Empty selects the list endpoint;
     * anything else selects the search endpoint.
     */
    String mSearchText = "";
    /**
     * Set only by open(categoryName, ...) and never reset, so a later open(productSelect) on the
     * same instance keeps filtering by it. When it is empty, no category_name parameter is sent.
     */
    String mCategoryName = "";

    /**
     * Callback for the product the user taps; the dialog is dismissed right after it returns.
     */
    public interface OnSelect {
        void onClick(Product product);
    }

    public ProductForRsellSelectModal(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(mContext);
    }

    /**
     * Stores the category before opening, because the first request built by open reads
     * mCategoryName.
     */
    public void open(String categoryName, final OnSelect productSelect) {

        mCategoryName = categoryName;
        open(productSelect);

    }

    /**
     * The views exist only once the builder calls onBuildDone, so progressView and the adapter are
     * assigned there rather than here.
     */
    public void open(final OnSelect productSelect) {

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // The keyboard search action repeats the current query. With empty
                            // text it reloads the unfiltered first page. While a request is in
                            // progress it sends nothing; the latest text follows that request.
                            if (!onSearch) {
                                onSearch = true;
                                if (TextUtils.isEmpty(mSearchText)) {
                                    productLoad();
                                } else {
                                    productSearch(mSearchText);
                                }
                            }
                            // Returning true consumes the search action, so the keyboard does not
                            // run its default handling for it.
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
                        // Trimming means text of only spaces counts as empty: typing "  " requests
                        // the unfiltered first page instead of a search for spaces.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only start a new request when no search is in progress
                        if (!onSearch) {
                            onSearch = true;
                            // onTextChanged has already stored the new trimmed text, so the choice
                            // between search and list here uses the edit just made.
                            if (!TextUtils.isEmpty(mSearchText)) {
                                productSearch(mSearchText);
                            } else {
                                productLoad();
                            }
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Load the next page of the current list
                        if (TextUtils.isEmpty(mSearchText)) {
                            // Paging ignores onSearch, so it can run alongside a first-page
                            // request. If that request started first, the page reply fails the
                            // requestId check and is dropped.
                            productOlder();
                        } else {
                            productSearchOlder(mSearchText);
                        }
                    }
                    @Override
                    public void onUpScrolling() {

                    }
                });
                // The list starts empty; rows appear only when a reply arrives.
                productSellSelectAdapter = new ProductSellSelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(productSellSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The tapped position indexes the adapter, which holds exactly the rows
                        // the replies added. The callback runs before the dialog closes.
                        Product theSelected = productSellSelectAdapter.getItem(i);
                        productSelect.onClick(theSelected);
                        dialog.dismiss();
                    }
                });

                // The "TUTUP" button only closes the dialog and selects nothing.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edtSearch.requestFocus();
                // Initial fill with the first page, using the category stored by
                // open(categoryName, ...) if one was given. Text typed meanwhile follows it.
                onSearch = true;
                productLoad();
            }
        };
        builder.positiveAction("TUTUP")
                .contentView(R.layout.sika_mdl_product_select_modal);
        builder.build(mContext).show();
    }

    /**
     * Starts a first-page request for the current text when it differs from the text just sent.
     */
    private void searchLatest(String sentText) {
        // Example: "sa" was sent and the user typed "sab" while waiting. When the reply arrives,
        // "sab" differs from "sa", so productSearch("sab") starts. productLoad passes "", so any
        // non-empty text then triggers a search, and empty text triggers nothing.
        if (!mSearchText.equals(sentText)) {
            onSearch = true;
            if (TextUtils.isEmpty(mSearchText)) {
                productLoad();
            } else {
                productSearch(mSearchText);
            }
        }
    }

    private void productLoad() {
        // The pre-increment marks this as the newest first-page request. Paging calls copy
        // requestId without raising it.
        final int id = ++requestId;

        final AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // A count of 0 asks for the first page; the paging calls send the number of rows already
        // shown.
        params.put("last_count", StringFunc.toStr(0));
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_rsell_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                // This runs before the id check. If it starts a newer request, requestId moves
                // past id, and this reply is discarded in favour of the newer one.
                searchLatest("");
                // A discarded reply leaves the progress view visible, and the newer request's
                // onStart shows it anyway.
                if (id != requestId) {
                    return;
                }
                // Clearing before refilling makes a first-page reply replace the list instead of
                // extending it.
                productSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                JSONObject jsonResult = null;
                try {
                    // If parsing fails partway, rows added before the failure stay in the list.
                    jsonResult = new JSONObject(response);
                    String status = jsonResult.getString("product_list");
                    JSONArray jsonArray = new JSONArray(status);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String prodElem = jsonArray.getString(i);
                            Product product = new Product(prodElem);
                            // Rows are matched by uxid, so a product already shown, or repeated
                            // within the reply, is updated in place rather than added twice.
                            if (productSellSelectAdapter.exists(product.getUxid())) {
                                productSellSelectAdapter.update(product);
                            } else {
                                productSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The list is left as it was, and the latest text is still requested so the box
                // and the list can catch up.
                onSearch = false;
                searchLatest("");
                progressView.setVisibility(View.GONE);
                // Only the unfiltered first-page load reports a failure to the user.
                Toast.makeText(mContext, "Koneksi gagal", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void productOlder() {
        // The id is not incremented, so this page belongs to whichever first-page request is
        // current. A new query started before the reply makes it stale.
        final int id = requestId;
        // Example: with 20 rows shown, last_count is sent as 20. Rows that were merged by uxid do
        // not add to this count.
        int lastCount = productSellSelectAdapter.getCount();
        final AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_rsell_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike the first-page handlers, the progress view is hidden even when the reply
                // is then dropped.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String response = new String(responseBody);
                JSONObject jsonResult = null;
                try {
                    jsonResult = new JSONObject(response);
                    String status = jsonResult.getString("product_list");
                    JSONArray jsonArray = new JSONArray(status);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String prodElem = jsonArray.getString(i);
                            Product product = new Product(prodElem);
                            if (productSellSelectAdapter.exists(product.getUxid())) {
                                productSellSelectAdapter.update(product);
                            } else {
                                productSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page is silent; the rows already shown stay.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void productSearch(final String searchText) {
        // Raises requestId like productLoad, so any pending first-page or paging reply becomes
        // stale.
        final int id = ++requestId;

        final AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // Sends the text captured when the request started, not mSearchText at reply time.
        params.put("search", searchText);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_rsell_search/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                // Comparing against the sent text means a request follows only if the box changed
                // while this one was pending.
                searchLatest(searchText);
                if (id != requestId) {
                    return;
                }
                productSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                JSONObject jsonResult = null;
                try {
                    jsonResult = new JSONObject(response);
                    String status = jsonResult.getString("product_list");
                    JSONArray jsonArray = new JSONArray(status);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String prodElem = jsonArray.getString(i);
                            Product product = new Product(prodElem);
                            if (productSellSelectAdapter.exists(product.getUxid())) {
                                productSellSelectAdapter.update(product);
                            } else {
                                productSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                // A failed search still requests newer text if the box changed meanwhile. If the
                // text is unchanged, no retry is made.
                searchLatest(searchText);
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void productSearchOlder(String searchText) {
        // Tied to the current first-page request, so a reply that arrives after the query changes
        // is not appended to the new list.
        final int id = requestId;

        // The row count of the current list serves as last_count. This assumes the list holds
        // results for searchText, which the requestId check protects.
        int lastCount = productSellSelectAdapter.getCount();
        final AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // The caller passes mSearchText as it was at scroll time, so paging continues the search
        // shown in the list.
        params.put("search", searchText);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_rsell_search/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String response = new String(responseBody);
                JSONObject jsonResult = null;
                try {
                    jsonResult = new JSONObject(response);
                    String status = jsonResult.getString("product_list");
                    JSONArray jsonArray = new JSONArray(status);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String prodElem = jsonArray.getString(i);
                            Product product = new Product(prodElem);
                            if (productSellSelectAdapter.exists(product.getUxid())) {
                                productSellSelectAdapter.update(product);
                            } else {
                                productSellSelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Like productOlder, a failed page changes nothing but the progress view.
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
