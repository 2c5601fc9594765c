/*
 * Shows a scrollable list of products with their stock dates, filled first from a cached copy and
 * then from the server, and lets the user narrow it by typed text, category or scanned barcode.
 * First-page requests (productLoad, productSearch, productSearchBarcode) clear and refill the
 * adapter when they succeed, while productLoadOlder and productSearchOlder append the next page,
 * using the current row count as the offset. The onSearch and searchPending flags reduce a burst
 * of keystrokes to one request in flight plus one follow-up. mLoadGeneration lets page requests
 * ignore a reply that arrives after a new first page was requested, and listText ties paging to
 * the query that produced the first page. Tapping a row opens a bottom sheet from which the
 * product's stock history form can be opened.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.StockDateRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.StockHistoryForm;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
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

public class FragmentProductStockDate extends Fragment {

    /**
     * Activity context, taken in both onCreate and onCreateView, used for preferences, HTTP cookie
     * stores, modals, the scanner and toasts.
     */
    Context mContext;
    /**
     * Created in onCreateView; productLoad reads and writes the cached list response under the key
     * "stock_date_product_list" through it.
     */
    AppPreferences appPreferences;
    /**
     * Handles SCAN/BARCODE messages from the message bus; it is opened in onCreateView and closed
     * in onDestroyView.
     */
    AppMessageReceiver appMessageReceiver;

    /**
     * Made visible when a list reply has an empty product array and hidden when it has items;
     * search replies leave it as it was.
     */
    ImageView imageEmpty;

    /**
     * Holds the shown rows; every request writes into it, and its item count is the offset sent
     * for the next page.
     */
    StockDateRecyclerAdapter stockDateRecyclerAdapter;

    EditText edtSearch;
    /**
     * Shown in each request's onStart and hidden in that request's callbacks.
     */
    ProgressView progressView;

    /**
     * Trimmed current search text. An empty value means plain listing rather than search when
     * submitting.
     */
    String searchText = "";
    /**
     * Category filter; an empty value means no filter. List and text-search requests send it as
     * category_name only when it is non-empty, and the barcode search never sends it.
     */
    String mCategoryName = "";

    /**
     * True while a first-page request started by the text watcher, the initial fill or
     * runPendingSearch is in flight; the success and failure callbacks of productLoad,
     * productSearch and productSearchBarcode clear it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changed while onSearch was true; runPendingSearch consumes it once the
     * running request ends.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Raised by every first-page request when it is sent. Page requests capture it when they are
     * sent and drop their successful reply if it has changed meanwhile. Example: a page request
     * goes out at generation 3, the user types and productSearch raises it to 4, and the page's
     * reply is discarded when it arrives.
     */
    int mLoadGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Closes the message-bus receiver opened in onCreateView. Without this, SCAN messages would
     * keep reaching a view that has been destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(appMessageReceiver!=null){
            appMessageReceiver.close();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        // Message Bus Sender
        final AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Stock Date");

        View view = inflater.inflate(R.layout.sika_f_fragment_product_stock_date, container, false);
        // Forces the inflated root to fill its parent in both directions, replacing the layout
        // params that inflation gave it.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = view.findViewById(R.id.progressView);

        imageEmpty = view.findViewById(R.id.imageEmpty);

        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action resubmits the current trimmed text, or reloads the
                // plain list when it is empty; unlike the text watcher, it neither checks nor sets
                // onSearch.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText))
                        productSearch(searchText);
                    else
                        productLoad();
                    return true;
                }

                // Return true if you have consumed the action, else false.
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs before afterTextChanged, so the watcher below sees the trimmed text;
                // for example "  abc " becomes "abc", and text made only of spaces becomes empty,
                // which selects productLoad.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While onSearch is true, keystrokes are not sent. The latest text is then sent once
                // that request finishes.
                if(!onSearch){
                    onSearch = true;

                    // Example: typing "a", then quickly "ab" and "abc", sends one search for "a".
                    // The later two only set searchPending, and when the "a" request finishes,
                    // runPendingSearch sends a single search for "abc".
                    if(!TextUtils.isEmpty(searchText))
                    productSearch(searchText);
                    else
                        productLoad();
                }else{
                    // The flag does not store the text; runPendingSearch reads searchText when it
                    // runs, so only the latest text is sent.
                    searchPending = true;
                }
            }
        });
        final Button buttonCategory = (Button) view.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modal reports the user's choice through these callbacks; onClose leaves the
                // filter and the list unchanged.
                CategoryProductPickModal categoryPickModal = new CategoryProductPickModal(mContext);
                categoryPickModal.select(new CategoryProductPickModal.OnSelect() {
                    @Override
                    public void onClick(Category category) {
                        // Picking a category keeps any search text and searches it within the
                        // new category.
                        mCategoryName = category.getName();
                        buttonCategory.setText(mCategoryName);

                        if(TextUtils.isEmpty(searchText))
                            productLoad();
                        else
                            productSearch(searchText);
                    }

                    @Override
                    public void onAll() {
                        // An empty mCategoryName together with the label below marks the "all
                        // categories" state.
                        mCategoryName = "";
                        searchText = "";
                        edtSearch.setText(searchText);

                        // Puts back the button's default label, since no category is selected.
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
            public void onClick(View v) {
                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                // The scan result goes into both searchText and the field, so the keyboard search
                // action resubmits the barcode afterwards.
                barcodeScanner.open("CloudFragmentProductStockDate", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String barcode) {
                        searchText = barcode;
                        edtSearch.setText(barcode);
                        // The barcode search is sent without the selected category.
                        productSearchBarcode(barcode);
                    }
                });
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Paging follows the query of the first page shown, not text typed since.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager){
            // The page argument is not used; each page request takes its offset from the adapter's
            // current row count.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // An empty listText means the first page came from productLoad, so the list
                // endpoint continues it; otherwise the search endpoint continues with that text.
                if(TextUtils.isEmpty(listText))
                    productLoadOlder();
                else
                    productSearchOlder(listText);
            }
        });
        // Starts empty; productLoad fills it first from the cache.
        stockDateRecyclerAdapter = new StockDateRecyclerAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(stockDateRecyclerAdapter);
        stockDateRecyclerAdapter.setOnItemClickListener(new StockDateRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                option(product);
            }
        });

        // Message Bus Receiver
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                // Only messages of type SCAN named BARCODE are acted on, and they are handled the
                // same way as a result from the barcode button.
                if(appMessage.getType().equals("SCAN")){
                    if(appMessage.getName().equals("BARCODE")){
                        String barcode = appMessage.getValue();

                        searchText = barcode;
                        edtSearch.setText(barcode);

                        productSearchBarcode(barcode);
                    }
                }
            }
        });

        // Initial fill. It shows the cached list at once, then refreshes it from the server.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        productLoad();

        return view;
    }

    /**
     * Searches the server for the given barcode as a new first page. It raises mLoadGeneration so
     * outstanding page replies are dropped, and it sends last_count 0 with no category. On success
     * it replaces the list and sets listText, so scrolling continues through productSearchOlder
     * with the same text. It does not call runPendingSearch, so a searchPending flag left set is
     * handled only after the next productLoad or productSearch completes.
     */
    private void productSearchBarcode(final String svar){
        mLoadGeneration++;
        AsyncHttpClient client = new AsyncHttpClient();

        // PersistentCookieStore keeps cookies from earlier responses across app runs, so each
        // request carries them.
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // last_count is the offset the server pages from; 0 asks for the first page.
        params.put("last_count", 0);
        params.put("search", svar);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+"stockapp.example/staf_api/product/product_stock_date_search/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onSearch = false;

                // The list is cleared only once a reply arrives, so the previous results stay on
                // screen while the request runs; if the body then fails to parse, the list stays
                // empty.
                stockDateRecyclerAdapter.clear();
                listText = svar;
                progressView.setVisibility(View.GONE);
                String res = new String(response);

                try {
                    JSONObject jo = new JSONObject(res);
                    // product_list is read as text and parsed again as an array; the text of each
                    // element is handed to the Product constructor.
                    String product_list = jo.getString("product_list");

                    JSONArray productArray = new JSONArray(product_list);
                    if (productArray.length() > 0) {
                        for(int index=0; index<productArray.length(); index++){
                            String product_string = productArray.getString(index);

                            Product product = new Product(product_string);

                            // Rows are keyed by getUxid, so a product that is repeated in one
                            // reply, or already shown, is updated in place rather than added
                            // twice.
                            if (stockDateRecyclerAdapter.exists(product.getUxid()))
                                stockDateRecyclerAdapter.update(product);
                            else
                                stockDateRecyclerAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                onSearch = false;
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * Sends one deferred request after a first-page request ends. It acts only when searchPending
     * is set and nothing is in flight, and it sets onSearch again so keystrokes during this
     * request are deferred in turn. Empty text chooses productLoad; any other text chooses
     * productSearch.
     */
    private void runPendingSearch(){
        if(searchPending && !onSearch){
            searchPending = false;
            onSearch = true;
            if(!TextUtils.isEmpty(searchText))
                productSearch(searchText);
            else
                productLoad();
        }
    }

    /**
     * Reloads the list without a text filter as a new first page. It first merges the cached raw
     * response into the adapter so rows show at once, then posts to the list endpoint with
     * last_count 0 and the category when one is set. On success it replaces the list, resets
     * listText, updates imageEmpty and saves the new body as the cache; on failure it shows a
     * connection toast. Both outcomes then call runPendingSearch.
     */
    private void productLoad(){
        mLoadGeneration++;

        String response = appPreferences.getString("stock_date_product_list", "");

        // The cached rows are merged into whatever the adapter already holds without clearing it;
        // the server reply clears it later.
        if(!TextUtils.isEmpty(response)) {
            try {
                JSONObject jo = new JSONObject(response);
                String product_list = jo.getString("product_list");

                JSONArray productArray = new JSONArray(product_list);
                if (productArray.length() > 0) {
                    for(int index=0; index<productArray.length(); index++){
                        String product_string = productArray.getString(index);

                        Product product = new Product(product_string);

                        if (stockDateRecyclerAdapter.exists(product.getUxid()))
                            stockDateRecyclerAdapter.update(product);
                        else
                            stockDateRecyclerAdapter.add(product);
                    }
                }
            } catch (JSONException e) {}
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        params.put("last_count", 0);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+"stockapp.example/staf_api/product/product_stock_date_list/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onSearch = false;

                stockDateRecyclerAdapter.clear();
                // An empty listText makes scrolling continue through productLoadOlder.
                listText = "";
                progressView.setVisibility(View.GONE);
                String res = new String(response);

                try {
                    JSONObject jo = new JSONObject(res);
                    String product_list = jo.getString("product_list");

                    JSONArray productArray = new JSONArray(product_list);
                    if (productArray.length() > 0) {
                        for(int index=0; index<productArray.length(); index++){
                            String product_string = productArray.getString(index);

                            Product product = new Product(product_string);

                            if (stockDateRecyclerAdapter.exists(product.getUxid()))
                                stockDateRecyclerAdapter.update(product);
                            else
                                stockDateRecyclerAdapter.add(product);
                        }

                        imageEmpty.setVisibility(View.GONE);
                    }
                    else{
                        imageEmpty.setVisibility(View.VISIBLE);
                    }

                    // The body is cached only after it has parsed in full, so a malformed reply
                    // keeps the previous cache. The cache holds the reply for whichever category
                    // was listed last, and productLoad shows it before any request.
                    FragmentProductStockDate.this.appPreferences.saveString("stock_date_product_list", res);
                } catch (JSONException e) {}
                // This runs after parsing whether or not it succeeded, so a deferred keystroke is
                // still sent after a malformed reply.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                onSearch = false;
                progressView.setVisibility(View.GONE);
                // Only the full list load tells the user about a failure; searches and page loads
                // just hide the progress view.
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
     * Appends the next page of the plain list. The offset is the number of rows now shown: with 20
     * rows, last_count is 20. It changes neither onSearch nor listText.
     */
    private void productLoadOlder(){
        int last_count = stockDateRecyclerAdapter.getCount();
        // The generation when this page was requested; see mLoadGeneration.
        final int generation = mLoadGeneration;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        params.put("last_count", last_count);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+"stockapp.example/staf_api/product/product_stock_date_list/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A first-page request has started since this page was requested, so these rows
                // belong to an older list and are dropped. The progress view is left as it is,
                // because the newer request's own callbacks hide it.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);

                String res = new String(response);

                try {
                    JSONObject jo = new JSONObject(res);
                    String product_list = jo.getString("product_list");

                    JSONArray productArray = new JSONArray(product_list);
                    if (productArray.length() > 0) {
                        for(int index=0; index<productArray.length(); index++){
                            String product_string = productArray.getString(index);

                            Product product = new Product(product_string);

                            // A row already shown from an earlier page is updated rather than
                            // duplicated.
                            if (stockDateRecyclerAdapter.exists(product.getUxid()))
                                stockDateRecyclerAdapter.update(product);
                            else
                                stockDateRecyclerAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {}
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
     * Runs a text search as a new first page, within the selected category when one is set. It
     * raises mLoadGeneration and sends last_count 0. On success it replaces the list and records
     * svar in listText, so paging continues the same query. Both outcomes clear onSearch and then
     * call runPendingSearch.
     */
    private void productSearch(final String svar){
        mLoadGeneration++;
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        params.put("last_count", 0);
        params.put("search", svar);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+"stockapp.example/staf_api/product/product_stock_date_search/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onSearch = false;

                stockDateRecyclerAdapter.clear();
                // This records the text that produced this page, not the field's current text,
                // which may have changed since the request was sent.
                listText = svar;
                progressView.setVisibility(View.GONE);
                String res = new String(response);

                try {
                    JSONObject jo = new JSONObject(res);
                    String product_list = jo.getString("product_list");

                    JSONArray productArray = new JSONArray(product_list);
                    if (productArray.length() > 0) {
                        for(int index=0; index<productArray.length(); index++){
                            String product_string = productArray.getString(index);

                            Product product = new Product(product_string);

                            if (stockDateRecyclerAdapter.exists(product.getUxid()))
                                stockDateRecyclerAdapter.update(product);
                            else
                                stockDateRecyclerAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {}
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                onSearch = false;
                progressView.setVisibility(View.GONE);
                // The deferred request still runs after a failure, so further typing is not left
                // waiting.
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * Appends the next page of the search for svar, which the scroll listener takes from listText.
     * It follows the same offset and generation rules as productLoadOlder.
     */
    private void productSearchOlder(final String svar){
        int last_count = stockDateRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        params.put("last_count", last_count);
        params.put("search", svar);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://")+"stockapp.example/staf_api/product/product_stock_date_search/", params ,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A reply from before the latest first-page request is dropped; see
                // mLoadGeneration.
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String res = new String(response);

                try {
                    JSONObject jo = new JSONObject(res);
                    String product_list = jo.getString("product_list");

                    JSONArray productArray = new JSONArray(product_list);
                    if (productArray.length() > 0) {
                        for(int index=0; index<productArray.length(); index++){
                            String product_string = productArray.getString(index);

                            Product product = new Product(product_string);

                            if (stockDateRecyclerAdapter.exists(product.getUxid()))
                                stockDateRecyclerAdapter.update(product);
                            else
                                stockDateRecyclerAdapter.add(product);
                        }
                    }
                } catch (JSONException e) {}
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
     * Shows a bottom sheet titled with the product name, built from the
     * sika_sheet_product_stock_date menu. Only the history item is handled: it opens the stock
     * history form for this product, and any other item does nothing.
     */
    private void option(final Product product){
        FragmentActivity activity = getActivity();
        BottomSheet.Builder builderSheet = new BottomSheet.Builder(activity)
                .title(product.getName())
                .sheet(R.menu.sika_sheet_product_stock_date)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == R.id.history) {
                            StockHistoryForm stockHistoryForm = new StockHistoryForm(mContext);
                            stockHistoryForm.open(product);
                        }
                    }
                });

        builderSheet.show();
    }

}
