/*
 * Runs one outgoing stock-mutation screen whose transaction and cart lines are held on the server.
 * Every edit posts to a backend endpoint, and the reply's `transaction` and `cart_list` are parsed
 * and passed to updateView. updateView replaces the two fields, redraws the header and list,
 * caches the pair in preferences and sets the button states. Input comes from toolbar popups, list
 * taps, the camera scanner, and hardware keys that dispatchKeyEvent buffers until Enter. Most
 * actions require a status other than "OK" and a positive getValue() or getTotal(). Startup draws
 * the cached copy, loads from the server and then checks the account; onResume repeats the load
 * once the first reply has arrived.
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
import com.peldetor.id.staf.adapter.MsoCartAdapter;
import com.peldetor.id.staf.controller.MsoCartEditSimpleForm;
import com.peldetor.id.staf.controller.MsoDataDraftPage;
import com.peldetor.id.staf.controller.MsoDataOkPage;
import com.peldetor.id.staf.controller.OtlSelectModal;
import com.peldetor.id.staf.controller.ProductGoodsSelectModal;
import com.peldetor.id.staf.controller.TransactionMsoDraftForm;
import com.peldetor.id.staf.controller.TransactionMsoNoteForm;
import com.peldetor.id.staf.controller.TransactionMsoShippingAddressForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Otl;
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
 * Holds the current transaction and its cart lines as mutable fields that only updateView
 * replaces. Each response handler is created on the main thread, so loopj delivers its callbacks
 * on the main looper. That is why the handlers can touch views and fields directly, without
 * posting back to the UI thread.
 */
public class MsoActivity extends AppCompatActivity {
    Context mContext;
    AppPreferences appPreferences;
    ProgressView progressView;
    TextView txtTransactionStaf;
    TextView txtTransactionNumber;
    TextView txtTransactionDate;
    TextView txtTransactionMutasiOutlet;
    ListView listView;
    /**
     * Starts empty. updateView clears it and re-adds every cart in list order, so after each reply
     * it mirrors mCartList.
     */
    MsoCartAdapter msoCartAdapter;
    Button buttonClose;
    /**
     * Quick-save button. updateView shows it only for a non-OK transaction whose total or value is
     * positive; it is hidden otherwise.
     */
    Button buttonQsave;

    /**
     * A default-constructed Transaction, so the header texts and the status checks have an object
     * before any reply arrives. Reply handlers declare locals with this same name; those locals
     * shadow the field, which changes only when updateView assigns it.
     */
    Transaction mTransaction = new Transaction();
    /**
     * The last cart list passed to updateView. The print methods serialise this list, not the
     * adapter's contents.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    /**
     * Built from the login_detail preference and refreshed by updateView, onResume and the account
     * check. Its getEditAfterScan flag decides whether a camera scan opens the quick edit form.
     */
    LoginDetail loginDetail;

    /**
     * False until the first load or open request finishes, whether it succeeds or fails. While it
     * is false, the onStart of those requests keeps the progress view hidden, and onResume skips
     * reloading. So the onResume that directly follows onCreate does not send a second load.
     */
    boolean isReady = false;
    boolean isRunning = false;
    /**
     * Characters from a keyboard-style scanner. dispatchKeyEvent appends one per key-down and
     * empties the buffer on each Enter.
     */
    String barcodeScan = "";
    /**
     * Debounce flag. It is set when a buffered code is submitted and cleared 1000 ms later, so a
     * code ended by another Enter within that second is dropped.
     */
    boolean onScanBarcode = false;
    /**
     * Acquired by keepScreen(true) at the end of onCreate and released by keepScreen(false) in
     * onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Wires every popup, button and list listener before any data exists. The header texts are
     * first filled from the default Transaction and then refilled by updateView. The method ends
     * by drawing the cached transaction and starting the server load through transactionOpen().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_mso_activity);

        mContext = this;

        appPreferences = new AppPreferences(mContext);

        // Read here with an empty default. updateView and onResume instead use "false" as the
        // signed-out marker and finish the screen when they see it.
        String strLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(strLoginDetail);

        setTitle("Mutasi Stok Keluar");

        // On API 35 and above, the content view is padded by the system bar insets so the toolbar
        // and bottom buttons sit between the bars. The insets are returned unconsumed, so child
        // views still receive them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
                return insets;
            });
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar's bar here because setSupportActionBar was
        // just called with it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The up arrow closes the screen directly rather than navigating to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressView = findViewById(R.id.progressView);
        txtTransactionStaf = findViewById(R.id.txtTransactionStaf);
        // At this point mTransaction is still the default object, so these four texts show
        // whatever its getters return before the first reply.
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());

        txtTransactionNumber = findViewById(R.id.txtTransactionNumber);
        txtTransactionNumber.setText(mTransaction.getNumber());

        txtTransactionDate = findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));

        txtTransactionMutasiOutlet = findViewById(R.id.txtTransactionMutasiOutlet);
        txtTransactionMutasiOutlet.setText(mTransaction.getCustomerRealname());

        // Each button has one popup, created once and refilled on every click. clear() runs first
        // so items do not pile up across opens. Each listener dispatches on the item's value
        // string, not its position.
        final MyPopup myPopupOtl = new MyPopup(mContext);
        myPopupOtl.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);

                String value = myPopupItem.getValue();

                // The outlet chosen in the modal is posted through otlSet, which redraws from the
                // server reply.
                if (value.equals("otl_select")) {
                    new OtlSelectModal(mContext).open(new OtlSelectModal.OnSelect() {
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

        // Outlet items are added only while the status is not OK. For an OK transaction the popup
        // is cleared and not shown, so the click has no effect.
        ImageButton buttonOutlet = findViewById(R.id.buttonOutlet);
        buttonOutlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupOtl.clear();

                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem popupItem1 = new MyPopupItem(1, "otl_select", "Pilih Outlet Tujuan");
                    myPopupOtl.addMyPopupItem(popupItem1);

                    MyPopupItem popupItem2 = new MyPopupItem(1, "otl_clear", "Hapus Outlet Tujuan");
                    myPopupOtl.addMyPopupItem(popupItem2);

                    myPopupOtl.show(v);
                }
            }
        });

        // Same pattern for adding cart lines: either pick a product from a list or scan one with
        // the camera.
        final MyPopup myPopupCart = new MyPopup(mContext);
        myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);

                String value = myPopupItem.getValue();

                // An empty category is passed, so once the edit form closes, cartAddProduct
                // reopens the picker without a category.
                if (value.equals("cart_add_product")) {
                    new ProductGoodsSelectModal(mContext).open(new ProductGoodsSelectModal.OnSelect() {
                        @Override
                        public void onClick(Product product) {
                            cartAddProduct(product, "");
                        }
                    });
                }

                // Without camera permission, the permission request is made and this scan is
                // abandoned. The user has to choose the item again after granting it.
                if (value.equals("cart_add_barcode")) {
                    if(!PermissionUtils.isPermissionCamera(mContext)){
                        PermissionUtils.openPermissionCamera(mContext);
                        return;
                    }

                    // Each scan result goes to cartAddBarcode, which may reopen the scanner itself
                    // and so form a scan loop.
                    new BarcodeScanner(mContext).open("MsoActivity", new BarcodeScanner.OnScan() {
                        @Override
                        public void onComplete(String barcodeValue) {
                            cartAddBarcode(barcodeValue);
                        }
                    });
                }
            }
        });

        ImageButton buttonCart = findViewById(R.id.buttonCart);
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupCart.clear();

                // Uses the same status gate as the outlet button: an OK transaction gets no popup.
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem popupItem1 = new MyPopupItem(1, "cart_add_product", "Pilih Produk");
                    myPopupCart.addMyPopupItem(popupItem1);

                    MyPopupItem popupItem2 = new MyPopupItem(1, "cart_add_barcode", "Scan Camera Barcode");
                    myPopupCart.addMyPopupItem(popupItem2);

                    myPopupCart.show(v);
                }
            }
        });

        final MyPopup myPopupEdit = new MyPopup(mContext);
        myPopupEdit.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);

                String value = myPopupItem.getValue();

                // The note and shipping address forms receive the current transaction and report
                // back a transaction and cart list, which replace the screen state through
                // updateView. This popup is shown whatever the status is.
                if (value.equals("edit_note")) {
                    new TransactionMsoNoteForm(mContext).edit(mTransaction, new TransactionMsoNoteForm.OnNote() {
                        @Override
                        public void onResponse(Transaction t, LinkedList<Cart> c) {
                            updateView(t, c);
                        }
                    });
                }

                if (value.equals("edit_shipping_address")) {
                    new TransactionMsoShippingAddressForm(mContext).edit(mTransaction, new TransactionMsoShippingAddressForm.OnShipping() {
                        @Override
                        public void onResponse(Transaction t, LinkedList<Cart> c) {
                            updateView(t, c);
                        }
                    });
                }
            }
        });

        ImageButton buttonEdit = findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupEdit.clear();

                MyPopupItem popupItem1 = new MyPopupItem(1, "edit_note", "Edit Catatan Mutasi");
                myPopupEdit.addMyPopupItem(popupItem1);

                MyPopupItem popupItem2 = new MyPopupItem(1, "edit_shipping_address", "Edit Alamat Pengiriman");
                myPopupEdit.addMyPopupItem(popupItem2);

                myPopupEdit.show(v);
            }
        });

        final MyPopup myPopupShare = new MyPopup(mContext);
        myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);

                String value = myPopupItem.getValue();

                // Both print choices need getValue() above zero. The print methods then also check
                // getTotal(), so a print message is sent only when both are positive.
                if(mTransaction.getValue() > 0) {
                    if (value.equals("print_struk")) {
                        printMutasiStruk();
                    }

                    if (value.equals("print_sj")) {
                        printMutasiSj();
                    }
                }else{
                    Toast.makeText(mContext, "Belum ada daftar item mutasi", Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupShare.clear();

                MyPopupItem popupItem1 = new MyPopupItem(1, "print_struk", "Print Struk Mutasi");
                myPopupShare.addMyPopupItem(popupItem1);

                MyPopupItem popupItem2 = new MyPopupItem(1, "print_sj", "Print Surat Mutasi");
                myPopupShare.addMyPopupItem(popupItem2);

                myPopupShare.show(v);
            }
        });

        final MyPopup myPopupReport = new MyPopup(mContext);
        myPopupReport.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);

                String value = myPopupItem.getValue();

                // Both lists hand back a chosen transaction, and its uxid is opened on the server.
                // The reply then replaces the current transaction and cart on screen.
                if(value.equals("mso_transaction_draft")) {
                    new MsoDataDraftPage(mContext).open(new MsoDataDraftPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transaction) {
                            transactionOpen(transaction.getUxid());
                        }
                    });
                }

                if(value.equals("mso_transaction_ok")) {
                    new MsoDataOkPage(mContext).open(new MsoDataOkPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transaction) {
                            transactionOpen(transaction.getUxid());
                        }
                    });
                }
            }
        });

        ImageButton buttonReport = findViewById(R.id.buttonReport);
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupReport.clear();

                MyPopupItem popupItem1 = new MyPopupItem(1, "mso_transaction_draft", "Data Antrian");
                myPopupReport.addMyPopupItem(popupItem1);

                MyPopupItem popupItem2 = new MyPopupItem(1, "mso_transaction_ok", "Data Mutasi");
                myPopupReport.addMyPopupItem(popupItem2);

                myPopupReport.show(v);
            }
        });

        final MyPopup myPopupSave = new MyPopup(mContext);
        myPopupSave.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);

                String value = myPopupItem.getValue();

                // The popup holds a single item chosen by status (close for OK, draft otherwise).
                // Either choice is refused with a toast when getValue() is not positive.
                if(mTransaction.getValue() > 0) {
                    if (value.equals("draft")) {
                        new TransactionMsoDraftForm(mContext).open(mTransaction, new TransactionMsoDraftForm.OnDraft() {
                            @Override
                            public void onResponse(Transaction t, LinkedList<Cart> c) {
                                updateView(t, c);
                            }
                        });
                    }

                    if (value.equals("close")) {
                        transactionClose();
                    }
                }else{
                    Toast.makeText(mContext, "Belum ada daftar item mutasi", Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An OK transaction can only be closed; any other status can only be queued as a
                // draft.
                if(mTransaction.getStatus().equals("OK")) {
                    myPopupSave.clear();

                    MyPopupItem popupItem2 = new MyPopupItem(1, "close", "Tutup Transaksi");
                    myPopupSave.addMyPopupItem(popupItem2);

                    myPopupSave.show(v);
                }else{
                    myPopupSave.clear();

                    MyPopupItem popupItem1 = new MyPopupItem(1, "draft", "Simpan ke Antrian");
                    myPopupSave.addMyPopupItem(popupItem1);

                    myPopupSave.show(v);
                }
            }
        });

        listView = findViewById(R.id.listView);
        // The adapter gets its own empty list rather than mCartList; updateView fills it.
        msoCartAdapter = new MsoCartAdapter(mContext, R.layout.sika_a_mso_cart_adapter, new LinkedList<Cart>());
        listView.setAdapter(msoCartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Cart cart = msoCartAdapter.getItem(position);
                // Tapping a line opens the edit/delete sheet only while the transaction is not OK.
                if(!mTransaction.getStatus().equals("OK")) {
                    option(cart);
                }
            }
        });

        buttonClose = findViewById(R.id.buttonClose);
        // updateView sets this button's label (TUTUP, BATAL or REFRESH) from the same status and
        // total checks that transactionClose uses to choose its behaviour.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionClose();
            }
        });

        buttonQsave = findViewById(R.id.buttonQsave);
        buttonQsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value and status are checked again at click time instead of relying on the
                // button's visibility.
                if(mTransaction.getValue() > 0) {
                    if (!mTransaction.getStatus().equals("OK")) {
                        mutasiSave();
                    }
                }
            }
        });

        // Hidden first, then shown only if the default transaction is not OK and already has a
        // positive value. updateView recomputes this after every reply.
        buttonQsave.setVisibility(View.GONE);

        if(mTransaction.getStatus().equals("OK")) {
            buttonQsave.setVisibility(View.GONE);
        }else{
            if(mTransaction.getValue() > 0) {
                buttonQsave.setVisibility(View.VISIBLE);
            }
        }

        // Draws the cached snapshot from preferences if one exists, then requests the server's
        // current transaction.
        transactionOpen();

        // Held for the life of the screen; onDestroy releases the wake lock and clears the window flag.
        keepScreen(true);
    }

    /**
     * Asks the server to open the transaction with this uxid and redraws from the reply. Unlike
     * the no-argument load, it does not run the account check afterwards. A reply that is not
     * JSON, or lacks transaction or cart_list, leaves the screen as it was.
     */
    public void transactionOpen(String trxUxid) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request uses a PersistentCookieStore on this context, so cookies saved by earlier
        // requests are sent again and new ones are kept for later calls.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", trxUxid);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/transaction_open/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                if(isReady){
                    // The spinner appears only once the first load has finished, so the initial
                    // load runs without it.
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Set on both success and failure, so later requests show the spinner and onResume
                // starts reloading.
                isReady = true;
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);

                    try {
                        String strTransaction = jsonObject.getString("transaction");
                        // A local that shadows the field; the field changes only inside
                        // updateView.
                        Transaction mTransaction = new Transaction(strTransaction);

                        String strCartList = jsonObject.getString("cart_list");
                        JSONArray cartListArray = new JSONArray(strCartList);
                        LinkedList<Cart> mCartList = new LinkedList<>();
                        // An empty cart_list skips the loop and yields an empty list, which leaves
                        // the adapter empty after updateView.
                        if(cartListArray.length() > 0){
                            for(int i=0; i < cartListArray.length(); i++){
                                String strCart = cartListArray.getString(i);
                                Cart mCart = new Cart(strCart);
                                mCartList.add(mCart);
                            }
                        }

                        // Reached only when both keys and every cart entry parse. A JSONException
                        // from any of them skips the whole update without telling the user.
                        updateView(mTransaction, mCartList);
                    }catch (JSONException jsonException){

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the spinner is hidden and the current screen state is kept.
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Two-step load. First the snapshot that updateView saved under transaction_mso_open_temp is
     * drawn at once, then the transaction_load reply replaces it. A corrupt or partial snapshot is
     * skipped without touching the screen. After any successful reply, the account check runs.
     */
    public void transactionOpen() {
        // Empty on first use, so nothing is drawn until the server answers.
        String transactionMsoOpenTemp = appPreferences.getString("transaction_mso_open_temp", "");
        if(!TextUtils.isEmpty(transactionMsoOpenTemp)){
            try {
                JSONObject jsonObject = new JSONObject(transactionMsoOpenTemp);

                try {
                    String strTransaction = jsonObject.getString("transaction");
                    Transaction mTransaction = new Transaction(strTransaction);

                    String strCartList = jsonObject.getString("cart_list");
                    JSONArray cartListArray = new JSONArray(strCartList);
                    LinkedList<Cart> mCartList = new LinkedList<>();
                    if(cartListArray.length() > 0){
                        for(int i=0; i < cartListArray.length(); i++){
                            String strCart = cartListArray.getString(i);
                            Cart mCart = new Cart(strCart);
                            mCartList.add(mCart);
                        }
                    }

                    // Drawing the cache goes through updateView, which writes the same content
                    // back to the same key.
                    updateView(mTransaction, mCartList);
                }catch (JSONException jsonException){

                }
            } catch (JSONException e) {

            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        // No parameters are sent; the request carries only the cookies from the persistent store.
        RequestParams params = new RequestParams();

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/transaction_load/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                if(isReady){
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                isReady = true;
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);

                    try {
                        String strTransaction = jsonObject.getString("transaction");
                        Transaction mTransaction = new Transaction(strTransaction);

                        String strCartList = jsonObject.getString("cart_list");
                        JSONArray cartListArray = new JSONArray(strCartList);
                        LinkedList<Cart> mCartList = new LinkedList<>();
                        if (cartListArray.length() > 0) {
                            for (int i = 0; i < cartListArray.length(); i++) {
                                String strCart = cartListArray.getString(i);
                                Cart mCart = new Cart(strCart);
                                mCartList.add(mCart);
                            }
                        }

                        updateView(mTransaction, mCartList);
                    }catch (JSONException jsonException){

                    }

                } catch (JSONException e) {

                }

                // Runs after every successful HTTP reply, even one whose body failed to parse, but
                // not after a network failure.
                loginAccountDetail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The cached snapshot, if one was drawn, stays on screen.
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Chooses among three cases. An OK transaction is closed at once. A transaction with a
     * positive total asks before cancelling and dropping all items. Any other transaction asks
     * whether to refresh. Every confirmed path calls transactionCloseCall, and answering no does
     * nothing.
     */
    public void transactionClose(){
        if(mTransaction.getStatus().equals("OK")) {
            transactionCloseCall();
        }else if(mTransaction.getTotal() > 0) {
            Confirm confirm = new Confirm(mContext);
            confirm.open(
                    "YA",
                    "TIDAK",
                    "Yakin ingin membatalkan mutasi dan menghapus semua item mutasi ?",
                    new Confirm.OnConfirm() {
                        @Override
                        public void onYes() {
                            transactionCloseCall();
                        }

                        @Override
                        public void onNo() {

                        }
                    });
        }else{
            Confirm confirm = new Confirm(mContext);
            confirm.open(
                    "YA",
                    "TIDAK",
                    "Refresh mutasi ?",
                    new Confirm.OnConfirm() {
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

    /**
     * Posts to the close endpoint with no parameters and redraws from the reply. Whatever
     * transaction the server returns becomes the current one, which is how the screen moves on
     * after a close.
     */
    public void transactionCloseCall() {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/transaction_close/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                // Unlike the other handlers, a body that is not JSON is logged and the handler
                // returns early.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // A reply missing either key leaves the screen unchanged.
                try {
                    String strTransaction = jsonObject.getString("transaction");
                    Transaction mTransaction = new Transaction(strTransaction);

                    String strCartList = jsonObject.getString("cart_list");
                    JSONArray cartListArray = new JSONArray(strCartList);
                    LinkedList<Cart> mCartList = new LinkedList<>();
                    if (cartListArray.length() > 0) {
                        for (int i = 0; i < cartListArray.length(); i++) {
                            String strCart = cartListArray.getString(i);
                            Cart mCart = new Cart(strCart);
                            mCartList.add(mCart);
                        }
                    }

                    updateView(mTransaction, mCartList);
                }catch (JSONException jsonException){

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds the product on the server and redraws. If the reply has a cart line for that product,
     * its quick edit form opens. After the form saves or deletes, the product picker reopens so
     * items can be added one after another. A non-empty categoryByPass opens the picker on that
     * category and is passed along to each following add.
     */
    public void cartAddProduct(Product product, String categoryByPass) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // Only the product uxid is sent; the server decides the line's initial contents.
        params.put("product_uxid", product.getUxid());

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/cart_add_product/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);

                    try {
                        String strTransaction = jsonObject.getString("transaction");
                        Transaction mTransaction = new Transaction(strTransaction);

                        String strCartList = jsonObject.getString("cart_list");
                        JSONArray cartListArray = new JSONArray(strCartList);
                        LinkedList<Cart> mCartList = new LinkedList<>();
                        // Ends up as the last cart whose product uxid equals the added product's,
                        // so with duplicate lines the later one is edited.
                        Cart cartCallback = null;
                        if (cartListArray.length() > 0) {
                            for (int i = 0; i < cartListArray.length(); i++) {
                                String strCart = cartListArray.getString(i);
                                Cart mCart = new Cart(strCart);
                                mCartList.add(mCart);

                                if(mCart.getProductUxid().equals(product.getUxid())){
                                    cartCallback = mCart;
                                }
                            }

                            if(cartCallback != null) {
                                // The form reports back a transaction and cart list, which replace
                                // the state before the picker reopens.
                                new MsoCartEditSimpleForm(mContext).open(cartCallback, new MsoCartEditSimpleForm.OnEdit() {
                                    @Override
                                    public void onSave(Transaction t, LinkedList<Cart> c) {
                                        updateView(t, c);
                                        // categoryByPass is captured from the outer call, so every
                                        // chained add keeps the same category until the user
                                        // leaves the chain.
                                        if(!TextUtils.isEmpty(categoryByPass)) {
                                            new ProductGoodsSelectModal(mContext).open(categoryByPass, new ProductGoodsSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, categoryByPass);
                                                }
                                            });
                                        }else{
                                            new ProductGoodsSelectModal(mContext).open(new ProductGoodsSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, "");
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onDelete(Transaction t, LinkedList<Cart> c) {
                                        updateView(t, c);
                                        if(!TextUtils.isEmpty(categoryByPass)) {
                                            new ProductGoodsSelectModal(mContext).open(categoryByPass, new ProductGoodsSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, categoryByPass);
                                                }
                                            });
                                        }else{
                                            new ProductGoodsSelectModal(mContext).open(new ProductGoodsSelectModal.OnSelect() {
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

                        // Runs even when no matching line was found or the list was empty.
                        updateView(mTransaction, mCartList);
                    }catch (JSONException jsonException){

                    }

                    // The toast is outside the inner try, so it still shows when transaction
                    // parsing failed. A reply without a message ends the handler silently after
                    // the update.
                    String message = jsonObject.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network failure only hides the spinner; the picker chain stops here.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles a camera scan. It sends the code, toasts the server message, plays the error tone on
     * NOT_FOUND, and plays the ok tone for each cart line whose product code equals the scan. When
     * the login's edit-after-scan flag is set and a line matches, the quick edit form opens, and
     * the scanner reopens one second after the form saves or deletes. When the flag is not set,
     * the scanner reopens one second after every reply that parses.
     */
    public void cartAddBarcode(String barcode) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The raw scanned text is sent as product_code, with no cleaning.
        params.put("product_code", barcode);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/cart_add_barcode/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);

                    try {
                        // Each optional key has its own try, so a missing message or error does
                        // not stop the cart handling below.
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }catch (JSONException jsonException){

                    }

                    try {
                        String error = jsonObject.getString("error");
                        // Only the exact string NOT_FOUND triggers the error tone; other error
                        // values are ignored here.
                        if(error.equals("NOT_FOUND")) {
                            playError();
                        }
                    }catch (JSONException jsonException){

                    }

                    try {
                        String strTransaction = jsonObject.getString("transaction");
                        Transaction mTransaction = new Transaction(strTransaction);

                        String strCartList = jsonObject.getString("cart_list");
                        JSONArray cartListArray = new JSONArray(strCartList);
                        LinkedList<Cart> mCartList = new LinkedList<>();

                        Cart cartCallback = null;
                        // Taken from the loginDetail held by this activity, which updateView and
                        // the account check keep current.
                        boolean barcodeEdit = loginDetail.getEditAfterScan();

                        if (cartListArray.length() > 0) {
                            for (int i = 0; i < cartListArray.length(); i++) {
                                String strCart = cartListArray.getString(i);
                                Cart mCart = new Cart(strCart);
                                mCartList.add(mCart);

                                // An exact, case-sensitive comparison with the scanned text. Two
                                // lines with the same code play the tone twice, and the later line
                                // is the one edited.
                                if(mCart.getProductCode().equals(barcode)){
                                    playOk();
                                    cartCallback = mCart;
                                }
                            }

                            // With the flag set but no matching line, or an empty list, no form
                            // opens and no rescan is scheduled, so the scan loop ends here.
                            if(barcodeEdit) {
                                if (cartCallback != null) {
                                    new MsoCartEditSimpleForm(mContext).open(cartCallback, new MsoCartEditSimpleForm.OnEdit() {
                                        @Override
                                        public void onSave(Transaction t, LinkedList<Cart> c) {
                                            updateView(t, c);

                                            // Posted to the main looper with a 1000 ms delay, so
                                            // the camera scanner reopens one second after the form
                                            // reports back.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new BarcodeScanner(mContext).open("MsoActivity", new BarcodeScanner.OnScan() {
                                                        @Override
                                                        public void onComplete(String barcodeValue) {
                                                            cartAddBarcode(barcodeValue);
                                                        }
                                                    });
                                                }
                                            }, 1000);
                                        }

                                        @Override
                                        public void onDelete(Transaction t, LinkedList<Cart> c) {
                                            updateView(t, c);

                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new BarcodeScanner(mContext).open("MsoActivity", new BarcodeScanner.OnScan() {
                                                        @Override
                                                        public void onComplete(String barcodeValue) {
                                                            cartAddBarcode(barcodeValue);
                                                        }
                                                    });
                                                }
                                            }, 1000);
                                        }
                                    });
                                }
                            }
                        }

                        updateView(mTransaction, mCartList);

                        // Continuous scanning: without the edit flag, each parsed reply schedules
                        // the next scan, whether or not a line matched.
                        if(!barcodeEdit){
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new BarcodeScanner(mContext).open("MsoActivity", new BarcodeScanner.OnScan() {
                                        @Override
                                        public void onComplete(String barcodeValue) {
                                            cartAddBarcode(barcodeValue);
                                        }
                                    });
                                }
                            }, 1000);
                        }

                    }catch (JSONException jsonException){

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
     * Hardware-scanner counterpart of cartAddBarcode, called from dispatchKeyEvent and posting to
     * the same endpoint. It first toasts the code it is about to send, then handles the reply the
     * same way. It does not reopen a camera scanner, and its edit form callbacks only redraw.
     */
    public void cartAddExtBarcode(String barcode) {
        Toast.makeText(mContext, barcode, Toast.LENGTH_LONG).show();

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_code", barcode);

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/cart_add_barcode/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);

                    try {
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }catch (JSONException jsonException){

                    }

                    try {
                        String error = jsonObject.getString("error");
                        if(error.equals("NOT_FOUND")) {
                            playError();
                        }
                    }catch (JSONException jsonException){

                    }

                    try {
                        String strTransaction = jsonObject.getString("transaction");
                        Transaction mTransaction = new Transaction(strTransaction);

                        String strCartList = jsonObject.getString("cart_list");
                        JSONArray cartListArray = new JSONArray(strCartList);
                        LinkedList<Cart> mCartList = new LinkedList<>();

                        Cart cartCallback = null;
                        boolean barcodeEdit = loginDetail.getEditAfterScan();

                        if (cartListArray.length() > 0) {
                            for (int i = 0; i < cartListArray.length(); i++) {
                                String strCart = cartListArray.getString(i);
                                Cart mCart = new Cart(strCart);
                                mCartList.add(mCart);

                                if(mCart.getProductCode().equals(barcode)){
                                    playOk();
                                    cartCallback = mCart;
                                }
                            }

                            // Same edit-after-scan rule as the camera path; without a match
                            // nothing opens.
                            if(barcodeEdit) {
                                if (cartCallback != null) {
                                    new MsoCartEditSimpleForm(mContext).open(cartCallback, new MsoCartEditSimpleForm.OnEdit() {
                                        @Override
                                        public void onSave(Transaction t, LinkedList<Cart> c) {
                                            updateView(t, c);
                                        }

                                        @Override
                                        public void onDelete(Transaction t, LinkedList<Cart> c) {
                                            updateView(t, c);
                                        }
                                    });
                                }
                            }
                        }

                        updateView(mTransaction, mCartList);
                    }catch (JSONException jsonException){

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
     * Deletes one cart line by its uxid and redraws from the reply. It is called from the bottom
     * sheet after the user confirms.
     */
    public void cartDelete(Cart cart) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // Identifies the line by cart uxid rather than product, so only that one line is addressed
        // even when lines share a product.
        params.put("cart_uxid", cart.getUxid());

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/cart_delete/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);

                    try {
                        String strTransaction = jsonObject.getString("transaction");
                        Transaction mTransaction = new Transaction(strTransaction);

                        String strCartList = jsonObject.getString("cart_list");
                        JSONArray cartListArray = new JSONArray(strCartList);
                        LinkedList<Cart> mCartList = new LinkedList<>();
                        if (cartListArray.length() > 0) {
                            for (int i = 0; i < cartListArray.length(); i++) {
                                String strCart = cartListArray.getString(i);
                                Cart mCart = new Cart(strCart);
                                mCartList.add(mCart);
                            }
                        }

                        updateView(mTransaction, mCartList);
                    }catch (JSONException jsonException){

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
     * Sets the destination outlet on the server by uxid, redraws, and toasts the server's message.
     */
    public void otlSet(Otl otlParam) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("otl_uxid", otlParam.getUxid());

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/otl_set/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);

                    try {
                        String strTransaction = jsonObject.getString("transaction");
                        Transaction mTransaction = new Transaction(strTransaction);

                        String strCartList = jsonObject.getString("cart_list");
                        JSONArray cartListArray = new JSONArray(strCartList);
                        LinkedList<Cart> mCartList = new LinkedList<>();
                        if (cartListArray.length() > 0) {
                            for (int i = 0; i < cartListArray.length(); i++) {
                                String strCart = cartListArray.getString(i);
                                Cart mCart = new Cart(strCart);
                                mCartList.add(mCart);
                            }
                        }

                        updateView(mTransaction, mCartList);
                    }catch (JSONException jsonException){

                    }

                    // Read even when the redraw above failed; a missing message is swallowed by
                    // the outer catch.
                    String message = jsonObject.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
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
     * Clears the destination outlet and redraws. No message is shown for this reply.
     */
    public void otlClear() {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/otl_clear/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);

                    try {
                        String strTransaction = jsonObject.getString("transaction");
                        Transaction mTransaction = new Transaction(strTransaction);

                        String strCartList = jsonObject.getString("cart_list");
                        JSONArray cartListArray = new JSONArray(strCartList);
                        LinkedList<Cart> mCartList = new LinkedList<>();
                        if (cartListArray.length() > 0) {
                            for (int i = 0; i < cartListArray.length(); i++) {
                                String strCart = cartListArray.getString(i);
                                Cart mCart = new Cart(strCart);
                                mCartList.add(mCart);
                            }
                        }

                        updateView(mTransaction, mCartList);
                    }catch (JSONException jsonException){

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
     * Asks for confirmation, then posts the save with no parameters. The reply redraws the screen;
     * if its status is OK, updateView hides quick save and labels the close button TUTUP.
     */
    private void mutasiSave(){
        Confirm confirm = new Confirm(mContext);
        confirm.open(
                "YA",
                "TIDAK",
                "Yakin ingin menyimpan mutasi stok keluar ?",
                new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        AsyncHttpClient client = new AsyncHttpClient();
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);

                        RequestParams params = new RequestParams();

                        // Built inside onYes, so declining sends nothing.
                        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/mso/mutasi_save/", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                                progressView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                progressView.setVisibility(View.GONE);

                                String responseResponse = new String(response);

                                try {
                                    JSONObject jsonObject = new JSONObject(responseResponse);

                                    try {
                                        String strTransaction = jsonObject.getString("transaction");
                                        Transaction mTransaction = new Transaction(strTransaction);

                                        String strCartList = jsonObject.getString("cart_list");
                                        JSONArray cartListArray = new JSONArray(strCartList);
                                        LinkedList<Cart> mCartList = new LinkedList<>();
                                        if (cartListArray.length() > 0) {
                                            for (int i = 0; i < cartListArray.length(); i++) {
                                                String strCart = cartListArray.getString(i);
                                                Cart mCart = new Cart(strCart);
                                                mCartList.add(mCart);
                                            }
                                        }

                                        updateView(mTransaction, mCartList);
                                    }catch (JSONException jsonException){

                                    }

                                    // The server message toasts after the redraw, and also when
                                    // the redraw failed to parse.
                                    String message = jsonObject.getString("message");
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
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
                });
    }

    /**
     * The one place where screen state changes. It replaces both fields, rebuilds the adapter,
     * refreshes the header texts, and stores the pair as JSON under transaction_mso_open_temp for
     * the next startup. It then derives the close label and quick-save visibility, and closes the
     * screen when the stored login detail is "false".
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList){
        mTransaction = transaction;
        mCartList = cartList;

        // Clearing first makes the list match the new cart list instead of appending to the old
        // one.
        msoCartAdapter.clear();
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionMutasiOutlet.setText(mTransaction.getCustomerRealname());

        for(int i=0; i < mCartList.size(); i++){
            Cart cart = mCartList.get(i);

            msoCartAdapter.add(cart);
        }

        // Rebuilt in the same transaction/cart_list shape the parsers read, so transactionOpen()
        // can draw it on the next start.
        JSONArray cartListArray = new JSONArray();
        for(int i=0; i < mCartList.size(); i++){
            cartListArray.put(mCartList.get(i).toJSON());
        }

        JSONObject mutasiObject = new JSONObject();
        try {
            mutasiObject.put("transaction", mTransaction.toJSON());
            mutasiObject.put("cart_list", cartListArray);
        } catch (JSONException e) {

        }

        // Overwrites the snapshot on every call, so it always reflects the last reply that reached
        // this method.
        appPreferences.saveString("transaction_mso_open_temp", mutasiObject.toString());

        // First pass. OK gives TUTUP with quick save hidden; a positive total gives BATAL with it
        // shown; any other case gives REFRESH with it hidden.
        if(mTransaction.getStatus().equals("OK")) {
            buttonClose.setText("TUTUP");
            buttonQsave.setVisibility(View.GONE);
        }else{
            if(mTransaction.getTotal() > 0) {
                buttonClose.setText("BATAL");
                buttonQsave.setVisibility(View.VISIBLE);
            }else {
                buttonClose.setText("REFRESH");
                buttonQsave.setVisibility(View.GONE);
            }
        }

        // Second pass. For a non-OK transaction it may turn quick save on when the value is
        // positive, but never hides it in that branch. Example: total 0 and value 5 gives REFRESH
        // with quick save visible.
        String strLoginDetail = appPreferences.getString("login_detail", "false");

        if(!strLoginDetail.equals("false")) {
            loginDetail = new LoginDetail(strLoginDetail);

            if (mTransaction.getStatus().equals("OK")) {
                buttonQsave.setVisibility(View.GONE);
            } else {
                if (mTransaction.getValue() > 0) {
                    buttonQsave.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // Signed-out marker: the screen closes, but the scroll below still runs during this
            // call.
            finish();
        }

        // Targets the index equal to the item count, one past the last line, which brings the end
        // of the list into view.
        listView.smoothScrollToPosition(msoCartAdapter.getCount());
    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no overflow items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * All item handling is left to the superclass; the up arrow is handled by the toolbar's
     * navigation listener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a bottom sheet from sika_sheet_cart, titled with the product name. `which` is the
     * chosen menu item id.
     */
    private void option(final Cart cart){
        BottomSheet.Builder builder = new BottomSheet.Builder(this).title(cart.getProductName()).sheet(R.menu.sika_sheet_cart).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit opens the quick form and redraws from what it returns. Delete confirms
                // first and then calls cartDelete.
                switch (which) {
                    case R.id.edit:
                        new MsoCartEditSimpleForm(mContext).open(cart, new MsoCartEditSimpleForm.OnEdit() {
                            @Override
                            public void onSave(Transaction t, LinkedList<Cart> c) {
                                updateView(t, c);
                            }

                            @Override
                            public void onDelete(Transaction t, LinkedList<Cart> c) {
                                updateView(t, c);
                            }
                        });
                        break;

                    case R.id.delete:
                        // The prompt embeds the product name so the user can see which line will
                        // go.
                        Confirm confirm = new Confirm(mContext);
                        confirm.open(
                                "YA",
                                "TIDAK",
                                "Hapus produk " + cart.getProductName() + " dari daftar item mutasi ?",
                                new Confirm.OnConfirm() {
                                    @Override
                                    public void onYes() {
                                        cartDelete(cart);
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
     * Once the first reply has arrived, every return to this screen reloads the transaction and
     * rechecks the account. The load's success handler then runs a second account check.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // False only until the first load or open request finishes, so the onResume that follows
        // onCreate does nothing.
        if(isReady) {
            transactionOpen();

            // If no login detail is stored, the screen closes even though the reload has already
            // been sent.
            String strLoginDetail = appPreferences.getString("login_detail", "false");
            if(!strLoginDetail.equals("false")) {
                loginDetail = new LoginDetail(strLoginDetail);

                loginAccountDetail();
            }else{
                finish();
            }
        }
    }

    /**
     * Stores the transaction under transaction_mso and the cart list under cart_list_mso, then
     * sends a PRINT message named MSO_STRUK. The message itself carries only a type and a name.
     * The preferences are written even when the total is zero and nothing is sent.
     */
    public void printMutasiStruk(){
        appPreferences.saveString("transaction_mso", mTransaction.getString());

        JSONArray cartListArray = new JSONArray();
        for(int i=0; i < mCartList.size(); i++){
            cartListArray.put(mCartList.get(i).toJSON());
        }

        appPreferences.saveString("cart_list_mso", cartListArray.toString());

        // Second gate after the popup's getValue() check; a zero total shows a short toast instead
        // of printing.
        if(mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("PRINT");
            appMessage.setName("MSO_STRUK");
            new AppMessageSender(mContext).send(appMessage);
        }else{
            Toast.makeText(mContext, "Belum ada daftar item mutasi", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as printMutasiStruk, using the same preference keys, but the message name is MSO_SJ.
     */
    public void printMutasiSj(){
        appPreferences.saveString("transaction_mso", mTransaction.getString());

        JSONArray cartListArray = new JSONArray();
        for(int i=0; i < mCartList.size(); i++){
            cartListArray.put(mCartList.get(i).toJSON());
        }

        appPreferences.saveString("cart_list_mso", cartListArray.toString());

        if(mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("PRINT");
            appMessage.setName("MSO_SJ");
            new AppMessageSender(mContext).send(appMessage);
        }else{
            Toast.makeText(mContext, "Belum ada daftar item mutasi", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reports location, push token, a fixed app_version value and the package name, and reads
     * login_detail from the reply. Any value other than "false" is stored. A "false" value is
     * stored and closes the screen, and a network failure also closes it. A reply that is not
     * JSON, or lacks the key, changes nothing.
     */
    private void loginAccountDetail(){
        // Missing preferences fall back to an empty token and "0" coordinates, so the request is
        // still sent.
        String fcmToken = appPreferences.getString("FCM_TOKEN", "");
        String latitude = appPreferences.getString("GPS_LATITUDE", "0");
        String longitude = appPreferences.getString("GPS_LONGITUDE", "0");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("fcm_token", fcmToken);
        // A constant sent as-is; nothing in this class derives it.
        params.put("app_version", 149);
        params.put("app_package", mContext.getPackageName());

        client.post(new AppPreferences(mContext).getString("protocolHost", "https://") + "app-backend.example/staf_api/account/account_detail/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String responseResponse = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(responseResponse);
                    String strLoginDetail = jsonObject.getString("login_detail");

                    // The stored copy is re-serialised through LoginDetail.getString rather than
                    // saved as the raw text.
                    if(!strLoginDetail.equals("false")){
                        loginDetail = new LoginDetail(strLoginDetail);

                        appPreferences.saveString("login_detail", loginDetail.getString());

                    }else{
                        appPreferences.saveString("login_detail", "false");

                        finish();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any network failure, whatever the status code, closes the screen.
                finish();
            }
        });
    }

    /**
     * Treats the hardware keyboard as both a scanner input and a shortcut pad. Every key-down adds
     * a character to barcodeScan, and Enter submits the cleaned buffer through cartAddExtBarcode.
     * Fixed keys then close the transaction, save it, open the product or outlet picker, or open
     * the draft form. The shortcuts check the same status and value conditions as the matching
     * buttons.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            // getUnicodeChar returns 0 for keys with no printable character, so modifier and
            // navigation keys add a zero character here too.
            char c = (char) event.getUnicodeChar();
            barcodeScan += c;
        }

        // Submits only while the status is not OK; otherwise the buffered code is discarded.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if(!mTransaction.getStatus().equals("OK")) {
                // The buffer is cleaned, trimmed and upper-cased before sending, so a scanned
                // "ab12" is sent as "AB12".
                barcodeScan = StringFunc.removeNonAlphanumeric(barcodeScan);
                barcodeScan = barcodeScan.trim();
                barcodeScan = barcodeScan.toUpperCase();

                // An empty result, or a second Enter within the debounce second, skips the
                // request.
                if (!TextUtils.isEmpty(barcodeScan) && !onScanBarcode) {
                    onScanBarcode = true;
                    cartAddExtBarcode(barcodeScan);
                    barcodeScan = "";

                    // Posted on the main looper, so the flag is cleared on the same thread that
                    // reads it.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onScanBarcode = false;
                        }
                    }, 1000);
                }
            }

            // Reset on every Enter, including when the status is OK or the code was dropped by the
            // debounce, so leftover characters do not join the next code.
            barcodeScan = "";
        }

        // Left Alt and Move End both map to transactionClose, which decides for itself whether to
        // confirm.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT) {
            transactionClose();
        }

        // Right Alt and Page Down both save, using the same non-OK and positive-value checks as
        // the quick-save button.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                if(mTransaction.getValue() > 0) {
                    mutasiSave();
                }
            }
        }

        // Search and left Ctrl both open the uncategorised product picker while the transaction is
        // not OK.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mTransaction.getStatus().equals("OK")) {
                new ProductGoodsSelectModal(mContext).open(new ProductGoodsSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new ProductGoodsSelectModal(mContext).open(new ProductGoodsSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
            transactionClose();
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (!mTransaction.getStatus().equals("OK")) {
                if(mTransaction.getValue() > 0) {
                    mutasiSave();
                }
            }
        }

        // Page Up opens the draft form, with the same checks as the save popup's draft item.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            if (!mTransaction.getStatus().equals("OK")) {
                if(mTransaction.getValue() > 0) {
                    new TransactionMsoDraftForm(mContext).open(mTransaction, new TransactionMsoDraftForm.OnDraft() {
                        @Override
                        public void onResponse(Transaction t, LinkedList<Cart> c) {
                            updateView(t, c);
                        }
                    });
                }
            }
        }

        // Insert and right Ctrl both open the outlet picker while the transaction is not OK.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_INSERT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new OtlSelectModal(mContext).open(new OtlSelectModal.OnSelect() {
                    @Override
                    public void onClick(Otl otl) {
                        otlSet(otl);
                    }
                });
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new OtlSelectModal(mContext).open(new OtlSelectModal.OnSelect() {
                    @Override
                    public void onClick(Otl otl) {
                        otlSet(otl);
                    }
                });
            }
        }

        // Every path ends here, so focused views still receive the keys after the shortcuts have
        // run.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Releases the wake lock and the keep-screen-on flag set at the end of onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        keepScreen(false);
    }

    /**
     * keepScreen(true) acquires a partial wake lock tagged "SIKAStaf:WakeLock" and sets
     * FLAG_KEEP_SCREEN_ON. keepScreen(false) clears the window flag and releases the wake lock.
     */
    public void keepScreen(boolean keep) {
        if(keep){
            // Taken from the application context; the lock is kept in the field so the false
            // branch can release it.
            PowerManager powerManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SIKAStaf:WakeLock");
            wakeLock.acquire();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The isHeld check turns release into a no-op when the lock was never acquired or is
            // already released.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Plays the ok.mp3 asset once at full volume. The player releases itself on completion, and on
     * any setup failure it is released at once so no player is left open.
     */
    private void playOk() {
        MediaPlayer player = new MediaPlayer();

        try {
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("ok.mp3");
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // Closing the asset descriptor right after setDataSource is allowed, because
            // MediaPlayer keeps its own reference to the file.
            descriptor.close();
            player.prepare();

            // Set volume, looping, and start playback
            player.setVolume(1.0f, 1.0f);
            player.setLooping(false);
            // Completion releases the player, so each call creates a fresh instance and none is
            // reused.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Any setup error releases the player silently; only I/O errors are logged.
            player.release();
        }catch (IOException e){
            player.release();
            e.printStackTrace();
        }
    }

    /**
     * Same flow as playOk with the error.mp3 asset; it is called for a NOT_FOUND barcode reply.
     */
    private void playError() {
        MediaPlayer player = new MediaPlayer();

        try {
            // A missing asset throws IOException, which the second catch logs after releasing the
            // player.
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("error.mp3");
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.prepare();

            // Set volume, looping, and start playback
            player.setVolume(1.0f, 1.0f);
            player.setLooping(false);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            player.release();
        }catch (IOException e){
            player.release();
            e.printStackTrace();
        }
    }
}
