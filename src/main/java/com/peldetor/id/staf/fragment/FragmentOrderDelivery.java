/*
 * Shows a paged list of delivery orders fetched from a server, with a search mode that switches
 * which server list is used. dataLoad and dataSearch request from offset zero and replace the
 * adapter's rows. dataLoadOlder and dataSearchOlder send the current row count as the offset and
 * merge the new rows in by uxid. mSearchText selects the pair: a submitted query sets it, closing
 * the search view clears it, and onResume and the scroll listener both read it. Tapping a row
 * opens OrderOpenActivity with that order's uxid. A uxid stored under "order_uxid_delete" makes
 * the next resume remove that row instead of reloading.
 */
package com.peldetor.id.staf.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.OrderOpenActivity;
import com.peldetor.id.staf.adapter.OrderRecyclerAdapter;
import com.peldetor.id.staf.model.Order;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.github.ybq.android.spinkit.SpinKitView;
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
 * onCreateView builds every view field and the adapter, and the Fragment lifecycle runs it before
 * onResume, so onResume can use them without null checks.
 */
public class FragmentOrderDelivery extends Fragment {

    /**
     * Assigned in both onCreate and onCreateView, so the request methods and adapter always get
     * the hosting activity.
     */
    Context mContext;
    /**
     * Holds the only copy of the listed orders; its getCount is the paging offset, and
     * exists/update/add merge rows by uxid.
     */
    OrderRecyclerAdapter orderRecyclerAdapter;
    /**
     * Shown while paging, and during a first-page reload only when rows are already listed.
     */
    ProgressView progressView;
    /**
     * Used only by dataSearch, the fresh-search request.
     */
    ProgressView progressViewTop;
    /**
     * Its visibility is set only by the first-page requests, from whether the response held any
     * orders; paging never touches it.
     */
    ImageView imageEmpty;
    AppPreferences appPreferences;
    /**
     * Only ever hidden here, by dataLoad's success and failure callbacks.
     */
    SpinKitView spinKitView;
    /**
     * Empty means browse mode and non-empty means search mode; it starts as "" rather than null so
     * the TextUtils.isEmpty checks route to browse mode.
     */
    String mSearchText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Membuat Main View Context
        mContext = getActivity();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the Fragment would never have onCreateOptionsMenu called, and the search
        // view would not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set true once any dataLoad response arrives, whether it succeeds or fails.
     */
    boolean isResumeReady = false;
    @Override
    public void onResume() {
        super.onResume();
        // A pending delete recorded under "order_uxid_delete" takes priority over reloading on
        // this resume; the key is cleared whether or not the adapter holds that uxid, so later
        // resumes reload again.
        String orderUxidDelete = appPreferences.getString("order_uxid_delete", "");
        if(!TextUtils.isEmpty(orderUxidDelete)){
            appPreferences.saveString("order_uxid_delete", "");
            if(orderRecyclerAdapter.exists(orderUxidDelete)) {
                orderRecyclerAdapter.delete(orderUxidDelete);
            }
        }else{
            // Without a pending delete, the list is refreshed in the current mode; for example, a
            // resume after a search for "abc" runs dataSearch again instead of dataLoad.
            if(!TextUtils.isEmpty(mSearchText)){
                dataSearch();
            }else {
                dataLoad();
            }
        }
    }

    /**
     * Assigned only when the options menu is inflated, so it can still be null when onCreateView's
     * delayed reset runs.
     */
    private SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_search, menu);

        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem itemSearch = menu.findItem(R.id.action_search);

        searchView = (SearchView) itemSearch.getActionView();
        // Links the view to the searchable configuration of the hosting activity's component.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search field take the full width of the action bar instead of the
        // default maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Cari");

        // Text changes are ignored; the list is filtered only on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryRaw) {
                // mSearchText takes the query only when it is submitted, so an empty query does
                // nothing here. Returning false leaves the SearchView's own submit handling in
                // place.
                if(!TextUtils.isEmpty(queryRaw)){
                    mSearchText = queryRaw;
                    dataSearch();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Closing returns to browse mode by clearing the query and reloading the unfiltered first
        // page, which replaces any search results.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchText = "";
                //do the stuff when closed
                dataLoad();
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The search item's tap is consumed here; its behaviour comes from the action view, and
        // every other item goes to the default handling.
        if (itemId == R.id.action_search) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Membuat Main View Context
        mContext = getActivity();
        // Membuat Object Preference
        appPreferences = new AppPreferences(mContext);

        new AppMessageSender(mContext).setActionBarTitle("Order Pengiriman");

        View view = inflater.inflate(R.layout.sika_f_fragment_order, container, false);
        // Forces the root to fill its parent whatever layout params the container would assign.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageEmpty = view.findViewById(R.id.imageEmpty);
        spinKitView = view.findViewById(R.id.spinKitView);
        progressView = view.findViewById(R.id.progressView);
        progressViewTop = view.findViewById(R.id.progressViewTop);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        recyclerView.setLayoutManager(linearLayoutManager);
        // page and totalItemsCount are not used; each older-request method takes its offset from
        // the adapter's own count instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!TextUtils.isEmpty(mSearchText)){
                    dataSearchOlder();
                }else{
                    dataLoadOlder();
                }
            }
        });

        // The adapter starts empty and gets rows only from the network callbacks below.
        ArrayList<Order> orderArrayList = new ArrayList<>();
        orderRecyclerAdapter = new OrderRecyclerAdapter(mContext, orderArrayList);
        recyclerView.setAdapter(orderRecyclerAdapter);

        orderRecyclerAdapter.setOnItemClickListener(new OrderRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Order order) {
                // Only the uxid is passed; the opened activity gets the order by that key, not the
                // Order object.
                Intent toTarget = new Intent(mContext, OrderOpenActivity.class);
                toTarget.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                toTarget.putExtra("order_uxid", order.getUxid());
                startActivity(toTarget);
            }
        });

        // On first display this request runs here and again from onResume; each success clears and
        // refills the list, so the later response decides what is shown.
        dataLoad();
        // After 100 ms the menu has usually been created. The query is cleared with submit=false,
        // so onQueryTextSubmit is not triggered and mSearchText keeps its value; the view is then
        // collapsed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                }
            }
        }, 100);

        return view;
    }

    /**
     * Fetches the first page of the unfiltered list and replaces whatever the adapter held.
     */
    private void dataLoad(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // PersistentCookieStore keeps cookies in shared preferences, so every request here sends
        // the same session cookies, including across app restarts.
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        // An offset of 0 asks the server for the list from its start.
        requestParams.put("last_count", 0);
        asyncHttpClient.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "orders.example/staf_api/order/order_delivery_list/",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // With no rows yet, progressView stays hidden, so it appears only for a
                        // refresh of a list that is already shown.
                        if(orderRecyclerAdapter.getCount() > 0) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        isResumeReady = true;
                        spinKitView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        // The list is cleared before refilling, so the exists check only catches a
                        // uxid repeated within this one response; [A, B, A'] gives two rows, with
                        // A overwritten by A'.
                        orderRecyclerAdapter.clear();

                        String response = new String(bytes);
                        try {
                            // With org.json, getString returns an array's JSON text, so this works
                            // whether "order_list" holds an array or a string that contains one.
                            String orderListString = new JSONObject(response).getString("order_list");
                            JSONArray orderJsonArray = new JSONArray(orderListString);
                            if(orderJsonArray.length() > 0) {
                                for(int i1 =0; i1 < orderJsonArray.length(); i1++){
                                    String orderString = orderJsonArray.getString(i1);
                                    Order order = new Order(orderString);
                                    if(orderRecyclerAdapter.exists(order.getUxid())){
                                        orderRecyclerAdapter.update(order);
                                    }else{
                                        orderRecyclerAdapter.add(order);
                                    }
                                }
                                imageEmpty.setVisibility(View.GONE);
                            }else{
                                imageEmpty.setVisibility(View.VISIBLE);
                            }
                            // Simpan.
                            appPreferences.saveString("order_delivery", response);
                        } catch (JSONException ignored) {}
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // On failure only the indicators are hidden; the rows already listed stay
                        // as they were.
                        isResumeReady = true;
                        spinKitView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                }
        );
    }

    private void dataLoadOlder(){
        // The offset is the number of rows now listed; with 20 rows the server is asked for
        // entries after the 20th. After a resume-time delete the count drops to 19, so the next
        // page overlaps by one row, and the exists/update check absorbs that row.
        int lastCount = orderRecyclerAdapter.getCount();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", lastCount);
        asyncHttpClient.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "orders.example/staf_api/order/order_delivery_list/",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // Unlike dataLoad, the indicator is shown without checking the count,
                        // because paging only happens once rows exist.
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        progressView.setVisibility(View.GONE);

                        String response = new String(bytes);
                        try {
                            String orderListString = new JSONObject(response).getString("order_list");
                            JSONArray orderJsonArray = new JSONArray(orderListString);
                            // Nothing is cleared, so new uxids are appended and known ones updated
                            // in place; an empty page leaves the list and imageEmpty unchanged.
                            if(orderJsonArray.length() > 0) {
                                for (int i1 = 0; i1 < orderJsonArray.length(); i1++) {
                                    String orderString = orderJsonArray.getString(i1);
                                    Order order = new Order(orderString);
                                    if (orderRecyclerAdapter.exists(order.getUxid())) {
                                        orderRecyclerAdapter.update(order);
                                    } else {
                                        orderRecyclerAdapter.add(order);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failed page leaves the list as it was, so the next scroll to the end
                        // can ask for the same offset again.
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                }
        );
    }

    /**
     * Same first-page flow as dataLoad but against the search endpoint with mSearchText, shown by
     * progressViewTop; results are not saved to preferences.
     */
    private void dataSearch(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("search", mSearchText);
        requestParams.put("last_count", 0);
        asyncHttpClient.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "orders.example/staf_api/order/order_delivery_search/",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The top indicator is shown even when the list is empty, unlike
                        // dataLoad's count-gated progressView.
                        progressViewTop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        progressViewTop.setVisibility(View.GONE);
                        // Search results fully replace the browse list, so returning to browse
                        // mode needs a fresh dataLoad, which the close listener starts.
                        orderRecyclerAdapter.clear();

                        String response = new String(bytes);
                        try {
                            String orderListString = new JSONObject(response).getString("order_list");
                            JSONArray orderJsonArray = new JSONArray(orderListString);
                            if(orderJsonArray.length() > 0) {
                                for (int i1 = 0; i1 < orderJsonArray.length(); i1++) {
                                    String orderString = orderJsonArray.getString(i1);
                                    Order order = new Order(orderString);
                                    if (orderRecyclerAdapter.exists(order.getUxid())) {
                                        orderRecyclerAdapter.update(order);
                                    } else {
                                        orderRecyclerAdapter.add(order);
                                    }
                                }
                                // An empty search result shows imageEmpty, the same as an empty
                                // unfiltered list.
                                imageEmpty.setVisibility(View.GONE);
                            }else{
                                imageEmpty.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // On failure the previous rows, browse or search, stay listed under the
                        // new query text.
                        progressViewTop.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                }
        );
    }

    /**
     * Pages through search results with the current row count as offset; both the query and the
     * offset must match the search that filled the list, which holds as long as mSearchText is
     * unchanged.
     */
    private void dataSearchOlder(){
        int lastCount = orderRecyclerAdapter.getCount();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("search", mSearchText);
        // For example, with 15 matching rows listed, this asks for matches after the 15th for the
        // same query.
        requestParams.put("last_count", lastCount);
        asyncHttpClient.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "orders.example/staf_api/order/order_delivery_search/",
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // Only progressView is used here; progressViewTop belongs to fresh
                        // searches.
                        progressView.setVisibility(View.GONE);

                        String response = new String(bytes);
                        try {
                            String orderListString = new JSONObject(response).getString("order_list");
                            JSONArray orderJsonArray = new JSONArray(orderListString);
                            // Rows merge by uxid with no clear, so a page that repeats rows
                            // already shown updates them instead of duplicating them.
                            if(orderJsonArray.length() > 0) {
                                for (int i1 = 0; i1 < orderJsonArray.length(); i1++) {
                                    String orderString = orderJsonArray.getString(i1);
                                    Order order = new Order(orderString);
                                    if (orderRecyclerAdapter.exists(order.getUxid())) {
                                        orderRecyclerAdapter.update(order);
                                    } else {
                                        orderRecyclerAdapter.add(order);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Failure only hides the indicator; the search rows already listed are
                        // kept.
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                }
        );
    }
}
