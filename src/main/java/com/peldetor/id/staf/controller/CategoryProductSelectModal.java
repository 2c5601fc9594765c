/*
 * Shows a full-screen dialog for picking a product category. The list is filled first from a
 * cached copy, then from the server, and a search box narrows it through a separate search
 * request. open builds the dialog and calls dataLoad. Text changes call dataSearch for non-empty
 * trimmed text, or dataLoad for empty text. The text listeners and the HTTP callbacks share
 * onSearch, searchPending, searchText and requestSeq. searchDone ties them together so that typing
 * starts no second request while onSearch is set, and a reply is dropped once newer text has
 * started another. A picked or newly added category, or a close, is reported through OnSelect, and
 * then the dialog is dismissed.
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

public class CategoryProductSelectModal {
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Created in onBuildDone. dataLoad and dataSearch are only reached from listeners set up
     * there, so they always find it built; both merge parsed categories into it by uxid.
     */
    CategorySelectAdapter categorySelectAdapter;
    /**
     * Assigned in onBuildDone. Each request shows it in onStart, and it is hidden by an applied
     * reply or by a failure.
     */
    ProgressView progressView;
    /**
     * Set when a text change starts a request and cleared only in a response handler. While it is
     * true, further keystrokes start no new request but set searchPending, so a request for the
     * latest text runs when the previous one has finished.
     */
    boolean onSearch = false;
    /**
     * Marks that the text changed while onSearch was true. searchDone consumes it and starts one
     * request for the current searchText, so several keystrokes during one request collapse into a
     * single follow-up.
     */
    boolean searchPending = false;
    /**
     * Trimmed text of the search box, set in onTextChanged before afterTextChanged reads it. An
     * empty value means the full list is loaded instead of searched.
     */
    String searchText = "";
    /**
     * Numbers each request; a reply is applied only if it belongs to the latest one.
     */
    int requestSeq = 0;

    /**
     * Only stores the context and the preference helper; no view exists until open is called.
     */
    public CategoryProductSelectModal(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Builds and shows the dialog; all view lookups and listener wiring happen in onBuildDone,
     * which ends by filling the list. l gets onClick for a picked or newly added category and
     * onClose for the close button.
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
                        // The search key reruns the request for the current text directly, without
                        // touching onSearch or searchPending.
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
                        // Trimming means text made only of spaces counts as empty and reloads the
                        // full list.
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // If a keystroke arrives while a request is in flight, it is searched
                        // once that request has finished.
                        if(!onSearch) {
                            onSearch = true;
                            if(!TextUtils.isEmpty(searchText)) {
                                dataSearch();
                            }else{
                                dataLoad();
                            }
                        } else {
                            searchPending = true;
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
                // Starts empty; rows come from dataLoad's cache read and from the network replies.
                categorySelectAdapter = new CategorySelectAdapter(mContext, R.layout.sika_a_category_select_adapter, new LinkedList<Category>());
                listView.setAdapter(categorySelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        final Category category;
                        // i is the row position in the adapter as currently shown, search results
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
                        // Opens the add form; a category saved there goes to l.onClick as if it
                        // had been picked, and then this dialog closes.
                        CategoryProductForm categoryForm = new CategoryProductForm(mContext);
                        categoryForm.add(new CategoryProductForm.OnCategory() {
                            @Override
                            public void onFinish(Category category) {
                                l.onClick(category);
                                dialog.dismiss();
                            }
                        });
                    }
                });
                // This first load does not set onSearch, so typing during it starts its own
                // request, and the newer requestSeq then makes this reply stale.
                dataLoad();
            }
        };
        builder.neutralAction("TAMBAH KATEGORI").positiveAction("TUTUP").contentView(R.layout.sika_mdl_category_select_modal);
        builder.build(mContext).show();
    }

    /**
     * Shows the JSON cached under "category_list" at once, then posts for a fresh list. Cache and
     * reply share one format: an object whose "category_list" entry parses as an array of category
     * JSON strings.
     */
    private void dataLoad(){

        String data = appPreferences.getString("category_list", "");
        // An empty cache, as on first use, goes straight to the request; a cache that fails to
        // parse is skipped by the empty catch.
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObj    = new JSONObject(data);
                String jsonCategoryList  = jsonObj.getString("category_list");
                JSONArray jsonArrCategoryList = new JSONArray(jsonCategoryList);
                if(jsonArrCategoryList.length() > 0) {
                    for (int i = 0; i < jsonArrCategoryList.length(); i++) {
                        String jsonArrCategory = jsonArrCategoryList.getString(i);
                        Category category = new Category(jsonArrCategory);
                        // Merge by uxid: a known id is updated in place and an unknown one
                        // appended, so repeated loads do not duplicate rows.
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
        // Taking a new number makes any earlier request's reply stale. Example: the first load
        // gets 1 and the first keystroke gets 2, so a late reply for 1 sees requestSeq 2 and
        // returns.
        final int seq = ++requestSeq;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/product/category_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Because || short-circuits, searchDone runs only for the latest request. If it
                // starts a follow-up request, this reply is dropped and the list keeps its current
                // rows.
                if (seq != requestSeq || searchDone()) {
                    return;
                }
                // Clearing replaces the cached rows shown at the start with the server's list.
                categorySelectAdapter.clear();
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
                    // Saved only after the whole reply parsed, so a reply that throws
                    // JSONException leaves the previous cache in place.
                    appPreferences.saveString("category_list", cResponse);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // There is no seq test here, so any failure releases onSearch or starts the
                // pending request.
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the list at once, so it stays empty until the reply arrives. Results are merged by
     * uxid but not cached.
     */
    private void dataSearch(){
        categorySelectAdapter.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // Sends the text as it is when this call runs; later keystrokes do not change this
        // request.
        params.put("search", searchText);
        final int seq = ++requestSeq;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app.example/staf_api/product/category_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Same staleness test as dataLoad. The list was already cleared when the request
                // was sent, so results are only added here.
                if (seq != requestSeq || searchDone()) {
                    return;
                }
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
                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Releases onSearch, or starts the request for text typed meanwhile and returns true; the reply
     * being handled is then stale.
     */
    private boolean searchDone(){
        // Example: the reply for "a" arrives after "ab" was typed. onSearch drops to false and
        // searchPending is true, so searchPending is cleared, onSearch is set again and dataSearch
        // sends "ab", and true tells the caller to discard the "a" reply.
        onSearch = false;
        if(!searchPending) {
            return false;
        }
        searchPending = false;
        onSearch = true;
        if(!TextUtils.isEmpty(searchText)) {
            dataSearch();
        }else{
            dataLoad();
        }
        return true;
    }

    /**
     * Outcome callbacks of the dialog; each runs before the dialog is dismissed.
     */
    public interface OnSelect {
        void onClick(Category category);
        void onClose();
    }
}
