/*
 * Shows the incoming-order list in a RecyclerView, filled page by page from the server, with an
 * action-bar search box that switches the list to a search endpoint. mSearchText is the shared
 * state that picks the mode. When it is empty, resumes and endless-scroll requests go to dataLoad
 * and dataLoadOlder; otherwise they go to dataSearch and dataSearchOlder. First-page calls clear
 * the adapter and refill it, while older-page calls send the current item count as last_count and
 * merge the returned orders by uxid. Tapping an order opens OrderOpenActivity with its uxid, and
 * onResume later drops the order named under order_uxid_delete in place of reloading.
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

public class FragmentOrderIn extends Fragment {
    /**
     * Set in both onCreate and onCreateView; every request builds its cookie store and preferences
     * from it, so it must be non-null before any data method runs.
     */
    Context mContext;

    ImageView imageEmpty;
    SpinKitView spinKitView;
    ProgressView progressView;
    /**
     * Shown only while a first-page search is running; progressView covers first-page loads when
     * rows are already listed, and every older-page request.
     */
    ProgressView progressViewTop;
    /**
     * Created in onCreateView, so onResume, the scroll listener and all response handlers rely on
     * onCreateView having run first.
     */
    OrderRecyclerAdapter orderRecyclerAdapter;

    /**
     * Holds the order_uxid_delete key read on resume and the raw order_in response cached by
     * dataLoad.
     */
    AppPreferences appPreferences;

    /**
     * Set only by a non-empty submit and reset to empty on close; while non-empty it is sent as
     * the search parameter and routes reloads and paging to the search endpoint.
     */
    String mSearchText = "";

    @Override
    public void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);

        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstancestate) {
        super.onActivityCreated(savedInstancestate);
        // Without this flag onCreateOptionsMenu is never called, so the search item and searchView
        // would not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    boolean isResumeReady = false;

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is built in onCreateView, so a pending delete is applied before any reload;
        // when the key is set, this resume does not reload.
        String orderUxidDelete = appPreferences.getString("order_uxid_delete", "");

        if (!TextUtils.isEmpty(orderUxidDelete)) {
            // The key is cleared on this resume whether or not the order is listed here, so later
            // resumes reload the list again.
            appPreferences.saveString("order_uxid_delete", "");
            // A uxid that is not in the current adapter, for example because a search filtered it
            // out, is skipped rather than passed to delete.
            if (orderRecyclerAdapter.exists(orderUxidDelete)) {
                orderRecyclerAdapter.delete(orderUxidDelete);
            }
        } else {

            // With a search still active, the resume refreshes the filtered first page instead of
            // the full list.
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
        // findItem(R.id.action_search) below depends on this menu resource containing that item
        // with a SearchView action view.
        inflater.inflate(R.menu.sika_menu_fragment_search, menu);

        // mendapatkan item Searchview dari layout
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);


        // Kept in a field so the delayed reset posted from onCreateView can reach it.
        searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();


        // Konfigurasi widget SearchView
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE removes the width cap so the expanded field can take the whole action
        // bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening untuk event perubahan input
        searchView.setQueryHint("Cari");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // mSearchText takes the query only when it is submitted; an empty query sends no
                // request. Returning false lets the SearchView keep its default submit handling.
                if (!TextUtils.isEmpty(query)) {
                    mSearchText = query;
                    dataSearch();
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Searching waits for submit so each keystroke does not send a request.
                return false;
            }
        });

        // listening untuk event close search view
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing the text before dataLoad means later scroll paging and resumes also go
                // back to the full list.
                mSearchText = "";
                dataLoad();
                // Returning false keeps the SearchView's own close handling, so it still clears
                // and collapses.
                return false;
            }
        });
    }

    private SearchView searchView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Returning true consumes the click so it is not passed on to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        // Message
        AppMessageSender appMessage = new AppMessageSender(mContext);
        appMessage.setActionBarTitle("Order Masuk");

        View view = inflater.inflate(R.layout.sika_f_fragment_order, container, false);
        // Forces the root view to fill its container whatever the inflated layout declared.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageEmpty = view.findViewById(R.id.imageEmpty);
        spinKitView = view.findViewById(R.id.spinKitView);
        progressView = view.findViewById(R.id.progressView);
        progressViewTop = view.findViewById(R.id.progressViewTop);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The page and totalItemsCount arguments are not used. Each older-page request takes its
        // offset from the adapter's item count, and the current mSearchText picks the endpoint.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!TextUtils.isEmpty(mSearchText)) {
                    dataSearchOlder();
                } else {
                    dataLoadOlder();
                }
            }
        });


        // Starts empty; rows arrive only through the response handlers below.
        orderRecyclerAdapter = new OrderRecyclerAdapter(mContext, new ArrayList<Order>());
        recyclerView.setAdapter(orderRecyclerAdapter);

        orderRecyclerAdapter.setOnItemClickListener(new OrderRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Order order) {
                Intent intent = new Intent(mContext, OrderOpenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The extra carries the same uxid that onResume later looks up in the adapter.
                intent.putExtra("order_uxid", order.getUxid());
                startActivity(intent);
            }
        });

        // Requests the first page as soon as the views exist, before any search text has been set.
        dataLoad();

        Handler mHandler = new Handler(Looper.getMainLooper());
        // searchView exists only once onCreateOptionsMenu has run; if it is still null after 100
        // ms, nothing is reset. If it exists, the query is emptied without submitting and the box
        // collapses.
        mHandler.postDelayed(new Runnable() {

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
     * Fetches the first page of incoming orders and replaces the adapter's contents with it. On
     * success it sets imageEmpty from whether the page had any rows and caches the raw body under
     * order_in.
     */
    private void dataLoad() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // An offset of 0 asks for the first page regardless of how many rows are shown.
        params.put("last_count", 0);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "orders-host.example/staf_api/order/order_in_list/";
        httpClient.post(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // With an empty list no progress bar is shown here; spinKitView is hidden on the
                // first response, success or failure.
                if (orderRecyclerAdapter.getCount() > 0) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                isResumeReady = true;
                spinKitView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);

                // The adapter is cleared before parsing, so a body that fails to parse leaves the
                // list empty and imageEmpty unchanged.
                orderRecyclerAdapter.clear();

                // Decoded with the platform default charset.
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Reading order_list as a string and reparsing it works whether the field
                    // holds a JSON array or a string containing one, since getString stringifies
                    // non-string values.
                    String str_array = jsonObject.getString("order_list");
                    JSONArray jsonArray = new JSONArray(str_array);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String str_object = jsonArray.getString(i);
                            Order order = new Order(str_object);
                            // After clear() this check only matters for a uxid repeated within the
                            // same response; the later copy updates the earlier row instead of
                            // adding a second one.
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
                    // Reached only when the whole list parsed without a JSONException, so a
                    // partial or malformed body is never cached.
                    appPreferences.saveString("order_in", result);

                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable e) {
                isResumeReady = true;
                spinKitView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Appends the next page of the full list.
     */
    private void dataLoadOlder() {
        // The offset is the number of rows already shown, so with 20 orders listed the request
        // carries last_count=20.
        int lastCount = orderRecyclerAdapter.getCount();

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "orders-host.example/staf_api/order/order_in_list/";
        httpClient.post(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // imageEmpty is not touched here, so an empty older page leaves the list and empty
                // marker as they were.
                progressView.setVisibility(View.GONE);

                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String str_array = jsonObject.getString("order_list");
                    JSONArray jsonArray = new JSONArray(str_array);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String str_object = jsonArray.getString(i);
                            Order order = new Order(str_object);
                            // Merging by uxid means an order that also came in an earlier page is
                            // updated in place rather than listed twice.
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
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable e) {
                // On failure the list is unchanged; the next scroll past the end calls this again
                // with the same count.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Fetches the first page of orders matching mSearchText and replaces the adapter's contents,
     * like dataLoad but against the search endpoint. It shows progressViewTop and writes no cache.
     */
    private void dataSearch() {

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("search", mSearchText);
        // Each new search or resume restarts at offset 0, so results from an earlier query never
        // carry over.
        params.put("last_count", 0);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "orders-host.example/staf_api/order/order_in_search/";
        httpClient.post(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressViewTop.setVisibility(View.GONE);

                // Clearing on success replaces the previous list, whether it held the full list or
                // another query's results.
                orderRecyclerAdapter.clear();

                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String str_array = jsonObject.getString("order_list");
                    JSONArray jsonArray = new JSONArray(str_array);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String str_object = jsonArray.getString(i);
                            Order order = new Order(str_object);
                            if (orderRecyclerAdapter.exists(order.getUxid())) {
                                orderRecyclerAdapter.update(order);
                            } else {
                                orderRecyclerAdapter.add(order);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        // A query with no matches empties the list and shows imageEmpty.
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable e) {
                progressViewTop.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Appends the next page of search results.
     */
    private void dataSearchOlder() {
        // The offset is the current row count, and the text sent is mSearchText as it is at this
        // call.
        int lastCount = orderRecyclerAdapter.getCount();

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("search", mSearchText);
        // A new submit starts over through dataSearch, which clears the list, so this count then
        // restarts from that query's first page.
        params.put("last_count", lastCount);
        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "orders-host.example/staf_api/order/order_in_search/";
        httpClient.post(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String str_array = jsonObject.getString("order_list");
                    JSONArray jsonArray = new JSONArray(str_array);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String str_object = jsonArray.getString(i);
                            Order order = new Order(str_object);
                            if (orderRecyclerAdapter.exists(order.getUxid())) {
                                orderRecyclerAdapter.update(order);
                            } else {
                                // New matches are appended after the rows already shown, in the
                                // order the server returned them.
                                orderRecyclerAdapter.add(order);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable e) {
                // On failure the rows already shown stay in place, and scrolling to the end again
                // retries with the same offset.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }


}
