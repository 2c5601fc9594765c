/*
 * Shows a full-screen dialog that lists products fetched page by page from a server, lets the user
 * filter them by typed search text, and passes the tapped product to an OnSelect callback before
 * closing. Building the dialog, typing and the keyboard search key each start a first-page request
 * that clears and refills the adapter, while scrolling down appends the next page through the
 * "older" variants. The onSearch and searchPending flags stop a new first-page request from
 * starting while one is running and queue the latest text behind it. requestId lets replies from
 * superseded requests be dropped. Every reply is parsed the same way and merged into the adapter
 * by product uxid.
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

/**
 * Dialog state lives in instance fields, so one instance serves one open dialog at a time.
 * progressView and productSellSelectAdapter are assigned only inside onBuildDone, and every
 * request method dereferences them.
 */
public class ProductForSellSelectModal {
    Context mContext;
    AppPreferences appPreferences;

    /**
     * True while a first-page load or search is in flight. It is set before each such request and
     * cleared in that request's success or failure handler.
     */
    boolean onSearch = false;
    /**
     * Records that the text changed or the search key was pressed while onSearch was true, so that
     * runPendingSearch issues one more request with the latest text.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    ProgressView progressView;
    ProductSellSelectAdapter productSellSelectAdapter;
    /**
     * Trimmed current contents of the search box. When it is empty, the plain list endpoint is
     * used instead of the search endpoint.
     */
    String mSearchText = "";
    /**
     * When this is empty, no category_name parameter is sent with any request.
     */
    String mCategoryName = "";

    //modal utility
    public ProductForSellSelectModal(Context context){
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * The category is stored in the field before opening, so it also applies to later one-argument
     * open calls on the same instance.
     */
    public void open(String categoryName, final OnSelect onSelect) {
        mCategoryName = categoryName;
        open(onSelect);
    }
    /**
     * Builds and shows the dialog. The wiring inside onBuildDone runs once the content view
     * exists, and it ends by starting the first unfiltered load.
     */
    public void open(final OnSelect onSelect){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                //searchEdit
                EditText searchEdit = (EditText) dialog.findViewById(R.id.edtSearch);
                // Returning true consumes the search key. Any other editor action returns false,
                // so its default handling still runs.
                searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                        if(actionId == EditorInfo.IME_ACTION_SEARCH){
                            // The IME search key goes through the same onSearch gate as typing,
                            // so it never starts a second first-page request while one is running.
                            searchPending = true;
                            runPendingSearch();
                            return true;
                        }
                        return false;
                    }
                });
                searchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // onTextChanged fires before afterTextChanged, so mSearchText already
                        // holds the new trimmed text when the gate below reads it.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // onSearch stays true until a first-page load or search finishes (success
                        // or failure), so keystrokes typed while a request is in flight fire no
                        // new request; the latest text is fetched once that request finishes.
                        if(!onSearch) {
                            onSearch = true;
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

                //listView
                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Only downward scrolling does anything: it fetches the next page, and it uses the
                // search variant whenever the box holds text.
                listView.setListViewScrollListener(new ListViewListener() {
                    public void onDownScrolling(){
                        if(TextUtils.isEmpty(mSearchText)){
                            productOlder();
                        }else{
                            productSearchOlder(mSearchText);
                        }
                    }

                    public void onUpScrolling(){

                    }

                });
                // The adapter starts with an empty LinkedList, and every reply fills it through
                // the adapter's clear, add and update calls.
                productSellSelectAdapter = new ProductSellSelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(productSellSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the adapter directly, so the tapped row maps to the
                        // product at the same index.
                        Product product = productSellSelectAdapter.getItem(position);
                        // The callback runs before dismiss, so the caller receives the product
                        // while the dialog is still showing.
                        onSelect.onClick(product);
                        dialog.dismiss();
                    }
                });

                //on positive
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button only closes the dialog, and no product is passed to
                        // onSelect.
                        dialog.dismiss();
                    }
                });

                searchEdit.requestFocus();
                // The first page is fetched as soon as the dialog is built, with no search text;
                // text typed before it arrives is fetched once it ends.
                onSearch = true;
                productLoad();
            }
        };

        // The content layout must supply the progressView, edtSearch and listView ids that
        // onBuildDone looks up.
        builder.positiveAction("TUTUP")
        .contentView(R.layout.sika_mdl_product_select_modal);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    public interface OnSelect {
        void onClick(Product product);
    }

    /**
     * Starts the queued request only when one was asked for and none is running. Because
     * searchPending is cleared first, a burst of keystrokes during one request yields a single
     * follow-up. For example, typing "a" starts a search, typing "b" before that reply sets
     * searchPending, and when the "a" reply lands this method searches "ab" once.
     */
    private void runPendingSearch(){
        if(searchPending && !onSearch){
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(mSearchText)) {
                productSearch(mSearchText);
            } else {
                productLoad();
            }
        }
    }

    //product stuff
    private void productLoad(){
        // Taking a new id means that any page reply still on its way from an earlier request fails
        // its id check and is dropped.
        final int id = ++requestId;
        // Zero asks for the first page. The older variants send the number of rows already shown
        // instead.
        int last_count = 0;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        // All four request methods send the same optional category filter.
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "store-api.example/staf_api/product/product_for_sell_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // onSearch is cleared before the id check, so even a dropped reply reopens the
                // gate for the next request.
                onSearch = false;
                if (id != requestId) {
                    return;
                }
                // The list is cleared only when a current reply arrives, so the old rows stay
                // visible while the request is in flight.
                productSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                // called when response HTTP status is "200 OK"
                String response = new String(responseBody);

                // A JSONException stops parsing with no message. Rows added before it stay, and
                // since the list was cleared first, a malformed reply can leave the list empty or
                // partial.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String product_list = jsonObject.getString("product_list");
                    //product_list
                    JSONArray jsonProducts = new JSONArray(product_list);
                    if (jsonProducts.length() > 0) {
                        for(int i = 0; i < jsonProducts.length(); i++){
                            String product_json = jsonProducts.getString(i);
                            Product product = new Product(product_json);
                            // Merging by uxid means that a product already in the list is updated
                            // in place instead of being listed twice.
                            if(productSellSelectAdapter.exists(product.getUxid())){
                                productSellSelectAdapter.update(product);
                            }else{
                                productSellSelectAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
                // This runs after the list is filled, so a queued search then replaces these rows
                // with results for the latest text.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // Only the unfiltered first-page load shows a toast on failure; the other request
                // methods just hide the progress view.
                Toast.makeText(mContext, "Koneksi gagal", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });

    }

    private void productOlder(){
        // The current id is reused without incrementing. An appended page therefore does not
        // cancel a running first-page request, but its reply is dropped if a first-page request
        // starts after it.
        final int id = requestId;
        // The number of rows already shown is sent as last_count; for example, with 20 rows
        // listed, "20" is posted.
        int last_count = productSellSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "store-api.example/staf_api/product/product_for_sell_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Progress is hidden before the id check, unlike in the first-page handlers, so a
                // dropped stale page still hides it.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                // called when response HTTP status is "200 OK"
                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String product_list = jsonObject.getString("product_list");
                    //product_list
                    JSONArray jsonProducts = new JSONArray(product_list);
                    if (jsonProducts.length() > 0) {
                        for(int i = 0; i < jsonProducts.length(); i++){
                            String product_json = jsonProducts.getString(i);
                            Product product = new Product(product_json);
                            // Nothing is cleared here: rows are appended or updated, so earlier
                            // pages stay in the list.
                            if(productSellSelectAdapter.exists(product.getUxid())){
                                productSellSelectAdapter.update(product);
                            }else{
                                productSellSelectAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure leaves the list and both flags untouched, and the next downward scroll
                // calls this method again.
                progressView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Follows the same flow as productLoad but posts the search parameter to the search endpoint.
     * Callers set onSearch to true before calling.
     */
    private void productSearch(String search){
        final int id = ++requestId;
        int last_count = 0;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("search", search);

        AppPreferences appPreferences = new AppPreferences(mContext);
        // The search endpoint differs from the list endpoint only in its final path segment.
        String url = appPreferences.getString("protocolHost", "https://") + "store-api.example/staf_api/product/product_for_sell_search/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                if (id != requestId) {
                    return;
                }
                productSellSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                // called when response HTTP status is "200 OK"
                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String product_list = jsonObject.getString("product_list");
                    //product_list
                    JSONArray jsonProducts = new JSONArray(product_list);
                    if (jsonProducts.length() > 0) {
                        for(int i = 0; i < jsonProducts.length(); i++){
                            String product_json = jsonProducts.getString(i);
                            Product product = new Product(product_json);
                            if(productSellSelectAdapter.exists(product.getUxid())){
                                productSellSelectAdapter.update(product);
                            }else{
                                productSellSelectAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed search shows no toast. The old rows remain, and any queued text is
                // still tried.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Fetches the next page of the current search. It sends the same parameters as productSearch,
     * with the shown row count as last_count, and merges the results into the list without
     * clearing it.
     */
    private void productSearchOlder(String search){
        // As in productOlder, a first-page request started after this one makes its reply stale.
        final int id = requestId;
        int last_count = productSellSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(last_count));
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("search", search);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "store-api.example/staf_api/product/product_for_sell_search/";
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
                // called when response HTTP status is "200 OK"
                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String product_list = jsonObject.getString("product_list");
                    //product_list
                    JSONArray jsonProducts = new JSONArray(product_list);
                    if (jsonProducts.length() > 0) {
                        for(int i = 0; i < jsonProducts.length(); i++){
                            String product_json = jsonProducts.getString(i);
                            Product product = new Product(product_json);
                            if(productSellSelectAdapter.exists(product.getUxid())){
                                productSellSelectAdapter.update(product);
                            }else{
                                productSellSelectAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // As in productOlder, a failure only hides the progress view.
                progressView.setVisibility(View.GONE);
            }
        });
    }

}
