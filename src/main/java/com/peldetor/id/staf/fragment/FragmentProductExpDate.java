/*
 * Shows a list of expiry-date records that can be paged, searched by text or barcode, added and
 * deleted, using HTTP POSTs to paths appended to the host stored under protocolHost. onCreateView
 * wires up the search box, the scanner button, the endless-scroll listener and a broadcast
 * receiver, then starts expLoad. expLoad first fills the adapter from the cached response under
 * product_exp_list and then refreshes it from the server. First-page requests (expLoad, expSearch,
 * expSearchBarcode) clear the adapter and record listText, while paging requests (expLoadOlder,
 * expSearchOlder) fetch the next page starting after the current row count. The onSearch and
 * searchPending flags serialize text-driven requests, and runPendingSearch sends the latest text
 * once one finishes.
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
import com.peldetor.id.staf.adapter.ExpDateRecyclerAdapter;
import com.peldetor.id.staf.controller.ExpForm;
import com.peldetor.id.staf.controller.ProductForExpSelectModal;
import com.peldetor.id.staf.model.Exp;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageReceiver;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mybroadcast.OnMessage;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProductExpDate extends Fragment {
    /**
     * Set from getActivity in onCreate and again in onCreateView. It is the Context given to every
     * HTTP client's cookie store, preference reader, dialog and toast built here.
     */
    Context mContext;

    /**
     * Created in onCreateView and used by expLoad to read the cached list. The request methods
     * declare a local AppPreferences with the same name, and their callbacks save through that
     * local instead.
     */
    AppPreferences appPreferences;
    /**
     * Listens for broadcast scan messages for as long as the view exists.
     */
    AppMessageReceiver appMessageReceiver;

    EditText edtSearch;
    /**
     * Holds the trimmed search box text. Once it is non-empty, typing and the search key use the
     * search endpoint instead of the plain list.
     */
    String searchText = "";
    /**
     * Latch meant to drop text-change events while a request is in flight. It is set on the first
     * change and cleared only in the onSuccess or onFailure of expLoad, expSearch and
     * expSearchBarcode. Edits made while it is set are sent once expLoad or expSearch ends.
     */
    boolean onSearch = false;
    /**
     * Set when the text changes while onSearch is raised. runPendingSearch consumes it, so several
     * edits made during one request become a single follow-up request that uses the latest
     * searchText.
     */
    boolean searchPending = false;
    /** The search text of the first page shown; paging continues that query. */
    String listText = "";

    /**
     * The single store for every load and search. Rows are matched by getUxid, so an item received
     * twice is updated in place rather than listed twice.
     */
    ExpDateRecyclerAdapter expDateRecyclerAdapter;

    /**
     * Made visible in every request's onStart and hidden in its onSuccess or onFailure.
     */
    ProgressView progressView;
    /**
     * Only the onSuccess of expLoad and a successful delete change this view; searches and paging
     * leave it as it was.
     */
    ImageView imageEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this flag the system would not call onCreateOptionsMenu, and the add action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The receiver is created in onCreateView, so it is closed with that view.
        if (appMessageReceiver != null) {
            appMessageReceiver.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.sika_menu_fragment_product_exp_date, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Adding takes two steps: pick a product, then fill in ExpForm. When the form finishes,
        // the full unfiltered list is reloaded, whatever text is in the search box.
        if (itemId == R.id.menu_add) {
            new ProductForExpSelectModal(mContext).open(new ProductForExpSelectModal.OnSelect() {
                @Override
                public void onClick(Product dataproduct) {
                    new ExpForm(mContext).open(dataproduct, new ExpForm.OnExp() {
                        @Override
                        public void onFinish() {
                            expLoad();
                        }
                    });
                }
            });
        }
        // Returns true for every item id, including ids other than menu_add, so no selection is
        // passed on to other handlers.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);

        new AppMessageSender(mContext).setActionBarTitle("Expired Date");

        View v = inflater.inflate(R.layout.sika_f_fragment_product_exp_date, container, false);
        // Forces the inflated root to fill its parent whatever the layout file declares.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) v.findViewById(R.id.progressView);
        imageEmpty = (ImageView) v.findViewById(R.id.imageEmpty);

        edtSearch = (EditText) v.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key runs the query at once without checking onSearch, so it can start
                // a request while another is still running.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        expSearch(searchText);
                    } else {
                        expLoad();
                    }
                    return true;
                }

                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Trimmed here so afterTextChanged sees the new value. For example, "  abc "
                // becomes "abc", and input of only spaces becomes empty, which falls back to
                // expLoad.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the first change in a quiet period starts a request and raises the latch.
                // The request's callbacks lower the latch again.
                if (!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        expSearch(searchText);
                    } else {
                        expLoad();
                    }
                } else {
                    // The text itself is not stored here; runPendingSearch reads searchText when
                    // it fires, so the newest text wins.
                    searchPending = true;
                }
            }
        });

        ImageButton buttonBarcode = (ImageButton) v.findViewById(R.id.buttonBarcode);
        buttonBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan result is put into the search box and also sent to the barcode search.
                new BarcodeScanner(mContext).open("CloudFragmentProductExpDate", new BarcodeScanner.OnScan() {
                    @Override
                    public void onComplete(String barcode) {
                        searchText = barcode;
                        // setText fires the text watcher above. Depending on onSearch, that may
                        // start expSearch or mark a search as pending, before expSearchBarcode
                        // posts its own request.
                        edtSearch.setText(barcode);
                        expSearchBarcode(barcode);
                    }
                });
            }
        });

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(llm);
        // The listener's page and totalItemsCount arguments are ignored. The offset for the next
        // page comes from the adapter's row count instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging follows the query of the first page shown, not text typed since.
                if (TextUtils.isEmpty(listText)) {
                    expLoadOlder();
                } else {
                    expSearchOlder(listText);
                }
            }
        });

        // Starts empty. The first rows come from the cached response in expLoad or from the first
        // server reply.
        expDateRecyclerAdapter = new ExpDateRecyclerAdapter(mContext, new ArrayList<Exp>());
        recyclerView.setAdapter(expDateRecyclerAdapter);

        expDateRecyclerAdapter.setOnItemClickListener(new ExpDateRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Exp data) {
                option(data);
            }
        });

        // Messages typed SCAN and named BARCODE follow the same path as the scanner button: fill
        // the box, then run the barcode search.
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                if (appMessage.getType().equals("SCAN") && appMessage.getName().equals("BARCODE")) {
                    String barcode = appMessage.getValue();
                    searchText = barcode;
                    edtSearch.setText(barcode);
                    expSearchBarcode(barcode);
                }
            }
        });

        // The latch is raised before the first load, so edits made while it runs are queued as
        // pending rather than starting a parallel request. expLoad's callbacks lower it again.
        onSearch = true;
        expLoad();

        return v;
    }

    /**
     * Posts a first-page search for a scanned code, with the same parameters and parsing as
     * expSearch. Unlike expSearch, its callbacks do not call runPendingSearch and do not touch
     * imageEmpty.
     */
    private void expSearchBarcode(String q) {
        String url = "api.example/staf_api/exp/exp_search/";
        final AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // An offset of 0 asks for the first page. Paging later sends the number of rows already
        // shown.
        params.put("last_count", 0);
        params.put("search", q);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String hostName = appPreferences.getString("protocolHost", "https://") + url;

        client.post(hostName, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                onSearch = false;

                // Clearing before adding makes these results replace the previous list. Storing q
                // makes later paging continue this code, not whatever is typed afterwards.
                expDateRecyclerAdapter.clear();
                listText = q;
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        // exp_list is read as text and parsed again as an array. org.json's
                        // getString also returns the text form of a value that is itself an array,
                        // so both shapes parse.
                        String jsonStringExpList = jsonObject.getString("exp_list");
                        JSONArray jsonArrayExpList = new JSONArray(jsonStringExpList);

                        if (jsonArrayExpList.length() > 0) {
                                for (int i = 0; i < jsonArrayExpList.length(); i++) {
                                    String jsonStringExp = jsonArrayExpList.getString(i);
                                    Exp exp = new Exp(jsonStringExp);

                                    // Updates a row if its uxid is already present and appends it
                                    // otherwise, so repeated ids in one reply do not create
                                    // duplicate rows.
                                    if (expDateRecyclerAdapter.exists(exp.getUxid())) {
                                        expDateRecyclerAdapter.update(exp);
                                    } else {
                                        expDateRecyclerAdapter.add(exp);
                                    }
                                }
                        }
                    } catch (JSONException e) {}
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the one queued request once nothing is running. If the box is now empty, it reloads
     * the full list instead of searching.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            // Raises the latch again so the follow-up request also queues any edits that arrive
            // while it runs.
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                expSearch(searchText);
            } else {
                expLoad();
            }
        }
    }

    /**
     * Shows the last saved server reply at once, then posts for a fresh first page. The fresh
     * reply clears the list before adding, so the cached rows are replaced rather than merged.
     */
    private void expLoad() {
        String jsonStringExpList = appPreferences.getString("product_exp_list", "");
        // The cache is empty on first use and after a successful delete. In those cases the list
        // stays as it is until the server answers.
        if (!TextUtils.isEmpty(jsonStringExpList)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStringExpList);
                try {
                    String jsonStringExpLisst = jsonObject.getString("exp_list");
                    JSONArray jsonArrayExpList = new JSONArray(jsonStringExpLisst);

                    if (jsonArrayExpList.length() > 0) {
                        for (int i = 0; i < jsonArrayExpList.length(); i++) {
                            String jsonStringExp = jsonArrayExpList.getString(i);
                            Exp exp = new Exp(jsonStringExp);

                            // Cached rows pass through the same upsert by uxid as server rows, so
                            // rows already on screen are updated rather than duplicated.
                            if (expDateRecyclerAdapter.exists(exp.getUxid())) {
                                expDateRecyclerAdapter.update(exp);
                            } else {
                                expDateRecyclerAdapter.add(exp);
                            }
                        }
                    }

                } catch (JSONException e) {}
            } catch (JSONException e) {}
        }

        String url = "api.example/staf_api/exp/exp_list/";
        final AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // Always asks for the first page. Further pages come through expLoadOlder.
        params.put("last_count", 0);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String hostName = appPreferences.getString("protocolHost", "https://") + url;

        client.post(hostName, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                // Lowering the latch before parsing lets runPendingSearch, called at the end,
                // start the queued request.
                onSearch = false;

                expDateRecyclerAdapter.clear();
                // An empty listText makes onLoadMore page the plain list rather than a search.
                listText = "";
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        String jsonStringExpList = jsonObject.getString("exp_list");
                        JSONArray jsonArrayExpList = new JSONArray(jsonStringExpList);

                        if (jsonArrayExpList.length() > 0) {
                            for (int i = 0; i < jsonArrayExpList.length(); i++) {
                                String jsonStringExp = jsonArrayExpList.getString(i);
                                Exp exp = new Exp(jsonStringExp);

                                if (expDateRecyclerAdapter.exists(exp.getUxid())) {
                                    expDateRecyclerAdapter.update(exp);
                                } else {
                                    expDateRecyclerAdapter.add(exp);
                                }
                            }

                            // The empty-state image follows the server's count for the first page:
                            // shown for zero rows, hidden otherwise.
                            imageEmpty.setVisibility(View.GONE);
                        } else {
                            imageEmpty.setVisibility(View.VISIBLE);
                        }

                        // The whole reply is cached only after exp_list has parsed. A reply
                        // without a readable exp_list leaves the previous cache in place.
                        appPreferences.saveString("product_exp_list", response);
                    } catch (JSONException e) {}
                } catch (JSONException e) {}
                // Runs after the reply is processed, so a queued search replaces this list rather
                // than racing with it.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // On failure the list is not cleared, so any rows filled from the cache stay
                // visible under the toast.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }
        });
    }

    /**
     * Appends the next page of the plain list. It neither touches onSearch nor listText, so it
     * runs alongside text-driven requests.
     */
    private void expLoadOlder() {
        // The offset is the number of rows already shown; with 20 rows on screen, last_count is
        // 20.
        int last_count = expDateRecyclerAdapter.getCount();

        String url = "api.example/staf_api/exp/exp_list/";
        final AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", last_count);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String hostName = appPreferences.getString("protocolHost", "https://") + url;

        client.post(hostName, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        String jsonStringExpList = jsonObject.getString("exp_list");
                        JSONArray jsonArrayExpList = new JSONArray(jsonStringExpList);

                        if (jsonArrayExpList.length() > 0) {
                            for (int i = 0; i < jsonArrayExpList.length(); i++) {
                                String jsonStringExp = jsonArrayExpList.getString(i);
                                Exp exp = new Exp(jsonStringExp);

                                // Rows already on screen are updated in place, so a reply that
                                // overlaps the current page does not duplicate them.
                                if (expDateRecyclerAdapter.exists(exp.getUxid())) {
                                    expDateRecyclerAdapter.update(exp);
                                } else {
                                    expDateRecyclerAdapter.add(exp);
                                }
                            }
                        }
                    } catch (JSONException e) {}
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts a first-page search for the typed text, replaces the list with the results, and then
     * hands over to runPendingSearch.
     */
    private void expSearch(String q) {
        String url = "api.example/staf_api/exp/exp_search/";
        final AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        // Sent unchanged; the watcher has already trimmed q.
        params.put("search", q);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String hostName = appPreferences.getString("protocolHost", "https://") + url;

        client.post(hostName, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                onSearch = false;

                expDateRecyclerAdapter.clear();
                // Recorded only on success, so paging keeps following the last query that actually
                // loaded.
                listText = q;
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        String jsonStringExpList = jsonObject.getString("exp_list");
                        JSONArray jsonArrayExpList = new JSONArray(jsonStringExpList);

                        if (jsonArrayExpList.length() > 0) {
                            for (int i = 0; i < jsonArrayExpList.length(); i++) {
                                String jsonStringExp = jsonArrayExpList.getString(i);
                                Exp exp = new Exp(jsonStringExp);

                                if (expDateRecyclerAdapter.exists(exp.getUxid())) {
                                    expDateRecyclerAdapter.update(exp);
                                } else {
                                    expDateRecyclerAdapter.add(exp);
                                }
                            }
                        }
                    } catch (JSONException e) {}
                } catch (JSONException e) {}
                // Called after the list is rebuilt, so text typed during this request is sent
                // next.
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the previous list stays on screen. The latch is still lowered so
                // pending text can be retried through runPendingSearch.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                runPendingSearch();
            }
        });
    }

    /**
     * Fetches the next page of the search named by listText, starting after the rows already
     * shown, and upserts the results into the list.
     */
    private void expSearchOlder(String q) {
        int last_count = expDateRecyclerAdapter.getCount();

        String url = "api.example/staf_api/exp/exp_search/";
        final AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", last_count);
        params.put("search", q);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String hostName = appPreferences.getString("protocolHost", "https://") + url;

        client.post(hostName, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {}

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        String jsonStringExpList = jsonObject.getString("exp_list");
                        JSONArray jsonArrayExpList = new JSONArray(jsonStringExpList);
                        if (jsonArrayExpList.length() > 0) {
                            for (int i = 0; i < jsonArrayExpList.length(); i++) {
                                String jsonStringExp = jsonArrayExpList.getString(i);
                                Exp exp = new Exp(jsonStringExp);

                                if (expDateRecyclerAdapter.exists(exp.getUxid())) {
                                    expDateRecyclerAdapter.update(exp);
                                } else {
                                    expDateRecyclerAdapter.add(exp);
                                }
                            }
                        }
                    } catch (JSONException e) {}
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a bottom sheet titled with the product name. Only the delete entry is handled: it asks
     * for confirmation and then posts the delete.
     */
    private void option (final Exp dataexp) {
        FragmentActivity activity = getActivity();

        new BottomSheet.Builder(activity).title(dataexp.getProductName()).sheet(R.menu.sika_sheet_product_exp_date).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Any other sheet entry closes the sheet without acting.
                if (which == R.id.delete) {
                    String title = "Anda yakin ingin hapus Expired Date dari " + dataexp.getProductName() + " ?";

                    // The confirm dialog's "YA" button calls onYes, which sends the request.
                    // "TIDAK" calls onNo, which does nothing.
                    new Confirm(mContext).open("YA", "TIDAK", title, new Confirm.OnConfirm() {
                        @Override
                        public void onYes() {
                            String url = "api.example/staf_api/exp/exp_delete/";
                            final AsyncHttpClient client = new AsyncHttpClient();

                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            client.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();
                            // The row is identified by the same uxid the adapter uses as its key,
                            // which lets onSuccess remove exactly this row.
                            params.put("exp_uxid", dataexp.getUxid());

                            AppPreferences appPreferences = new AppPreferences(mContext);
                            String hostName = appPreferences.getString("protocolHost", "https://") + url;
                            client.post(hostName, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    progressView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }

                                @Override
                                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                                    progressView.setVisibility(View.GONE);

                                    String response = new String(responseBody);

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        try {
                                            // The server's message is shown whether or not the
                                            // delete succeeded. A missing message is skipped and
                                            // does not stop the status check.
                                            String message = jsonObject.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {

                                        }

                                        // A missing status throws into the outer catch, which
                                        // leaves the row in place. Only the exact text "OK"
                                        // removes it.
                                        String status = jsonObject.getString("status");
                                        if (status.equals("OK")) {
                                            expDateRecyclerAdapter.delete(dataexp.getUxid());

                                            // Clearing the cache stops the next expLoad from
                                            // briefly showing the deleted row from the saved
                                            // reply.
                                            appPreferences.saveString("product_exp_list", "");

                                            // The empty image is shown once the last row goes. It
                                            // is never hidden here, because a delete cannot add
                                            // rows.
                                            if (expDateRecyclerAdapter.getCount() == 0) {
                                                imageEmpty.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (JSONException e) {

                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                                    // On failure the row stays and no message appears; only the
                                    // progress view is hidden.
                                    progressView.setVisibility(View.GONE);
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
