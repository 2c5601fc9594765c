/*
 * Shows a paged, searchable list of transactions from the server's pending sales endpoints,
 * optionally filtered to one chosen customer, together with the outstanding total the server
 * reports. onCreateView wires the customer picker, the search box, endless scrolling and a
 * floating menu, then calls dataLoad, which first paints the copy cached in preferences and then
 * replaces it with a fresh POST result. Tapping a row opens a bottom sheet whose actions post a
 * payment, mark the transaction paid or unpaid, open a detail activity, show payment history, or
 * email a PDF. The PDF paths fetch their data, write a file with iText, and hand it to an
 * ACTION_SEND chooser. The selected customer, searchText, total_pending and the adapter are shared
 * by all these paths, so each reload, menu and PDF sees whatever customer and filter were set
 * last.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.BuyViewActivity;
import com.peldetor.id.staf.activity.RbuyViewActivity;
import com.peldetor.id.staf.activity.RsellViewActivity;
import com.peldetor.id.staf.activity.SellViewActivity;
import com.peldetor.id.staf.adapter.PendingPaymentSalesRecyclerAdapter;
import com.peldetor.id.staf.controller.CustomerSelectModal;
import com.peldetor.id.staf.controller.PaymentPendingSalesForm;
import com.peldetor.id.staf.controller.PaymentPendingSalesPartForm;
import com.peldetor.id.staf.controller.PaymentTransactionHistoryPage;
import com.peldetor.id.staf.model.Customer;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StorageUtils;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.pixplicity.fontview.FontAppCompatTextView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPendingPaymentSales extends Fragment {

    /**
     * The hosting activity, set in onCreate and set again in onCreateView. Every dialog, Toast,
     * cookie store and preference object in this class is built from it, so none of the loaders
     * may run before the fragment is attached.
     */
    Context mContext;

    ProgressView progressView;
    ImageView imageEmpty;
    FloatingActionButton fab_menu;
    FontAppCompatTextView txtTotal;

    /**
     * Customer chosen in CustomerSelectModal, or a fresh empty Customer when none is chosen or the
     * picker was cancelled. tagihanAllEmailPdf reads its uxid, email, name, company and address
     * lines to fill the all-transactions PDF.
     */
    Customer mCustomer = new Customer();
    /**
     * An empty string means no customer filter. The value is sent as customer_uxid on every list
     * and search request; while it is empty the floating menu stays hidden and both popup actions
     * do nothing.
     */
    String mCustomerUxid = "";
    /**
     * Assigned together with mCustomerUxid on select and on cancel, so both always describe the
     * same customer.
     */
    String mCustomerRealname = "";

    /**
     * Parsed in onCreateView from the "login_detail" JSON kept in preferences. The PDF builders
     * read the document header lines, outlet name, owner name and up to four bank accounts from
     * it.
     */
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    /**
     * Outstanding total from the last successful list or search response, or from the cache. It
     * sets txtTotal, decides whether the floating menu is shown, is passed to the part-payment
     * form, and is printed in the footer of the all-transactions PDF. Page responses overwrite it
     * too, so it always reflects the most recent response of any kind.
     */
    double total_pending = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored early so code running before onCreateView already has a context; onCreateView
        // refreshes it.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the host activity to include this fragment when it builds the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Taken again because the view, and with it everything built from the context below, can
        // be recreated while the fragment lives.
        mContext = getActivity();

        // Preferences and login data are created here rather than in onCreate, so every loader and
        // PDF method depends on onCreateView having run first.
        appPreferences = new AppPreferences(mContext);
        String login_detail_json = appPreferences.getString("login_detail","");
        // An empty default string is passed through to the LoginDetail constructor when no login
        // JSON was stored.
        loginDetail = new LoginDetail(login_detail_json);

        // Sets the title shown in the host activity's action bar while this list is visible.
        AppMessageSender pesan = new AppMessageSender(mContext);
        pesan.setActionBarTitle("Piutang Penjualan");

        View root = inflater.inflate(R.layout.sika_f_fragment_pending_payment_sales, container, false);
        // Forces the inflated root to fill its parent in both directions, whatever the container
        // would assign.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //LOADER
        progressView = root.findViewById(R.id.progressView);
        imageEmpty = root.findViewById(R.id.imageEmpty);
        txtTotal = root.findViewById(R.id.txtTotal);


        // One popup per view, reused across taps; the floating button handler clears and refills
        // it on each tap so the items match the current customer.
        final MyPopup myPopupMenu = new MyPopup(mContext);
        myPopupMenu.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String action = myPopupItem.getValue();
                // Both actions need a selected customer. The part-payment form receives the
                // customer uxid and the current total_pending, and its onFinish calls dataLoad so
                // the rows and the total reflect the new payment. The two action values differ, so
                // at most one branch runs per click.
                if (action.equals("menu_pay_part") && !TextUtils.isEmpty(mCustomerUxid)) {
                    PaymentPendingSalesPartForm mPaymentPendingSalesPartForm = new PaymentPendingSalesPartForm(mContext);
                    mPaymentPendingSalesPartForm.open(mCustomerUxid, total_pending, new PaymentPendingSalesPartForm.OnPay() {
                        @Override
                        public void onFinish() {
                            dataLoad();
                        }
                    });
                } if (action.equals("menu_send_email") && !TextUtils.isEmpty(mCustomerUxid)) {
                    // Fetches every pending transaction for the customer, then builds and shares a
                    // PDF of them.
                    tagihanAllEmail();
                }
            }
        });

        fab_menu = root.findViewById(R.id.fab_menu);
        fab_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without this the same items would be appended again on every tap.
                myPopupMenu.clear();

                // The payment item is always offered; the email item only when a customer is
                // selected.
                MyPopupItem menu1 = new MyPopupItem(1, "menu_pay_part", "Bayar Piutang");
                myPopupMenu.addMyPopupItem(menu1);
                if (!TextUtils.isEmpty(mCustomerUxid)) {
                    MyPopupItem menu2 = new MyPopupItem(1, "menu_send_email", "Kirim Tagihan Email");
                    myPopupMenu.addMyPopupItem(menu2);
                }
                // The popup is anchored to the tapped floating button.
                myPopupMenu.show(v);
            }
        });

        final Button buttonCustomer = root.findViewById(R.id.buttonCustomer);
        buttonCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modal reports either a chosen customer through onClick or a dismissal
                // through onCancel.
                CustomerSelectModal customerSelectModal = new CustomerSelectModal(mContext);
                customerSelectModal.open(new CustomerSelectModal.OnSelect() {
                    @Override
                    public void onClick(Customer customer) {
                        // The customer is stored before reloading, because dataLoad and dataSearch
                        // read mCustomerUxid when they build their requests. The reload matches
                        // the search box: with text it searches, otherwise it loads the full first
                        // page.
                        mCustomer = customer;
                        mCustomerUxid = mCustomer.getUxid();
                        mCustomerRealname = mCustomer.getRealname();
                        buttonCustomer.setText(mCustomer.getRealname());
                        if (!TextUtils.isEmpty(searchText)) {
                            dataSearch();
                        } else {
                            dataLoad();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling resets the filter to no customer and restores the button
                        // label, then reloads without customer_uxid so every customer's rows come
                        // back.
                        mCustomer = new Customer();
                        mCustomerUxid = "";
                        mCustomerRealname = "";
                        buttonCustomer.setText("PILIH CUSTOMER");
                        if (!TextUtils.isEmpty(searchText)) {
                            dataSearch();
                        } else {
                            dataLoad();
                        }
                    }
                });
            }
        });

        // The search box reloads both on the keyboard's search action and after every text change.
        EditText edtSearch = root.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; any other action returns
                // false and keeps its default handling.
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
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Updated in onTextChanged, which runs before afterTextChanged, so the reload
                // below and the IME handler already see the new trimmed value. Text of only spaces
                // trims to empty and therefore triggers dataLoad rather than a search.
                searchText = s.toString().trim();
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so typing "abc" starts three separate search requests, one
                // per character.
                if (!TextUtils.isEmpty(searchText)) {
                    dataSearch();
                } else {
                    dataLoad();
                }
            }
        });

        // A vertical list; the scroll listener below needs the same layout manager to know how far
        // the user has scrolled.
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        recyclerView.setLayoutManager(linearLayoutManager);
        // When the user nears the end, the next page is fetched from the same source as the
        // current list: the plain list without search text, the search endpoint with it. The page
        // and count the listener passes in are ignored; the loaders take their offset from the
        // adapter instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (TextUtils.isEmpty(searchText)) {
                    dataLoadOlder();
                } else {
                    dataSearchOlder();
                }
            }
        });

        // Starts empty and must exist before dataLoad below, because every loader writes into this
        // adapter.
        pendingPaymentSalesRecyclerAdapter = new PendingPaymentSalesRecyclerAdapter(mContext, new ArrayList<Transaction>());
        recyclerView.setAdapter(pendingPaymentSalesRecyclerAdapter);

        pendingPaymentSalesRecyclerAdapter.setOnItemClickListener(new PendingPaymentSalesRecyclerAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Transaction transaction) {
                // A row tap opens the bottom sheet of actions for that transaction.
                option(transaction);
            }
        });

        // First load: shows cached rows at once, then fetches fresh data.
        dataLoad();

        return root;
    }

    /**
     * Shared by all four loaders. Its exists, update and add calls are keyed by transaction uxid,
     * so a row fetched twice is replaced rather than shown twice.
     */
    PendingPaymentSalesRecyclerAdapter pendingPaymentSalesRecyclerAdapter;

    /**
     * Loads the first page in two steps: rows and total from the cached response are shown
     * immediately, then a POST with last_count 0 is sent and its response replaces everything. The
     * cache is written only from that response, so the next call starts from the latest successful
     * first page.
     */
    private void dataLoad() {

        // The cache key is not tied to the customer, so after the filter changes the previous
        // first page is painted until the new response arrives.
        String json = appPreferences.getString("pending_sales_list","");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject mainObject = new JSONObject(json);
                try {
                    String transaction_list = mainObject.getString("transaction_list");
                    JSONArray transactionArray = new JSONArray(transaction_list);
                    if (transactionArray.length() > 0) {
                        for (int i = 0; i < transactionArray.length(); i++) {
                            String transactionString = transactionArray.getString(i);
                            Transaction model = new Transaction(transactionString);
                            // Merge by uxid. For example, if the adapter holds B and the cache
                            // lists A and B, B is updated in place and A is appended.
                            if (pendingPaymentSalesRecyclerAdapter.exists(model.getUxid())) {
                                pendingPaymentSalesRecyclerAdapter.update(model);
                            } else {
                                pendingPaymentSalesRecyclerAdapter.add(model);
                            }
                        }
                        // The empty image is hidden when cached rows exist; an empty cached list
                        // leaves its visibility unchanged.
                        imageEmpty.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                }
                // Read outside the inner try, so a bad or missing transaction_list still updates
                // the total. A missing total_pending throws into the outer catch and leaves both
                // the total and the floating menu as they were.
                total_pending = mainObject.getDouble("total_pending");
                txtTotal.setText(StringFunc.toRupiah(total_pending));
                // The floating menu needs a customer and a positive total. With a customer and
                // total 0 it is hidden; with 150000 it is shown; with no customer it is hidden at
                // any total.
                if (TextUtils.isEmpty(mCustomerUxid)) {
                    fab_menu.hide();
                } else if (total_pending > 0) {
                    fab_menu.show();
                } else {
                    fab_menu.hide();
                }
            } catch (JSONException e) {
            }
        }

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        // A new client per request; the persistent cookie store sends cookies saved by earlier
        // requests so the server sees the same session.
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("customer_uxid", mCustomerUxid);
        // last_count tells the server how many rows the client already holds; 0 asks for the first
        // page.
        params.put("last_count", 0);

        String url = protocolHost + "posapp.example/staf_api/pending/sales_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The progress bar appears when the request starts and is hidden in both onSuccess
                // and onFailure.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onSearch = false;
                // The cached rows are cleared only once the response arrives, so they stay visible
                // during the request and the list is then rebuilt from the response alone.
                pendingPaymentSalesRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String json = new String(response);
                try {
                    JSONObject mainObject = new JSONObject(json);
                    try {
                        String transaction_list = mainObject.getString("transaction_list");
                        JSONArray transactionArray = new JSONArray(transaction_list);
                        if (transactionArray.length() > 0) {
                            for (int i = 0; i < transactionArray.length(); i++) {
                                String transactionString = transactionArray.getString(i);
                                Transaction model = new Transaction(transactionString);
                                if (pendingPaymentSalesRecyclerAdapter.exists(model.getUxid())) {
                                    pendingPaymentSalesRecyclerAdapter.update(model);
                                } else {
                                    pendingPaymentSalesRecyclerAdapter.add(model);
                                }
                            }
                            imageEmpty.setVisibility(View.GONE);
                        } else {
                            // Only a first-page response with zero rows shows the empty image.
                            imageEmpty.setVisibility(View.VISIBLE);
                        }
                        // The raw response is cached only after transaction_list parsed; if it
                        // fails to parse, the previous cache is kept.
                        appPreferences.saveString("pending_sales_list", json);
                    } catch (JSONException e) {
                    }
                    total_pending = mainObject.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                    if (TextUtils.isEmpty(mCustomerUxid)) {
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
                // Only the first-page load shows a failure Toast; later page and search failures
                // just hide the progress bar.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Appends the next page of the plain list. It neither clears the adapter nor touches the empty
     * image or the cache.
     */
    private void dataLoadOlder() {

        // The rows already shown form the offset: with 20 rows, last_count is 20 and the server is
        // asked for rows after those. Rows merged by uxid do not raise the count.
        int lastCount = pendingPaymentSalesRecyclerAdapter.getCount();

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("customer_uxid", mCustomerUxid);
        params.put("last_count", lastCount);

        String url = protocolHost + "posapp.example/staf_api/pending/sales_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String json = new String(response);
                try {
                    JSONObject mainObject = new JSONObject(json);
                    try {
                        String transaction_list = mainObject.getString("transaction_list");
                        JSONArray transactionArray = new JSONArray(transaction_list);
                        if (transactionArray.length() > 0) {
                            for (int i = 0; i < transactionArray.length(); i++) {
                                String transactionString = transactionArray.getString(i);
                                Transaction model = new Transaction(transactionString);
                                // Rows already present by uxid are replaced, so overlapping pages
                                // do not duplicate rows.
                                if (pendingPaymentSalesRecyclerAdapter.exists(model.getUxid())) {
                                    pendingPaymentSalesRecyclerAdapter.update(model);
                                } else {
                                    pendingPaymentSalesRecyclerAdapter.add(model);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // Page responses also overwrite the total and re-evaluate the floating menu.
                    total_pending = mainObject.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                    if (TextUtils.isEmpty(mCustomerUxid)) {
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Trimmed content of the search box, kept by the TextWatcher; empty means the plain list is
     * active. The scroll listener and the customer picker read it to choose between list and
     * search loaders.
     */
    String searchText = "";
    boolean onSearch = false;

    /**
     * First page of a search. The floating menu is hidden at once and shown again only if the
     * response leaves a customer selected and a positive total. Unlike dataLoad, it neither reads
     * nor writes the cache and never shows the empty image.
     */
    private void dataSearch() {

        fab_menu.hide();

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("customer_uxid", mCustomerUxid);
        params.put("last_count", 0);
        // The trimmed search text goes in the search parameter, next to the same customer filter
        // and offset that dataLoad sends.
        params.put("search", searchText);

        String url = protocolHost + "posapp.example/staf_api/pending/sales_search/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onSearch = false;
                // Cleared only on success, so on failure the previous rows stay visible.
                pendingPaymentSalesRecyclerAdapter.clear();
                progressView.setVisibility(View.GONE);
                String json = new String(response);
                try {
                    JSONObject mainObject = new JSONObject(json);
                    try {
                        String transaction_list = mainObject.getString("transaction_list");
                        JSONArray transactionArray = new JSONArray(transaction_list);
                        if (transactionArray.length() > 0) {
                            for (int i = 0; i < transactionArray.length(); i++) {
                                String transactionString = transactionArray.getString(i);
                                Transaction model = new Transaction(transactionString);
                                if (pendingPaymentSalesRecyclerAdapter.exists(model.getUxid())) {
                                    pendingPaymentSalesRecyclerAdapter.update(model);
                                } else {
                                    pendingPaymentSalesRecyclerAdapter.add(model);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // The search response's total replaces total_pending, so the header total and
                    // the part-payment amount follow the search.
                    total_pending = mainObject.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                    if (TextUtils.isEmpty(mCustomerUxid)) {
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onSearch = false;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the next page of the current search, using the rows already shown as the offset, in
     * the same way dataLoadOlder does for the plain list.
     */
    private void dataSearchOlder() {

        // Counted before the request so the offset matches what is on screen when scrolling
        // triggered the load.
        int lastCount = pendingPaymentSalesRecyclerAdapter.getCount();

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("customer_uxid", mCustomerUxid);
        params.put("last_count", lastCount);
        // The current searchText is sent again, so a page is fetched for whatever text is in the
        // box at scroll time.
        params.put("search", searchText);

        String url = protocolHost + "posapp.example/staf_api/pending/sales_search/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String json = new String(response);
                try {
                    JSONObject mainObject = new JSONObject(json);
                    try {
                        String transaction_list = mainObject.getString("transaction_list");
                        JSONArray transactionArray = new JSONArray(transaction_list);
                        if (transactionArray.length() > 0) {
                            for (int i = 0; i < transactionArray.length(); i++) {
                                String transactionString = transactionArray.getString(i);
                                Transaction model = new Transaction(transactionString);
                                if (pendingPaymentSalesRecyclerAdapter.exists(model.getUxid())) {
                                    pendingPaymentSalesRecyclerAdapter.update(model);
                                } else {
                                    pendingPaymentSalesRecyclerAdapter.add(model);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    total_pending = mainObject.getDouble("total_pending");
                    txtTotal.setText(StringFunc.toRupiah(total_pending));
                    if (TextUtils.isEmpty(mCustomerUxid)) {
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Picks the bottom sheet by payment status, then runs the chosen action on the same
     * transaction. Each action that changes data ends in dataLoad, so the list and total refresh
     * afterwards.
     */
    private void option(final Transaction transaction) {

        int menuResId = R.menu.sika_sheet_pending_payment_sales;
        // Exact, case-sensitive match: "UNPAID" selects the unpaid sheet, and any other value, for
        // example "unpaid" or "PAID", selects the paid sheet.
        if (transaction.getPaymentStatus().equals("UNPAID")) {
            menuResId = R.menu.sika_sheet_pending_payment_sales;
        } else {
            menuResId = R.menu.sika_sheet_pending_payment_sales_paid;
        }

        FragmentActivity sampleActivity = getActivity();
        // The sheet is titled with the transaction number so the user can see which row it belongs
        // to.
        new  BottomSheet.Builder(sampleActivity).title(transaction.getNumber())
                .sheet(menuResId)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            // After the payment form finishes, the list is reloaded and the
                            // payment history page opens for the same transaction; changes made
                            // there reload the list again.
                            case R.id.payment:
                                PaymentPendingSalesForm mPaymentPendingSalesForm = new PaymentPendingSalesForm(mContext);
                                mPaymentPendingSalesForm.open(transaction, new PaymentPendingSalesForm.OnPay() {
                                    @Override
                                    public void onFinish() {
                                        dataLoad();
                                        PaymentTransactionHistoryPage mPaymentTransactionHistoryPage = new PaymentTransactionHistoryPage(mContext);
                                        mPaymentTransactionHistoryPage.open(transaction, new PaymentTransactionHistoryPage.OnHistory() {
                                            @Override
                                            public void onUpdate() {
                                                dataLoad();
                                            }
                                        });
                                    }
                                });
                            break;
                            // Asks for confirmation, then posts the transaction uxid to the paid
                            // endpoint. Choosing no does nothing.
                            case R.id.paid:
                                final Confirm confirm = new Confirm(mContext);
                                confirm.open(
                                        "YA",
                                        "TIDAK",
                                        "Set Transaksi LUNAS digunakan untuk mengabaikan Piutang sehingga tidak terakumulasi dalam laporan keuangan Total Saldo. Yakin ingin set LUNAS untuk transaksi "+transaction.getNumber()+" ?",
                                        new Confirm.OnConfirm() {
                                            @Override
                                            public void onYes() {

                                                // The request is built inside onYes, so nothing is
                                                // sent unless the user confirms.
                                                String protocolHost = appPreferences.getString("protocolHost", "https://");

                                                AsyncHttpClient client = new AsyncHttpClient();

                                                PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                                                client.setCookieStore(persistentCookieStore);

                                                RequestParams params = new RequestParams();
                                                params.put("transaction_uxid", transaction.getUxid());

                                                String url = protocolHost + "posapp.example/staf_api/pending/sales_payment_paid/";
                                                client.post(url, params, new AsyncHttpResponseHandler() {

                                                    @Override
                                                    public void onStart() {
                                                        progressView.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onRetry(int retryNo) {
                                                    }

                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                                        progressView.setVisibility(View.GONE);
                                                        String json = new String(response);
                                                        try {
                                                            JSONObject mainObject = new JSONObject(json);
                                                            try {
                                                                // The server message is optional and read in its own
                                                                // try, so a missing message still lets the status
                                                                // check below run.
                                                                String message = mainObject.getString("message");
                                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                            } catch (JSONException e) {
                                                            }
                                                            // The list reloads only when status is exactly "OK";
                                                            // a missing status jumps to the outer catch and
                                                            // nothing reloads.
                                                            String status = mainObject.getString("status");
                                                            if (status.equals("OK")) {
                                                                dataLoad();
                                                            }
                                                        } catch (JSONException e) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                                        progressView.setVisibility(View.GONE);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onNo() {
                                            }
                                        }
                                );
                            break;
                            // Same flow as the paid case, but posting to the unpaid endpoint after
                            // its own confirmation.
                            case R.id.unpaid:
                                final Confirm confirm1 = new Confirm(mContext);
                                confirm1.open(
                                        "YA",
                                        "TIDAK",
                                        "Sistem akan mengecek ulang status pembayaran. Yakin ingin Set Belum LUNAS untuk transaksi "+transaction.getNumber()+" ?",
                                        new Confirm.OnConfirm() {
                                            @Override
                                            public void onYes() {

                                                String protocolHost = appPreferences.getString("protocolHost", "https://");

                                                AsyncHttpClient client = new AsyncHttpClient();

                                                PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                                                client.setCookieStore(persistentCookieStore);

                                                RequestParams params = new RequestParams();
                                                // Only the transaction uxid is sent; the server
                                                // decides the resulting payment status.
                                                params.put("transaction_uxid", transaction.getUxid());

                                                String url = protocolHost + "posapp.example/staf_api/pending/sales_payment_unpaid/";
                                                client.post(url, params, new AsyncHttpResponseHandler() {

                                                    @Override
                                                    public void onStart() {
                                                        progressView.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onRetry(int retryNo) {
                                                    }

                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                                        progressView.setVisibility(View.GONE);
                                                        String json = new String(response);
                                                        try {
                                                            JSONObject mainObject = new JSONObject(json);
                                                            try {
                                                                String message = mainObject.getString("message");
                                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                            } catch (JSONException e) {
                                                            }
                                                            String status = mainObject.getString("status");
                                                            // Any status other than "OK" leaves the list as it
                                                            // is, though the server message has already been
                                                            // shown.
                                                            if (status.equals("OK")) {
                                                                dataLoad();
                                                            }
                                                        } catch (JSONException e) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                                        progressView.setVisibility(View.GONE);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onNo() {
                                            }
                                        }
                                );
                            break;
                            // Opens the detail activity matching the type: SELL, BUY, RSELL or
                            // RBUY, each checked separately. Any other type opens nothing. The
                            // activity receives the uxid as the "transaction_uxid" extra and
                            // starts without a transition animation.
                            case R.id.view:

                                if (transaction.getType().equals("SELL")) {
                                    Intent mIntent = new Intent(mContext, SellViewActivity.class);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    mIntent.putExtra("transaction_uxid", transaction.getUxid());
                                    startActivity(mIntent);
                                }
                                if (transaction.getType().equals("BUY")) {
                                    Intent mIntent = new Intent(mContext, BuyViewActivity.class);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    mIntent.putExtra("transaction_uxid", transaction.getUxid());
                                    startActivity(mIntent);
                                }
                                if (transaction.getType().equals("RSELL")) {
                                    Intent mIntent = new Intent(mContext, RsellViewActivity.class);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    mIntent.putExtra("transaction_uxid", transaction.getUxid());
                                    startActivity(mIntent);
                                }
                                if (transaction.getType().equals("RBUY")) {
                                    Intent mIntent = new Intent(mContext, RbuyViewActivity.class);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    mIntent.putExtra("transaction_uxid", transaction.getUxid());
                                    startActivity(mIntent);
                                }

                            break;
                            case R.id.email:
                                // Loads the transaction's payments, then builds and shares a
                                // single-transaction PDF.
                                tagihanEmail(transaction);
                            break;
                            case R.id.history:
                                // Opening history from the sheet reloads the list on every update
                                // the page reports.
                                PaymentTransactionHistoryPage mPaymentTransactionHistoryPage = new PaymentTransactionHistoryPage(mContext);
                                mPaymentTransactionHistoryPage.open(transaction, new PaymentTransactionHistoryPage.OnHistory() {
                                    @Override
                                    public void onUpdate() {
                                        dataLoad();
                                    }
                                });
                            break;
                        }
                    }

                }).show();
    }

    /**
     * Two asynchronous steps: the customer's full pending list is fetched, and the PDF is built
     * and shared only inside the callback. If the request fails or the JSON does not parse, the
     * callback never fires and nothing is shared.
     */
    private void tagihanAllEmail() {
        dataLoadPendingByCustomerAll(mCustomerUxid, new OnLoadPending() {
            @Override
            public void onResponse(LinkedList<Transaction> list) {
                tagihanAllEmailPdf(list);
            }
        });
    }

    /**
     * Writes the customer PDF and offers it through an email chooser. The file name depends only
     * on the customer uxid, so each new PDF for the same customer overwrites the previous file.
     */
    private void tagihanAllEmailPdf(LinkedList<Transaction> list) {

        String filename = "TAGIHAN_" + mCustomer.getUxid() + ".pdf";

        AppDir appDir = new AppDir(mContext, "STAF");
        // mkdir creates a single level, so the root folder must exist before the pdf subfolder
        // below.
        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }

        if (!appDir.dir("pdf").exists()) {
            appDir.dir("pdf").mkdir();
        }

        File dirPdfFile = appDir.dir("pdf");
        File pdfFile = new File(dirPdfFile, filename);

        //APP SAVE PDF
        boolean pdfOK = tagihanAllSavePDF(pdfFile.getAbsolutePath(), list);

        // The share intent is built only when the PDF was written without an exception; otherwise
        // nothing is shown to the user.
        if (pdfOK) {
            Intent email = new Intent(Intent.ACTION_SEND);
            // Lets the receiving mail app read the attached URI without holding storage permission
            // itself.
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            /* Fill it with Data */

            email.setType("vnd.android.cursor.dir/email");

            // EXTRA_EMAIL expects a String array; the customer's stored email is the only
            // recipient.
            String to[] = {mCustomer.getEmail()};
            email.putExtra(Intent.EXTRA_EMAIL, to);

            // From API 24 the file is shared through a FileProvider whose authority is the package
            // name plus ".provider". This must match the provider declared in the manifest, or
            // getUriForFile throws.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", pdfFile);
                email.putExtra(Intent.EXTRA_STREAM, photoURI);
            } else {
                // Older platform versions accept a plain file URI for the attachment.
                email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            }

            email.putExtra(Intent.EXTRA_SUBJECT, "TAGIHAN_"+mCustomer.getUxid());
            email.putExtra(Intent.EXTRA_TEXT, "Attachment");

            // The chooser lets the user pick the mail app; subject and body are fixed, and the PDF
            // is the attachment.
            startActivity(Intent.createChooser(email, "Kirim email..."));
        }
    }


    /**
     * Builds the statement of all transactions for mCustomer at the given path and returns false
     * if anything throws. It lays out four tables in order: letterhead, recipient, one row per
     * transaction with a total, and bank accounts with signature.
     */
    public boolean tagihanAllSavePDF(String mFullPathName, LinkedList<Transaction> list) {

        boolean result = true;

        // The logo and signature are looked up in the app root folder; both are optional, and a
        // missing image yields a blank cell.
        String filename_logo = "logo.png";
        String filename_signature = "signature.png";
        AppDir appDir = new AppDir(mContext, "STAF");
        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }
        File logoFile = new File(appDir.rootDir(), filename_logo);
        File signatureFile = new File(appDir.rootDir(), filename_signature);


        try {

            Document document = new Document();
            // The writer ties the document to the output file; content can be added only after
            // open and reaches the file when close is called at the end.
            PdfWriter.getInstance(document, new FileOutputStream(mFullPathName)); //Create PDF
            document.open();

            //Setting and addition of MetaData
            document.addTitle(loginDetail.getOtlName());
            document.addSubject(mCustomer.getRealname());
            document.addKeywords("Demo Invoice");
            document.addAuthor("Budi Hartono");
            document.addCreator("Contoh Software");

            //PARAGRAPH 1
            Paragraph paragraph1 = new Paragraph();
            addEmptyLine(paragraph1, 1);

            // Six-column letterhead; every row's column spans must add up to 6. Rows 1 and 2 use 1
            // + 4 + 1.
            PdfPTable table1 = new PdfPTable(6);
            table1.setWidthPercentage(100);
            table1.setSpacingBefore(0f);
            table1.setSpacingAfter(0f);
            //ROW 1
            {
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table1.addCell(createCell(loginDetail.getDocumentHeader1(),4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            //ROW 2
            {
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table1.addCell(createCell(loginDetail.getDocumentHeader2(),4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, subFont));
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            //ROW 3
            {
                // The logo cell spans five rows in column 1. That is why row 4 adds only 4 + 1
                // cells, and the following blank rows span 5 instead of 6: the logo already fills
                // the first column of those five rows.
                table1.addCell(createCellLogo(logoFile,1,5,Paragraph.ALIGN_BASELINE, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table1.addCell(createCell(loginDetail.getDocumentHeader3(),4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            //ROW 4
            {
                table1.addCell(createCell(loginDetail.getDocumentHeader4(),4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            // Rows 5 to 7 are a blank spacer, the centred title and another spacer, each 5 wide
            // plus the logo column.
            table1.addCell(createCell(" ",5,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            table1.addCell(createCell("TAGIHAN PEMBAYARAN",4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));
            table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            table1.addCell(createCell(" ",5,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

            //PARAGRAPH 2
            PdfPTable table2 = new PdfPTable(6);
            // Recipient block: the left four columns hold name and address, the right two hold a
            // label and a value, giving 4 + 1 + 1 per row.
            table2.setWidthPercentage(100);
            table2.setSpacingBefore(0f);
            table2.setSpacingAfter(0f);
            //ROW 2
            {
                table2.addCell(createCell("Kepada :",4,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell("ID :",1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell(mCustomer.getUxid(),1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            //ROW 3
            {
                table2.addCell(createCell(mCustomer.getRealname()+" "+mCustomer.getCompany(),4,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell("Tanggal :",1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell(TimeFunc.getDate(),1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            //ROW 4
            {
                table2.addCell(createCell(mCustomer.getAddress1(),4,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
                table2.addCell(createCell(" ",1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell(" ",1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            {
                table2.addCell(createCell(mCustomer.getAddress2(),4,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
                table2.addCell(createCell(" ",1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell(" ",1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }

            if (!TextUtils.isEmpty(mCustomer.getAddress3())) {
                table2.addCell(createCell(mCustomer.getAddress3(),6,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }

            if (!TextUtils.isEmpty(mCustomer.getAddress4())) {
                table2.addCell(createCell(mCustomer.getAddress4(),6,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }

            if (!TextUtils.isEmpty(mCustomer.getAddress5())) {
                table2.addCell(createCell(mCustomer.getAddress5(),6,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }

            // Relative widths: they sum to 80, so the last column takes 20/80, a quarter of the
            // table width.
            table2.setWidths(new float[] { 10, 10, 10, 15, 15, 20 });

            //PARAGRAPH 3
            PdfPTable table3 = new PdfPTable(6);
            // Transaction table; setHeaderRows(1) below repeats the column header on every page
            // the table spans.
            table3.setWidthPercentage(100);
            table3.setSpacingBefore(0f);
            table3.setSpacingAfter(0f);
            //ROW HEADER
            {
                table3.addCell(createCell("NO",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("TANGGAL",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("KETERANGAN",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("NILAI",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("TERBAYAR",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("SISA TAGIHAN",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
            }
            table3.setHeaderRows(1);

            //ROW DATA
            int count = 0;
            // Rows are numbered from 1 with a trailing dot, giving "1.", "2.", and so on. An empty
            // list leaves only the header and footer.
            if (list.size() > 0) {
                for (Transaction mModel:list) {
                    count = count + 1;
                    table3.addCell(createCell(String.valueOf(count)+".",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    // Each row shows the transaction date, number, total, amount paid and amount
                    // still pending, formatted as rupiah.
                    table3.addCell(createCell(TimeFunc.getDate(mModel.getTimestamp()),1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    table3.addCell(createCell(mModel.getNumber(),1,1, Paragraph.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    table3.addCell(createCell(StringFunc.toRupiah(mModel.getTotal()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    table3.addCell(createCell(StringFunc.toRupiah(mModel.getCashPay()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    table3.addCell(createCell(StringFunc.toRupiah(mModel.getPaymentPending()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                }
            }

            //ROW FOOTER
            {
                table3.addCell(createCell("JUMLAH TOTAL TAGIHAN",5,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                // The footer prints the total_pending field, so it shows the total from the last
                // list or search response rather than a sum of the rows above.
                table3.addCell(createCell(StringFunc.toRupiah(total_pending),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }

            // Widths sum to 100, so each value is a percentage; for example the number column
            // takes 10% and the pending column 20%.
            table3.setWidths(new float[] { 10, 15, 25, 15, 15, 20 });

            //PARAGRAPH BOTTOM
            PdfPTable table4 = new PdfPTable(6);
            // Footer block: bank accounts in a 5-wide left column and the greeting, signature and
            // owner name in the 1-wide right column.
            table4.setWidthPercentage(100);
            table4.setSpacingBefore(0f);
            table4.setSpacingAfter(0f);
            //ROW BOTTOM
            {
                table4.addCell(createCell("Rekening Pembayaran",5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                table4.addCell(createCell("Hormat Kami,",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                String bank1 = " ";
                String bank2 = " ";
                String bank3 = " ";
                String bank4 = " ";
                // A bank line is printed only when its account number is longer than four
                // characters: "12345" qualifies, "1234" does not. Otherwise a single space keeps
                // the row.
                if (loginDetail.getBankNumber1().length() > 4) {
                    bank1 = loginDetail.getBankName1() + " : " + loginDetail.getBankNumber1() + " an. " + loginDetail.getBankOwner1();
                }
                if (loginDetail.getBankNumber2().length() > 4) {
                    bank2 = loginDetail.getBankName2() + " : " + loginDetail.getBankNumber2() + " an. " + loginDetail.getBankOwner2();
                }
                if (loginDetail.getBankNumber3().length() > 4) {
                    bank3 = loginDetail.getBankName3() + " : " + loginDetail.getBankNumber3() + " an. " + loginDetail.getBankOwner3();
                }
                if (loginDetail.getBankNumber4().length() > 4) {
                    bank4 = loginDetail.getBankName4() + " : " + loginDetail.getBankNumber4() + " an. " + loginDetail.getBankOwner4();
                }
                // With a signature image, it sits beside the first bank line; without one a blank
                // cell keeps the 5 + 1 layout.
                if (signatureFile.exists()) {
                    table4.addCell(createCell(bank1,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCellSignature(signatureFile,1,1,Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(bank2,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(bank3,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                } else {
                    table4.addCell(createCell(bank1,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(bank2,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(bank3,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                }
                // The last row puts the fourth bank line beside the owner name, under the
                // signature.
                table4.addCell(createCell(bank4,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                table4.addCell(createCell(loginDetail.getOtlOwner(),1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            }

            // These widths sum to 80, so the right column holding signature and owner gets 25/80
            // of the table width.
            table4.setWidths(new float[] { 10, 10, 10, 10, 15, 25 });

            //EXECUTING
            document.add(paragraph1);
            // Blocks are added in page order; paragraph1 holds one blank line and is reused as the
            // spacer between and after them.
            document.add(table1);
            document.add(table2);

            //PARAGRAPH 3
            document.add(paragraph1);
            document.add(table3);
            document.add(paragraph1);

            //PARAGRAPH BOTTOM
            document.add(table4);

            document.add(paragraph1);
            document.add(paragraph1);
            // Closing finishes the PDF; the share step relies on this having completed.
            document.close();
        } catch(Exception e) {
            // Any exception, including file or image errors, makes the result false and the caller
            // skips the email.
            result = false;
        }
        return result;
    }


    /**
     * Two asynchronous steps: the transaction's payments are fetched, and only a successful parse
     * leads to the PDF and the share.
     */
    private void tagihanEmail(final Transaction transaction) {
        dataLoadPaymentByTransaction(transaction.getUxid(), new OnLoadPayment() {
            @Override
            public void onResponse(LinkedList<Payment> list) {
                tagihanEmailPdf(transaction, list);
            }
        });
    }

    /**
     * Writes the single-transaction PDF named after the transaction number and offers it by email,
     * in the same way as tagihanAllEmailPdf.
     */
    private void tagihanEmailPdf(Transaction transaction, LinkedList<Payment> list) {

        String filename = "TAGIHAN_" + transaction.getNumber() + ".pdf";

        AppDir appDir = new AppDir(mContext, "STAF");
        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }

        if (!appDir.dir("pdf").exists()) {
            appDir.dir("pdf").mkdir();
        }

        File dirPdfFile = appDir.dir("pdf");
        File pdfFile = new File(dirPdfFile, filename);

        //APP SAVE PDF
        boolean pdfOK = tagihanSavePDF(transaction, list, pdfFile.getAbsolutePath());

        if (pdfOK) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            /* Fill it with Data */
            email.setType("vnd.android.cursor.dir/email");

            // The recipient comes from the transaction's stored customer email, not from
            // mCustomer.
            String to[] = {transaction.getCustomerEmail()};
            email.putExtra(Intent.EXTRA_EMAIL, to);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", pdfFile);
                email.putExtra(Intent.EXTRA_STREAM, photoURI);
            } else {
                email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            }
            // The subject repeats the transaction number used in the file name.
            email.putExtra(Intent.EXTRA_SUBJECT, "TAGIHAN_"+transaction.getNumber());
            email.putExtra(Intent.EXTRA_TEXT, "Attachment");

            startActivity(Intent.createChooser(email, "Kirim email..."));
        }
    }


    /**
     * Builds the PDF for one transaction at the given path and returns false on any exception.
     * Letterhead and footer match the all-transactions version; the middle table lists the
     * payments, or shows only totals when there are none.
     */
    public boolean tagihanSavePDF(Transaction transaction, LinkedList<Payment> list, String mFullPathName) {

        boolean result = true;

        String rootDir_logo = "STAF";
        String filename_logo = "logo.png";
        String filename_signature = "signature.png";

        // Logo and signature are looked up under a "STAF" folder in the directory returned by
        // StorageUtils, which is created here when it is missing.
        File appDir = new File(StorageUtils.getExternalStorageDirectory(mContext), rootDir_logo);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File logoFile = new File(appDir, filename_logo);
        File signatureFile = new File(appDir, filename_signature);

        try {
            Document document = new Document(); //Document
            PdfWriter.getInstance(document, new FileOutputStream(mFullPathName)); //Create PDF

            document.open();

            //Setting and addition of MetaData
            document.addTitle(loginDetail.getOtlName());
            // The PDF subject metadata is the transaction number rather than a customer name.
            document.addSubject(transaction.getNumber());
            document.addKeywords("Demo Invoice");
            document.addAuthor("Budi Hartono");
            document.addCreator("Contoh Software");

            //PARAGRAPH 1
            Paragraph paragraph1 = new Paragraph();
            addEmptyLine(paragraph1, 1);

            PdfPTable table1 = new PdfPTable(6);
            table1.setWidthPercentage(100);
            table1.setSpacingBefore(0f);
            table1.setSpacingAfter(0f);
            //ROW 1
            {
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table1.addCell(createCell(loginDetail.getDocumentHeader1(),4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            //ROW 2
            {
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table1.addCell(createCell(loginDetail.getDocumentHeader2(),4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, subFont));
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            //ROW 3
            {
                table1.addCell(createCellLogo(logoFile,1,5,Paragraph.ALIGN_BASELINE, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table1.addCell(createCell(loginDetail.getDocumentHeader3(),4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            //ROW 4
            {
                table1.addCell(createCell(loginDetail.getDocumentHeader4(),4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));
                table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            table1.addCell(createCell(" ",5,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            table1.addCell(createCell("TAGIHAN PEMBAYARAN",4,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));
            table1.addCell(createCell(" ",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            table1.addCell(createCell(" ",5,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

            //PARAGRAPH 2
            PdfPTable table2 = new PdfPTable(6);
            table2.setWidthPercentage(100);
            table2.setSpacingBefore(0f);
            table2.setSpacingAfter(0f);
            //ROW 2
            {
                // The right-hand cells hold the date and the transaction number; every row totals
                // 4 + 1 + 1 columns.
                table2.addCell(createCell("Kepada :",4,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell("Tanggal :",1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell(TimeFunc.getDate(),1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            //ROW 3
            {
                table2.addCell(createCell(transaction.getCustomerRealname()+" "+transaction.getCustomerCompany(),4,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell("Transaksi :",1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                table2.addCell(createCell(transaction.getNumber(),1,1, Paragraph.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            // Each address line that is present becomes its own full-width row; empty lines are
            // skipped.
            if (!TextUtils.isEmpty(transaction.getCustomerAddress1())) {
                table2.addCell(createCell(transaction.getCustomerAddress1(),6,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(transaction.getCustomerAddress2())) {
                table2.addCell(createCell(transaction.getCustomerAddress2(),6,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(transaction.getCustomerAddress3())) {
                table2.addCell(createCell(transaction.getCustomerAddress3(),6,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(transaction.getCustomerAddress4())) {
                table2.addCell(createCell(transaction.getCustomerAddress4(),6,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(transaction.getCustomerAddress5())) {
                table2.addCell(createCell(transaction.getCustomerAddress5(),6,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }

            table2.setWidths(new float[] { 10, 10, 10, 15, 15, 20 });

            //PARAGRAPH 3
            PdfPTable table3 = new PdfPTable(5);
            // Five columns for the payment table; both branches below fill whole rows of 5.
            table3.setWidthPercentage(100);
            table3.setSpacingBefore(0f);
            table3.setSpacingAfter(0f);
            //ROW HEADER
            if (list.size() > 0) {
                // With payments: a header row, one row per payment, then three footers spanning 4
                // + 1 for total paid, transaction total and amount still owed.
                table3.addCell(createCell("NO",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("ID",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("TANGGAL",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("KASIR",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.addCell(createCell("NILAI",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.setHeaderRows(1);

                //ROW DATA
                int count = 0;
                for (Payment mModel:list) {
                    count = count + 1;
                    table3.addCell(createCell(String.valueOf(count)+".",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    table3.addCell(createCell(mModel.getUxid(),1,1, Paragraph.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    // Payment rows show date and time, unlike the date-only rows of the
                    // all-transactions statement.
                    table3.addCell(createCell(TimeFunc.getDateTime(mModel.getTimestamp()),1,1, Paragraph.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    table3.addCell(createCell(mModel.getWorkerRealname(),1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    table3.addCell(createCell(StringFunc.toRupiah(mModel.getValue()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                }

                //ROW FOOTER
                {
                    table3.addCell(createCell("TOTAL PEMBAYARAN",4,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                    // The total paid comes from the transaction's cash pay value, not from a sum
                    // of the payment rows.
                    table3.addCell(createCell(StringFunc.toRupiah(transaction.getCashPay()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                }

                //ROW FOOTER
                {
                    table3.addCell(createCell("TOTAL TRANSAKSI",4,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                    table3.addCell(createCell(StringFunc.toRupiah(transaction.getTotal()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                }

                //ROW FOOTER
                {
                    table3.addCell(createCell("KEKURANGAN PEMBAYARAN",4,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                    // The amount still owed is the transaction's pending value as stored, printed
                    // as rupiah.
                    table3.addCell(createCell(StringFunc.toRupiah(transaction.getPaymentPending()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                }
            } else {
                //ROW HEADER
                table3.addCell(createCell("KETERANGAN",4,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                // Without payments the table has a two-cell header and only the transaction total
                // and amount owed rows, still 4 + 1 wide.
                table3.addCell(createCell("NILAI",1,1, Paragraph.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                table3.setHeaderRows(1);
                //ROW FOOTER
                {
                    table3.addCell(createCell("TOTAL TRANSAKSI",4,1, Paragraph.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                    table3.addCell(createCell(StringFunc.toRupiah(transaction.getTotal()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                }

                //ROW FOOTER
                {
                    table3.addCell(createCell("KEKURANGAN PEMBAYARAN",4,1, Paragraph.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                    table3.addCell(createCell(StringFunc.toRupiah(transaction.getPaymentPending()),1,1, Paragraph.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                }
            }

            // The five widths sum to 85; the third column, payment date, is the widest at 30/85.
            table3.setWidths(new float[] { 10, 20, 30, 10, 15 });

            //PARAGRAPH BOTTOM
            PdfPTable table4 = new PdfPTable(6);
            table4.setWidthPercentage(100);
            table4.setSpacingBefore(0f);
            table4.setSpacingAfter(0f);
            //ROW BOTTOM
            {
                table4.addCell(createCell("Rekening Pembayaran",5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                table4.addCell(createCell("Hormat Kami,",1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                String bank1 = " ";
                String bank2 = " ";
                String bank3 = " ";
                String bank4 = " ";
                // Same rule as the other PDF: a bank line appears only when its number has more
                // than four characters.
                if (loginDetail.getBankNumber1().length() > 4) {
                    bank1 = loginDetail.getBankName1() + " : " + loginDetail.getBankNumber1() + " an. " + loginDetail.getBankOwner1();
                }
                if (loginDetail.getBankNumber2().length() > 4) {
                    bank2 = loginDetail.getBankName2() + " : " + loginDetail.getBankNumber2() + " an. " + loginDetail.getBankOwner2();
                }
                if (loginDetail.getBankNumber3().length() > 4) {
                    bank3 = loginDetail.getBankName3() + " : " + loginDetail.getBankNumber3() + " an. " + loginDetail.getBankOwner3();
                }
                if (loginDetail.getBankNumber4().length() > 4) {
                    bank4 = loginDetail.getBankName4() + " : " + loginDetail.getBankNumber4() + " an. " + loginDetail.getBankOwner4();
                }
                // The signature, when its file exists, sits beside the first bank line; otherwise
                // that cell stays blank.
                if (signatureFile.exists()) {
                    table4.addCell(createCell(bank1,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCellSignature(signatureFile,1,1,Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(bank2,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(bank3,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                } else {
                    table4.addCell(createCell(bank1,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(bank2,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(bank3,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                    table4.addCell(createCell(" ",1,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                }
                table4.addCell(createCell(bank4,5,1, Paragraph.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                table4.addCell(createCell(loginDetail.getOtlOwner(),1,1, Paragraph.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            }

            // Same footer widths as the all-transactions PDF, so both documents share the same
            // bottom layout.
            table4.setWidths(new float[] { 10, 10, 10, 10, 15, 25 });

            //EXECUTING
            document.add(paragraph1);
            document.add(table1);
            document.add(table2);

            //PARAGRAPH 3
            document.add(paragraph1);
            document.add(table3);
            document.add(paragraph1);

            //PARAGRAPH BOTTOM
            document.add(table4);

            document.add(paragraph1);
            document.add(paragraph1);
            // Closing writes the finished document to the path the caller shares afterwards.
            document.close();
        } catch(Exception e) {
            result = false;
        }
        return result;
    }




    /**
     * Common text cell: the content is wrapped in a Phrase with the given font, then span, border
     * and horizontal alignment are applied. Each table's spans must add up to its column count, or
     * the row stays incomplete.
     */
    private PdfPCell createCell(String content, int colspan, int rowspan, int horizontalAlignment, int border, Font font){

        PdfPCell cell = new PdfPCell(new Phrase(content, font));
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        cell.setBorder(border);
        cell.setHorizontalAlignment(horizontalAlignment);
        return cell;
    }

    /**
     * Image cell for the logo. If loading fails, the stack trace is printed and a blank cell with
     * the same spans is returned, so the letterhead layout is kept.
     */
    private PdfPCell createCellLogo(File file, int colspan, int rowspan, int horizontalAlignment, int border, Font font){

        Image image1 = null;
        try {
            image1 = Image.getInstance(file.getAbsolutePath());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image1 != null) {
            image1.setAlignment(Image.ALIGN_CENTER);
            image1.scaleAbsoluteHeight(20f);
            image1.scaleAbsoluteWidth(20f);
            image1.scalePercent(100);
            float ax = 0f;
            float ay = -45f;
            // The chunk offset moves the image 45 points below the text baseline inside the cell.
            Chunk chunk = new Chunk(image1, ax, ay);
            PdfPCell cell = new PdfPCell(new Phrase(chunk));
            cell.setColspan(colspan);
            cell.setRowspan(rowspan);
            cell.setBorder(border);
            cell.setHorizontalAlignment(horizontalAlignment);
            return cell;
        } else {
            PdfPCell cell = new PdfPCell(new Phrase("", font));
            cell.setColspan(colspan);
            cell.setRowspan(rowspan);
            cell.setBorder(border);
            cell.setHorizontalAlignment(horizontalAlignment);
            return cell;
        }
    }

    /**
     * Image cell for the signature; it behaves like createCellLogo but centres the image
     * vertically and has its own size settings.
     */
    private PdfPCell createCellSignature(File file, int colspan, int rowspan, int horizontalAlignment, int border, Font font){

        Image image1 = null;
        try {
            image1 = Image.getInstance(file.getAbsolutePath());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image1 != null) {
            image1.setAlignment(Image.ALIGN_MIDDLE);
            image1.scaleAbsoluteHeight(200f);
            image1.scaleAbsoluteWidth(200f);
            image1.scalePercent(100);
            float ax = 0f;
            float ay = -45f;
            // The same 45-point downward offset as the logo, so the signature drops into the space
            // below the greeting.
            Chunk chunk = new Chunk(image1, ax, ay);
            PdfPCell cell = new PdfPCell(new Phrase(chunk));
            cell.setColspan(colspan);
            cell.setRowspan(rowspan);
            cell.setBorder(border);
            cell.setHorizontalAlignment(horizontalAlignment);
            return cell;
        } else {
            // On failure a blank cell with the same spans is returned, so the footer rows stay
            // aligned.
            PdfPCell cell = new PdfPCell(new Phrase("", font));
            cell.setColspan(colspan);
            cell.setRowspan(rowspan);
            cell.setBorder(border);
            cell.setHorizontalAlignment(horizontalAlignment);
            return cell;
        }
    }


    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
            Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);

    /**
     * Adds the given number of single-space paragraphs; with 1, the result adds one blank line
     * wherever it is placed.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }


    /**
     * Receives the parsed payment list; it is called only after a successful parse, never on
     * network failure.
     */
    public static interface OnLoadPayment {
        public void onResponse(LinkedList<Payment> list);
    }

    /**
     * Posts the transaction uxid as payment_parent_uxid and shows a blocking Loading dialog until
     * the response or failure arrives. The payments are returned in server order through the
     * callback.
     */
    private void dataLoadPaymentByTransaction(String transactionUxid, final OnLoadPayment onLoadPayment) {

        final Loading loading = new Loading(mContext);

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        params.put("payment_parent_uxid", transactionUxid);

        String url = protocolHost + "posapp.example/staf_api/pending/payment_data_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                loading.show(); //DIALOG WAIT
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loading.hide(); //DIALOG WAIT

                String json = new String(response);
                try {
                    JSONObject mainObject = new JSONObject(json);
                    String payment_list = mainObject.getString("payment_list");

                    JSONArray paymentArray = new JSONArray(payment_list);

                    // An empty payment_list still yields an empty list and a callback, which leads
                    // to the PDF variant without payment rows.
                    LinkedList<Payment> list = new LinkedList<>();
                    if (paymentArray.length() > 0) {
                        for (int i = 0; i < paymentArray.length(); i++) {
                            String paymentString = paymentArray.getString(i);
                            Payment mModel = new Payment(paymentString);
                            list.add(mModel);
                        }
                    }

                    // Reached only when payment_list parsed; a missing or malformed field skips
                    // the callback, so no PDF is made.
                    onLoadPayment.onResponse(list);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                loading.hide(); //DIALOG WAIT
            }
        });
    }


    /**
     * Receives the customer's transactions; like OnLoadPayment, it is called only after a
     * successful parse.
     */
    public static interface OnLoadPending {
        public void onResponse(LinkedList<Transaction> list);
    }

    /**
     * Fetches the customer's pending transactions in a single request, with no last_count paging,
     * so the PDF lists exactly what this one response contains.
     */
    private void dataLoadPendingByCustomerAll(String customerUxid, final OnLoadPending onLoadPending) {

        final Loading loading = new Loading(mContext);

        String protocolHost = appPreferences.getString("protocolHost", "https://");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(persistentCookieStore);

        RequestParams params = new RequestParams();
        // The customer uxid is the only parameter; mCustomerUxid is passed in, so the request
        // follows the customer selected when the popup was used.
        params.put("customer_uxid", customerUxid);

        String url = protocolHost + "posapp.example/staf_api/pending/sales_by_customer_list_all/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                loading.show(); //DIALOG WAIT
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loading.hide(); //DIALOG WAIT

                String json = new String(response);
                try {
                    JSONObject mainObject = new JSONObject(json);
                    String transaction_list = mainObject.getString("transaction_list");

                    JSONArray transactionArray = new JSONArray(transaction_list);

                    // An empty array still calls back with an empty list, giving a PDF that has
                    // only the header row and the total footer.
                    LinkedList<Transaction> list = new LinkedList<>();
                    if (transactionArray.length() > 0) {
                        for (int i = 0; i < transactionArray.length(); i++) {
                            String transactionString = transactionArray.getString(i);
                            Transaction mModel = new Transaction(transactionString);
                            list.add(mModel);
                        }
                    }

                    // Any JSON error before this line skips the callback, so no PDF is written and
                    // nothing is shared.
                    onLoadPending.onResponse(list);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the loading dialog is only hidden; no callback and no message follow.
                loading.hide(); //DIALOG WAIT
            }
        });

    }
}
