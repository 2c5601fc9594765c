/*
 * Shows a full-screen dialog listing products and their values from a remote report service, with
 * search as you type and further pages loaded as the list scrolls down. When the dialog is built
 * it requests the first page. After that, text changes and the search key send a list request when
 * the trimmed text is empty and a search request otherwise. The onSearch and searchAgain flags are
 * shared by the listeners and the response handlers: they keep one first-page request from these
 * paths in flight and resend the latest text when it ends. Scroll requests pass the adapter's
 * current count as last_count, and each successful response merges products into the adapter by
 * uxid.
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
import com.peldetor.id.staf.adapter.ProductValueAdapter;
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

public class ProductValueForm {
    Context mContext;
    AppPreferences appPreferences;

    /**
     * Only stores the context and preferences; nothing is shown or requested until open is called.
     */
    public ProductValueForm(Context context) {
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Assigned in onBuildDone before the first request starts, because every response handler
     * shows it on start and hides it when the request ends.
     */
    ProgressView progressView;

    /**
     * The category is kept in a field, so every later list, search or paging request sends it as
     * category_name, including after a later call to open() without an argument.
     */
    public void open(String categoryName) {
        mCategoryName = categoryName;
        open();
    }

    public void open() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                // Looked up before productLoad runs at the end of onBuildDone, so the handlers
                // never see it unset.
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Other editor actions return false, which lets the keyboard's default
                        // handling continue.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            // The search key waits, like typing, while a request is pending.
                            searchAgain = true;
                            searchAgainIfNeeded();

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
                        // onTextChanged runs before afterTextChanged, so the trimmed text is
                        // already stored when afterTextChanged decides what to send. For example,
                        // "  ab " is stored as "ab", while text of only spaces is stored as empty
                        // and falls back to the plain list.
                        mSearchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only start a new request when none is pending
                        if (!onSearch) {
                            // Only productLoad and productSearch clear this flag, on success or
                            // failure. Until then, further typing updates mSearchText and marks
                            // that the current text must be sent once the pending request ends.
                            onSearch = true;

                            if (!TextUtils.isEmpty(mSearchText)) {
                                productSearch(mSearchText);
                            } else {
                                productLoad();
                            }
                        } else {
                            searchAgain = true;
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // The next page follows the mode implied by the current text: empty text pages the
                // plain list and other text pages the search results. These calls leave onSearch
                // and searchAgain untouched and add to what is already shown.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {
                        if (TextUtils.isEmpty(mSearchText))
                            productLoadOlder();
                        else
                            productSearchOlder(mSearchText);
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // Created empty here, before the first productLoad, because every response handler
                // writes into it.
                productValueAdapter = new ProductValueAdapter(mContext, R.layout.sika_a_product_value_adapter, new LinkedList<Product>());
                listView.setAdapter(productValueAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        productValueAdapter.getItem(i);

                    }
                });


                edtSearch.setVisibility(View.VISIBLE);
                // Shows the first page as soon as the dialog is built, before anything is typed;
                // text typed before it arrives is sent once it ends.
                onSearch = true;
                productLoad();
            }
        };

        // The ids looked up in onBuildDone must exist in this layout.
        builder.contentView(R.layout.sika_frm_product_value_form);




        builder.build(mContext).show();
    }
    ProductValueAdapter productValueAdapter;
    String mSearchText = "";
    String mCategoryName = "";
    /**
     * True while a first-page list or search request is pending that was started by opening the
     * dialog, by typing or by the search key.
     */
    boolean onSearch = false;
    /**
     * Several changes made during one pending request collapse into a single later request that
     * uses whatever mSearchText holds when it is sent.
     */
    boolean searchAgain = false;

    /**
     * Example: a search for "a" is pending and the user types "b" and then "c", so mSearchText
     * becomes "abc" and searchAgain is true. When the "a" response arrives its handler clears
     * onSearch and calls this, which sends one search for "abc". If nothing is pending, the search
     * key goes through here and sends at once.
     */
    private void searchAgainIfNeeded() {
        if (searchAgain && !onSearch) {
            // Clearing the queued mark and setting onSearch before sending means a change made
            // during this new request is queued again rather than sent alongside it.
            searchAgain = false;
            onSearch = true;
            if (!TextUtils.isEmpty(mSearchText)) {
                productSearch(mSearchText);
            } else {
                productLoad();
            }
        }
    }

    /**
     * With last_count 0 this asks for the list from its start. The adapter is cleared on success,
     * so the result replaces whatever was shown.
     */
    private void productLoad() {

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        // The persistent store reads cookies saved on the device, so cookies kept from earlier
        // responses go out with this request.
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // With no category the parameter is left out entirely rather than sent empty.
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("last_count", 0);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/report/product_value_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // onSearch is cleared first so the searchAgainIfNeeded call at the end can start a
                // queued request. The clear happens before the merge so the new result replaces
                // the old list.
                onSearch = false;
                productValueAdapter.clear();
                progressView.setVisibility(View.GONE);

                String jsonText = new String(response);
                try {
                    JSONObject result = new JSONObject(jsonText);
                    // getString returns the text form of whatever value the key holds, so
                    // reparsing it works whether the server sends an array or a string holding
                    // one.
                    String stringResult = result.getString("product_list");
                    JSONArray array = new JSONArray(stringResult);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            String dataString = array.getString(i);

                            Product product = new Product(dataString);

                            // An item whose uxid the adapter already reports as present goes
                            // through update instead of add, so a repeat inside one response is
                            // merged into the row already there.
                            if (productValueAdapter.exists(product.getUxid())) {
                                productValueAdapter.update(product);
                            } else {
                                productValueAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // This runs after parsing whether or not parsing threw, so text typed while this
                // request was pending is still sent.
                searchAgainIfNeeded();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // Failure also clears onSearch and resends queued text, so typing is not held back
                // by a failed request. The current list stays as it was.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                searchAgainIfNeeded();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    private void productLoadOlder() {

        // The row count is the offset: with 20 rows shown, last_count 20 asks for the rows after
        // those.
        int lastCount = productValueAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("last_count", lastCount);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/report/product_value_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // The list is not cleared here: new rows are appended and rows with a known uxid
                // are updated in place.
                progressView.setVisibility(View.GONE);

                String jsonText = new String(response);
                try {
                    JSONObject result = new JSONObject(jsonText);
                    String stringResult = result.getString("product_list");
                    JSONArray array = new JSONArray(stringResult);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            String dataString = array.getString(i);

                            Product product = new Product(dataString);

                            if (productValueAdapter.exists(product.getUxid())) {
                                productValueAdapter.update(product);
                            } else {
                                productValueAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Only the progress view changes, so the next downward scroll asks for the same
                // offset again.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    /**
     * Callers pass mSearchText, which is already trimmed and not empty. Like productLoad, this
     * uses offset 0 and its result replaces the list.
     */
    private void productSearch(String searchText) {

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("last_count", 0);
        // The term is sent alongside the category and offset to the search path rather than the
        // list path.
        params.put("search", searchText);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/report/product_value_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // The same order as in productLoad: release the flag, then clear the adapter so
                // the search result replaces the list.
                onSearch = false;
                productValueAdapter.clear();
                progressView.setVisibility(View.GONE);

                String jsonText = new String(response);
                try {
                    JSONObject result = new JSONObject(jsonText);
                    String stringResult = result.getString("product_list");
                    JSONArray array = new JSONArray(stringResult);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            String dataString = array.getString(i);

                            Product product = new Product(dataString);

                            if (productValueAdapter.exists(product.getUxid())) {
                                productValueAdapter.update(product);
                            } else {
                                productValueAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Sends text typed while this search was pending, such as further letters added to
                // the term.
                searchAgainIfNeeded();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // Clearing the flag on failure lets the next keystroke or queued change start a
                // new request.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                searchAgainIfNeeded();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    /**
     * For example, with 15 results shown for "ab", this asks the search path for "ab" with
     * last_count 15.
     */
    private void productSearchOlder(String searchText) {

        int lastCount = productValueAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName))
            params.put("category_name", mCategoryName);
        params.put("last_count", lastCount);
        params.put("search", searchText);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/report/product_value_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Results are appended or merged by uxid without clearing, extending the current
                // search results.
                progressView.setVisibility(View.GONE);

                String jsonText = new String(response);
                try {
                    JSONObject result = new JSONObject(jsonText);
                    String stringResult = result.getString("product_list");
                    JSONArray array = new JSONArray(stringResult);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            String dataString = array.getString(i);

                            Product product = new Product(dataString);

                            if (productValueAdapter.exists(product.getUxid())) {
                                productValueAdapter.update(product);
                            } else {
                                productValueAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure leaves the shown results untouched, so scrolling down again retries the
                // same offset.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }
}
