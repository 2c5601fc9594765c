/*
 * Shows a customer list inside a fragment and keeps it in step with server endpoints. Each call
 * builds its URL from the "protocolHost" preference and posts form parameters. onCreateView wires
 * the search field, the list and the scroll listener, then calls dataLoad. dataLoad first shows
 * the response cached in preferences, then replaces it with the server's first page. Typing goes
 * through the onSearch and searchPending flags, so only one list or search request is in flight at
 * a time. The listRequest counter drops answers that a newer request has overtaken. Tapping a row
 * opens a bottom sheet whose actions edit, delete or contact that customer.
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
import com.peldetor.id.staf.adapter.CustomerRecyclerAdapter;
import com.peldetor.id.staf.controller.CustomerForm;
import com.peldetor.id.staf.controller.SellProductByCustomerForm;
import com.peldetor.id.staf.model.Customer;
import com.peldetor.id.staf.model.LoginDetail;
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

public class FragmentCustomer extends Fragment {
    /**
     * Holds the hosting activity, set in both onCreate and onCreateView. It is the context for
     * preferences, cookie stores, forms, toasts and dialogs.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Parsed from the "login_detail" preference string in onCreateView. Its edit and delete role
     * values decide whether customerOption allows those actions.
     */
    LoginDetail loginDetail;
    ProgressView progressView;
    /**
     * Holds the displayed rows. The load methods merge each parsed customer by uxid: exists
     * decides between update and add, so a customer sent twice stays as one row.
     */
    CustomerRecyclerAdapter customerRecyclerAdapter;
    /**
     * Shown only when a full-list answer or a delete leaves nothing to show. Search answers never
     * change it.
     */
    ImageView imageEmpty;
    /**
     * Trimmed text of the search field, updated on every change. An empty value means the full
     * list endpoint is used, both for reloads and for loading more on scroll.
     */
    String searchText = "";
    // set while a request triggered by typing is pending, so further keystrokes don't start new ones
    boolean onSearch = false;
    /**
     * Records that the text changed while a list or search request was running. runPendingSearch
     * consumes it after that request ends.
     */
    boolean searchPending = false;
    /**
     * Incremented by every dataLoad and dataSearch call. Each handler captures its own value and
     * ignores its answer if the field has moved on. Example: dataLoad takes 1, then a keyboard
     * search takes 2; when answer 1 arrives, 1 != 2, so the list is left for answer 2.
     */
    int listRequest = 0;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Registering the options menu here makes the fragment receive onCreateOptionsMenu and
     * onOptionsItemSelected.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sika_menu_fragment_customer, menu);
    }

    /**
     * Only menu_add does anything. When the add form finishes, the whole list is reloaded through
     * dataLoad instead of inserting the returned customer. The method returns true for every item,
     * including ones it does not handle.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                new CustomerForm(mContext).add(new CustomerForm.OnCustomer() {
                    @Override public void onFinish(Customer customer) {
                        dataLoad();
                    }
                });
                break;
        }
        return true;
    }

    /**
     * Reads the stored login details and sets the action bar title before inflating the layout.
     * All listeners are attached before the first dataLoad, so answers always find the adapter and
     * views in place.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        appPreferences = new AppPreferences(mContext);
        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);
        new AppMessageSender(mContext).setActionBarTitle("Customer");

        View rootView = inflater.inflate(R.layout.sika_f_fragment_customer, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) rootView.findViewById(R.id.progressView);
        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        // The keyboard search key sends a request at once without checking onSearch. Because
        // dataLoad and dataSearch both take a new listRequest number, any earlier list or search
        // answer still running is then ignored.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchText)) {
                        dataLoad();
                    } else {
                        dataSearch(searchText);
                    }

                    return true;
                }

                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means text made only of spaces counts as empty, so it reloads the full
                // list instead of searching.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is cleared only in the onSuccess and onFailure of dataLoad and
                // dataSearch. Keystrokes typed while one of those requests runs start no request
                // of their own; the final text is sent when that request ends.
                if (!onSearch) {
                    onSearch = true;

                    if (TextUtils.isEmpty(searchText)) {
                        dataLoad();
                    } else {
                        dataSearch(searchText);
                    }
                } else {
                    searchPending = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManagerSaldo = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManagerSaldo);
        // The endpoint is chosen from searchText at the moment of scrolling. A list filtered by a
        // search therefore pages through search results, not the full list.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManagerSaldo) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (TextUtils.isEmpty(searchText)) {
                    dataOlder();
                } else {
                    dataSearchOlder(searchText);
                }
            }
        });

        // The adapter starts empty. dataLoad fills it first from the cached response and then from
        // the server.
        customerRecyclerAdapter = new CustomerRecyclerAdapter(mContext, new ArrayList<Customer>());
        recyclerView.setAdapter(customerRecyclerAdapter);
        // A row tap passes that row's Customer to customerOption, which opens the action sheet.
        customerRecyclerAdapter.setOnItemClickListener(new CustomerRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Customer customer) {
                customerOption(customer);
            }
        });

        FloatingActionButton fab_location = (FloatingActionButton) rootView.findViewById(R.id.fab_location);
        fab_location.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

            }
        });
        FloatingActionButton fab_import = (FloatingActionButton) rootView.findViewById(R.id.fab_import);
        fab_import.hide();

        // The first load runs each time the view is created.
        // Text typed before it answers is searched once it ends.
        onSearch = true;
        dataLoad();

        return rootView;
    }

    /**
     * Called at the end of every dataLoad and dataSearch success or failure, right after onSearch
     * is cleared. It sends at most one request for the latest searchText. Example: typing "a",
     * "ab", "abc" during a load sends only "abc" once the load ends. The !onSearch check keeps a
     * second request from starting while one is still running.
     */
    private void runPendingSearch() {
        if (searchPending && !onSearch) {
            searchPending = false;
            onSearch = true;
            if (TextUtils.isEmpty(searchText)) {
                dataLoad();
            } else {
                dataSearch(searchText);
            }
        }
    }

    /**
     * Works in two phases: cached rows appear at once, then the network answer replaces them. Both
     * phases merge rows by uxid.
     */
    private void dataLoad() {
        // The cache holds the last full-list response that parsed without error, stored whole.
        // That is why the "customer_list" key is read from it here.
        String customer_list = appPreferences.getString("customer_list", "");
        if (!TextUtils.isEmpty(customer_list)) {
            try {
                JSONObject mainList = new JSONObject(customer_list);
                String data = mainList.getString("customer_list");
                JSONArray jsonArray = new JSONArray(data);
                // The empty image is hidden only when the cache has rows; an empty or missing
                // cache leaves its visibility unchanged.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String json = jsonArray.getString(i);
                        Customer customer = new Customer(json);
                        if (customerRecyclerAdapter.exists(customer.getUxid())) {
                            customerRecyclerAdapter.update(customer);
                        } else {
                            customerRecyclerAdapter.add(customer);
                        }
                    }
                    imageEmpty.setVisibility(View.GONE);
                }
            } catch (JSONException e) {

            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        // A last_count of 0 asks for the first page; dataOlder sends the current row count
        // instead.
        requestParams.put("last_count", 0);
        final int request = ++listRequest;
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_list/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // onSearch is cleared before the staleness check, so even an ignored answer lets
                // typing start requests again.
                onSearch = false;
                if (request != listRequest) {
                    return;
                }
                // Clearing here replaces the cached rows and any pages added by scrolling with the
                // server's first page.
                customerRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    String data = json.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String customer_json = jsonArray.getString(i);
                            Customer customer = new Customer(customer_json);
                            if (customerRecyclerAdapter.exists(customer.getUxid())) {
                                customerRecyclerAdapter.update(customer);
                            } else {
                                customerRecyclerAdapter.add(customer);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                    // Only a response that parsed up to this point is cached. A parse failure
                    // leaves the earlier cache in place.
                    appPreferences.saveString("customer_list", response);
                } catch (JSONException e) {
                    // JSON error
                }
                runPendingSearch();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // On failure the rows already shown, including cached ones, stay visible, and a
                // long toast is shown.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                runPendingSearch();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Loads the next page of the full list. It sends the number of rows already shown, for example
     * 20, as last_count. It does not use listRequest or onSearch, and it appends without clearing.
     * Rows that are already present are updated in place. An empty answer changes nothing, and a
     * failure only hides the progress view.
     */
    private void dataOlder() {
        int last_count = customerRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", last_count);
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_list/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    String data = json.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String customer_json = jsonArray.getString(i);
                            Customer customer = new Customer(customer_json);
                            if (customerRecyclerAdapter.exists(customer.getUxid())) {
                                customerRecyclerAdapter.update(customer);
                            } else {
                                customerRecyclerAdapter.add(customer);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Runs a first-page search for the given text. It follows the same flag and listRequest rules
     * as dataLoad, but it neither reads nor writes the preference cache.
     */
    private void dataSearch(String search) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", 0);
        requestParams.put("search", search);
        final int request = ++listRequest;
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_search/", requestParams, new AsyncHttpResponseHandler() {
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
                // Clearing before filling means a search with no matches shows an empty list,
                // while imageEmpty keeps its earlier visibility.
                customerRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    String data = json.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String customer_json = jsonArray.getString(i);
                            Customer customer = new Customer(customer_json);
                            if (customerRecyclerAdapter.exists(customer.getUxid())) {
                                customerRecyclerAdapter.update(customer);
                            } else {
                                customerRecyclerAdapter.add(customer);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                }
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
                // called when request is retried
            }
        });
    }

    /**
     * Pages through search results in the same way dataOlder pages the full list. The current row
     * count is sent as last_count along with the search text.
     */
    private void dataSearchOlder(String search) {
        int last_count = customerRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("last_count", last_count);
        requestParams.put("search", search);
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_search/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    String data = json.getString("customer_list");
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String customer_json = jsonArray.getString(i);
                            Customer customer = new Customer(customer_json);
                            if (customerRecyclerAdapter.exists(customer.getUxid())) {
                                customerRecyclerAdapter.update(customer);
                            } else {
                                customerRecyclerAdapter.add(customer);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Asks the server to delete the customer by uxid. Any "message" in the answer is shown as a
     * toast whatever the status. The row is removed only when "status" is exactly "OK". If status
     * is missing, the JSONException leaves the list unchanged, and a failed request only hides the
     * progress view.
     */
    private void dataDelete(final Customer customer) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams requestParams = new RequestParams();
        requestParams.put("customer_uxid", customer.getUxid());
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/customer/customer_delete/", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String response = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(response);
                    // The inner try lets an answer without "message" still reach the status check.
                    try {
                        String message = json.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {}
                    String status = json.getString("status");
                    if (status.equals("OK")) {
                        customerRecyclerAdapter.delete(customer.getUxid());
                        // Removing the last row shows the empty image. Deleting other rows leaves
                        // its visibility unchanged.
                        if (customerRecyclerAdapter.getCount() == 0) {
                            imageEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Builds a bottom sheet titled with the customer's name. The menu item id chosen in the sheet
     * selects one action for this customer.
     */
    private void customerOption(final Customer customer) {
        new BottomSheet.Builder(getActivity())
                .title(customer.getRealname())
                .sheet(R.menu.sika_sheet_customer)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.data:
                                // Opens the sales form for this customer's uxid without changing
                                // the list.
                                new SellProductByCustomerForm(mContext).open(customer.getUxid());
                                break;
                            case R.id.edit:
                                // Editing is allowed only when the role value is exactly the
                                // string "1"; any other value shows a toast instead.
                                if (loginDetail.getRoleEdit().equals("1")) {
                                    new CustomerForm(mContext).edit(customer, new CustomerForm.OnCustomer() {
                                        @Override
                                        public void onFinish(Customer customer) {
                                            // The edited customer returned by the form updates its
                                            // row in place, with no reload from the server.
                                            customerRecyclerAdapter.update(customer);
                                        }
                                    });
                                } else {
                                    Toast.makeText(mContext, "Tidak memiliki hak akses Edit Data", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.delete:
                                // Deleting needs the role value "1" and a confirmation. Choosing
                                // no does nothing.
                                if (loginDetail.getRoleDelete().equals("1")) {
                                    new Confirm(mContext).open("YA", "TIDAK", "Anda yakin ingin hapus customer " + customer.getRealname() + " ?", new Confirm.OnConfirm() {
                                        @Override
                                        public void onYes() {
                                            dataDelete(customer);
                                        }

                                        @Override
                                        public void onNo() {

                                        }
                                    });
                                } else {
                                    Toast.makeText(mContext, "Tidak memiliki hak akses Hapus Data", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.wa:
                                // Opens the WhatsApp link only for a non-empty phone. The check
                                // also keeps substring(0, 1) within range.
                                if (!TextUtils.isEmpty(customer.getPhone())) {
                                    String phone = customer.getPhone();
                                    // A leading "0" is replaced by "62", so "08123" becomes
                                    // "628123". A number starting with any other digit is used as
                                    // it is.
                                    String validPhone = phone.substring(0, 1).equals("0") ? "62" + phone.substring(1, phone.length()) : phone;
                                    String url = "https://api.whatsapp.com/send?phone=" + validPhone;
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                                break;
                            case R.id.sms:
                                // Opens a messaging app through the mms-sms content type, passing
                                // the phone in the "address" extra.
                                Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.putExtra("address", customer.getPhone());
                                startActivity(smsIntent);
                                break;
                            case R.id.email:
                                // isValidEmail decides between opening the mail chooser and a
                                // toast naming the customer.
                                if (isValidEmail(customer.getEmail())) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    // EXTRA_EMAIL takes an array of recipients, here just this
                                    // customer's address.
                                    intent.setType("plain/text");
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{customer.getEmail()});
                                    startActivity(Intent.createChooser(intent, "Send mail..."));
                                } else {
                                    Toast.makeText(mContext, customer.getRealname() + " tidak memiliki alamat email yang valid", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.call:
                                // ACTION_DIAL opens the dialer with the number filled in; it does
                                // not place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + customer.getPhone()));
                                startActivity(intent);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Returns false for null or empty input. Otherwise the whole value must match Android's
     * EMAIL_ADDRESS pattern, so an address with extra text around it fails.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

}
