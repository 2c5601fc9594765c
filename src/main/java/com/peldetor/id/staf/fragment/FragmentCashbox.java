/*
 * Shows a list of cashboxes fetched from a server API and lets the user filter it by search text,
 * add or edit a cashbox through CashboxForm, and delete one after confirming. cashboxLoad first
 * fills the adapter from the last list response cached in AppPreferences, then replaces it with a
 * fresh server list and caches that response. cashboxSearch replaces the list with the server's
 * search results. The text watcher and every list or search response share three fields: onSearch
 * stops typed searches from overlapping, searchPending records that the text changed meanwhile,
 * and listRequest lets only the newest request's success update the list. onCreateView must run
 * before any load, because the loaders use the views and adapter it creates.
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
import com.peldetor.id.staf.adapter.CashboxRecyclerAdapter;
import com.peldetor.id.staf.controller.CashboxForm;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCashbox extends Fragment {

    /**
     * Set in onCreate and again in onCreateView from getActivity(), and used by every dialog,
     * form, preference read and HTTP call here.
     */
    Context mContext;
    AppPreferences appPreferences;
    ProgressView progressView;
    ImageView imageEmpty;
    /**
     * Holds the rows shown; each fill checks exists by uxid before add, so a uxid already in the
     * adapter is not added again.
     */
    CashboxRecyclerAdapter cashboxRecyclerAdapter;
    /**
     * Trimmed copy of the search box text, updated on every change; an empty value means the full
     * list is loaded instead of searched.
     */
    String searchText = "";
    /**
     * True while a load or search started by the text watcher, runPendingSearch or onCreateView
     * awaits its answer; each list or search success or failure handler sets it back to false.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true, so that the latest text is queried once
     * the running request ends.
     */
    boolean searchPending = false;
    /**
     * Sequence number of the newest list or search request; each request keeps its own number, and
     * its success handler drops the response if a newer request has started. Example: a load takes
     * 1, a keyboard search takes 2, then the load's answer sees 1 != 2 and leaves the list alone.
     */
    int listRequest = 0;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public FragmentCashbox(){}

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the framework call onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_cashbox, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item reports handled because the method returns true, but only menu_add acts: it
        // opens an empty CashboxForm that reloads the list when it finishes.
        if(id == R.id.menu_add){
            CashboxForm cashboxForm = new CashboxForm(mContext);
            cashboxForm.add(new CashboxForm.OnCashbox() {
                @Override
                public void onFinish(Cashbox cashbox) {
                    cashboxLoad();
                }
            });
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Cashbox");
        View layout = inflater.inflate(R.layout.sika_f_fragment_cashbox, container, false);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView)layout.findViewById(R.id.progressView);
        imageEmpty = (ImageView)layout.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText)layout.findViewById(R.id.edtSearch);
        // The keyboard's search action queries at once without checking onSearch, so it can
        // overlap a running request; listRequest then decides which answer is shown.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(!TextUtils.isEmpty(searchText)){
                        cashboxSearch(searchText);
                    }else{
                        cashboxLoad();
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
                // Only stores the text; the query starts in afterTextChanged, which runs after
                // this for the same edit.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps typed queries to one at a time: the first change queries now, and later
                // changes made while it runs only set searchPending. A burst of keystrokes
                // therefore costs one request plus one follow-up with the final text.
                if(!onSearch){
                    onSearch = true;
                    if(!TextUtils.isEmpty(searchText)){
                        cashboxSearch(searchText);
                    }else{
                        cashboxLoad();
                    }
                }else{
                    searchPending = true;
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView)layout.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager1);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager1) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }
        });

        // Starts empty; rows arrive from the cache and the server in cashboxLoad, or from
        // cashboxSearch.
        cashboxRecyclerAdapter = new CashboxRecyclerAdapter(mContext, new ArrayList<Cashbox>());
        recyclerView.setAdapter(cashboxRecyclerAdapter);

        cashboxRecyclerAdapter.setOnItemClickListener(new CashboxRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Cashbox cashbox) {
                option(cashbox);
            }
        });

        // The first load runs here, when the view and adapter exist, because cashboxLoad uses
        // progressView, imageEmpty and the adapter.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        cashboxLoad();

        return layout;
    }

    /**
     * Called at the end of every load or search response. It acts only when the text changed
     * during the request and nothing is running, and it clears searchPending before querying so
     * that text typed during this follow-up schedules one more.
     */
    private void runPendingSearch(){
        if(searchPending && !onSearch){
            searchPending = false;
            onSearch = true;
            if(!TextUtils.isEmpty(searchText)){
                cashboxSearch(searchText);
            }else{
                cashboxLoad();
            }
        }
    }

    /**
     * Shows cached rows at once and then asks the server for the full list. The cache fill only
     * adds uxids not already shown, so rows left from a search stay until the server's answer
     * clears the adapter.
     */
    private void cashboxLoad(){
        String json = appPreferences.getString("cashbox_list","");
        if(!TextUtils.isEmpty(json)){
            // A cache that is not valid JSON or lacks cashbox_list just ends the cache fill,
            // keeping any rows added so far; the server request below still runs.
            try{
                JSONObject jsonObject = new JSONObject(json);
                String arrayData = jsonObject.getString("cashbox_list");
                JSONArray jsonArray = new JSONArray(arrayData);
                if(jsonArray.length()>0){
                    for(int i=0;i<jsonArray.length();i++){
                        String dataJson = jsonArray.getString(i);
                        Cashbox cashbox = new Cashbox(dataJson);
                        if(!cashboxRecyclerAdapter.exists(cashbox.getUxid())){
                            cashboxRecyclerAdapter.add(cashbox);
                        }
                    }
                }
            }catch (JSONException je){}
        }

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        // Taken before post, so any load or search started before this one answers gets a higher
        // number.
        final int request = ++listRequest;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"api.example/staf_api/cashflow/cashbox_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared even for a stale answer, so the text watcher can start requests again.
                onSearch = false;
                if (request != listRequest) {
                    return;
                }
                // Clearing here replaces the cached rows with the server's list instead of merging
                // the two.
                cashboxRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String message = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String arrayData = jsonObject.getString("cashbox_list");
                    JSONArray jsonArray = new JSONArray(arrayData);
                    if(jsonArray.length()>0){
                        for(int i=0;i<jsonArray.length();i++){
                            String dataJson = jsonArray.getString(i);
                            Cashbox cashbox = new Cashbox(dataJson);
                            if(!cashboxRecyclerAdapter.exists(cashbox.getUxid())){
                                cashboxRecyclerAdapter.add(cashbox);
                            }
                        }
                        // The empty image is toggled only by a full load; a search with no results
                        // leaves it as it was.
                        imageEmpty.setVisibility(View.GONE);
                    }else{
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                    // Reached only after the body parsed with a cashbox_list array, so a malformed
                    // response is never cached and the next cashboxLoad starts from the previous
                    // good list. An empty list is still cached.
                    appPreferences.saveString("cashbox_list",message);
                } catch (JSONException e) {}
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike success, a failure is not checked against listRequest; it always clears
                // onSearch, hides the progress view and lets a pending search run.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

    private void cashboxSearch(String search){
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The trimmed text is sent as the search parameter, and the returned list is shown as it
        // comes.
        params.put("search", search);

        final int request = ++listRequest;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"api.example/staf_api/cashflow/cashbox_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                if (request != listRequest) {
                    return;
                }
                // Search results replace the list but are not written to the cache, so cashboxLoad
                // still starts from the last full list.
                cashboxRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String message = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String arrayData = jsonObject.getString("cashbox_list");
                    JSONArray jsonArray = new JSONArray(arrayData);
                    if(jsonArray.length()>0){
                        for(int i=0;i<jsonArray.length();i++){
                            String dataJson = jsonArray.getString(i);
                            Cashbox cashbox = new Cashbox(dataJson);
                            if(!cashboxRecyclerAdapter.exists(cashbox.getUxid())){
                                cashboxRecyclerAdapter.add(cashbox);
                            }
                        }
                    }
                } catch (JSONException e) {}
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Opens a bottom sheet titled with the cashbox name; which is compared against item ids from
     * the sika_sheet_cashbox menu.
     */
    private void option(final Cashbox cashbox){
        final FragmentActivity activity = getActivity();
        new BottomSheet.Builder(activity).title(cashbox.getName()).sheet(R.menu.sika_sheet_cashbox).listener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Editing reloads the whole list once the form finishes, rather than updating the
                // single row.
                if (which == R.id.edit) {
                    CashboxForm cashboxForm = new CashboxForm(mContext);
                    cashboxForm.edit(cashbox, new CashboxForm.OnCashbox() {
                        @Override
                        public void onFinish(Cashbox cashbox) {
                            cashboxLoad();
                        }
                    });
                }
                if (which == R.id.delete) {
                    // The delete request is sent only from onYes; onNo does nothing and leaves the
                    // list unchanged.
                    new Confirm(mContext).open("YA", "TIDAK", "Penghapusan cashbox akan menghapus semua arus uang di dalamnya. Apakah Anda yakin menghapus cashbox "+cashbox.getName()+" ?", new Confirm.OnConfirm() {
                        @Override
                        public void onYes() {
                            AsyncHttpClient client = new AsyncHttpClient();

                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            client.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();
                            // Identifies the cashbox by uxid, the same key the adapter uses for
                            // exists and delete.
                            params.put("cashbox_uxid", cashbox.getUxid());

                            // Does not touch listRequest or onSearch, so a delete can run
                            // alongside a list or search request.
                            client.post(new AppPreferences(mContext).getString("protocolHost", "https://")+"api.example/staf_api/cashflow/cashbox_delete/", params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    progressView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    progressView.setVisibility(View.GONE);
                                    String message = new String(responseBody);

                                    try {
                                        JSONObject jsonObject = new JSONObject(message);
                                        // The inner try makes message optional: without it no
                                        // toast is shown, but status is still read.
                                        try {
                                            String guard = jsonObject.getString("message");
                                            Toast.makeText(mContext, guard, Toast.LENGTH_LONG).show();
                                        }catch (JSONException je){}

                                        String status = jsonObject.getString("status");
                                        // Only status OK removes the row, locally by uxid and
                                        // without a reload; any other status, a missing status or
                                        // an unparsable body keeps the row.
                                        if(status.equals("OK")){
                                            cashboxRecyclerAdapter.delete(cashbox.getUxid());
                                        }
                                    } catch (JSONException e) {}
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A failed delete only hides the progress view, and the row
                                    // stays.
                                    progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }
                            });
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                }
            }
        }).show();
    }
}
