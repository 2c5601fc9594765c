/*
 * Shows the signed-in user's suppliers in a paged, searchable list backed by a remote API, and
 * offers contact, purchase, edit and delete actions for each one. onCreateView wires the search
 * box, scroll listener and adapter, then calls dataLoad, which shows the cached list at once and
 * then replaces it with the server's first page. dataOlder and dataSearchOlder append later pages
 * as the user scrolls, chosen by whether searchText is empty. The fields searchText, onSearch,
 * searchPending and listRequest coordinate first-page requests, so only the newest reply fills the
 * list and edits made during a request are replayed when it ends. Role flags from LoginDetail
 * decide whether edit and delete are allowed, and a delete is removed from the list only after the
 * server replies with status OK.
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
import android.util.Patterns;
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
import com.peldetor.id.staf.adapter.SupplierRecyclerAdapter;
import com.peldetor.id.staf.controller.BuyProductBySupplierForm;
import com.peldetor.id.staf.controller.SupplierForm;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Supplier;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * The views and adapter are created in onCreateView, so every data method assumes onCreateView has
 * already run.
 */
public class FragmentSupplier extends Fragment{
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Trimmed text of the search box, refreshed on each edit. When it is empty, first pages and
     * paging use the plain list endpoint; otherwise they use the search endpoint.
     */
    String searchText = "";
    /**
     * Gate for first-page requests started by typing. It is set before such a request starts and
     * cleared when any dataLoad or dataSearch reply or failure arrives.
     */
    boolean onSearch = false;
    /**
     * Records that the search text changed while onSearch was set, so runPendingSearch can send
     * the latest searchText once the gate clears.
     */
    boolean searchPending = false;
    /**
     * Sequence number of the latest first-page request. Each dataLoad and dataSearch takes the
     * next value, and a success whose captured number differs is ignored, so an older reply cannot
     * overwrite a newer list.
     */
    int listRequest = 0;
    ProgressView progressView;
    ImageView imageEmpty;

    SupplierRecyclerAdapter supplierRecyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken here and again in onCreateView. It is the hosting activity and is
        // used for preferences, cookie stores, toasts and forms.
        mContext = getActivity();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu, so the add item from the fragment's menu is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_supplier, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Adding a supplier opens the form, and on finish the whole first page is reloaded rather
        // than the returned supplier being inserted into the adapter.
        if (item.getItemId() == R.id.menu_add) {
            new SupplierForm(mContext).add(new SupplierForm.OnSupplier() {
                @Override
                public void onFinish(Supplier supplier) {
                    dataLoad();
                }
            });
        }
        // Returns true for every item, including items other than add, so the event is always
        // consumed here.
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        // The login detail is stored as a string under login_detail and parsed into LoginDetail.
        // Its role flags later decide whether edit and delete are allowed.
        String ld = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(ld);
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.setActionBarTitle("Supplier");

        View v = inflater.inflate(R.layout.sika_f_fragment_supplier,
                container, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) v.findViewById(R.id.progressView);
        imageEmpty = (ImageView) v.findViewById(R.id.imageEmpty);
        EditText edtSearch = (EditText) v.findViewById(R.id.edtSearch);
        // Pressing the search key runs the query at once, bypassing the onSearch gate, and uses
        // searchText as the text watcher has already updated it.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        dataSearch(searchText);
                    } else {
                        dataLoad();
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
                // Because of the trim, a query made only of spaces counts as empty and falls back
                // to the plain list.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onSearch lets one request start per burst of typing: it is set here and cleared
                // only when dataLoad or dataSearch finishes, so keystrokes made while a request is
                // in flight are sent when it finishes.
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

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // When the listener asks for more items, paging continues in the same mode as the first
        // page. The page and totalItemsCount arguments are unused, because the offset is read from
        // the adapter's count.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (TextUtils.isEmpty(searchText)) {

                    dataOlder();
                } else {
                    dataSearchOlder(searchText);
                }
            }
        });
        // The adapter starts empty and is the only store of shown suppliers. Every load method
        // merges into it by uxid.
        supplierRecyclerAdapter = new SupplierRecyclerAdapter(mContext, new ArrayList<Supplier>());
        recyclerView.setAdapter(supplierRecyclerAdapter);
        // Tapping a row opens the action sheet for that supplier.
        supplierRecyclerAdapter.setOnItemClickListener(new SupplierRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(final Supplier supplier) {
                supplierOption(supplier);
            }

        });

        FloatingActionButton fabLocation = (FloatingActionButton) v.findViewById(R.id.fab_location);
        fabLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        FloatingActionButton fabImport = (FloatingActionButton) v.findViewById(R.id.fab_import);
        fabImport.hide();
        // Setting onSearch before the first dataLoad holds back typing-triggered requests until
        // this initial load answers. Edits made in the meantime only set searchPending.
        onSearch = true;
        dataLoad();
        return v;
    }
    /**
     * Replays a query that was deferred while a first-page request was in flight. It is called at
     * the end of every dataLoad and dataSearch reply, after onSearch has been cleared, so it
     * starts at most one new request and re-arms the gate. For example, typing "ab" during a load
     * leaves searchPending true, and when the load ends dataSearch("ab") is sent.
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

    /**
     * Shows cached suppliers at once, then requests the first page of the unfiltered list and
     * replaces the adapter contents with it. Cached entries are merged by uxid, so calling this
     * while rows are shown updates them in place before the reply arrives.
     */
    private void dataLoad() {
        // The cache is the raw JSON of the last fully parsed first-page reply, with the array
        // under supplier_list. A missing or malformed cache is skipped silently, and the network
        // request still goes out.
        String localData = appPreferences.getString("supplier_list", "");
        if (!TextUtils.isEmpty(localData)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(localData);
                String datas = jsonObject.getString("supplier_list");
                JSONArray jsonArray = new JSONArray(datas);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String data = jsonArray.getString(i);
                        Supplier supplier = new Supplier(data);
                        if (supplierRecyclerAdapter.exists(supplier.getUxid())) {
                            supplierRecyclerAdapter.update(supplier);
                        } else {
                            supplierRecyclerAdapter.add(supplier);
                        }
                    }
                    // imageEmpty is only hidden here; an empty cached array leaves its visibility
                    // unchanged.
                    imageEmpty.setVisibility(View.GONE);
                }
            } catch (JSONException e) {

            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        // last_count 0 asks for the list from its start, whereas dataOlder sends the current item
        // count.
        params.put("last_count", 0);
        // The number is captured by the handler so its success can tell whether a newer dataLoad
        // or dataSearch began meanwhile. For example, this call takes 5 and a search then takes 6,
        // so this reply sees 5 != 6 and leaves the list alone.
        final int request = ++listRequest;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") +
                        "app.example/staf_api/supplier/supplier_list/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // onSearch is cleared before the staleness check, so even an outdated
                        // reply reopens the typing gate. A stale reply then returns before hiding
                        // progressView and before runPendingSearch; the newer request's own reply
                        // does both.
                        onSearch = false;
                        if (request != listRequest) {
                            return;
                        }
                        // Clearing before parsing drops the cached and earlier rows, so the list
                        // reflects only this reply. A JSON error after this point leaves the list
                        // empty.
                        supplierRecyclerAdapter.clear();
                        progressView.setVisibility(View.GONE);
                        String strDatas = new String(response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(strDatas);
                            String datas = jsonObject.getString("supplier_list");
                            JSONArray jsonArray = new JSONArray(datas);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String data = jsonArray.getString(i);
                                    Supplier supplier = new Supplier(data);
                                    if (supplierRecyclerAdapter.exists(supplier.getUxid())) {
                                        supplierRecyclerAdapter.update(supplier);
                                    } else {
                                        supplierRecyclerAdapter.add(supplier);
                                    }
                                }
                                imageEmpty.setVisibility(View.GONE);
                            } else {
                                imageEmpty.setVisibility(View.VISIBLE);
                            }
                            // Only a reply that parsed fully is cached, because saveString comes
                            // after the loop inside the try.
                            appPreferences.saveString("supplier_list", strDatas);
                        } catch (JSONException e) {

                        }
                        // Runs after the list is rebuilt, so a deferred query sent now replaces
                        // these rows when its own reply arrives.
                        runPendingSearch();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // On failure the gate is released and any deferred query is replayed. The
                        // cached rows shown earlier stay in the list.
                        onSearch = false;
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi",
                                Toast.LENGTH_LONG).show();
                        runPendingSearch();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
    }

    /**
     * Appends the next page of the unfiltered list. It takes no listRequest number and leaves
     * onSearch alone, so its reply is merged whenever it arrives.
     */
    private void dataOlder() {
        // The offset is the number of items now in the adapter; with 20 rows shown, last_count is
        // 20.
        int last = supplierRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", last);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") +
                        "app.example/staf_api/supplier/supplier_list/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        progressView.setVisibility(View.GONE);
                        String strDatas = new String(response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(strDatas);
                            String datas = jsonObject.getString("supplier_list");
                            JSONArray jsonArray = new JSONArray(datas);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String data = jsonArray.getString(i);
                                    Supplier supplier = new Supplier(data);
                                    // Rows already present are updated in place by uxid and new
                                    // ones are appended, so an overlapping page creates no
                                    // duplicates.
                                    if (supplierRecyclerAdapter.exists(supplier.getUxid())) {
                                        supplierRecyclerAdapter.update(supplier);
                                    } else {
                                        supplierRecyclerAdapter.add(supplier);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
    }

    /**
     * Requests the first page of matches for keywords and replaces the list with it, using the
     * same listRequest and onSearch handling as dataLoad. Unlike dataLoad, it neither reads nor
     * writes the cache and does not change imageEmpty.
     */
    private void dataSearch(String keywords) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", 0);
        params.put("search", keywords);
        final int request = ++listRequest;
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") +
                        "app.example/staf_api/supplier/supplier_search/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // As in dataLoad, the gate opens before the staleness test, and a stale
                        // search reply changes nothing else.
                        onSearch = false;
                        if (request != listRequest) {
                            return;
                        }
                        supplierRecyclerAdapter.clear();
                        progressView.setVisibility(View.GONE);
                        String strDatas = new String(response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(strDatas);
                            String datas = jsonObject.getString("supplier_list");
                            JSONArray jsonArray = new JSONArray(datas);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String data = jsonArray.getString(i);
                                    Supplier supplier = new Supplier(data);
                                    if (supplierRecyclerAdapter.exists(supplier.getUxid())) {
                                        supplierRecyclerAdapter.update(supplier);
                                    } else {
                                        supplierRecyclerAdapter.add(supplier);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        runPendingSearch();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        onSearch = false;
                        progressView.setVisibility(View.GONE);
                        runPendingSearch();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
    }

    /**
     * Appends the next page of search results for keywords, taking the offset from the adapter
     * count as dataOlder does. Like dataOlder, it carries no request number.
     */
    private void dataSearchOlder(String keywords) {
        int last = supplierRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("last_count", last);
        params.put("search", keywords);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") +
                        "app.example/staf_api/supplier/supplier_search/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        progressView.setVisibility(View.GONE);
                        String strDatas = new String(response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(strDatas);
                            String datas = jsonObject.getString("supplier_list");
                            JSONArray jsonArray = new JSONArray(datas);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String data = jsonArray.getString(i);
                                    Supplier supplier = new Supplier(data);
                                    if (supplierRecyclerAdapter.exists(supplier.getUxid())) {
                                        supplierRecyclerAdapter.update(supplier);
                                    } else {
                                        supplierRecyclerAdapter.add(supplier);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
    }

    /**
     * Asks the server to delete the supplier by uxid and removes it from the list only when the
     * reply's status is OK.
     */
    private void dataDelete(final Supplier supplier) {


        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));

        RequestParams params = new RequestParams();
        params.put("supplier_uxid", supplier.getUxid());
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") +
                        "app.example/staf_api/supplier/supplier_delete/",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {

                        progressView.setVisibility(View.GONE);
                        String strDatas = new String(response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(strDatas);
                            // The message is optional: a reply without one shows no toast but
                            // still goes on to the status check.
                            try {
                                String pesan = jsonObject.getString("message");
                                Toast.makeText(mContext, pesan, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                            }

                            String status = jsonObject.getString("status");
                            // A missing status throws JSONException, which is ignored and leaves
                            // the row in place; any status other than OK also leaves it.
                            if (status.equals("OK")) {
                                supplierRecyclerAdapter.delete(supplier.getUxid());
                                // Removing the last row shows the empty placeholder.
                                if (supplierRecyclerAdapter.getCount() == 0) {
                                    imageEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

    }

    /**
     * Opens a bottom sheet titled with the supplier's name, built from the supplier sheet menu.
     * which is compared with that menu's R.id values to pick an action.
     */
    private void supplierOption(final Supplier supplier) {
        new BottomSheet.Builder(getActivity()).title(supplier.getRealname()).sheet(R.menu.sika_sheet_supplier).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case R.id.call:
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + supplier.getPhone()));
                        startActivity(intent);
                        break;
                    case R.id.wa:
                        // The chat link needs a non-empty phone number, which is sent after the
                        // prefix rewrite below: 08123 becomes 628123, while a number not starting
                        // with 0 is sent unchanged.
                        if (!TextUtils.isEmpty(supplier.getPhone())) {
                            String number = supplier.getPhone();
                            // local numbers starting with 0 get the Indonesian country code
                            if (number.substring(0, 1).equals("0")) {
                                number = "62" + number.substring(1, number.length());
                            }
                            String url = "https://api.whatsapp.com/send?phone=" + number;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                        break;
                    case R.id.sms:
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        // The SMS screen is reached through this type with the phone in the
                        // address extra, rather than through an sms: URI; the number is passed
                        // unchanged.
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", supplier.getPhone());
                        startActivity(smsIntent);
                        break;
                    case R.id.email:
                        // Email needs an address that isValidEmail accepts; otherwise a toast
                        // naming the supplier is shown instead of the chooser.
                        if (isValidEmail(supplier.getEmail())) {
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{supplier.getEmail()});
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } else {
                            Toast.makeText(mContext, supplier.getRealname() + " tidak memiliki alamat email yang valid", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.data:
                        // Opens the purchase form for this supplier, keyed by its uxid.
                        new BuyProductBySupplierForm(mContext).open(supplier.getUxid());
                        break;
                    case R.id.edit:
                        // Edit and delete are allowed only when the matching role flag is the
                        // string "1". The form's result is merged into the adapter by uxid without
                        // a reload.
                        if (loginDetail.getRoleEdit().equals("1")) {
                            new SupplierForm(mContext).edit(supplier, new SupplierForm.OnSupplier() {
                                @Override
                                public void onFinish(Supplier supplier) {
                                    supplierRecyclerAdapter.update(supplier);
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "Tidak memiliki hak akses Edit Data",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.delete:
                        if (loginDetail.getRoleDelete().equals("1")) {
                            // Deletion waits for the confirmation's yes answer; no does nothing.
                            new Confirm(mContext).open("YA", "TIDAK", "Anda yakin ingin hapus supplier " + supplier.getRealname()+" ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    dataDelete(supplier);
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                        } else {
                            Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data",
                                    Toast.LENGTH_LONG).show();
                        }

                        break;
                }

            }
        }).show();
    }

    /**
     * Returns false for null or empty input before running Patterns.EMAIL_ADDRESS, so a missing
     * address never reaches the matcher.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
