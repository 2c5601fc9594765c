/*
 * Shows a paged, filterable list of goods products for staff. It fills a RecyclerView adapter
 * first from a list cached in preferences and then from POST requests to list and search
 * endpoints, narrowed by a chosen category name when one is set. Typing, the search key, barcode
 * scans from the button or from broadcast messages, and category picks each start a first-page
 * load, which clears and refills the adapter on success. Scrolling then fetches further rows,
 * sending the adapter's row count as last_count. The fields onSearch and searchPending allow only
 * one typing-driven first-page request at a time, and mLoadGeneration lets paging responses that
 * belong to an older first page be dropped.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ProductGoodsRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductForm;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.GoogleImageSearchForm;
import com.peldetor.id.staf.controller.LoadingView;
import com.peldetor.id.staf.controller.ProductAlbumForm;
import com.peldetor.id.staf.controller.ProductGoodsForm;
import com.peldetor.id.staf.controller.ProductImageForm;
import com.peldetor.id.staf.controller.StockForm;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageReceiver;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mybroadcast.OnMessage;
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

public class FragmentProductGoods extends Fragment {

    /**
     * Created in onCreateView and used there before productLoad runs, because productLoad reads
     * the cached list through it. It also holds the saved login detail string.
     */
    AppPreferences appPreferences;
    /**
     * Built from the saved "login_detail" string; its getRoleDelete value must equal "1" for the
     * delete option to send a request.
     */
    LoginDetail loginDetail;
    /**
     * Shown in onStart of every request this fragment sends, and hidden again in that request's
     * success or failure handler.
     */
    ProgressView progressView;
    /**
     * Its visibility is set only by the cached list read in productLoad and by a delete that
     * leaves the adapter with no rows.
     */
    ImageView imageEmpty;
    /**
     * Set to the hosting activity in onCreate and again in onCreateView; every form, dialog, toast
     * and cookie store here is built from it.
     */
    Context mContext;
    /**
     * The single list model for the screen. First-page responses clear it, while paging, cache
     * reads, stock results and edits insert or update rows by uxid.
     */
    ProductGoodsRecyclerAdapter productGoodsRecyclerAdapter;
    /**
     * Always holds the trimmed search text. Empty means the list endpoint is used, not the search
     * endpoint, for first pages.
     */
    String searchText = "";
    /**
     * Empty means no category filter. A non-empty value is sent as category_name on every list,
     * search and paging request, and it is passed to the add form.
     */
    String mCategoryName = "";
    /**
     * True while a first-page request started by typing or at view creation is in flight. Each
     * first-page success or failure handler sets it back to false.
     */
    boolean onSearch = false;
    /**
     * Records that the text changed while onSearch was true; runPendingSearch consumes it once the
     * running request answers.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Incremented by every first-page load. Paging requests capture it when sent and drop their
     * response if it has changed, e.g. a page request sent at 3 is ignored when a new search has
     * raised it to 4, so rows from the old query are not appended to the new one.
     */
    int mLoadGeneration = 0;
    /**
     * Kept as a field so onDestroyView can close it. It is opened in onCreateView and listens for
     * broadcast barcode scans.
     */
    AppMessageReceiver appMessageReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view does not exist yet; onCreateView reads the activity again before building
        // anything.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, so the add menu item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null here when onDestroyView has already closed the receiver.
        if(appMessageReceiver != null){
            appMessageReceiver.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver's handler writes into edtSearch and the adapter of this view, so it is
        // closed together with the view. Nulling it lets onDestroy skip a second close, and the
        // next onCreateView opens a new one.
        if(appMessageReceiver != null){
            appMessageReceiver.close();
            appMessageReceiver = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_product_goods, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the add item has an action. The method returns true for every item, so no item
        // selection is passed on to other handlers.
        switch (id){
            case R.id.menu_add:
                addProductBarang();
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // Must run before productLoad at the end of this method, since productLoad reads the
        // cached list through this field.
        appPreferences = new AppPreferences(mContext);
        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Produk Barang");

        View view = inflater.inflate(R.layout.sika_f_fragment_product_goods, container, false);
        // Makes the inflated root fill its container in both directions.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(layoutParams);

        progressView = (ProgressView)view.findViewById(R.id.progressView);
        imageEmpty = (ImageView)view.findViewById(R.id.imageEmpty);

        // Final so the pick and create callbacks below can change its label to the selected
        // category.
        final Button buttonCategory = (Button)view.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryProductPickModal categoryProductPickModal = new CategoryProductPickModal(mContext);
                // Three outcomes: pick an existing category, create one through a form, or close,
                // which clears the filter. Each one reloads the first page for the current search
                // text.
                categoryProductPickModal.open(new CategoryProductPickModal.OnOpen() {
                    @Override
                    public void onClick(Category category) {
                        mCategoryName = category.getName();
                        buttonCategory.setText(mCategoryName);
                        // Reloads with the new category_name while keeping the typed text, so a
                        // search for "kopi" is repeated inside the chosen category.
                        loadForSearchText();
                    }

                    @Override
                    public void onNew() {
                        CategoryProductForm categoryProductForm = new CategoryProductForm(mContext);
                        categoryProductForm.add(new CategoryProductForm.OnCategory() {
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
                        // An empty name makes every request leave out category_name, which
                        // restores the unfiltered list.
                        mCategoryName = "";
                        buttonCategory.setText("PILIH KATEGORI");
                        loadForSearchText();
                    }
                });
            }
        });

        final EditText edtSearch = (EditText)view.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The search key starts a first-page request directly, without checking onSearch.
                // When two first-page requests overlap, the response that arrives last decides the
                // rows shown.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText)){
                        productSearch(searchText);
                    }else{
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
                // Trimming makes text made only of spaces count as empty, which loads the plain
                // list instead of searching.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only one typing-driven request runs at a time. Text typed while one is pending
                // is still kept in searchText, and it is sent when the response arrives.
                if(!onSearch){
                    onSearch = true;
                    if(!TextUtils.isEmpty(searchText)){
                        productSearch(searchText);
                    }else{
                        productLoad();
                    }
                }else{
                    searchPending = true;
                }
            }
        });

        // The scanner result goes into the search box and runs the barcode search, which also
        // offers a product-library lookup when nothing matches.
        ImageButton buttonBarcode = (ImageButton)view.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                barcodeScanner.open("CloudFragmentProductGoods", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String code) {
                        // searchText is set directly, so a later category change or reload
                        // searches the scanned code too.
                        searchText = code;
                        edtSearch.setText(searchText);
                        productSearchBarcode(code);
                    }
                });
            }
        });

        // A vertical list whose layout manager is shared with the endless scroll listener, which
        // uses it to detect the end of the list.
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The next page follows listText, the query of the first page actually shown, not
        // searchText. Example: if "susu" results are on screen and a search for "sus" is still
        // pending, scrolling fetches more "susu" rows through productSearchOlder.
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(TextUtils.isEmpty(listText)) {
                    productLoadOlder();
                }else{
                    productSearchOlder(listText);
                }
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        // Starts empty; the cached list read at the end of onCreateView is the first data put into
        // it.
        productGoodsRecyclerAdapter = new ProductGoodsRecyclerAdapter(
                mContext,
                new ArrayList<Product>()
        );
        recyclerView.setAdapter(productGoodsRecyclerAdapter);
        // A row tap opens the action sheet for that product.
        productGoodsRecyclerAdapter.setOnItemClickListener(new ProductGoodsRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                option(product);
            }
        });

        FloatingActionButton fabImport = (FloatingActionButton)view.findViewById(R.id.fab_import);
        fabImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fabImport.hide();

        // Listens for broadcast messages for as long as this view exists; it is closed in
        // onDestroyView.
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                // Only messages of type SCAN named BARCODE are handled, and they are treated
                // exactly like a result from the scanner button. Any other message is ignored.
                if(appMessage.getType().equals("SCAN") && appMessage.getName().equals("BARCODE")){
                    String code = appMessage.getValue();
                    searchText = code;
                    edtSearch.setText(searchText);
                    productSearchBarcode(code);
                }
            }
        });

        // Runs after the adapter and listeners exist, because productLoad writes into the adapter
        // and the progress view.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        productLoad();

        return view;
    }

    /**
     * Runs a first-page search for a scanned code, raising the generation like productSearch does.
     * On an empty result it offers a product-library lookup instead of leaving the list silently
     * empty. Unlike productSearch, it does not call runPendingSearch when the response arrives.
     */
    private void productSearchBarcode(final String barcode){
        mLoadGeneration++;
        AsyncHttpClient client = new AsyncHttpClient();
        // A PersistentCookieStore keeps cookies in the context's shared preferences, so cookies
        // saved by earlier requests are sent with this one and any new ones are kept.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // Zero asks for the first page; the paging methods send the adapter's row count instead.
        params.put("last_count", 0);
        params.put("search", barcode);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_goods_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Clearing only on success means a failed scan search leaves the previous rows in
                // place.
                onSearch = false;
                productGoodsRecyclerAdapter.clear();
                // Paging after this result continues the search for the scanned code.
                listText = barcode;
                progressView.setVisibility(View.GONE);

                // The body is decoded with the platform's default charset.
                String s = new String(response);
                JSONObject jItem;
                try {
                    jItem = new JSONObject(s);
                    String product;
                    try {
                        product = jItem.getString("product_list");
                        JSONArray jArray = new JSONArray(product);
                        // An empty product_list is read as "barcode not found". The adapter has
                        // already been cleared, so the list stays empty behind the dialog.
                        if(jArray.length() > 0){
                            for(int o = 0; o < jArray.length(); o++){
                                String jData = jArray.getString(o);
                                Product sArray = new Product(
                                        jData
                                );
                                // A uxid the adapter already reports as existing updates that row,
                                // so a repeated product in the response is not added twice.
                                if(productGoodsRecyclerAdapter.exists(sArray.getUxid())) {
                                    productGoodsRecyclerAdapter.update(sArray);
                                }else{
                                    productGoodsRecyclerAdapter.add(sArray);
                                }
                            }
                        }else{
                            // Choosing yes looks the same code up in the product library. Choosing
                            // no leaves the empty list as it is.
                            Confirm confirm = new Confirm(mContext);
                            confirm.open("YA", "TIDAK", "Barcode tidak ditemukan, Cari di Pustaka Produk?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    libProductInfo(barcode);
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                        }
                    } catch (JSONException e) {
                    }
                } catch (JSONException e) {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /** Loads the first page for the text in the box: its search, or the plain list when it is empty. */
    private void loadForSearchText(){
        // Used by category changes and by queued typing, so both rebuild the first page from the
        // latest trimmed text.
        if(!TextUtils.isEmpty(searchText)){
            productSearch(searchText);
        }else{
            productLoad();
        }
    }

    private void runPendingSearch(){
        // Runs at most one queued search, using whatever searchText holds at that moment. Example:
        // typing "a" sends a request, and "ab" then "abc" arrive while it is pending; after the
        // response, a single search for "abc" runs.
        if(searchPending && !onSearch){
            searchPending = false;
            // Setting onSearch again before sending means typing during this replay is queued in
            // turn instead of starting another request.
            onSearch = true;
            loadForSearchText();
        }
    }

    /**
     * Loads the first page of the unfiltered or category list. It shows cached rows at once, then
     * asks the server; on success it replaces the rows and saves the raw response as the new
     * cache.
     */
    private void productLoad(){
        // Raised before the cache read, so any paging response already in flight is discarded.
        mLoadGeneration++;

        // The cache holds the last successful list response, including one filtered by a category
        // that may no longer be selected.
        String products = appPreferences.getString("goods_product_list", "");
        // Cached rows are merged into whatever the adapter already shows and are not cleared
        // first; the server response clears them.
        if(!TextUtils.isEmpty(products)){
            JSONObject jItem;
            try {
                jItem = new JSONObject(products);
                String product;
                try {
                    product = jItem.getString("product_list");
                    JSONArray jArray = new JSONArray(product);
                    // Only the cache decides the empty image here. A cache with zero rows shows
                    // it, a non-empty one hides it, and a missing or unparsable cache leaves it
                    // unchanged.
                    if(jArray.length() > 0){
                        for(int o = 0; o < jArray.length(); o++){
                            String jData = jArray.getString(o);
                            Product sArray = new Product(
                                    jData
                            );
                            if(productGoodsRecyclerAdapter.exists(sArray.getUxid())) {
                                productGoodsRecyclerAdapter.update(sArray);
                            }else{
                                productGoodsRecyclerAdapter.add(sArray);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    }else{
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                }
            } catch (JSONException e) {
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // First page of the list endpoint.
        params.put("last_count", 0);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_goods_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Cleared before runPendingSearch at the end of this handler, because that method
                // only starts a queued search when onSearch is false.
                onSearch = false;
                productGoodsRecyclerAdapter.clear();
                // An empty listText makes scrolling call productLoadOlder, the list endpoint.
                listText = "";
                progressView.setVisibility(View.GONE);

                String s = new String(response);
                JSONObject jItem;
                try {
                    jItem = new JSONObject(s);
                    String product;
                    try {
                        product = jItem.getString("product_list");
                        JSONArray jArray = new JSONArray(product);
                        if(jArray.length() > 0){
                            for(int o = 0; o < jArray.length(); o++){
                                String jData = jArray.getString(o);
                                Product sArray = new Product(
                                        jData
                                );
                                if(productGoodsRecyclerAdapter.exists(sArray.getUxid())) {
                                    productGoodsRecyclerAdapter.update(sArray);
                                }else{
                                    productGoodsRecyclerAdapter.add(sArray);
                                }
                            }
                        }
                        // Saved only after product_list has parsed as an array, so a response
                        // without a valid list never replaces the cache.
                        appPreferences.saveString("goods_product_list", s);
                    } catch (JSONException e) {
                    }
                } catch (JSONException e) {
                }
                // Replays text typed while this request was in flight.
                runPendingSearch();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // The adapter is not cleared on failure, so the cached rows stay visible behind
                // the message.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Appends the next page of the plain list. It keeps onSearch and listText untouched, so paging
     * never interferes with the typing guard.
     */
    private void productLoadOlder() {

        // The number of rows already shown tells the server where to continue, e.g. 20 after a
        // first page of 20 rows.
        int last_count = productGoodsRecyclerAdapter.getCount();
        // Captured now and compared when the response arrives, so a first-page load started in
        // between makes this page be dropped.
        final int generation = mLoadGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", last_count);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_goods_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A newer first page has been requested since this page was sent, so its rows
                // would belong to another query.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String s = new String(response);
                JSONObject jItem;
                try {
                    jItem = new JSONObject(s);
                    String product;
                    try {
                        product = jItem.getString("product_list");
                        JSONArray jArray = new JSONArray(product);
                        if(jArray.length() > 0){
                            // Rows are added without clearing; a uxid already present updates its
                            // row instead.
                            for(int o = 0; o < jArray.length(); o++){
                                String jData = jArray.getString(o);
                                Product sArray = new Product(
                                        jData
                                );
                                if(productGoodsRecyclerAdapter.exists(sArray.getUxid())) {
                                    productGoodsRecyclerAdapter.update(sArray);
                                }else{
                                    productGoodsRecyclerAdapter.add(sArray);
                                }
                            }
                        }
                    } catch (JSONException e) {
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
            }
        });
    }

    /**
     * Runs a first-page search for the given text. Unlike productLoad it does not read or write
     * the cache. Example: "kopi" is sent as search with last_count 0; on success listText becomes
     * "kopi", and scrolling then calls productSearchOlder("kopi").
     */
    private void productSearch(String string_search){
        // Invalidates paging responses that belong to the previous first page.
        mLoadGeneration++;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", 0);
        params.put("search", string_search);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_goods_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onSearch = false;
                productGoodsRecyclerAdapter.clear();
                // Set only on success, so after a failed search, scrolling keeps paging the query
                // that is still on screen.
                listText = string_search;
                progressView.setVisibility(View.GONE);

                String s = new String(response);
                JSONObject jItem;
                try {
                    jItem = new JSONObject(s);
                    String product;
                    try {
                        product = jItem.getString("product_list");
                        JSONArray jArray = new JSONArray(product);
                        if(jArray.length() > 0){
                            for(int o = 0; o < jArray.length(); o++){
                                String jData = jArray.getString(o);
                                Product sArray = new Product(
                                        jData
                                );
                                if(productGoodsRecyclerAdapter.exists(sArray.getUxid())) {
                                    productGoodsRecyclerAdapter.update(sArray);
                                }else{
                                    productGoodsRecyclerAdapter.add(sArray);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                } catch (JSONException e) {
                }
                // Runs the latest queued text, if any, now that onSearch is false.
                runPendingSearch();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The old rows stay visible after a failure, and no message is shown.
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
     * Appends the next page of the search whose first page is on screen. The caller passes
     * listText, not searchText.
     */
    private void productSearchOlder(String string_search) {

        // The number of rows shown so far is the offset for the next page.
        int last_count = productGoodsRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", last_count);
        params.put("search", string_search);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_goods_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Drops the page if a new first-page load has started since this request was sent.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String s = new String(response);
                JSONObject jItem;
                try {
                    jItem = new JSONObject(s);
                    String product;
                    try {
                        product = jItem.getString("product_list");
                        JSONArray jArray = new JSONArray(product);
                        if(jArray.length() > 0){
                            for(int o = 0; o < jArray.length(); o++){
                                String jData = jArray.getString(o);
                                Product sArray = new Product(
                                        jData
                                );
                                if(productGoodsRecyclerAdapter.exists(sArray.getUxid())) {
                                    productGoodsRecyclerAdapter.update(sArray);
                                }else{
                                    productGoodsRecyclerAdapter.add(sArray);
                                }
                            }
                        }
                    } catch (JSONException e) {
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
            }
        });
    }

    /**
     * Opens the add form, preset with the filtering category when one is set. When the product is
     * saved, the plain list is reloaded and a stock form opens for the new product.
     */
    private void addProductBarang(){

        if(TextUtils.isEmpty(mCategoryName)) {
            ProductGoodsForm productGoodsForm = new ProductGoodsForm(mContext);
            productGoodsForm.add(new ProductGoodsForm.OnProduct() {
                @Override
                public void onFinish(Product product) {
                    // Reloads the first page of the list, even when search text is present, and
                    // sets listText back to empty once it answers.
                    productLoad();
                    StockForm stockForm = new StockForm(mContext);
                    // The product returned by the stock form is inserted, or its row updated, so
                    // the new quantity shows without waiting for the reload.
                    stockForm.plus(product, new StockForm.OnStock() {
                        @Override
                        public void onFinish(Product product) {
                            if (productGoodsRecyclerAdapter.exists(product.getUxid())) {
                                productGoodsRecyclerAdapter.update(product);
                            } else {
                                productGoodsRecyclerAdapter.add(product);
                            }
                        }
                    });
                }
            });
        }else{
            ProductGoodsForm productGoodsForm = new ProductGoodsForm(mContext);
            productGoodsForm.add(mCategoryName, new ProductGoodsForm.OnProduct() {
                @Override
                public void onFinish(Product product) {
                    productLoad();
                    StockForm stockForm = new StockForm(mContext);
                    stockForm.plus(product, new StockForm.OnStock() {
                        @Override
                        public void onFinish(Product product) {
                            if (productGoodsRecyclerAdapter.exists(product.getUxid())) {
                                productGoodsRecyclerAdapter.update(product);
                            } else {
                                productGoodsRecyclerAdapter.add(product);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens a bottom sheet titled with the product's name. Each item either opens a form or sends
     * a request for this product, then refreshes its row or the list.
     */
    private void option(final Product product){
        FragmentActivity thisActivity = getActivity();
        BottomSheet.Builder builder = new BottomSheet.Builder(thisActivity);
        builder.title(product.getName()).sheet(R.menu.sika_sheet_product_goods)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case R.id.edit_product:
                                ProductGoodsForm productGoodsForm = new ProductGoodsForm(mContext);
                                // Only the edited product's row is updated; no reload is needed.
                                productGoodsForm.edit(product, new ProductGoodsForm.OnProduct() {
                                    @Override
                                    public void onFinish(Product product) {
                                        productGoodsRecyclerAdapter.update(product);
                                    }
                                });
                                break;
                            case R.id.edit_image:
                                ProductImageForm productImageForm = new ProductImageForm(mContext);
                                // After an image change the whole first page is reloaded through
                                // productLoad, which also resets listText to empty.
                                productImageForm.open(product, new ProductImageForm.OnImage() {
                                    @Override
                                    public void onFinish() {
                                        productLoad();
                                    }
                                });
                                break;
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
                                // The image search is seeded with the product's code. The chosen
                                // URL is sent to the server together with the product's uxid.
                                googleImageSearchForm.open(product.getCode(), new GoogleImageSearchForm.OnSelect() {
                                    @Override
                                    public void onImage(String image_url) {
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                        client.setCookieStore(myCookieStore);
                                        RequestParams params = new RequestParams();
                                        params.put("product_uxid", product.getUxid());
                                        params.put("image_url", image_url);
                                        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_photo_add_url/", params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onStart() {
                                                progressView.setVisibility(View.VISIBLE);
                                            }
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                                progressView.setVisibility(View.GONE);
                                                String s = new String(response);
                                                JSONObject jItem;
                                                try {
                                                    jItem = new JSONObject(s);
                                                    String productResp;
                                                    try {
                                                        // The server returns the updated product under
                                                        // "product", and its row is refreshed from it. When
                                                        // that key is missing, the row is left as it is.
                                                        productResp = jItem.getString("product");
                                                        Product sArray = new Product(
                                                                productResp
                                                        );
                                                        productGoodsRecyclerAdapter.update(sArray);
                                                    } catch (JSONException e) {
                                                    }
                                                    try {
                                                        // The server's message, when present, is shown
                                                        // whether or not a product came back.
                                                        String messageResponse = jItem.getString("message");
                                                        Toast.makeText(mContext, messageResponse, Toast.LENGTH_LONG).show();
                                                    } catch (JSONException e) {
                                                    }
                                                    jItem.getString("status").equals("OK");
                                                } catch (JSONException e) {
                                                }
                                            }
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                                progressView.setVisibility(View.GONE);
                                            }
                                            @Override
                                            public void onRetry(int retryNo) {
                                            }
                                        });
                                    }
                                });
                                break;
                            case R.id.delete:
                                // Delete needs the role flag "1" from the saved login detail; any
                                // other value shows a no-permission message and sends nothing.
                                if(loginDetail.getRoleDelete().equals("1")) {
                                    Confirm confirm = new Confirm(mContext);
                                    confirm.open("YA", "TIDAK", "Anda yakin ingin hapus " + product.getName() + " ?", new Confirm.OnConfirm() {
                                        @Override
                                        public void onYes() {
                                            AsyncHttpClient client = new AsyncHttpClient();
                                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                            client.setCookieStore(myCookieStore);
                                            RequestParams params = new RequestParams();
                                            params.put("product_uxid", product.getUxid());
                                            client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_delete/", params, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onStart() {
                                                    progressView.setVisibility(View.VISIBLE);
                                                }
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                                    progressView.setVisibility(View.GONE);
                                                    String s = new String(response);
                                                    JSONObject jItem;
                                                    try {
                                                        jItem = new JSONObject(s);
                                                        String message;
                                                        try {
                                                            // The message is shown before the status check, so
                                                            // the server's text appears on success and on
                                                            // refusal alike.
                                                            message = jItem.getString("message");
                                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                        } catch (JSONException e) {
                                                        }
                                                        // A missing status throws and is caught below, so
                                                        // the row is kept.
                                                        String status = jItem.getString("status");
                                                        if(status.equals("OK")) {
                                                            productGoodsRecyclerAdapter.delete(product.getUxid());
                                                            // Removing the last row shows the empty image, since
                                                            // no reload follows a delete.
                                                            if(productGoodsRecyclerAdapter.getCount() == 0){
                                                                imageEmpty.setVisibility(View.VISIBLE);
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
                                                }
                                            });
                                        }
                                        @Override
                                        public void onNo() {

                                        }
                                    });
                                }else{
                                    Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Looks a code up in the product library. When the status is OK it opens the add form
     * prefilled with the result, and after saving it reloads the list and opens the stock form, as
     * addProductBarang does.
     */
    private void libProductInfo(final String code){
        // A blocking loading view is used here instead of progressView; it is hidden in both the
        // success and the failure handler.
        final LoadingView loadingView = new LoadingView(mContext);

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("code", code);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"store-backend.example/staf_api/product/product_lib_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadingView.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loadingView.hide();
                String s = new String(response);
                JSONObject jObject;
                try {
                    jObject = new JSONObject(s);
                    try {
                        // A missing status or product_info throws and skips the form, but the
                        // message below is still tried.
                        if(jObject.getString("status").equals("OK")){
                            String product_info = jObject.getString("product_info");
                            final Product product = new Product(product_info);
                            ProductGoodsForm productGoodsForm = new ProductGoodsForm(mContext);
                            productGoodsForm.addFromLib(product, new ProductGoodsForm.OnProduct() {
                                @Override
                                public void onFinish(Product product) {
                                    productLoad();
                                    StockForm stockForm = new StockForm(mContext);
                                    stockForm.plus(product, new StockForm.OnStock() {
                                        @Override
                                        public void onFinish(Product product) {
                                            if (productGoodsRecyclerAdapter.exists(product.getUxid())) {
                                                productGoodsRecyclerAdapter.update(product);
                                            } else {
                                                productGoodsRecyclerAdapter.add(product);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } catch (JSONException e) {
                    }
                    // Any server message is shown whether the lookup succeeded or not, including
                    // when the code was not found.
                    try {
                        String messageResponse = jObject.getString("message");
                        Toast.makeText(mContext, messageResponse, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }
                } catch (JSONException e) {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                loadingView.hide();
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }
}
