/*
 * Shows staf records from a remote list endpoint, or from a search endpoint when the search box
 * holds text. onCreateView wires the search box, the paging scroll listener and the item menu,
 * then calls dataLoad, which fills the adapter from the cached response and then replaces it with
 * the server answer. onSearch, searchPending and listRequest are shared by dataLoad, dataSearch
 * and runPendingSearch, so typing keeps one fresh request in flight and only the newest reply may
 * refill the list. Scrolling appends further pages, and the item sheet opens report screens, a
 * map, or StafForm dialogs that reload the list when they finish.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.StafFinanceReportActivity;
import com.peldetor.id.staf.activity.StafSalesDayActivity;
import com.peldetor.id.staf.activity.StafSalesMonthActivity;
import com.peldetor.id.staf.adapter.StafRecyclerAdapter;
import com.peldetor.id.staf.controller.StafForm;
import com.peldetor.id.staf.model.Staf;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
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
 * Lists staf members with cached first load, paged scrolling and server-side search, and offers
 * per-staf report, map, edit and password actions.
 */
public class FragmentReportStaf extends Fragment {
    AppPreferences appPreferences;
    Context mContext;
    /**
     * Made visible in every request's onStart and hidden in its handlers; a stale list reply
     * returns before reaching its hide call, leaving that to the newer request.
     */
    ProgressView progressView;
    /**
     * Hidden once any rows arrive from cache or server; shown only by dataLoad's empty server
     * reply or by dataDelete removing the last row.
     */
    ImageView imageEmpty;

    StafRecyclerAdapter stafRecyclerAdapter;

    /**
     * Trimmed search box text, kept current on every edit. Empty text, including whitespace-only
     * input, selects the list endpoints, and any other text selects the search endpoints, both for
     * fresh loads and for paging.
     */
    String searchText = "";
    String otl_uxid = "";

    /**
     * Callers set this before calling dataLoad or dataSearch rather than inside them. The IME
     * action and onStafReload leave it unchanged, yet the handlers of their requests still clear
     * it.
     */
    boolean onSearch = false;
    /**
     * Sequence number bumped by each dataLoad and dataSearch. A handler keeps its own value, and a
     * success whose value no longer matches returns without touching the list. For example,
     * dataLoad takes 1 and a forced search takes 2; when reply 1 arrives, 1 != 2, so it is
     * dropped. Paging requests neither read nor bump it.
     */
    int listRequest = 0;
    /**
     * Set when text changes while onSearch is true. runPendingSearch consumes it once, so any
     * number of queued edits produce one request for the latest searchText.
     */
    boolean searchPending = false;

    public FragmentReportStaf() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView assigns mContext from getActivity() again.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the host would not call onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menuSwitch, MenuInflater inflater) {
        super.onCreateOptionsMenu(menuSwitch, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        AppMessageSender sender = new AppMessageSender(mContext);
        sender.setActionBarTitle("Data Staf");

        View rootView = inflater.inflate(R.layout.sika_f_fragment_staf, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) rootView.findViewById(R.id.progressView);
        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard search action reruns the request even while onSearch is set, so
                    // it can force a refresh without waiting for the one in flight.
                    if (!TextUtils.isEmpty(searchText)) {
                        dataSearch(searchText);
                    } else {
                        dataLoad();
                    }
                    // Returning true consumes the search action; any other action id returns false
                    // and keeps its default handling.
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
                // Trimming means input like "  " becomes empty and sends a plain dataLoad instead
                // of a search.
                searchText = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // onSearch lets only one dataLoad or dataSearch run at a time from typing. It is
                // cleared only in the success and failure handlers of those two requests, so edits
                // made while one is in flight send nothing at once. The newest searchText goes out
                // when that request ends.
                if (!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        dataSearch(searchText);
                    } else {
                        dataLoad();
                    }
                } else {
                    searchPending = true;
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (TextUtils.isEmpty(searchText)) {
                    dataOlder();
                } else {
                    dataSearchOlder(searchText);
                }
            }
        });

        // The adapter starts empty; every load merges rows into it by uxid through exists, add and
        // update.
        stafRecyclerAdapter = new StafRecyclerAdapter(mContext, new ArrayList<Staf>());
        recyclerView.setAdapter(stafRecyclerAdapter);

        stafRecyclerAdapter.setOnItemClickListener(new StafRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Staf staf) {
                stafOption(staf);
            }
        });

        // The first load runs every time the view is created, so returning to this fragment shows
        // the cache and then refreshes.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        dataLoad();
        return rootView;
    }

    /**
     * Sends the queued typing request only when text changed during the previous one and nothing
     * is marked in flight, setting onSearch first as afterTextChanged does. dataLoad and
     * dataSearch call it at the end of both their success and failure handlers, after clearing
     * onSearch.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                dataSearch(searchText);
            } else {
                dataLoad();
            }
        }
    }

    private void dataLoad() {
        // Show the cached list first, then refresh from the server
        String stafSaved = appPreferences.getString("staf_list","");
        // A missing or empty cache goes straight to the request, and a cache that fails to parse
        // is skipped by the empty catch.
        if (!TextUtils.isEmpty(stafSaved)) {
            try {
                // Cached rows merge into whatever the adapter already holds rather than replacing
                // it; the newest server success later clears and rebuilds the list.
                JSONObject jsonObject = new JSONObject(stafSaved);
                // getString returns the staf_list value as text whether it was stored as a JSON
                // string or an array; it is parsed again as a JSONArray, and each element is read
                // as text for the Staf constructor.
                String stringStaf = jsonObject.getString("staf_list");
                JSONArray stafArray = new JSONArray(stringStaf);
                if (stafArray.length() > 0) {
                    for (int i = 0; i < stafArray.length(); i++) {
                        String stringItem = stafArray.getString(i);
                        Staf staf = new Staf(stringItem);
                        // uxid is the row identity: a staf already shown is updated in place, so
                        // loading the same data twice keeps one row per uxid.
                        if (!stafRecyclerAdapter.exists(staf.getUxid())) {
                            stafRecyclerAdapter.add(staf);
                        } else {
                            stafRecyclerAdapter.update(staf);
                        }
                    }

                    imageEmpty.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // An offset of 0 requests the first page.
        params.put("last_count", 0);
        // The number is taken before posting so the handlers can tell whether a newer list or
        // search request was started after this one.
        final int request = ++listRequest;

        // This local shadows the field, which is why the success handler saves through
        // FragmentReportStaf.this.appPreferences.
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost","https://");
        String api_request_url = protocolHost+"api-host.example/staf_api/staf/staf_list/";
        client.post(api_request_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before the staleness check, so even a dropped reply releases the typing
                // gate and lets runPendingSearch proceed later.
                onSearch = false;
                if (request != listRequest) {
                    return;
                }

                // Clearing only for the newest reply means the cached rows shown earlier are
                // replaced, not mixed with the server rows.
                stafRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);

                // Decoded with the platform default charset.
                String textResult = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(textResult);
                    String stringStaf = jsonObject.getString("staf_list");
                    JSONArray stafArray = new JSONArray(stringStaf);
                    if (stafArray.length() > 0) {
                        for (int i = 0; i < stafArray.length(); i++) {
                            String stringItem = stafArray.getString(i);
                            Staf staf = new Staf(stringItem);
                            if (!stafRecyclerAdapter.exists(staf.getUxid())) {
                                stafRecyclerAdapter.add(staf);
                            } else {
                                stafRecyclerAdapter.update(staf);
                            }
                        }

                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }

                    // The raw reply is saved only after parsing reached this point, so the next
                    // dataLoad finds a cache of the same shape; an empty list is saved too and
                    // yields no cached rows.
                    FragmentReportStaf.this.appPreferences.saveString("staf_list", textResult);
                } catch (JSONException e) {
                }
                // Outside the try, so a queued search still runs after a reply that fails to
                // parse.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No listRequest check here, so any failing list request clears onSearch and shows
                // the toast.
                onSearch = false;

                progressView.setVisibility(View.GONE);

                Toast.makeText(mContext,"Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });
    }

    /**
     * Appends the next page of the plain list. last_count is the number of rows already shown;
     * with 20 rows it sends last_count=20, and rows that overlap are updated by uxid instead of
     * duplicated. It does not bump listRequest, touch onSearch, write the cache or change
     * imageEmpty.
     */
    private void dataOlder() {
        int last_count = stafRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", last_count);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost","https://");
        String api_request_url = protocolHost+"api-host.example/staf_api/staf/staf_list/";
        client.post(api_request_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String textResult = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(textResult);
                    String stringStaf = jsonObject.getString("staf_list");
                    JSONArray stafArray = new JSONArray(stringStaf);
                    if (stafArray.length() > 0) {
                        for (int i = 0; i < stafArray.length(); i++) {
                            String stringItem = stafArray.getString(i);
                            Staf staf = new Staf(stringItem);
                            if (!stafRecyclerAdapter.exists(staf.getUxid())) {
                                stafRecyclerAdapter.add(staf);
                            } else {
                                stafRecyclerAdapter.update(staf);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed page only hides the progress view, with no toast.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Server step of dataLoad, but against the search endpoint with the text as the search
     * parameter. It bumps listRequest and, on the newest success, clears and refills the adapter.
     * It never reads or writes the cache and leaves imageEmpty as it was, so zero matches give an
     * empty list with the empty image unchanged.
     */
    private void dataSearch(String searchText) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        // The value sent is the argument captured at call time, which shadows the searchText
        // field.
        params.put("search", searchText);
        final int request = ++listRequest;

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost","https://");
        String api_request_url = protocolHost+"api-host.example/staf_api/staf/staf_search/";
        client.post(api_request_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onRetry(int retryNo) {
            }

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

                stafRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);

                String textResult = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(textResult);
                    String stringStaf = jsonObject.getString("staf_list");
                    JSONArray stafArray = new JSONArray(stringStaf);
                    if (stafArray.length() > 0) {
                        for (int i = 0; i < stafArray.length(); i++) {
                            String stringItem = stafArray.getString(i);
                            Staf staf = new Staf(stringItem);
                            if (!stafRecyclerAdapter.exists(staf.getUxid())) {
                                stafRecyclerAdapter.add(staf);
                            } else {
                                stafRecyclerAdapter.update(staf);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike dataLoad, a failed search shows no toast.
                onSearch = false;

                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Paging for a search: it resends the same text with the current adapter count as the offset
     * so the server continues that query. Rows merge by uxid, and listRequest and onSearch are
     * neither read nor changed.
     */
    private void dataSearchOlder(String searchText){
        int last_count = stafRecyclerAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", last_count);
        params.put("search", searchText);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost","https://");
        String api_request_url = protocolHost+"api-host.example/staf_api/staf/staf_search/";
        client.post(api_request_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String textResult = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(textResult);
                    String stringStaf = jsonObject.getString("staf_list");
                    JSONArray stafArray = new JSONArray(stringStaf);
                    if (stafArray.length() > 0) {
                        for (int i = 0; i < stafArray.length(); i++) {
                            String stringItem = stafArray.getString(i);
                            Staf staf = new Staf(stringItem);
                            if (!stafRecyclerAdapter.exists(staf.getUxid())) {
                                stafRecyclerAdapter.add(staf);
                            } else {
                                stafRecyclerAdapter.update(staf);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the staf's uxid to the delete endpoint. Only a reply whose status is "OK" removes the
     * row by uxid, and removing the last row shows the empty image. A reply without status lands
     * in the outer catch and leaves the list unchanged.
     */
    private void dataDelete(Staf staf) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("staf_uxid", staf.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost","https://");
        String api_request_url = protocolHost+"api-host.example/staf_api/staf/staf_delete/";
        client.post(api_request_url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String textResult = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(textResult);
                    // The inner catch lets a reply without a message still reach the status check;
                    // any message present is shown whatever the status.
                    try {
                        String msg = jsonObject.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    String status = jsonObject.getString("status");
                    if (status.equals("OK")) {
                        stafRecyclerAdapter.delete(staf.getUxid());

                        if (stafRecyclerAdapter.getCount() == 0) {
                            imageEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Callback for the edit and password dialogs. onFinish reruns dataLoad, which bumps
     * listRequest, so a search reply still in flight is dropped and the plain list is shown even
     * while search text is present.
     */
    private final StafForm.OnStaf onStafReload = new StafForm.OnStaf() {
        @Override
        public void onFinish() {
            dataLoad();
        }
    };

    /**
     * Opens a bottom sheet titled with the staf's real name. which holds the id of the chosen item
     * from the sheet menu and is matched against the menu ids.
     */
    private void stafOption(final Staf selectedStaf){
        new BottomSheet.Builder(getActivity()).title(selectedStaf.getRealname()).sheet(R.menu.sika_sheet_report_staf).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case R.id.finance_day:{
                        Intent reportFinanceIntent = new Intent(mContext, StafFinanceReportActivity.class);
                        reportFinanceIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // Each report screen receives the staf serialized by getString under
                        // "staf_info" and opens without a transition animation.
                        reportFinanceIntent.putExtra("staf_info", selectedStaf.getString());
                        startActivity(reportFinanceIntent);
                        break;
                    }
                    case R.id.sales_day:{
                        Intent reportIntent = new Intent(mContext, StafSalesDayActivity.class);
                        reportIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        reportIntent.putExtra("staf_info", selectedStaf.getString());
                        startActivity(reportIntent);
                        break;
                    }
                    case R.id.sales_month:{
                        Intent reportIntent = new Intent(mContext, StafSalesMonthActivity.class);
                        reportIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        reportIntent.putExtra("staf_info", selectedStaf.getString());
                        startActivity(reportIntent);
                        break;
                    }
                    case R.id.location:{
                        openGoogleMap(selectedStaf.getLatitude(), selectedStaf.getLongitude(), selectedStaf.getRealname());
                        break;
                    }
                    case R.id.edit:{
                        // A new StafForm per action, with onStafReload so the list refreshes after
                        // the dialog finishes.
                        new StafForm(mContext).editStaf(selectedStaf, onStafReload);
                        break;
                    }
                    case R.id.password:{
                        new StafForm(mContext).editPassword(selectedStaf, onStafReload);
                        break;
                    }
                }
            }
        }).show();
    }

    /**
     * Equal latitude and longitude strings, for example both "0", are taken as an unknown location
     * and only produce a toast. Otherwise a geo URI is centred on the point with a labelled query:
     * lat -6.2, lng 106.8 and the name "Staf A" give "geo:-6.2,106.8?q=" plus the encoded
     * "-6.2,106.8(Staf A)" plus "&z=16".
     */
    private void openGoogleMap(String latitude, String longitude, String userName){
        if (latitude.equals(longitude)) {
            Toast.makeText(mContext, "Lokasi tidak diketahui, kemungkinan staf tidak mengaktifkan GPS pada smartphone", Toast.LENGTH_LONG).show();
        } else{
            double lat = StringFunc.toDbl(latitude);
            double lng = StringFunc.toDbl(longitude);

            // The coordinates are printed from the parsed doubles, so text such as "-6.20" is sent
            // as "-6.2".
            String searchCoordinate = lat+","+lng;
            String addrName = "geo:"+lat+","+lng;
            Uri gmmIntentUri = Uri.parse(addrName+"?q="+Uri.encode(searchCoordinate+"("+userName+")")+"&z=16");
            // ACTION_VIEW lets whichever installed app handles geo URIs show the point; it is
            // started through the activity context.
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mContext.startActivity(mapIntent);
        }
    }

    /**
     * Returns true for every item, marking all option selections as handled without acting on any
     * of them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return true;
    }
}
