/*
 * Shows the product category list, lets the user search it, add a category from the options menu,
 * and edit or delete one through a bottom sheet. Each list comes from a POST request whose reply
 * holds a category_list JSON array. categoryLoad first fills the adapter from a reply cached in
 * AppPreferences, then replaces it with the server's reply and caches that reply, while
 * categorySearch sends the typed text and shows only the matches. The text listener and every list
 * callback share onSearch, searchPending and listRequest, which hold back new requests while one
 * runs and let a callback tell whether a newer request has started since it began.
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
import com.peldetor.id.staf.adapter.CategoryRecyclerAdapter;
import com.peldetor.id.staf.controller.CategoryProductForm;
import com.peldetor.id.staf.model.Category;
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

/**
 * onCreateView must run before any list request, since categoryLoad and its callbacks use
 * appPreferences, progressView, imageEmpty and categoryRecyclerAdapter, which are all set there.
 */
public class FragmentCategoryProduct extends Fragment{

    /**
     * Activity context, set in onCreate and again in onCreateView, and used for preferences,
     * cookie stores, dialogs and forms.
     */
    Context mContext;

    ProgressView progressView;

    /**
     * Trimmed text of the search box, kept current by onTextChanged; empty means the full list is
     * loaded instead of a search.
     */
    String searchText = "";
    /**
     * True while a list request started by typing or by the first load is running; the success and
     * failure callbacks of both categoryLoad and categorySearch clear it.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is true, so runPendingSearch can send one more
     * request for the latest searchText once the running one ends.
     */
    boolean searchPending = false;
    /**
     * Counter of list requests, where each request keeps its own number and a reply whose number
     * is no longer the latest is stale. For example, a load takes 1 and a search typed next takes
     * 2; when load 1 answers afterwards, 1 != 2, so its rows are dropped.
     */
    int listRequest = 0;

    /**
     * Shown when a full load returns an empty array and hidden when it returns rows; searches
     * leave it as it is.
     */
    ImageView imageEmpty;
    /**
     * Holds the cached category_list reply and the protocolHost prefix used in every request URL.
     */
    AppPreferences appPreferences;

    CategoryRecyclerAdapter categoryRecyclerAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentCategoryProduct(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the add item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_category, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the event counts as handled even for ids not listed
        // here.
        switch (item.getItemId()){
            case R.id.menu_add:
                // The form's onFinish callback reloads the whole list through categoryLoad, so the
                // new category appears.
                CategoryProductForm categoryProductForm = new CategoryProductForm(mContext);
                categoryProductForm.add(new CategoryProductForm.OnCategory() {
                    @Override
                    public void onFinish(Category category) {
                        categoryLoad();
                    }
                });

                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Built here, before categoryLoad below reads the cached list through it.
        appPreferences = new AppPreferences(mContext);

        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Kategori");

        View root = inflater.inflate(R.layout.sika_f_fragment_category_product, container, false);
        // Forces the root to fill its container whatever the layout file sets.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));

        progressView = (ProgressView) root.findViewById(R.id.progressView);
        imageEmpty = (ImageView) root.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText) root.findViewById(R.id.edtSearch);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key starts a request at once without checking onSearch, so
                // it can overlap a typed request; listRequest then keeps only the newest reply.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if(!TextUtils.isEmpty(searchText)){
                        categorySearch(searchText);
                    }else{
                        categoryLoad();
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
                // Runs before afterTextChanged for the same edit, so the listener below always
                // sees the current trimmed text.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // onSearch lets only one request start per burst of typing. It is cleared only in
                // the success and failure callbacks, so keystrokes made while a request is in
                // flight start nothing new; the last text typed is sent when that request ends.
                if(!onSearch){
                    onSearch = true;
                    if(!TextUtils.isEmpty(searchText)){
                        categorySearch(searchText);
                    }else{
                        categoryLoad();
                    }
                }else{
                    searchPending = true;
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // onLoadMore is empty, so reaching the end of the list starts no further request; each
        // reply replaces the list as a whole.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {  }
        });

        categoryRecyclerAdapter = new CategoryRecyclerAdapter(mContext, new ArrayList<Category>());
        recyclerView.setAdapter(categoryRecyclerAdapter);
        // A tap on a row opens the edit/delete sheet for that category.
        categoryRecyclerAdapter.setOnItemClickListener(new CategoryRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Category category) {
                option(category);
            }
        });

        // The first load runs after the adapter exists, because categoryLoad adds cached rows to
        // categoryRecyclerAdapter straight away.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        categoryLoad();

        return root;
    }

    /**
     * Called from each list failure callback and from each success callback that is not stale. It
     * starts at most one follow-up request, and only when the text changed during the last request
     * and nothing else is running. It sets onSearch again, so further typing is queued rather than
     * sent.
     */
    private void runPendingSearch(){
        if(searchPending && !onSearch){
            searchPending = false;
            onSearch = true;
            if(!TextUtils.isEmpty(searchText)){
                categorySearch(searchText);
            }else{
                categoryLoad();
            }
        }
    }

    /**
     * Shows cached rows first so the list appears before the network answers. It then posts to the
     * category_list endpoint; on success it clears the adapter, adds the fresh rows, sets the
     * empty image and caches the raw reply.
     */
    private void categoryLoad(){

        // show the cached list while the fresh one is requested
        String itemListLoad = appPreferences.getString("category_list", "");

        if(!TextUtils.isEmpty(itemListLoad)){
            try {
                JSONObject jsonObjectItem = new JSONObject(itemListLoad);
                String response = jsonObjectItem.getString("category_list");

                JSONArray jsonArray = new JSONArray(response);
                if(jsonArray.length() > 0){
                    for(int a=0;a<jsonArray.length();a++){
                        String categoryResponse = jsonArray.getString(a);
                        Category category = new Category(categoryResponse);

                        // Skips any row whose uxid the adapter already reports, so running
                        // categoryLoad again while cached rows are shown does not add them twice.
                        if(!categoryRecyclerAdapter.exists(category.getUxid())){
                            categoryRecyclerAdapter.add(category);
                        }
                    }
                }

            } catch (JSONException e) {

            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // PersistentCookieStore sends the cookies saved from earlier replies, so each request
        // carries the stored session cookies.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        AppPreferences appPreferences = new AppPreferences(mContext);

        // The number is taken before the post, so the callbacks compare listRequest with the
        // number this request was given.
        final int request = ++listRequest;
        client.post(appPreferences.getString("protocolHost", "https://")+ "backend.example/staf_api/product/category_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before the staleness check, so even a superseded reply lets the next
                // keystroke start a request.
                onSearch = false;
                // A stale reply stops here, leaving the progress view, the list and
                // runPendingSearch to the newer request.
                if (request != listRequest) {
                    return;
                }
                // Clearing here also drops the cached rows added at the start, so the server reply
                // alone decides the list. A reply that is not valid JSON therefore leaves the list
                // empty.
                categoryRecyclerAdapter.clear();

                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);

                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(response);
                    String categoryListResponse = responseObject.getString("category_list");
                    JSONArray jsonArray = new JSONArray(categoryListResponse);

                    if(jsonArray.length() > 0){
                        for(int a=0;a<jsonArray.length();a++){
                            String categoryResponse = jsonArray.getString(a);
                            Category category = new Category(categoryResponse);

                            if(!categoryRecyclerAdapter.exists(category.getUxid())){
                                categoryRecyclerAdapter.add(category);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    }else{
                        imageEmpty.setVisibility(View.VISIBLE);
                    }

                    // Only a reply that parsed this far is cached, so a reply without a readable
                    // category_list array leaves the old cache in place.
                    FragmentCategoryProduct.this.appPreferences.saveString("category_list", response);

                } catch (JSONException e) {

                }
                // Sits after the try block, so a queued search still runs when parsing failed.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                // Failure does not check listRequest or clear the list, so the cached rows added
                // by categoryLoad stay on screen.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

        });
    }

    /**
     * Posts the search text and, on a current reply, replaces the adapter contents with the
     * matches. Unlike categoryLoad, it shows no cached rows first, writes no cache and leaves
     * imageEmpty untouched, so an empty result shows just an empty list.
     */
    private void categorySearch(String search){

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("search", search);

        AppPreferences appPreferences = new AppPreferences(mContext);

        // Shares the listRequest counter with categoryLoad, so a search supersedes a running load
        // and a load supersedes a running search.
        final int request = ++listRequest;
        client.post(appPreferences.getString("protocolHost", "https://")+ "backend.example/staf_api/product/category_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                onSearch = false;
                if (request != listRequest) {
                    return;
                }
                // Cleared before parsing, as in categoryLoad, so an unreadable reply empties the
                // list.
                categoryRecyclerAdapter.clear();

                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);

                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(response);
                    String categoryListResponse = responseObject.getString("category_list");
                    JSONArray jsonArray = new JSONArray(categoryListResponse);

                    if(jsonArray.length() > 0){
                        for(int a=0;a<jsonArray.length();a++){
                            String categoryResponse = jsonArray.getString(a);
                            Category category = new Category(categoryResponse);

                            if(!categoryRecyclerAdapter.exists(category.getUxid())){
                                categoryRecyclerAdapter.add(category);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                // On failure the previous rows stay, and any text typed meanwhile is sent through
                // runPendingSearch.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }

        });
    }

    /**
     * Opens a bottom sheet titled with the category name from the category sheet menu; the
     * listener receives the chosen menu item id as i.
     */
    private void option(final Category category){
        FragmentActivity mActivity = getActivity();
        BottomSheet.Builder bottomSheetBuilder = new BottomSheet.Builder(mActivity);

        bottomSheetBuilder.title(category.getName());
        bottomSheetBuilder.sheet(R.menu.sika_sheet_category);

        bottomSheetBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i){
                    case R.id.delete:
                        Confirm confirm = new Confirm(mContext);
                        // Only onYes sends the delete request; onNo does nothing.
                        confirm.open("YA", "TIDAK", "Anda yakin ingin hapus " + category.getName() + " ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                AsyncHttpClient client = new AsyncHttpClient();
                                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                client.setCookieStore(myCookieStore);

                                RequestParams params = new RequestParams();
                                // The server is told which category to delete by its uxid alone.
                                params.put("category_uxid", category.getUxid());

                                AppPreferences appPreferences = new AppPreferences(mContext);
                                // This request is not tracked by listRequest or onSearch, so it
                                // can run alongside a list request.
                                client.post(appPreferences.getString("protocolHost", "https://")+ "backend.example/staf_api/product/category_delete/", params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        progressView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        progressView.setVisibility(View.GONE);
                                        String response = new String(responseBody);

                                        JSONObject responseObject = null;
                                        try {
                                            // An unparsable reply returns below with no toast and
                                            // no change to the list.
                                            responseObject = new JSONObject(response);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        try {
                                            // The server's message is shown whatever the status,
                                            // as long as the reply has one.
                                            Toast.makeText(mContext, responseObject.getString("message"), Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            String status = responseObject.getString("status");
                                            // Only status OK removes the row, directly in the
                                            // adapter rather than by reloading. The cached list in
                                            // AppPreferences still holds the category until the
                                            // next successful load.
                                            if(status.equals("OK")){
                                                categoryRecyclerAdapter.delete(category.getUxid());
                                            }
                                        } catch (JSONException e) {

                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                                        // On failure the row stays, and nothing but hiding the
                                        // progress view happens.
                                        progressView.setVisibility(View.GONE);
                                    }

                                });
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                        break;
                    case R.id.edit:
                        CategoryProductForm categoryProductForm = new CategoryProductForm(mContext);
                        // The edited category comes back through onFinish, but the list is
                        // reloaded from the server rather than updated from that object.
                        categoryProductForm.edit(category, new CategoryProductForm.OnCategory() {
                            @Override
                            public void onFinish(Category category) {
                                categoryLoad();
                            }
                        });
                        break;
                }
            }
        });

        bottomSheetBuilder.show();
    }
}
