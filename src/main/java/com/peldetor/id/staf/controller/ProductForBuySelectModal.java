/*
 * Shows a full-screen dialog where a user picks a product to buy from a remote list, filtered by
 * typed text and optionally by category. Building the dialog wires the views and posts a
 * first-page request. Typing, the search key and down-scrolling then post list or search requests:
 * first pages send last_count 0, later pages send the current row count. Current, successful
 * replies write into the one adapter made per dialog. The onSearch and searchPending flags queue
 * text-driven requests, requestId drops replies from superseded queries, and a tapped row goes to
 * the caller before the dialog closes.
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
 * One instance keeps its fields across calls to open, so the category, search text, flags and
 * request counter carry over, while each build replaces progressView and the adapter with those of
 * the new dialog.
 */
public class ProductForBuySelectModal {

    /**
     * Receives the product of the tapped row; it runs just before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Product product);
    }

    /**
     * True while a first-page request started by typing or by building the dialog runs; searchDone
     * clears it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true, so several edits collapse into the one
     * follow-up query that searchDone starts for the latest text.
     */
    boolean searchPending = false;
    /**
     * Trimmed contents of the search field; empty means the plain list is requested instead of a
     * search.
     */
    String mSearchText = "";
    // Numbers the first-page requests; a reply is applied only while its request is the latest.
    int requestId = 0;
    /**
     * Sent as category_name only when not empty; the one-argument open leaves any earlier value in
     * place.
     */
    String mCategoryName = "";

    Context mContext;
    AppPreferences appPreferences;
    /**
     * Assigned in onBuildDone; every request method uses this and progressView, so none may run
     * before the dialog is built.
     */
    ProductBuySelectAdapter productBuySelectAdapter;
    ProgressView progressView;

    /**
     * The context backs the dialog, the cookie stores, the preferences and the toast.
     */
    public ProductForBuySelectModal(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    public void open(String categoryName, final OnSelect onSelect) {
        mCategoryName = categoryName;
        open(onSelect);
    }

    /**
     * Builds and shows the dialog; all view wiring happens in onBuildDone, which looks up its
     * views in the layout set as content view before build is called.
     */
    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // The search key starts a first-page request for the current text at once.
                        // Unlike typing, this path does not set onSearch, though its reply still
                        // passes through searchDone.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (TextUtils.isEmpty(mSearchText))
                                productLoad();
                            else
                                productSearch(mSearchText);
                            // Returning true marks the search action as handled; other actions
                            // return false and keep their default handling.
                            return true;
                        }
                        return false;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Runs before afterTextChanged, so the request started there already sees
                        // the new text; for example "  abc " becomes "abc", and a field of only
                        // spaces becomes empty and so loads the plain list.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // onSearch lets only one text-triggered request be in flight. Edits made
                        // while a request runs start no new one. The flag is cleared only in the
                        // success or failure callbacks of productLoad and productSearch, which
                        // then query the text typed meanwhile (searchPending).
                        if (!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(mSearchText))
                                productSearch(mSearchText);
                            else
                                productLoad();
                        } else {
                            searchPending = true;
                        }
                    }
                });

                com.norritec.mymaterial.widget.ListView listView = (com.norritec.mymaterial.widget.ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {}
                    @Override
                    public void onDownScrolling() {
                        // Picks the next page of the same kind as the list on screen: plain when
                        // the field is empty, search otherwise. No flag gates these requests; rows
                        // repeated across pages are merged by uxid in the reply handlers.
                        if (TextUtils.isEmpty(mSearchText))
                            productOlder();
                        else
                            productSearchOlder(mSearchText);
                    }
                });

                productBuySelectAdapter = new ProductBuySelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(productBuySelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the adapter directly, and the product is handed on
                        // before the dialog is dismissed.
                        Product product = productBuySelectAdapter.getItem(position);
                        onSelect.onClick(product);
                        dialog.dismiss();
                    }
                });

                // The positive button only closes the dialog; onSelect is not called.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                edtSearch.requestFocus();

                // Loads the first page as soon as the dialog is built, so the list is filled
                // before the user types. It holds onSearch like a typed request.
                onSearch = true;
                productLoad();
            }
        };

        // The content layout must hold progressView, edtSearch and listView, since onBuildDone
        // finds them by id.
        builder.positiveAction("TUTUP").contentView(R.layout.sika_mdl_product_select_modal);

        builder.build(mContext).show();
    }

    private void productLoad() {
        // Pre-incrementing makes this the newest first-page request; if a later query raises
        // requestId from 4 to 5, this reply, holding id 4, is ignored.
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request gets a fresh client, but the persistent cookie store keeps cookies across
        // requests and app restarts, so stored session cookies are sent along.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);

        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        // last_count is 0 for a first page; later pages send the number of rows already in the
        // adapter.
        params.put("last_count", StringFunc.toStr(0));
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "store.example/staf_api/product/";

        client.post(url + "product_for_buy_list/", params, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                // searchDone runs before the stale check so the flags clear even for an ignored
                // reply. If it starts a follow-up, requestId moves past id and this reply is
                // dropped: with request 1 in flight and text typed meanwhile, searchDone starts
                // request 2 and reply 1 returns here.
                searchDone();
                if (id != requestId)
                    return;
                // The list is cleared before parsing, so a body that is not valid JSON leaves it
                // empty; the exception is caught with no further action.
                productBuySelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseString = new String(response);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // product_list is read as a string and parsed again as an array, and each
                    // element is passed to the Product constructor as a string.
                    String product_list = obj.getString("product_list");

                    JSONArray arr = new JSONArray(product_list);
                    if (arr.length() > 0) {
                        for (int j = 0; j < arr.length(); j++) {
                            String staf = arr.getString(j);
                            Product product = new Product(staf);
                            // A uxid already in the adapter updates that row instead of adding a
                            // second one.
                            if (productBuySelectAdapter.exists(product.getUxid()))
                                productBuySelectAdapter.update(product);
                            else
                                productBuySelectAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                searchDone();
                progressView.setVisibility(View.GONE);
                // Only the plain first-page load shows a toast on failure; the other requests just
                // hide the progress view.
                Toast.makeText(mContext, "Koneksi gagal", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Ends a first-page request: clears onSearch, or queries the text typed while it ran.
     */
    private void searchDone() {
        onSearch = false;
        if (searchPending) {
            searchPending = false;
            // onSearch is set again before the follow-up starts, so edits made during it are
            // queued too.
            onSearch = true;
            if (!TextUtils.isEmpty(mSearchText))
                productSearch(mSearchText);
            else
                productLoad();
        }
    }

    private void productOlder() {
        // Captures requestId without raising it, so a page reply counts only while no newer
        // first-page request has started.
        final int id = requestId;
        // For example, with 20 rows shown the request sends last_count 20.
        int last_count = productBuySelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);

        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("last_count", StringFunc.toStr(last_count));
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "store.example/staf_api/product/";

        client.post(url + "product_for_buy_list/", params, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                // Progress is hidden before the stale check here, unlike the first-page handlers,
                // so a dropped page reply still clears it.
                progressView.setVisibility(View.GONE);
                if (id != requestId)
                    return;
                // Page rows are appended to the existing list; nothing is cleared.
                String responseString = new String(response);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    String product_list = obj.getString("product_list");

                    JSONArray arr = new JSONArray(product_list);
                    if (arr.length() > 0) {
                        for (int j = 0; j < arr.length(); j++) {
                            String staf = arr.getString(j);
                            Product product = new Product(staf);
                            if (productBuySelectAdapter.exists(product.getUxid()))
                                productBuySelectAdapter.update(product);
                            else
                                productBuySelectAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Works like productLoad but posts the text as search to the search endpoint, so its reply
     * replaces the list with matches only.
     */
    private void productSearch(String q) {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);

        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("last_count", StringFunc.toStr(0));
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("search", q);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "store.example/staf_api/product/";

        client.post(url + "product_for_buy_search/", params, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                searchDone();
                if (id != requestId)
                    return;
                productBuySelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseString = new String(response);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    String product_list = obj.getString("product_list");

                    JSONArray arr = new JSONArray(product_list);
                    if (arr.length() > 0) {
                        for (int j = 0; j < arr.length(); j++) {
                            String staf = arr.getString(j);
                            Product product = new Product(staf);
                            if (productBuySelectAdapter.exists(product.getUxid()))
                                productBuySelectAdapter.update(product);
                            else
                                productBuySelectAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                // A failed search still releases the flags through searchDone, so a queued edit is
                // still queried.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the next page of the current search; q is the text at scroll time, while the
     * captured requestId ties the reply to the query that filled the list.
     */
    private void productSearchOlder(String q) {
        final int id = requestId;
        int last_count = productBuySelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);

        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("last_count", StringFunc.toStr(last_count));
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("search", q);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://") + "store.example/staf_api/product/";

        client.post(url + "product_for_buy_search/", params, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                // A reply whose query was superseded by a newer first-page request adds nothing.
                if (id != requestId)
                    return;
                String responseString = new String(response);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    String product_list = obj.getString("product_list");

                    JSONArray arr = new JSONArray(product_list);
                    if (arr.length() > 0) {
                        for (int j = 0; j < arr.length(); j++) {
                            String staf = arr.getString(j);
                            Product product = new Product(staf);
                            if (productBuySelectAdapter.exists(product.getUxid()))
                                productBuySelectAdapter.update(product);
                            else
                                productBuySelectAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

}
