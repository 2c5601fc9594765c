/*
 * Shows a pageable, searchable list of product packs, optionally filtered by one category, and
 * offers per-row actions from a bottom sheet. Typing, the IME search key, a barcode scan, a
 * category pick, onResume and finished forms all lead to productLoad or productSearch. productLoad
 * loads the first page of the plain list and shows a cached copy before the server answers.
 * productSearch loads the first page of a text search. Scrolling near the end calls
 * productLoadOlder or productSearchOlder to merge in the next page. The flags onSearch and
 * searchPending allow one typed list request at a time, and mLoadGeneration lets a page that
 * answers after a newer first-page request be dropped.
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
import com.peldetor.id.staf.activity.ProductPackActivity;
import com.peldetor.id.staf.adapter.ProductPackRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductForm;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.GoogleImageSearchForm;
import com.peldetor.id.staf.controller.ProductAlbumForm;
import com.peldetor.id.staf.controller.ProductImageForm;
import com.peldetor.id.staf.controller.ProductPackForm;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProductPack extends Fragment {

    /**
     * Host activity, set in onCreate and again in onCreateView. It is the context for preferences,
     * forms, toasts, dialogs and each request's PersistentCookieStore.
     */
    Context mContext;
    /**
     * Source of the login detail, of the protocolHost prefix for every URL, and of the cached
     * first page stored under pack_product_list.
     */
    AppPreferences appPreferences;

    /**
     * One shared spinner: each request shows it in onStart and hides it when it ends, so with
     * overlapping requests the first to end hides it while another still runs.
     */
    ProgressView progressView;
    /**
     * Shown when a plain first-page load returns no rows or a delete empties the list; hidden when
     * a plain load returns rows.
     */
    ImageView imageEmpty;

    /**
     * Every response is merged row by row: a product whose uxid the adapter already holds is
     * updated in place, any other is added.
     */
    ProductPackRecyclerAdapter productPackRecyclerAdapter;
    /**
     * Trimmed text of the search box, kept current by onTextChanged; empty selects the plain list,
     * anything else a search.
     */
    String searchText = "";
    /**
     * Chosen category name; empty means no filter, and category_name is sent only when it is
     * non-empty.
     */
    String mCategoryName = "";
    /**
     * Set before a list request started by typing, by the first load or by runPendingSearch. It is
     * cleared when any productLoad or productSearch request ends, whoever started it.
     */
    boolean onSearch = false;
    /**
     * Records that the text changed while onSearch was set, so runPendingSearch must run one more
     * query with the latest text.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";
    /**
     * Incremented by every productLoad and productSearch; the older-page methods capture it.
     * Example: a page request built at 4, then a search raises it to 5, so the late page sees 4 !=
     * 5 and is ignored.
     */
    int mLoadGeneration = 0;
    /**
     * Parsed from the login_detail preference each time the view is built; its delete role decides
     * whether the delete action is allowed.
     */
    LoginDetail loginDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext    = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Enables onCreateOptionsMenu, which supplies the add item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu_add item in this menu leads to addProductPaket.
        inflater.inflate(R.menu.sika_menu_fragment_product_pack, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        if(menuItem.getItemId() == R.id.menu_add) {
            addProductPaket();
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context and preferences are set here as well, before the listeners below capture them.
        mContext    = getActivity();
        appPreferences = new AppPreferences(mContext);

        String strLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(strLoginDetail);

        //Populate the actionbar title.
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Produk Paket");

        View view = inflater.inflate(R.layout.sika_f_fragment_product_pack, container, false);
        // Forces the root view to fill its parent whatever params the layout itself declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        progressView = (ProgressView) view.findViewById(R.id.progressView);
        imageEmpty = (ImageView) view.findViewById(R.id.imageEmpty);

        // The button label mirrors mCategoryName and goes back to its placeholder when the
        // category is cleared.
        Button buttonCategory = (Button) view.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pick modal reports three outcomes: an existing category picked, a request to
                // create one, or closing, which clears the filter.
                CategoryProductPickModal categoryPickModal = new CategoryProductPickModal(mContext);
                categoryPickModal.open(new CategoryProductPickModal.OnOpen() {
                    @Override
                    public void onClick(Category category) {

                        // Picking, creating or clearing a category always reloads the first page,
                        // so the list and later paging use the new filter. Search text in the box
                        // is searched within it.
                        mCategoryName = category.getName();
                        buttonCategory.setText(mCategoryName);
                        if(!TextUtils.isEmpty(searchText)) productSearch(searchText);
                        else productLoad();

                    }

                    @Override
                    public void onNew() {

                        // A category created from this form becomes the active filter right away,
                        // just as if it had been picked.
                        CategoryProductForm categoryProductForm = new CategoryProductForm(mContext);
                        categoryProductForm.add(new CategoryProductForm.OnCategory(){
                            @Override
                            public void onFinish(Category category){

                                mCategoryName = category.getName();
                                buttonCategory.setText(mCategoryName);
                                if(!TextUtils.isEmpty(searchText)) productSearch(searchText);
                                else productLoad();

                            }
                        });

                    }

                    @Override
                    public void onClose() {

                        mCategoryName = "";
                        // Clearing restores the placeholder label, and later requests send no
                        // category_name.
                        buttonCategory.setText("PILIH KATEGORI");
                        if(!TextUtils.isEmpty(searchText)) productSearch(searchText);
                        else productLoad();

                    }
                });

            }
        });

        // Search box: onTextChanged keeps searchText current, afterTextChanged limits typed
        // requests, and the IME search key runs the query at once.
        final EditText edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key neither checks nor sets onSearch, so it can start a request while
                // a typed one is still in flight.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText))
                    {

                        //-- Product search.
                        productSearch(FragmentProductPack.this.searchText);

                    } else
                    {

                        //-- Reload product.
                        productLoad();

                    }
                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

                // onSearch lets only one list request start from typing at a time. It is set here
                // and cleared only in the onSuccess or onFailure of productLoad and productSearch,
                // so keystrokes made while a request is in flight start nothing. The last text
                // typed in that window is searched when that request ends.
                if(!onSearch) {

                    // Example: typing "a", "ab", "abc" quickly starts a search for "a" here. The
                    // next two edits only set searchPending, and when "a" answers,
                    // runPendingSearch searches "abc".
                    onSearch = true;
                    if(!TextUtils.isEmpty(FragmentProductPack.this.searchText))
                    {

                        //-- Product search.
                        productSearch(FragmentProductPack.this.searchText);

                    } else
                    {

                        //-- Reload product.
                        productLoad();

                    }

                } else {
                    searchPending = true;
                }

            }
            public void beforeTextChanged(CharSequence sequence,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence sequence,
                                      int start, int before, int count) {
                // TextWatcher calls this before afterTextChanged for the same edit, so
                // afterTextChanged sees the new trimmed text. Example: " tea " becomes "tea";
                // clearing the box gives "", which selects productLoad.
                searchText = sequence.toString().trim();
            }
        });


        ImageButton buttonScan = (ImageButton)view.findViewById(R.id.buttonBarcode);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scan result replaces the search text. setText fires the text watcher first,
                // which may start its own search or mark one pending, and the explicit search
                // below then runs whatever onSearch holds.
                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                barcodeScanner.open("CloudFragmentProductPack", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String result) {

                        searchText = result;
                        edtSearch.setText(result);
                        productSearch(searchText);

                    }
                });

            }
        });

        // The listener calls onLoadMore when scrolling nears the end. Its page and count arguments
        // go unused, because the older-page methods read the adapter size themselves.
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Paging follows the query of the first page shown, not text typed since.
                if(TextUtils.isEmpty(listText))
                {

                    //-- Older product list load.
                    productLoadOlder();

                } else
                {

                    //-- Product search.
                    productSearchOlder(listText);

                }

            }
        });

        // The adapter starts empty; productLoad fills it, first from the cache and then from the
        // server.
        ArrayList<Product> list = new ArrayList<>();
        productPackRecyclerAdapter = new ProductPackRecyclerAdapter(mContext, list);
        recyclerView.setAdapter(productPackRecyclerAdapter);

        productPackRecyclerAdapter.setOnItemClickListener(new ProductPackRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {

                // Tapping a row opens the action sheet for that product.
                option(product);

            }
        });

        // The first load starts as soon as the view is built. onResume then calls productLoad
        // again, so the first display usually sends two list requests.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        productLoad();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reruns the current query, which refreshes the list after returning from
        // ProductPackActivity. It does not set onSearch, but its answer still clears the flag.
        if(!TextUtils.isEmpty(searchText)) productSearch(searchText);
        else productLoad();
    }

    //--------------------------------------------------------------------

    private void runPendingSearch()
    {
        // Called at the end of each first-page request, after that request has cleared onSearch.
        // It starts at most one follow-up query with the latest searchText and sets onSearch
        // again, so typing during that query is again held back.
        if(searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if(!TextUtils.isEmpty(searchText))
            {
                productSearch(searchText);
            } else
            {
                productLoad();
            }
        }
    }

    private void productLoad()
    {
        // Incrementing first means any older-page answer still in flight is ignored when it
        // arrives.
        mLoadGeneration++;

        //-- Show the cached list first.
        String strList = appPreferences.getString("pack_product_list","");
        // The cache holds the raw body of the last successful plain load, whatever category was
        // active then. Its rows are merged into the current list so something shows before the
        // server answers. A parse error is ignored and the request still goes out.
        if(!TextUtils.isEmpty(strList))
        {

            try {
                JSONObject jsonObject = new JSONObject(strList);
                String strJa = jsonObject.getString("product_list");

                JSONArray jsonArray = new JSONArray(strJa);
                if(jsonArray.length()>0)
                {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        String strLi = jsonArray.getString(i);
                        Product product = new Product(strLi);

                        if(productPackRecyclerAdapter.exists(product.getUxid()))
                        {

                            productPackRecyclerAdapter.update(product);

                        } else
                        {

                            productPackRecyclerAdapter.add(product);

                        }

                    }

                }

            } catch (JSONException jsonException)
            {
            }

        }

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        // A first page sends last_count 0; the older-page methods send the current row count
        // instead.
        params.put("last_count", 0);

        String url = protocolHost + "store.example/staf_api/product/product_pack_list/";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Clearing onSearch here, before runPendingSearch at the end, is what lets a
                // held-back query start.
                onSearch = false;

                // The list is cleared only when the answer arrives, so cached or old rows stay
                // visible while waiting. If the body then fails to parse, the list stays empty.
                productPackRecyclerAdapter.clear();
                listText = "";
                progressView.setVisibility(View.GONE);
                // new String(bytes) decodes with the platform default charset.
                String strResponse = new String(response);

                try {

                    JSONObject jsonObject = new JSONObject(strResponse);
                    // Expects product_list to hold a JSON array; getString returns its JSON text,
                    // and each element is handed to Product in string form.
                    String strJa = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(strJa);
                    if(jsonArray.length()>0)
                    {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            String strLi = jsonArray.getString(i);
                            Product product = new Product(strLi);
                            if(productPackRecyclerAdapter.exists(product.getUxid()))
                            {

                                productPackRecyclerAdapter.update(product);

                            } else
                            {

                                productPackRecyclerAdapter.add(product);

                            }

                        }

                        imageEmpty.setVisibility(View.GONE);

                    } else
                    {

                        imageEmpty.setVisibility(View.VISIBLE);

                    }

                    // Only a body that parsed this far is cached; a JSON error above skips the
                    // save.
                    appPreferences.saveString("pack_product_list", strResponse);

                } catch (JSONException e) {
                }
                runPendingSearch();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // A failed first page keeps whatever rows were already shown, cached or old, and
                // reports the failure with a toast.
                onSearch = false;
                progressView.setVisibility(View.GONE);

                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });
    }

    private void productLoadOlder()
    {

        // The count is taken when the request is built. A page answering after a full reload was
        // started is dropped, not merged into the fresh list.
        int listSize = productPackRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        // Sends the current row count as last_count, for example 20 when 20 rows are shown, while
        // a first page sends 0.
        params.put("last_count", listSize);

        String url = protocolHost + "store.example/staf_api/product/product_pack_list/";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A stale answer returns before hiding the spinner, which stays with the newer
                // request.
                if (generation != mLoadGeneration) return;

                progressView.setVisibility(View.GONE);

                String strResponse = new String(response);

                try {

                    JSONObject jsonObject = new JSONObject(strResponse);
                    String strJa = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(strJa);
                    if(jsonArray.length()>0)
                    {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            String strLi = jsonArray.getString(i);
                            Product product = new Product(strLi);
                            // A row the server repeats across pages is updated by uxid rather than
                            // added a second time.
                            if(productPackRecyclerAdapter.exists(product.getUxid()))
                            {

                                productPackRecyclerAdapter.update(product);

                            } else
                            {

                                productPackRecyclerAdapter.add(product);

                            }

                        }

                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // A failed page shows no message and leaves the list as it was; unlike success, it
                // has no generation check.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * First page of a text search within the current category. Unlike productLoad, it neither
     * shows cached rows nor saves its answer.
     */
    private void productSearch(String search)
    {
        mLoadGeneration++;

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        params.put("last_count", 0);
        // search is the query passed in, which may differ from searchText by the time the answer
        // arrives.
        params.put("search", search);

        String url = protocolHost + "store.example/staf_api/product/product_pack_search/";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                onSearch = false;

                productPackRecyclerAdapter.clear();
                // Recording the query that produced this page lets later paging continue it even
                // if the box has changed since.
                listText = search;
                progressView.setVisibility(View.GONE);
                String strResponse = new String(response);

                try {

                    JSONObject jsonObject = new JSONObject(strResponse);
                    String strJa = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(strJa);
                    if(jsonArray.length()>0)
                    {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            String strLi = jsonArray.getString(i);
                            Product product = new Product(strLi);
                            if(productPackRecyclerAdapter.exists(product.getUxid()))
                            {

                                productPackRecyclerAdapter.update(product);

                            } else
                            {

                                productPackRecyclerAdapter.add(product);

                            }

                        }

                    }

                } catch (JSONException e) {
                }
                runPendingSearch();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // Failure keeps the rows shown before and shows no toast; it only clears the flag
                // and runs any held-back query.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();

            }
        });
    }

    private void productSearchOlder(String search)
    {

        // Same paging as productLoadOlder, but against the search endpoint; search is the listText
        // of the first page shown.
        int listSize = productPackRecyclerAdapter.getCount();
        final int generation = mLoadGeneration;

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) params.put("category_name", mCategoryName);
        params.put("last_count", listSize);
        params.put("search", search);

        String url = protocolHost + "store.example/staf_api/product/product_pack_search/";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Ignored if productLoad or productSearch started after this request was built.
                if (generation != mLoadGeneration) return;

                progressView.setVisibility(View.GONE);

                String strResponse = new String(response);

                try {

                    JSONObject jsonObject = new JSONObject(strResponse);
                    String strJa = jsonObject.getString("product_list");

                    JSONArray jsonArray = new JSONArray(strJa);
                    if(jsonArray.length()>0)
                    {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            String strLi = jsonArray.getString(i);
                            Product product = new Product(strLi);
                            if(productPackRecyclerAdapter.exists(product.getUxid()))
                            {

                                productPackRecyclerAdapter.update(product);

                            } else
                            {

                                productPackRecyclerAdapter.add(product);

                            }

                        }

                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                progressView.setVisibility(View.GONE);
            }
        });
    }

    //------------------------------------------------------------------------------------------------

    private void addProductPaket()
    {

        // With a category chosen, the new-pack form is given its name; otherwise the form opens
        // without one.
        if(TextUtils.isEmpty(mCategoryName))
        {

            ProductPackForm productPackForm = new ProductPackForm(mContext);
            productPackForm.add(new ProductPackForm.OnProduct() {
                @Override
                public void onFinish(Product product) {

                    // Once the form saves, the plain first page of the current category is
                    // reloaded even if a search was active. The new pack then opens in
                    // ProductPackActivity, passed in string form under the product extra.
                    productLoad();

                    Intent intent = new Intent(mContext, ProductPackActivity.class);
                    intent.putExtra("product",product.getString());
                    mContext.startActivity(intent);
                }
            });

        } else
        {

            ProductPackForm productPackForm = new ProductPackForm(mContext);
            // Same completion as the branch above, only with the category name handed to the form.
            productPackForm.add(mCategoryName, new ProductPackForm.OnProduct() {
                @Override
                public void onFinish(Product product) {

                    productLoad();

                    Intent intent = new Intent(mContext, ProductPackActivity.class);
                    intent.putExtra("product",product.getString());
                    mContext.startActivity(intent);
                }
            });

        }

    }

    private void option(Product product)
    {

        // The bottom sheet is built from the activity itself rather than the stored context.
        FragmentActivity activity = getActivity();

        new BottomSheet.Builder(activity).title(product.getName()).sheet(R.menu.sika_sheet_product_pack).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the id of the item chosen from the sika_sheet_product_pack menu.
                switch (which) {
                    case R.id.edit_gimage:
                    {

                        //Pick a product image from Google image search.
                        GoogleImageSearchForm googleImageSearchForm = new GoogleImageSearchForm(mContext);
                        // The product code seeds the image search. The chosen image URL is posted
                        // with the product uxid to the photo-add endpoint.
                        googleImageSearchForm.open(product.getCode(), new GoogleImageSearchForm.OnSelect() {
                            @Override
                            public void onImage(String imageUrl) {

                                String protocolHost = appPreferences.getString("protocolHost", "https://");

                                AsyncHttpClient httpClient = new AsyncHttpClient();
                                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                httpClient.setCookieStore(myCookieStore);

                                RequestParams params = new RequestParams();
                                params.put("product_uxid", product.getUxid());
                                params.put("image_url", imageUrl);

                                String url = protocolHost + "store.example/staf_api/product/product_photo_add_url/";
                                httpClient.post(url, params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // called before request is started
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {
                                        // called when request is retried
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                                        progressView.setVisibility(View.GONE);
                                        String strResponse = new String( response );

                                        try{

                                            JSONObject jsonObject = new JSONObject(strResponse);
                                            try{

                                                String strProduct = jsonObject.getString("product");
                                                // The product in the reply replaces the row with the
                                                // same uxid. A missing product and a missing message
                                                // are each skipped without affecting the other.
                                                Product product = new Product(strProduct);

                                                productPackRecyclerAdapter.update(product);

                                            } catch (JSONException e){}

                                            try{

                                                String message = jsonObject.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                                            } catch (JSONException e){}

                                            jsonObject.getString("status");

                                        } catch (JSONException e){}

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                                        progressView.setVisibility(View.GONE);
                                    }
                                });

                            }
                        });

                        break;
                    }
                    case R.id.edit_product:
                    {

                        // The product goes to ProductPackActivity in its string form; when the
                        // user comes back, onResume reruns the current query.
                        Intent intent = new Intent(mContext, ProductPackActivity.class);
                        intent.putExtra("product",product.getString());
                        mContext.startActivity(intent);

                        break;
                    }
                    case R.id.edit_photo:
                    {

                        // Both the album and the image forms end by reloading the plain first page
                        // in the current category, not the active search.
                        ProductAlbumForm productAlbumForm = new ProductAlbumForm(mContext);
                        productAlbumForm.open(product, new ProductAlbumForm.OnEdit() {
                            @Override
                            public void onFinish() {

                                productLoad();

                            }
                        });

                        break;
                    }
                    case R.id.edit_image:
                    {

                        ProductImageForm productImageForm = new ProductImageForm(mContext);
                        productImageForm.open(product, new ProductImageForm.OnImage() {
                            @Override
                            public void onFinish() {

                                productLoad();

                            }
                        });

                        break;
                    }
                    case R.id.delete:
                    {

                        // Only a delete role of exactly "1" may delete; any other value shows a
                        // toast and sends nothing.
                        if(loginDetail.getRoleDelete().equals("1"))
                        {

                            Confirm confirm = new Confirm(mContext);
                            // Nothing is sent until the user confirms; onNo does nothing.
                            confirm.open("YA", "TIDAK", "Anda yakin ingin hapus " + product.getName() + " ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {

                                    String protocolHost = appPreferences.getString("protocolHost", "https://");

                                    AsyncHttpClient httpClient = new AsyncHttpClient();
                                    PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                    httpClient.setCookieStore(myCookieStore);

                                    RequestParams params = new RequestParams();
                                    params.put("product_uxid", product.getUxid());

                                    String url = protocolHost + "store.example/staf_api/product/product_delete/";
                                    httpClient.post(url, params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // called before request is started
                                            progressView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {
                                            // called when request is retried
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                                            progressView.setVisibility(View.GONE);
                                            String strResponse = new String( response );

                                            try{

                                                JSONObject jsonObject = new JSONObject(strResponse);
                                                try{

                                                    String message = jsonObject.getString("message");
                                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                                                } catch (JSONException e){}

                                                String status = jsonObject.getString("status");
                                                // The row leaves the list only when the status is
                                                // OK. Any other status only shows the server
                                                // message, if there is one.
                                                if(status.equals("OK"))
                                                {

                                                    productPackRecyclerAdapter.delete(product.getUxid());

                                                    // Removing the last row shows the empty image here,
                                                    // because no reload follows a delete.
                                                    if(productPackRecyclerAdapter.getCount()==0)
                                                    {

                                                        //Empty list.
                                                        imageEmpty.setVisibility(View.VISIBLE);

                                                    }

                                                }

                                            } catch (JSONException e){}

                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                            progressView.setVisibility(View.GONE);
                                        }
                                    });

                                }

                                @Override
                                public void onNo() {

                                }
                            });

                        } else
                        {

                            Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();

                        }

                        break;
                    }
                }
            }
        }).show();

    }

}
