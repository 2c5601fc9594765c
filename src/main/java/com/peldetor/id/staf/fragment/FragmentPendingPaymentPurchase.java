/*
 * Shows a supplier's unpaid and paid purchase transactions in a paged list, along with their
 * pending total, and lets the user pay, view, or change the paid status of each one. On start the
 * list is filled from the last first-page response saved in preferences, and then refreshed from
 * the server. `dataLoad` and `dataSearch` replace the whole list, while `dataLoadOlder` and
 * `dataSearchOlder` add the next page when scrolling reaches the end. The shared fields
 * `searchText` and `mSupplierUxid` pick which endpoint is called and which filter it gets, and
 * `requestSeq` lets only the newest first-page request rebuild the list. Every action in the popup
 * or bottom sheet ends by calling `dataLoad` again, so the list and total reflect the server after
 * each change.
 */
package com.peldetor.id.staf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.peldetor.id.staf.activity.BuyViewActivity;
import com.peldetor.id.staf.activity.RbuyViewActivity;
import com.peldetor.id.staf.activity.RsellViewActivity;
import com.peldetor.id.staf.activity.SellViewActivity;
import com.peldetor.id.staf.adapter.PendingPaymentPurchaseRecyclerAdapter;
import com.peldetor.id.staf.controller.PaymentPendingPurchaseForm;
import com.peldetor.id.staf.controller.PaymentPendingPurchasePartForm;
import com.peldetor.id.staf.controller.PaymentTransactionHistoryPage;
import com.peldetor.id.staf.controller.SupplierSelectModal;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Supplier;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.pixplicity.fontview.FontAppCompatTextView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPendingPaymentPurchase extends Fragment {

    ImageView imageEmpty;
    FloatingActionButton fab_menu;
    PendingPaymentPurchaseRecyclerAdapter pendingPaymentPurchaseRecyclerAdapter;
    ProgressView progressView;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Replaced by the supplier picked in the modal, and reset to a fresh `Supplier` when the modal
     * is cancelled.
     */
    Supplier mSupplier = new Supplier();
    /**
     * An empty uxid means no supplier is chosen. It is still sent as `supplier_uxid` on every list
     * and search request. The payment button is only shown, and part payment only opens, when this
     * uxid is non-empty.
     */
    String mSupplierUxid = "", mSupplierRealname = "";
    /**
     * Overwritten by every parsed response and by the cached load. Part payment receives whatever
     * value the most recent load left here.
     */
    double total_pending = 0;
    FontAppCompatTextView txtTotal;
    /**
     * Holds the trimmed search box text. When it is non-empty, refreshes and paging use the search
     * endpoints. When it is empty, they use the plain list endpoints.
     */
    String searchText = "";
    Context mContext;
    boolean onSearch = false;
    /**
     * Increases by one for each first-page request from `dataLoad` or `dataSearch`. Each request
     * captures its own number, so a response can tell whether a newer first-page request has
     * started since it was sent.
     */
    int requestSeq = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `onCreateView` sets the context again from `getActivity()` before the views use it.
        this.mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the host activity to include this fragment in options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = getActivity();
        // The preferences object is kept for the cache read and write in `dataLoad`. The request
        // URLs build their own `AppPreferences` each time to read `protocolHost`.
        this.appPreferences = new AppPreferences(mContext);
        String loginDetailJson = appPreferences.getString("login_detail", "");
        // `LoginDetail` is built from the JSON string saved under `login_detail`. An empty string
        // is passed when nothing is saved.
        loginDetail = new LoginDetail(loginDetailJson);
        final AppMessageSender appMessageSender = new AppMessageSender(mContext);
        // The action bar title is set through a broadcast helper instead of calling the activity
        // directly.
        appMessageSender.setActionBarTitle("Hutang Pembelian");

        View rootView = inflater.inflate(R.layout.sika_f_fragment_pending_payment_purchase, container, false);
        // Forces the inflated root to fill its parent in both directions, whatever layout params
        // it had from the XML.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressView = (ProgressView) rootView.findViewById(R.id.progressView);
        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);
        txtTotal = (FontAppCompatTextView) rootView.findViewById(R.id.txtTotal);

        // One popup instance is created per view creation. The FAB click handler empties it and
        // refills it each time it is shown.
        final MyPopup myPopupMenu = new MyPopup(mContext);
        myPopupMenu.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                // Items are matched by their string value rather than by position or action id.
                if (myPopupItem.getValue().equals("menu_pay_part")) {
                    // Part payment needs a chosen supplier, so when no supplier is selected the
                    // tap does nothing.
                    if (!TextUtils.isEmpty(mSupplierUxid)) {
                        // The form gets the supplier uxid and the pending total from the last
                        // load. For example, after a response with `total_pending` 250000 the form
                        // opens with 250000.
                        new PaymentPendingPurchasePartForm(mContext).open(mSupplierUxid, total_pending, new PaymentPendingPurchasePartForm.OnPay() {
                            @Override
                            public void onFinish() {
                                // After a part payment the first page is reloaded, which also
                                // refreshes `total_pending` and the FAB state.
                                dataLoad();
                            }
                        });
                    }
                }
            }
        });

        fab_menu = (FloatingActionButton) rootView.findViewById(R.id.fab_menu);
        fab_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first keeps repeated FAB taps from stacking duplicate "menu_pay_part"
                // entries in the popup.
                myPopupMenu.clear();
                MyPopupItem myPopupItem = new MyPopupItem(1, "menu_pay_part", "Bayar Hutang");
                myPopupMenu.addMyPopupItem(myPopupItem);
                myPopupMenu.show(view);
            }
        });
        // Declared final so the modal callbacks below can change its label.
        final Button buttonSupplier = (Button) rootView.findViewById(R.id.buttonSupplier);

        buttonSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SupplierSelectModal(mContext).open(new SupplierSelectModal.OnSelect() {
                    @Override
                    public void onClick(Supplier myModel) {
                        // The picked supplier's uxid becomes the filter for every later request,
                        // and its name is shown on the button.
                        mSupplier = myModel;
                        mSupplierUxid = myModel.getUxid();
                        mSupplierRealname = myModel.getRealname();
                        buttonSupplier.setText(myModel.getRealname());
                        // Re-queries with the new filter, using search if the box has text and the
                        // plain list otherwise.
                        if (!TextUtils.isEmpty(searchText)) {
                            dataSearch();
                        } else {
                            dataLoad();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling clears the supplier filter and restores the button label,
                        // then re-queries with an empty `supplier_uxid`.
                        mSupplier = new Supplier();
                        mSupplierUxid = "";
                        mSupplierRealname = "";
                        buttonSupplier.setText("PILIH SUPPLIER");
                        if (!TextUtils.isEmpty(searchText)) {
                            dataSearch();
                        } else {
                            dataLoad();
                        }
                    }
                });
            }
        });
        EditText searchEdit = (EditText) rootView.findViewById(R.id.edtSearch);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed. Returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        dataSearch();
                    } else {
                        dataLoad();
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace is trimmed, so an input like "  ab " is stored as "ab", and a box
                // holding only spaces counts as empty and leads to `dataLoad`.
                String text = s.toString().trim();
                searchText = text;

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A request is sent on every text change, including each keystroke. Responses can
                // arrive out of order, and only the response to the latest request fills the list.
                if (!TextUtils.isEmpty(searchText)) {
                    dataSearch();
                } else {
                    dataLoad();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // `onLoadMore` ignores the page number. The older-data methods use the adapter's current
        // item count as the offset instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Pages continue with whichever endpoint matches the current search text, so a
                // search result keeps paging through search results.
                if (TextUtils.isEmpty(searchText)) {
                    dataLoadOlder();
                } else {
                    dataSearchOlder();
                }
            }

        });

        // The adapter must exist before `dataLoad` runs below, because both the cached load and
        // the response handler write into it.
        pendingPaymentPurchaseRecyclerAdapter = new PendingPaymentPurchaseRecyclerAdapter(mContext, new ArrayList<Transaction>());
        recyclerView.setAdapter(pendingPaymentPurchaseRecyclerAdapter);
        pendingPaymentPurchaseRecyclerAdapter.setOnItemClickListener(new PendingPaymentPurchaseRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Transaction item) {
                // Tapping a row opens the bottom sheet of actions for that transaction.
                option(item);
            }
        });

        // The initial load runs after every view field is assigned, since `dataLoad` touches
        // `fab_menu`, `txtTotal`, `imageEmpty`, and the adapter, possibly before the request even
        // starts.
        dataLoad();

        return rootView;
    }

    /**
     * Shows cached data at once, then asks the server for the first page and replaces the list
     * with the reply. The reply is saved back to the cache, so the next call starts from it.
     */
    private void dataLoad() {
        // The cached text is the last first-page list response saved by `onSuccess` below, for
        // whichever supplier filter was active then.
        String pending_purchase_list = appPreferences.getString("pending_purchase_list", "");
        if (!TextUtils.isEmpty(pending_purchase_list)) {
            try {
                JSONObject jsonObj = new JSONObject(pending_purchase_list);
                try {
                    String str_transaction_list = jsonObj.getString("transaction_list");
                    JSONArray transaction_list = new JSONArray(str_transaction_list);
                    // An empty cached list leaves `imageEmpty` as it was. Only a non-empty list
                    // hides it.
                    if (transaction_list.length() > 0) {
                        for (int i = 0; i < transaction_list.length(); i++) {
                            String str_transaction = transaction_list.getString(i);
                            Transaction transaction = new Transaction(str_transaction);
                            // Entries are keyed by uxid. A uxid already in the adapter goes to
                            // `update` instead of `add`, so reading the same cache or page again
                            // does not append the same transaction a second time.
                            if (pendingPaymentPurchaseRecyclerAdapter.exists(transaction.getUxid())) {
                                pendingPaymentPurchaseRecyclerAdapter.update(transaction);
                            } else {
                                pendingPaymentPurchaseRecyclerAdapter.add(transaction);
                            }
                        }
                        imageEmpty.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {

                }
                // If the cache lacks `total_pending`, the outer catch skips the total text and the
                // FAB update, and the request is still sent.
                total_pending = jsonObj.getDouble("total_pending");
                txtTotal.setText(StringFunc.toRupiah(total_pending));

                // The FAB needs both a chosen supplier and a positive total. For example, no
                // supplier hides it even when the total is 500000, a supplier with 500000 shows
                // it, and a supplier with 0 hides it.
                if (TextUtils.isEmpty(mSupplierUxid)) {
                    fab_menu.hide();
                } else if (total_pending > 0) {
                    fab_menu.show();
                } else {
                    fab_menu.hide();
                }

            } catch (JSONException e) {

            }
        }

        // A new client is made per call. The `PersistentCookieStore` keeps cookies in app storage,
        // so each new client sends the cookies saved by earlier responses.
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("supplier_uxid", mSupplierUxid);
        // An offset of 0 requests the first page. The older-data methods send the adapter's item
        // count instead.
        params.put("last_count", 0);
        // Capturing the incremented counter ties this response to the request. For example, if
        // this load takes 3 and a search then takes 4, the reply for 3 is ignored.
        final int seq = ++requestSeq;

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "tokoapp.example/staf_api/pending/purchase_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale reply returns before touching the list or the spinner. The newer
                // request's handler hides the spinner when it finishes.
                if (seq != requestSeq) {
                    return;
                }
                onSearch = false;
                // Clearing first makes the server reply replace the cached rows instead of merging
                // with them.
                pendingPaymentPurchaseRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String result_str = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(result_str);
                    try {
                        String str_transaction_list = jsonObj.getString("transaction_list");

                        JSONArray transaction_list = new JSONArray(str_transaction_list);
                        if (transaction_list.length() > 0) {
                            for (int i = 0; i < transaction_list.length(); i++) {
                                String str_transaction = transaction_list.getString(i);
                                Transaction transaction = new Transaction(str_transaction);
                                if (pendingPaymentPurchaseRecyclerAdapter.exists(transaction.getUxid())) {
                                    pendingPaymentPurchaseRecyclerAdapter.update(transaction);
                                } else {
                                    pendingPaymentPurchaseRecyclerAdapter.add(transaction);
                                }
                            }
                            imageEmpty.setVisibility(View.GONE);
                        } else {
                            // An empty first page shows the empty image.
                            imageEmpty.setVisibility(View.VISIBLE);
                        }
                        // The reply is cached only after its list part parses. A reply without a
                        // valid `transaction_list` does not overwrite the previous cache.
                        appPreferences.saveString("pending_purchase_list", result_str);
                    } catch (JSONException e) {

                    }
                    // If `total_pending` is missing, the outer catch leaves the total text and FAB
                    // as they were, even though the list was already cleared above.
                    total_pending = jsonObj.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                    if (TextUtils.isEmpty(mSupplierUxid)) {
                        fab_menu.hide();
                    } else if (total_pending > 0) {
                        fab_menu.show();
                    } else {
                        fab_menu.hide();
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the rows already shown, including cached ones, stay visible, and a
                // toast tells the user the connection failed.
                onSearch = false;
                progressView.setVisibility(View.GONE);
                Toast toast = Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Fetches the next page of the unfiltered list for the current supplier and adds it below the
     * rows already shown. It does not take a sequence number and does not clear the adapter.
     */
    private void dataLoadOlder() {
        // The number of rows held is the offset. For example, 20 rows shown sends `last_count` 20,
        // asking the server for rows after the first 20.
        int last_count = pendingPaymentPurchaseRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("supplier_uxid", mSupplierUxid);
        params.put("last_count", last_count);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "tokoapp.example/staf_api/pending/purchase_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // No empty-image change here, since an empty page only means there is nothing more
                // to add.
                progressView.setVisibility(View.GONE);
                String result_str = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(result_str);
                    try {
                        String str_transaction_list = jsonObj.getString("transaction_list");
                        JSONArray transaction_list = new JSONArray(str_transaction_list);
                        // An empty page adds nothing, and the rows already shown stay.
                        if (transaction_list.length() > 0) {
                            for (int i = 0; i < transaction_list.length(); i++) {
                                String str_transaction = transaction_list.getString(i);
                                Transaction transaction = new Transaction(str_transaction);
                                if (pendingPaymentPurchaseRecyclerAdapter.exists(transaction.getUxid())) {
                                    pendingPaymentPurchaseRecyclerAdapter.update(transaction);
                                } else {
                                    pendingPaymentPurchaseRecyclerAdapter.add(transaction);
                                }

                            }
                        }
                    } catch (JSONException e) {

                    }
                    // Every page reply also carries `total_pending`, so the total and FAB are
                    // refreshed on each page.
                    total_pending = jsonObj.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));

                    if (TextUtils.isEmpty(mSupplierUxid)) {
                        fab_menu.hide();
                    } else if (total_pending > 0) {
                        fab_menu.show();
                    } else {
                        fab_menu.hide();
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Paging failures only hide the spinner, with no toast.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the first page of search results for `searchText`, filtered by the current
     * supplier, and replaces the list with them. Unlike `dataLoad`, it does not read or write the
     * cache.
     */
    private void dataSearch() {
        // The FAB is hidden until the response decides again whether to show it.
        fab_menu.hide();
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("supplier_uxid", mSupplierUxid);
        params.put("last_count", 0);
        // The search text travels as an extra parameter to a separate search endpoint.
        params.put("search", searchText);
        // Uses the same counter as `dataLoad`, so of any mix of loads and searches only the one
        // started last fills the list.
        final int seq = ++requestSeq;

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "tokoapp.example/staf_api/pending/purchase_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (seq != requestSeq) {
                    return;
                }
                onSearch = false;
                // Clearing happens after the stale check, so an ignored reply never blanks the
                // current rows.
                pendingPaymentPurchaseRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String result_str = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(result_str);
                    try {
                        String str_transaction_list = jsonObj.getString("transaction_list");

                        JSONArray transaction_list = new JSONArray(str_transaction_list);
                        if (transaction_list.length() > 0) {
                            for (int i = 0; i < transaction_list.length(); i++) {
                                String str_transaction = transaction_list.getString(i);
                                Transaction transaction = new Transaction(str_transaction);
                                if (pendingPaymentPurchaseRecyclerAdapter.exists(transaction.getUxid())) {
                                    pendingPaymentPurchaseRecyclerAdapter.update(transaction);
                                } else {
                                    pendingPaymentPurchaseRecyclerAdapter.add(transaction);
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }
                    // The same supplier and positive-total rule as in `dataLoad` decides whether
                    // the FAB shows.
                    total_pending = jsonObj.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                    if (TextUtils.isEmpty(mSupplierUxid)) {
                        fab_menu.hide();
                    } else if (total_pending > 0) {
                        fab_menu.show();
                    } else {
                        fab_menu.hide();
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed search leaves the earlier rows in place and shows no toast.
                onSearch = false;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds the next page of search results, using the adapter's row count as the offset, in the
     * same way `dataLoadOlder` does for the plain list.
     */
    private void dataSearchOlder() {
        // Since the rows are search results, the count is the number of matches loaded so far.
        int last_count = pendingPaymentPurchaseRecyclerAdapter.getCount();
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("supplier_uxid", mSupplierUxid);
        params.put("last_count", last_count);
        // The current `searchText` is re-read at request time, so it is whatever the box holds
        // when the end of the list is reached.
        params.put("search", searchText);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "tokoapp.example/staf_api/pending/purchase_search/", params, new AsyncHttpResponseHandler() {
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
                String result_str = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(result_str);
                    try {
                        String str_transaction_list = jsonObj.getString("transaction_list");
                        JSONArray transaction_list = new JSONArray(str_transaction_list);
                        if (transaction_list.length() > 0) {
                            for (int i = 0; i < transaction_list.length(); i++) {
                                String str_transaction = transaction_list.getString(i);
                                Transaction transaction = new Transaction(str_transaction);
                                if (pendingPaymentPurchaseRecyclerAdapter.exists(transaction.getUxid())) {
                                    pendingPaymentPurchaseRecyclerAdapter.update(transaction);
                                } else {
                                    pendingPaymentPurchaseRecyclerAdapter.add(transaction);
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }
                    // Each search page reply also resets the total and the FAB visibility.
                    total_pending = jsonObj.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                    if (TextUtils.isEmpty(mSupplierUxid)) {
                        fab_menu.hide();
                    } else if (total_pending > 0) {
                        fab_menu.show();
                    } else {
                        fab_menu.hide();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures only hide the spinner.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a bottom sheet of actions for one transaction, titled with its number. Each action
     * that changes payment data ends by reloading the first page.
     */
    private void option(Transaction transaction) {
        int menu;
        // The payment status chooses the sheet. "UNPAID" gets one menu resource, and every other
        // status, including an unexpected one, gets the other.
        if (transaction.getPaymentStatus().equals("UNPAID")) {
            menu = R.menu.sika_sheet_pending_payment_purchase;
        } else {
            menu = R.menu.sika_sheet_pending_payment_purchase_paid;
        }
        FragmentActivity act = getActivity();
        // `getActivity()` is used for the builder because the sheet needs a `FragmentActivity`.
        new BottomSheet.Builder(act).title(transaction.getNumber()).sheet(menu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The `which` argument is compared against menu item ids, so the sheet's listener
                // receives the tapped item's id.
                switch (which) {
                    case R.id.history:
                        // The history page can change payments, and its update callback reloads
                        // the list.
                        new PaymentTransactionHistoryPage(mContext).open(transaction, new PaymentTransactionHistoryPage.OnHistory() {

                            @Override
                            public void onUpdate() {
                                dataLoad();
                            }
                        });
                        break;
                    case R.id.view:
                        // The type string picks the viewer activity, and each one gets the
                        // transaction uxid as an extra. A type other than the four listed here
                        // opens nothing.
                        if (transaction.getType().equals("SELL")) {
                            Intent intent = new Intent(mContext, SellViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("transaction_uxid", transaction.getUxid());
                            startActivity(intent);
                        }

                        if (transaction.getType().equals("BUY")) {
                            Intent intent = new Intent(mContext, BuyViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("transaction_uxid", transaction.getUxid());
                            startActivity(intent);
                        }

                        if (transaction.getType().equals("RSELL")) {
                            Intent intent = new Intent(mContext, RsellViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("transaction_uxid", transaction.getUxid());
                            startActivity(intent);
                        }

                        if (transaction.getType().equals("RBUY")) {
                            Intent intent = new Intent(mContext, RbuyViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("transaction_uxid", transaction.getUxid());
                            startActivity(intent);
                        }
                        break;
                    // After a successful payment the list is reloaded and the history page opens
                    // right away for the same transaction.
                    case R.id.payment:
                        new PaymentPendingPurchaseForm(mContext).open(transaction, new PaymentPendingPurchaseForm.OnPay() {
                            @Override
                            public void onFinish() {
                                dataLoad();
                                new PaymentTransactionHistoryPage(mContext).open(transaction, new PaymentTransactionHistoryPage.OnHistory() {
                                    @Override
                                    public void onUpdate() {
                                        dataLoad();
                                    }
                                });
                            }
                        });
                        break;
                    case R.id.paid:
                        // The server request is only sent after the user answers yes. Answering no
                        // does nothing.
                        new Confirm(mContext).open("YA", "TIDAK", "Set Transaksi LUNAS digunakan untuk mengabaikan Hutang sehingga tidak terakumulasi dalam laporan keuangan Total Saldo. Yakin ingin set LUNAS untuk transaksi " + transaction.getNumber() + " ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                AsyncHttpClient client = new AsyncHttpClient();

                                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                client.setCookieStore(myCookieStore);

                                RequestParams params = new RequestParams();
                                // Only the transaction's uxid is sent, and the server decides the
                                // new status.
                                params.put("transaction_uxid", transaction.getUxid());

                                client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "tokoapp.example/staf_api/pending/purchase_payment_paid/", params, new AsyncHttpResponseHandler() {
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
                                        String result_str = new String(responseBody);
                                        try {
                                            JSONObject jsonObj = new JSONObject(result_str);
                                            String message = "";
                                            try {
                                                // The server message is optional. When present it is
                                                // shown as a toast whatever the status, and when
                                                // absent the toast is skipped.
                                                message = jsonObj.getString("message");

                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {

                                            }
                                            // Only the status "OK" triggers a reload. Any other
                                            // value leaves the list as it is, and a missing status
                                            // is swallowed by the outer catch.
                                            String status = jsonObj.getString("status");
                                            if (status.equals("OK")) {
                                                dataLoad();
                                            }
                                        } catch (JSONException e) {

                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // Failures only hide the spinner, with no message to the
                                        // user.
                                        progressView.setVisibility(View.GONE);

                                    }
                                });
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                        break;
                    case R.id.unpaid:
                        // Same flow as the paid action, but posting to the unpaid endpoint, with
                        // its own confirmation text.
                        new Confirm(mContext).open("YA", "TIDAK", "Sistem akan mengecek ulang status pembayaran. Yakin ingin Set Belum LUNAS untuk transaksi " + transaction.getNumber() + " ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                AsyncHttpClient client = new AsyncHttpClient();

                                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                client.setCookieStore(myCookieStore);

                                RequestParams params = new RequestParams();
                                // Again only the uxid is sent.
                                params.put("transaction_uxid", transaction.getUxid());

                                client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "tokoapp.example/staf_api/pending/purchase_payment_unpaid/", params, new AsyncHttpResponseHandler() {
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
                                        String result_str = new String(responseBody);
                                        try {
                                            JSONObject jsonObj = new JSONObject(result_str);
                                            String message = "";
                                            try {
                                                message = jsonObj.getString("message");

                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {

                                            }
                                            // A reload happens only on "OK", so the row keeps its
                                            // old status otherwise.
                                            String status = jsonObj.getString("status");
                                            if (status.equals("OK")) {
                                                dataLoad();
                                            }
                                        } catch (JSONException e) {

                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // As with the paid request, a network failure only hides
                                        // the spinner.
                                        progressView.setVisibility(View.GONE);

                                    }
                                });
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                        break;
                }
            }
        }).show();
    }
}
