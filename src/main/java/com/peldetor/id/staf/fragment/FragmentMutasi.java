/*
 * Shows a scrollable, paged list of Mutasi records fetched by POST requests. The list and search
 * endpoints are chosen by whether mSearchText is empty. dataLoad and dataSearch request from
 * offset zero and clear the adapter before refilling it. dataLoadOlder and dataSearchOlder send
 * the adapter's current count as last_count and merge the returned page into the list. Every
 * response is merged by uxid: a record whose uxid is already present is updated in place,
 * otherwise it is appended. The search box in the options menu sets mSearchText on submit and
 * clears it on close.
 */
package com.peldetor.id.staf.fragment;

import android.app.SearchManager;
import android.content.Context;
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
import com.peldetor.id.staf.adapter.MutasiRecyclerAdapter;
import com.peldetor.id.staf.model.Mutasi;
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

public class FragmentMutasi extends Fragment {

    /**
     * Assigned from getActivity in both onCreate and onCreateView, and used for the cookie store,
     * the preferences and the adapter.
     */
    Context mContext;

    ImageView imageEmpty;
    SpinKitView spinKitView;
    ProgressView progressView;
    ProgressView progressViewTop;

    AppPreferences appPreferences;

    MutasiRecyclerAdapter mutasiRecyclerAdapter;

    private SearchView searchView;

    /**
     * A non-empty value means search mode: onLoadMore then pages through the search endpoint, and
     * it is sent as the search parameter.
     */
    String mSearchText = "";

    /**
     * Set true once the first dataLoad response arrives, whether it succeeded or failed.
     */
    boolean isResumeReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so no search box
        // would exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_search, menu);

        SearchManager mSearchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        MenuItem mSearchItem = menu.findItem(R.id.action_search);
        // Casting assumes the action_search item in the inflated menu uses an appcompat SearchView
        // as its action view.
        searchView = (SearchView) mSearchItem.getActionView();
        searchView.setSearchableInfo(mSearchManager.
                getSearchableInfo(getActivity().getComponentName()));
        // Lifts the default width cap so the expanded search box can take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Cari");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // mSearchText takes the query only when it is submitted; an empty query sends no
                // request.
                if(!TextUtils.isEmpty(query)) {
                    mSearchText = query;
                    dataSearch();
                }
                // Returning false lets the SearchView also run its default submit handling after
                // dataSearch has been started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Editing the field does not reload; the plain list only comes back when the
                // view is closed.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Cleared before dataLoad so later scroll paging goes to dataLoadOlder rather than
                // dataSearchOlder.
                mSearchText = "";
                dataLoad();
                // Returning false keeps the default close behaviour of clearing the text and
                // collapsing the box.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // The tap is consumed here because expanding the box is handled by its action view.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        final AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Mutasi");

        View rootView = inflater.inflate(R.layout.sika_f_fragment_mutasi, container, false);
        // Forces the inflated root to fill its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageEmpty = (ImageView)rootView.findViewById(R.id.imageEmpty);
        spinKitView = (SpinKitView)rootView.findViewById(R.id.spinKitView);
        progressView = (ProgressView)rootView.findViewById(R.id.progressView);
        progressViewTop = (ProgressView)rootView.findViewById(R.id.progressViewTop);

        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The page and totalItemsCount arguments are ignored; the older loaders compute their
        // offset from the adapter count instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!TextUtils.isEmpty(mSearchText))
                    dataSearchOlder();
                else
                    dataLoadOlder();
            }
        });
        // The adapter is assigned inline, so the field is set before dataLoad below can reference
        // it.
        recyclerView.setAdapter(mutasiRecyclerAdapter = new MutasiRecyclerAdapter(mContext, new ArrayList<Mutasi>()));
        mutasiRecyclerAdapter.setOnItemClickListener(new MutasiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Mutasi next) {
            }
        });

        // The first load always uses the plain list, because mSearchText starts empty.
        dataLoad();

        // minimize search view
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(searchView!=null) {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                }
            }
        }, 100);

        return rootView;
    }

    /**
     * Loads the first page of the plain list, replaces the adapter contents, and caches the raw
     * response text in preferences under mutasi_list.
     */
    private void dataLoad() {
        AsyncHttpClient client = new AsyncHttpClient();

        // Each request gets its own client backed by a persistent cookie store, so cookies kept
        // for this context are sent with it.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("last_count", 0);

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");

        client.post(baseUrl + "host.example/staf_api/mutasi/mutasi_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // With an empty list nothing is shown at start; the spinKitView is only hidden
                // once a response arrives.
                if(mutasiRecyclerAdapter.getCount() > 0)
                    progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                isResumeReady = true;
                spinKitView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);

                // The list is cleared before parsing, so a response that fails to parse leaves the
                // list empty.
                mutasiRecyclerAdapter.clear();

                String str = new String(response);
                JSONObject jObj;
                try {
                    jObj = new JSONObject(str);

                    // The mutasi_list value is read as text and parsed again as an array. A
                    // missing key throws JSONException, which skips the rest of the block,
                    // including the cache write.
                    JSONArray jDataArray = new JSONArray(jObj.getString("mutasi_list"));
                    if(jDataArray.length() > 0) {
                        for (int i = 0; i < jDataArray.length(); i++) {
                            String sJson = jDataArray.getString(i);
                            Mutasi mutasi = new Mutasi(sJson);
                            // Matching by uxid means a record repeated in one response replaces
                            // the earlier entry instead of appearing twice.
                            if(mutasiRecyclerAdapter.exists(mutasi.getUxid()))
                                mutasiRecyclerAdapter.update(mutasi);
                            else
                                mutasiRecyclerAdapter.add(mutasi);
                        }
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }

                    // The cache is written even when the array is empty, as long as parsing
                    // succeeded.
                    appPreferences.saveString("mutasi_list", str);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the existing list is left as it was, and only the loading indicators
                // are hidden.
                isResumeReady = true;

                spinKitView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void dataLoadOlder() {
        // The count is captured before the request; with 20 rows shown, last_count 20 is sent.
        final int mLastCount = mutasiRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("last_count", mLastCount);

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");

        client.post(baseUrl + "host.example/staf_api/mutasi/mutasi_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // There is no clear here: returned rows are merged into what is already shown.
                progressView.setVisibility(View.GONE);

                String str = new String(response);
                JSONObject jObj;
                try {
                    jObj = new JSONObject(str);

                    JSONArray jDataArray = new JSONArray(jObj.getString("mutasi_list"));
                    // An empty page adds nothing and leaves imageEmpty unchanged, so the current
                    // rows stay visible.
                    if(jDataArray.length() > 0) {
                        for (int i = 0; i < jDataArray.length(); i++) {
                            String sJson = jDataArray.getString(i);
                            Mutasi mutasi = new Mutasi(sJson);
                            if(mutasiRecyclerAdapter.exists(mutasi.getUxid()))
                                mutasiRecyclerAdapter.update(mutasi);
                            else
                                mutasiRecyclerAdapter.add(mutasi);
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

    /**
     * Runs the first page of a search: it posts mSearchText with last_count 0 to the search
     * endpoint and replaces the list. It shows the top progress view and writes no cache.
     */
    private void dataSearch() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("last_count", 0);
        params.put("search", mSearchText);

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");

        client.post(baseUrl + "host.example/staf_api/mutasi/mutasi_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // The top indicator marks a new search, as opposed to the bottom one used while
                // paging.
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressViewTop.setVisibility(View.GONE);

                // Results of a previous search or list load are dropped before the new results are
                // parsed.
                mutasiRecyclerAdapter.clear();

                String str = new String(response);
                JSONObject jObj;
                try {
                    jObj = new JSONObject(str);

                    JSONArray jDataArray = new JSONArray(jObj.getString("mutasi_list"));
                    if(jDataArray.length() > 0) {
                        for (int i = 0; i < jDataArray.length(); i++) {
                            String sJson = jDataArray.getString(i);
                            Mutasi mutasi = new Mutasi(sJson);
                            if(mutasiRecyclerAdapter.exists(mutasi.getUxid()))
                                mutasiRecyclerAdapter.update(mutasi);
                            else
                                mutasiRecyclerAdapter.add(mutasi);
                        }
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        // Shows the empty image when the search returns no rows, over the now
                        // cleared list.
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewTop.setVisibility(View.GONE);
            }
        });
    }

    private void dataSearchOlder() {
        // The count covers only rows merged since dataSearch cleared the list, so it is the offset
        // within the current search results.
        final int mLastCount = mutasiRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("last_count", mLastCount);
        // The same search text is sent with every page, so paging stays within one query until the
        // search box is closed or a new query is submitted.
        params.put("search", mSearchText);

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");

        client.post(baseUrl + "host.example/staf_api/mutasi/mutasi_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // Search paging reuses the bottom indicator, the same one dataLoadOlder uses.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // As in dataLoadOlder, rows are merged into the list and the empty image is not
                // touched.
                progressView.setVisibility(View.GONE);

                String str = new String(response);
                JSONObject jObj;
                try {
                    jObj = new JSONObject(str);

                    JSONArray jDataArray = new JSONArray(jObj.getString("mutasi_list"));
                    if(jDataArray.length() > 0) {
                        for (int i = 0; i < jDataArray.length(); i++) {
                            String sJson = jDataArray.getString(i);
                            Mutasi mutasi = new Mutasi(sJson);
                            if(mutasiRecyclerAdapter.exists(mutasi.getUxid()))
                                mutasiRecyclerAdapter.update(mutasi);
                            else
                                mutasiRecyclerAdapter.add(mutasi);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed page leaves the current search results in place; a later scroll can
                // request the same offset again.
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
