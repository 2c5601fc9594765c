/*
 * Shows a dialog that lists products fetched from a server, narrows them by search text, loads
 * more rows as the list scrolls down, and hands the tapped product to an OnSelect callback.
 * Building the dialog wires up the search box, list and adapter, then fetches the first unfiltered
 * page. First-page fetches, plain or search, run one at a time under the onSearch flag. Text typed
 * meanwhile sets pendingSearch, and runPendingSearch starts one request with the latest text when
 * the running one ends. Older-page fetches add to the same adapter and drop their reply if a newer
 * first page was requested since, judged by requestId.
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

public class ProductForDiscountCartSelectModal {
    Context mContext;
    /**
     * Sent as category_name when not empty. Only the two-argument open sets it, so it carries over
     * to later one-argument opens on the same instance.
     */
    String mCategoryName;
    /**
     * progressView and the adapter are assigned in onBuildDone, so every request method relies on
     * the dialog having been built.
     */
    ProgressView progressView;
    ProductSellSelectAdapter productSellSelectAdapter;
    /**
     * Trimmed text of the search box, refreshed on each change; empty means the unfiltered list
     * endpoint is used.
     */
    String mSearchText = "";
    /**
     * True while a first-page request is running; older-page requests never read or change it.
     */
    boolean onSearch = false;
    /**
     * Set when a first-page request was wanted while one was running; runPendingSearch consumes
     * it.
     */
    boolean pendingSearch = false;
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId = 0;
    AppPreferences appPreferences;

    /**
     * Starts with no category, so requests omit category_name until open(String, OnSelect) sets
     * one.
     */
    public ProductForDiscountCartSelectModal(Context context){
        mCategoryName = "";
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * All wiring and the first request happen in onBuildDone, so the view fields are usable only
     * after the builder has built the dialog.
     */
    public void open(OnSelect onSelect){
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Makes the dialog match its parent in both width and height.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView)dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText)dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Other editor actions return false, so they are not consumed here.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // An empty box on the search key brings back the unfiltered first page
                            // instead of searching for nothing. It waits for a request in flight,
                            // as typing does.
                            pendingSearch = true;
                            runPendingSearch();
                            return true;
                        } else
                            return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only records the text; the request is started in afterTextChanged.
                        // Trimming means " ab " searches for "ab" and a box of spaces counts as
                        // empty.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // only one request at a time; the flag is reset when a reload or search finishes
                        if(!onSearch) {
                            onSearch = true;
                            if(!TextUtils.isEmpty(mSearchText)){
                                productSearch(mSearchText);
                            }else{
                                productLoad();
                            }
                        }else{
                            // Example: typing a, b, c quickly starts a search for "a". The b and c
                            // changes only set this flag, and when the "a" reply ends, one search
                            // runs for "abc", the text at that moment.
                            pendingSearch = true;
                        }
                    }
                });

                ListView listView = (ListView)dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }
                    @Override
                    public void onDownScrolling() {
                        // Chooses the paging request by the current text, so the next page
                        // continues a search while the box has text and the plain list otherwise.
                        if(TextUtils.isEmpty(mSearchText)) {
                            productLoadOlder();
                        }else{
                            productSearchOlder(mSearchText);
                        }
                    }
                });
                // A fresh, empty adapter for each built dialog; every reply handler fills this
                // one.
                productSellSelectAdapter = new ProductSellSelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(productSellSelectAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The callback gets the product before the dialog closes.
                        Product product = productSellSelectAdapter.getItem(i);
                        onSelect.onClick(product);
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without calling the callback.
                        dialog.dismiss();
                    }
                });

                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();

                // First page, unfiltered by search text, shown as soon as the dialog is built.
                // Text typed before it arrives is searched once it ends.
                onSearch = true;
                productLoad();
            }
        };
        // The positive button is the only button set and serves as close.
        builder.positiveAction("TUTUP")
                .contentView(R.layout.sika_mdl_product_select_modal);
        builder.build(mContext).show();
    }

    /**
     * Stores the category for every request this instance makes, then opens as usual.
     */
    public void open(String categoryName, OnSelect onSelect){
        mCategoryName = categoryName;
        open(onSelect);
    }

    private void productLoad(){
        // Bumping requestId makes any older-page reply still in flight, which holds the previous
        // id, get discarded.
        final int id = ++requestId;
        // The stored prefix is joined straight onto host and path, so it must include the scheme
        // separator; the default gives an https address.
        String prefix = appPreferences.getString("protocolHost", "https://");
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request gets its own client with cookies kept in persistent storage, so cookies
        // saved from earlier responses are sent along.
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // Always 0 here, where the older-page requests send the number of rows already shown.
        params.put("last_count",0);

        client.post(prefix + "peldetor.example/staf_api/product/product_for_discount_cart_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Cleared before the id check, so even a stale reply frees the one-at-a-time slot.
                // A stale reply then leaves the list, spinner and queue untouched.
                onSearch = false;
                if(id != requestId) {
                    return;
                }
                // Clearing before parsing makes this page replace what was shown instead of
                // joining it.
                productSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                // The queued request starts before this reply's rows are added; its own success
                // clears them again.
                runPendingSearch();
                // Decodes the bytes with the platform default charset.
                String responseStr = new String(response);

                // Rows are matched by getUxid: a known product goes to update, a new one is added.
                // A JSON error ends the loop silently, keeping the rows added so far on the
                // already cleared list.
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String product_list = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(product_list);
                    if(jsonArray.length() > 0){
                        for(int i=0;i<jsonArray.length();i++){
                            String objectStr = jsonArray.getString(i);
                            Product product = new Product(objectStr);
                            if(productSellSelectAdapter.exists(product.getUxid()))
                                productSellSelectAdapter.update(product);
                            else
                                productSellSelectAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed first page keeps the old rows but still frees the slot and starts any
                // queued request.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    private void productLoadOlder(){
        // Takes the current id without bumping it, so the reply is applied only if no first-page
        // request has started since this one was sent.
        final int id = requestId;
        String prefix = appPreferences.getString("protocolHost", "https://");
        // The row count becomes last_count; with 20 rows shown it sends 20.
        final int lastCount = productSellSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count",lastCount);

        client.post(prefix + "peldetor.example/staf_api/product/product_for_discount_cart_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Unlike a first page, the spinner is hidden even for a stale reply, and the list
                // is not cleared, so rows are added or updated.
                progressView.setVisibility(View.GONE);
                if(id != requestId) {
                    return;
                }
                String responseStr = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String product_list = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(product_list);
                    if(jsonArray.length() > 0){
                        for(int i=0;i<jsonArray.length();i++){
                            String objectStr = jsonArray.getString(i);
                            Product product = new Product(objectStr);
                            if(productSellSelectAdapter.exists(product.getUxid()))
                                productSellSelectAdapter.update(product);
                            else
                                productSellSelectAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Nothing else changes; onSearch is not touched, so paging neither waits for nor
                // blocks a search.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as productLoad but against the search endpoint, with the keyword sent as search.
     */
    private void productSearch(String keyword){
        final int id = ++requestId;
        String prefix = appPreferences.getString("protocolHost", "https://");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", 0);
        params.put("search", keyword);

        client.post(prefix + "peldetor.example/staf_api/product/product_for_discount_cart_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Freed before the id check, as in productLoad, so a stale search reply still lets
                // the next request start.
                onSearch = false;
                if(id != requestId) {
                    return;
                }
                productSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                // The queued request starts before this reply's rows are filled in; its own
                // success clears them.
                runPendingSearch();

                String responseStr = new String(response);

                // Same merge by getUxid as productLoad; a JSON error silently keeps whatever rows
                // were added.
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String product_list = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(product_list);
                    if(jsonArray.length() > 0){
                        for(int i=0;i<jsonArray.length();i++){
                            String objectStr = jsonArray.getString(i);
                            Product product = new Product(objectStr);
                            if(productSellSelectAdapter.exists(product.getUxid()))
                                productSellSelectAdapter.update(product);
                            else
                                productSellSelectAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure frees the slot and starts a queued request, leaving the previous rows in
                // the list.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Acts only when something is queued and nothing runs. It uses the text current now, not at
     * queue time, and sets onSearch before starting so keystrokes in between queue again.
     */
    private void runPendingSearch(){
        if(pendingSearch && !onSearch){
            pendingSearch = false;
            onSearch = true;
            if(!TextUtils.isEmpty(mSearchText)){
                productSearch(mSearchText);
            }else{
                productLoad();
            }
        }
    }

    /**
     * Next page of the current search: the current requestId, the row count as last_count and the
     * keyword as search.
     */
    private void productSearchOlder(String keyword){
        final int id = requestId;
        String prefix = appPreferences.getString("protocolHost", "https://");
        final int lastCount = productSellSelectAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", keyword);

        client.post(prefix + "peldetor.example/staf_api/product/product_for_discount_cart_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Spinner hidden before the id check, as in productLoadOlder.
                progressView.setVisibility(View.GONE);
                if(id != requestId) {
                    return;
                }
                String responseStr = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String product_list = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(product_list);
                    if(jsonArray.length() > 0){
                        for(int i=0;i<jsonArray.length();i++){
                            String objectStr = jsonArray.getString(i);
                            Product product = new Product(objectStr);
                            if(productSellSelectAdapter.exists(product.getUxid()))
                                productSellSelectAdapter.update(product);
                            else
                                productSellSelectAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Like productLoadOlder, a failure only hides the spinner.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives the tapped product, once per tap, before the dialog is dismissed.
     */
    public interface OnSelect{
        void onClick(Product product);
    }

}
