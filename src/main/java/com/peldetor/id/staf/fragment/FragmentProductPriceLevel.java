/*
 * Shows the list of products that have price levels, fetches and pages it from the server,
 * searches it and filters it by category, and lets the user open, add or delete a product's price
 * level. Typing, the search key, the category picker, the barcode scanner and onResume all lead to
 * productLoad or productSearch. These fetch the first page, clear the adapter and refill it.
 * Scrolling then calls productLoadOlder or productSearchOlder, using the adapter's item count as
 * the offset. The shared flags onSearch and searchPending keep typing to one first-page request at
 * a time, and mLoadGeneration lets an older-page reply see that a newer first page was requested
 * since. Each list reply is merged into the adapter by uxid, and the last list reply that parsed
 * is cached in preferences so it can be shown before the network answers.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.PriceLevelActivity;
import com.peldetor.id.staf.adapter.ProductPriceLevelRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.ProductForPriceLevelSelectModal;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProductPriceLevel extends Fragment {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Rebuilt in onCreateView from the login_detail preference string; its delete role decides
     * whether the delete action in option may send a request.
     */
    LoginDetail loginDetail;

    ProgressView progressView;
    ProductPriceLevelRecyclerAdapter productPriceLevelRecyclerAdapter;
    ImageView imageEmpty;
    EditText edtSearch;
    Button buttonCategory;

    /**
     * searchText holds the trimmed field text, set by the TextWatcher, the barcode scanner and
     * onAll; mCategoryName is sent as category_name only when non-empty, so an empty name sends no
     * category at all.
     */
    String searchText = "", mCategoryName = "";
    /**
     * True while a first-page request started by typing, by onCreateView or by runPendingSearch is
     * in flight; the success and failure handlers of productLoad and productSearch clear it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true; however many edits arrive meanwhile,
     * runPendingSearch sends only one request, for the text current at that moment.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Increased by each productLoad and productSearch call. An older-page request keeps the value
     * it started with and drops its reply if the number has moved. For example, a page is sent at
     * 3, the user types, a search makes it 4, and the reply is ignored instead of appending rows
     * of the old query.
     */
    int mLoadGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the Context for preferences, HTTP clients, toasts,
        // dialogs and activity starts; onCreateView sets it again.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu is not called, so the add item
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_product_price_level, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_add) {
            addProductPrice();
        }
        // Returns true for every item, so each selection counts as handled here, including items
        // other than menu_add.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        // Read each time the view is built, so the rights used by option follow the stored login
        // at that time.
        String loginDetail_string = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetail_string);

        new AppMessageSender(mContext).setActionBarTitle("Level Harga");

        View v = inflater.inflate(R.layout.sika_f_fragment_product_price_level, container, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = v.findViewById(R.id.progressView);

        imageEmpty = v.findViewById(R.id.imageEmpty);

        edtSearch = v.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The search key reruns the current text without touching the onSearch guard;
                // returning false for other actions leaves them to the default handling.
                if(i == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText)) productSearch(searchText);
                    else productLoad();
                    return true;

                } else {
                    return false;
                }
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The trimmed text is stored here rather than in afterTextChanged, so
                // afterTextChanged sees the current query.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing a, ab, abc quickly starts one search for a and sets searchPending twice;
                // when that reply ends, runPendingSearch searches abc once.
                if(!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) productSearch(searchText);
                    else productLoad();
                } else {
                    searchPending = true;
                }
            }
        });

        buttonCategory = v.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a category reruns whichever query the field holds, now with
                // category_name; the list is replaced only when the reply arrives.
                new CategoryProductPickModal(mContext).select(new CategoryProductPickModal.OnSelect() {
                    @Override
                    public void onClick(Category mCategoryProduct) {
                        mCategoryName = mCategoryProduct.getName();
                        buttonCategory.setText(mCategoryName);

                        if (!TextUtils.isEmpty(searchText)) productSearch(searchText);
                        else productLoad();
                    }

                    @Override
                    public void onAll() {
                        // Clearing the field fires the TextWatcher, which may itself start
                        // productLoad. If so, the productLoad below runs a second request; the
                        // category is cleared first so both go without it.
                        mCategoryName = "";
                        searchText = "";
                        edtSearch.setText("");

                        buttonCategory.setText("PILIH KATEGORI");

                        productLoad();
                    }

                    @Override
                    public void onClose() { }
                });
            }
        });

        ImageButton imageButtonBarcode = v.findViewById(R.id.buttonBarcode);
        imageButtonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BarcodeScanner(mContext).open("CloudFragmentProductPriceLevel", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String result) {
                        // setText fires the TextWatcher, which replaces searchText with the
                        // trimmed text and may start its own search or mark one pending. The
                        // scanned code can therefore be sent more than once, and because each
                        // first-page reply clears and refills the list, the last reply to arrive
                        // is the one that stays shown.
                        searchText = result;
                        edtSearch.setText(searchText);
                        productSearch(searchText);
                    }
                });
            }
        });

        RecyclerView recyclerViewP = v.findViewById(R.id.recyclerView);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewP.setLayoutManager(verticalLayoutManager);
        recyclerViewP.addOnScrollListener(new EndlessRecyclerViewScrollListener(verticalLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging follows the query of the first page shown, not text typed since.
                if(TextUtils.isEmpty(listText)) productLoadOlder();
                else productSearchOlder(listText);
            }
        });

        // The adapter starts empty and is the only store of loaded products; its item count
        // doubles as the paging offset.
        productPriceLevelRecyclerAdapter = new ProductPriceLevelRecyclerAdapter(mContext, new ArrayList<Product>());
        recyclerViewP.setAdapter(productPriceLevelRecyclerAdapter);
        productPriceLevelRecyclerAdapter.setOnItemClickListener(new ProductPriceLevelRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product mProduct) { option(mProduct); }
        });

        // Loads the first page while the view is built. onResume loads it again right after, so
        // the server is asked twice on first display.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        productLoad();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen, for example back from PriceLevelActivity, drops the
        // category filter and reloads. The search text is kept and searched again.
        mCategoryName = "";
        buttonCategory.setText("PILIH KATEGORI");

        if (!TextUtils.isEmpty(searchText)) productSearch(searchText);
        else productLoad();
    }

    /**
     * Called at the end of every productLoad and productSearch reply, after onSearch is cleared.
     * It does nothing unless an edit arrived meanwhile; otherwise it sets onSearch again, so edits
     * made during the new request are deferred too.
     */
    private void runPendingSearch() {
        if(searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) productSearch(searchText);
            else productLoad();
        }
    }

    // Load Product
    private void productLoad() {
        // Invalidates any older-page request still in flight, as described at mLoadGeneration.
        mLoadGeneration++;
        // Shows the cached first page at once. Cached items are merged into whatever the adapter
        // already holds without clearing it; the server reply clears the adapter anyway.
        String priceList = appPreferences.getString("level_product_list", "");
        if(!TextUtils.isEmpty(priceList)){
            try {
                // getString yields the text of product_list whether the server sends a nested
                // array or a string holding array JSON, and JSONArray then parses that text.
                String response_object = new JSONObject(priceList).getString("product_list");

                JSONArray responseArray = new JSONArray(response_object);
                // The empty image is set here only from the cache; the success handler below does
                // not change it.
                if(responseArray.length() > 0) {
                    for (int i = 0; i < responseArray.length(); i++) {
                        String product_string = responseArray.getString(i);
                        Product product = new Product(product_string);
                        // If the adapter reports the uxid as present, the item is updated in place
                        // instead of being added as a new row.
                        if(productPriceLevelRecyclerAdapter.exists(product.getUxid())) {
                            productPriceLevelRecyclerAdapter.update(product);
                        } else {
                            productPriceLevelRecyclerAdapter.add(product);
                        }
                    }

                    imageEmpty.setVisibility(View.GONE);
                } else imageEmpty.setVisibility(View.VISIBLE);

            } catch (JSONException jsone) { }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        // A fresh client is built per request, but cookies go through the persisted store, so each
        // client sends the cookies that earlier requests saved.
        client.setCookieStore(persistentCookieStore);

        RequestParams mParams = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) mParams.put("category_name", mCategoryName);
        // last_count is the paging offset; 0 asks for the first page.
        mParams.put("last_count", 0);

        final String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_level_list/";

        client.post(url, mParams, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before runPendingSearch at the end, which only acts when this flag is
                // false.
                onSearch = false;

                // The first page replaces the whole list, including cached or earlier search rows;
                // an empty listText makes later scrolling call productLoadOlder.
                productPriceLevelRecyclerAdapter.clear();
                listText = "";

                progressView.setVisibility(View.GONE);

                // Decoded with the platform default charset, which is UTF-8 on Android.
                String responseString = new String(responseBody);
                try {
                    String response_object = new JSONObject(responseString).getString("product_list");

                    JSONArray responseArray = new JSONArray(response_object);
                    if(responseArray.length() > 0) {
                        for (int i = 0; i < responseArray.length(); i++) {
                            String product_string = responseArray.getString(i);
                            Product product = new Product(product_string);
                            if(productPriceLevelRecyclerAdapter.exists(product.getUxid())) {
                                productPriceLevelRecyclerAdapter.update(product);
                            } else {
                                productPriceLevelRecyclerAdapter.add(product);
                            }
                        }
                    }

                    // Saved only when the reply parses, because a JSONException jumps past this
                    // line.
                    appPreferences.saveString("level_product_list", responseString);

                } catch (JSONException jsone) { }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, the list, listText and the cache stay as they were, and only this
                // first-page path shows a toast.
                onSearch = false;

                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });
    }

    // Load Product Older
    private void productLoadOlder() {
        // The number of loaded rows is the offset: with 20 rows shown, last_count is sent as 20.
        int last_count = productPriceLevelRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams mParams = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) mParams.put("category_name", mCategoryName);
        mParams.put("last_count", last_count);

        final String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_level_list/";

        client.post(url, mParams, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale reply returns before hiding the progress view; the newer request's own
                // handlers hide it on success or failure.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);

                String responseString = new String(responseBody);
                try {
                    String response_object = new JSONObject(responseString).getString("product_list");

                    JSONArray responseArray = new JSONArray(response_object);
                    if(responseArray.length() > 0) {
                        for (int i = 0; i < responseArray.length(); i++) {
                            String product_string = responseArray.getString(i);
                            Product mProduct = new Product(product_string);
                            if(productPriceLevelRecyclerAdapter.exists(mProduct.getUxid())) {
                                productPriceLevelRecyclerAdapter.update(mProduct);
                            } else {
                                productPriceLevelRecyclerAdapter.add(mProduct);
                            }
                        }
                    }

                } catch (JSONException jsone) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page shows no message and leaves the list as it was.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    // Product Search
    private void productSearch(String search) {
        // Like productLoad, this invalidates older pages still in flight; the search path has no
        // cache.
        mLoadGeneration++;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams mParams = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) mParams.put("category_name", mCategoryName);
        mParams.put("last_count", 0);
        // search is the query the caller captured; the reply stores it in listText, so later pages
        // keep to this query.
        mParams.put("search", search);

        final String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_level_search/";

        client.post(url, mParams, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;

                productPriceLevelRecyclerAdapter.clear();
                // listText comes from this request's own query, not from searchText, which may
                // have changed while the request was in flight.
                listText = search;

                progressView.setVisibility(View.GONE);

                String responseString = new String(responseBody);
                try {
                    String response_object = new JSONObject(responseString).getString("product_list");

                    JSONArray responseArray = new JSONArray(response_object);
                    if(responseArray.length() > 0) {
                        for (int i = 0; i < responseArray.length(); i++) {
                            String product_string = responseArray.getString(i);
                            Product mProduct = new Product(product_string);
                            if(productPriceLevelRecyclerAdapter.exists(mProduct.getUxid())) {
                                productPriceLevelRecyclerAdapter.update(mProduct);
                            } else {
                                productPriceLevelRecyclerAdapter.add(mProduct);
                            }
                        }
                    }

                } catch (JSONException jsone) { }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike productLoad, a failed search shows no toast; the guard is still released,
                // so a pending edit still runs.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    // Product Search Older
    private void productSearchOlder(String search) {
        // Same paging scheme as productLoadOlder, but against the search endpoint and with the
        // query passed in from listText.
        int last_count = productPriceLevelRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams mParams = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) mParams.put("category_name", mCategoryName);
        mParams.put("last_count", last_count);
        mParams.put("search", search);

        final String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_level_search/";

        client.post(url, mParams, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Drops the page if a productLoad or productSearch began after this request.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);

                String responseString = new String(responseBody);
                try {
                    String response_object = new JSONObject(responseString).getString("product_list");

                    JSONArray responseArray = new JSONArray(response_object);
                    if(responseArray.length() > 0) {
                        for (int i = 0; i < responseArray.length(); i++) {
                            String product_string = responseArray.getString(i);
                            Product mProduct = new Product(product_string);
                            if(productPriceLevelRecyclerAdapter.exists(mProduct.getUxid())) {
                                productPriceLevelRecyclerAdapter.update(mProduct);
                            } else {
                                productPriceLevelRecyclerAdapter.add(mProduct);
                            }
                        }
                    }

                } catch (JSONException jsone) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lets the user pick a product, then opens PriceLevelActivity with the product passed as the
     * string from getString.
     */
    private void addProductPrice() {
        new ProductForPriceLevelSelectModal(mContext).open(new ProductForPriceLevelSelectModal.OnSelect() {
            @Override
            public void onClick(Product mProduct) {
                Intent intent = new Intent(mContext, PriceLevelActivity.class);
                intent.putExtra("product", mProduct.getString());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens a bottom sheet titled with the product name; which holds the id of the tapped sheet
     * item and is matched against edit and delete.
     */
    private void option(final Product product) {
        FragmentActivity activity = getActivity();
        BottomSheet.Builder mbuilder = new BottomSheet.Builder(activity).title(product.getName()).sheet(R.menu.sika_sheet_product_price_level).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.edit:
                        // Edit opens the same activity as adding, with the chosen product's string
                        // in the product extra.
                        Intent intent = new Intent(mContext, PriceLevelActivity.class);
                        intent.putExtra("product", product.getString());
                        mContext.startActivity(intent);

                        break;

                    case R.id.delete:
                        // Delete goes ahead only when the login's delete role is the string 1;
                        // otherwise a toast refuses and no request is made.
                        if(loginDetail.getRoleDelete().equals("1")) {
                            new Confirm(mContext).open("YA", "TIDAK", "Hapus level harga untuk " + product.getName() + " ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                                    client.setCookieStore(persistentCookieStore);

                                    RequestParams mParams = new RequestParams();
                                    // The product's uxid is the only parameter that identifies
                                    // what to delete.
                                    mParams.put("product_uxid", product.getUxid());

                                    final String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_level_delete/";

                                    client.post(url, mParams, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onRetry(int retryNo) {}

                                        @Override
                                        public void onStart() {
                                            progressView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            progressView.setVisibility(View.GONE);

                                            String responseString = new String(responseBody);
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseString);

                                                // The message is read in its own try, so a reply
                                                // without one still reaches the status check.
                                                try {
                                                    String message = jsonObject.getString("message");
                                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                } catch (JSONException jsone) { }

                                                String status = jsonObject.getString("status");
                                                // Only status OK removes the row locally; any other
                                                // status, or a reply without status, leaves the list
                                                // unchanged. The empty image appears when the last
                                                // row goes.
                                                if(status.equals("OK")) {
                                                    productPriceLevelRecyclerAdapter.delete(product.getUxid());

                                                    if(productPriceLevelRecyclerAdapter.getCount() == 0) imageEmpty.setVisibility(View.VISIBLE);
                                                }

                                            } catch (JSONException jsone) { }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // A failed delete only hides the progress view, and
                                            // the row stays in the list.
                                            progressView.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void onNo() { }
                            });

                        } else Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                }
            }
        });
        mbuilder.show();
    }
}
