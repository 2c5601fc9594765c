/*
 * Shows a full-screen dialog that lists products fetched from the server, filters them by the
 * typed text and an optional category, and hands the tapped product to an OnSelect callback before
 * closing. The first page is requested once the dialog is built. Each text change replaces the
 * list from offset 0, using the plain list endpoint for empty text and the search endpoint
 * otherwise. Scrolling down appends the next page, using the current item count as the offset.
 * While a first-page request is in flight, new keystrokes only set a pending mark, and
 * reloadIfPending runs one reload for them when that request ends. A counter tags first-page
 * requests, and replies belonging to a superseded request are dropped.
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
import com.peldetor.id.staf.adapter.ProductBuySelectAdapter;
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
 * progressView and productBuySelectAdapter are assigned only in onBuildDone, and every request
 * method is reached from there, so they are set before any request handler touches them.
 */
public class ProductForRbuySelectModal {

    Context mContext;
    ProgressView progressView;
    AppPreferences appPreferences;
    /**
     * Holds the shown products. Its count doubles as the paging offset, and products are matched
     * by uxid, so a product that comes back again is updated in place rather than listed twice.
     */
    ProductBuySelectAdapter productBuySelectAdapter;
    /**
     * True from a text change (or the first load) until the reload it started succeeds or fails.
     * While it is set, further keystrokes start no new request at once; they are reloaded when it
     * finishes.
     */
    boolean onSearch = false;
    /**
     * Set by deferred keystrokes or the keyboard search action, and cleared only by
     * reloadIfPending when it actually starts the reload.
     */
    private boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed search text. Empty means the unfiltered list, and the value decides which endpoint
     * both first-page loads and paging use.
     */
    String mSearchText = "";
    /**
     * Empty means no category_name parameter is sent.
     */
    String mCategoryName = "";

    /**
     * Only stores the context and preferences; nothing is shown or loaded until open is called.
     */
    public ProductForRbuySelectModal(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(mContext);
    }

    /**
     * The category stays in the field afterwards, so a later call to the one-argument open reuses
     * it.
     */
    public void open(String categoryName, final ProductForRbuySelectModal.OnSelect onSelect) {
        this.mCategoryName = categoryName;
        open(onSelect);
    }

    /**
     * Builds and shows the dialog. Views and listeners are wired in onBuildDone, which also
     * requests the first page.
     */
    public void open(final ProductForRbuySelectModal.OnSelect onSelect){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard search action waits, like typing, while a reload is
                        // pending, so it never starts a request next to one already pending.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH){

                            // Marking the search as pending and then calling reloadIfPending
                            // starts it at once when no first-page request is running. Otherwise
                            // it is left for that request's reply to start.
                            searchPending = true;
                            reloadIfPending();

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
                        // Runs before afterTextChanged, so the handler below already sees the new,
                        // trimmed text. Whitespace-only input counts as empty and loads the
                        // unfiltered list.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // defer typing while a reload is still pending
                        if (onSearch){
                            // Only the flag is kept. The text is read again from mSearchText when
                            // the deferred reload runs, so intermediate keystrokes cost no
                            // request.
                            searchPending = true;
                            return;
                        }

                        // Set before the request is sent, so keystrokes arriving before the reply
                        // are deferred instead of starting another request.
                        onSearch = true;
                        if (!TextUtils.isEmpty(mSearchText)){
                            productSearch(mSearchText);

                        }else{
                            productLoad();
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {

                        // Paging follows the current text: empty text pages the plain list, and
                        // anything else pages the search results for that text.
                        if(TextUtils.isEmpty(mSearchText)){
                            productOlder();
                        }else {
                            productSearchOlder(mSearchText);
                        }
                    }

                    @Override
                    public void onUpScrolling() {
                    }
                });

                // Starts empty and is created anew on each open, so no products carry over from an
                // earlier opening of the dialog.
                productBuySelectAdapter = new ProductBuySelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(productBuySelectAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Product product = productBuySelectAdapter.getItem(position);
                        // The callback receives the product at the tapped row and runs before the
                        // dialog is dismissed.
                        onSelect.onClick(product);

                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edtSearch.requestFocus();
                // First page is requested as soon as the dialog is built, with offset 0 and the
                // current category. Typing before it finishes is reloaded then.
                onSearch = true;
                productLoad();
            }
        };

        // The TUTUP button only dismisses the dialog, so closing it this way never calls onSelect.
        builder.positiveAction("TUTUP").contentView(R.layout.sika_mdl_product_select_modal);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    private void productLoad() {
        // Raising the counter makes replies from any earlier first-page or paging request stale.
        final int id = ++requestId;
        AsyncHttpClient httpClient = new AsyncHttpClient();

        // Each request gets a new client but a cookie store backed by the app's persisted cookies,
        // so earlier session cookies are sent along.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        // Offset 0 asks for the first page.
        params.put("last_count", StringFunc.toStr(0));
        if (!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }
        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")  + "shop.example/staf_api/product/product_for_rbuy_list/";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before the staleness check, so even a stale reply ends the busy state.
                onSearch = false;
                if (id != requestId) {
                    return;
                }
                // The list is replaced, not merged. Clearing only once the reply is known to be
                // current keeps the old products visible while the request runs.
                productBuySelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);

                try {
                    JSONObject jParser = new JSONObject(response);
                    String productString = jParser.getString("product_list");
                    JSONArray productList = new JSONArray(productString);
                    if (productList.length()>0){
                        for (int i = 0; i < productList.length(); i++) {
                            String productString1 = productList.getString(i);
                            Product product = new Product(productString1);
                            // Within one reply, a uxid seen twice updates the earlier entry
                            // instead of adding a second row.
                            if (productBuySelectAdapter.exists(product.getUxid())){
                                productBuySelectAdapter.update(product);
                            }else{
                                productBuySelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Starts the reload for text typed while this request was in flight, if there was
                // any.
                reloadIfPending();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // Only this plain-list load shows a toast on failure; the search and paging
                // failure handlers just hide the progress view.
                Toast.makeText(mContext, "Koneksi gagal", Toast.LENGTH_LONG).show();
                // A failed load still runs any deferred reload, so typing done during the request
                // is not lost.
                reloadIfPending();
            }
        });
    }

    private void productOlder() {
        // Keeps the current number without raising it, so this page is dropped if a new first-page
        // request starts before it returns.
        final int id = requestId;
        // The shown count is the offset. With 20 products listed, last_count is sent as 20, and
        // the returned products are added after them or update matching uxids.
        int lastCount = productBuySelectAdapter.getCount();
        AsyncHttpClient httpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        if (!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }
        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")  + "shop.example/staf_api/product/product_for_rbuy_list/";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hidden before the staleness check, unlike the first-page handlers. Paging never
                // touches onSearch or searchPending, so it neither blocks nor triggers deferred
                // reloads.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }
                String response = new String(responseBody);

                try {
                    JSONObject jParser = new JSONObject(response);
                    String productString = jParser.getString("product_list");
                    JSONArray productList = new JSONArray(productString);
                    if (productList.length()>0){
                        for (int i = 0; i < productList.length(); i++) {
                            String productString1 = productList.getString(i);
                            Product product = new Product(productString1);
                            if (productBuySelectAdapter.exists(product.getUxid())){
                                productBuySelectAdapter.update(product);
                            }else{
                                productBuySelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void productSearch(String query) {
        // Raising the counter here lets a search reply supersede an earlier plain-list or search
        // request and any page still loading for it.
        final int id = ++requestId;
        AsyncHttpClient httpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);


        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));
        if (!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }
        // The query is the trimmed text as read when this request started, not the text at reply
        // time.
        params.put("search", query);
        AppPreferences appPreferences = new AppPreferences(mContext);
        // Search has its own endpoint; the offset and category parameters match the plain list.
        String url = appPreferences.getString("protocolHost", "https://")  + "shop.example/staf_api/product/product_for_rbuy_search/";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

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
                // Replaces the list only when this search is still the latest first-page request.
                productBuySelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);

                try {
                    JSONObject jParser = new JSONObject(response);
                    String productString = jParser.getString("product_list");
                    JSONArray productList = new JSONArray(productString);
                    if (productList.length()>0){
                        for (int i = 0; i < productList.length(); i++) {
                            String productString1 = productList.getString(i);
                            Product product = new Product(productString1);
                            if (productBuySelectAdapter.exists(product.getUxid())){
                                productBuySelectAdapter.update(product);
                            }else{
                                productBuySelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Picks up keystrokes deferred during this search, so the list catches up with
                // text typed while it ran.
                reloadIfPending();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed search still clears the busy flag and runs any deferred reload, so
                // later typing is not lost.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                reloadIfPending();
            }
        });
    }

    private void productSearchOlder(String query) {
        // Tied to the current first-page request, so a new search or load started meanwhile makes
        // this page's reply stale.
        final int id = requestId;
        // The offset is the number of search results already shown; for example, 10 results shown
        // sends last_count as 10.
        int lastCount = productBuySelectAdapter.getCount();
        AsyncHttpClient httpClient = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(lastCount));
        if (!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }
        // The same query as the shown results is sent so the next page continues that search.
        params.put("search", query);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")  + "shop.example/staf_api/product/product_for_rbuy_search/";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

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

                try {
                    JSONObject jParser = new JSONObject(response);
                    String productString = jParser.getString("product_list");
                    JSONArray productList = new JSONArray(productString);
                    if (productList.length()>0){
                        for (int i = 0; i < productList.length(); i++) {
                            String productString1 = productList.getString(i);
                            Product product = new Product(productString1);
                            if (productBuySelectAdapter.exists(product.getUxid())){
                                productBuySelectAdapter.update(product);
                            }else{
                                productBuySelectAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing unless a reload was deferred and no first-page request is in flight. Clearing
     * the pending mark before starting means one reload serves all deferred keystrokes: typing "b"
     * and "c" while the request for "a" runs yields a single search for "abc" once it returns.
     */
    private void reloadIfPending() {
        if (!searchPending || onSearch) {
            return;
        }
        searchPending = false;
        // Marked busy before the request so that keystrokes arriving during it are deferred again.
        onSearch = true;
        // Reads the latest text, so the reload reflects everything typed so far. Empty text falls
        // back to the plain list.
        if (!TextUtils.isEmpty(mSearchText)) {
            productSearch(mSearchText);
        } else {
            productLoad();
        }
    }

    /**
     * Receives the chosen product once per tap, right before the dialog closes.
     */
    public static interface OnSelect{
        void onClick(Product product);
    }
}
