/*
 * Shows a scrolling list of point products from a server, filtered by an optional category and
 * search text, with per-product actions in a bottom sheet. productLoad (cached reply first, then
 * the server) or productSearch fetches the first page. Each bumps mLoadGeneration; on success it
 * clears and refills the adapter, records listText and releases the onSearch gate, then
 * runPendingSearch replays text typed meanwhile. Scrolling appends pages through productLoadOlder
 * or productSearchOlder, which send the row count as offset and drop replies from an older
 * generation. Actions either update one row from the returned product or reload the first page.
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
import com.peldetor.id.staf.adapter.ProductPointRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductForm;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.GoogleImageSearchForm;
import com.peldetor.id.staf.controller.ProductAlbumForm;
import com.peldetor.id.staf.controller.ProductImageForm;
import com.peldetor.id.staf.controller.ProductPointForm;
import com.peldetor.id.staf.controller.StockEditForm;
import com.peldetor.id.staf.controller.StockForm;
import com.peldetor.id.staf.controller.StockHistoryForm;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * A simple {@link Fragment} subclass.
 */
public class FragmentProductPoint extends Fragment {

    /**
     * Host activity, set in onCreate and again in onCreateView; every form, toast, preference
     * store and cookie store here is built from it.
     */
    Context mContext;
    /**
     * Created in onCreateView before the first productLoad, which reads the cached list from it.
     * It holds the stored login detail and the cached list reply under "point_product_list".
     */
    AppPreferences appPreferences;
    /**
     * Parsed from the stored "login_detail" string; only its delete role is read, in option, to
     * allow or refuse deleting a product.
     */
    LoginDetail loginDetail;
    /**
     * Rows are keyed by product uxid: every fill path calls exists, then update or add, so a
     * product appearing twice updates its row instead of adding another.
     */
    ProductPointRecyclerAdapter productPointRecyclerAdapter;
    /**
     * Text of the search box, trimmed on each change, so whitespace-only input counts as empty and
     * selects the plain list.
     */
    String searchText = "";
    /**
     * Empty means no category filter; otherwise it is sent as category_name with every list,
     * search and paging request.
     */
    String mCategoryName = "";
    ProgressView progressView;
    ImageView imageEmpty;
    /**
     * Gate for text-change fetches: true while one started by typing, or the initial load, is in
     * flight. Only the first-page success and failure handlers clear it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while a fetch is gated. It is a single flag, so several edits
     * collapse into one later fetch of the latest searchText.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Counts first-page requests. A paging request captures it and drops its reply if a new first
     * page started since. Example: a page request starts at 3, the user types, productSearch makes
     * it 4, and the reply sees 3 != 4 and appends nothing to the new list.
     */
    int mLoadGeneration = 0;

    public FragmentProductPoint() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView assigns it again, so a view built after re-attachment gets the current
        // activity.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the add item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        //inflate the menu
        inflater.inflate(R.menu.sika_menu_fragment_product_point, menu);

    }

    /**
     * Returns true for every item, so every selection reaches the menu as handled, whatever its
     * id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection

        switch (item.getItemId()) {
            case R.id.menu_add:
                // Opens the create form; after saving, the list is reloaded and an image search is
                // offered.
                addProductPoin();
                break;
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();

        appPreferences = new AppPreferences(mContext);
        // An empty string is passed to LoginDetail when nothing is stored under "login_detail".
        String loginDetailGot = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailGot);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // The title goes to the host through the app's message sender rather than by setting the
        // action bar directly.
        appMessageSender.setActionBarTitle("Produk Poin");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.sika_f_fragment_product_point, container, false);
        // Forces the inflated root to fill its container in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        progressView = (ProgressView) rootView.findViewById(R.id.progressView);
        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);
        final Button buttonCategory = (Button) rootView.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The modal gives three outcomes: pick an existing category, create one, or close.
                // Each ends by reloading the first page with the new filter.
                CategoryProductPickModal categoryInventoryPickModal = new CategoryProductPickModal(mContext);
                categoryInventoryPickModal.open(new CategoryProductPickModal.OnOpen() {
                    @Override
                    public void onClick(Category category) {
                        // Picking or creating a category reloads the first page; a search text
                        // present is searched within the category.
                        mCategoryName = category.getName();
                        buttonCategory.setText(mCategoryName);
                        loadForSearchText();
                    }

                    @Override
                    public void onNew() {
                        // A newly created category becomes the filter right away, as if it had
                        // been picked.
                        CategoryProductForm categoryForm = new CategoryProductForm(mContext);
                        categoryForm.add(new CategoryProductForm.OnCategory() {
                            @Override
                            public void onFinish(Category category) {
                                mCategoryName = category.getName();
                                buttonCategory.setText(mCategoryName);
                                loadForSearchText();
                            }
                        });
                    }

                    @Override
                    public void onClose() {
                        // Closing the picker clears the filter and restores the button's default
                        // label.
                        mCategoryName = "";
                        buttonCategory.setText("PILIH KATEGORI");
                        loadForSearchText();
                    }
                });
            }
        });

        final EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        // The keyboard search key fetches at once from searchText. It neither checks nor sets
        // onSearch, so it can start a fetch while another is in flight; the generation counter
        // still drops stale paging replies.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
                    }
                    // Only the search action is reported handled; other editor actions keep their
                    // default behavior.
                    handled = true;
                }

                return handled;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit before afterTextChanged, so the fetch it starts always sees
                // the latest trimmed text.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This flag lets only one text-change fetch start at a time: edits typed while a
                // load or search is pending are fetched when it ends. The flag is cleared in the
                // success and failure handlers of productLoad and productSearch, so those handlers
                // must keep resetting it or text changes will never fetch again.
                if (!onSearch) {
                    // Set before the request so edits arriving during it fall into the pending
                    // branch instead of starting parallel fetches.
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

        ImageButton btnBarcode = (ImageButton) rootView.findViewById(R.id.buttonBarcode);
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string passed to open is used as given; the result arrives in onComplete.
                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                barcodeScanner.open("CloudFragmentProductPoint", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String result) {
                        searchText = result;
                        // setText runs the TextWatcher, which overwrites searchText with the
                        // trimmed scan and may start or queue a fetch. The next line therefore
                        // searches the trimmed value.
                        edtSearch.setText(searchText);
                        productSearch(searchText);
                    }
                });
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // The scroll listener gets the same layout manager so it can tell from its positions when
        // the end of the list is near.
        recyclerView.setLayoutManager(linearLayoutManager);
        // The scroll listener chooses the next page source from the query of the first page shown,
        // not text typed since, either the filtered or the full list.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(
                linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list

                if (TextUtils.isEmpty(listText)) {
                    productLoadOlder();
                } else {
                    productSearchOlder(listText);
                }

            }
        });

        // The adapter starts empty; the cache or the server reply fills it.
        productPointRecyclerAdapter = new ProductPointRecyclerAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(productPointRecyclerAdapter);
        productPointRecyclerAdapter.setOnItemClickListener(new ProductPointRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                // A tap opens the action sheet for that product.
                option(product);
            }
        });

        FloatingActionButton fabImport = (FloatingActionButton) rootView.findViewById(R.id.fab_import);
        fabImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fabImport.hide();

        // Set before the initial load so text changes during it are queued; productLoad's handlers
        // release the gate.
        onSearch = true;
        productLoad();

        return rootView;
    }

    /** Loads the first page for the text in the box: its search, or the plain list when it is empty. */
    private void loadForSearchText() {
        // Neither checks nor sets onSearch; runPendingSearch sets it before calling, and the
        // category callbacks call it directly.
        if (!TextUtils.isEmpty(searchText)) {
            productSearch(searchText);
        } else {
            productLoad();
        }
    }

    /**
     * Called at the end of both success and failure of the first-page requests, after onSearch is
     * cleared. Example: the user types "ab" during a load; the first edit is queued; the load
     * ends, and one search runs with the latest searchText, "ab".
     */
    private void runPendingSearch() {
        // Both checks are needed: while onSearch is true another fetch is running, and its own
        // handler will call this again when it ends.
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    private void productLoad() {
        // Any page request started before this call now carries an older generation, so its reply
        // is dropped.
        mLoadGeneration++;

        // The cached reply is shown before the server answers. Its one key holds the last list
        // reply stored, whatever category it was requested with.
        String dataJson = appPreferences.getString("point_product_list", "");

        // Cached rows are merged by uxid. A parse error is swallowed and leaves whatever rows were
        // merged before it.
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                JSONObject jsonObject = new JSONObject(dataJson);
                String productSource = jsonObject.getString("product_list");
                JSONArray jsonArray = new JSONArray(productSource);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String productData = jsonArray.getString(i);
                        Product product = new Product(productData);

                        if (productPointRecyclerAdapter.exists(product.getUxid())) {
                            productPointRecyclerAdapter.update(product);
                        } else {
                            productPointRecyclerAdapter.add(product);
                        }
                    }
                }

            } catch (JSONException e) {

            }
        }

        // A new client per request; PersistentCookieStore keeps the session cookies in app
        // storage, so every request here carries the same login session.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // Offset 0 asks for the first page; the paging methods send the current row count instead.
        params.put("last_count", 0);
        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/product/product_point_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Released before anything else so that runPendingSearch at the end sees the gate
                // open.
                onSearch = false;
                // Clearing drops the cached or older rows; the reply alone then fills the list, so
                // products missing from it disappear.
                productPointRecyclerAdapter.clear();
                // Marks the list as unfiltered so scrolling pages through the plain list endpoint.
                listText = "";
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String productSource = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(productSource);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String productData = jsonArray.getString(i);
                            Product product = new Product(productData);

                            if (productPointRecyclerAdapter.exists(product.getUxid())) {
                                productPointRecyclerAdapter.update(product);
                            } else {
                                productPointRecyclerAdapter.add(product);
                            }
                        }

                        // The empty image follows the reply's product count; a parse failure
                        // leaves it as it was.
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }

                    // Reached only when the whole reply parsed, so a malformed reply never
                    // replaces the cache. The outer class name reaches the field past the local
                    // appPreferences that shadows it.
                    FragmentProductPoint.this.appPreferences.saveString("point_product_list", response);

                } catch (JSONException e) {

                }
                // Outside the try, so a queued edit is still replayed after a malformed reply.
                runPendingSearch();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure does not clear the adapter, so the cached or previous rows stay visible
                // under the toast.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext,
                        "Koneksi gagal, silahkan coba beberapa saat lagi",
                        Toast.LENGTH_LONG).show();
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Appends the next page of the plain list. The offset is the number of rows shown: with 20
     * rows the request sends last_count 20.
     */
    private void productLoadOlder() {
        int mCount = productPointRecyclerAdapter.getCount();
        // Captured now; productLoad or productSearch raising the counter before the reply makes it
        // stale.
        final int generation = mLoadGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", mCount);
        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/product/product_point_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale reply returns at once and appends nothing, so rows of an old list never
                // mix into the new one.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String productSource = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(productSource);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String productData = jsonArray.getString(i);
                            Product product = new Product(productData);

                            // Overlap between pages updates existing rows instead of duplicating
                            // them.
                            if (productPointRecyclerAdapter.exists(product.getUxid())) {
                                productPointRecyclerAdapter.update(product);
                            } else {
                                productPointRecyclerAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure only hides the spinner; no rows change and no message is shown.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Like productLoad but against the search endpoint and without any cached reply.
     */
    private void productSearch(String search) {
        // Invalidates page requests still in flight for the previous list.
        mLoadGeneration++;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", 0);
        // The search text goes with the category filter when one is set, so results are limited to
        // that category.
        params.put("search", search);
        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/product/product_point_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                productPointRecyclerAdapter.clear();
                // Stores the text this request was made with, not the box's current text, so
                // paging continues this exact query.
                listText = search;
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String productSource = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(productSource);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String productData = jsonArray.getString(i);
                            Product product = new Product(productData);

                            if (productPointRecyclerAdapter.exists(product.getUxid())) {
                                productPointRecyclerAdapter.update(product);
                            } else {
                                productPointRecyclerAdapter.add(product);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
                // Outside the try, so a queued edit runs even after a malformed reply.
                runPendingSearch();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure shows no message and keeps the previous rows; only the gate and spinner
                // are reset.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Appends the next search page. The caller passes listText, the query of the first page shown,
     * and the offset is the current row count.
     */
    private void productSearchOlder(String search) {
        int mCount = productPointRecyclerAdapter.getCount();
        // A reply is dropped if a new first page started since this request.
        final int generation = mLoadGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", mCount);
        params.put("search", search);
        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/product/product_point_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String productSource = jsonObject.getString("product_list");
                    JSONArray jsonArray = new JSONArray(productSource);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String productData = jsonArray.getString(i);
                            Product product = new Product(productData);

                            if (productPointRecyclerAdapter.exists(product.getUxid())) {
                                productPointRecyclerAdapter.update(product);
                            } else {
                                productPointRecyclerAdapter.add(product);
                            }
                        }

                    }

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure only hides the spinner; the list keeps its rows.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * After the create form finishes, the list reloads and an image search keyed by the new
     * product's name is offered; the chosen image URL is posted to the server for that product.
     */
    private void addProductPoin() {
        ProductPointForm productInventoryForm = new ProductPointForm(mContext);
        productInventoryForm.add(new ProductPointForm.OnProduct() {
            @Override
            public void onFinish(final Product product) {
                // Reloads without touching the onSearch gate; the new product arrives through the
                // reply.
                productLoad();

                GoogleImageSearchForm googleImageSearchForm = new GoogleImageSearchForm(mContext);
                // Searches by product name here; the sheet's image action searches by product code
                // instead.
                googleImageSearchForm.open(product.getName(), new GoogleImageSearchForm.OnSelect() {
                    @Override
                    public void onImage(String result) {
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setCookieStore(new PersistentCookieStore(mContext));
                        RequestParams params = new RequestParams();
                        // The uxid of the product returned by the form ties the image to that
                        // product.
                        params.put("product_uxid", product.getUxid());
                        params.put("image_url", result);
                        AppPreferences appPreferences = new AppPreferences(mContext);
                        client.post(appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/product/product_photo_add_url/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                progressView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                progressView.setVisibility(View.GONE);
                                String response = new String(responseBody);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    try {
                                        // Replaces the row with the product from the reply. When
                                        // the "product" key is missing, the inner catch skips only
                                        // this step and the message is still shown.
                                        String productData = jsonObject.getString("product");
                                        Product product = new Product(productData);
                                        productPointRecyclerAdapter.update(product);
                                    } catch (JSONException e) {

                                    }

                                    try {
                                        // The server's message is shown as given whenever the
                                        // reply has one.
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(mContext,message,
                                                Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {

                                    }

                                    try {
                                        String statusOK = jsonObject.getString("status");

                                        if (statusOK.equals("OK")) {

                                        }

                                    } catch (JSONException e) {

                                    }

                                } catch (JSONException e) {

                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Failure only hides the spinner; no message is shown.
                                progressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onRetry(int retryNo) {

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds the action sheet for one product. Each case gets the tapped menu id in which and
     * opens the matching form; results either update that product's row or reload the whole first
     * page.
     */
    private void option(final Product product) {
        FragmentActivity activity = getActivity();
        new BottomSheet.Builder(activity).title(product.getName()).sheet(R.menu.sika_sheet_product_point).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Stock increase; the form returns the updated product, which replaces its row
                    // by uxid.
                    case R.id.plus:
                        StockForm stockForm = new StockForm(mContext);
                        stockForm.plus(product, new StockForm.OnStock() {
                            @Override
                            public void onFinish(Product product) {
                                productPointRecyclerAdapter.update(product);
                            }
                        });
                        break;
                    // Stock decrease, handled the same way as the increase.
                    case R.id.minus:
                        StockForm stockFormMin = new StockForm(mContext);
                        stockFormMin.minus(product, new StockForm.OnStock() {
                            @Override
                            public void onFinish(Product product) {
                                productPointRecyclerAdapter.update(product);
                            }
                        });
                        break;
                    case R.id.edit:
                        StockEditForm stockEditForm = new StockEditForm(mContext);
                        stockEditForm.open(product, new StockEditForm.OnStock() {
                            @Override
                            public void onFinish(Product product) {
                                productPointRecyclerAdapter.update(product);
                            }
                        });
                        break;
                    // Edits the product's details; the updated product from the form replaces its
                    // row.
                    case R.id.edit_product:
                        ProductPointForm productPointForm = new ProductPointForm(mContext);
                        productPointForm.edit(product, new ProductPointForm.OnProduct() {
                            @Override
                            public void onFinish(Product product) {
                                productPointRecyclerAdapter.update(product);
                            }
                        });
                        break;
                    // The image form returns no product, so the whole first page is reloaded to
                    // show the change.
                    case R.id.edit_image:
                        ProductImageForm productImageForm = new ProductImageForm(mContext);
                        productImageForm.open(product, new ProductImageForm.OnImage() {
                            @Override
                            public void onFinish() {
                                productLoad();
                            }
                        });
                        break;
                    // The album form also returns nothing, so the list reloads as for the image
                    // edit.
                    case R.id.edit_photo:
                        ProductAlbumForm productAlbumForm = new ProductAlbumForm(mContext);
                        productAlbumForm.open(product, new ProductAlbumForm.OnEdit() {
                            @Override
                            public void onFinish() {
                                productLoad();
                            }
                        });
                        break;
                    case R.id.edit_gimage:
                        GoogleImageSearchForm googleImageSearchForm = new GoogleImageSearchForm(mContext);
                        // Searches by product code, unlike the name used after creating a product.
                        googleImageSearchForm.open(product.getCode(), new GoogleImageSearchForm.OnSelect() {
                            @Override
                            public void onImage(String result) {
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.setCookieStore(new PersistentCookieStore(mContext));
                                RequestParams params = new RequestParams();
                                // The uxid comes from the sheet's product, captured as final by
                                // the nested callbacks.
                                params.put("product_uxid", product.getUxid());
                                params.put("image_url", result);
                                AppPreferences appPreferences = new AppPreferences(mContext);
                                client.post(appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/product/product_photo_add_url/", params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // called before request is started
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        progressView.setVisibility(View.GONE);
                                        String response = new String(responseBody);
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            try {
                                                String productData = jsonObject.getString("product");
                                                // This local product shadows the sheet's product
                                                // within the try; the row is found again by the uxid
                                                // in the reply.
                                                Product product = new Product(productData);
                                                productPointRecyclerAdapter.update(product);
                                            } catch (JSONException e) {

                                            }

                                            try {
                                                String message = jsonObject.getString("message");
                                                Toast.makeText(mContext,message,
                                                        Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {

                                            }

                                            try {
                                                String statusOK = jsonObject.getString("status");

                                                if (statusOK.equals("OK")) {

                                                }

                                            } catch (JSONException e) {

                                            }

                                        } catch (JSONException e) {

                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        progressView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {

                                    }
                                });
                            }
                        });
                        break;
                    case R.id.history:
                        StockHistoryForm stockHistoryForm = new StockHistoryForm(mContext);
                        // History is view-only, so no callback or list update follows.
                        stockHistoryForm.open(product);
                        break;
                    case R.id.delete:
                        // Only the exact string "1" grants delete rights; any other value shows
                        // the refusal toast and no request is sent.
                        if (loginDetail.getRoleDelete().equals("1")) {
                            Confirm confirm = new Confirm(mContext);
                            confirm.open("YA", "TIDAK", "Anda yakin ingin hapus " + product.getName()
                                    + " ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.setCookieStore(new PersistentCookieStore(mContext));
                                    RequestParams params = new RequestParams();
                                    // Only the uxid is sent; the server picks the product to
                                    // delete from it.
                                    params.put("product_uxid", product.getUxid());
                                    AppPreferences appPreferences = new AppPreferences(mContext);
                                    client.post(appPreferences.getString("protocolHost", "https://") + "api.example/staf_api/product/product_delete/", params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // called before request is started
                                            progressView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            progressView.setVisibility(View.GONE);
                                            String response = new String(responseBody);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                try {
                                                    String message = jsonObject.getString("message");
                                                    Toast.makeText(mContext,message,
                                                            Toast.LENGTH_LONG).show();
                                                } catch (JSONException e) {

                                                }

                                                try {
                                                    String statusOK = jsonObject.getString("status");

                                                    // The row is removed only when the server reports
                                                    // "OK"; its message is shown either way.
                                                    if (statusOK.equals("OK")) {
                                                        productPointRecyclerAdapter.delete(product.getUxid());

                                                        // Removing the last row shows the empty-list image,
                                                        // matching what an empty list reply shows.
                                                        if (productPointRecyclerAdapter.getCount() == 0) {
                                                            imageEmpty.setVisibility(View.VISIBLE);
                                                        }
                                                    }

                                                } catch (JSONException e) {

                                                }

                                            } catch (JSONException e) {

                                            }

                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // Failure hides the spinner and leaves the row in
                                            // place.
                                            progressView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {

                                        }
                                    });
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                        } else {
                            Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }).show();
    }

}
