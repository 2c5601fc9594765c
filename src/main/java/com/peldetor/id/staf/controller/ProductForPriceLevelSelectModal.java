/*
 * Shows a full-screen dialog that lists products from a backend, lets the user narrow them with a
 * search box, and hands the tapped product to the caller's OnSelect before the dialog closes. open
 * builds the dialog and wires its views; text edits, the search key and scrolling call four
 * request methods that POST to a list or a search endpoint. Each request asks either for a first
 * page (last_count 0, which clears the adapter) or for a next page offset by the rows already
 * shown. The fields onSearch, searchPending and requestId are shared by all callbacks to throttle
 * reloads and to drop replies that a newer first page has replaced.
 */
package com.peldetor.id.staf.controller;

import android.app.ActionBar;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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

public class ProductForPriceLevelSelectModal {

    /**
     * Backing list of the dialog's ListView, filled and cleared only by the reply handlers below,
     * which match rows by getUxid.
     */
    ProductSellSelectAdapter productSellSelectAdapter;

    AppPreferences appPreferences;

    /**
     * Spinner shown in each request's onStart and hidden by the reply handlers; the request
     * methods rely on onBuildDone having set it.
     */
    ProgressView progressView;
    /**
     * Trimmed text of the search box, updated on every keystroke. When it is empty, typed,
     * search-key and scroll requests use the plain list endpoint; otherwise they use the search
     * endpoint.
     */
    String mSearchText = "";

    /**
     * Optional category filter, sent as category_name when not empty. It stays set on this
     * instance, so a later open(OnSelect) with no category still filters by the last one given.
     */
    String mCategoryName = "";

    /**
     * Set while a first-page request sent by typing or by the initial load awaits its reply;
     * searchDone clears it.
     */
    boolean onSearch = false;
    /**
     * Records that the text changed while onSearch was set, so searchDone sends one more
     * first-page request with the latest text instead of one per keystroke. For example, typing
     * "abc" quickly during one pending request leads to a single follow-up search for "abc".
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    /**
     * Receives the product the user tapped; it is called while the dialog is still showing, before
     * it is dismissed.
     */
    public interface OnSelect {
        void onClick(Product product);
    }

    Context mContext;

    /**
     * Only stores the context and opens preferences; no dialog or request is made until open is
     * called.
     */
    public ProductForPriceLevelSelectModal(final Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Sets the category filter used by every request of this dialog, then shows it.
     */
    public void open(String categoryName, OnSelect onSelect) {
        mCategoryName = categoryName;
        open(onSelect);
    }

    /**
     * All view wiring and the first load happen in onBuildDone, which looks up the views of the
     * layout passed to contentView below.
     */
    public void open (final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);

                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // The search key bypasses the onSearch gate, so pressing it while a
                            // request is pending sends a second request; only the reply to the
                            // latest one fills the list.
                            if (TextUtils.isEmpty(mSearchText)) {
                                productLoad();
                            } else {
                                productSearch(mSearchText);
                            }
                            return true;
                        }
                        return false;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Stores the trimmed text before afterTextChanged reads it, since a
                        // TextWatcher gets onTextChanged first. A box holding only spaces
                        // therefore counts as empty and reloads the plain list.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // onSearch gates reloads: only the first text change while no list/search
                        // request is pending fires a request; later keystrokes only update
                        // mSearchText until onSuccess or onFailure clears the flag. Text typed
                        // during a pending request is sent then, by searchDone.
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

                ListView listView = (ListView) dialog.findViewById(R.id.listView);

                listView.setListViewScrollListener(new com.norritec.mymaterial.listener.ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        // Picks the next-page request by the current text: empty text continues
                        // the plain list, any other text continues the search.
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

                // A fresh, empty adapter is made on every open, so rows from an earlier dialog are
                // not carried over.
                productSellSelectAdapter = new ProductSellSelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(productSellSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The caller's callback runs first and the dialog is dismissed after it
                        // returns.
                        Product product = productSellSelectAdapter.getItem(position);

                        onSelect.onClick(product);

                        dialog.dismiss();
                    }
                });

                // The positive button, labelled TUTUP below, only closes the dialog and never
                // calls OnSelect.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();

                // Initial load is sent after the adapter exists, since its callbacks clear and
                // fill productSellSelectAdapter. It holds onSearch like a typed request.
                onSearch = true;
                productLoad();

            }
        };

        builder.positiveAction("TUTUP")
                .contentView(R.layout.sika_mdl_product_select_modal);

        builder.build(mContext).show();
    }

    // Clears onSearch after a first-page reply, or searches the text typed while it was pending.
    private void searchDone() {
        onSearch = false;
        if (searchPending) {
            searchPending = false;
            // Sets onSearch again because the follow-up is itself a first-page request, and its
            // reply will call searchDone in turn.
            onSearch = true;
            if (!TextUtils.isEmpty(mSearchText)) {
                productSearch(mSearchText);
            } else {
                productLoad();
            }
        }
    }

    /**
     * Loads the first page of the plain list: it takes a new requestId, sends last_count 0 and, on
     * a current reply, clears the adapter before adding the rows.
     */
    private void productLoad() {
        // The pre-increment makes this the newest request, so replies carrying any other id are
        // ignored. For example, a load sends id 3 and then a search sends id 4; when the load's
        // reply arrives, 3 != 4, so the list is left for the search.
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();

        // A new client is made per request, but the PersistentCookieStore keeps cookies in app
        // storage, so cookies from earlier requests are sent with this one.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams rp = new RequestParams();
        // category_name is left out entirely when no category was given.
        if (!TextUtils.isEmpty(mCategoryName)) {
            rp.put("category_name", mCategoryName);
        }
        rp.put("last_count", 0);

        // The URL is the stored protocolHost prefix followed by host and path. First and next
        // pages of the list share this endpoint and differ only in last_count.
        client.post(appPreferences.getString("protocolHost","https://") + "app-backend.example/staf_api/product/product_for_level_list/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // searchDone runs before the staleness check, so even a superseded reply releases
                // the onSearch gate and can send the pending request.
                searchDone();
                if (id != requestId) {
                    return;
                }

                // Clearing before parsing means an empty product_list or an unparsable body leaves
                // the list empty rather than showing old rows.
                productSellSelectAdapter.clear();

                progressView.setVisibility(View.GONE);

                String content = new String(response);

                JSONObject jObject = null;
                try {

                    jObject = new JSONObject(content);

                    // product_list is read as a string and parsed again as an array. Each element
                    // is read as a string and given to the Product constructor.
                    String product_list = jObject.getString("product_list");
                    JSONArray jArray = new JSONArray(product_list);
                    // A JSONException stops the loop silently; rows added before it stay shown.
                    if(jArray.length() > 0) {
                        for (int i=0; i < jArray.length(); i++) {
                            String product = jArray.getString(i);

                            Product product_model = new Product(product);

                            // A product whose uxid is already in the adapter is updated in place,
                            // so a duplicate in the reply adds no second row.
                            if(productSellSelectAdapter.exists(product_model.getUxid())) {
                                productSellSelectAdapter.update(product_model);
                            } else {
                                productSellSelectAdapter.add(product_model);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed first page also releases the gate, and the adapter keeps the rows it
                // showed before.
                searchDone();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });

    }

    /**
     * Appends the next page of the plain list after the rows already shown.
     */
    private void productLoadOlder() {
        // Reads requestId without incrementing it, so this page belongs to the current first-page
        // request. If a new load or search starts before the reply, the ids no longer match and
        // the page is dropped instead of being mixed into the new list.
        final int id = requestId;
        // The row count is the offset: with 20 rows shown, last_count is 20. Because duplicates
        // are updated rather than added, the count grows only by new uxids.
        int loaded = productSellSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams rp = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            rp.put("category_name", mCategoryName);
        }
        rp.put("last_count", loaded);

        client.post(appPreferences.getString("protocolHost","https://") + "app-backend.example/staf_api/product/product_for_level_list/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Progress is hidden before the staleness check here, unlike in the first-page
                // handlers.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String content = new String(response);

                JSONObject jObject = null;
                try {

                    jObject = new JSONObject(content);

                    String product_list = jObject.getString("product_list");

                    JSONArray jArray = new JSONArray(product_list);

                    if(jArray.length() > 0) {
                        for (int i=0; i < jArray.length(); i++) {
                            String product = jArray.getString(i);

                            Product product_model = new Product(product);

                            // There is no clear here, so rows merge into the existing list. Next
                            // pages never call searchDone, so scrolling neither opens nor closes
                            // the onSearch gate.
                            if(productSellSelectAdapter.exists(product_model.getUxid())) {
                                productSellSelectAdapter.update(product_model);
                            } else {
                                productSellSelectAdapter.add(product_model);
                            }
                        }
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The list is left as it was, so the next scroll sends the same offset again.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });
    }

    /**
     * Same as productLoad but against the search endpoint. The text is passed in rather than read
     * from mSearchText, so it is fixed when the request is built.
     */
    private void productSearch(String text) {
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams rp = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            rp.put("category_name", mCategoryName);
        }
        rp.put("last_count", 0);
        rp.put("search", text);

        client.post(appPreferences.getString("protocolHost","https://") + "app-backend.example/staf_api/product/product_for_level_search/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // A search reply that arrives after a newer plain load was sent is dropped at the
                // check below. Clearing the box therefore shows the full list even if the search
                // finishes later.
                searchDone();
                if (id != requestId) {
                    return;
                }

                productSellSelectAdapter.clear();

                progressView.setVisibility(View.GONE);

                String content = new String(response);

                JSONObject jObject = null;
                try {

                    jObject = new JSONObject(content);

                    String product_list = jObject.getString("product_list");
                    JSONArray jArray = new JSONArray(product_list);
                    if(jArray.length() > 0) {
                        for (int i=0; i < jArray.length(); i++) {
                            String product = jArray.getString(i);

                            Product product_model = new Product(product);

                            if(productSellSelectAdapter.exists(product_model.getUxid())) {
                                productSellSelectAdapter.update(product_model);
                            } else {
                                productSellSelectAdapter.add(product_model);
                            }
                        }
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                searchDone();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });

    }

    /**
     * Next page of search results, offset by the rows shown and filtered by the text passed in.
     */
    private void productSearchOlder(String text) {
        final int id = requestId;
        int loaded = productSellSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams rp = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            rp.put("category_name", mCategoryName);
        }
        rp.put("last_count", loaded);
        rp.put("search", text);

        client.post(appPreferences.getString("protocolHost","https://") + "app-backend.example/staf_api/product/product_for_level_search/", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String content = new String(response);

                JSONObject jObject = null;
                try {

                    jObject = new JSONObject(content);

                    String product_list = jObject.getString("product_list");

                    JSONArray jArray = new JSONArray(product_list);

                    if(jArray.length() > 0) {
                        for (int i=0; i < jArray.length(); i++) {
                            String product = jArray.getString(i);

                            Product product_model = new Product(product);

                            if(productSellSelectAdapter.exists(product_model.getUxid())) {
                                productSellSelectAdapter.update(product_model);
                            } else {
                                productSellSelectAdapter.add(product_model);
                            }
                        }
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });
    }

}
