/*
 * Shows a paged, searchable list of invoice orders that come from a backend over HTTP and are held
 * in an OrderRecyclerAdapter. In browse mode, dataLoad fetches the first page from order_inv_list,
 * and scrolling calls dataLoadOlder for more. When mSearchText is non-empty, dataSearch and
 * dataSearchOlder send the same paging to order_inv_search instead. Each page request sends
 * "last_count", the number of rows the adapter already holds, as its offset. Every response's
 * "order_list" entries are merged into the adapter by uxid. onResume either drops a row that
 * another screen marked for deletion or refreshes the current mode, and tapping a row opens
 * OrderOpenActivity with that order's uxid.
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

public class FragmentOrderInv extends Fragment {

    Context mContext;
    SpinKitView spinKitView;
    ProgressView progressView;
    ProgressView progressViewTop;
    ImageView imageEmpty;
    OrderRecyclerAdapter orderRecyclerAdapter;
    /**
     * An empty string means browse mode; any other value picks the search endpoints for resume
     * refreshes and for scroll paging. It is set only when a non-empty query is submitted and is
     * reset to empty when the SearchView closes.
     */
    String mSearchText = "";
    /**
     * This is created in onCreateView, so onResume relies on the view existing first, which the
     * Fragment lifecycle guarantees.
     */
    AppPreferences appPreferences;
    boolean isResumeReady = false;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the host never invokes onCreateOptionsMenu, so the search field would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Another screen can leave an order uxid under "order_uxid_delete". If it is set, the
        // matching row is removed locally and nothing is fetched. The key is cleared on this
        // resume whether or not that row is in the adapter, so later resumes reload again.
        String order_uxid_delete = appPreferences.getString("order_uxid_delete", "");

        // An empty or missing key means no pending deletion, so the list reloads in whichever mode
        // is active.
        if (!TextUtils.isEmpty(order_uxid_delete)) {
            appPreferences.saveString("order_uxid_delete", "");
            if (orderRecyclerAdapter.exists(order_uxid_delete)) {
                orderRecyclerAdapter.delete(order_uxid_delete);
            }
        } else {
            if (!TextUtils.isEmpty(mSearchText)) {
                dataSearch();
            } else {
                dataLoad();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_search, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // getActionView is cast straight to the AppCompat SearchView, so the action_search item in
        // this menu must use that widget as its action view.
        searchView.setQueryHint("Cari");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // mSearchText takes the query only when it is submitted, so submitting an empty
                // query sends no request. Returning false leaves the SearchView's default submit
                // handling in place.
                if (!TextUtils.isEmpty(query)) {
                    mSearchText = query;
                    dataSearch();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing the text before dataLoad returns paging and later resumes to the browse
                // endpoint.
                mSearchText = "";
                dataLoad();
                // Returning false lets the SearchView do its normal collapse after the list
                // reloads.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the click on the search item here, so it does not travel to the
        // super handler. The SearchView action view handles expanding itself.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mContext is read again here and used for the preferences, the HTTP cookie store and the
        // adapter.
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Order Invoice");

        View v = inflater.inflate(R.layout.sika_f_fragment_order, container, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageEmpty = (ImageView) v.findViewById(R.id.imageEmpty);
        spinKitView = (SpinKitView) v.findViewById(R.id.spinKitView);
        progressView = (ProgressView) v.findViewById(R.id.progressView);
        progressViewTop = (ProgressView) v.findViewById(R.id.progressViewTop);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The layout manager passed in is the one the list uses, which lets the listener track
        // scroll position. Each load-more request follows the current mode, so paging while a
        // search is active stays within the search results.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!TextUtils.isEmpty(mSearchText)) {
                    dataSearchOlder();
                } else {
                    dataLoadOlder();
                }
            }
        });
        // The adapter starts empty. Its count then acts as the paging offset, so every row added
        // or removed changes the next last_count.
        recyclerView.setAdapter(orderRecyclerAdapter = new OrderRecyclerAdapter(mContext, new ArrayList<Order>()));
        orderRecyclerAdapter.setOnItemClickListener(new OrderRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Order order) {
                Intent intentOpen = new Intent(mContext, OrderOpenActivity.class);
                intentOpen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentOpen.putExtra("order_uxid", order.getUxid());
                startActivity(intentOpen);
            }
        });

        // This first page request runs as soon as the view is built. onResume, which follows in
        // the lifecycle, sends its own refresh too.
        dataLoad();

        // The reset runs 100 ms later on the main thread, because the options menu, and with it
        // searchView, may not exist yet while the view is being created. The null check covers the
        // case where it still doesn't. setQuery with submit false clears the text without calling
        // onQueryTextSubmit.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                }
            }
        }, 100);

        return v;
    }

    private void dataLoad() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // An offset of 0 asks for the first page, and the success handler replaces the whole list
        // with it.
        params.put("last_count", 0);

        String stafHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(stafHost + "backend.example/staf_api/order/order_inv_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The bottom progress bar shows only for a refresh of rows already on screen. On
                // an empty first load it stays hidden.
                if (orderRecyclerAdapter.getCount() > 0) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isResumeReady = true;

                spinKitView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                // Clearing happens before parsing. If the body is not valid JSON or has no
                // "order_list", the catch below leaves the list empty, imageEmpty unchanged and
                // the cache unsaved.
                orderRecyclerAdapter.clear();

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString also accepts an array value and returns its JSON text, which is
                    // then parsed again as a JSONArray.
                    String jsonStringOrder = jsonObject.getString("order_list");
                    JSONArray jsonArrayOrder = new JSONArray(jsonStringOrder);
                    if (jsonArrayOrder.length() > 0) {
                        for (int i = 0; i < jsonArrayOrder.length(); i++) {
                            String jsonStringItem = jsonArrayOrder.getString(i);
                            Order order = new Order(jsonStringItem);
                            // Each entry is keyed by its uxid. One already shown is replaced in
                            // place and a new one is appended, so a uxid that appears twice yields
                            // a single row.
                            if (orderRecyclerAdapter.exists(order.getUxid())) {
                                orderRecyclerAdapter.update(order);
                            } else {
                                orderRecyclerAdapter.add(order);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }

                    // The raw response is stored under "order_inv" only after the whole array
                    // parses without error.
                    appPreferences.saveString("order_inv", response);
                } catch (JSONException ignore) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isResumeReady = true;

                spinKitView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataLoadOlder() {
        // The offset is the current row count. For example, with 20 rows shown, the request asks
        // the server for orders after the first 20.
        final int last_id = orderRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", last_id);

        String stafHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(stafHost + "backend.example/staf_api/order/order_inv_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // There is no clear here, so older rows are merged onto the rows already shown. An
                // empty page just adds nothing, and imageEmpty is left as it is.
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonStringOrder = jsonObject.getString("order_list");
                    JSONArray jsonArrayOrder = new JSONArray(jsonStringOrder);
                    if (jsonArrayOrder.length() > 0) {
                        for (int i = 0; i < jsonArrayOrder.length(); i++) {
                            String jsonStringItem = jsonArrayOrder.getString(i);
                            Order order = new Order(jsonStringItem);
                            if (orderRecyclerAdapter.exists(order.getUxid())) {
                                orderRecyclerAdapter.update(order);
                            } else {
                                orderRecyclerAdapter.add(order);
                            }
                        }
                    }
                } catch (JSONException ignore) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataSearch() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // The query sent is whatever mSearchText holds when the call runs, and this first page
        // starts at offset 0.
        params.put("search", mSearchText);
        params.put("last_count", 0);

        String stafHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(stafHost + "backend.example/staf_api/order/order_inv_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Search requests use the top progress bar, so a new query shows progress even
                // when the list is empty.
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressViewTop.setVisibility(View.GONE);
                // The search results replace the whole list, whether it held browse rows or rows
                // from an earlier query.
                orderRecyclerAdapter.clear();

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonStringOrder = jsonObject.getString("order_list");
                    JSONArray jsonArrayOrder = new JSONArray(jsonStringOrder);
                    if (jsonArrayOrder.length() > 0) {
                        for (int i = 0; i < jsonArrayOrder.length(); i++) {
                            String jsonStringItem = jsonArrayOrder.getString(i);
                            Order order = new Order(jsonStringItem);
                            if (orderRecyclerAdapter.exists(order.getUxid())) {
                                orderRecyclerAdapter.update(order);
                            } else {
                                orderRecyclerAdapter.add(order);
                            }
                        }
                        // imageEmpty shows only for a query with no matches. A response that fails
                        // to parse leaves it as it was, with the list already cleared.
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ignore) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressViewTop.setVisibility(View.GONE);
            }
        });
    }

    private void dataSearchOlder() {
        // Just as in dataLoadOlder, the count of visible search results becomes the offset for the
        // next page of the same query.
        final int last_id = orderRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("search", mSearchText);
        params.put("last_count", last_id);

        String stafHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        client.post(stafHost + "backend.example/staf_api/order/order_inv_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Paging through results uses the bottom progress bar, not the top one used by
                // dataSearch.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonStringOrder = jsonObject.getString("order_list");
                    JSONArray jsonArrayOrder = new JSONArray(jsonStringOrder);
                    if (jsonArrayOrder.length() > 0) {
                        for (int i = 0; i < jsonArrayOrder.length(); i++) {
                            String jsonStringItem = jsonArrayOrder.getString(i);
                            Order order = new Order(jsonStringItem);
                            if (orderRecyclerAdapter.exists(order.getUxid())) {
                                orderRecyclerAdapter.update(order);
                            } else {
                                orderRecyclerAdapter.add(order);
                            }
                        }
                    }
                } catch (JSONException ignore) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the bar is hidden and the list is unchanged, so scrolling again can
                // request the same offset.
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
