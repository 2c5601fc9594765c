/*
 * Shows a paged product list for stock opname that can be narrowed by typed text, a picked
 * category or a scanned barcode, and opens a stock count form for each product. First-page
 * requests (productLoad, productSearch) clear and refill the adapter and bump mLoadGeneration.
 * Scroll paging (productLoadOlder, productSearchOlder) appends rows, using the row count as the
 * offset, and drops its reply if a newer first page has started since. The onSearch and
 * searchPending flags make typing start one request at a time, and runPendingSearch sends the
 * latest text when that request ends. listText records which query produced the rows on screen, so
 * paging asks the list or the search endpoint to match.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.StockRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.StockOpnameForm;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageReceiver;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mybroadcast.OnMessage;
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
 * Stock opname data screen, opened from the "Data" menu of the stock checker and stock monitor.
 * It lists all products with search, category filter, barcode lookup and paged loading, like the
 * stock checker. Tapping a product opens StockOpnameForm for the counted stock; after a save the
 * list is loaded again.
 */
public class FragmentProductStockOpname extends Fragment {
    /**
     * Set from getActivity() in both onCreate and onCreateView. It is used for preferences, cookie
     * stores, dialogs and toasts.
     */
    Context mContext;
    /**
     * Opened in onCreateView to receive SCAN/BARCODE messages and closed in onDestroyView.
     */
    AppMessageReceiver appMessageReceiver;
    AppPreferences appPreferences;
    /**
     * Rows are keyed by product uxid through exists/update/add, so a uxid seen again replaces its
     * row instead of adding one.
     */
    StockRecyclerAdapter stockRecyclerAdapter;
    /**
     * Holds the trimmed text of the search box when the user types. A scanned barcode is stored as
     * received, without trimming.
     */
    String searchText = "";
    /**
     * An empty name means no category filter. All four requests send it as category_name when it
     * is set.
     */
    String mCategoryName = "";
    /**
     * True while a first-page request started by typing or by the initial load is in flight. The
     * callbacks of productLoad and productSearch clear it on both success and failure, even when
     * the request was started by a scan or a save.
     */
    boolean onSearch = false;
    /**
     * Set by the text watcher while onSearch is held. runPendingSearch consumes it after the
     * running request ends.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Counts first-page requests. Each paging request captures the value and ignores its reply if
     * the value has changed. For example, a page request captures 3, the user types, productSearch
     * raises it to 4, and the late page reply is then dropped so old rows are not appended to the
     * new results.
     */
    int mLoadGeneration = 0;
    // True when the screen was opened from the stock monitor, read from the "from_stock_monitor"
    // flag the monitor saves before switching here; otherwise the back menu returns to the checker.
    boolean fromStockMonitor = false;

    /**
     * Shown or hidden only by productLoad, according to whether the unfiltered first page had
     * rows.
     */
    ImageView imageEmpty;
    ProgressView progressView;
    EditText edtSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only keeps the host activity as the context. Views and listeners are set up in
        // onCreateView.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(appMessageReceiver != null){
            // The receiver is closed together with the view because each onCreateView opens a new
            // one. Leaving it open would leave an extra listener touching views that no longer
            // exist.
            appMessageReceiver.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.sika_menu_fragment_product_stock_opname, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();

        // Back replaces the content area with whichever screen opened this one, as recorded in
        // fromStockMonitor when the view was created.
        if (id == R.id.menu_back) {
            if (fromStockMonitor) {
                getParentFragmentManager().beginTransaction().replace(R.id.content, new FragmentProductStockMonitor()).commit();
            } else {
                getParentFragmentManager().beginTransaction().replace(R.id.content, new FragmentProductStockChecker()).commit();
            }
        }

        // Every item is reported as handled, including items other than back.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // Used here only to read and clear the opening flags. The requests build their own
        // AppPreferences to read protocolHost.
        appPreferences = new AppPreferences(mContext);

        // Both flags are cleared once read, so the next opening is decided only by the screen
        // that opens it.
        fromStockMonitor = appPreferences.getBoolean("from_stock_monitor", false);
        appPreferences.saveBoolean("from_stock_monitor", false);
        appPreferences.saveBoolean("from_stock_checker", false);

        AppMessageSender appMessage = new AppMessageSender(mContext);
        // The title is set on every view creation, so returning to this screen restores it.
        appMessage.setActionBarTitle("Data Stock Opname");

        // Inflate the layout for this fragmen
        View view = inflater.inflate(R.layout.sika_f_fragment_product_stock_opname, container, false);
        // The inflated root is forced to match its parent in both dimensions, whatever the layout
        // file sets.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Setup Progress View
        progressView = view.findViewById(R.id.progressView);

        // Setup Image Empty
        imageEmpty = view.findViewById(R.id.imageEmpty);

        // Setup Search EditText
        edtSearch = view.findViewById(R.id.edtSearch);
        // The keyboard search action does not check onSearch, so it can start a request even while
        // one from typing is still running.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed. Returning false lets other actions
                // keep their default behavior.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Do your stuff here, method is called after pressing search button on EditText keyboard
                    if(!TextUtils.isEmpty(searchText)){
                        productSearch(searchText);
                    } else{
                        productLoad();
                    }

                    return true; //always return true in this block
                }
                return false; //always return false in this block
            }
        });
        // The watcher fires for programmatic setText calls as well as typing, which is why the
        // scan and "All" paths set searchText before or around setText.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The trimmed text is stored here and read later by afterTextChanged and the IME
                // search action. An input of only spaces counts as empty and falls back to the
                // full list.
                searchText=charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // onSearch lets only one first-page request start from typing until a response or
                // failure resets it. Keystrokes made while a request is in flight are not sent on
                // their own. The latest trimmed text is sent when that request ends.
                if(!onSearch){
                    // Taken before the request starts. It is released only in that request's
                    // success or failure callback.
                    onSearch = true;
                    if(!TextUtils.isEmpty(searchText)){
                        productSearch(searchText);
                    } else{
                        productLoad();
                    }
                }else{
                    // Only a flag is kept, so any number of keystrokes during one request collapse
                    // into a single follow-up that uses whatever searchText holds at that time.
                    searchPending = true;
                }
            }
        });

        // Setup Button Category
        Button buttonCategory = view.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new picker is built on each click. Its callbacks capture buttonCategory to
                // show the chosen name.
                CategoryProductPickModal categoryProductPickModal = new CategoryProductPickModal(mContext);
                categoryProductPickModal.select(new CategoryProductPickModal.OnSelect() {
                    @Override
                    public void onClick(Category category) {
                        // The search text is kept and searched within the picked category.
                        mCategoryName = category.getName();
                        // The button text doubles as the display of the active filter, and "All"
                        // resets it to the default label.
                        buttonCategory.setText(mCategoryName);

                        // Silahkan tarik data produk dari server
                        loadForSearchText();
                    }

                    // "All" clears both the category and the search text. Setting the text fires
                    // the text watcher, which may start its own productLoad alongside the explicit
                    // call below.
                    @Override
                    public void onAll() {
                        mCategoryName = "";
                        searchText = "";
                        edtSearch.setText(searchText);
                        buttonCategory.setText("PILIH KATEGORI");

                        // Silahkan tarik data produk dari server
                        productLoad();
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }
        });

        // Setup Button Barcode
        ImageButton buttonBarcode = view.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                // The scan result arrives through onComplete with the raw barcode value, which
                // becomes the search text.
                barcodeScanner.open("CLoudFragmentProductStockOpname", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String value) {
                        // searchText is set before setText so the value is current when the
                        // watcher runs. The explicit productSearch makes sure the search runs even
                        // when the watcher is locked by onSearch.
                        searchText = value;
                        edtSearch.setText(value);
                        // A scan with an empty value still goes to productSearch, not productLoad,
                        // because no emptiness check is made here.
                        productSearch(searchText);
                    }
                });
            }
        });

        // Setup RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The listener's page arguments are not used. The offset comes from the adapter count
        // inside the paging methods.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                if(TextUtils.isEmpty(listText)){
                    // Checking listText rather than searchText makes the next page follow the rows
                    // already shown. For example, if "sabun" was searched and the box has since
                    // been edited, paging still asks for more "sabun" results until a new first
                    // page replaces listText.
                    productLoadOlder();
                } else {
                    productSearchOlder(listText);
                }
            }
        });

        // Setup Adapter for Recycler View
        stockRecyclerAdapter = new StockRecyclerAdapter(mContext, new ArrayList<Product>());
        // The adapter starts empty. The first rows come from the productLoad call at the end of
        // onCreateView.
        recyclerView.setAdapter(stockRecyclerAdapter);

        // Listener pada saat items recycler view diklik
        stockRecyclerAdapter.setOnItemClickListener(new StockRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                // A new form is built for each tap and is given the tapped product.
                StockOpnameForm stockOpnameForm = new StockOpnameForm(mContext);
                stockOpnameForm.set(product, new StockOpnameForm.OnStock() {
                    @Override
                    public void onFinish(Product product) {
                        // After a save, the first page is reloaded from the current searchText,
                        // not listText, so it matches what the box shows. This path does not take
                        // onSearch.
                        if(TextUtils.isEmpty(searchText)){
                            productLoad();
                        } else {
                            productSearch(searchText);
                        }
                    }
                });
            }
        });

        // Setup App Message Receiver
        appMessageReceiver = new AppMessageReceiver(mContext);
        // The receiver is closed in onDestroyView, as it is opened on every onCreateView.
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage message) {
                // The receiver reacts only to SCAN/BARCODE messages. It uses the same sequence as
                // the barcode button.
                if(message.getType().equals("SCAN")){
                    // Both the type and the name must match. Any other message is ignored.
                    if(message.getName().equals("BARCODE")) {
                        String value = message.getValue();

                        // As with the camera scan, searchText is set before setText so that the
                        // watcher, if it fires, sees the scanned value.
                        searchText = value;

                        edtSearch.setText(searchText);
                        productSearch(searchText);
                    }
                }
            }
        });

        // Silahkan tarik data produk dari server
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        // Runs on every view creation, so coming back to this screen always reloads the unfiltered
        // first page. The category and search text start empty.
        productLoad();

        return view;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Loads the first page for the text in the box: its search, or the plain list when it is empty. */
    private void loadForSearchText(){
        // Chooses the endpoint the same way as the search action and the text watcher: the search
        // endpoint for non-empty text, otherwise the plain list.
        if(!TextUtils.isEmpty(searchText)){
            productSearch(searchText);
        }else{
            productLoad();
        }
    }

    /**
     * Runs only when a change arrived during the last request and no request holds the lock. It
     * clears the flag and takes the lock again before loading, so the follow-up is itself
     * serialized. Both first-page methods call it at the end of success and failure.
     */
    private void runPendingSearch(){
        if(searchPending && !onSearch){
            searchPending = false;
            onSearch = true;
            loadForSearchText();
        }
    }

    /**
     * Requests the first page without search text, filtered only by mCategoryName. A successful
     * reply replaces the whole list.
     */
    private void productLoad(){
        // Bumped before the request so that paging replies already in flight are dropped when they
        // return.
        mLoadGeneration++;
        // Get data dari server dengan AsyncHttpClient
        AsyncHttpClient myClient = new AsyncHttpClient();
        // The persistent cookie store sends the cookies kept from earlier requests, so the server
        // sees the same session as the rest of the app.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        // The category filter is sent only when one is chosen. An empty name means all categories.
        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }

        // 0 asks for the first page; paging requests send the current row count instead.
        params.put("last_count", 0);

        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_for_stock_history_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Clearing onSearch first re-enables the text watcher, so further typing can start
                // a new request. This happens before parsing, so a malformed response still
                // unlocks search.
                onSearch = false;
                // The list is cleared before parsing, so a reply that does not parse leaves the
                // list empty rather than showing the previous rows.
                stockRecyclerAdapter.clear();
                // Resetting listText sends the next scroll page to the list endpoint instead of
                // the search endpoint.
                listText = "";
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // "product_list" is read as a string and parsed again as an array. Each
                    // element is also taken as a string and passed to the Product constructor.
                    String product_list = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(product_list);
                    // The empty image is updated only by this unfiltered load. Search and paging
                    // leave it as it was.
                    if(jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String jsonObj = jsonArray.getString(i);
                            //Convertion
                            Product p = new Product(jsonObj);

                            // Even after clear(), the exists check stops one response that lists a
                            // uxid twice from adding two rows.
                            if(stockRecyclerAdapter.exists(p.getUxid())){
                                stockRecyclerAdapter.update(p);
                            } else {
                                stockRecyclerAdapter.add(p);
                            }
                        }

                        // Sembunyikan tampilan kosong
                        imageEmpty.setVisibility(View.GONE);
                    } else{
                        // Tampilkan image kosong
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException ignored) {
                }
                // Runs after the rows are in place, so a follow-up search replaces this list
                // rather than racing with its parsing.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure path also resets onSearch; otherwise typing-triggered searches would
                // stay blocked for good.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // A failed unfiltered load tells the user with a toast. The rows already shown are
                // kept because the list is cleared only on success.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void productLoadOlder(){
        // The offset is the number of rows already shown. For example, 20 rows loaded sends
        // last_count=20 to fetch the next page.
        int lastId = stockRecyclerAdapter.getCount();
        // Captured before the request so the reply can check whether a first page started while it
        // was in flight.
        final int generation = mLoadGeneration;

        // Get data dari server dengan AsyncHttpClient
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }
        // Paging sends the current row count where productLoad sends 0. No search parameter is
        // sent, which matches listText being empty.
        params.put("last_count", lastId);

        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_for_stock_history_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale reply returns before touching the list, so rows for an earlier query are
                // never appended to newer results.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String product_list = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(product_list);
                    // An empty page adds nothing and leaves the empty image unchanged.
                    if(jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String jsonObj = jsonArray.getString(i);
                            //Convertion
                            Product p = new Product(jsonObj);

                            // Matching by uxid keeps a product that reappears across pages from
                            // showing up twice; it is updated in place instead.
                            if(stockRecyclerAdapter.exists(p.getUxid())){
                                stockRecyclerAdapter.update(p);
                            } else {
                                stockRecyclerAdapter.add(p);
                            }
                        }
                    }
                }
                catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page is silent and changes no rows.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void productSearch(String search){
        // Bumped like productLoad, so paging replies for the previous query are dropped.
        mLoadGeneration++;
        // Get data dari server dengan AsyncHttpClient
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", 0);
        // The search text is sent together with the category filter, so a search is limited to the
        // chosen category when one is set.
        params.put("search", search);

        // Uses the search endpoint, which productSearchOlder also uses for the pages after this
        // one.
        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_for_stock_history_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Released first, so the follow-up in runPendingSearch can start even if parsing
                // fails.
                onSearch = false;
                stockRecyclerAdapter.clear();
                // Records the query of this reply, which may differ from the box's current text,
                // so later pages continue it.
                listText = search;
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String product_list = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(product_list);
                    // A search with no results leaves the list empty. The empty image keeps the
                    // state set by the last productLoad.
                    if(jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String jsonObj = jsonArray.getString(i);
                            //Convertion
                            Product p = new Product(jsonObj);

                            if(stockRecyclerAdapter.exists(p.getUxid())){
                                stockRecyclerAdapter.update(p);
                            } else {
                                stockRecyclerAdapter.add(p);
                            }
                        }
                    }
                }
                catch (JSONException ignored) {
                }
                // Sends the text typed while this search ran, if any, as the next first page.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // This resets the typing lock just as productLoad does on failure. No message is
                // shown for a failed search.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // A failed search leaves the old rows and listText as they were, but still lets a
                // pending query run.
                runPendingSearch();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void productSearchOlder(String search){
        // This uses the same count-based offset as productLoadOlder, applied to search results.
        int lastId = stockRecyclerAdapter.getCount();
        // Same stale-reply check as productLoadOlder, applied to search pages.
        final int generation = mLoadGeneration;

        // Get data dari server dengan AsyncHttpClient
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)){
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastId);
        // Sends the search stored in listText at scroll time, which keeps the pages consistent
        // with the first page.
        params.put("search", search);

        myClient.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/product_for_stock_history_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reply for an older query is dropped before it can touch the list.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String product_list = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(product_list);
                    if(jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String jsonObj = jsonArray.getString(i);
                            //Convertion
                            Product p = new Product(jsonObj);

                            if(stockRecyclerAdapter.exists(p.getUxid())){
                                stockRecyclerAdapter.update(p);
                            } else {
                                stockRecyclerAdapter.add(p);
                            }
                        }
                    }
                }
                catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed search page is silent and keeps the rows already shown.
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
