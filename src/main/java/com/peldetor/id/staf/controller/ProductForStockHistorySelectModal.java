/*
 * Shows a full-screen dialog where the user picks a product from a server list, optionally limited
 * to one category, with searching and paging. Opening the dialog wires its views and requests the
 * first page. Typing or the search key replaces the list with a fresh first page from either the
 * list or the search endpoint. Scrolling down appends the next page, using the current row count
 * as the offset. Fresh requests share onSearch, searchPending and requestId, so only one typed
 * request runs at a time and only the latest reply fills the adapter.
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

/**
 * Each open call sets the view and adapter fields again, and every response handler reads those
 * fields, so replies always update the views of the most recent dialog.
 */
public class ProductForStockHistorySelectModal {

    /**
     * Callback for the caller: onClick gets the tapped product, and onCancel runs only for the
     * neutral action; the positive action closes the dialog without calling either.
     */
    public interface OnSelect{
        void onClick(Product product);
        void onCancel();
    }


    /**
     * Trimmed text of the search box, updated on every change. Empty selects the list endpoint and
     * anything else the search endpoint, for fresh requests and for paging alike.
     */
    String mSearchText = "";

    /**
     * Created empty in each open and filled by the response handlers, which merge rows by uxid.
     */
    ProductSellSelectAdapter productSellSelectAdapter;

    /**
     * Shown whenever a request starts. A fresh reply that is dropped as stale leaves it showing,
     * and the newer request's own handlers hide it.
     */
    ProgressView progressView;

    /**
     * Sent as category_name only when non-empty. Only the two-argument open sets it, so a later
     * open on the same instance keeps the last category.
     */
    String mCategoryName = "";
    // set while a fresh load or search is running, so typing does not start another one
    boolean onSearch = false;
    // set when the text changes while onSearch is set; searchDone then searches the latest text
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    Context mContext;
    AppPreferences appPreferences;

    /**
     * Only stores the context; nothing is requested until open is called.
     */
    public ProductForStockHistorySelectModal(Context context){
        mContext=context;
        appPreferences = new AppPreferences(mContext);
    }

    public void open(String categoryName,final OnSelect onSelect){
        mCategoryName = categoryName;
        open(onSelect);
    }

    /**
     * Builds and shows the dialog. All view wiring happens in onBuildDone, which looks up its
     * views in the layout passed to contentView below.
     */
    public void open(final OnSelect onSelect){

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key runs a request directly, without checking onSearch, so it
                        // can overlap a request already started by typing; only the reply to the
                        // latest one fills the list.
                        if(actionId == EditorInfo.IME_ACTION_SEARCH){

                            // Text made only of spaces counts as empty here, because mSearchText
                            // is trimmed.
                            if(TextUtils.isEmpty(mSearchText)){
                                productLoad();
                            }else{
                                productSearch(mSearchText);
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
                        // Because of the trim, an edit that only adds or removes spaces still
                        // reaches afterTextChanged and sends a request with the same query as
                        // before.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only one fresh load or search starts at a time; keystrokes typed while
                        // it runs only update mSearchText and mark it pending, and searchDone
                        // searches the latest text once that request ends.
                        if(!onSearch) {
                            onSearch = true;


                            if (!TextUtils.isEmpty(mSearchText)) {
                                productSearch(mSearchText);
                            }else{
                                productLoad();
                            }
                        }else{
                            searchPending = true;
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // The current text chooses the paging endpoint. The offset is the
                        // adapter's row count, so the next page continues after what is already
                        // shown.
                        if(TextUtils.isEmpty(mSearchText)){
                            productLoadOlder();
                        }else{
                            productSearchOlder(mSearchText);
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // The layout passed in is the row layout; the list stays empty until the first
                // reply arrives.
                productSellSelectAdapter = new ProductSellSelectAdapter(mContext, R.layout.sika_a_product_select_adapter,new LinkedList<Product>());
                listView.setAdapter(productSellSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The callback runs before dismiss, so the caller receives the product
                        // while the dialog is still showing.
                        Product product = productSellSelectAdapter.getItem(position);
                        onSelect.onClick(product);
                        dialog.dismiss();
                    }
                });

                // Neutral action: tells the caller the choice was cancelled, then closes.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelect.onCancel();
                        dialog.dismiss();
                    }
                });

                // Positive action: closes without calling onSelect, so the caller gets no
                // callback.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();

                // The first page is loaded once the views exist, because the response handlers use
                // progressView and the adapter set up above. It holds onSearch like a typed one.
                onSearch = true;
                productLoad();
            }
        };

        // Labels for the neutral and positive actions wired in onBuildDone.
        builder.neutralAction("SEMUA");
        builder.positiveAction("TUTUP");
        builder.contentView(R.layout.sika_mdl_product_select_modal);

        Dialog simpleDialog = builder.build(mContext);
        simpleDialog.show();
    }

    // Clears onSearch after a first-page reply, or searches the text typed while it was pending.
    private void searchDone() {
        onSearch = false;
        // Example: a load with requestId 1 is running and the user types "ab", which sets
        // searchPending. When reply 1 arrives, this starts productSearch("ab") as request 2. The
        // caller's id check then finds 1 != 2 and drops reply 1, and the list waits for reply 2.
        if(searchPending) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(mSearchText)) {
                productSearch(mSearchText);
            }else{
                productLoad();
            }
        }
    }

    /**
     * Fresh first page of the plain list, sent with last_count 0. The typed and opening paths set
     * onSearch before calling this, and either reply calls searchDone to clear it.
     */
    private void productLoad() {
        // Incrementing makes every reply to an earlier fresh request, and every older page started
        // before this, fail its id check.
        final int id = ++requestId;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Each request gets a new client with a persistent cookie store, so stored session cookies
        // go out with it.
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name",mCategoryName);
        }

        params.put("last_count",0);
        // The host prefix comes from the protocolHost preference and falls back to the scheme
        // alone when unset.
        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"staf.example/staf_api/product/product_for_stock_history_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // searchDone runs before the id check, so onSearch is cleared even for a stale
                // reply. If it starts a pending request, requestId moves on and this reply is
                // dropped just below.
                searchDone();
                if (id != requestId) {
                    return;
                }
                // The list is cleared only after the id check, so a stale reply never wipes a
                // newer list. Because clearing comes before parsing, a reply that fails to parse
                // leaves only the rows added before the failure.
                productSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jo = new JSONObject(response);
                    // getString also returns the JSON text of an array value, so product_list
                    // parses whether the server sends an array or a string that holds one.
                    String productListString = jo.getString("product_list");
                    JSONArray productListArray = new JSONArray(productListString);
                    if (productListArray.length() > 0) {
                        for (int i = 0; i < productListArray.length(); i++) {
                            String productString = productListArray.getString(i);
                            Product mProduct = new Product(productString);

                            // Merging by uxid keeps one row per product, even if the server
                            // repeats a product.
                            if(productSellSelectAdapter.exists(mProduct.getUxid())){
                                productSellSelectAdapter.update(mProduct);
                            }else{
                                productSellSelectAdapter.add(mProduct);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // Failure also calls searchDone, so a failed request does not leave onSearch set
                // and block later typing.
                searchDone();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Appends the next page of the plain list. It changes neither onSearch nor requestId.
     */
    private void productLoadOlder() {
        // Captures requestId without incrementing it. If a fresh load or search starts before this
        // page returns, the page fails the check and is dropped rather than mixed into the new
        // list.
        final int id = requestId;

        int productListSize = productSellSelectAdapter.getCount();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name",mCategoryName);
        }
        // Example: 20 rows shown sends last_count 20. A second scroll before this page returns
        // sends the same offset again; the uxid merge keeps the repeated rows from being added
        // twice.
        params.put("last_count",productListSize);
        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"staf.example/staf_api/product/product_for_stock_history_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike the first-page handlers, progress is hidden before the id check, so a
                // dropped page still hides it.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                // No clear here: the page is appended to the rows already shown.
                String response = new String(responseBody);
                try {
                    JSONObject jo = new JSONObject(response);
                    String productListString = jo.getString("product_list");
                    JSONArray productListArray = new JSONArray(productListString);
                    if (productListArray.length() > 0) {
                        for (int i = 0; i < productListArray.length(); i++) {
                            String productString = productListArray.getString(i);
                            Product mProduct = new Product(productString);

                            if(productSellSelectAdapter.exists(mProduct.getUxid())){
                                productSellSelectAdapter.update(mProduct);
                            }else{
                                productSellSelectAdapter.add(mProduct);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                // A failed page leaves the list unchanged; scrolling down again requests the same
                // offset.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Fresh first page for a query. It follows the same flow as productLoad, but against the
     * search endpoint and with the query sent as search.
     */
    private void productSearch(String search) {
        final int id = ++requestId;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name",mCategoryName);
        }

        params.put("last_count",0);
        // Callers pass mSearchText as it stood when they called, so a reply matches that text even
        // if the box has changed since.
        params.put("search",search);
        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"staf.example/staf_api/product/product_for_stock_history_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same order as in productLoad: searchDone may start the pending request before
                // the stale check runs.
                searchDone();
                if (id != requestId) {
                    return;
                }
                // A search whose product_list is empty leaves the list empty, so no rows are shown
                // for it.
                productSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jo = new JSONObject(response);
                    String productListString = jo.getString("product_list");
                    JSONArray productListArray = new JSONArray(productListString);
                    if (productListArray.length() > 0) {
                        for (int i = 0; i < productListArray.length(); i++) {
                            String productString = productListArray.getString(i);
                            Product mProduct = new Product(productString);

                            if(productSellSelectAdapter.exists(mProduct.getUxid())){
                                productSellSelectAdapter.update(mProduct);
                            }else{
                                productSellSelectAdapter.add(mProduct);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // Clearing onSearch on failure lets the next keystroke start a new search.
                searchDone();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Next page for a query, built like productLoadOlder with the search text added.
     */
    private void productSearchOlder(String search) {
        // Same capture as in productLoadOlder, so a newer fresh search or load drops this page.
        final int id = requestId;

        int productListSize = productSellSelectAdapter.getCount();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name",mCategoryName);
        }
        // The row count here covers only this query's pages, because a fresh search clears the
        // list before filling it.
        params.put("last_count",productListSize);
        params.put("search",search);
        asyncHttpClient.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"staf.example/staf_api/product/product_for_stock_history_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Progress is hidden whether or not the page is then dropped.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String response = new String(responseBody);
                try {
                    JSONObject jo = new JSONObject(response);
                    String productListString = jo.getString("product_list");
                    JSONArray productListArray = new JSONArray(productListString);
                    if (productListArray.length() > 0) {
                        for (int i = 0; i < productListArray.length(); i++) {
                            String productString = productListArray.getString(i);
                            Product mProduct = new Product(productString);

                            // Rows already present by uxid are updated in place; new ones are
                            // appended at the end.
                            if(productSellSelectAdapter.exists(mProduct.getUxid())){
                                productSellSelectAdapter.update(mProduct);
                            }else{
                                productSellSelectAdapter.add(mProduct);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                // As with the plain list, a failed page only hides progress and keeps the rows
                // shown.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
