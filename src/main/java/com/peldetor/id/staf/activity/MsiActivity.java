/*
 * Drives one server-held stock transaction from an Android screen. Each user action posts a form
 * request to the staf_api backend using the saved session cookies: choosing or clearing a source
 * outlet, adding products from a picker, a camera scan or a keyboard-style hardware scanner,
 * editing or deleting a line, queueing, saving or closing. Every one of these handlers then parses
 * a reply that carries a "transaction" object and a "cart_list" array, and hands them to
 * updateView. updateView replaces the shared state, refills the list, caches the pair in
 * preferences and sets the bottom buttons. On creation the cached pair is shown first and then
 * replaced by the server's load reply, which also triggers an account-detail refresh. A
 * transaction status of "OK" turns off the editing paths in menus, list taps and key shortcuts.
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
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import com.peldetor.id.staf.adapter.MsiCartAdapter;
import com.peldetor.id.staf.controller.MsiCartEditSimpleForm;
import com.peldetor.id.staf.controller.MsiDataDraftPage;
import com.peldetor.id.staf.controller.MsiDataOkPage;
import com.peldetor.id.staf.controller.OtlSelectModal;
import com.peldetor.id.staf.controller.ProductGoodsSelectModal;
import com.peldetor.id.staf.controller.TransactionMsiDraftForm;
import com.peldetor.id.staf.controller.TransactionMsiNoteForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Otl;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mybottomsheet.BottomSheet;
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
 * Request and screen state are shared through the fields below. Network callbacks run on the main
 * thread, as the async HTTP client delivers them to the looper that created it, so they can touch
 * views and fields directly.
 */
public class MsiActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. It serves as the context for dialogs, pickers, toasts,
     * preferences and each request's persistent cookie store.
     */
    Context mContext;
    /**
     * Starts as a default-constructed Transaction so that the getters and getStatus() checks in
     * onCreate have an object to read before any reply arrives. After that only updateView
     * replaces it, with the server's or the cache's version.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Replaced by reference in updateView. The adapter is built over its own separate list and is
     * refilled item by item, so changing this list alone does not change what is shown.
     */
    LinkedList<Cart> mCartList = new LinkedList<Cart>();

    TextView txtTransactionStaf;
    TextView txtTransactionNumber;
    TextView txtTransactionDate;
    TextView txtTransactionMutasiOutlet;

    MsiCartAdapter msiCartAdapter;
    ListView listView;
    Button buttonClose;
    Button buttonQsave;

    AppPreferences appPreferences;
    /**
     * False until the first transactionOpen() or transactionOpen(uxid) reply arrives, whether it
     * succeeds or fails. While false, load requests do not switch the spinner on and onResume
     * skips its reload. That keeps the onResume that follows onCreate from normally starting a
     * second load.
     */
    boolean isReady = false;
    /**
     * True between onStart and onStop.
     */
    boolean isRunning = false;

    /**
     * Built from the "login_detail" preference and replaced on each account refresh. Its
     * getEditAfterScan() flag, read when a scan reply arrives, decides whether a matching line
     * opens the edit form.
     */
    LoginDetail loginDetail;
    ProgressView progressView;
    /**
     * Holds the partial wake lock taken by keepScreen(true) until keepScreen(false) releases it.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Collects one character per key-down event in dispatchKeyEvent. It is emptied on every ENTER,
     * whether or not the text was sent.
     */
    String barcodeScan = "";
    /**
     * Set to true when an external scan is sent and reset by a handler one second later. An ENTER
     * inside that window sends nothing, but the buffer is still cleared.
     */
    boolean onScanBarcode = false;

    /**
     * Only defers to the superclass. The toolbar's navigation listener handles the up arrow itself
     * by finishing the activity, so no item is handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_msi_activity);
        mContext = this;
        appPreferences = new AppPreferences(mContext);

        // An empty default is passed to LoginDetail as it is. updateView and onResume read the
        // same key with a "false" default and finish the activity when it is missing.
        String login_detail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail);

        setTitle("Mutasi Stok Masuk");
        // On API level 35 and above apps are drawn edge to edge. The root content view is
        // therefore padded by the system bar insets so the toolbar and bottom buttons sit clear of
        // the status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                    (v, insets) -> {
                        int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                        int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                        // Horizontal padding is kept as laid out, and only the top and bottom come
                        // from the bars. Returning the insets without consuming them lets child
                        // views still receive them.
                        v.setPadding(v.getPaddingLeft(), topInset, v.getPaddingRight(), bottomInset);
                        return insets;
                    }
            );
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow. The click is routed to the navigation listener below, which finishes
        // the activity rather than going through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressView = (ProgressView) findViewById(R.id.progressView);

        // The four header texts are first filled from the default transaction. updateView writes
        // the same four fields again each time a reply or the cache is applied.
        txtTransactionStaf = (TextView) findViewById(R.id.txtTransactionStaf);
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());

        txtTransactionNumber = (TextView) findViewById(R.id.txtTransactionNumber);
        txtTransactionNumber.setText(mTransaction.getNumber());

        txtTransactionDate = (TextView) findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));

        txtTransactionMutasiOutlet = (TextView) findViewById(R.id.txtTransactionMutasiOutlet);
        txtTransactionMutasiOutlet.setText(mTransaction.getSupplierRealname());

        // The popup is built once and its items are rebuilt on each tap of the outlet button. The
        // listener branches on the item's value string, because every item uses id 1 and actionId
        // cannot tell them apart. Picking an outlet in OtlSelectModal forwards it to otlSet, and
        // the clear item calls otlClear.
        final MyPopup myPopupOtl = new MyPopup(mContext);
        myPopupOtl.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("otl_select")) {
                    OtlSelectModal otlSelectModal = new OtlSelectModal(mContext);
                    otlSelectModal.open(new OtlSelectModal.OnSelect() {
                        @Override
                        public void onClick(Otl otl) {
                            otlSet(otl);
                        }
                    });
                }
                if (value.equals("otl_clear")) {
                    otlClear();
                }
            }
        });

        ImageButton buttonOutlet = (ImageButton) findViewById(R.id.buttonOutlet);
        buttonOutlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is cleared before the status check. With status "OK" it stays empty
                // and is never shown, so the button does nothing.
                myPopupOtl.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem select = new MyPopupItem(1, "otl_select", "Pilih Outlet Asal");
                    myPopupOtl.addMyPopupItem(select);

                    MyPopupItem clear = new MyPopupItem(1, "otl_clear", "Hapus Outlet Asal");
                    myPopupOtl.addMyPopupItem(clear);
                    myPopupOtl.show(v);
                }
            }
        });

        // Offers two ways to add a line: the product picker, whose choice goes to cartAddProduct
        // with no category, or the camera scanner, whose result goes to cartAddBarcode. The
        // scanner path can reopen the scanner by itself after each reply.
        final MyPopup myPopupCart = new MyPopup(mContext);
        myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("cart_add_product")) {
                    ProductGoodsSelectModal productGoodsSelectModal = new ProductGoodsSelectModal(mContext);
                    productGoodsSelectModal.open(new ProductGoodsSelectModal.OnSelect() {
                        @Override
                        public void onClick(Product product) {
                            cartAddProduct(product, "");
                        }
                    });
                }
                if (value.equals("cart_add_barcode")) {
                    // Without camera permission the scanner is not opened and only the permission
                    // helper runs, so the user has to pick the scan item again afterwards.
                    if (PermissionUtils.isPermissionCamera(mContext)) {
                        BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                        barcodeScanner.open("MsiActivity", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String barcode) {
                                cartAddBarcode(barcode);
                            }
                        });
                    } else {
                        PermissionUtils.openPermissionCamera(mContext);
                    }
                }
            }
        });

        ImageButton buttonCart = (ImageButton) findViewById(R.id.buttonCart);
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupCart.clear();
                // Same gate as the outlet button: with status "OK" nothing is added and nothing is
                // shown.
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem product = new MyPopupItem(1, "cart_add_product", "Pilih Produk");
                    myPopupCart.addMyPopupItem(product);

                    MyPopupItem camera = new MyPopupItem(1, "cart_add_barcode", "Scan Camera Barcode");
                    myPopupCart.addMyPopupItem(camera);
                    myPopupCart.show(v);
                }
            }
        });

        // The note editor has no status check, so it can be opened on an "OK" transaction as well.
        // The form receives mTransaction and reports the resulting transaction and lines back
        // through updateView.
        final MyPopup myPopupEdit = new MyPopup(mContext);
        myPopupEdit.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("edit_note")) {

                    TransactionMsiNoteForm transactionMsiNoteForm = new TransactionMsiNoteForm(mContext);
                    transactionMsiNoteForm.edit(mTransaction, new TransactionMsiNoteForm.OnNote() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
            }
        });
        ImageButton buttonEdit = (ImageButton) findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupEdit.clear();
                MyPopupItem note = new MyPopupItem(1, "edit_note", "Edit Catatan Mutasi");
                myPopupEdit.addMyPopupItem(note);
                myPopupEdit.show(v);
            }
        });

        // Both report entries open a list page, and the chosen transaction is loaded by its uxid
        // through transactionOpen(uxid). That reply then becomes the current transaction on this
        // screen.
        final MyPopup myPopupReport = new MyPopup(mContext);
        myPopupReport.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("msi_transaction_draft")) {
                    MsiDataDraftPage msiDataDraftPage = new MsiDataDraftPage(mContext);
                    msiDataDraftPage.open(new MsiDataDraftPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transaction) {
                            transactionOpen(transaction.getUxid());
                        }
                    });
                }
                if (value.equals("msi_transaction_ok")) {
                    MsiDataOkPage msiDataOkPage = new MsiDataOkPage(mContext);
                    msiDataOkPage.open(new MsiDataOkPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transaction) {
                            transactionOpen(transaction.getUxid());
                        }
                    });
                }
            }
        });
        ImageButton buttonReport = (ImageButton) findViewById(R.id.buttonReport);
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupReport.clear();
                MyPopupItem ok = new MyPopupItem(1, "msi_transaction_draft", "Data Antrian");
                myPopupReport.addMyPopupItem(ok);
                MyPopupItem draft = new MyPopupItem(1, "msi_transaction_ok", "Data Mutasi");
                myPopupReport.addMyPopupItem(draft);
                myPopupReport.show(v);
            }
        });

        // Every item in this popup needs mTransaction.getValue() > 0; otherwise a toast is shown
        // and nothing else happens. "draft" opens the queue form and hands its reply to
        // updateView. "close" goes through transactionClose.
        final MyPopup myPopupSave = new MyPopup(mContext);
        myPopupSave.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (mTransaction.getValue() > 0) {
                    if (value.equals("draft")) {

                        TransactionMsiDraftForm transactionMsiDraftForm = new TransactionMsiDraftForm(mContext);
                        transactionMsiDraftForm.open(mTransaction, new TransactionMsiDraftForm.OnDraft() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    }
                    if (value.equals("close")) {
                        transactionClose();
                    }
                } else {
                    String error = "Belum ada daftar item mutasi";
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status decides the single item offered. "OK" gets only "close", and any other
                // status gets only "draft". The value check in the listener still applies to both.
                if (mTransaction.getStatus().equals("OK")) {
                    myPopupSave.clear();
                    MyPopupItem close = new MyPopupItem(1, "close", "Tutup Transaksi");
                    myPopupSave.addMyPopupItem(close);
                    myPopupSave.show(v);
                } else {
                    myPopupSave.clear();

                    MyPopupItem draft = new MyPopupItem(1, "draft", "Simpan ke Antrian");
                    myPopupSave.addMyPopupItem(draft);
                    myPopupSave.show(v);
                }
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with its own empty list. updateView is what fills it, from the cache
        // or from a reply.
        msiCartAdapter = new MsiCartAdapter(mContext, R.layout.sika_a_msi_cart_adapter,
                new LinkedList<Cart>());
        listView.setAdapter(msiCartAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cart cart = msiCartAdapter.getItem(position);
                // Line options are only offered while the status is not "OK". The adapter lookup
                // above runs either way.
                if (!mTransaction.getStatus().equals("OK")) {
                    option(cart);
                }
            }
        });

        buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is set in updateView ("TUTUP", "BATAL" or "REFRESH"), but every
                // label leads to the same transactionClose flow.
                transactionClose();
            }
        });

        buttonQsave = (Button) findViewById(R.id.buttonQsave);
        buttonQsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the ALT_RIGHT and PAGE_DOWN shortcuts: a positive value and a
                // status other than "OK".
                if (mTransaction.getValue() > 0 && !mTransaction.getStatus().equals("OK")) {
                    mutasiSave();
                }
            }
        });
        // Initial visibility is computed from the default transaction. updateView recomputes it
        // from real data on every refresh.
        buttonQsave.setVisibility(View.GONE);
        if (mTransaction.getStatus().equals("OK")) {
            buttonQsave.setVisibility(View.GONE);
        } else {
            if (mTransaction.getValue() > 0) {
                buttonQsave.setVisibility(View.VISIBLE);
            }
        }

        // The load is started before the screen lock is taken. The cached transaction, if any, is
        // drawn synchronously inside transactionOpen() before its request goes out.
        transactionOpen();
        keepScreen(true);
    }

    /**
     * Loads a specific transaction chosen from a report page by posting its uxid to
     * transaction_open. The reply becomes the current transaction. Unlike transactionOpen() it
     * does not refresh the account detail afterwards.
     */
    public void transactionOpen(String uxid) {
        AsyncHttpClient client = new AsyncHttpClient();

        // The cookie store persists cookies across app runs, so each request reuses the session
        // cookie set at login. A new client is created per call but shares that store.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("transaction_uxid", uxid);

        // The "protocolHost" preference is placed in front of the host and path. With the default
        // value the request is made as https.
        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/transaction_open/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The spinner is switched on only after the first load has finished, so a
                // report-triggered reload shows it but the initial one does not turn it on here.
                if (isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isReady = true;
                progressView.setVisibility(View.GONE);
                // The reply bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    // Both keys are read with getString, which returns the text of a nested object
                    // or array, and that text is parsed again. A missing key or malformed JSON
                    // jumps to the empty catch, so the screen keeps its previous state.
                    String transaction = responseObj.getString("transaction");
                    Transaction transaction1 = new Transaction(transaction);
                    String carts_data = responseObj.getString("cart_list");
                    JSONArray carts_array = new JSONArray(carts_data);
                    LinkedList<Cart> carts = new LinkedList<Cart>();
                    // The length check only guards the loop. An empty "cart_list" still reaches
                    // updateView as an empty list and clears every line on screen.
                    if (carts_array.length() > 0) {
                        for (int i = 0; i < carts_array.length(); i++) {
                            String v = carts_array.getString(i);
                            Cart cart = new Cart(v);
                            carts.add(cart);
                        }
                    }
                    updateView(transaction1, carts);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Works in two steps. It first draws the cached copy kept by updateView so the screen is
     * filled at once, then asks the server for the current transaction, which replaces that copy
     * when it arrives.
     */
    public void transactionOpen() {

        // Load
        String transaction_load = appPreferences.getString("transaction_msi_open_temp", "");
        // An empty value means nothing has been cached yet, so only the network step runs. A cache
        // that does not parse is skipped silently.
        if (!TextUtils.isEmpty(transaction_load)) {
            try {
                JSONObject responseObj = new JSONObject(transaction_load);
                String transaction = responseObj.getString("transaction");
                Transaction transaction1 = new Transaction(transaction);
                String carts_data = responseObj.getString("cart_list");
                JSONArray carts_array = new JSONArray(carts_data);
                LinkedList<Cart> carts = new LinkedList<Cart>();
                if (carts_array.length() > 0) {
                    for (int i = 0; i < carts_array.length(); i++) {
                        String v = carts_array.getString(i);
                        Cart cart = new Cart(v);
                        carts.add(cart);
                    }
                }
                updateView(transaction1, carts);
            } catch (JSONException e) {
            }
        }

        // No parameters are sent, so the server picks the transaction from the session cookie.
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/transaction_load/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isReady = true;
                progressView.setVisibility(View.GONE);
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    String transaction = responseObj.getString("transaction");
                    Transaction transaction1 = new Transaction(transaction);
                    String carts_data = responseObj.getString("cart_list");
                    JSONArray carts_array = new JSONArray(carts_data);
                    LinkedList<Cart> carts = new LinkedList<Cart>();
                    if (carts_array.length() > 0) {
                        for (int i = 0; i < carts_array.length(); i++) {
                            String v = carts_array.getString(i);
                            Cart cart = new Cart(v);
                            carts.add(cart);
                        }
                    }
                    updateView(transaction1, carts);
                } catch (JSONException e) {
                }
                // Runs after every successful reply, even one whose JSON could not be parsed,
                // because it sits outside the try. A failed request skips it.
                loginAccountDetail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With status "OK" the close request is sent at once. Otherwise a confirmation comes first,
     * and its question depends on getTotal(): above zero it asks about cancelling and removing
     * every line, at zero it asks about refreshing. Both "YA" answers end in the same
     * transactionCloseCall, and "TIDAK" does nothing.
     */
    public void transactionClose() {
        if (mTransaction.getStatus().equals("OK")) {
            transactionCloseCall();
        } else {
            if (mTransaction.getTotal() > 0) {
                Confirm confirm = new Confirm(mContext);
                confirm.open("YA", "TIDAK", "Yakin ingin membatalkan mutasi dan menghapus semua item mutasi ?", new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        transactionCloseCall();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            } else {
                Confirm confirm = new Confirm(mContext);
                confirm.open("YA", "TIDAK", "Refresh mutasi ?", new Confirm.OnConfirm() {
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
     * Posts to transaction_close with no parameters, relying on the session. Whatever transaction
     * and lines the server returns become the screen's state.
     */
    public void transactionCloseCall() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/transaction_close/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String raw = new String(responseBody);
                // Parsing is split into two steps. Invalid JSON prints a stack trace and returns.
                // Valid JSON that lacks a key is dropped silently, and in both cases the view is
                // left as it was.
                JSONObject responseObj;
                try {
                    responseObj = new JSONObject(raw);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String transaction = responseObj.getString("transaction");
                    Transaction transaction1 = new Transaction(transaction);
                    String carts_data = responseObj.getString("cart_list");
                    JSONArray carts_array = new JSONArray(carts_data);
                    LinkedList<Cart> carts = new LinkedList<Cart>();
                    if (carts_array.length() > 0) {
                        for (int i = 0; i < carts_array.length(); i++) {
                            String v = carts_array.getString(i);
                            Cart cart = new Cart(v);
                            carts.add(cart);
                        }
                    }
                    updateView(transaction1, carts);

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
     * Adds a product by its uxid. When the reply contains a line for that product, the line is
     * opened in the edit form, and after a save or delete the product picker opens again. Each
     * pick calls back into this method, so the user can add product after product. A non-empty
     * category_name reopens the picker for that category and is passed along each time; an empty
     * one reopens the full picker.
     */
    public void cartAddProduct(Product product, String category_name) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("product_uxid", product.getUxid());

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/cart_add_product/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    try {
                        String transaction = responseObj.getString("transaction");
                        Transaction transaction1 = new Transaction(transaction);
                        String carts_data = responseObj.getString("cart_list");
                        JSONArray carts_array = new JSONArray(carts_data);
                        LinkedList<Cart> carts = new LinkedList<Cart>();
                        // The loop does not stop at the first match, so if several lines share the
                        // product's uxid the last one is edited.
                        Cart cart1 = null;
                        if (carts_array.length() > 0) {
                            for (int i = 0; i < carts_array.length(); i++) {
                                String v = carts_array.getString(i);
                                Cart cart = new Cart(v);
                                carts.add(cart);
                                if (cart.getProductUxid().equals(product.getUxid())) {
                                    cart1 = cart;
                                }
                            }
                            // This check sits inside the length test, so an empty "cart_list"
                            // never opens the form and the picker chain ends there.
                            if (cart1 != null) {
                                MsiCartEditSimpleForm msiCartEditSimpleForm = new MsiCartEditSimpleForm(mContext);
                                msiCartEditSimpleForm.open(cart1, new MsiCartEditSimpleForm.OnEdit() {
                                    @Override
                                    public void onSave(Transaction transaction2, LinkedList<Cart> carts) {
                                        updateView(transaction2, carts);
                                        if (!TextUtils.isEmpty(category_name)) {
                                            ProductGoodsSelectModal productGoodsSelectModal = new ProductGoodsSelectModal(mContext);
                                            productGoodsSelectModal.open(category_name, new ProductGoodsSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, category_name);
                                                }
                                            });
                                        } else {
                                            ProductGoodsSelectModal productGoodsSelectModal = new ProductGoodsSelectModal(mContext);
                                            productGoodsSelectModal.open(new ProductGoodsSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, "");
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onDelete(Transaction transaction2, LinkedList<Cart> carts) {
                                        updateView(transaction2, carts);
                                        if (!TextUtils.isEmpty(category_name)) {
                                            ProductGoodsSelectModal productGoodsSelectModal = new ProductGoodsSelectModal(mContext);
                                            productGoodsSelectModal.open(category_name, new ProductGoodsSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, category_name);
                                                }
                                            });
                                        } else {
                                            ProductGoodsSelectModal productGoodsSelectModal = new ProductGoodsSelectModal(mContext);
                                            productGoodsSelectModal.open(new ProductGoodsSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, "");
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                        // Runs right after the form is opened, without waiting for it, so the new
                        // line is on screen while the form is up. The form's callback later
                        // replaces this state with its own reply.
                        updateView(transaction1, carts);
                    } catch (JSONException e) {
                    }

                    // The toast is read in the outer try, so a failure in the inner block above
                    // does not stop the message. A reply with no "message" key shows no toast.
                    String message = responseObj.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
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
     * Handles a camera scan by posting the code as product_code to cart_add_barcode. Besides
     * updating the lines it plays sounds and, depending on settings, reopens the scanner so
     * scanning continues in a loop.
     */
    public void cartAddBarcode(String barcode) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("product_code", barcode);

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/cart_add_barcode/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    // The "message" and "error" keys each have their own try, so either can be
                    // missing without stopping the steps after them. Only an error equal to
                    // "NOT_FOUND" plays the error sound.
                    try {
                        String message = responseObj.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    try {
                        String error = responseObj.getString("error");
                        if (error.equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {
                    }

                    // Unlike the keys above, a missing "transaction" or "cart_list" jumps to the
                    // outer catch. No updateView runs and the scanner is not reopened, which ends
                    // the scan loop.
                    String transaction = responseObj.getString("transaction");
                    Transaction transaction1 = new Transaction(transaction);
                    String carts_data = responseObj.getString("cart_list");
                    JSONArray carts_array = new JSONArray(carts_data);
                    LinkedList<Cart> carts = new LinkedList<Cart>();

                    // Read from the login detail as it stands when the reply arrives, so an
                    // account refresh that lands between scans takes effect on the next reply.
                    final boolean edit_after_scan = loginDetail.getEditAfterScan();
                    Cart cart1 = null;
                    if (carts_array.length() > 0) {
                        for (int i = 0; i < carts_array.length(); i++) {
                            String v = carts_array.getString(i);
                            Cart cart = new Cart(v);
                            carts.add(cart);
                            // Matching is an exact string comparison with the scanned text. The ok
                            // sound plays once for each line whose product code matches, and the
                            // last such line is the one edited.
                            if (cart.getProductCode().equals(barcode)) {
                                playOk();
                                cart1 = cart;
                            }
                        }
                        // With the flag on, the scanner reopens only after the edit form reports a
                        // save or delete. If no line matches, for example after a NOT_FOUND reply,
                        // or the list is empty, no form opens and the loop stops. With the flag
                        // off, the block after updateView reopens it instead.
                        if (edit_after_scan) {
                            if (cart1 != null) {

                                MsiCartEditSimpleForm msiCartEditSimpleForm = new MsiCartEditSimpleForm(mContext);
                                msiCartEditSimpleForm.open(cart1, new MsiCartEditSimpleForm.OnEdit() {
                                    @Override
                                    public void onSave(Transaction transaction, LinkedList<Cart> carts) {
                                        updateView(transaction, carts);
                                        // The scanner is reopened from a handler on the main
                                        // looper one second (1000 ms) after the form's reply has
                                        // been applied.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                                                barcodeScanner.open("MsiActivity", new BarcodeScanner.OnScan() {
                                                    @Override
                                                    public void onComplete(String barcode) {
                                                        cartAddBarcode(barcode);
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onDelete(Transaction transaction, LinkedList<Cart> carts) {
                                        updateView(transaction, carts);
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                                                barcodeScanner.open("MsiActivity", new BarcodeScanner.OnScan() {
                                                    @Override
                                                    public void onComplete(String barcode) {
                                                        cartAddBarcode(barcode);
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }
                    }
                    // Applied before any form callback. The form, once closed, replaces this state
                    // again with its own reply.
                    updateView(transaction1, carts);
                    // With the flag off, the scanner reopens one second after every reply that
                    // parsed, including a NOT_FOUND one. For example, scanning an unknown code
                    // plays the error sound, refreshes the list and shows the scanner again a
                    // second later.
                    if (!edit_after_scan) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BarcodeScanner barcodeScanner = new BarcodeScanner(mContext);
                                barcodeScanner.open("MsiActivity", new BarcodeScanner.OnScan() {
                                    @Override
                                    public void onComplete(String barcode) {
                                        cartAddBarcode(barcode);
                                    }
                                });
                            }
                        }, 1000);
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
     * Handles codes typed in by a hardware scanner through dispatchKeyEvent. It first toasts the
     * raw code, then sends the same request as cartAddBarcode. The reply is handled in the same
     * way except that the camera scanner is never opened. With edit-after-scan on, a matching line
     * still opens the edit form.
     */
    public void cartAddExtBarcode(String barcode) {

        Toast.makeText(mContext, barcode, Toast.LENGTH_LONG).show();

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("product_code", barcode);

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/cart_add_barcode/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    try {
                        String message = responseObj.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    try {
                        String error = responseObj.getString("error");
                        if (error.equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {
                    }

                    String transaction = responseObj.getString("transaction");
                    Transaction transaction1 = new Transaction(transaction);
                    String carts_data = responseObj.getString("cart_list");
                    JSONArray carts_array = new JSONArray(carts_data);
                    LinkedList<Cart> carts = new LinkedList<Cart>();

                    final boolean edit_after_scan = loginDetail.getEditAfterScan();
                    Cart cart1 = null;
                    if (carts_array.length() > 0) {
                        for (int i = 0; i < carts_array.length(); i++) {
                            String v = carts_array.getString(i);
                            Cart cart = new Cart(v);
                            carts.add(cart);
                            if (cart.getProductCode().equals(barcode)) {
                                playOk();
                                cart1 = cart;
                            }
                        }
                        if (edit_after_scan) {
                            if (cart1 != null) {

                                MsiCartEditSimpleForm msiCartEditSimpleForm = new MsiCartEditSimpleForm(mContext);
                                msiCartEditSimpleForm.open(cart1, new MsiCartEditSimpleForm.OnEdit() {
                                    @Override
                                    public void onSave(Transaction transaction, LinkedList<Cart> carts) {
                                        updateView(transaction, carts);
                                    }

                                    @Override
                                    public void onDelete(Transaction transaction, LinkedList<Cart> carts) {
                                        updateView(transaction, carts);
                                    }
                                });
                            }
                        }
                    }
                    updateView(transaction1, carts);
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
     * Removes one line by its uxid. It is reached only after the delete confirmation in option(),
     * and the reply's transaction and lines replace the screen state.
     */
    public void cartDelete(Cart cart) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("cart_uxid", cart.getUxid());

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/cart_delete/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    String transaction = responseObj.getString("transaction");
                    Transaction transaction1 = new Transaction(transaction);
                    String carts_data = responseObj.getString("cart_list");
                    JSONArray carts_array = new JSONArray(carts_data);
                    LinkedList<Cart> carts = new LinkedList<Cart>();
                    if (carts_array.length() > 0) {
                        for (int i = 0; i < carts_array.length(); i++) {
                            String v = carts_array.getString(i);
                            Cart cart = new Cart(v);
                            carts.add(cart);
                        }
                    }
                    updateView(transaction1, carts);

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
     * Sets the source outlet by posting its uxid to otl_set. The transaction part and the
     * "message" toast are parsed in separate tries, so either can fail without blocking the other.
     */
    public void otlSet(Otl otl) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("otl_uxid", otl.getUxid());

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/otl_set/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    try {
                        String transaction = responseObj.getString("transaction");
                        Transaction transaction1 = new Transaction(transaction);
                        String carts_data = responseObj.getString("cart_list");
                        JSONArray carts_array = new JSONArray(carts_data);
                        LinkedList<Cart> carts = new LinkedList<Cart>();
                        if (carts_array.length() > 0) {
                            for (int i = 0; i < carts_array.length(); i++) {
                                String v = carts_array.getString(i);
                                Cart cart = new Cart(v);
                                carts.add(cart);
                            }
                        }
                        updateView(transaction1, carts);
                    } catch (JSONException e) {
                    }

                    String message = responseObj.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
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
     * Clears the source outlet. It posts no parameters, so the session decides which transaction
     * is changed, and the reply is applied like any other.
     */
    public void otlClear() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/msi/otl_clear/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    String transaction = responseObj.getString("transaction");
                    Transaction transaction1 = new Transaction(transaction);
                    String carts_data = responseObj.getString("cart_list");
                    JSONArray carts_array = new JSONArray(carts_data);
                    LinkedList<Cart> carts = new LinkedList<Cart>();
                    if (carts_array.length() > 0) {
                        for (int i = 0; i < carts_array.length(); i++) {
                            String v = carts_array.getString(i);
                            Cart cart = new Cart(v);
                            carts.add(cart);
                        }
                    }
                    updateView(transaction1, carts);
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
     * Asks for confirmation, then posts to mutasi_save with no parameters. The server finds the
     * transaction through the session, and its reply and message are applied in the same way as
     * otlSet. Answering "TIDAK" sends nothing.
     */
    private void mutasiSave() {

        Confirm confirm = new Confirm(mContext);
        confirm.open("YA", "TIDAK", "Yakin ingin menyimpan mutasi stok masuk ?", new Confirm.OnConfirm() {
            @Override
            public void onYes() {

                AsyncHttpClient client = new AsyncHttpClient();

                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                client.setCookieStore(myCookieStore);
                RequestParams rp = new RequestParams();

                String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
                String url = baseUrl + "backend.example/staf_api/msi/mutasi_save/";
                client.post(url, rp, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressView.setVisibility(View.GONE);
                        String raw = new String(responseBody);
                        try {
                            JSONObject responseObj = new JSONObject(raw);
                            try {
                                String transaction = responseObj.getString("transaction");
                                Transaction transaction1 = new Transaction(transaction);
                                String carts_data = responseObj.getString("cart_list");
                                JSONArray carts_array = new JSONArray(carts_data);
                                LinkedList<Cart> carts = new LinkedList<Cart>();
                                if (carts_array.length() > 0) {
                                    for (int i = 0; i < carts_array.length(); i++) {
                                        String v = carts_array.getString(i);
                                        Cart cart = new Cart(v);
                                        carts.add(cart);
                                    }
                                }
                                updateView(transaction1, carts);
                            } catch (JSONException e) {
                            }

                            String message = responseObj.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        progressView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Every reply and the cache pass through here. It swaps in the new transaction and lines,
     * redraws the header and list, writes the cache, sets the bottom buttons, refreshes the login
     * detail and scrolls to the end. It must run on the main thread, because it touches views.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> carts) {
        mTransaction = transaction;
        mCartList = carts;

        // The adapter is emptied before the new lines are added, so the list always mirrors the
        // given list and never accumulates lines from earlier replies.
        msiCartAdapter.clear();

        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionMutasiOutlet.setText(mTransaction.getSupplierRealname());

        for (int i = 0; i < mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            msiCartAdapter.add(cart);
        }

        // Writes the same shape the server sends, with "transaction" and "cart_list" keys.
        // transactionOpen() reads both keys with getString and parses the text again, so the cache
        // reloads through the same code as a reply.
        JSONArray args = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            args.put(mCartList.get(i).toJSON());
        }

        JSONObject transaction_load_data = new JSONObject();
        try {
            transaction_load_data.put("transaction", mTransaction.toJSON());
            transaction_load_data.put("cart_list", args);
        } catch (JSONException e) {
        }

        appPreferences.saveString("transaction_msi_open_temp", transaction_load_data.toString());

        // Button states by case: status "OK" gives "TUTUP" with quick save hidden; another status
        // with a total above zero gives "BATAL" with quick save shown; a total of zero gives
        // "REFRESH" with quick save hidden.
        if (mTransaction.getStatus().equals("OK")) {
            buttonClose.setText("TUTUP");
            buttonQsave.setVisibility(View.GONE);
        } else {
            if (mTransaction.getTotal() > 0) {
                buttonClose.setText("BATAL");

                buttonQsave.setVisibility(View.VISIBLE);
            } else {
                buttonClose.setText("REFRESH");

                buttonQsave.setVisibility(View.GONE);
            }
        }

        // Here a missing key defaults to "false", unlike onCreate's empty default, so with no
        // stored login the activity finishes. While a login is stored, a positive getValue() shows
        // quick save again even when the total check above hid it.
        String login_detail = appPreferences.getString("login_detail", "false");
        if (!login_detail.equals("false")) {
            loginDetail = new LoginDetail(login_detail);

            if (mTransaction.getStatus().equals("OK")) {
                buttonQsave.setVisibility(View.GONE);
            } else {
                if (mTransaction.getValue() > 0) {
                    buttonQsave.setVisibility(View.VISIBLE);
                }
            }
        } else {
            finish();
        }
        // The adapter's count is one past the last index, so this scrolls to the bottom of the
        // list.
        listView.smoothScrollToPosition(msiCartAdapter.getCount());
    }

    /**
     * Shows a bottom sheet titled with the product name, using the items of
     * R.menu.sika_sheet_cart. The clicked item's id selects the action. Edit opens the line form
     * and applies its reply. Delete asks for confirmation and then calls cartDelete. The status
     * check is done by the list's click listener before this is called.
     */
    private void option(Cart cart) {
        new BottomSheet.Builder(this)
                .title(cart.getProductName())
                .sheet(R.menu.sika_sheet_cart)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.edit) {
                            MsiCartEditSimpleForm msiCartEditSimpleForm = new MsiCartEditSimpleForm(mContext);
                            msiCartEditSimpleForm.open(cart, new MsiCartEditSimpleForm.OnEdit() {
                                @Override
                                public void onSave(Transaction transaction, LinkedList<Cart> carts) {
                                    updateView(transaction, carts);
                                }

                                @Override
                                public void onDelete(Transaction transaction, LinkedList<Cart> carts) {
                                    updateView(transaction, carts);
                                }
                            });
                        } else if (which == R.id.delete) {
                            Confirm confirm = new Confirm(mContext);
                            confirm.open("YA", "TIDAK", "Hapus produk " + cart.getProductName() + " dari daftar item mutasi ?", new Confirm.OnConfirm() {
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
                }).show();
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

    /**
     * Reloads the transaction and refreshes the account only once the first load has finished. The
     * account request here goes out at once, and transactionOpen() sends its own after a
     * successful load reply.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isReady) {
            transactionOpen();
            String login_detail = appPreferences.getString("login_detail", "false");
            if (!login_detail.equals("false")) {
                loginDetail = new LoginDetail(login_detail);
                loginAccountDetail();
            } else {
                finish();
            }
        }
    }

    /**
     * Sends the stored push token, GPS coordinates (each defaulting to "0"), app version number
     * and package name to account_detail, and stores the returned login detail. A returned "false"
     * is stored and finishes the activity. A network failure also finishes it, but unparseable
     * JSON changes nothing.
     */
    private void loginAccountDetail() {

        String fcm_token = appPreferences.getString("FCM_TOKEN", "");
        String latitude = appPreferences.getString("GPS_LATITUDE", "0");
        String longitude = appPreferences.getString("GPS_LONGITUDE", "0");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("latitude", latitude);
        rp.put("longitude", longitude);
        rp.put("fcm_token", fcm_token);
        rp.put("app_version", 149);
        rp.put("app_package", mContext.getPackageName());

        String baseUrl = new AppPreferences(mContext).getString("protocolHost", "https://");
        String url = baseUrl + "backend.example/staf_api/account/account_detail/";
        client.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String raw = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(raw);
                    String login_detail = responseObj.getString("login_detail");
                    if (!login_detail.equals("false")) {
                        loginDetail = new LoginDetail(login_detail);
                        // The detail is stored back from LoginDetail.getString(), so the next read
                        // of "login_detail" in updateView or onResume sees the refreshed account.
                        appPreferences.saveString("login_detail", loginDetail.getString());
                    } else {
                        appPreferences.saveString("login_detail", "false");
                        finish();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                finish();
            }
        });
    }

    /**
     * A hardware scanner behaves like a keyboard. Key-downs are collected into barcodeScan, and
     * ENTER sends the collected text through cartAddExtBarcode. Other key codes act as shortcuts
     * for the same actions as the buttons.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Hardware scanners type the barcode as key presses ending with ENTER
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Every key-down adds a character, ENTER included, since appending happens before the
            // ENTER test. Keys with no printable character add the char for code 0. Both are in
            // the buffer when the ENTER branch cleans it.
            int unicodeChar = event.getUnicodeChar();
            char characterPress = (char) unicodeChar;
            barcodeScan = barcodeScan + characterPress;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            if (!mTransaction.getStatus().equals("OK")) {
                String barcode = barcodeScan;
                barcode = StringFunc.removeNonAlphanumeric(barcode);
                // The cleaned text is trimmed and upper-cased. If nothing is left, nothing is sent
                // and only the buffer is cleared.
                barcode = barcode.trim().toUpperCase();
                if (!TextUtils.isEmpty(barcode)) {
                    // Only the first ENTER within a second sends a code. A second code finished
                    // within that second is dropped, though its characters are still cleared from
                    // the buffer.
                    if (!onScanBarcode) {
                        onScanBarcode = true;
                        cartAddExtBarcode(barcode);
                        barcodeScan = "";
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onScanBarcode = false;
                            }
                        }, 1000);
                    }
                }
            }
            barcodeScan = "";
        }

        // ALT_LEFT -> Tutup transaksi
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT) {
            transactionClose();
        }
        // ALT_RIGHT -> Simpan mutasi
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
            if (!mTransaction.getStatus().equals("OK") && mTransaction.getValue() > 0) {
                mutasiSave();
            }
        }
        // The search key opens the product picker, with the same effect as the cart popup's
        // product item. The CTRL_LEFT block below does the same.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mTransaction.getStatus().equals("OK")) {
                ProductGoodsSelectModal productGoodsSelectModal = new ProductGoodsSelectModal(mContext);
                productGoodsSelectModal.open(new ProductGoodsSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (!mTransaction.getStatus().equals("OK")) {
                ProductGoodsSelectModal productGoodsSelectModal = new ProductGoodsSelectModal(mContext);
                productGoodsSelectModal.open(new ProductGoodsSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }

        // MOVE_END -> Tutup transaksi
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
            transactionClose();
        }
        // PAGE_DOWN -> Simpan mutasi
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (!mTransaction.getStatus().equals("OK") && mTransaction.getValue() > 0) {
                mutasiSave();
            }
        }
        // PAGE_UP -> Simpan ke antrian
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // Uses the same guard as the save popup's draft item: a positive value and a status
            // other than "OK". The queue form's reply is applied through updateView.
            if (!mTransaction.getStatus().equals("OK") && mTransaction.getValue() > 0) {
                TransactionMsiDraftForm transactionMsiDraftForm = new TransactionMsiDraftForm(mContext);
                transactionMsiDraftForm.open(mTransaction, new TransactionMsiDraftForm.OnDraft() {
                    @Override
                    public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                        updateView(transaction, cartList);
                    }
                });
            }
        }
        // INSERT -> Pilih Outlet Asal
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_INSERT) {
            if (!mTransaction.getStatus().equals("OK")) {
                OtlSelectModal otlSelectModal = new OtlSelectModal(mContext);
                otlSelectModal.open(new OtlSelectModal.OnSelect() {
                    @Override
                    public void onClick(Otl otl) {
                        otlSet(otl);
                    }
                });
            }
        }
        // CTRL_RIGHT -> Pilih Outlet Asal
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                OtlSelectModal otlSelectModal = new OtlSelectModal(mContext);
                otlSelectModal.open(new OtlSelectModal.OnSelect() {
                    @Override
                    public void onClick(Otl otl) {
                        otlSet(otl);
                    }
                });
            }
        }

        // Every event is still passed to the superclass, so none of the shortcuts above consume
        // their keys.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag and releases the wake lock from keepScreen(true).
        keepScreen(false);
    }

    /**
     * true takes a new partial wake lock and sets FLAG_KEEP_SCREEN_ON. false clears the flag and
     * releases the wake lock.
     */
    public void keepScreen(boolean wake) {
        if (wake) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // The tag string only labels the lock in system power diagnostics. Each call with true
            // creates and acquires a new lock.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "SIKAStaf:WakeLock");
            wakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // isHeld() is checked first, because releasing a reference-counted lock that is not
            // held throws a runtime exception.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private void playOk() {
        // A new player is created for each sound and released when it has played.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // openFd only works for assets stored uncompressed in the package, and when that fails
            // the IOException branch releases the player. The descriptor can be closed right after
            // setDataSource, because the player no longer needs the caller's copy.
            AssetFileDescriptor afd = mContext.getAssets().openFd("ok.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() is synchronous. That is acceptable here because the source is a local
            // asset, and it must complete before start().
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException ignored) {
            mediaPlayer.release();
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playOk but for error.mp3. The scan handlers play it when a reply's "error" is
     * "NOT_FOUND", and on failure the player is released.
     */
    private void playError() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd("error.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException ignored) {
            mediaPlayer.release();
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the toolbar gets an options menu with no
        // entries.
        return true;
    }
}
