/*
 * Shows finished orders fetched from a server as a paged list, with a search box, and opens an
 * order's detail screen when a row is tapped. onCreateView builds the list and triggers the first
 * load. dataLoad and dataSearch replace the list with the first page. dataLoadOlder and
 * dataSearchOlder append later pages when the scroll listener asks, using the adapter's current
 * row count as the offset. mSearchText chooses between the plain list endpoint and the search
 * endpoint. All four requests parse the same "order_list" response and merge its rows into the
 * adapter by uxid.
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

public class FragmentOrderFinish extends Fragment {

    /**
     * Holds the hosting activity. It is set in onCreate and again in onCreateView, and is used for
     * preferences, cookie stores and the detail intent.
     */
    Context mContext;
    AppPreferences appPreferences;
    ProgressView progressView;
    ProgressView progressViewTop;
    /**
     * Created in onCreateView. onResume and every response handler use it, so they rely on
     * onCreateView having run first.
     */
    OrderRecyclerAdapter orderRecyclerAdapter;
    ImageView imageEmpty;
    private SearchView searchView;
    SpinKitView spinKitView;
    /**
     * An empty value means plain browsing. Any other value sends onResume and onLoadMore to the
     * search endpoint. It changes only on a non-empty submit or when the search view closes.
     */
    String mSearchText = "";
    boolean isResumeReady= false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Without this flag the fragment's onCreateOptionsMenu would not be called, and the search
     * item would never be added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty value names one order to remove from the list locally, instead of reloading
        // from the server.
        String order_uxid_delete = appPreferences.getString("order_uxid_delete", "");

        if (!TextUtils.isEmpty(order_uxid_delete)) {
            // The marker is cleared on this resume whether or not the order is listed here, so
            // later resumes reload the list again.
            appPreferences.saveString("order_uxid_delete", "");
            // The existence check limits the removal to an order that is actually shown here.
            if (orderRecyclerAdapter.exists(order_uxid_delete)) {
                orderRecyclerAdapter.delete(order_uxid_delete);
            }

        } else {
            // Reloads in whichever mode is active, so a resumed screen keeps showing results for
            // the current query rather than the full list.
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
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Binds the search view to the activity's searchable configuration, found through its
        // component name.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search field take the full action bar width instead of its default
        // cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setQueryHint("Cari");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves the SearchView free to run its own default submit handling in
            // addition to this one.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // mSearchText takes the query only when it is submitted. An empty submit sends
                // nothing.
                if(!TextUtils.isEmpty(query)) {
                    mSearchText = query;
                    dataSearch();
                }
                return false;
            }

            // Typing alone never queries the server, so requests go out only on submit.
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Closing the search returns the screen to browsing mode and reloads the first page of the
        // unfiltered list.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchText = "";
                dataLoad();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes taps on the search item so they are not passed on. Every other item falls
        // through to the default handling.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // appPreferences is first created here, and onResume reads it, so a resume before the view
        // exists would find it null.
        appPreferences = new AppPreferences(mContext);

        // Load title on ActionBar
        new AppMessageSender(mContext)
                .setActionBarTitle("Order Selesai");

        View view = inflater.inflate(R.layout.sika_f_fragment_order, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageEmpty = (ImageView) view.findViewById(R.id.imageEmpty);
        spinKitView = (SpinKitView) view.findViewById(R.id.spinKitView);
        progressView = (ProgressView) view.findViewById(R.id.progressView);
        progressViewTop = (ProgressView) view.findViewById(R.id.progressViewTop);



        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Implement scroll listener
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if (!TextUtils.isEmpty(mSearchText)) {
                    dataSearchOlder();
                } else {
                    dataLoadOlder();
                }
            }
        });
        // The adapter starts with an empty list. The rows arrive only through the request
        // callbacks below.
        orderRecyclerAdapter = new OrderRecyclerAdapter(mContext, new ArrayList<>());
        recyclerView.setAdapter(orderRecyclerAdapter);

        orderRecyclerAdapter.setOnItemClickListener(new OrderRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Order order) {
                // Only the order's uxid is passed, so the detail screen works from that id alone.
                Intent intent= new Intent(mContext, OrderOpenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("order_uxid", order.getUxid());

                startActivity(intent);
            }
        });

        // Loads the first page while the view is being built. onResume also loads after this, so a
        // newly shown fragment issues two first-page requests, and each clears the list when it
        // succeeds.
        dataLoad();

        // After a 100 ms delay, clears any query text without submitting it and collapses the
        // search view. The null check covers the case where the options menu has not been created
        // yet.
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
     * Fetches the first page of finished orders and, on success, replaces the whole list with it.
     * last_count is 0 so the server starts from the top.
     */
    private void dataLoad() {

        //Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();

        // The persistent cookie store reuses cookies saved on the device, so the request carries
        // the app's stored session cookies.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        //Create RequestParams object
        RequestParams params = new RequestParams();

        params.put("last_count", 0);

        //Send request to StafApi
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "staff.example/staf_api/order/order_finish_list/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {

                        // A separate progress bar appears only when rows are already shown, so a
                        // refresh over existing data is visible. The first load relies on
                        // spinKitView, which the success and failure handlers hide.
                        if (orderRecyclerAdapter.getCount() > 0) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        isResumeReady = true;
                        spinKitView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        // Clearing happens before parsing. If the body then fails to parse, the
                        // list stays empty and no error is shown.
                        orderRecyclerAdapter.clear();


                        //response string
                        String response = new String(responseBody);

                        try {

                            final JSONObject jsonObj = new JSONObject(response);

                            // Reading "order_list" as a string and reparsing it works whether the
                            // server sends the array itself or a string containing the array's
                            // JSON.
                            String order_list_string = jsonObj.getString("order_list");

                            JSONArray orderList = new JSONArray(order_list_string);

                            if (orderList.length() > 0) {
                                for (int i = 0; i < orderList.length(); i++) {
                                    String orderObjstring = orderList.getString(i);

                                    Order order = new Order(orderObjstring);

                                    // Merging by uxid keeps a single row per order if the server
                                    // repeats one within the response.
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

                            // The raw response is stored under "order_finish" only after the whole
                            // list parsed, because an exception earlier in the try block skips
                            // this line.
                            appPreferences.saveString("order_finish", response);

                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        // On failure the current rows are left untouched. The loading indicators
                        // are hidden so the screen does not keep spinning.
                        isResumeReady = true;
                        spinKitView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        //called when request is retried
                    }
                });

    }

    /**
     * Appends the next page of the unfiltered list. The offset equals the rows already shown; for
     * example, with 20 rows the server is asked for orders after the first 20.
     */
    private void dataLoadOlder() {
        int last_count = orderRecyclerAdapter.getCount();

        //Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        //Create RequestParams object
        RequestParams params = new RequestParams();

        // Rows removed locally in onResume lower getCount, so the next offset shrinks by the same
        // amount.
        params.put("last_count", last_count);

        //Send request to StafApi
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "staff.example/staf_api/order/order_finish_list/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {

                        // This request always shows progressView, because it only runs from
                        // scrolling an already populated list.
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // The list is not cleared and imageEmpty is left as it is. An empty page
                        // simply adds nothing, and an existing row with a repeated uxid is updated
                        // in place.
                        progressView.setVisibility(View.GONE);
                        //response string
                        String response = new String(responseBody);

                        try {

                            final JSONObject jsonObj = new JSONObject(response);

                            String order_list_string = jsonObj.getString("order_list");

                            JSONArray orderList = new JSONArray(order_list_string);

                            if (orderList.length() > 0) {
                                for (int i = 0; i < orderList.length(); i++) {
                                    String orderObjstring = orderList.getString(i);

                                    Order order = new Order(orderObjstring);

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
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        //called when request is retried
                    }
                });

    }

    /**
     * Works like dataLoad but sends mSearchText to the search endpoint. It uses the top progress
     * bar, does not hide spinKitView, and does not cache the response.
     */
    private void dataSearch() {

        //Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        //Create RequestParams object
        RequestParams params = new RequestParams();

        // The search term and offset 0 together ask for the first page of matches.
        params.put("search", mSearchText);
        params.put("last_count", 0);

        //Send request to StafApi
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "staff.example/staf_api/order/order_finish_search/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {


                        progressViewTop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        progressViewTop.setVisibility(View.GONE);
                        // Clearing first means a submitted query never mixes its matches with rows
                        // from the previous list.
                        orderRecyclerAdapter.clear();

                        //response string
                        String response = new String(responseBody);
                        try {

                            final JSONObject jsonObj = new JSONObject(response);

                            String order_list_string = jsonObj.getString("order_list");

                            JSONArray orderList = new JSONArray(order_list_string);

                            if (orderList.length() > 0) {
                                for (int i = 0; i < orderList.length(); i++) {
                                    String orderObjstring = orderList.getString(i);

                                    Order order = new Order(orderObjstring);

                                    if (orderRecyclerAdapter.exists(order.getUxid())) {
                                        orderRecyclerAdapter.update(order);

                                    } else {
                                        orderRecyclerAdapter.add(order);
                                    }
                                }

                                // The empty image reflects only this search's result. A later
                                // dataLoad with rows hides it again.
                                imageEmpty.setVisibility(View.GONE);

                            } else {
                                imageEmpty.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        progressViewTop.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        //called when request is retried
                    }
                });

    }

    /**
     * Appends the next page of search matches, using the same row-count offset as dataLoadOlder.
     * mSearchText is read when the request is built.
     */
    private void dataSearchOlder() {
        int last_count = orderRecyclerAdapter.getCount();

        //Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);


        //Create RequestParams object
        RequestParams params = new RequestParams();

        // Sending the same search term with a growing offset keeps the appended pages within one
        // query's results.
        params.put("search", mSearchText);
        params.put("last_count", last_count);

        //Send request to StafApi
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "staff.example/staf_api/order/order_finish_search/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {

                        // Paging through results uses the bottom progress bar, unlike the first
                        // search page, which uses progressViewTop.
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        progressView.setVisibility(View.GONE);
                        //response string
                        String response = new String(responseBody);
                        try {

                            final JSONObject jsonObj = new JSONObject(response);

                            String order_list_string = jsonObj.getString("order_list");

                            JSONArray orderList = new JSONArray(order_list_string);

                            if (orderList.length() > 0) {
                                for (int i = 0; i < orderList.length(); i++) {
                                    String orderObjstring = orderList.getString(i);

                                    Order order = new Order(orderObjstring);

                                    // Merging by uxid keeps a row appearing twice across pages as
                                    // a single entry.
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
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        // On failure the existing matches stay in place and only the progress bar
                        // is hidden.
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        //called when request is retried
                    }
                });

    }
}
