/*
 * Shows a full-screen dialog for picking one category, or all of them, filled from a cached list
 * and then from the server. A search box switches the list to a search request. open builds the
 * dialog and calls dataLoad. Each text change calls dataSearch for non-empty trimmed text, or
 * dataLoad for empty text, with nothing queued. Every request takes a new requestId, and a
 * callback whose id is no longer current returns before changing the list, onSearch or the
 * progress view. A pick, "all" or close is reported through OnSelect and the dialog is dismissed.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CategorySelectAdapter;
import com.peldetor.id.staf.model.Category;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProductSellSelectModal {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Built in onBuildDone; dataLoad and dataSearch are only reached from listeners set up there,
     * so they find it built.
     */
    CategorySelectAdapter categorySelectAdapter;
    ProgressView progressView;
    /**
     * Set when a text change starts a request and cleared only in a response handler. While it is
     * true, a request is pending.
     */
    boolean onSearch = false;
    /**
     * Trimmed search box text, set in onTextChanged just before afterTextChanged reads it.
     */
    String searchText = "";
    /** Identifies the latest request; replies to older requests are dropped. */
    int requestId = 0;

    /**
     * Only stores the context and the preference helper; views are created when open runs.
     */
    public CategoryProductSellSelectModal(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Builds and shows the dialog; onBuildDone wires the views and ends by loading the list. l
     * gets onClick for a picked row, onAll for the neutral action and onClose for the close
     * button.
     */
    public void open(final OnSelect l) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Pilih Kategori");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText)dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView textView, int i, KeyEvent keyEvent) {
                        // The search key resends for the current text and takes a new requestId,
                        // so a reply still in flight is discarded.
                        if (i == EditorInfo.IME_ACTION_SEARCH) {
                            if (!TextUtils.isEmpty(searchText)) {
                                dataSearch();
                            }else{
                                dataLoad();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Text made only of spaces trims to empty and reloads the full list.
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every change sends a request; replies to older requests are dropped.
                        onSearch = true;
                        if(!TextUtils.isEmpty(searchText)) {
                            dataSearch();
                        }else{
                            dataLoad();
                        }
                    }
                });


                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onDownScrolling() {

                    }

                    @Override
                    public void onUpScrolling() {

                    }
                });
                // Starts empty; dataLoad's cache read fills it first.
                categorySelectAdapter = new CategorySelectAdapter(mContext, R.layout.sika_a_category_select_adapter, new LinkedList<Category>());
                listView.setAdapter(categorySelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        final Category category;
                        // The position refers to the adapter rows currently shown, search results
                        // included.
                        category = categorySelectAdapter.getItem(i);
                        l.onClick(category);
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        l.onClose();
                        dialog.dismiss();
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports that all categories were chosen instead of one; no Category is
                        // passed.
                        l.onAll();
                        dialog.dismiss();
                    }
                });
                // The first load takes the first requestId; any keystroke before its reply arrives
                // makes that reply stale.
                dataLoad();
            }
        };
        builder.neutralAction("SEMUA").positiveAction("TUTUP").contentView(R.layout.sika_mdl_category_select_modal);
        builder.build(mContext).show();
    }

    /**
     * Shows the list cached under "category_list" first, then posts for a fresh one.
     * CategoryProductSelectModal uses the same preference key, so the rows shown before the reply
     * may have been saved by either dialog.
     */
    private void dataLoad(){

        String data = appPreferences.getString("category_list", "");
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObj    = new JSONObject(data);
                String jsonCategoryList  = jsonObj.getString("category_list");
                JSONArray jsonArrCategoryList = new JSONArray(jsonCategoryList);
                if(jsonArrCategoryList.length() > 0) {
                    for (int i = 0; i < jsonArrCategoryList.length(); i++) {
                        String jsonArrCategory = jsonArrCategoryList.getString(i);
                        Category category = new Category(jsonArrCategory);
                        // Merge by uxid: a known id is updated in place and a new one appended.
                        if(!categorySelectAdapter.exists(category.getUxid())){
                            categorySelectAdapter.add(category);
                        }else{
                            categorySelectAdapter.update(category);
                        }
                    }
                }
            } catch (JSONException e) {
            }

        }

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // Example: the first load takes id 1 and typing "a" takes id 2, so when reply 1 arrives
        // requestId is 2 and it is ignored.
        final int id = ++requestId;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/product/category_product_sell_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A reply to an older request returns here without changing the list or the
                // progress view.
                if (id != requestId) return;
                onSearch = false;
                // Replaces the rows taken from the cache with the server's list.
                categorySelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                // new String decodes the reply bytes with the platform's default charset.
                final String cResponse = new String(response);
                try {
                    JSONObject jsonObj    = new JSONObject(cResponse);
                    String jsonCategoryList  = jsonObj.getString("category_list");
                    JSONArray jsonArrCategoryList = new JSONArray(jsonCategoryList);
                    if(jsonArrCategoryList.length() > 0) {
                        for (int i = 0; i < jsonArrCategoryList.length(); i++) {
                            String jsonArrCategory = jsonArrCategoryList.getString(i);
                            Category category = new Category(jsonArrCategory);
                            if(!categorySelectAdapter.exists(category.getUxid())){
                                categorySelectAdapter.add(category);
                            }else{
                                categorySelectAdapter.update(category);
                            }
                        }
                    }
                    // Cached only after the reply parsed fully; a JSONException leaves the
                    // previous cache.
                    appPreferences.saveString("category_list", cResponse);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A stale failure is ignored, so the progress view stays visible for the newer
                // request.
                if (id != requestId) return;
                onSearch = false;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the list at once, so it stays empty until the matching reply. Results are merged by
     * uxid but not written to the cache.
     */
    private void dataSearch(){
        categorySelectAdapter.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // Captures the search text at send time; later edits start their own request.
        params.put("search", searchText);
        final int id = ++requestId;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/product/category_product_sell_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Replies for text typed before the latest change are dropped here.
                if (id != requestId) return;
                onSearch = false;
                progressView.setVisibility(View.GONE);
                final String cResponse = new String(response);
                try {
                    JSONObject jsonObj    = new JSONObject(cResponse);
                    String jsonCategoryList  = jsonObj.getString("category_list");
                    JSONArray jsonArrCategoryList = new JSONArray(jsonCategoryList);
                    if(jsonArrCategoryList.length() > 0) {
                        for (int i = 0; i < jsonArrCategoryList.length(); i++) {
                            String jsonArrCategory = jsonArrCategoryList.getString(i);
                            Category category = new Category(jsonArrCategory);
                            if(!categorySelectAdapter.exists(category.getUxid())){
                                categorySelectAdapter.add(category);
                            }else{
                                categorySelectAdapter.update(category);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failure of an older request must not hide the progress view of the newer one.
                if (id != requestId) return;
                onSearch = false;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Outcome callbacks of the dialog; each runs before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Category category);
        void onAll();
        void onClose();
    }
}
