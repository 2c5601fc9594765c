/*
 * Shows a paged list of stock-history entries (Cart objects) for one product and date range,
 * fetched by POST from a backend endpoint. The product picker and the filter form both write the
 * shared query state (mProductUxid, mStartTimestamp, mEndTimestamp, mFilter) and then call
 * cartLoad, which clears the list and requests the first page. When the endless scroll listener
 * fires, cartOlder requests the next page, using the adapter's current count as the offset.
 * mLoadGeneration ties each older-page response to the query that was current when it was sent.
 * Tapping an entry opens a bottom sheet that either deletes it on the server or opens the
 * transaction screen for its type.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.BuyViewActivity;
import com.peldetor.id.staf.activity.RbuyViewActivity;
import com.peldetor.id.staf.activity.RsellViewActivity;
import com.peldetor.id.staf.activity.SellViewActivity;
import com.peldetor.id.staf.adapter.StockHistoryRecyclerAdapter;
import com.peldetor.id.staf.controller.ProductForStockHistorySelectModal;
import com.peldetor.id.staf.controller.StockHistoryFilterForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProductStockHistory extends Fragment {
    /**
     * Set in onCreate and again in onCreateView from getActivity(); every HTTP client, cookie
     * store, dialog and toast here uses it.
     */
    Context mContext;
    AppPreferences appPreferences;

    /**
     * Shown in each request's onStart and hidden in its onSuccess or onFailure.
     */
    ProgressView progressView;
    /**
     * Made visible only after a successful delete leaves the adapter with zero entries; nothing in
     * this file hides it again.
     */
    ImageView imageEmpty;

    /**
     * An empty string means no product is chosen; it is sent as product_uxid unchanged, both at
     * first load and after the picker is cancelled.
     */
    String mProductUxid = "";
    /**
     * The arithmetic is in seconds: 24*60*60*7 = 604800, so the default range opens one week
     * before the moment this fragment object is constructed.
     */
    int mStartTimestamp = TimeFunc.getTimestamp() - (24 * 60 * 60 * 7);
    /**
     * Computed once at construction, not at each load, so the default end does not move forward
     * while the fragment lives.
     */
    int mEndTimestamp   = TimeFunc.getTimestamp();
    /**
     * Sent to the server as "1" or "0".
     */
    boolean mFilter = false;
    /**
     * Incremented by every cartLoad; cartOlder captures it and ignores its response if the value
     * has changed by the time the response arrives.
     */
    int mLoadGeneration = 0;

    /**
     * Created in onCreateView; cartLoad, cartOlder and the delete handler all modify it.
     */
    StockHistoryRecyclerAdapter stockHistoryRecyclerAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentProductStockHistory() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The inflated menu supplies the menu_filter item handled below.
        inflater.inflate(R.menu.sika_menu_fragment_product_stock_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_filter){
            // The form opens with the current range and flag. Its callback stores the new values
            // and reloads from the first page. The method returns true for every item, so each
            // selection is reported as handled.
            new StockHistoryFilterForm(mContext).open(mStartTimestamp, mEndTimestamp, mFilter, new StockHistoryFilterForm.OnFilter(){
                public void onSetFilter(int startTimestamp, int endTimestamp, boolean filter) {
                    mStartTimestamp = startTimestamp;
                    mEndTimestamp   = endTimestamp;
                    mFilter         = filter;
                    cartLoad();
                }
            });
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // Sets the host's action bar title through the app's message sender.
        appMessageSender.setActionBarTitle("Riwayat Stok");

        View view = inflater.inflate(R.layout.sika_f_fragment_product_stock_history, container, false);
        // Forces the inflated root to fill its parent in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = view.findViewById(R.id.progressView);
        imageEmpty   = view.findViewById(R.id.imageEmpty);

        // Final so the anonymous picker callbacks can change its label.
        final Button buttonProduct = (Button)view.findViewById(R.id.buttonProduct);
        buttonProduct.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Choosing a product stores its uxid, shows its name and reloads. Cancelling
                // resets the uxid to empty and the label to its default, then reloads as well.
                new ProductForStockHistorySelectModal(mContext).open(new ProductForStockHistorySelectModal.OnSelect(){
                    public void onClick(Product product) {
                        mProductUxid = product.getUxid();
                        buttonProduct.setText(product.getName());
                        cartLoad();
                    }
                    public void onCancel(){
                        mProductUxid = "";
                        buttonProduct.setText("PILIH PRODUK");
                        cartLoad();
                    }
                });
            }
        });

        // Populate
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The page and totalItemsCount arguments are ignored; cartOlder takes its offset from the
        // adapter count instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            public void onLoadMore(int page, int totalItemsCount) {
                cartOlder();
            }
        });
        // Starts empty and is filled only by server responses.
        stockHistoryRecyclerAdapter = new StockHistoryRecyclerAdapter(mContext, new ArrayList<Cart>());
        recyclerView.setAdapter(stockHistoryRecyclerAdapter);

        stockHistoryRecyclerAdapter.setOnItemClickListener(new StockHistoryRecyclerAdapter.OnMyItemClickListener(){
            public void onItemClick(Cart cart){
                // Entries of type MSO or MSI get no options sheet; every other type opens
                // option().
                if (!cart.getType().equals("MSO") && !cart.getType().equals("MSI")) option(cart);
            }
        });

        // The first load uses the default one-week range with no product selected.
        cartLoad();

        return view;
    }

    private void cartLoad(){
        // Bumping the generation before the request invalidates any cartOlder response still
        // pending for the previous query.
        mLoadGeneration++;
        AsyncHttpClient clientCartLoad = new AsyncHttpClient();
        clientCartLoad.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("product_uxid", mProductUxid);
        // An offset of 0 requests the first page.
        params.put("last_count", 0);
        params.put("date_start", TimeFunc.getDate(mStartTimestamp));
        params.put("date_end", TimeFunc.getDate(mEndTimestamp));
        params.put("filter", mFilter ? "1" : "0");

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-backend.example/staf_api/product/product_stock_history_list/";
        clientCartLoad.post(url, params, new AsyncHttpResponseHandler(){
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            public void onRetry(int retryNo) {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                // The list is cleared only on success, so after a failure the previous entries
                // stay on screen. The clear happens before parsing, so if parsing fails the list
                // keeps only the entries added before the error.
                stockHistoryRecyclerAdapter.clear();
                String responseStr = new String(response);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);

                    // cart_list is read as a string and then parsed as an array. A missing key or
                    // malformed JSON throws a JSONException, which the empty catch block swallows.
                    String cartList = jsonObj.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String cartStr = jsonArray.getString(i);
                            Cart cart = new Cart(cartStr);

                            // Looking up by uxid means an entry that appears twice is updated in
                            // place rather than added again.
                            if (stockHistoryRecyclerAdapter.exists(cart.getUxid())) {
                                stockHistoryRecyclerAdapter.update(cart);
                            } else {
                                stockHistoryRecyclerAdapter.add(cart);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // On failure only the spinner is hidden; the list is left as it was.
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    private void cartOlder(){
        // The offset is the number of entries already shown. For example, after a first page of 20
        // entries, last_count is sent as 20.
        final int mLastCount = stockHistoryRecyclerAdapter.getCount();
        // Captures the query generation this page belongs to.
        final int generation = mLoadGeneration;

        AsyncHttpClient clientCartLoad = new AsyncHttpClient();
        clientCartLoad.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("product_uxid", mProductUxid);
        params.put("last_count", mLastCount);
        params.put("date_start", TimeFunc.getDate(mStartTimestamp));
        params.put("date_end", TimeFunc.getDate(mEndTimestamp));
        params.put("filter", mFilter ? "1" : "0");

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-backend.example/staf_api/product/product_stock_history_list/";
        clientCartLoad.post(url, params, new AsyncHttpResponseHandler(){
            public void onStart(){
                progressView.setVisibility(View.VISIBLE);
            }

            public void onRetry(int retryNo) {}

            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                if (generation != mLoadGeneration) return;
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);

                try {
                    JSONObject jsonObj = new JSONObject(responseStr);

                    String cartList = jsonObj.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartList);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String cartStr = jsonArray.getString(i);
                            Cart cart = new Cart(cartStr);
                            // Entries that the server returns again, such as ones overlapping the
                            // previous page, replace the existing item instead of being
                            // duplicated.
                            if (stockHistoryRecyclerAdapter.exists(cart.getUxid())) {
                                stockHistoryRecyclerAdapter.update(cart);
                            } else {
                                stockHistoryRecyclerAdapter.add(cart);
                            }
                        }
                    }
                } catch(JSONException e) {}
            }

            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    private void option(final Cart cart){
        FragmentActivity activity = getActivity();
        // The view-only sheet is the default; STOCK and STOCK_OPNAME entries get the delete sheet
        // instead.
        int menuOption = R.menu.sika_sheet_product_stock_history_view;
        if (cart.getType().equals("STOCK")) menuOption = R.menu.sika_sheet_product_stock_history_delete;
        if (cart.getType().equals("STOCK_OPNAME")) menuOption = R.menu.sika_sheet_product_stock_history_delete;

        new BottomSheet.Builder(activity).sheet(menuOption).listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which holds the id of the tapped sheet item, so it is matched against the menu
                // item ids.
                switch (which){
                    case R.id.delete:
                        // Deletion asks for confirmation first; only onYes sends the request to
                        // the delete endpoint with the entry's cart_uxid.
                        new Confirm(mContext).open("YA", "TIDAK", "Anda yakin ingin hapus data ?", new Confirm.OnConfirm(){
                            public void onYes() {
                                AsyncHttpClient clientCartDelete = new AsyncHttpClient();
                                clientCartDelete.setCookieStore(new PersistentCookieStore(mContext));
                                RequestParams params = new RequestParams();
                                params.put("cart_uxid", cart.getUxid());

                                // remote http
                                String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-backend.example/staf_api/product/product_stock_history_delete/";
                                clientCartDelete.post(url, params, new AsyncHttpResponseHandler(){
                                    public void onStart() {
                                        // called before request is started
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    public void onRetry(int retryNo) {
                                        // called when request is retried
                                    }

                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                        // called when response HTTP status is "200 OK"
                                        progressView.setVisibility(View.GONE);
                                        String responseStr = new String(response);
                                        try {
                                            JSONObject jsonObj = new JSONObject(responseStr);
                                            // The message key is optional; the inner catch lets
                                            // the status check run even when no message is
                                            // present.
                                            try {
                                                String message = jsonObj.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch(JSONException e) {}
                                            // Only a status of "OK" removes the entry locally. A
                                            // missing status throws, the outer catch swallows it,
                                            // and the list stays unchanged.
                                            if (jsonObj.getString("status").equals("OK")) {
                                                stockHistoryRecyclerAdapter.delete(cart.getUxid());
                                                // Removing the last entry shows the empty-state
                                                // image.
                                                if (stockHistoryRecyclerAdapter.getCount() == 0) {
                                                    imageEmpty.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } catch(JSONException e) {}
                                    }

                                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                                        progressView.setVisibility(View.GONE);
                                    }

                                });
                            }
                            public void onNo() {}
                        });
                        break;
                    // Opens the screen that matches the entry type and passes its transaction
                    // uxid. Types other than SELL, BUY, RSELL and RBUY open nothing.
                    case R.id.view:
                        if (cart.getType().equals("SELL")) {
                            Intent intent = new Intent(mContext, SellViewActivity.class);
                            // This flag suppresses the activity transition animation.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("transaction_uxid", cart.getTransactionUxid());
                            startActivity(intent);
                        }
                        if (cart.getType().equals("BUY")) {
                            Intent intent = new Intent(mContext, BuyViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("transaction_uxid", cart.getTransactionUxid());
                            startActivity(intent);
                        }
                        if (cart.getType().equals("RSELL")) {
                            Intent intent = new Intent(mContext, RsellViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("transaction_uxid", cart.getTransactionUxid());
                            startActivity(intent);
                        }
                        if (cart.getType().equals("RBUY")) {
                            Intent intent = new Intent(mContext, RbuyViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("transaction_uxid", cart.getTransactionUxid());
                            startActivity(intent);
                        }
                        break;
                }

            }
        }).show();
    }
}
