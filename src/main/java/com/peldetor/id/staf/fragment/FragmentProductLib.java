/*
 * Shows a paged, searchable list of library products loaded from a server, and lets the user copy
 * a chosen product into their own goods and add stock for it. onCreateView wires up the search
 * field, the barcode button and an endless-scroll list, then starts productLoad. Typing or
 * scanning leads to productSearch, scrolling leads to the "Older" variants, and tapping an item
 * leads to option. productLoad and productSearch replace the list and clear onSearch when they
 * finish, and runPendingSearch then replays typing that arrived in the meantime. The "Older"
 * methods append pages, using the current item count as the offset, for the query recorded in
 * listText.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ProductLibRecyclerAdapter;
import com.peldetor.id.staf.controller.ProductGoodsForm;
import com.peldetor.id.staf.controller.StockForm;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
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

public class FragmentProductLib extends Fragment {

    /* VIEW ============================= */

    ProgressView progressView;
    /**
     * Only productLoad toggles this image: it is shown when the unfiltered first page comes back
     * with no products and hidden when it has at least one.
     */
    ImageView imageEmpty;
    /* ================================= */

    /* RECYCLER VIEW ==================== */

    ProductLibRecyclerAdapter productLibRecyclerAdapter;

    /* ================================== */

    /* INSTANCE ========================= */

    Context mContext;
    /**
     * Created in onCreateView. It holds the raw JSON of the last successful first page under
     * "lib_product_list", which productLoad shows before the network answers.
     */
    AppPreferences appPreferences;

    /* SEARCH =========================== */

    String searchText = "";
    /**
     * True while a request started through the typing path, productLoad or productSearch, is in
     * flight. Its rules are described in afterTextChanged.
     */
    boolean onSearch = false;
    /**
     * Set when text changes while onSearch is true. runPendingSearch consumes it once the running
     * request has finished.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";

    /* ================================== */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is assigned here and again in onCreateView, so the request and dialog code
        // below always uses the current activity.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /**
         *  Method inherit dari class Fragment.
         *  Memberi tahu kalau fragment ini menggunakan option menu
         */
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // Asks the host, through a broadcast helper, to show this screen's title in the action
        // bar.
        appMessageSender.setActionBarTitle("Pustaka Produk");

        // View ini akan ditampilkan sebagai halaman fragment
        View view = inflater.inflate(R.layout.sika_f_fragment_product_lib , container , false);

        /**
         *  Set layout parameter
         */
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        progressView = (ProgressView) view.findViewById(R.id.progressView);
        imageEmpty = (ImageView) view.findViewById(R.id.imageEmpty);

        /* SEARCH ============================ */

        final EditText edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        // Pressing the keyboard's search key runs the current query right away and does not look
        // at or change the onSearch gate that typing uses.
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

                // searchText is kept up to date on every change. Trimming means text made only of
                // spaces counts as empty, so it reloads the full list instead of searching.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onSearch lets only one request from typing be in flight at a time. It is set
                // here and cleared in the success and failure handlers of productLoad and
                // productSearch. Keystrokes made while a request runs still update searchText but
                // wait until it ends. If one of those handlers stops clearing the flag, typing
                // will never search again.
                if (!onSearch) {

                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
                    }
                } else {
                    // The request started later by runPendingSearch reads searchText at that
                    // moment. For example, typing "a" and then "b" while the request for "a" runs
                    // leads to one search for "ab", not one for "b".
                    searchPending = true;
                }
            }
        });

        /* =================================== */

        ImageButton buttonBarcode = (ImageButton) view.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                // The scanned code replaces the field text and searchText, and a search for it is
                // sent at once.
                barcodeScanner.open("CloudFragmentProductLib", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String barcodeData) {
                        searchText = barcodeData;
                        edtSearch.setText(barcodeData);
                        productSearch(searchText);
                    }
                });
            }
        });

        /* RECYCLER ========================= */

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The listener calls onLoadMore as the user nears the end of the list. Each call fetches
        // the next page, offset by the number of items already shown.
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

        // The adapter starts empty. productLoad and productSearch clear and refill it, and the
        // "Older" methods append to it.
        productLibRecyclerAdapter = new ProductLibRecyclerAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(productLibRecyclerAdapter);
        productLibRecyclerAdapter.setOnItemClickListener(new ProductLibRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {

                // Each tap opens the action sheet for that product.
                option(product);
            }
        });

        /* =================================== */

        onSearch = true;
        // onSearch is set before the first load so that keystrokes made while it runs are queued
        // through searchPending instead of starting a parallel request.
        productLoad();

        return view;
    }

    private void option(final Product product) {

        FragmentActivity fragmentActivity;
        fragmentActivity = getActivity();

        // The sheet is titled with the product name and built from a menu resource. Only the
        // add_product entry has an action.
        new BottomSheet.Builder(fragmentActivity).title(product.getName()).sheet(R.menu.sika_sheet_product_lib).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.add_product:

                        // Store Product
                        ProductGoodsForm productGoodsForm = new ProductGoodsForm(mContext);
                        // Storing goes in two steps. The stock entry is created only after
                        // addFromLib reports success, and it uses the Product that addFromLib
                        // passes back, not the library item.
                        productGoodsForm.addFromLib(product, new ProductGoodsForm.OnProduct() {
                            @Override
                            public void onFinish(Product product) {

                                // Store Stock
                                StockForm stockForm = new StockForm(mContext);
                                // The toast is shown only after both the product and the stock
                                // step have finished.
                                stockForm.plus(product, new StockForm.OnStock() {
                                    @Override
                                    public void onFinish(Product product) {

                                        Toast.makeText(mContext, product.getName() + " telah ditambahkan ke Produk Barang", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });

                        break;
                }
            }
        }).show();
    }

    /**
     * Replays a search that was deferred because a request was running. It does so only when a
     * keystroke set searchPending and onSearch is false again. It sets onSearch again before
     * starting, so typing that arrives during the replay is deferred once more.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                productSearch(searchText);
            } else {
                productLoad();
            }
        }
    }

    private void productLoad() {

        // The cached JSON from the last successful first page is merged into the list first, so
        // something is shown while the request runs. An empty cache or bad JSON skips this step.
        String result = appPreferences.getString("lib_product_list", "");
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String productListStr = jsonObject.getString("product_list");
                JSONArray productListArr = new JSONArray(productListStr);
                if (productListArr.length() > 0) {
                    for (int i=0; i<productListArr.length(); i++) {
                        String productStr = productListArr.getString(i);
                        Product product_ = new Product(productStr);
                        // Items are matched by uxid: update is called when exists reports that
                        // uxid, and add otherwise. This is the same merge rule used by every load
                        // method below.
                        if (productLibRecyclerAdapter.exists(product_.getUxid())) {
                            productLibRecyclerAdapter.update(product_);
                        } else {
                            productLibRecyclerAdapter.add(product_);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // A last_count of 0 asks the server for the first page.
        params.put("last_count", 0);

        String url2 = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_lib_list/";
        client.post(url2, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The gate is released first, so runPendingSearch at the end of this handler can
                // start the next request.
                onSearch = false;
                // Clearing before the merge makes the server's first page replace both the cached
                // items and any earlier search results.
                productLibRecyclerAdapter.clear();
                // An empty listText tells onLoadMore to page the unfiltered list.
                listText = "";
                progressView.setVisibility(View.GONE);
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String productListStr = jsonObject.getString("product_list");
                    JSONArray productListArr = new JSONArray(productListStr);
                    if (productListArr.length() > 0) {
                        for (int i=0; i<productListArr.length(); i++) {
                            String productStr = productListArr.getString(i);
                            Product product_ = new Product(productStr);
                            if (productLibRecyclerAdapter.exists(product_.getUxid())) {
                                productLibRecyclerAdapter.update(product_);
                            } else {
                                productLibRecyclerAdapter.add(product_);
                            }
                        }

                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }

                    // Only a response that parsed as JSON is cached. It becomes the starting
                    // content of the next productLoad.
                    appPreferences.saveString("lib_product_list", result);
                } catch (JSONException e) {
                }
                // This runs after the list has been rebuilt, so a replayed search replaces these
                // results.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                onSearch = false;
                progressView.setVisibility(View.GONE);
                // After a failure, the items taken from the cache, if any, remain on screen,
                // because the list is cleared only on success.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    private void productLoadOlder() {

        // The offset is the number of items the adapter holds now. For example, with 20 items
        // shown the server is asked for products after the first 20.
        int lastCount = productLibRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);

        String url2 = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_lib_list/";
        client.post(url2, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // This handler does not touch onSearch or listText, so paging never releases or
                // claims the typing gate.
                progressView.setVisibility(View.GONE);
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String productListStr = jsonObject.getString("product_list");
                    JSONArray productListArr = new JSONArray(productListStr);
                    if (productListArr.length() > 0) {
                        for (int i=0; i<productListArr.length(); i++) {
                            String productStr = productListArr.getString(i);
                            Product product_ = new Product(productStr);
                            if (productLibRecyclerAdapter.exists(product_.getUxid())) {
                                productLibRecyclerAdapter.update(product_);
                            } else {
                                productLibRecyclerAdapter.add(product_);
                            }
                        }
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
                // called when request is retried
            }
        });
    }

    /**
     * Fetches the first page of results for search from the search endpoint. The list is replaced
     * only when the response arrives, so old results stay visible until then.
     */
    private void productSearch(String search) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        params.put("search", search);

        String url2 = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_lib_search/";
        client.post(url2, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                onSearch = false;
                productLibRecyclerAdapter.clear();
                // Records which query the list now shows. Later pages in productSearchOlder
                // continue this query even if the field has changed since.
                listText = search;
                progressView.setVisibility(View.GONE);
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String productListStr = jsonObject.getString("product_list");
                    JSONArray productListArr = new JSONArray(productListStr);
                    if (productListArr.length() > 0) {
                        for (int i=0; i<productListArr.length(); i++) {
                            String productStr = productListArr.getString(i);
                            Product product_ = new Product(productStr);
                            if (productLibRecyclerAdapter.exists(product_.getUxid())) {
                                productLibRecyclerAdapter.update(product_);
                            } else {
                                productLibRecyclerAdapter.add(product_);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // A search typed while this request ran starts now and will replace these results.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                onSearch = false;
                progressView.setVisibility(View.GONE);
                // After a failed search the previous list and listText stay as they were, and any
                // deferred typing is still replayed.
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Appends the next page of results for search, which onLoadMore takes from listText. The
     * offset is computed the same way as in productLoadOlder.
     */
    private void productSearchOlder(String search) {

        // The count includes every item shown for the current query. For example, 40 items after
        // two pages gives last_count 40.
        int lastCount = productLibRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", search);

        String url2 = new AppPreferences(mContext).getString("protocolHost", "https://") + "shop.example/staf_api/product/product_lib_search/";
        client.post(url2, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The results are only merged into the list here. Nothing is cleared, and the
                // empty image is not changed.
                progressView.setVisibility(View.GONE);
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String productListStr = jsonObject.getString("product_list");
                    JSONArray productListArr = new JSONArray(productListStr);
                    if (productListArr.length() > 0) {
                        for (int i=0; i<productListArr.length(); i++) {
                            String productStr = productListArr.getString(i);
                            Product product_ = new Product(productStr);
                            if (productLibRecyclerAdapter.exists(product_.getUxid())) {
                                productLibRecyclerAdapter.update(product_);
                            } else {
                                productLibRecyclerAdapter.add(product_);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failed page only hides the progress view, and the items already shown stay in
                // place.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
}
