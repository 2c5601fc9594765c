/*
 * Shows the products flagged for stock monitoring in a scrolling list, which the user can narrow
 * by search text, barcode or category, and lets the user add, adjust, inspect or remove monitored
 * products. Each first page is a POST with last_count 0 to the list endpoint when there is no
 * text, or to the search endpoint when there is text; it clears the adapter before filling it.
 * Scrolling then appends further pages with last_count set to the rows already shown. The fields
 * onSearch and searchPending collapse typing into one request at a time, listText ties paging to
 * the query on screen, and mLoadGeneration drops stale pages.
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
import com.peldetor.id.staf.adapter.StockRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.ProductForMonitorSelectModal;
import com.peldetor.id.staf.controller.StockHistoryForm;
import com.peldetor.id.staf.controller.StockOpnameForm;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageReceiver;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mybroadcast.OnMessage;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.Loading;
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

public class FragmentProductStockMonitor extends Fragment {

    /**
     * Used for every dialog, HTTP cookie store and preference read; it is taken from the hosting
     * activity in both onCreate and onCreateView.
     */
    Context mContext;
    ProgressView progressView;
    StockRecyclerAdapter stockRecyclerAdapter;
    EditText edtSearch;
    ImageView imageEmpty;

    /**
     * Trimmed text of the search box, kept current by the text watcher and overwritten by barcode
     * scans, broadcast scans and the all-categories choice. Empty selects the list endpoint
     * instead of the search endpoint.
     */
    String searchText = "";
    /**
     * Sent as category_name with every list and search request, first pages and later pages alike;
     * when empty the parameter is left out entirely rather than sent blank.
     */
    String mCategoryName = "";
    AppMessageReceiver appMessageReceiver;
    /**
     * True while a first-page request is in flight, so the text watcher sends nothing new. Every
     * first-page response clears it, whether it succeeds or fails, before runPendingSearch is
     * checked.
     */
    boolean onSearch = false;
    /**
     * Marks that the text changed while a request was in flight; runPendingSearch consumes it once
     * so only the latest text is sent, however many keystrokes arrived meanwhile.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Bumped by every first-page load or search. Paging requests capture it when sent and ignore
     * their reply if it has moved on. For example, a page request captures 3, the user then
     * searches (now 4), and when the page answers, 3 != 4 so nothing is appended.
     */
    int mLoadGeneration = 0;
    /**
     * Created in onCreateView, so it is only usable after the view exists; the menu handler writes
     * a flag through it.
     */
    AppPreferences appPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the add and data items would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is only created in onCreateView, so it can still be null here; it is
        // reopened on every new view.
        if (appMessageReceiver != null){
            appMessageReceiver.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_product_stock_monitor, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including any that is neither add nor data, so no other
        // handler sees the selection.
        final int id = item.getItemId();
        if (id == R.id.menu_add) {
            // Lets the user pick a product and posts it with product_tags 1. The list changes only
            // when the reply status is OK, and a product already shown is updated in place instead
            // of added twice.
            ProductForMonitorSelectModal productForMonitorSelectModal = new ProductForMonitorSelectModal(mContext);
            productForMonitorSelectModal.open(new ProductForMonitorSelectModal.OnSelect() {
                @Override
                public void onClick(final Product product) {
                    final Loading loading = new Loading(mContext);
                    final AsyncHttpClient myClient = new AsyncHttpClient();
                    myClient.setCookieStore(new PersistentCookieStore(mContext));

                    RequestParams params =  new RequestParams();
                    params.put("product_uxid", product.getUxid());
                    params.put("product_tags", "1"); // ENABLE
                    myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "stock-backend.example/staf_api/product/product_stock_monitor_set/", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // called before request is started
                            loading.show(new Loading.OnLoading() {
                                @Override
                                public void onDismiss() {
                                    // Dismissing the loading dialog cancels every request on this
                                    // client, so the user can back out of a slow call without a
                                    // later reply changing the list.
                                    myClient.cancelAllRequests(true);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // called when response HTTP status is "200 OK"
                            loading.hide();
                            String str = new String(response);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // The message is optional, so a reply without it just shows no
                                // toast. The status is required: if it is missing, the outer catch
                                // skips the adapter change.
                                try {
                                    String message = jsonObject.getString("message");
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                }
                                String status =  jsonObject.getString("status");
                                if (status.equals("OK")){
                                    // Show and Insert Latest Stock Monitor
                                    if (stockRecyclerAdapter.exists(product.getUxid())){
                                        stockRecyclerAdapter.update(product);
                                    }else{
                                        stockRecyclerAdapter.add(product);
                                    }
                                }
                            }catch (JSONException e){}
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            // called when request is retried
                        }

                        // A failed request only closes the dialog; the list stays as it was and no
                        // message is shown.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                            loading.hide();
                        }
                    });

                }
            });
        } else if (id == R.id.menu_data) {
            // Swaps this screen for the stock opname fragment in the content container. It then
            // stores a preference flag recording that the user came from the stock monitor.
            getParentFragmentManager().beginTransaction().replace(R.id.content, new FragmentProductStockOpname()).commit();
            appPreferences.saveBoolean("from_stock_monitor", true);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflaterAndroid, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed here because the preferences, the title sender and the adapter all need a live
        // context before the first load starts.
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Stock Monitor");
        View rootView = layoutInflaterAndroid.inflate(R.layout.sika_f_fragment_product_stock_monitor, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = rootView.findViewById(R.id.progressView);
        imageEmpty = rootView.findViewById(R.id.imageEmpty);
        edtSearch = rootView.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs the query at once without checking or setting onSearch, so
                // it can overlap a request that typing started. Empty text reloads the full list.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    // Do Search Action
                    if (!TextUtils.isEmpty(searchText)){
                        // Search
                        productSearch(searchText);
                    }else{
                        // Load All Data
                        productLoad();
                    }
                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed so text of only spaces counts as empty and loads the full list. This
                // runs before afterTextChanged, so the check there already sees the current
                // keystroke.
                searchText = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only one request starts per in-flight period. Keystrokes typed while it runs
                // still update searchText but send nothing until that request ends; the latest
                // text is sent then.
                if (!onSearch){
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)){
                        // Search
                        productSearch(searchText);
                    }else{
                        // Load All Data
                        productLoad();
                    }
                }else{
                    // For example, typing "a" then "ab" during a load sets this flag twice; when
                    // the load answers, runPendingSearch sends a single search for "ab".
                    searchPending = true;
                }
            }
        });
        final Button buttonCategory = (Button) rootView.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a category picker whose three callbacks are a chosen category, all
                // categories, or a close that leaves everything unchanged.
                CategoryProductPickModal categoryProductPickModal = new CategoryProductPickModal(mContext);
                categoryProductPickModal.select(new CategoryProductPickModal.OnSelect() {
                    @Override
                    public void onClick(Category category) {
                        // Reloads filtered by category, searching any text left in the search
                        // box, so paging follows the same endpoint.
                        mCategoryName = category.getName();
                        buttonCategory.setText(mCategoryName);
                        // The new category goes into every later request through mCategoryName, so
                        // both branches and any paging after them are filtered by it.
                        if (TextUtils.isEmpty(searchText)){
                            productLoad();
                        } else {
                            productSearch(searchText);
                        }
                    }

                    @Override
                    public void onAll() {
                        // Clears both the category and the text, puts back the default button
                        // label, then loads the unfiltered first page.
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
        ImageButton buttonBarcode = (ImageButton)rootView.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                // When a code is scanned, it replaces the search text and is searched at once,
                // even if a request is in flight.
                barcodeScanner.open("CLoudFragmentProductStockMonitor", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String code) {
                        searchText = code;
                        edtSearch.setText(searchText);
                        productSearch(searchText);
                    }
                });
            }
        });
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        // The listener calls onLoadMore as scrolling nears the end of the list; the page number it
        // passes is not used, since the offset comes from the adapter's row count.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging follows the query of the first page shown, not text typed since.
                if (TextUtils.isEmpty(listText)){
                    // Load All Data
                    productLoadOlder();
                }else{
                    // Search
                    productSearchOlder(listText);
                }
            }
        });
        // Starts empty, and the first load fills it. Tapping a row opens the option sheet for that
        // product.
        stockRecyclerAdapter = new StockRecyclerAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(stockRecyclerAdapter);
        stockRecyclerAdapter.setOnItemClickListener(new StockRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                option(product);
            }
        });

        // Receives barcode results broadcast elsewhere in the app. Only type "SCAN" with name
        // "BARCODE" is handled, and its value replaces the current search. It is closed in
        // onDestroyView.
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                if (appMessage.getType().equals("SCAN") && appMessage.getName().equals("BARCODE")){
                    searchText = appMessage.getValue();
                    edtSearch.setText(searchText);
                    productSearch(searchText);
                }
            }
        });

        // First page with no search text and no category.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        productLoad();
        return rootView;
    }

    /**
     * Runs only after a first-page request has ended with text changes queued. It clears the
     * queued flag and marks a new request as in flight, then picks the endpoint by whether
     * searchText is empty, exactly as the text watcher does.
     */
    private void runPendingSearch(){
        if (searchPending && !onSearch){
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)){
                productSearch(searchText);
            }else{
                productLoad();
            }
        }
    }

    /**
     * Fetches the first unfiltered page, or the first page of the chosen category, and replaces
     * the whole list with it. It also records that paging should continue on the list endpoint.
     */
    private void productLoad(){
        // Bumping the generation here makes any paging reply still in flight for the old list be
        // discarded.
        mLoadGeneration++;
        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params =  new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        // An offset of 0 asks for the first page; later pages send the current row count instead.
        params.put("last_count", 0);
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "stock-backend.example/staf_api/product/product_stock_monitor_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                onSearch = false;
                // The adapter is cleared before the reply is parsed, so a reply that fails to
                // parse leaves an empty list.
                stockRecyclerAdapter.clear();
                // An empty listText makes onLoadMore page through the list endpoint rather than
                // the search endpoint.
                listText = "";
                progressView.setVisibility(View.GONE);
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String productList = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(productList);
                    // The empty image is shown only for a parsed reply with no products; if
                    // parsing fails it keeps its previous state.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String stockOFPStr = jsonArray.getString(i);
                            Product stockOFP = new Product(stockOFPStr);
                            // The adapter was just cleared, so this is true only when the same
                            // uxid appears twice in one reply; the later copy then replaces the
                            // earlier one.
                            if (stockRecyclerAdapter.exists(stockOFP.getUxid())){
                                stockRecyclerAdapter.update(stockOFP);
                            }else{
                                stockRecyclerAdapter.add(stockOFP);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    }else{
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException e){}
                // Sends text typed while this load ran; the failure branch does the same, so
                // queued typing is never stranded.
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // Of all the requests here, only this first-page load shows a toast on failure;
                // the list keeps whatever it held.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });
    }

    /**
     * Appends the next page of the list endpoint. For example, with 20 rows shown it sends
     * last_count 20. It neither touches onSearch nor runs queued searches.
     */
    private void productLoadOlder(){
        int lastCount = stockRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;
        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params =  new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "stock-backend.example/staf_api/product/product_stock_monitor_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Returns early when a newer first page was requested after this one was sent; the
                // progress view is then left to that newer request.
                if (generation != mLoadGeneration) return;
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String productList = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(productList);
                    // An empty page appends nothing and leaves the empty image unchanged, so
                    // scrolling past the end only costs a request.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String stockOFPStr = jsonArray.getString(i);
                            Product stockOFP = new Product(stockOFPStr);
                            if (stockRecyclerAdapter.exists(stockOFP.getUxid())){
                                stockRecyclerAdapter.update(stockOFP);
                            }else{
                                stockRecyclerAdapter.add(stockOFP);
                            }
                        }
                    }
                }catch (JSONException e){}
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            // Failure of a page only hides the progress view; it runs whatever the generation is
            // and shows no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Works like productLoad but posts the text as search to the search endpoint, still filtered
     * by any category. On success it records the text it searched, so paging continues that query.
     */
    private void productSearch(String search){
        mLoadGeneration++;
        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params =  new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", 0);
        params.put("search", search);
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "stock-backend.example/staf_api/product/product_stock_monitor_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                onSearch = false;
                stockRecyclerAdapter.clear();
                // Paging uses this value instead of the box's text, so text typed after the search
                // does not mix its rows into this list.
                listText = search;
                progressView.setVisibility(View.GONE);
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String productList = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(productList);
                    // Unlike productLoad, this reply never changes the empty image, whatever its
                    // size.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String stockOFPStr = jsonArray.getString(i);
                            Product stockOFP = new Product(stockOFPStr);
                            if (stockRecyclerAdapter.exists(stockOFP.getUxid())){
                                stockRecyclerAdapter.update(stockOFP);
                            }else{
                                stockRecyclerAdapter.add(stockOFP);
                            }
                        }
                    }
                }catch (JSONException e){}
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // The failure path clears onSearch and runs queued typing just like success, but
                // shows no message.
                runPendingSearch();
            }
        });
    }

    /**
     * Appends the next page of results for the given text, which onLoadMore passes from listText.
     * The offset is the adapter's current row count, so 15 rows shown sends last_count 15.
     */
    private void productSearchOlder(String search){
        int lastCount = stockRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;
        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params =  new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "stock-backend.example/staf_api/product/product_stock_monitor_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Drops the page if a new first-page load or search started after this request was
                // sent.
                if (generation != mLoadGeneration) return;
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String productList = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(productList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String stockOFPStr = jsonArray.getString(i);
                            Product stockOFP = new Product(stockOFPStr);
                            if (stockRecyclerAdapter.exists(stockOFP.getUxid())){
                                stockRecyclerAdapter.update(stockOFP);
                            }else{
                                stockRecyclerAdapter.add(stockOFP);
                            }
                        }
                    }
                }catch (JSONException e){}
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a bottom sheet titled with the product's name, offering history, a stock set form, and
     * removal from monitoring.
     */
    private void option(final Product product) {
        FragmentActivity activity = getActivity();
        new BottomSheet.Builder(activity).title(product.getName()).sheet(R.menu.sika_sheet_product_stock_monitor).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.history) {
                    StockHistoryForm stockHistoryForm = new StockHistoryForm(mContext);
                    stockHistoryForm.open(product);
                } else if (which == R.id.set) {
                    StockOpnameForm stockOpnameForm = new StockOpnameForm(mContext);
                    // The form reports the resulting product; its row is updated if the uxid is
                    // listed, otherwise it is added.
                    stockOpnameForm.set(product, new StockOpnameForm.OnStock() {
                        @Override
                        public void onFinish(Product outStok) {
                            // Show and Insert Latest Stock Opname
                            if (stockRecyclerAdapter.exists(outStok.getUxid())){
                                stockRecyclerAdapter.update(outStok);
                            }else{
                                stockRecyclerAdapter.add(outStok);
                            }
                        }
                    });
                } else if (which == R.id.delete) {
                    Confirm deleteConfirm = new Confirm(mContext);
                    // Removal happens only after the user confirms. It posts product_tags 0 to the
                    // same set endpoint that adding uses.
                    deleteConfirm.open("YA", "TIDAK", "Apakah anda yakin ingin menghilangkan produk "+product.getName()+" dari Stock Monitor ?", new Confirm.OnConfirm() {
                        @Override
                        public void onYes() {
                            // Process
                            final Loading loading = new Loading(mContext);
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            myClient.setCookieStore(new PersistentCookieStore(mContext));

                            RequestParams params =  new RequestParams();
                            params.put("product_uxid", product.getUxid());
                            params.put("product_tags", "0"); // DISABLE
                            // Same request shape as adding, differing only in the tag value and
                            // what is done on an OK reply.
                            myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "stock-backend.example/staf_api/product/product_stock_monitor_set/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // called when response HTTP status is "200 OK"
                                    loading.hide();
                                    String str = new String(response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(str);
                                        try {
                                            String message = jsonObject.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                        }
                                        String status =  jsonObject.getString("status");
                                        // The row is removed by uxid only when the reply status is
                                        // OK; failures or other statuses only close the dialog.
                                        if (status.equals("OK")){
                                            // Remove From Stock Monitor Adapter
                                            stockRecyclerAdapter.delete(product.getUxid());
                                        }
                                    }catch (JSONException e){}
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    // called when request is retried
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                                    loading.hide();
                                }
                            });
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                }
            }
        }).show();
    }

}
