/*
 * Shows a full-screen modal list of products the user can pick from, loaded page by page from a
 * server and filtered by an optional category and typed search text. Picking a row hands the
 * product to the caller's OnSelect and closes the dialog. First pages come from productLoad when
 * there is no search text, or from productSearch, and they replace the list; productOlder and
 * productSearchOlder add the next page as the list is scrolled down, using the current row count
 * as the offset. All four request methods share the flags onSearch and searchPending and the
 * counter requestId, which keep at most one first-page request in flight, queue one more reload
 * behind it, and discard replies that a newer first-page request has superseded.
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
import com.peldetor.id.staf.adapter.ProductPointSelectAdapter;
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
 * One instance can open the dialog more than once; the view fields are reassigned on each build,
 * and request callbacks read them when they run, so they act on whichever dialog was built last.
 */
public class ProductForPointSelectModal {

    Context mContext;

    AppPreferences appPreferences;
    ProductPointSelectAdapter productPointSelectAdapter;
    ProgressView progressView;

    /**
     * True while a first-page request started by productLoad or productSearch is running; the
     * next-page requests never set or check it, so paging can run alongside a first-page load.
     */
    boolean onSearch = false;
    /**
     * Set when a reload is asked for while onSearch is true; reloadIfPending consumes it once the
     * running request ends, so several keystrokes during one request collapse into a single
     * reload.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed contents of the search box; empty selects the unfiltered list endpoint.
     */
    String mSearchText = "";
    /**
     * Sent as category_name when not empty; only open(String, OnSelect) sets it and nothing resets
     * it.
     */
    String mCategoryName = "";

    public ProductForPointSelectModal(Context context){
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Receives the product of the tapped row, just before the dialog is dismissed.
     */
    public interface OnSelect{
        void onClick(Product product);
    }

    /**
     * The category stays stored after this call, so a later open(OnSelect) on the same instance
     * still filters by it.
     */
    public void open(String categoryName, final OnSelect onSelect){
        mCategoryName = categoryName;
        open(onSelect);
    }

    /**
     * All view wiring and the first load happen in onBuildDone, once the content layout has been
     * inflated, so the finds below see its views.
     */
    public void open(final OnSelect onSelect){
        Dialog.Builder builder = null;
        builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                // Kept in a field because every request callback shows it on start and hides it
                // when done.
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Returning false for other actions lets the keyboard handle them as
                        // usual. The search action waits for a pending reload, as typing does.
                        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                            handled = false;
                        }else{
                            // Going through reloadIfPending starts a reload at once when none is
                            // running, or leaves the flag for the running request's callback to
                            // act on.
                            searchPending = true;
                            reloadIfPending();
                            handled = true;
                        }
                        return handled;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                        // onTextChanged runs before afterTextChanged, so the trimmed text is ready
                        // when afterTextChanged chooses between search and plain load.
                        mSearchText = text.toString().trim();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable text) {

                        // Only one reload at a time; the flag is cleared when the request finishes
                        if (!onSearch) {
                            onSearch = true;
                            // Text made only of spaces trims to empty, so it loads the unfiltered
                            // list instead of searching.
                            if (!TextUtils.isEmpty(mSearchText)) {
                                productSearch(mSearchText);
                            }else{
                                productLoad();
                            }
                        } else {
                            searchPending = true;
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Only downward scrolling loads more; the upward callback does nothing.
                listView.setListViewScrollListener(new ListViewListener() {

                    @Override
                    public void onDownScrolling() {
                        // The endpoint follows the current search text; the next-page reply is
                        // dropped if a first-page request has started since it was sent.
                        if(TextUtils.isEmpty(mSearchText)){
                            productOlder();
                        }else{
                            productSearchOlder(mSearchText);
                        }
                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // The adapter starts empty and is recreated on each build; request callbacks read
                // this field when they run, so they fill the newest adapter.
                productPointSelectAdapter = new ProductPointSelectAdapter(mContext, R.layout.sika_a_product_select_adapter, new LinkedList<Product>());
                listView.setAdapter(productPointSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Product obj = productPointSelectAdapter.getItem(position);
                        onSelect.onClick(obj);
                        dialog.dismiss();

                    }
                });

                // The positive button closes the dialog without a selection, so OnSelect is not
                // called.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                edtSearch.requestFocus();
                // The first page loads with whatever mSearchText and category are current. On a
                // reopened dialog, mSearchText may still hold the previous text. Text typed
                // before it arrives is loaded once it finishes.
                onSearch = true;
                productLoad();

            }
        };
        builder.positiveAction("TUTUP")
                .contentView(R.layout.sika_mdl_product_select_modal);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    private void productLoad() {
        // Pre-incrementing makes this the newest first-page request, so any reply tagged with an
        // older id is ignored. Example: with requestId at 3 this call uses 4, and a request tagged
        // 3 that is still running is dropped when it returns.
        final int id = ++requestId;

        AsyncHttpClient client;
        client = new AsyncHttpClient();

        // Cookies from the persistent store are sent with the request.
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // last_count is the number of rows already shown; 0 asks for the first page.
        params.put("last_count", StringFunc.toStr(0));

        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_point_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The flag is cleared and any queued reload is started before the staleness check:
                // a reload started here increments requestId, so this reply no longer matches and
                // gives way to the newer one.
                onSearch = false;
                reloadIfPending();
                if (id != requestId) {
                    return;
                }
                // Clearing happens only for the latest reply and before parsing, so a reply that
                // fails to parse leaves the list empty.
                productPointSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                try {
                    JSONObject responseJSON = new JSONObject(response);

                    // product_list is read as a string and parsed again, which accepts it whether
                    // the server sends a JSON array or text holding one.
                    String sProductList = responseJSON.getString("product_list");
                    JSONArray jsonArray = new JSONArray(sProductList);

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sProduct = jsonArray.getString(i);

                            Product product = new Product(sProduct);
                            // Rows are matched by uxid, so a product already listed is updated in
                            // place rather than shown twice.
                            if (productPointSelectAdapter.exists(product.getUxid())) {
                                productPointSelectAdapter.update(product);

                            } else {
                                productPointSelectAdapter.add(product);

                            }
                        }

                    }
                }catch (JSONException jsone){
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request also releases the flag and runs any queued reload, so later
                // typing still triggers loads; the list keeps its rows because clear only runs on
                // success.
                onSearch = false;
                reloadIfPending();
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Acts only when a reload was queued and nothing is running, and sets onSearch again before
     * starting the request, which keeps one first-page request at a time. It reads mSearchText as
     * it is now, so the newest text decides between search and plain load.
     */
    private void reloadIfPending() {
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

    private void productOlder() {
        // No increment: the next page belongs to the current first-page request, and its reply is
        // dropped if another first-page request has started meanwhile.
        final int id = requestId;

        // The row count is the offset. Example: with 20 rows shown, last_count is 20; returned
        // products with new uxids are added and known ones updated.
        int countOfItem = productPointSelectAdapter.getCount();

        AsyncHttpClient client;
        client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(countOfItem));

        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_point_list/", params, new AsyncHttpResponseHandler() {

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
                    JSONObject responseJSON = new JSONObject(response);

                    String sProductList = responseJSON.getString("product_list");
                    JSONArray jsonArray = new JSONArray(sProductList);

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sProduct = jsonArray.getString(i);

                            Product product = new Product(sProduct);
                            if (productPointSelectAdapter.exists(product.getUxid())) {
                                productPointSelectAdapter.update(product);

                            } else {
                                productPointSelectAdapter.add(product);

                            }
                        }

                    }
                }catch (JSONException jsone){
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed next page shows no message and leaves the rows as they were, so the
                // next downward scroll sends the same offset again.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void productSearch(String search){
        // Search and plain load share one counter, so whichever of them started last is the only
        // one whose reply is applied.
        final int id = ++requestId;
        AsyncHttpClient client;
        client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(0));

        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }

        // search carries the text passed in, already trimmed by the text watcher; category_name
        // still narrows the search when set.
        params.put("search", search);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_point_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same order as in productLoad: a reload queued while this search ran starts here
                // and makes this reply stale.
                onSearch = false;
                reloadIfPending();
                if (id != requestId) {
                    return;
                }
                productPointSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    String sProductList = responseJSON.getString("product_list");
                    JSONArray jsonArray = new JSONArray(sProductList);
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sProduct = jsonArray.getString(i);

                            Product product = new Product(sProduct);
                            if (productPointSelectAdapter.exists(product.getUxid())) {
                                productPointSelectAdapter.update(product);

                            } else {
                                productPointSelectAdapter.add(product);

                            }
                        }

                    }
                }catch (JSONException jsone){
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike productLoad, a failed search shows no toast; the list keeps its earlier
                // rows and the spinner is hidden.
                onSearch = false;
                reloadIfPending();
                progressView.setVisibility(View.GONE);
            }
        });
    }


    private void productSearchOlder(String search) {
        // Tied to the current first-page request as in productOlder; its reply is dropped once a
        // newer search or load has started.
        final int id = requestId;

        // The offset works the same way for the search endpoint: with 15 matching rows shown,
        // last_count is 15.
        int countOfItem = productPointSelectAdapter.getCount();

        AsyncHttpClient client;
        client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", StringFunc.toStr(countOfItem));

        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }

        params.put("search", search);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "store.example/staf_api/product/product_for_point_search/", params, new AsyncHttpResponseHandler() {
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
                    JSONObject responseJSON = new JSONObject(response);
                    String sProductList = responseJSON.getString("product_list");
                    JSONArray jsonArray = new JSONArray(sProductList);
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sProduct = jsonArray.getString(i);

                            Product product = new Product(sProduct);
                            if (productPointSelectAdapter.exists(product.getUxid())) {
                                productPointSelectAdapter.update(product);

                            } else {
                                productPointSelectAdapter.add(product);

                            }
                        }

                    }
                }catch (JSONException jsone){
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // As with productOlder, a failed page only hides the spinner.
                progressView.setVisibility(View.GONE);

            }
        });
    }
}
