/*
 * Shows a searchable list dialog from which the user picks a product category, in two forms: open
 * offers a button to create a category and select offers a button to choose all. Both forms store
 * the dialog's progress view and adapter in fields that categoryLoad and categorySearch fill, so
 * results go to the dialog built last. Listing first shows the categories cached in preferences,
 * then fetches the full list from the server and caches that reply; typed text fetches filtered
 * results instead. The onSearch, searchPending and requestId fields throttle requests and discard
 * replies that a newer request has overtaken.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;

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

public class CategoryProductPickModal {

    AppPreferences appPreferences;
    Context mContext;

    /**
     * Trimmed text of the search field. onTextChanged updates it before afterTextChanged reads it,
     * and an empty value means list everything rather than search.
     */
    String searchText = "";

    /**
     * Acts as a throttle for typing. Only one request starts while onSearch is true, and it is
     * cleared only by a response. Keystrokes made meanwhile trigger no new search but set
     * searchPending, and the text is searched when the response arrives; pressing the IME search
     * key bypasses the throttle.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while a request is in flight. searchDone consumes it, so the
     * latest text is searched once, however many keystrokes arrived meanwhile.
     */
    boolean searchPending = false;
    /**
     * Numbers the requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    /**
     * Adapter and progress view of the dialog built most recently; the request callbacks write to
     * these fields, not to a particular dialog.
     */
    CategorySelectAdapter categorySelectAdapter;
    ProgressView progressView;

    public CategoryProductPickModal(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Opens the picker with TUTUP and TAMBAH KATEGORI buttons. Each exit path calls one listener
     * method and then dismisses the dialog.
     */
    public void open(final OnOpen listener) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Pilih Kategori");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);

                edtSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                        // The search key does not check onSearch, so it starts a request even
                        // while one is running; the requestId check then drops the earlier reply.
                        // Other editor actions return false, so the field handles them as usual.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (!TextUtils.isEmpty(searchText)) {
                                categorySearch(searchText);
                            } else {
                                categoryLoad();
                            }
                            return true;
                        }
                        return false;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        // The first change while idle starts a request at once; later changes
                        // before its reply only set searchPending. For example, typing "a", "ab"
                        // and "abc" quickly sends a search for "a", then one for "abc" once that
                        // reply arrives.
                        if (!onSearch) {
                            onSearch = true;

                            if (!TextUtils.isEmpty(searchText)) {
                                categorySearch(searchText);
                            } else {
                                categoryLoad();
                            }
                        } else {
                            searchPending = true;
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    // Runs before afterTextChanged, so searchText already holds the new text when
                    // the request is chosen.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchText = s.toString().trim();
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

                // Each dialog starts with an empty adapter, which categoryLoad fills from the
                // cache before any reply arrives.
                categorySelectAdapter = new CategorySelectAdapter(mContext, R.layout.sika_a_category_select_adapter, new LinkedList<Category>());

                listView.setAdapter(categorySelectAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The row's Category is handed to the listener before the dialog is
                        // dismissed.
                        Category category = categorySelectAdapter.getItem(position);

                        listener.onClick(category);

                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClose();
                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNew();
                        dialog.dismiss();
                    }
                });

                // Cancelling the dialog counts as closing, so onClose is called just as for TUTUP.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        listener.onClose();
                        dialogInterface.dismiss();
                    }
                });

                // Loads once when the dialog is built. The select dialog has no cancel listener,
                // so cancelling it calls no listener method. Typing meanwhile waits for it.
                onSearch = true;
                categoryLoad();
            }
        };

        builder.neutralAction("TAMBAH KATEGORI");
        builder.positiveAction("TUTUP");
        builder.contentView(R.layout.sika_mdl_category_pick_modal);

        builder.build(mContext).show();
    }

    /**
     * Same picker as open, except that the neutral button SEMUA calls onAll.
     */
    public void select(final OnSelect listener) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Pilih Kategori");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);

                edtSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (!TextUtils.isEmpty(searchText)) {
                                categorySearch(searchText);
                            } else {
                                categoryLoad();
                            }
                            return true;
                        }
                        return false;
                    }
                });

                edtSearch.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        if (!onSearch) {
                            onSearch = true;

                            if (!TextUtils.isEmpty(searchText)) {
                                categorySearch(searchText);
                            } else {
                                categoryLoad();
                            }
                        } else {
                            searchPending = true;
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchText = s.toString().trim();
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

                categorySelectAdapter = new CategorySelectAdapter(mContext, R.layout.sika_a_category_select_adapter, new LinkedList<Category>());

                listView.setAdapter(categorySelectAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Category category = categorySelectAdapter.getItem(position);

                        listener.onClick(category);

                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClose();
                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAll();
                        dialog.dismiss();
                    }
                });

                // onSearch is set before the first load, so text changes during the initial
                // request wait for its reply.
                onSearch = true;
                categoryLoad();
            }
        };

        builder.neutralAction("SEMUA");
        builder.positiveAction("TUTUP");
        builder.contentView(R.layout.sika_mdl_category_pick_modal);

        builder.build(mContext).show();
    }

    /**
     * Clears onSearch after a response, or searches the text typed while it was pending.
     */
    private void searchDone() {
        onSearch = false;
        if (searchPending) {
            searchPending = false;
            // onSearch is set again before the new request. That request raises requestId, so the
            // reply that called searchDone is then treated as outdated by its caller and dropped.
            onSearch = true;

            if (!TextUtils.isEmpty(searchText)) {
                categorySearch(searchText);
            } else {
                categoryLoad();
            }
        }
    }

    /**
     * Lists every category. The cached copy of the last full reply is added first, so the list has
     * rows while the request is pending, and then a POST with no parameters fetches the current
     * list. A cache that is missing or not valid JSON is skipped without a message.
     */
    private void categoryLoad() {
        String category_list = appPreferences.getString("category_list", "");

        if (!TextUtils.isEmpty(category_list)) {

            try {

                JSONObject jsonObject = new JSONObject(category_list);
                String categoryListArray = jsonObject.getString("category_list");

                JSONArray jsonArray = new JSONArray(categoryListArray);

                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        String category = jsonArray.getString(i);

                        Category categoryObject = new Category(category);

                        // The adapter's exists check by uxid keeps a category from being added
                        // twice when the cache repeats an entry or the adapter already holds it.
                        if (!categorySelectAdapter.exists(categoryObject.getUxid())) {
                            categorySelectAdapter.add(categoryObject);
                        }

                    }

                }

            } catch (JSONException e) {

            }

        }

        // Taken before the request starts; the reply compares it with requestId to tell whether a
        // newer load or search began after it.
        final int id = ++requestId;
        final AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        String category_list_url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/category_list/";

        myClient.post(category_list_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {

                // searchDone runs before the staleness check, so even an outdated reply releases
                // the throttle. If it starts a pending search, requestId moves on and this reply
                // returns without touching the list or hiding the progress view, which the new
                // request keeps showing.
                searchDone();
                if (id != requestId) {
                    return;
                }

                // Clearing removes the cached rows, so the server list replaces them instead of
                // being merged with them.
                categorySelectAdapter.clear();

                progressView.setVisibility(View.GONE);

                String stringData = new String(response);

                try {

                    JSONObject jsonObject = new JSONObject(stringData);
                    String categoryListArray = jsonObject.getString("category_list");

                    JSONArray jsonArray = new JSONArray(categoryListArray);

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            String category = jsonArray.getString(i);

                            Category categoryObject = new Category(category);

                            if (!categorySelectAdapter.exists(categoryObject.getUxid())) {
                                categorySelectAdapter.add(categoryObject);
                            }

                        }

                    }

                    // The whole reply body is cached, not just the array, which is why
                    // categoryLoad reads the category_list key again from the cached string. It is
                    // saved only after the list has been parsed, so a reply that fails to parse
                    // does not overwrite the cache.
                    appPreferences.saveString("category_list", stringData);

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {

                // Failure leaves the current rows in place, so cached rows stay visible when the
                // server cannot be reached.
                searchDone();
                progressView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Sends keyword as the search parameter and replaces the list with the matches. Unlike
     * categoryLoad it reads no cache and saves nothing, so search results never replace the cached
     * full list.
     */
    private void categorySearch(String keyword) {
        final int id = ++requestId;
        final AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("search", keyword);

        String category_search_url = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/product/category_search/";

        myClient.post(category_search_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                progressView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {

                searchDone();
                // A reply to an older request adds nothing.
                if (id != requestId) {
                    return;
                }

                categorySelectAdapter.clear();

                progressView.setVisibility(View.GONE);

                String stringData = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(stringData);
                    String categoryListArray = jsonObject.getString("category_list");

                    JSONArray jsonArray = new JSONArray(categoryListArray);

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            String category = jsonArray.getString(i);

                            Category categoryObject = new Category(category);

                            if (!categorySelectAdapter.exists(categoryObject.getUxid())) {
                                categorySelectAdapter.add(categoryObject);
                            }
                        }
                    }

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {

                searchDone();
                progressView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Called by open: onClick for a tapped row, onClose for TUTUP or a cancel, onNew for TAMBAH
     * KATEGORI.
     */
    public interface OnOpen {
        void onClick(Category category);

        void onClose();

        void onNew();
    }

    /**
     * Called by select: onClick for a tapped row, onClose for TUTUP, onAll for SEMUA.
     */
    public interface OnSelect {
        void onClick(Category category);

        void onClose();

        void onAll();
    }

}
