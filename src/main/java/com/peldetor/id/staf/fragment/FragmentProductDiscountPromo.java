/*
 * Shows staff the products that carry a promo discount and lets them filter, search, scan, add,
 * edit and delete those discounts. A first page comes from productLoad (the plain list, drawn
 * first from the cached last response) or from productSearch (a text search), each narrowed by the
 * picked category when there is one. Scrolling appends further pages through productLoadOlder or
 * productSearchOlder, and listText decides which. The text watcher, the category picker, the
 * barcode scanner, onResume and the add form all reload through these methods, while the bottom
 * sheet edits or deletes a single row. Shared fields tie this together: onSearch and searchPending
 * queue one search behind a first-page request still out, and mLoadGeneration lets page requests
 * for an older query be dropped.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import com.peldetor.id.staf.adapter.ProductDiscountPromoRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.ProductDiscountPromoForm;
import com.peldetor.id.staf.controller.ProductForDiscountPromoSelectModal;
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
 * The lifecycle drives the loading: onActivityCreated enables the options menu, onCreateView wires
 * the views and starts the first load, and onResume loads again for the current text.
 */
public class FragmentProductDiscountPromo extends Fragment {
    /**
     * Activity context, taken in onCreate and again in onCreateView; used for preferences, cookie
     * stores, dialogs and toasts.
     */
    Context mContext;
    /**
     * Preferences store read for the login detail, the host prefix and the cached list, and
     * written with the last list response that parsed.
     */
    AppPreferences appPreferences;
    /**
     * Parsed from the login_detail JSON string in onCreateView; its delete role decides whether
     * the delete option may send anything.
     */
    LoginDetail loginDetail;
    ProgressView progressView;
    ImageView imageEmpty;
    EditText edtSearch;
    Button buttonCategory;
    ProductDiscountPromoRecyclerAdapter productDiscountPromoRecyclerAdapter;
    /**
     * Trimmed text of the search box, kept current by the watcher's onTextChanged; empty means the
     * plain list is wanted.
     */
    String searchText = "";
    /**
     * Category filter; empty means no filter, and only a non-empty value is sent as category_name.
     */
    String mCategoryName = "";
    /**
     * True while a first-page request started from the watcher, runPendingSearch or onCreateView
     * waits for its answer; both success and failure clear it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true, so the latest text is loaded once that
     * request ends instead of one request per keystroke.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Bumped by each first-page load or search; page requests remember the value they started with
     * and drop their answer if it has changed since.
     */
    int mLoadGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so the add item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_product_discount_promo, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the add item has an action, opening the product picker that starts a new discount;
        // true is returned for every item.
        if (id == R.id.menu_add) {
            addProductDiscount();
        }
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // The login detail is rebuilt from preferences each time the view is built.
        appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailJson);

        /** set action bar title **/
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Diskon Promo");

        View view = inflater.inflate(R.layout.sika_f_fragment_product_discount_promo, container, false);
        // The root is stretched to fill its parent whatever the layout file sets.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        /** assign view **/
        progressView = (ProgressView) view.findViewById(R.id.progressView);
        imageEmpty = (ImageView) view.findViewById(R.id.imageEmpty);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        // The keyboard's search key loads at once for the current text, without going through the
        // onSearch queue.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
                    }
                    handled = true;
                }

                return handled;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only stores the text; the load itself waits for afterTextChanged.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With no first-page request out, one starts for the new text; otherwise the text
                // is only marked pending. Typing "ab" quickly: "a" starts a search and sets
                // onSearch, "b" sets searchPending, and when the answer for "a" arrives
                // runPendingSearch searches "ab".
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
        // Its text shows the picked category and is set back to PILIH KATEGORI whenever the filter
        // is cleared.
        buttonCategory = (Button) view.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's callbacks run after the user chooses; onClose leaves text, category
                // and list as they were.
                CategoryProductPickModal categoryProductPickModal = new CategoryProductPickModal(mContext);
                categoryProductPickModal.select(new CategoryProductPickModal.OnSelect() {
                    @Override
                    public void onClick(Category _category) {
                        // Choosing a category keeps the current search text and searches it within
                        // the category, so paging follows the same search.
                        mCategoryName = _category.getName();
                        buttonCategory.setText(mCategoryName);
                        loadForSearchText();
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onAll() {
                        // The text and category are reset before setText so the watcher, if it
                        // fires, sees an empty search and loads the list without the old category.
                        mCategoryName = "";
                        searchText = "";
                        edtSearch.setText("");
                        buttonCategory.setText("PILIH KATEGORI");
                        productLoad();
                    }
                });
            }
        });
        ImageButton buttonBarcode = (ImageButton) view.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                barcodeScanner.open("CloudFragmentProductDiscountPromo", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String code) {
                        // The scanned code becomes both the search text and the box text, and is
                        // searched at once.
                        searchText = code;
                        edtSearch.setText(code);
                        productSearch(searchText);
                    }
                });
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging follows the query of the first page shown, not text typed since.
                if (TextUtils.isEmpty(listText)) {
                    productLoadOlder();
                } else {
                    productSearchOlder(listText);
                }
            }
        });
        // The adapter starts empty; every loader fills it by uxid through exists, update and add.
        productDiscountPromoRecyclerAdapter = new ProductDiscountPromoRecyclerAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(productDiscountPromoRecyclerAdapter);
        // Tapping a row opens the edit and delete sheet for that product.
        productDiscountPromoRecyclerAdapter.setOnItemClickListener(new ProductDiscountPromoRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product _product) {
                option(_product);
            }
        });

        // The first load when the view is built. onResume loads again, so returning from another
        // screen refreshes the list.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        productLoad();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again for whatever text is in the box, within the picked category, so the list
        // shows fresh data for the same query after another screen or a form.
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
     * Runs at the end of every first-page answer, success or failure, after onSearch has been
     * cleared. It clears the pending mark and sets onSearch again before loading, so text typed
     * during this new request is queued the same way; with nothing pending it does nothing.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    /**
     * Loads the first page of the plain list. It bumps the generation first so any page request
     * still out for the previous list is ignored. The cached copy of the last parsed answer is
     * merged into the adapter before the request, so rows show at once and also stay when the
     * request fails; a cache that does not parse is skipped by the empty catch.
     */
    private void productLoad () {
        mLoadGeneration++;
        String productListDiskonPromo = appPreferences.getString("discount_promo_product_list", "");
        if (!TextUtils.isEmpty(productListDiskonPromo)) {
            try {
                JSONObject rootJSONObject = new JSONObject(productListDiskonPromo);
                String productListString = rootJSONObject.getString("product_list");
                JSONArray productJSONArray = new JSONArray(productListString);
                if (productJSONArray.length() > 0) {
                    for (int i = 0; i < productJSONArray.length(); i++) {
                        String productJsonString = productJSONArray.getString(i);
                        Product product = new Product(productJsonString);
                        // Rows are merged by uxid, so laying the cache onto an adapter that
                        // already holds rows, as on onResume, updates them instead of adding them
                        // twice.
                        if (productDiscountPromoRecyclerAdapter.exists(product.getUxid())) {
                            productDiscountPromoRecyclerAdapter.update(product);
                        } else {
                            productDiscountPromoRecyclerAdapter.add(product);
                        }
                    }
                    // Shown when the cached list holds no products, hidden when it holds any.
                    imageEmpty.setVisibility(View.GONE);
                } else {
                    imageEmpty.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {

            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // The category is sent only when one is picked; last_count 0 marks a first page, while the
        // page methods send the count of rows already held.
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", 0);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/product/product_discount_promo_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The adapter is cleared only once the answer arrives, so cached rows stay until
                // they are replaced; listText is emptied so later pages come from
                // productLoadOlder.
                onSearch = false;
                // called when response HTTP status is "200 OK"
                productDiscountPromoRecyclerAdapter.clear();
                listText = "";
                progressView.setVisibility(View.GONE);
                //Receiving JSON data from server
                String rs = new String(response);
                //Parsing existing JSON data
                try {
                    JSONObject rootJsonObject = new JSONObject(rs);
                    String productListString = rootJsonObject.getString("product_list");
                    JSONArray productJSONArray = new JSONArray(productListString);
                    if (productJSONArray.length() > 0) {
                        for (int i = 0; i < productJSONArray.length(); i++) {
                            String productJsonString = productJSONArray.getString(i);
                            Product product = new Product(productJsonString);
                            if (productDiscountPromoRecyclerAdapter.exists(product.getUxid())) {
                                productDiscountPromoRecyclerAdapter.update(product);
                            } else {
                                productDiscountPromoRecyclerAdapter.add(product);
                            }
                        }
                    }
                    // Reached only after the whole list parsed, since a JSONException skips it;
                    // the next productLoad draws this saved answer first.
                    appPreferences.saveString("discount_promo_product_list", rs);
                } catch (JSONException e) {
                }
                // Called after the list is drawn, so text queued during this load replaces it with
                // a new first page.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // Only this plain load shows a connection toast on failure; the cached rows drawn
                // earlier stay on screen.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Appends the next page of the plain list. It sends the adapter's current count as last_count,
     * for example 20 after a first page of 20 rows, and captures the generation so an answer
     * arriving after a new first-page request is dropped. It never touches onSearch, so it neither
     * queues nor releases a pending search.
     */
    private void productLoadOlder () {
        int countData = productDiscountPromoRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", countData);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/product/product_discount_promo_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Example: this page is sent at generation 3, the user types and productSearch
                // moves it to 4; the answer then finds 3 != 4 and returns, so rows of the old list
                // are not added to the search results.
                if (generation != mLoadGeneration) return;
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                //Receiving JSON data from server
                String rs = new String(response);
                //Parsing existing JSON data
                try {
                    JSONObject rootJsonObject = new JSONObject(rs);
                    String productListString = rootJsonObject.getString("product_list");
                    JSONArray productJSONArray = new JSONArray(productListString);
                    if (productJSONArray.length() > 0) {
                        for (int i = 0; i < productJSONArray.length(); i++) {
                            String productJsonString = productJSONArray.getString(i);
                            Product product = new Product(productJsonString);
                            // A row already shown is updated in place, so a page overlapping the
                            // rows on screen does not add duplicates.
                            if (productDiscountPromoRecyclerAdapter.exists(product.getUxid())) {
                                productDiscountPromoRecyclerAdapter.update(product);
                            } else {
                                productDiscountPromoRecyclerAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Loads the first page of results for search, within the picked category if any. Like
     * productLoad it bumps the generation first, but it draws no cached rows and shows no toast on
     * failure.
     */
    private void productSearch (String search) {
        mLoadGeneration++;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", 0);
        params.put("search", search);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"app.example/staf_api/product/product_discount_promo_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The search is recorded in listText only on success, so paging keeps using the
                // text whose results are on screen even if the box has changed since.
                onSearch = false;
                // called when response HTTP status is "200 OK"
                productDiscountPromoRecyclerAdapter.clear();
                listText = search;
                progressView.setVisibility(View.GONE);
                //Receiving JSON data from server
                String rs = new String(response);
                //Parsing existing JSON data
                try {
                    JSONObject rootJsonObject = new JSONObject(rs);
                    String productListString = rootJsonObject.getString("product_list");
                    JSONArray productJSONArray = new JSONArray(productListString);

                    if (productJSONArray.length() > 0) {
                        for (int i = 0; i < productJSONArray.length(); i++) {
                            String productJsonString = productJSONArray.getString(i);
                            Product product = new Product(productJsonString);
                            if (productDiscountPromoRecyclerAdapter.exists(product.getUxid())) {
                                productDiscountPromoRecyclerAdapter.update(product);
                            } else {
                                productDiscountPromoRecyclerAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
                // Runs a search queued while this one was out, such as more letters typed.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                onSearch = false;
                // The list and listText are left as they were, so paging still follows the rows on
                // screen.
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * Appends the next page for search, the text of the first page shown, sending the adapter's
     * count as last_count. The captured generation drops the answer if a new load or search
     * started in the meantime.
     */
    private void productSearchOlder (String search) {
        int countData = productDiscountPromoRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", countData);
        params.put("search", search);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"app.example/staf_api/product/product_discount_promo_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (generation != mLoadGeneration) return;
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                //Receiving JSON data from server
                String rs = new String(response);
                //Parsing existing JSON data
                try {
                    JSONObject rootJsonObject = new JSONObject(rs);
                    String productListString = rootJsonObject.getString("product_list");
                    JSONArray productJSONArray = new JSONArray(productListString);
                    if (productJSONArray.length() > 0) {
                        for (int i = 0; i < productJSONArray.length(); i++) {
                            String productJsonString = productJSONArray.getString(i);
                            Product product = new Product(productJsonString);
                            if (productDiscountPromoRecyclerAdapter.exists(product.getUxid())) {
                                productDiscountPromoRecyclerAdapter.update(product);
                            } else {
                                productDiscountPromoRecyclerAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Opens the product picker, then the discount form for the chosen product. When the form
     * finishes, the category filter is cleared and the plain list is reloaded from its first page.
     */
    private void addProductDiscount () {
        ProductForDiscountPromoSelectModal productForDiscountPromoSelectModal = new ProductForDiscountPromoSelectModal(mContext);
        productForDiscountPromoSelectModal.open(new ProductForDiscountPromoSelectModal.OnSelect() {
            @Override
            public void onClick(Product _product) {
                ProductDiscountPromoForm productDiscountPromoForm = new ProductDiscountPromoForm(mContext);
                productDiscountPromoForm.open(_product, new ProductDiscountPromoForm.OnProduct() {
                    @Override
                    public void onFinish(Product _product) {
                        mCategoryName = "";
                        buttonCategory.setText("PILIH KATEGORI");
                        productLoad();
                    }
                });
            }
        });
    }

    /**
     * Shows a bottom sheet titled with the product name whose items come from the sheet menu; the
     * chosen item id picks edit or delete.
     */
    private void option (final Product product) {
        FragmentActivity activity = getActivity();
        BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                .title(product.getName())
                .sheet(R.menu.sika_sheet_product_discount_promo);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Editing replaces the row with the product the form returns, without
                    // reloading the list.
                    case R.id.edit:
                        ProductDiscountPromoForm productDiscountPromoForm = new ProductDiscountPromoForm(mContext);
                        productDiscountPromoForm.open(product, new ProductDiscountPromoForm.OnProduct() {
                            @Override
                            public void onFinish(Product _product) {
                                productDiscountPromoRecyclerAdapter.update(_product);
                            }
                        });
                        break;
                    case R.id.delete:
                        // Delete goes ahead only when the login's delete role equals the string
                        // "1"; otherwise a toast refuses and no request is sent.
                        if (loginDetail.getRoleDelete().equals("1")) {
                            Confirm confirm = new Confirm(mContext);
                            // The user must confirm before the request is sent; choosing no does
                            // nothing.
                            confirm.open("YA", "TIDAK", "Hapus diskon untuk " +product.getName()+" ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.setCookieStore(new PersistentCookieStore(mContext));
                                    RequestParams params = new RequestParams();
                                    // Only the product's uxid is sent to identify the discount.
                                    params.put("product_uxid", product.getUxid());
                                    client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/product/product_discount_promo_delete/", params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // called before request is started
                                            progressView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                            // called when response HTTP status is "200 OK"
                                            progressView.setVisibility(View.GONE);
                                            //Receiving JSON data from server
                                            String rs = new String(response);
                                            //Parsing existing JSON data
                                            try {
                                                JSONObject rootJsonObject = new JSONObject(rs);
                                                // A missing message is swallowed by this inner
                                                // catch, so the status check below still runs.
                                                try {
                                                    String message = rootJsonObject.getString("message");
                                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) { }

                                                String status = rootJsonObject.getString("status");
                                                // The row is removed only when status is OK; any
                                                // other status leaves the list as it is, with the
                                                // returned message already shown. Removing the last
                                                // row shows the empty image.
                                                if (status.equals("OK")) {
                                                    productDiscountPromoRecyclerAdapter.delete(product.getUxid());
                                                    if (productDiscountPromoRecyclerAdapter.getCount() == 0) {
                                                        imageEmpty.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                            }
                                        }

                                        // A failed delete only hides the progress view; the row
                                        // stays in the list.
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                                            progressView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {
                                            // called when request is retried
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
                        break;
                }
            }
        }).show();
    }
}
