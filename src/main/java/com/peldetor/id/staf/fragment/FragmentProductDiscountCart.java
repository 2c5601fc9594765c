/*
 * Shows the products that carry a cart discount, fetched in pages from the staff API, and lets the
 * user filter them by category, text search or barcode scan, add one, edit one or delete one. Each
 * first-page load goes through productLoad or productSearch. These bump mLoadGeneration, clear the
 * adapter on success and record listText, and the scroll listener then pages with productLoadOlder
 * or productSearchOlder, using the adapter size as the offset. The onSearch and searchPending
 * flags hold back requests from typing, and runPendingSearch replays the newest text once a
 * first-page request ends. The plain list response is also cached in preferences and shown before
 * the server answers.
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
import com.peldetor.id.staf.activity.DiscountCartActivity;
import com.peldetor.id.staf.adapter.ProductDiscountCartRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.ProductForDiscountCartSelectModal;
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

/**
 * The adapter is both the displayed list and the source of the paging offset, so anything that
 * adds or removes rows shifts the last_count of the next page request.
 */
public class FragmentProductDiscountCart extends Fragment {

    /**
     * Set from getActivity in both onCreate and onCreateView; every HTTP client, cookie store,
     * preference read, toast and activity start uses it.
     */
    Context mContext;
    /**
     * Created in onCreateView; holds the login detail and the cached plain list under
     * discount_cart_product_list, while the loaders build their own AppPreferences to read the
     * host prefix.
     */
    AppPreferences appPreferences;
    ProgressView progressView;
    /**
     * Parsed from the login_detail preference each time the view is created; only its delete role
     * is read, when the delete option is chosen.
     */
    LoginDetail loginDetail;
    /**
     * Trimmed text of the search box, kept current by the text watcher and also written by the
     * barcode scan and the all-categories choice; it decides between productSearch and
     * productLoad.
     */
    String searchText = "";
    /**
     * Empty means no filter: each list and search loader adds category_name to its request only
     * when this is non-empty; onResume resets it every time.
     */
    String mCategoryName = "";
    Button buttonCategory;
    /**
     * Toggled only by the cached-list path in productLoad and after a delete empties the adapter.
     */
    ImageView imageEmpty;
    EditText edtSearch;
    /**
     * Rows are keyed by product uxid: every loader updates an existing row or appends a new one,
     * and delete removes by uxid.
     */
    ProductDiscountCartRecyclerAdapter productDiscountCartRecyclerAdapter;
    /**
     * Set while a full list or search request started from the text watcher is pending; cleared in
     * the success and failure handlers of productLoad and productSearch. While it is set, further
     * typing sends no new request; the latest text is sent when that request ends. The paging
     * loaders neither read nor clear it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is set; runPendingSearch consumes it, so several
     * edits made during one request collapse into a single follow-up request for the latest text.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Bumped by each productLoad and productSearch call. The paging loaders capture it when they
     * start and drop a successful result if it has changed, so an older page cannot land on a list
     * a newer first-page load has cleared and refilled. Example: a page request starts at 3, the
     * user types, productSearch makes it 4, and that page's response is ignored.
     */
    int mLoadGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the add item to appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_product_discount_cart, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_add) {
            addProductDiscount();
            return true;
        }
        // Any other item is also reported as handled, with no action taken.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Preferences and the login detail are read anew each time the view is created, before any
        // loader can use them.
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        String stringLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(stringLoginDetail);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Diskon Belanja");

        View view = inflater.inflate(R.layout.sika_f_fragment_product_discount_cart, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) view.findViewById(R.id.progressView);
        imageEmpty = (ImageView) view.findViewById(R.id.imageEmpty);

        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        // The keyboard search key sends a request at once without checking or setting onSearch,
        // and consumes the action; other actions fall through to default handling.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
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
                // The trimmed text is kept in a field because the IME action and this watcher
                // decide between search and plain list from it. Whitespace alone counts as empty
                // and falls back to productLoad.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // If no tracked request is pending, mark one and send it; otherwise only record
                // that the text changed. Example: typing "a" then "b" quickly sends a search for
                // "a", marks "ab" as pending, and one search for "ab" follows when the first ends.
                if (!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
                    }
                } else {
                    searchPending = true;
                }
            }
        });

        buttonCategory = (Button) view.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CategoryProductPickModal(mContext).select(new CategoryProductPickModal.OnSelect() {
                    @Override
                    public void onClick(Category category) {
                        // A picked category reloads the first page for the current text with the
                        // new filter; this path leaves onSearch alone, so a request from typing
                        // may still be pending beside it.
                        mCategoryName = category.getName();
                        buttonCategory.setText(mCategoryName);
                        loadForSearchText();
                    }

                    @Override
                    public void onAll() {
                        // Choosing "all" also clears the search box. That setText runs the text
                        // watcher, which may start its own productLoad if no request is pending,
                        // in addition to the call below; the category is cleared first.
                        mCategoryName = "";
                        searchText = "";
                        edtSearch.setText(searchText);
                        buttonCategory.setText("PILIH KATEGORI");
                        productLoad();
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }
        });

        ImageButton buttonBarcode = (ImageButton) view.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BarcodeScanner(mContext).open("CloudFragmentProductDiscountCart", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String search_text) {
                        searchText = search_text;
                        // setText runs the text watcher, which re-trims the text into searchText
                        // and may send its own search or mark one pending, so the direct search
                        // below uses the trimmed value.
                        edtSearch.setText(searchText);
                        productSearch(searchText);
                    }
                });
            }
        });

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Paging follows the query of the first page shown, not text typed since, and sends the
        // current adapter size as the offset.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (TextUtils.isEmpty(listText)) {
                    productLoadOlder();
                } else {
                    productSearchOlder(listText);
                }
            }
        });

        // The adapter starts empty and is stored in the field in the same statement, so the
        // loaders started below can find it.
        recyclerView.setAdapter(productDiscountCartRecyclerAdapter = new ProductDiscountCartRecyclerAdapter(mContext, new ArrayList<Product>()));
        productDiscountCartRecyclerAdapter.setOnItemClickListener(new ProductDiscountCartRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                option(product);
            }
        });

        // Marks a tracked request before the first load so edits made before it finishes are
        // queued; productLoad's handlers clear the flag.
        onSearch = true;
        productLoad();

        return view;
    }

    @Override
    public void onResume() {
        // This also runs after onCreateView on first display, so a second first-page request goes
        // out beside the one above; each success clears and refills the adapter, so whichever
        // finishes last decides the rows. Coming back from DiscountCartActivity lands here too,
        // dropping any category filter and reloading without touching onSearch.
        super.onResume();
        mCategoryName = "";
        buttonCategory.setText("PILIH KATEGORI");
        loadForSearchText();
    }

    /** Loads the first page for the text in the box: its search, or the plain list when it is empty. */
    private void loadForSearchText() {
        if (!TextUtils.isEmpty(searchText)) {
            productSearch(searchText);
        } else {
            productLoad();
        }
    }

    /**
     * Called by both handlers of productLoad and productSearch after they clear onSearch; it sends
     * one request for the current text and sets onSearch again, so edits during that request are
     * queued in turn. It does nothing when no edit arrived.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    /**
     * Fetches the first page of the list without a search term, but with the category filter if
     * set, using last_count 0. Bumping mLoadGeneration first makes paging responses already in
     * flight be ignored.
     */
    private void productLoad() {
        mLoadGeneration++;
        // Show the cached list first, then refresh it from the server
        String string = appPreferences.getString("discount_cart_product_list", "");
        // Cached rows are merged into what the adapter already holds, not swapped in; an
        // unparsable cache is skipped and the server request still goes out, and the empty image
        // changes only when a cache string is present.
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                String jsonArrayString = jsonObject.getString("product_list");
                JSONArray jsonArray = new JSONArray(jsonArrayString);
                if (jsonArray.length() > 0) {
                    for (int i=0; i<jsonArray.length(); i++) {
                        String strItem = jsonArray.getString(i);
                        Product productItem = new Product(strItem);
                        if (productDiscountCartRecyclerAdapter.exists(productItem.getUxid())) {
                            productDiscountCartRecyclerAdapter.update(productItem);
                        } else {
                            productDiscountCartRecyclerAdapter.add(productItem);
                        }
                    }
                    imageEmpty.setVisibility(View.GONE);
                } else {
                    imageEmpty.setVisibility(View.VISIBLE);
                }
            } catch (JSONException jsonException) {}
        }

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        // The persistent cookie store sends cookies saved from earlier responses and keeps any new
        // ones across app runs.
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }

        // Offset 0 asks for the first page; the older loaders send the adapter size instead.
        params.put("last_count", 0);

        AppPreferences ap = new AppPreferences(mContext);
        String url = ap.getString("protocolHost", "https://") + "shop.example/staf_api/" + "product/"
                + "product_discount_cart_list/";
        asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The flag is cleared and the adapter emptied before parsing, so a response that
                // fails to parse leaves an empty list, and listText is reset so paging continues
                // the plain list.
                onSearch = false;
                productDiscountCartRecyclerAdapter.clear();
                listText = "";
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonArrayString = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(jsonArrayString);
                    if (jsonArray.length() > 0) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            String strItem = jsonArray.getString(i);
                            Product productItem = new Product(strItem);
                            if (productDiscountCartRecyclerAdapter.exists(productItem.getUxid())) {
                                productDiscountCartRecyclerAdapter.update(productItem);
                            } else {
                                productDiscountCartRecyclerAdapter.add(productItem);
                            }
                        }
                    }
                    // The raw response is cached only when the whole list parsed without a
                    // JSONException; the same key is used whether or not a category was sent.
                    appPreferences.saveString("discount_cart_product_list", response);
                } catch (JSONException jsonException) {}
                // Runs after the refill, so a queued edit replaces this result with a request for
                // the newest text.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // Only the plain list shows a message on failure; the rows already shown,
                // including any merged from the cache, stay in place.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });
    }

    /**
     * Appends the next page of the plain list. Example: with 20 rows shown, last_count is 20, and
     * a returned row whose uxid is already listed updates that row instead of adding a duplicate.
     * It leaves onSearch, searchPending and listText alone.
     */
    private void productLoadOlder() {
        int count = productDiscountCartRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }

        params.put("last_count", count);

        AppPreferences ap = new AppPreferences(mContext);
        String url = ap.getString("protocolHost", "https://") + "shop.example/staf_api/" + "product/"
                + "product_discount_cart_list/";
        asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A first-page load started after this request, so its rows are dropped and the
                // progress view is left as the newer request set it.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonArrayString = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(jsonArrayString);
                    if (jsonArray.length() > 0) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            String strItem = jsonArray.getString(i);
                            Product productItem = new Product(strItem);
                            if (productDiscountCartRecyclerAdapter.exists(productItem.getUxid())) {
                                productDiscountCartRecyclerAdapter.update(productItem);
                            } else {
                                productDiscountCartRecyclerAdapter.add(productItem);
                            }
                        }
                    }
                } catch (JSONException jsonException) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page only hides the progress view; the rows shown stay as they are.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the first page of matches for key from the search endpoint, with the category filter
     * if set, and bumps mLoadGeneration as productLoad does. Search results are not cached.
     */
    private void productSearch(String key) {
        mLoadGeneration++;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }

        params.put("last_count", 0);
        params.put("search", key);

        AppPreferences ap = new AppPreferences(mContext);
        String url = ap.getString("protocolHost", "https://") + "shop.example/staf_api/" + "product/"
                + "product_discount_cart_search/";
        asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                productDiscountCartRecyclerAdapter.clear();
                // Later pages continue this key, even if the box has changed since.
                listText = key;
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonArrayString = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(jsonArrayString);
                    if (jsonArray.length() > 0) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            String strItem = jsonArray.getString(i);
                            Product productItem = new Product(strItem);
                            if (productDiscountCartRecyclerAdapter.exists(productItem.getUxid())) {
                                productDiscountCartRecyclerAdapter.update(productItem);
                            } else {
                                productDiscountCartRecyclerAdapter.add(productItem);
                            }
                        }
                    }
                } catch (JSONException jsonException) {}
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure clears the flag with no message and keeps the rows shown, which may
                // belong to an earlier query; listText still names that earlier query.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Works like productLoadOlder, but sends key, which is the listText of the last first-page
     * success, to the search endpoint with the adapter size as the offset.
     */
    private void productSearchOlder(String key) {
        int count = productDiscountCartRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }

        params.put("last_count", count);
        params.put("search", key);

        AppPreferences ap = new AppPreferences(mContext);
        String url = ap.getString("protocolHost", "https://") + "shop.example/staf_api/" + "product/"
                + "product_discount_cart_search/";
        asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same stale-page check as in productLoadOlder: a newer first-page load makes this
                // result be dropped.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonArrayString = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(jsonArrayString);
                    if (jsonArray.length() > 0) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            String strItem = jsonArray.getString(i);
                            Product productItem = new Product(strItem);
                            if (productDiscountCartRecyclerAdapter.exists(productItem.getUxid())) {
                                productDiscountCartRecyclerAdapter.update(productItem);
                            } else {
                                productDiscountCartRecyclerAdapter.add(productItem);
                            }
                        }
                    }
                } catch (JSONException jsonException) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a product picker and hands the chosen product to DiscountCartActivity as the same
     * string extra the edit option sends; onResume reloads the list when the user returns.
     */
    private void addProductDiscount() {
        new ProductForDiscountCartSelectModal(mContext).open(new ProductForDiscountCartSelectModal.OnSelect() {
            @Override
            public void onClick(Product product) {
                Intent intent = new Intent(mContext, DiscountCartActivity.class);
                intent.putExtra("product", product.getString());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shows a bottom sheet titled with the product name: edit opens DiscountCartActivity for this
     * product, and delete asks for confirmation and then calls the delete endpoint. Any other
     * choice does nothing.
     */
    private void option(final Product product) {
        final FragmentActivity activity = getActivity();
        new BottomSheet.Builder(activity).title(product.getName())
                .sheet(R.menu.sika_sheet_product_discount_cart).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.edit) {
                    Intent intent = new Intent(mContext, DiscountCartActivity.class);
                    intent.putExtra("product", product.getString());
                    mContext.startActivity(intent);
                } else if (which == R.id.delete) {
                    // Deletion goes ahead only when the login's delete role is exactly "1";
                    // otherwise a toast is shown and no request is sent.
                    if (loginDetail.getRoleDelete().equals("1")) {
                        new Confirm(mContext).open("YA", "TIDAK", "Hapus diskon untuk " + product.getName() + " ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

                                asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));

                                RequestParams params = new RequestParams();
                                // Only the product's uxid is sent, and the server's status decides
                                // whether the row is removed.
                                params.put("product_uxid", product.getUxid());

                                AppPreferences ap = new AppPreferences(mContext);
                                String url = ap.getString("protocolHost", "https://") + "shop.example/staf_api/" + "product/"
                                        + "product_discount_cart_delete/";
                                asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        progressView.setVisibility(View.GONE);
                                        String response = new String(responseBody);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // The message is read in its own try, so a response
                                            // without one still has its status checked.
                                            try {
                                                String message = jsonObject.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException jsonException) {}

                                            // A missing status throws and is swallowed, so the row
                                            // stays; only status OK removes it, and the empty
                                            // image appears when that was the last row.
                                            String status = jsonObject.getString("status");
                                            if (status.equals("OK")) {
                                                productDiscountCartRecyclerAdapter.delete(product.getUxid());
                                                if (productDiscountCartRecyclerAdapter.getCount() == 0) {
                                                    imageEmpty.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        } catch (JSONException jsonException) {}
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // A failed delete only hides the progress view; the row
                                        // stays and no message is shown.
                                        progressView.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onNo() {

                            }
                        });

                    } else {
                        Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }).show();
    }
}
