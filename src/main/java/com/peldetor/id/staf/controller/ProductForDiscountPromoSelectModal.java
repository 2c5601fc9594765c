/*
 * Shows a full-screen dialog listing discount-promo products, filtered by an optional category and
 * by the typed text, and passes the tapped product to an OnSelect callback before closing. open
 * builds the dialog, wires the search box, list and close button, and starts productLoad. Typing
 * or the keyboard search action calls productSearch, or productLoad when the trimmed text is
 * empty, and scrolling down pages through productLoadOlder or productSearchOlder. Every reply is
 * parsed into Product rows and merged into one adapter by uxid. The onSearch, searchPending and
 * requestId fields are shared by all request methods: one first-page request runs at a time, text
 * typed meanwhile is sent when it ends, and replies from superseded requests are dropped.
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

public class ProductForDiscountPromoSelectModal {
    Context mContext;
    ProductSellSelectAdapter productSellSelectAdapter;
    ProgressView progressView;
    AppPreferences appPreferences;
    /**
     * Trimmed text of the search box, updated on every change. It picks the endpoint for
     * first-page and paging requests alike: empty means the plain list, anything else a search.
     */
    String mSearchText = "";
    /**
     * Sent as category_name only when non-empty. Only the two-argument open sets it and nothing
     * resets it, so a later one-argument open keeps the category of the earlier call.
     */
    String mCategoryName = "";
    /**
     * Set when a first-page request starts and cleared only when productLoad or productSearch
     * finishes, on success or failure. While it is true, further keystrokes start no new request;
     * they set searchPending, and the latest text is requested once it finishes. The paging
     * requests never touch it.
     */
    boolean onSearch = false;
    /**
     * True when a keystroke or the search action arrived while a first-page request was running.
     * runPendingSearch clears it as it starts the follow-up request, so many keystrokes during one
     * request collapse into one request for the latest text.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    /**
     * Receives the product the user taps; it is called before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Product product);
    }

    public ProductForDiscountPromoSelectModal(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(this.mContext);
    }

    /**
     * Opens the dialog limited to the given category. An empty or null name sends no category
     * filter, since TextUtils.isEmpty treats both as empty.
     */
    public void open(String pCategoryName, final OnSelect onSelect) {
        mCategoryName = pCategoryName;
        open(onSelect);
    }

    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                // Kept in a field because every request handler shows it on start and hides it
                // when done.
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                // The keyboard search action waits, like typing, while onSearch is true. With
                // empty trimmed text it reloads the first page instead of searching.
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            searchPending = true;
                            runPendingSearch();
                            // Consumes the search action; other actions return false and keep
                            // their default handling.
                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimmed, so text of only spaces counts as empty and reloads the plain
                        // list; for example "  abc " is searched as "abc".
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only one first-page request runs at a time. Characters typed while it is
                        // in flight are in mSearchText and are requested once it finishes.
                        if (!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(mSearchText)) {
                                // search
                                productSearch(mSearchText);
                            } else {
                                // load
                                productLoad();
                            }
                        } else {
                            searchPending = true;
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {
                        // Reaching the bottom asks for the next page of whichever list is shown,
                        // chosen by the current text. Paging ignores onSearch, so it can run
                        // beside a first-page request; it captures requestId when it starts, so
                        // its reply is dropped only if a newer first-page request began after it.
                        if (TextUtils.isEmpty(mSearchText)) {
                            // load
                            productLoadOlder();
                        } else {
                            // search
                            productSearchOlder(mSearchText);
                        }
                    }
                });
                // The adapter starts empty; productLoad fills it once the dialog is built.
                productSellSelectAdapter = new ProductSellSelectAdapter(
                        mContext,
                        R.layout.sika_a_product_select_adapter,
                        new LinkedList<Product>()
                );
                listView.setAdapter(productSellSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the adapter's current rows, which the request handlers
                        // keep replacing and extending.
                        Product product = productSellSelectAdapter.getItem(position);
                        onSelect.onClick(product);
                        dialog.dismiss();
                    }
                });

                // The close button only dismisses; onSelect is not called.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The initial fill below is a first-page request too: typing waits for it.
                onSearch = true;
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();

                productLoad();
            }
        };
        // The content layout holds the views that onBuildDone looks up by id.
        builder.positiveAction("TUTUP")
                .contentView(R.layout.sika_mdl_product_select_modal);
        builder.build(mContext).show();
    }

    /**
     * Requests the latest text once the first-page request typed over has finished.
     */
    private void runPendingSearch() {
        // Does nothing while a first-page request is still running or when nothing is pending.
        // Each first-page reply handler calls it right after clearing onSearch, so the queued text
        // is sent then.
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
     * Requests the first page of the plain list with last_count 0 and replaces the adapter
     * contents with the reply. Incrementing requestId marks every earlier request, paging ones
     * included, as superseded.
     */
    private void productLoad() {
        final int id = ++requestId;
        // preparing data
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // A PersistentCookieStore keeps cookies in the app's stored preferences, so the request
        // carries cookies saved by earlier requests.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams requestParams = new RequestParams();
        // param category name
        if (!TextUtils.isEmpty(mCategoryName)) {
            requestParams.put("category_name", mCategoryName);
        }
        // param last count
        requestParams.put("last_count", 0);
        asyncHttpClient.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_discount_promo_list/",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Cleared before the staleness check so that even a dropped reply lets the
                        // next first-page request start.
                        onSearch = false;
                        if (id != requestId) {
                            return;
                        }
                        // Cleared only on a current, successful reply, so the old rows stay
                        // visible while the request runs and after a failure.
                        productSellSelectAdapter.clear();
                        progressView.setVisibility(View.GONE);
                        String strResult = new String(response);
                        try {
                            JSONObject objResult = new JSONObject(strResult);
                            // product_list is read as a string and parsed again as an array;
                            // getString returns the array's JSON text.
                            String result = objResult.getString("product_list");
                            JSONArray jsonArray = new JSONArray(result);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String json = jsonArray.getString(i);
                                    Product product = new Product(json);
                                    // Rows are keyed by uxid: a product already present is updated
                                    // in place instead of added again, so duplicate ids in a reply
                                    // leave one row.
                                    if (productSellSelectAdapter.exists(product.getUxid()))
                                        productSellSelectAdapter.update(product);
                                    else
                                        productSellSelectAdapter.add(product);
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // A reply that fails to parse keeps whatever rows were added before the
                        // error and still reaches this call, which sends any text typed while the
                        // request ran.
                        runPendingSearch();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // The list keeps its previous rows; onSearch is still cleared so the
                        // pending or next text can start a new request.
                        onSearch = false;
                        progressView.setVisibility(View.GONE);
                        runPendingSearch();
                    }
                }
        );
    }

    /**
     * Fetches the next page of the plain list and appends it. It reads requestId without
     * incrementing, so it never supersedes the first-page request, and it leaves onSearch and
     * searchPending untouched.
     */
    private void productLoadOlder() {
        final int id = requestId;
        // The current row count is the offset: with 20 rows shown, last_count is 20, where
        // first-page requests send 0.
        int lastCount = productSellSelectAdapter.getCount();
        // preparing data
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams requestParams = new RequestParams();
        // param category name
        if (!TextUtils.isEmpty(mCategoryName)) {
            requestParams.put("category_name", mCategoryName);
        }
        // param last count
        requestParams.put("last_count", lastCount);
        asyncHttpClient.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_discount_promo_list/",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Hidden before the staleness check, unlike the first-page handlers, so a
                        // dropped page reply still hides the spinner.
                        progressView.setVisibility(View.GONE);
                        if (id != requestId) {
                            return;
                        }
                        String strResult = new String(response);
                        try {
                            JSONObject objResult = new JSONObject(strResult);
                            String result = objResult.getString("product_list");
                            JSONArray jsonArray = new JSONArray(result);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String json = jsonArray.getString(i);
                                    Product product = new Product(json);
                                    // Rows already shown are updated rather than repeated, which
                                    // also covers two scroll events that sent the same last_count.
                                    if (productSellSelectAdapter.exists(product.getUxid()))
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
                        progressView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Requests the first page of results for searchValue with last_count 0, superseding earlier
     * requests the same way productLoad does.
     */
    private void productSearch(String searchValue) {
        final int id = ++requestId;
        // preparing data
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams requestParams = new RequestParams();
        // param category name
        if (!TextUtils.isEmpty(mCategoryName)) {
            requestParams.put("category_name", mCategoryName);
        }
        // param last count
        requestParams.put("last_count", 0);
        // param value
        requestParams.put("search", searchValue);
        // Same host preference as productLoad, with the search path instead of the list path.
        asyncHttpClient.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_discount_promo_search/",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Cleared before the staleness check, as in productLoad, so a dropped
                        // reply does not block later typing.
                        onSearch = false;
                        if (id != requestId) {
                            return;
                        }
                        // A search replaces the whole list, as in productLoad. Only one first-page
                        // request runs at a time, so no response for older text arrives after a
                        // newer one.
                        productSellSelectAdapter.clear();
                        progressView.setVisibility(View.GONE);
                        String strResult = new String(response);
                        try {
                            JSONObject objResult = new JSONObject(strResult);
                            String result = objResult.getString("product_list");
                            JSONArray jsonArray = new JSONArray(result);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String json = jsonArray.getString(i);
                                    Product product = new Product(json);
                                    if (productSellSelectAdapter.exists(product.getUxid()))
                                        productSellSelectAdapter.update(product);
                                    else
                                        productSellSelectAdapter.add(product);
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Sends the text typed while this search ran; if the user kept typing,
                        // this is the newest text, not the one just answered.
                        runPendingSearch();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Failure keeps the previous rows and frees the next first-page request.
                        onSearch = false;
                        progressView.setVisibility(View.GONE);
                        runPendingSearch();
                    }
                }
        );
    }

    /**
     * Appends the next page of results for searchValue, offset by the current row count. Like
     * productLoadOlder it leaves onSearch alone and its reply is applied only while no newer
     * first-page request has started.
     */
    private void productSearchOlder(String searchValue) {
        final int id = requestId;
        // With 40 rows shown, last_count is 40; the search text is sent again with it.
        int lastCount = productSellSelectAdapter.getCount();
        // preparing data
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        asyncHttpClient.setCookieStore(myCookieStore);
        RequestParams requestParams = new RequestParams();
        // param category name
        if (!TextUtils.isEmpty(mCategoryName)) {
            requestParams.put("category_name", mCategoryName);
        }
        // param last count
        requestParams.put("last_count", lastCount);
        // param value
        requestParams.put("search", searchValue);
        asyncHttpClient.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_for_discount_promo_search/",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        progressView.setVisibility(View.GONE);
                        // A newer search or reload has replaced the list since this page was asked
                        // for, so appending these rows would mix two result sets.
                        if (id != requestId) {
                            return;
                        }
                        String strResult = new String(response);
                        try {
                            JSONObject objResult = new JSONObject(strResult);
                            String result = objResult.getString("product_list");
                            JSONArray jsonArray = new JSONArray(result);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String json = jsonArray.getString(i);
                                    Product product = new Product(json);
                                    // Merged by uxid like the other handlers, so overlap with rows
                                    // already shown does not duplicate them.
                                    if (productSellSelectAdapter.exists(product.getUxid()))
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
                        // A failed page leaves the shown rows as they are; scrolling down again
                        // asks for the same offset.
                        progressView.setVisibility(View.GONE);
                    }
                }
        );
    }
}
