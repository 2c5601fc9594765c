/*
 * Lets the user pick an Otl record from a server-backed list in a full-screen dialog. An empty
 * search box shows the plain list from otl_list, and any text queries otl_search; both start with
 * a first page at offset 0. Scrolling down asks for the next page at an offset equal to the rows
 * already shown, and rows are merged by uxid. Typed requests are serialised through onSearch and
 * searchPending, so keystrokes during a running request collapse into one rerun with the latest
 * text. Each first-page request takes a new requestId and later pages reuse the current one, so
 * any reply whose id is no longer current is dropped. Tapping a row passes it to OnSelect and
 * closes the dialog.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.OtlSelectAdapter;
import com.peldetor.id.staf.model.Otl;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtlSelectModal {

    Context mContext;

    OtlSelectAdapter otlSelectAdapter;
    /**
     * Shown by every request's onStart and hidden when a reply is handled; a stale first-page
     * reply returns before hiding it, leaving that to the newer request.
     */
    ProgressView progressView;
    /**
     * True while a first-page request started from typing, from open or from a rerun is running;
     * the keyboard search key does not set it.
     */
    boolean onSearch = false;
    /**
     * Trimmed box text, updated on every change; it decides between list and search for typing,
     * the search key, scrolling and reruns.
     */
    String mSearchText = "";
    /**
     * Set when the search box changes while a typed request is still running.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;

    AppPreferences appPreferences;

    public OtlSelectModal(Context context){
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Builds and shows the dialog; onSelect is called only when a row is tapped, never for the
     * close button.
     */
    public void open(final OnSelect onSelect){

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                // Takes the whole screen in both directions rather than sizing to its content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // The search key starts a first-page request directly, without checking or
                        // setting onSearch, so it can overlap a typed request; requestId still
                        // keeps only the newest reply.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            if (TextUtils.isEmpty(mSearchText)) {
                                otlLoad();
                            } else {
                                otlSearch(mSearchText);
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
                        // TextWatcher calls this before afterTextChanged, so the check below
                        // already sees the new trimmed text.
                        mSearchText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // start a new request only when the previous one has finished; otherwise
                        // run it again once that one completes
                        if (!onSearch) {
                            onSearch = true;
                            // Clearing the box, or leaving only spaces, switches back to the
                            // unfiltered list.
                            if (!TextUtils.isEmpty(mSearchText)) {
                                otlSearch(mSearchText);
                            } else {
                                otlLoad();
                            }
                        } else {
                            searchPending = true;
                        }

                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {}

                    @Override
                    public void onDownScrolling() {
                        // Each down-scroll event sends a page request with no in-flight guard;
                        // rows that come back twice are matched by uxid and updated instead of
                        // added.
                        if (TextUtils.isEmpty(mSearchText)) {
                            otlOlder();
                        } else {
                            otlSearchOlder(mSearchText);
                        }
                    }
                });

                // Starts empty; the first load at the end of onBuildDone fills it.
                otlSelectAdapter = new OtlSelectAdapter(mContext, R.layout.sika_a_otl_select_adapter, new LinkedList<Otl>());
                listView.setAdapter(otlSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The tapped position indexes the adapter directly; the caller gets the
                        // row's Otl before the dialog closes.
                        Otl otl = otlSelectAdapter.getItem(i);
                        onSelect.onClick(otl);
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The positive action only closes, so the caller learns of no selection.
                        dialog.dismiss();
                    }
                });

                // Fills the list as soon as the dialog is built, before the user types anything;
                // typing meanwhile waits for it like for any typed request.
                onSearch = true;
                otlLoad();

            }
        };

        // The layout must provide progressView, edtSearch and listView, which onBuildDone looks up
        // by id.
        builder.contentView(R.layout.sika_mdl_otl_select_modal);

        Dialog dialog = builder.build(mContext);
        dialog.show();

    }

    /**
     * First page of the unfiltered list at offset 0, replacing whatever rows are shown.
     */
    private void otlLoad(){
        // Pre-increment gives each first-page request a fresh id, e.g. 4 becomes 5, which makes
        // every reply still in flight stale.
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count",StringFunc.toStr(0));

        String protocolHost = new AppPreferences(mContext).getString("protocolHost","https://");
        client.post(protocolHost+"api.example/staf_api/otl/otl_list/",params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The flag is cleared and any pending rerun started before the id check: a rerun
                // bumps requestId, so with id 5 captured and the rerun taking 6, this reply is
                // discarded in favour of the newer one.
                onSearch = false;
                rerunIfPending();
                if (id != requestId) {
                    return;
                }
                // Only the newest reply clears the list, so its rows replace those of an earlier
                // query instead of being appended to them.
                otlSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                JSONObject responseObj = null;

                try {

                    responseObj = new JSONObject(result);

                    String otl_list = responseObj.getString("otl_list");
                    JSONArray data = new JSONArray(otl_list);

                    if (data.length() > 0) {

                        for (int i = 0; i < data.length(); i++) {

                            String otl_info = data.getString(i);
                            Otl otl = new Otl(otl_info);

                            // Rows are keyed by uxid: a record already shown is updated in place,
                            // otherwise appended.
                            if (otlSelectAdapter.exists(otl.getUxid())) {
                                otlSelectAdapter.update(otl);
                            } else {
                                otlSelectAdapter.add(otl);
                            }

                        }

                    }

                } catch (JSONException e) {}

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                // A failure also releases the flag and starts any pending rerun, then tells the
                // user with a long toast.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                rerunIfPending();
                Toast.makeText(mContext,"Koneksi gagal",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Next page of the unfiltered list; it never takes a new id and never touches onSearch or
     * searchPending.
     */
    private void otlOlder(){
        // Captures the current id without incrementing, so a first-page request started later
        // makes this page stale, while the page itself invalidates nothing.
        final int id = requestId;

        // The offset is the row count, e.g. 20 rows already shown sends last_count 20.
        int lastOtlPosition = otlSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count",StringFunc.toStr(lastOtlPosition));

        String protocolHost = new AppPreferences(mContext).getString("protocolHost","https://");
        client.post(protocolHost+"api.example/staf_api/otl/otl_list/",params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                // A page whose query was superseded after it was sent adds nothing, keeping rows
                // of the old and new query apart.
                if (id != requestId) {
                    return;
                }

                String result = new String(responseBody);
                JSONObject responseObj = null;

                try {

                    responseObj = new JSONObject(result);

                    String otl_list = responseObj.getString("otl_list");
                    JSONArray data = new JSONArray(otl_list);

                    if (data.length() > 0) {

                        for (int i = 0; i < data.length(); i++) {

                            String otl_info = data.getString(i);
                            Otl otl = new Otl(otl_info);

                            if (otlSelectAdapter.exists(otl.getUxid())) {
                                otlSelectAdapter.update(otl);
                            } else {
                                otlSelectAdapter.add(otl);
                            }

                        }

                    }

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                // Page failures only hide the progress view; no message is shown, and scrolling
                // again sends the request again.
                progressView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Same flow as otlLoad, but posts the search text to otl_search and shows matches from offset
     * 0.
     */
    private void otlSearch(String otlSearch){
        final int id = ++requestId;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count",StringFunc.toStr(0));
        params.put("search",otlSearch);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost","https://");
        client.post(protocolHost+"api.example/staf_api/otl/otl_search/",params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same order as in otlLoad: the rerun can take a newer id before the check below
                // drops this reply.
                onSearch = false;
                rerunIfPending();
                if (id != requestId) {
                    return;
                }
                otlSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                JSONObject responseObj = null;

                try {

                    responseObj = new JSONObject(result);

                    String otl_list = responseObj.getString("otl_list");
                    JSONArray data = new JSONArray(otl_list);

                    if (data.length() > 0) {

                        for (int i = 0; i < data.length(); i++) {

                            String otl_info = data.getString(i);
                            Otl otl = new Otl(otl_info);

                            if (otlSelectAdapter.exists(otl.getUxid())) {
                                otlSelectAdapter.update(otl);
                            } else {
                                otlSelectAdapter.add(otl);
                            }

                        }

                    }

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                // Unlike otlLoad, a failed search shows no toast; it still releases the flag so
                // typing can start requests again.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                rerunIfPending();
            }
        });

    }

    /**
     * Starts one request for the latest text when a change arrived while a typed request was
     * running; called from each first-page reply handler.
     */
    private void rerunIfPending(){
        if (searchPending) {
            searchPending = false;
            // The flag is set again because this rerun is itself a running typed request.
            onSearch = true;
            // Uses the text as it is now, not as it was when the flag was set: typing b and c
            // while a search for a runs leads to one rerun for abc.
            if (!TextUtils.isEmpty(mSearchText)) {
                otlSearch(mSearchText);
            } else {
                otlLoad();
            }
        }
    }

    /**
     * Next page of search results, offset by the current row count; a page that arrives after a
     * newer first-page request adds nothing.
     */
    private void otlSearchOlder(String otlSearch){
        // Same id rule as otlOlder: a newer first-page request makes this page stale.
        final int id = requestId;

        // The offset counts the rows currently in the adapter, e.g. 40 rows sends last_count 40.
        int lastOtlPosition = otlSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count",StringFunc.toStr(lastOtlPosition));
        params.put("search",otlSearch);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost","https://");
        client.post(protocolHost+"api.example/staf_api/otl/otl_search/",params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Progress hides before the stale check, so a dropped page still clears the
                // indicator.
                progressView.setVisibility(View.GONE);
                if (id != requestId) {
                    return;
                }

                String result = new String(responseBody);
                JSONObject responseObj = null;

                try {

                    responseObj = new JSONObject(result);

                    String otl_list = responseObj.getString("otl_list");
                    JSONArray data = new JSONArray(otl_list);

                    if (data.length() > 0) {

                        for (int i = 0; i < data.length(); i++) {

                            String otl_info = data.getString(i);
                            Otl otl = new Otl(otl_info);

                            if (otlSelectAdapter.exists(otl.getUxid())) {
                                otlSelectAdapter.update(otl);
                            } else {
                                otlSelectAdapter.add(otl);
                            }

                        }

                    }

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                // As with the unfiltered list, a failed page only hides the indicator.
                progressView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Receives the Otl whose row was tapped; not called when the dialog is closed by its button.
     */
    public interface OnSelect{
        void onClick(Otl otl);
    }

}
