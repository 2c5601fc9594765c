/*
 * Shows a full-screen dialog that lists customers from the server and hands the tapped one back
 * through OnSelect. open builds and wires the views. Typing, the keyboard search action and a
 * barcode scan pick the plain list endpoint when the trimmed search text is empty and the search
 * endpoint otherwise. Scrolling down fetches the next page of whichever list is shown. First-page
 * requests replace the list and are numbered through requestId so a late reply is ignored, while
 * page requests append and are dropped once a newer first page has started. The onSearch and
 * searchPending flags fold keystrokes made during a pending first page into one follow-up request.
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
import android.widget.TextView;

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.CustomerSelectAdapter;
import com.peldetor.id.staf.model.Customer;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSelectModal {

    /**
     * Set only by the constructor; used for preferences, the cookie store, the adapter and the
     * barcode and permission helpers.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * progressView and customerSelectAdapter are assigned in onBuildDone, so the data methods can
     * run only after open has built the dialog. Each request shows the progress view on start and
     * hides it on its reply, except a superseded first-page reply, which returns before hiding it
     * and leaves that to the newer request.
     */
    ProgressView progressView;
    CustomerSelectAdapter customerSelectAdapter;
    /**
     * Set on the first keystroke and by the first load, and cleared only when a dataLoad or
     * dataSearch reply arrives. Keystrokes made while a request is in flight start no new request
     * but set searchPending, and searchDone then requests the latest text.
     */
    boolean onSearch = false;
    /**
     * Set when text changes while onSearch is true. searchDone clears it and issues one request
     * for whatever searchText holds then, so several keystrokes during one request cost a single
     * follow-up.
     */
    boolean searchPending = false;
    /**
     * Numbers the first-page requests; a reply is applied only while its request is the latest.
     */
    int requestId = 0;
    /**
     * Trimmed text of the search box, or a scanned barcode. Empty selects the customer_list
     * endpoint and anything else the customer_search endpoint.
     */
    String searchText  = "";

    /**
     * Only stores the context and opens preferences; no view or request exists until open is
     * called.
     */
    public CustomerSelectModal(Context context){
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Builds and shows the dialog. All view wiring happens in onBuildDone, which ends by loading
     * the first page of the plain list. onSelect receives either the tapped customer or a cancel.
     */
    public void open(final OnSelect onSelect){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {

                // Fills the screen in both directions, unlike DebtForm, which wraps its height.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // Only the keyboard's search action is handled. It starts a first-page
                        // request directly, without checking or setting onSearch, and returning
                        // true marks the action as consumed.
                        if(i == EditorInfo.IME_ACTION_SEARCH){
                            if(TextUtils.isEmpty(searchText)){
                                dataLoad();
                            }else {
                                dataSearch();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int start, int before, int count) {
                        // onTextChanged runs before afterTextChanged for the same edit, so
                        // searchText is already current when the request below reads it. Because
                        // of the trim, a box holding only spaces counts as empty and loads the
                        // plain list.
                        searchText = cs.toString().trim();
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void afterTextChanged(Editable et) {
                        // When no first-page request is pending, this edit starts one and takes
                        // the onSearch slot; otherwise it only marks searchPending. Example:
                        // typing "abc" quickly sends a request for "a", while "b" and "c" only set
                        // the flag, so searchDone then sends one search for "abc".
                        if(!onSearch){
                            onSearch = true;
                            if(!TextUtils.isEmpty(searchText)){
                                dataSearch();
                            }else {
                                dataLoad();
                            }
                        }else {
                            searchPending = true;
                        }
                    }
                });

                ImageButton buttonBarcode = (ImageButton) dialog.findViewById(R.id.buttonBarcode);
                buttonBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without camera permission this tap only asks for it, and no scan starts
                        // until the button is tapped again.
                        if(!PermissionUtils.isPermissionCamera(mContext)){
                            PermissionUtils.openPermissionCamera(mContext);
                        }else {
                            new BarcodeScanner(mContext).open("CustomerSelectModal", new BarcodeScanner.OnScan() {
                                @Override
                                public void onComplete(String barcode) {
                                    searchText = barcode;
                                    // setText fires the text watcher too, so a scan can send two
                                    // identical searches when no request is pending. Only the
                                    // later reply fills the list.
                                    edtSearch.setText(searchText);
                                    edtSearch.requestFocus();
                                    dataSearch();
                                }
                            });
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {
                    }
                    @Override
                    public void onDownScrolling() {
                        // Paging follows the current text. An empty box fetches the next page of
                        // the plain list; otherwise it fetches the next page of search results for
                        // the same text.
                        if(TextUtils.isEmpty(searchText)){
                            dataOlder();
                        }else{
                            dataSearchOlder();
                        }

                    }
                });

                // The adapter starts empty. Every data method fills it, and first-page replies
                // clear it first.
                customerSelectAdapter = new CustomerSelectAdapter(mContext, R.layout.sika_a_customer_select_adapter, new LinkedList<Customer>());
                listView.setAdapter(customerSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Customer customer = customerSelectAdapter.getItem(position);
                        // The callback runs before dismiss, so the caller gets the customer while
                        // the dialog is still showing.
                        onSelect.onClick(customer);
                        dialog.dismiss();
                    }
                });

                // Reports closing without a choice through onCancel; the TUTUP button below
                // reports it itself before dismissing.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onSelect.onCancel();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelect.onCancel();
                        dialog.dismiss();
                    }
                });

                edtSearch.requestFocus();

                // onSearch is taken before the first load, so a keystroke during it only sets
                // searchPending instead of racing it with a second request.
                onSearch = true;
                dataLoad();
            }

        };
        builder.positiveAction("TUTUP")
                .contentView(R.layout.sika_mdl_customer_select_modal);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Clears onSearch after a first-page reply, or requests the text typed while it was pending.
     */
    private void searchDone() {
        onSearch = false;
        // Clearing and then retaking onSearch hands the slot straight to the follow-up request, so
        // typing during that request is again deferred.
        if(searchPending){
            searchPending = false;
            onSearch = true;
            if(!TextUtils.isEmpty(searchText)){
                dataSearch();
            }else {
                dataLoad();
            }
        }
    }

    /**
     * Fetches the first page of the plain list. It bumps requestId, which also invalidates any
     * page reply still in flight, and sends last_count 0 so the server starts from the top.
     */
    private void dataLoad() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", StringFunc.toStr(0));
        client.post(appPreferences.getString("protocolHost", "https://")+"company.example/staf_api/customer/customer_list/", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // searchDone runs before the staleness check. If text was typed meanwhile, it
                // starts a newer request and requestId moves on, so this reply is then ignored in
                // favour of that one.
                searchDone();
                if(id != requestId){
                    return;
                }
                // Clearing happens before parsing, so a reply whose JSON fails leaves the list
                // empty, or holding only the entries read before the failing one.
                customerSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String str = new String(body);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String arrCustomer = jsonObject.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(arrCustomer);
                    if(jsonArray.length() > 0) {
                        for(int i=0; i<jsonArray.length(); i++){
                            String jsonCustomer = jsonArray.getString(i);
                            Customer customer = new Customer(jsonCustomer);
                            // Matching by uxid keeps one row per customer: an entry already listed
                            // is updated in place rather than added twice.
                            if(customerSelectAdapter.exists(customer.getUxid())){
                                customerSelectAdapter.update(customer);
                            }else{
                                customerSelectAdapter.add(customer);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A failed first page still releases the onSearch slot through searchDone; without
                // this call onSearch would stay true and keystrokes would only ever set
                // searchPending. The list is left as it was.
                searchDone();
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Fetches the next page of the plain list, using the adapter's current size as the offset:
     * with 20 customers shown, last_count is "20". It keeps the current requestId rather than
     * bumping it, so it never invalidates a first page, and it takes no part in onSearch.
     */
    private void dataOlder() {
        final int id = requestId;
        int lastCount = customerSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", StringFunc.toStr(lastCount));
        client.post(appPreferences.getString("protocolHost", "https://")+"company.example/staf_api/customer/customer_list/", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                progressView.setVisibility(View.GONE);
                // Dropped when a first-page request started after this page was asked for, since
                // that request clears the list and this offset no longer fits it.
                if(id != requestId){
                    return;
                }

                String str = new String(body);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String arrCustomer = jsonObject.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(arrCustomer);
                    if(jsonArray.length() > 0) {
                        for(int i=0; i<jsonArray.length(); i++){
                            String jsonCustomer = jsonArray.getString(i);
                            Customer customer = new Customer(jsonCustomer);
                            // If a page overlaps rows already shown, the uxid check updates them
                            // instead of duplicating them.
                            if(customerSelectAdapter.exists(customer.getUxid())){
                                customerSelectAdapter.update(customer);
                            }else{
                                customerSelectAdapter.add(customer);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A failed page leaves the list and both flags unchanged, and nothing retries it
                // here.
                progressView.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Works like dataLoad but posts searchText to customer_search. The text is read when the
     * request is built, so later typing does not change this request and is handled through
     * searchPending instead.
     */
    private void dataSearch() {
        final int id = ++requestId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", StringFunc.toStr(0));
        requestParams.put("search", searchText);

        client.post(appPreferences.getString("protocolHost", "https://")+"company.example/staf_api/customer/customer_search/", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // Same order as in dataLoad: searchDone runs first, then a reply superseded by the
                // follow-up it started is ignored.
                searchDone();
                if(id != requestId){
                    return;
                }
                customerSelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String str = new String(body);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String arrCustomer = jsonObject.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(arrCustomer);
                    if(jsonArray.length() > 0) {
                        for(int i=0; i<jsonArray.length(); i++){
                            String jsonCustomer = jsonArray.getString(i);
                            Customer customer = new Customer(jsonCustomer);
                            if(customerSelectAdapter.exists(customer.getUxid())){
                                customerSelectAdapter.update(customer);
                            }else{
                                customerSelectAdapter.add(customer);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                searchDone();
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Fetches the next page of search results for the current searchText, offset by the adapter's
     * size as in dataOlder and dropped under the same requestId rule.
     */
    private void dataSearchOlder() {
        final int id = requestId;
        int lastCount = customerSelectAdapter.getCount();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", StringFunc.toStr(lastCount));
        requestParams.put("search", searchText);

        client.post(appPreferences.getString("protocolHost", "https://")+"company.example/staf_api/customer/customer_search/", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                progressView.setVisibility(View.GONE);
                if(id != requestId){
                    return;
                }

                String str = new String(body);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String arrCustomer = jsonObject.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(arrCustomer);
                    if(jsonArray.length() > 0) {
                        for(int i=0; i<jsonArray.length(); i++){
                            String jsonCustomer = jsonArray.getString(i);
                            Customer customer = new Customer(jsonCustomer);
                            if(customerSelectAdapter.exists(customer.getUxid())){
                                customerSelectAdapter.update(customer);
                            }else{
                                customerSelectAdapter.add(customer);
                            }
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Callback for the caller: onClick gets the tapped customer, and onCancel is called when the
     * dialog closes without a choice.
     */
    public interface OnSelect{
        public void onClick(Customer customer);
        public void onCancel();
    }
}
