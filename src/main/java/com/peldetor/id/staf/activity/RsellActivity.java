/*
 * Drives a point-of-sale screen titled "Retur Penjualan" where staff build a transaction. They
 * pick a source sale or a customer, add products by picker, camera scan or hardware scanner, edit
 * or delete lines, queue the transaction as a draft, pay in cash, print a receipt and close it.
 * The server holds the transaction: nearly every action posts one request and passes the returned
 * transaction and cart list to updateView. updateView is the only place after construction that
 * replaces mTransaction and mCartList, redraws the header and list, caches a JSON snapshot in
 * preferences and sets the footer buttons. A status of "OK" locks editing, and the reference and
 * cart menus, list taps and most shortcut keys check it before acting. onCreate wires the views
 * and calls transactionOpen(), which paints the cached snapshot and then reloads from the server;
 * onResume repeats that reload only after isReady has been set by the first response.
 */
package com.peldetor.id.staf.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.RsellCartAdapter;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.CustomerSelectModal;
import com.peldetor.id.staf.controller.ProductForRsellSelectModal;
import com.peldetor.id.staf.controller.RsellCartEditForm;
import com.peldetor.id.staf.controller.RsellDataDraftPage;
import com.peldetor.id.staf.controller.RsellDataOkPage;
import com.peldetor.id.staf.controller.RsellPaymentByCashForm;
import com.peldetor.id.staf.controller.RsellPaymentChangeForm;
import com.peldetor.id.staf.controller.SellDataForReturnPage;
import com.peldetor.id.staf.controller.TransactionRsellDraftForm;
import com.peldetor.id.staf.controller.TransactionRsellNoteForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Customer;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mybottomsheet.BottomSheet;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.norritec.myzxingscan.BarcodeScanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response handlers change views directly, which works because AsyncHttpResponseHandler
 * delivers callbacks on the looper of the thread that created it, here the UI thread.
 */
public class RsellActivity extends AppCompatActivity {
    AppPreferences appPreferences;
    Context mContext;
    TextView txtTransactionStaf, txtTransactionNumber, txtTransactionDate, txtTransactionCustomerRealname, txtTransactionTotal;
    /**
     * Starts as a blank Transaction, so onCreate can fill the header and status checks can run
     * before any response; after that it is replaced only by updateView.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Mirrors the cart lines of the last response; updateView replaces it and printReceipt
     * serializes it for the receipt.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    ListView listView;
    RsellCartAdapter rsellCartAdapter;
    Button buttonClose, buttonPay;
    /**
     * False until the first transactionOpen request finishes, whether it succeeds or fails. It
     * hides the spinner on that first load and stops onResume from sending a second load right
     * after onCreate.
     */
    boolean isReady = false;
    boolean isRunning = false;
    ProgressView progressView;
    /**
     * Collects the characters typed by a hardware barcode scanner between Enter presses;
     * dispatchKeyEvent empties it on every Enter.
     */
    String barcodeScan = "";
    /**
     * Debounce flag for hardware scans: it stays true for 1000 ms after a code is sent, and Enter
     * presses in that window send nothing.
     */
    boolean onScanBarcode = false;
    /**
     * Parsed from the stored "login_detail" preference; the barcode handlers read its
     * edit-after-scan setting, and it is rebuilt by updateView, onResume and loginAccountDetail.
     */
    LoginDetail loginDetail;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_rsell_activity);
        mContext = this;
        appPreferences = new AppPreferences(mContext);
        // This read uses "" as the default, while updateView and onResume use "false" as the
        // logged-out marker and finish the activity when they see it.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);

        setTitle("Retur Penjualan");

        // On API 35 (VANILLA_ICE_CREAM) and above, the content view is padded by the system-bar
        // insets: the top inset becomes top padding and the bottom inset becomes bottom padding.
        // This keeps the toolbar and footer out from under the bars, and the left and right
        // padding stay as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            
                int statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int navigationBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(), navigationBarHeight);
            
                // The insets are returned unconsumed, so child views still receive them.
                return windowInsets;
            });
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation arrow only finishes the activity; the transaction stays on the server and
        // in the cached snapshot, so the next launch shows it again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressView = (ProgressView) findViewById(R.id.progressView);

        // These views show the blank mTransaction until updateView writes real values into them.
        txtTransactionStaf = (TextView) findViewById(R.id.txtTransactionStaf);
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber = (TextView) findViewById(R.id.txtTransactionNumber);
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate = (TextView) findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionCustomerRealname = (TextView) findViewById(R.id.txtTransactionCustomerRealname);
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());
        txtTransactionTotal = (TextView) findViewById(R.id.txtTransactionTotal);
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        // Reference menu actions: choose the sale to return from, set a customer, or clear the
        // customer. Each one posts a request whose result reaches the screen through updateView.
        final MyPopup myPopupReference = new MyPopup(mContext);
        myPopupReference.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("transaction_select")) {
                    new SellDataForReturnPage(mContext).open(new SellDataForReturnPage.OnSelect() {
                        @Override
                        public void onClick(Transaction item) {
                            returnSet(item);
                        }
                    });
                }
                if (value.equals("customer_select")) {
                    new CustomerSelectModal(mContext).open(new CustomerSelectModal.OnSelect() {
                        @Override
                        public void onClick(Customer item) {
                            customerSet(item);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                if (value.equals("customer_clear")) {
                    customerClear();
                }
            }
        });

        final ImageButton buttonReference = (ImageButton) findViewById(R.id.buttonReference);
        buttonReference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The items are rebuilt on every tap from the current status. When the status is
                // "OK" nothing is added or shown, so the button does nothing.
                myPopupReference.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem transactionSelect = new MyPopupItem(1, "transaction_select", "Pilih Transaksi");
                    myPopupReference.addMyPopupItem(transactionSelect);
                    MyPopupItem customerSelect = new MyPopupItem(1, "customer_select", "Pilih Customer");
                    myPopupReference.addMyPopupItem(customerSelect);
                    MyPopupItem customerClear = new MyPopupItem(1, "customer_clear", "Hapus Customer");
                    myPopupReference.addMyPopupItem(customerClear);
                    myPopupReference.show(v);
                }
            }
        });

        // Cart menu with three ways to add a line: the full product list, a category-filtered
        // list, or a camera scan.
        final MyPopup myPopupCart = new MyPopup(mContext);
        myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("cart_add_product")) {
                    new ProductForRsellSelectModal(mContext).open(new ProductForRsellSelectModal.OnSelect() {
                        @Override
                        public void onClick(Product item) {
                            cartAddProduct(item, "");
                        }
                    });
                }
                if (value.equals("cart_add_category")) {
                    new CategoryProductPickModal(mContext).select(new CategoryProductPickModal.OnSelect() {
                        @Override
                        public void onClick(Category category) {
                            // The category name is passed on to cartAddProduct so that, after the
                            // line is edited, the picker reopens on the same category.
                            new ProductForRsellSelectModal(mContext).open(category.getName(), new ProductForRsellSelectModal.OnSelect() {
                                @Override
                                public void onClick(Product item) {
                                    cartAddProduct(item, category.getName());
                                }
                            });
                        }

                        // The category modal's "all" choice falls back to the unfiltered list,
                        // with an empty category name so the picker reopens unfiltered after
                        // editing.
                        @Override
                        public void onAll() {
                            new ProductForRsellSelectModal(mContext).open(new ProductForRsellSelectModal.OnSelect() {
                                @Override
                                public void onClick(Product item) {
                                    cartAddProduct(item, "");
                                }
                            });
                        }

                        @Override
                        public void onClose() {

                        }
                    });

                }
                if (value.equals("cart_add_barcode")) {
                    // Without camera permission the request is raised and the method returns. The
                    // scan is not resumed afterwards, so the user has to pick the item again once
                    // permission is granted.
                    if (!PermissionUtils.isPermissionCamera(mContext)) {
                        PermissionUtils.openPermissionCamera(mContext);
                        return;
                    }
                    // Each scanned code goes to cartAddBarcode, which reopens this scanner by
                    // itself after the response, so one tap can start a run of scans.
                    new BarcodeScanner(mContext).open("RsellActivity", new BarcodeScanner.OnScan() {
                        @Override
                        public void onComplete(String result) {
                            cartAddBarcode(result);
                        }
                    });
                }
            }
        });

        final ImageButton buttonCart = (ImageButton) findViewById(R.id.buttonCart);
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupCart.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem cartAddProduct = new MyPopupItem(1, "cart_add_product", "Pilih Produk");
                    myPopupCart.addMyPopupItem(cartAddProduct);
                    MyPopupItem cartAddCategory = new MyPopupItem(1, "cart_add_category", "Pilih Kategori");
                    myPopupCart.addMyPopupItem(cartAddCategory);
                    MyPopupItem cartAddBarcode = new MyPopupItem(1, "cart_add_barcode", "Scan Camera Barcode");
                    myPopupCart.addMyPopupItem(cartAddBarcode);
                    myPopupCart.show(v);
                }
            }
        });

        // The edit menu and its note form are not gated on the transaction status here.
        final MyPopup myPopupEdit = new MyPopup(mContext);
        myPopupEdit.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("edit_note")) {
                    new TransactionRsellNoteForm(mContext).edit(mTransaction, new TransactionRsellNoteForm.OnNote() {
                        @Override
                        public void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList) {
                            updateView(mTransaction, mCartList);
                        }
                    });
                }
            }
        });

        final ImageButton buttonEdit = (ImageButton) findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupEdit.clear();
                MyPopupItem editNote = new MyPopupItem(1, "edit_note", "Edit Catatan Transaksi");
                myPopupEdit.addMyPopupItem(editNote);
                myPopupEdit.show(v);
            }
        });

        final MyPopup myPopupShare = new MyPopup(mContext);
        myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                // The share menu checks getValue() > 0 when an item is clicked; printReceipt then
                // checks getTotal() > 0 separately before sending.
                if (mTransaction.getValue() > 0) {
                    if (value.equals("print_receipt")) {
                        printReceipt();
                    }
                } else {
                    Toast.makeText(mContext, "Belum ada daftar retur", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final ImageButton buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupShare.clear();
                MyPopupItem printReceipt = new MyPopupItem(1, "print_receipt", "Print Struk");
                myPopupShare.addMyPopupItem(printReceipt);
                myPopupShare.show(v);
            }
        });

        // Report menu listing queued drafts and completed transactions. Picking one from either
        // list loads it by uxid through transactionOpen(String), and it replaces what is on
        // screen.
        final MyPopup myPopupReport = new MyPopup(mContext);
        myPopupReport.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("sell_transaction_draft")) {
                    new RsellDataDraftPage(mContext).open(new RsellDataDraftPage.OnSelect() {
                        @Override
                        public void onClick(Transaction item) {
                            transactionOpen(item.getUxid());
                        }
                    });
                }
                if (value.equals("sell_transaction_ok")) {
                    new RsellDataOkPage(mContext).open(new RsellDataOkPage.OnSelect() {
                        @Override
                        public void onClick(Transaction item) {
                            transactionOpen(item.getUxid());
                        }
                    });
                }
            }
        });
        final ImageButton buttonReport = (ImageButton) findViewById(R.id.buttonReport);
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupReport.clear();
                MyPopupItem sellTransactionDraft = new MyPopupItem(1, "sell_transaction_draft", "Data Antrian");
                myPopupReport.addMyPopupItem(sellTransactionDraft);
                MyPopupItem sellTransactionOk = new MyPopupItem(1, "sell_transaction_ok", "Data Transaksi");
                myPopupReport.addMyPopupItem(sellTransactionOk);
                myPopupReport.show(v);
            }
        });

        final MyPopup myPopupSave = new MyPopup(mContext);
        myPopupSave.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                // Saving to the queue needs getValue() > 0; otherwise only a toast is shown and no
                // request is made.
                if (mTransaction.getValue() > 0) {
                    if (value.equals("draft")) {
                        // The draft form's callback hands its transaction and cart list to
                        // updateView, like every other server-driven change.
                        new TransactionRsellDraftForm(mContext).open(mTransaction, new TransactionRsellDraftForm.OnDraft() {
                            @Override
                            public void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList) {
                                updateView(mTransaction, mCartList);
                            }
                        });
                    }
                    if (value.equals("close")) {
                        transactionClose();
                    }
                } else {
                    Toast.makeText(mContext, "Belum ada daftar retur", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final MyPopup myPopupClose = new MyPopup(mContext);
        myPopupClose.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("close")) {
                    transactionClose();
                }
            }
        });

        final ImageButton buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is chosen by status: a transaction with status "OK" is offered only
                // closing, and any other status is offered saving to the queue.
                if (mTransaction.getStatus().equals("OK")) {
                    myPopupClose.clear();
                    MyPopupItem close = new MyPopupItem(1, "close", "Tutup Transaksi");
                    myPopupClose.addMyPopupItem(close);
                    myPopupClose.show(v);
                } else {
                    myPopupSave.clear();
                    MyPopupItem draft = new MyPopupItem(1, "draft", "Simpan ke Antrian");
                    myPopupSave.addMyPopupItem(draft);
                    myPopupSave.show(v);
                }
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts empty; updateView clears it and refills it from each response.
        rsellCartAdapter = new RsellCartAdapter(mContext, R.layout.sika_a_cart_adapter, new LinkedList<Cart>());
        listView.setAdapter(rsellCartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Cart item = rsellCartAdapter.getItem(position);
                // Lines open the edit/delete sheet only while the transaction is not "OK"; tapping
                // a line of a closed transaction does nothing.
                if (!mTransaction.getStatus().equals("OK")) {
                    option(item);
                }
            }
        });

        buttonClose = (Button) findViewById(R.id.buttonClose);
        // updateView sets this button's label to TUTUP, BATAL or REFRESH, but every click runs
        // transactionClose, which chooses its prompt from the same status and total.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionClose();
            }
        });

        buttonPay = (Button) findViewById(R.id.buttonPay);
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying needs a positive getValue() and a status other than "OK"; the visibility
                // set by updateView is based on getTotal() instead.
                if (mTransaction.getValue() > 0 && !mTransaction.getStatus().equals("OK")) {
                    paymentByCashSave();
                }
            }
        });
        // Stays hidden until updateView sees a transaction that is not "OK" and has a positive
        // total.
        buttonPay.setVisibility(View.GONE);

        // First load: the cached snapshot is painted at once, then the server's current
        // transaction replaces it.
        transactionOpen();
    }

    /**
     * Loads one transaction by uxid; the draft and completed lists in the report menu use it. The
     * response has the shape every handler here expects: a "transaction" entry for
     * Transaction(String) and a "cart_list" array whose items each become a Cart.
     */
    public void transactionOpen(String uxid) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("transaction_uxid", uxid);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/transaction_open/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // isReady is set on both success and failure, so onResume starts reloading after
                // the first attempt whatever its outcome.
                isReady = true;
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);
                try {
                    JSONObject obj = new JSONObject(response_hasil);
                    String tx = obj.getString("transaction");
                    Transaction _mTransaction = new Transaction(tx);
                    // getString returns the JSON text of an array value, so "cart_list" can arrive
                    // as a nested array or as an encoded string; either way JSONArray parses it,
                    // and getString(i) gives each element's text to Cart.
                    String cl = obj.getString("cart_list");
                    JSONArray arr = new JSONArray(cl);
                    LinkedList<Cart> _mCartList = new LinkedList<>();
                    // An empty "cart_list" gives an empty list; updateView then shows no lines
                    // and, when the total is zero, the REFRESH label.
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            String c = arr.getString(i);
                            Cart cart = new Cart(c);
                            _mCartList.add(cart);
                        }
                    }

                    // All parsing finishes before updateView runs, so a response missing
                    // "transaction" or "cart_list" throws before any state changes, and the screen
                    // keeps its previous contents.
                    updateView(_mTransaction, _mCartList);
                } catch (JSONException e) {
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Two-step load. First the snapshot that updateView saved under "transaction_rsell_open_temp"
     * is drawn, so the screen is filled while the network call runs. Then the server's current
     * transaction is requested. The request sends no parameters; the only session data it carries
     * are the cookies from PersistentCookieStore.
     */
    public void transactionOpen() {
        String tx_data = appPreferences.getString("transaction_rsell_open_temp", "");
        // With no snapshot (first run, or preferences cleared) the cached step is skipped and only
        // the server load runs.
        if (!TextUtils.isEmpty(tx_data)) {
            try {
                JSONObject obj = new JSONObject(tx_data);

                String tx = obj.getString("transaction");
                Transaction _mTransaction = new Transaction(tx);
                String cl = obj.getString("cart_list");
                JSONArray arr = new JSONArray(cl);
                LinkedList<Cart> _mCartList = new LinkedList<>();
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        String c = arr.getString(i);
                        Cart cart = new Cart(c);

                        _mCartList.add(cart);
                    }
                }

                // updateView writes the same snapshot back under the key it was just read from.
                updateView(_mTransaction, _mCartList);
            } catch (JSONException e) {
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // The server copy always follows the cached one, so server data wins when both exist.
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/transaction_load/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                isReady = true;
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);
                try {
                    JSONObject obj = new JSONObject(response_hasil);
                    String tx = obj.getString("transaction");
                    Transaction _mTransaction = new Transaction(tx);
                    String cl = obj.getString("cart_list");
                    JSONArray arr = new JSONArray(cl);
                    LinkedList<Cart> _mCartList = new LinkedList<>();
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            String c = arr.getString(i);
                            Cart cart = new Cart(c);

                            _mCartList.add(cart);
                        }
                    }

                    updateView(_mTransaction, _mCartList);
                } catch (JSONException e) {
                }

                // Login details are refreshed after every successful load, but not after a failed
                // one. loginAccountDetail can finish the activity if the server no longer reports
                // a login.
                loginAccountDetail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A transaction with status "OK" is closed without a prompt. Otherwise the prompt depends on
     * the total: 25000 asks "Batalkan Transaksi ?" and 0 asks "Refresh Transaksi ?". Both "YA"
     * answers make the same transactionCloseCall, and "TIDAK" does nothing.
     */
    public void transactionClose() {
        if (mTransaction.getStatus().equals("OK")) {
            transactionCloseCall();
        } else {
            if (mTransaction.getTotal() > 0) {
                new Confirm(mContext).open("YA", "TIDAK", "Batalkan Transaksi ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        transactionCloseCall();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            } else {
                new Confirm(mContext).open("YA", "TIDAK", "Refresh Transaksi ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        transactionCloseCall();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        }
    }

    /**
     * Posts the close request with no parameters; whatever transaction and cart list come back
     * replace the current ones. The payment flow calls it directly, skipping the prompt in
     * transactionClose.
     */
    public void transactionCloseCall() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/transaction_close/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);
                try {
                    JSONObject obj = new JSONObject(response_hasil);
                    String tx = obj.getString("transaction");
                    Transaction _mTransaction = new Transaction(tx);
                    String cl = obj.getString("cart_list");
                    JSONArray arr = new JSONArray(cl);
                    LinkedList<Cart> _mCartList = new LinkedList<>();
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            String c = arr.getString(i);
                            Cart cart = new Cart(c);

                            _mCartList.add(cart);
                        }
                    }

                    updateView(_mTransaction, _mCartList);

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
     * Adds a product by its uxid; the server replies with the whole transaction and cart.
     * categoryName is not sent: it only decides which picker reopens after the line is edited.
     */
    public void cartAddProduct(final Product item, String categoryName) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("product_uxid", item.getUxid());
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/cart_add_product/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);
                try {
                    JSONObject obj = new JSONObject(response_hasil);

                    try {
                        String tx = obj.getString("transaction");
                        Transaction _mTransaction = new Transaction(tx);
                        String cl = obj.getString("cart_list");
                        JSONArray arr = new JSONArray(cl);
                        LinkedList<Cart> _mCartList = new LinkedList<>();
                        // If several lines carry the product's uxid, the last one wins; with lines
                        // for products A, B, A the form edits the second A line.
                        Cart cart = null;
                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                String c = arr.getString(i);
                                Cart _cart = new Cart(c);

                                _mCartList.add(_cart);

                                if (_cart.getProductUxid().equals(item.getUxid())) {
                                    cart = _cart;
                                }
                            }

                            // The edit form opens only when the returned list contains the
                            // product. An empty list or no match opens no form, and the picker is
                            // not reopened.
                            if (cart != null) {
                                new RsellCartEditForm(mContext).open(cart, new RsellCartEditForm.OnEdit() {
                                    @Override
                                    public void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList) {
                                        // After the edit is saved the picker reopens, filtered the
                                        // same way, so the user can add the next product. The
                                        // pick-and-edit cycle continues until the picker is left
                                        // without a choice.
                                        updateView(mTransaction, mCartList);

                                        if (!TextUtils.isEmpty(categoryName)) {
                                            new ProductForRsellSelectModal(mContext).open(categoryName, new ProductForRsellSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product item) {
                                                    cartAddProduct(item, categoryName);
                                                }
                                            });
                                        } else {
                                            new ProductForRsellSelectModal(mContext).open(new ProductForRsellSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product item) {
                                                    cartAddProduct(item, "");
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }

                        // This runs right after the form opens, so the new line is already in the
                        // list behind the form; the form's own callback calls updateView again
                        // with the edited data.
                        updateView(_mTransaction, _mCartList);
                    } catch (JSONException e) {
                    }

                    // "message" is read in the outer try, so the toast appears even when the
                    // transaction part failed to parse; if there is no "message" key, no toast is
                    // shown.
                    String msg = obj.getString("message");
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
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
     * Camera-scan path. The message, error and cart parts are parsed in separate try blocks, so a
     * response carrying only a message or an error still produces its toast or sound.
     */
    public void cartAddBarcode(String productCode) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("product_code", productCode);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/cart_add_barcode/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);
                try {
                    JSONObject obj = new JSONObject(response_hasil);

                    try {
                        String msg = obj.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    try {
                        String err = obj.getString("error");
                        // Only the "NOT_FOUND" error plays the error sound; any other error value
                        // shows just the server message.
                        if (err.equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {
                    }

                    try {
                        String tx = obj.getString("transaction");
                        Transaction _mTransaction = new Transaction(tx);
                        String cl = obj.getString("cart_list");
                        JSONArray arr = new JSONArray(cl);
                        LinkedList<Cart> _mCartList = new LinkedList<>();
                        Cart cart = null;
                        // This setting decides how scanning continues: either stop to edit the
                        // scanned line, or go straight back to the scanner.
                        boolean editAfterScan = loginDetail.getEditAfterScan();
                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                String c = arr.getString(i);
                                Cart _cart = new Cart(c);

                                _mCartList.add(_cart);
                                // Codes are compared with exact, case-sensitive equality. playOk
                                // runs once for each matching line, so two lines with the same
                                // code play the sound twice.
                                if (_cart.getProductCode().equals(productCode)) {
                                    playOk();
                                    cart = _cart;
                                }
                            }

                            // In edit mode the scanner reopens 1000 ms after the edit form
                            // returns. If no line matched, no form opens and scanning stops there.
                            if (editAfterScan && cart != null) {
                                new RsellCartEditForm(mContext).open(cart, new RsellCartEditForm.OnEdit() {
                                    @Override
                                    public void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList) {
                                        updateView(mTransaction, mCartList);

                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                new BarcodeScanner(mContext).open("RsellActivity", new BarcodeScanner.OnScan() {
                                                    @Override
                                                    public void onComplete(String result) {
                                                        cartAddBarcode(result);
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }

                        updateView(_mTransaction, _mCartList);

                        // Without edit mode the scanner reopens 1000 ms after every response whose
                        // transaction and cart list parse, including responses with an error
                        // message, so scanning continues until the scanner is left.
                        if (!editAfterScan) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new BarcodeScanner(mContext).open("RsellActivity", new BarcodeScanner.OnScan() {
                                        @Override
                                        public void onComplete(String result) {
                                            cartAddBarcode(result);
                                        }
                                    });
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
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
     * Hardware-scanner path, called from dispatchKeyEvent. It uses the same endpoint and response
     * handling as cartAddBarcode, but first toasts the received code and never opens the camera
     * scanner afterwards. In edit mode a matching line still opens the edit form.
     */
    public void cartAddExtBarcode(String productCode) {
        Toast.makeText(mContext, productCode, Toast.LENGTH_LONG).show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("product_code", productCode);
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/cart_add_barcode/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);
                try {
                    JSONObject obj = new JSONObject(response_hasil);

                    try {
                        String msg = obj.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    try {
                        String err = obj.getString("error");
                        if (err.equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {
                    }

                    try {
                        String tx = obj.getString("transaction");
                        Transaction _mTransaction = new Transaction(tx);
                        String cl = obj.getString("cart_list");
                        JSONArray arr = new JSONArray(cl);
                        LinkedList<Cart> _mCartList = new LinkedList<>();
                        Cart cart = null;
                        boolean editAfterScan = loginDetail.getEditAfterScan();
                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                String c = arr.getString(i);
                                Cart _cart = new Cart(c);

                                _mCartList.add(_cart);
                                if (_cart.getProductCode().equals(productCode)) {
                                    playOk();
                                    cart = _cart;
                                }
                            }

                            if (editAfterScan && cart != null) {
                                new RsellCartEditForm(mContext).open(cart, new RsellCartEditForm.OnEdit() {
                                    @Override
                                    public void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList) {
                                        updateView(mTransaction, mCartList);
                                    }
                                });
                            }
                        }

                        updateView(_mTransaction, _mCartList);
                    } catch (JSONException e) {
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
     * Removes a line by its cart uxid; option() calls it only after the user confirms.
     */
    public void cartDelete(Cart item) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("cart_uxid", item.getUxid());
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/cart_delete/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);
                try {
                    JSONObject obj = new JSONObject(response_hasil);
                    String tx = obj.getString("transaction");
                    Transaction _mTransaction = new Transaction(tx);
                    String cl = obj.getString("cart_list");
                    JSONArray arr = new JSONArray(cl);
                    LinkedList<Cart> _mCartList = new LinkedList<>();
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            String c = arr.getString(i);
                            Cart cart = new Cart(c);

                            _mCartList.add(cart);
                        }
                    }

                    updateView(_mTransaction, _mCartList);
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
     * Sets the sale the return refers to, by that transaction's uxid. This is the only request
     * here that tells the user about a failed connection.
     */
    public void returnSet(Transaction item) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("transaction_uxid", item.getUxid());
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/transaction_return_set/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);

                try {
                    JSONObject obj = new JSONObject(response_hasil);
                    String tx = obj.getString("transaction");
                    Transaction _mTransaction = new Transaction(tx);
                    String cl = obj.getString("cart_list");
                    JSONArray arr = new JSONArray(cl);
                    LinkedList<Cart> _mCartList = new LinkedList<>();
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            String c = arr.getString(i);
                            Cart cart = new Cart(c);

                            _mCartList.add(cart);
                        }
                    }

                    updateView(_mTransaction, _mCartList);
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Sets the customer by uxid; the header's customer name is then taken from the returned
     * transaction, not from the chosen item.
     */
    public void customerSet(Customer item) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("customer_uxid", item.getUxid());
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/customer_set/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);

                try {
                    JSONObject obj = new JSONObject(response_hasil);
                    String tx = obj.getString("transaction");
                    Transaction _mTransaction = new Transaction(tx);
                    String cl = obj.getString("cart_list");
                    JSONArray arr = new JSONArray(cl);
                    LinkedList<Cart> _mCartList = new LinkedList<>();
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            String c = arr.getString(i);
                            Cart cart = new Cart(c);

                            _mCartList.add(cart);
                        }
                    }

                    updateView(_mTransaction, _mCartList);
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
     * Clears the customer with a parameter-free request; the returned transaction supplies the new
     * header values.
     */
    public void customerClear() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/rsell/customer_clear/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String response_hasil = new String(response);

                try {
                    JSONObject obj = new JSONObject(response_hasil);
                    String tx = obj.getString("transaction");
                    Transaction _mTransaction = new Transaction(tx);
                    String cl = obj.getString("cart_list");
                    JSONArray arr = new JSONArray(cl);
                    LinkedList<Cart> _mCartList = new LinkedList<>();
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            String c = arr.getString(i);
                            Cart cart = new Cart(c);

                            _mCartList.add(cart);
                        }
                    }

                    updateView(_mTransaction, _mCartList);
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
     * Payment chain: the cash form saves the payment, and updateView shows the result. The change
     * form then opens with the updated transaction. Printing from it uses the refreshed
     * mTransaction, and finishing closes the transaction on the server through
     * transactionCloseCall, not the activity.
     */
    private void paymentByCashSave() {
        new RsellPaymentByCashForm(mContext).open(mTransaction, new RsellPaymentByCashForm.OnUpdate() {
            @Override
            public void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList) {
                updateView(mTransaction, mCartList);

                new RsellPaymentChangeForm(mContext).open(mTransaction, new RsellPaymentChangeForm.OnForm() {
                    @Override
                    public void onPrintReceipt() {
                        printReceipt();
                    }

                    @Override
                    public void onFinish() {
                        transactionCloseCall();
                    }
                });
            }
        });
    }

    /**
     * Central update for every response. It stores the new state, rebuilds the header and list,
     * caches a snapshot, sets the footer buttons, checks the login marker and scrolls the list.
     */
    private void updateView(Transaction _mTransaction, LinkedList<Cart> _mCartList) {
        mTransaction = _mTransaction;
        mCartList = _mCartList;

        // The adapter is emptied before it is refilled, so the list matches the latest response
        // exactly and nothing is merged with earlier lines.
        rsellCartAdapter.clear();

        ((TextView) findViewById(R.id.txtTransactionStaf)).setText(mTransaction.getWorkerRealname());
        ((TextView) findViewById(R.id.txtTransactionNumber)).setText(mTransaction.getNumber());
        ((TextView) findViewById(R.id.txtTransactionDate)).setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        ((TextView) findViewById(R.id.txtTransactionCustomerRealname)).setText(mTransaction.getCustomerRealname());

        JSONArray array = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            Cart c = mCartList.get(i);
            rsellCartAdapter.add(c);

            // Each line is also serialized here, so the snapshot holds the same lines in the same
            // order as the adapter.
            array.put(c.toJSON());
        }

        ((TextView) findViewById(R.id.txtTransactionTotal)).setText(StringFunc.toRupiah(mTransaction.getTotal()));

        JSONObject obj = new JSONObject();
        try {
            obj.put("transaction", mTransaction.toJSON());
            obj.put("cart_list", array);
        } catch (JSONException e) {
        }
        // The snapshot is rewritten on every update, so transactionOpen() always starts from the
        // last state the screen showed.
        appPreferences.saveString("transaction_rsell_open_temp", obj.toString());

        // Footer states: status "OK" shows TUTUP with pay hidden; otherwise a positive total (say
        // 25000) shows BATAL with pay visible; a total of 0 shows REFRESH with pay hidden.
        if (mTransaction.getStatus().equals("OK")) {
            buttonClose.setText("TUTUP");
            buttonPay.setVisibility(View.GONE);
        } else if (mTransaction.getTotal() > 0) {
            buttonClose.setText("BATAL");
            buttonPay.setVisibility(View.VISIBLE);
        } else {
            buttonClose.setText("REFRESH");
            buttonPay.setVisibility(View.GONE);
        }

        // "false" is the marker loginAccountDetail stores when the server reports no login; a
        // missing preference defaults to it, so either case finishes the activity.
        String loginDetailString = appPreferences.getString("login_detail", "false");
        if (!loginDetailString.equals("false")) {
            loginDetail = new LoginDetail(loginDetailString);
        } else {
            finish();
        }

        // Scrolls toward the end of the list so the newest line is visible; with 3 lines the
        // target position is 3.
        listView.smoothScrollToPosition(rsellCartAdapter.getCount());
    }

    private void option(final Cart cart) {
        // The sheet is built from the sika_sheet_cart menu, and which is the id of the tapped menu
        // item, compared against R.id.edit and R.id.delete.
        new BottomSheet.Builder(this).title(cart.getProductName()).sheet(R.menu.sika_sheet_cart).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.edit) {
                    // Editing is allowed only for product types SERVICES, GOODS and PACK; any
                    // other type ignores the tap without a message.
                    if (cart.getProductType().equals("SERVICES") || cart.getProductType().equals("GOODS") || cart.getProductType().equals("PACK")) {
                        new RsellCartEditForm(mContext).open(cart, new RsellCartEditForm.OnEdit() {
                            @Override
                            public void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList) {
                                updateView(mTransaction, mCartList);
                            }
                        });
                    }
                } else if (which == R.id.delete) {
                    // Deletion has the same type restriction and asks for confirmation, naming the
                    // product, before cartDelete is sent.
                    if (cart.getProductType().equals("SERVICES") || cart.getProductType().equals("GOODS") || cart.getProductType().equals("PACK")) {
                        new Confirm(mContext).open("YA", "TIDAK", "Hapus produk " + cart.getProductName() + " dari daftar retur ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                cartDelete(cart);
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                    }
                }
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after the first load attempt, so resuming from another screen reloads the
        // cached and server state and checks the login again. A successful reload calls
        // loginAccountDetail as well, so the account request goes out twice.
        if (isReady) {
            transactionOpen();

            String loginDetailString = appPreferences.getString("login_detail", "false");
            if (!loginDetailString.equals("false")) {
                loginDetail = new LoginDetail(loginDetailString);
                loginAccountDetail();
            } else {
                // With no stored login the activity finishes before the user can do anything.
                finish();
            }
        }
    }

    public void printReceipt() {
        // The transaction and cart list are written to the "transaction" and "cart_list"
        // preferences before the message is sent, so they are already stored when the
        // PRINT/RECEIPT message goes out. They are written even when the total is 0.
        appPreferences.saveString("transaction", mTransaction.getString());

        JSONArray array = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            Cart c = mCartList.get(i);
            array.put(c.toJSON());
        }
        appPreferences.saveString("cart_list", array.toString());

        if (mTransaction.getTotal() > 0) {
            // The message carries only its type "PRINT" and name "RECEIPT"; no transaction data
            // travels in it.
            AppMessage appMessage = new AppMessage();
            appMessage.setType("PRINT");
            appMessage.setName("RECEIPT");
            AppMessageSender appMessageSender = new AppMessageSender(mContext);
            appMessageSender.send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar retur", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stored location, the FCM token, a fixed app_version value and the package name,
     * and updates the login from the reply. A "login_detail" of "false" stores the marker and
     * finishes the activity, and so does any network failure. A reply that cannot be parsed leaves
     * the stored login as it was.
     */
    private void loginAccountDetail() {
        String fcmToken = appPreferences.getString("FCM_TOKEN", "");
        String gpsLongitude = appPreferences.getString("GPS_LATITUDE", "0");
        String gpsLatitude = appPreferences.getString("GPS_LONGITUDE", "0");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("latitude", gpsLongitude);
        params.put("longitude", gpsLatitude);
        params.put("fcm_token", fcmToken);
        params.put("app_version", 149);
        params.put("app_package", mContext.getPackageName());
        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "retail-api.example/staf_api/account/account_detail/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String response_hasil = new String(response);

                try {
                    JSONObject obj = new JSONObject(response_hasil);
                    // getString returns the JSON text of an object value, so LoginDetail receives
                    // the whole object as a string.
                    String user = obj.getString("login_detail");
                    if (!user.equals("false")) {
                        loginDetail = new LoginDetail(user);
                        appPreferences.saveString("login_detail", loginDetail.getString());
                    } else {
                        appPreferences.saveString("login_detail", "false");
                        finish();
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                finish();
            }
        });
    }

    /**
     * Every key event passes through here. The character of each ACTION_DOWN is appended,
     * including the Enter that ends a code and keys with no character, for which getUnicodeChar
     * returns 0. The cleaning step at Enter then strips these.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A hardware barcode scanner types the code as key presses ending with Enter
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            char pressedKey = (char) event.getUnicodeChar();
            barcodeScan += pressedKey;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // While the transaction is "OK", scanned codes are dropped, though the buffer is still
            // cleared below.
            if (!mTransaction.getStatus().equals("OK")) {
                barcodeScan = StringFunc.removeNonAlphanumeric(barcodeScan);
                // After StringFunc.removeNonAlphanumeric, the code is trimmed and upper-cased;
                // "abc123" becomes "ABC123" before it is sent.
                barcodeScan = barcodeScan.trim().toUpperCase();
                if (!TextUtils.isEmpty(barcodeScan)) {
                    // Only one hardware code is sent per 1000 ms; a second code finished inside
                    // that window is lost.
                    if (!onScanBarcode) {
                        onScanBarcode = true;
                        cartAddExtBarcode(barcodeScan);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onScanBarcode = false;
                            }
                        }, 1000);
                    }
                }
            }

            // The buffer is cleared on every Enter, whatever the status, emptiness or debounce
            // result, so each code starts from an empty buffer.
            barcodeScan = "";
        }

        // Shortcut keys come in pairs: ALT_LEFT and MOVE_END run transactionClose with its usual
        // prompts, and this pair does not check the status first.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT) {
            transactionClose();
        }

        // ALT_RIGHT and PAGE_DOWN start the cash payment under the same rules as the pay button:
        // status not "OK" and getValue() > 0.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue() > 0) {
                    paymentByCashSave();
                }
            }
        }

        // SEARCH and CTRL_LEFT open the unfiltered product picker while the transaction is not
        // "OK".
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mTransaction.getStatus().equals("OK")) {
                new ProductForRsellSelectModal(mContext).open(new ProductForRsellSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product item) {
                        cartAddProduct(item, "");
                    }
                });
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new ProductForRsellSelectModal(mContext).open(new ProductForRsellSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product item) {
                        cartAddProduct(item, "");
                    }
                });
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
            transactionClose();
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue() > 0) {
                    paymentByCashSave();
                }
            }
        }

        // PAGE_UP opens the draft form under the same rules as the save menu's queue item.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue() > 0) {
                    new TransactionRsellDraftForm(mContext).open(mTransaction, new TransactionRsellDraftForm.OnDraft() {
                        @Override
                        public void onResponse(Transaction mTransaction, LinkedList<Cart> mCartList) {
                            updateView(mTransaction, mCartList);
                        }
                    });
                }
            }
        }

        // INSERT and CTRL_RIGHT open the customer picker while the transaction is not "OK".
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_INSERT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new CustomerSelectModal(mContext).open(new CustomerSelectModal.OnSelect() {
                    @Override
                    public void onClick(Customer item) {
                        customerSet(item);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new CustomerSelectModal(mContext).open(new CustomerSelectModal.OnSelect() {
                    @Override
                    public void onClick(Customer item) {
                        customerSet(item);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

        // The event is always passed to super and never consumed here, so focused views and
        // default key handling still receive it.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each call builds its own MediaPlayer from the ok.mp3 asset. The descriptor's offset and
     * length are passed because assets are read from inside the APK file.
     */
    private void playOk() {
        MediaPlayer mp = new MediaPlayer();

        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd("ok.mp3");
            mp.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            // setDataSource leaves the caller responsible for the descriptor, which may be closed
            // once that call returns.
            afd.close();

            // prepare() runs synchronously on the UI thread.
            mp.prepare(); // might take long! (for buffering, etc)

            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            // The player releases itself when playback ends, so overlapping calls each keep their
            // own player until it finishes.
            mp.setOnCompletionListener(MediaPlayer::release);

            mp.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            mp.release();
        } catch (IOException e) {
            mp.release();
            e.printStackTrace();
        }
    }

    /**
     * Same playback steps as playOk, using error.mp3; the scan handlers play it when the server
     * answers "NOT_FOUND".
     */
    private void playError() {
        MediaPlayer mp = new MediaPlayer();

        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd("error.mp3");
            mp.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();

            mp.prepare(); // might take long! (for buffering, etc)

            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.setOnCompletionListener(MediaPlayer::release);

            mp.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            mp.release();
        } catch (IOException e) {
            mp.release();
            e.printStackTrace();
        }
    }
}
