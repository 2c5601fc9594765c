/*
 * Keeps one open transaction and its cart in step with a server and lets staff edit it by product
 * picker, camera scan, external keyboard scanner, member selection, draft queueing, cash payment
 * and closing. Each change either posts to a point endpoint or goes through a form, and every
 * reply or form result carries a transaction plus a cart_list that updateView takes over whole: it
 * redraws the header and list, caches the pair in preferences and sets the button labels. At
 * startup the cached pair is shown first, then the server's open transaction is loaded, and only
 * after that first answer does isReady let later loads show progress and let onResume reload. A
 * status of "OK" locks the cart: menus, list taps and most shortcut keys check it before acting.
 * All requests share session cookies through a persistent store, and a lost login, as reported by
 * the account check, finishes the activity.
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
import com.peldetor.id.staf.adapter.PointCartAdapter;
import com.peldetor.id.staf.controller.PointCartEditForm;
import com.peldetor.id.staf.controller.PointDataDraftPage;
import com.peldetor.id.staf.controller.PointDataOkPage;
import com.peldetor.id.staf.controller.PointPaymentByCashForm;
import com.peldetor.id.staf.controller.PointPaymentChangeForm;
import com.peldetor.id.staf.controller.ProductForPointSelectModal;
import com.peldetor.id.staf.controller.TransactionPointDraftForm;
import com.peldetor.id.staf.controller.UsrSelectModal;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.Usr;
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

public class PointActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used for every dialog, toast, preference store and
     * cookie store created here, so none of them outlive the activity's own context.
     */
    Context mContext;
    /**
     * Header views filled from the default transaction in onCreate and then rewritten by
     * updateView on each server reply or form result.
     */
    TextView txtTransactionStaf, txtTransactionNumber, txtTransactionDate, txtTransactionCustomerRealname, txtTransactionTotal;
    /**
     * buttonClose's label is switched in updateView between the close, cancel and refresh texts;
     * buttonPay is visible only for a non-OK transaction whose total or value is above zero.
     */
    Button buttonClose, buttonPay;
    /**
     * Starts as a default-constructed transaction so onCreate can fill the header before any data
     * arrives; updateView replaces the whole object rather than editing fields.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Last cart list handed to updateView, kept equal to the adapter's rows and serialized by
     * updateView, shareTransaction and printReceipt.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    PointCartAdapter pointCartAdapter;
    ListView listView;
    ProgressView progressView;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * Stays false until the first transaction load answers, whether it succeeds or fails. Until
     * then the load handlers don't show the spinner in onStart and onResume skips reloading, so
     * the resume that directly follows onCreate doesn't start a second load.
     */
    boolean isReady = false;
    /**
     * True between onStart and onStop, tracking whether the activity is visible.
     */
    boolean isRunning = false;
    /**
     * Characters gathered from key-down events by dispatchKeyEvent; emptied on every Enter,
     * whether or not a code was sent.
     */
    String barcodeScan = "";
    /**
     * Debounce flag for the external scanner: true for 1000 ms after a code is sent, and any
     * Enter-terminated code arriving in that window is dropped.
     */
    boolean onScanBarcode = false;
    /**
     * Partial wake lock taken by keepScreen(true) during onCreate and released by
     * keepScreen(false) in onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar carries no option items of its
        // own.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_point_activity);

        mContext = this;
        appPreferences = new AppPreferences(mContext);
        // The stored login detail seeds loginDetail, whose edit-after-scan setting steers the
        // barcode handlers; onResume and loginAccountDetail refresh it later.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
        setTitle("Tukar Poin");

        // On API 35 and up the content view is padded by the system bar insets, top and bottom, so
        // the toolbar and bottom buttons sit clear of the status and navigation bars. The insets
        // are returned unconsumed so child views still receive them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
                int top = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int bottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
                return windowInsets;
            });
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up navigation stores false under PointActivityOpen before finishing; the other exits in
        // this class, the finish() calls after a failed login check, leave that preference
        // untouched.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appPreferences.saveBoolean("PointActivityOpen", false);
                finish();
            }
        });

        progressView = findViewById(R.id.progressView);

        txtTransactionStaf = findViewById(R.id.txtTransactionStaf);
        // mTransaction is still the default object at this point, so these texts show its defaults
        // until the cache or the first server reply reaches updateView.
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber = findViewById(R.id.txtTransactionNumber);
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate = findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionCustomerRealname = findViewById(R.id.txtTransactionCustomerRealname);
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());
        txtTransactionTotal = findViewById(R.id.txtTransactionTotal);
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));
        // Member popup: its items are rebuilt on each tap of buttonCustomer. Choosing a member
        // posts it through usrSet, and the clear entry posts through usrClear; both replies
        // refresh the whole screen.
        final MyPopup myPopupUsr = new MyPopup(mContext);
        myPopupUsr.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem item = source.getMyPopupItem(pos);
                String value = item.getValue();
                if (value.equals("usr_select")) {
                    new UsrSelectModal(mContext).open(new UsrSelectModal.OnSelect() {
                        @Override
                        public void onClick(Usr usr) {
                            usrSet(usr);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                if (value.equals("usr_clear")) {
                    usrClear();
                }
            }
        });
        ImageButton buttonCustomer = findViewById(R.id.buttonCustomer);
        buttonCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopupUsr.clear();
                // Member changes are offered only while the transaction isn't OK; on an OK
                // transaction the tap shows nothing at all.
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem item3 = new MyPopupItem(1, "usr_select", "Pilih Member");
                    myPopupUsr.addMyPopupItem(item3);
                    MyPopupItem item4 = new MyPopupItem(1, "usr_clear", "Hapus Member");
                    myPopupUsr.addMyPopupItem(item4);
                    myPopupUsr.show(view);
                }
            }
        });

        // Cart popup offering two ways to add items: the product picker, whose choice goes to
        // cartAddProduct, and the camera scanner, whose code goes to cartAddBarcode.
        final MyPopup myPopupCart = new MyPopup(mContext);
        myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem item = source.getMyPopupItem(pos);
                String value = item.getValue();
                if (value.equals("cart_add_product")) {
                    new ProductForPointSelectModal(mContext).open(new ProductForPointSelectModal.OnSelect() {
                        @Override
                        public void onClick(Product product) {
                            // An empty category makes cartAddProduct reopen the full product
                            // picker after each edit rather than a single category's list.
                            cartAddProduct(product, "");
                        }
                    });
                }
                if (value.equals("cart_add_barcode")) {
                    // Without camera permission the permission request is started and this scan is
                    // abandoned; the user picks the menu entry again once permission is granted.
                    if (!PermissionUtils.isPermissionCamera(mContext)) {
                        PermissionUtils.openPermissionCamera(mContext);
                        return;
                    }
                    // The scanned code goes to cartAddBarcode, which may itself reopen this
                    // scanner after each reply, turning one menu choice into a run of scans.
                    new BarcodeScanner(mContext).open("PointActivity", new BarcodeScanner.OnScan() {
                        @Override
                        public void onComplete(String code) {
                            cartAddBarcode(code);
                        }
                    });
                }
            }
        });
        ImageButton buttonCart = findViewById(R.id.buttonCart);
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopupCart.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem item1 = new MyPopupItem(1, "cart_add_product", "Pilih Produk");
                    myPopupCart.addMyPopupItem(item1);
                    MyPopupItem item2 = new MyPopupItem(1, "cart_add_barcode", "Scan Camera Barcode");
                    myPopupCart.addMyPopupItem(item2);
                    myPopupCart.show(view);
                }
            }
        });

        // Popup for browsing queued and finished transactions; picking one posts its uxid through
        // transactionOpen(String) and shows the reply as the current transaction.
        final MyPopup myPopupReport = new MyPopup(mContext);
        myPopupReport.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem item = source.getMyPopupItem(pos);
                String value = item.getValue();
                if (value.equals("point_transaction_draft")) {
                    new PointDataDraftPage(mContext).open(new PointDataDraftPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transaction) {
                            transactionOpen(transaction.getUxid());
                        }
                    });
                }
                if (value.equals("point_transaction_ok")) {
                    new PointDataOkPage(mContext).open(new PointDataOkPage.OnSelect() {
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
            public void onClick(View view) {
                myPopupReport.clear();
                // Offered whatever the status, so the lists can be browsed while an OK transaction
                // is on screen.
                MyPopupItem item2 = new MyPopupItem(1, "point_transaction_draft", "Data Antrian");
                myPopupReport.addMyPopupItem(item2);
                MyPopupItem item1 = new MyPopupItem(1, "point_transaction_ok", "Data Transaksi");
                myPopupReport.addMyPopupItem(item1);
                myPopupReport.show(view);
            }
        });

        // Save popup listener. Every action requires a transaction value above zero, otherwise
        // only a toast appears. The cash entry runs the payment chain, the draft entry queues the
        // transaction through TransactionPointDraftForm, and the close entry goes through
        // transactionClose with its confirmation.
        final MyPopup myPopupSave = new MyPopup(mContext);
        myPopupSave.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem item = source.getMyPopupItem(pos);
                String value = item.getValue();
                if (mTransaction.getValue() > 0) {
                    if (value.equals("cash")) {
                        paymentByCashSave();
                    }
                    if (value.equals("draft")) {
                        // The draft form receives the current transaction and hands back the
                        // transaction and cart that should be shown next, which updateView takes
                        // over.
                        new TransactionPointDraftForm(mContext).open(mTransaction, new TransactionPointDraftForm.OnDraft() {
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
                    Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Popup shown instead of the save popup once the transaction is OK; its single entry
        // closes the transaction without any confirmation, because transactionClose skips the
        // dialog for OK.
        final MyPopup myPopupClose = new MyPopup(mContext);
        myPopupClose.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem item = source.getMyPopupItem(pos);
                String value = item.getValue();
                if (value.equals("close")) {
                    transactionClose();
                }
            }
        });
        ImageButton buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status picks the popup: OK offers only closing, any other status offers saving
                // to the queue, which is the only entry added to the save popup here.
                if (mTransaction.getStatus().equals("OK")) {
                    myPopupClose.clear();
                    MyPopupItem item1 = new MyPopupItem(1, "close", "Tutup Transaksi");
                    myPopupClose.addMyPopupItem(item1);
                    myPopupClose.show(view);
                } else {
                    myPopupSave.clear();
                    MyPopupItem item1 = new MyPopupItem(1, "draft", "Simpan ke Antrian");
                    myPopupSave.addMyPopupItem(item1);
                    myPopupSave.show(view);
                }
            }
        });

        // The adapter starts empty and is cleared and refilled by updateView on each reply, so it
        // never keeps rows from an older cart.
        listView = findViewById(R.id.listView);
        pointCartAdapter = new PointCartAdapter(mContext, R.layout.sika_a_cart_adapter, new LinkedList<Cart>());
        listView.setAdapter(pointCartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on rows of an OK transaction are ignored; otherwise the delete or edit
                // sheet opens for the tapped cart line.
                final Cart cart = pointCartAdapter.getItem(position);
                if (!mTransaction.getStatus().equals("OK")) {
                    option(cart);
                }
            }
        });

        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionClose();
            }
        });
        buttonPay = findViewById(R.id.buttonPay);
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a member uxid set, payment starts only for a non-OK transaction with a
                // value above zero. With no member, the tap opens the member picker instead, and
                // after usrSet returns a second tap is needed to pay.
                if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                    if (mTransaction.getValue() > 0 && !mTransaction.getStatus().equals("OK")) {
                        paymentByCashSave();
                    }
                } else {
                    new UsrSelectModal(mContext).open(new UsrSelectModal.OnSelect() {
                        @Override
                        public void onClick(Usr usr) {
                            usrSet(usr);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });

        // Hidden first, then shown only for a non-OK transaction with a positive value. With the
        // default transaction this usually stays hidden until updateView recomputes it from real
        // data.
        buttonPay.setVisibility(View.GONE);
        if (mTransaction.getStatus().equals("OK")) {
            buttonPay.setVisibility(View.GONE);
        } else if (mTransaction.getValue() > 0) {
            buttonPay.setVisibility(View.VISIBLE);
        }

        // Shows the cached transaction at once, then loads the server's open one; keepScreen then
        // holds the wake lock and keep-screen-on flag for the life of the activity.
        transactionOpen();
        keepScreen(true);

        // Sends a RECEIPT_LOGO message named CHECK through AppMessageSender, once for each
        // creation of this activity.
        AppMessage appMessage = new AppMessage();
        appMessage.setType("RECEIPT_LOGO");
        appMessage.setName("CHECK");
        new AppMessageSender(mContext).send(appMessage);
    }

    /**
     * Makes a chosen transaction the one on screen: posts its uxid to transaction_open and passes
     * the reply to updateView, which also caches it. Unlike the no-argument version it doesn't run
     * the account check afterwards.
     */
    public void transactionOpen(String transactionUxid) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("transaction_uxid", transactionUxid);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/transaction_open/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The spinner appears only once the first load has answered, so the very first
                // request runs without this handler showing it.
                if (isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Set on success and on failure alike, so even a failed first load enables later
                // spinners and resume reloads.
                isReady = true;
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    // Reply shape shared by every point endpoint here: a transaction object and a
                    // cart_list array, each read as text and parsed by the Transaction and Cart
                    // constructors. A malformed reply or a missing key lands in the catch below
                    // and leaves the current view as it was.
                    String transactionString = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionString);

                    String cartListString = jsonObject.getString("cart_list");
                    JSONArray cartListJSON = new JSONArray(cartListString);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    // An empty array yields an empty list, which still reaches updateView and
                    // empties the list on screen; for example, after a close, a reply with no
                    // carts shows zero rows.
                    if (cartListJSON.length() > 0) {
                        for (int i = 0; i < cartListJSON.length(); i++) {
                            String cartString = cartListJSON.getString(i);
                            cartList.add(new Cart(cartString));
                        }
                    }
                    updateView(transaction, cartList);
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
     * Two-stage load. First the pair that updateView cached in preferences is parsed and shown at
     * once, so the last known state appears before the network answers. Then transaction_load is
     * posted with no parameters, relying only on the session cookies, and its reply overwrites
     * whatever the cache showed.
     */
    public void transactionOpen() {
        String transactionString = appPreferences.getString("transaction_point_open_temp", "");
        // When nothing is cached, as on a first run, only the server stage happens.
        if (!TextUtils.isEmpty(transactionString)) {
            try {
                JSONObject jsonObject = new JSONObject(transactionString);

                String transactionString1 = jsonObject.getString("transaction");
                Transaction transaction = new Transaction(transactionString1);

                String cartListString = jsonObject.getString("cart_list");
                JSONArray cartListJSON = new JSONArray(cartListString);
                LinkedList<Cart> cartList = new LinkedList<>();
                if (cartListJSON.length() > 0) {
                    for (int i = 0; i < cartListJSON.length(); i++) {
                        String cartString = cartListJSON.getString(i);
                        cartList.add(new Cart(cartString));
                    }
                }
                updateView(transaction, cartList);
            } catch (JSONException e) {
            }
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/transaction_load/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                isReady = true;
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    String transactionString = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionString);

                    String cartListString = jsonObject.getString("cart_list");
                    JSONArray cartListJSON = new JSONArray(cartListString);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    if (cartListJSON.length() > 0) {
                        for (int i = 0; i < cartListJSON.length(); i++) {
                            String cartString = cartListJSON.getString(i);
                            cartList.add(new Cart(cartString));
                        }
                    }
                    updateView(transaction, cartList);
                } catch (JSONException e) {
                }
                // Runs after every successful response, even when its body couldn't be parsed; the
                // account check can finish the activity if the login is gone. A network failure
                // skips it.
                loginAccountDetail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed load leaves whatever the cache put on screen and still marks the screen
                // ready.
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * An OK transaction closes with no question. Otherwise a confirmation opens, worded as a
     * cancel when the total is above zero and as a refresh when it is zero or less; either YES
     * calls transactionCloseCall and NO does nothing. The wording matches the labels updateView
     * puts on buttonClose.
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
     * Posts transaction_close with no parameters, so only the session cookies tell the server
     * which transaction is meant, and shows whatever transaction and cart come back. Used by
     * transactionClose and at the end of the cash payment chain.
     */
    public void transactionCloseCall() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/transaction_close/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Unlike the two load calls, this spinner shows regardless of isReady.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    String transactionString = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionString);

                    String cartListString = jsonObject.getString("cart_list");
                    JSONArray cartListJSON = new JSONArray(cartListString);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    if (cartListJSON.length() > 0) {
                        for (int i = 0; i < cartListJSON.length(); i++) {
                            String cartString = cartListJSON.getString(i);
                            cartList.add(new Cart(cartString));
                        }
                    }
                    updateView(transaction, cartList);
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
     * Adds one product by uxid. If the reply's cart holds a line for that product, its edit form
     * opens; once the form saves or deletes, the product picker reopens, limited to categoryName
     * when that isn't empty, and the next pick re-enters this method, so items can be added one
     * after another until the picker is dismissed.
     */
    public void cartAddProduct(final Product product, final String categoryName) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("product_uxid", product.getUxid());
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/cart_add_product/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    try {
                        String transactionString = jsonObject.getString("transaction");
                        Transaction transaction = new Transaction(transactionString);

                        String cartListString = jsonObject.getString("cart_list");
                        JSONArray cartListJSON = new JSONArray(cartListString);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        // When several lines share the product uxid the loop keeps the last one as
                        // thisCart; with no matching line no form opens and the picker chain
                        // stops.
                        Cart thisCart = null;
                        if (cartListJSON.length() > 0) {
                            for (int i = 0; i < cartListJSON.length(); i++) {
                                String cartString = cartListJSON.getString(i);
                                Cart cart = new Cart(cartString);
                                cartList.add(cart);
                                if (cart.getProductUxid().equals(product.getUxid())) {
                                    thisCart = cart;
                                }
                            }
                            if (thisCart != null) {
                                // The form opens before the updateView call below runs, so the
                                // screen first shows this reply and later the form's own result.
                                new PointCartEditForm(mContext).open(thisCart, new PointCartEditForm.OnEdit() {
                                    @Override
                                    public void onSave(Transaction transaction, LinkedList<Cart> cartList) {
                                        updateView(transaction, cartList);
                                        if (!TextUtils.isEmpty(categoryName)) {
                                            new ProductForPointSelectModal(mContext).open(categoryName, new ProductForPointSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product1) {
                                                    cartAddProduct(product1, categoryName);
                                                }
                                            });
                                        } else {
                                            new ProductForPointSelectModal(mContext).open(new ProductForPointSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product2) {
                                                    cartAddProduct(product2, "");
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onDelete(Transaction transaction, LinkedList<Cart> cartList) {
                                        updateView(transaction, cartList);
                                        if (!TextUtils.isEmpty(categoryName)) {
                                            new ProductForPointSelectModal(mContext).open(categoryName, new ProductForPointSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product1) {
                                                    cartAddProduct(product1, categoryName);
                                                }
                                            });
                                        } else {
                                            new ProductForPointSelectModal(mContext).open(new ProductForPointSelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product2) {
                                                    cartAddProduct(product2, "");
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                        // Runs whether or not the edit form opened; a reply missing transaction or
                        // cart_list skips it through the inner catch, yet the message toast below
                        // still runs.
                        updateView(transaction, cartList);
                    } catch (JSONException e) {
                    }

                    // The message key is required: a reply without it is caught by the outer
                    // catch, and no toast appears.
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
     * Adds a product by a code from the camera scanner. The reply's message is toasted, an error
     * of NOT_FOUND plays the error sound, and each cart line whose product code equals the scanned
     * code plays the ok sound. What follows depends on the edit-after-scan setting of loginDetail,
     * and in most branches the camera scanner reopens one second later.
     */
    public void cartAddBarcode(final String barcode) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("product_code", barcode);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/cart_add_barcode/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    try {
                        // This toast is independent of the rest: a reply with a message but no
                        // transaction still shows it.
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    try {
                        // A missing error key is normal for a successful scan and is simply
                        // caught; only the exact value NOT_FOUND triggers the sound.
                        String error = jsonObject.getString("error");
                        if (error.equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {
                    }

                    try {
                        String transactionString = jsonObject.getString("transaction");
                        Transaction transaction = new Transaction(transactionString);

                        String cartListString = jsonObject.getString("cart_list");
                        JSONArray cartListJSON = new JSONArray(cartListString);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        Cart thisCart = null;

                        // Read on each reply, so a setting refreshed by loginAccountDetail applies
                        // from the next scan on.
                        boolean editAfterScan = loginDetail.getEditAfterScan();
                        if (cartListJSON.length() > 0) {
                            for (int i = 0; i < cartListJSON.length(); i++) {
                                String cartString = cartListJSON.getString(i);
                                Cart cart = new Cart(cartString);
                                cartList.add(cart);
                                // Exact, case-sensitive comparison against the scanned code. Each
                                // matching line plays its own ok sound and the last match becomes
                                // thisCart; for example, two lines with the same code play the
                                // sound twice.
                                if (cart.getProductCode().equals(barcode)) {
                                    playOk();
                                    thisCart = cart;
                                }
                            }
                            // With edit-after-scan on and a matching line, the edit form opens,
                            // and its save or delete reopens the camera scanner after 1000 ms.
                            // With the setting on but no matching line, nothing reopens the
                            // scanner and the run of scans ends here.
                            if (editAfterScan && thisCart != null) {
                                new PointCartEditForm(mContext).open(thisCart, new PointCartEditForm.OnEdit() {
                                    @Override
                                    public void onSave(Transaction transaction, LinkedList<Cart> cartList) {
                                        updateView(transaction, cartList);
                                        // Posted to the main looper with a 1000 ms delay, so the
                                        // scanner opens one second after the form result rather
                                        // than in the middle of updateView.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                new BarcodeScanner(mContext).open("PointActivity", new BarcodeScanner.OnScan() {
                                                    @Override
                                                    public void onComplete(String code) {
                                                        cartAddBarcode(code);
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onDelete(Transaction transaction, LinkedList<Cart> cartList) {
                                        updateView(transaction, cartList);
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                new BarcodeScanner(mContext).open("PointActivity", new BarcodeScanner.OnScan() {
                                                    @Override
                                                    public void onComplete(String code) {
                                                        cartAddBarcode(code);
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }
                        updateView(transaction, cartList);
                        // With edit-after-scan off, the scanner reopens after 1000 ms whatever the
                        // match, including NOT_FOUND replies that still carry transaction and
                        // cart_list. A reply missing either key throws before this point and ends
                        // the run of scans.
                        if (!editAfterScan) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new BarcodeScanner(mContext).open("PointActivity", new BarcodeScanner.OnScan() {
                                        @Override
                                        public void onComplete(String code) {
                                            cartAddBarcode(code);
                                        }
                                    });
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                    }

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
     * Handles codes typed by an external scanner, passed in by dispatchKeyEvent. It first toasts
     * the code as received, then handles the reply like cartAddBarcode, but never opens the camera
     * scanner; the next code simply arrives as more keystrokes.
     */
    public void cartAddExtBarcode(final String barcode) {
        Toast.makeText(mContext, barcode, Toast.LENGTH_LONG).show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("product_code", barcode);
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/cart_add_barcode/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    try {
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    try {
                        String error = jsonObject.getString("error");
                        if (error.equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {
                    }

                    try {
                        String transactionString = jsonObject.getString("transaction");
                        Transaction transaction = new Transaction(transactionString);

                        String cartListString = jsonObject.getString("cart_list");
                        JSONArray cartListJSON = new JSONArray(cartListString);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        Cart thisCart = null;

                        boolean editAfterScan = loginDetail.getEditAfterScan();
                        if (cartListJSON.length() > 0) {
                            for (int i = 0; i < cartListJSON.length(); i++) {
                                String cartString = cartListJSON.getString(i);
                                Cart cart = new Cart(cartString);
                                cartList.add(cart);
                                // The code has already been cleaned, trimmed and uppercased by
                                // dispatchKeyEvent, and equals is case-sensitive, so a cart line
                                // whose product code contains lowercase letters doesn't match and
                                // gets no ok sound or edit form.
                                if (cart.getProductCode().equals(barcode)) {
                                    playOk();
                                    thisCart = cart;
                                }
                            }
                            // Only the edit form follows a match here; its save or delete
                            // refreshes the view without starting another scan.
                            if (editAfterScan && thisCart != null) {
                                new PointCartEditForm(mContext).open(thisCart, new PointCartEditForm.OnEdit() {
                                    @Override
                                    public void onSave(Transaction transaction, LinkedList<Cart> cartList) {
                                        updateView(transaction, cartList);
                                    }

                                    @Override
                                    public void onDelete(Transaction transaction, LinkedList<Cart> cartList) {
                                        updateView(transaction, cartList);
                                    }
                                });
                            }
                        }
                        updateView(transaction, cartList);
                    } catch (JSONException e) {
                    }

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
     * Removes one cart line by its uxid and shows the returned transaction and cart. In this class
     * it is called only from option, after the user confirms.
     */
    public void cartDelete(final Cart cart) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("cart_uxid", cart.getUxid());
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/cart_delete/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    String transactionString = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionString);

                    String cartListString = jsonObject.getString("cart_list");
                    JSONArray cartListJSON = new JSONArray(cartListString);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    if (cartListJSON.length() > 0) {
                        for (int i = 0; i < cartListJSON.length(); i++) {
                            String cartString = cartListJSON.getString(i);
                            cartList.add(new Cart(cartString));
                        }
                    }
                    updateView(transaction, cartList);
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
     * Attaches the chosen member by posting the member's uxid. The header's member name and
     * buttonPay's member check both read the transaction returned here, so the pay button starts
     * paying only after this reply arrives.
     */
    public void usrSet(final Usr usr) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("usr_uxid", usr.getUxid());
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/usr_set/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    String transactionString = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionString);

                    String cartListString = jsonObject.getString("cart_list");
                    JSONArray cartListJSON = new JSONArray(cartListString);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    if (cartListJSON.length() > 0) {
                        for (int i = 0; i < cartListJSON.length(); i++) {
                            String cartString = cartListJSON.getString(i);
                            cartList.add(new Cart(cartString));
                        }
                    }
                    updateView(transaction, cartList);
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
     * Posts usr_clear with no parameters. If the returned transaction has an empty customer uxid,
     * buttonPay again opens the member picker instead of paying.
     */
    public void usrClear() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        AppPreferences appPreferences = new AppPreferences(mContext);
        String protocolHost = appPreferences.getString("protocolHost", "https://");

        httpClient.post(protocolHost + "pos.example/staf_api/point/usr_clear/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    String transactionString = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionString);

                    String cartListString = jsonObject.getString("cart_list");
                    JSONArray cartListJSON = new JSONArray(cartListString);
                    LinkedList<Cart> cartList = new LinkedList<>();
                    if (cartListJSON.length() > 0) {
                        for (int i = 0; i < cartListJSON.length(); i++) {
                            String cartString = cartListJSON.getString(i);
                            cartList.add(new Cart(cartString));
                        }
                    }
                    updateView(transaction, cartList);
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
     * Cash payment chain. The cash form receives the current transaction, and its reply goes
     * through updateView first, so mTransaction is already the updated object when the change form
     * opens with it. When the change form finishes, transactionCloseCall posts the close and its
     * reply replaces the screen.
     */
    private void paymentByCashSave() {
        new PointPaymentByCashForm(mContext).open(mTransaction, new PointPaymentByCashForm.OnPay() {
            @Override
            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                updateView(transaction, cartList);
                new PointPaymentChangeForm(mContext).open(mTransaction, new PointPaymentChangeForm.OnForm() {
                    @Override
                    public void onFinish() {
                        transactionCloseCall();
                    }
                });
            }
        });
    }

    /**
     * Single sink for every server reply and form result: replaces the transaction and cart,
     * redraws the header and list, caches both, sets the button state, checks the stored login and
     * scrolls to the end.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList) {
        mTransaction = transaction;
        mCartList = cartList;

        // Clearing before refilling keeps the adapter equal to cartList; for example, a reply with
        // 3 lines after one with 5 leaves exactly 3 rows.
        pointCartAdapter.clear();
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());
        for (int i=0; i<mCartList.size(); i++) {
            Cart item = mCartList.get(i);
            pointCartAdapter.add(item);
        }
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        // Cache the open transaction so it can be restored before the server responds
        JSONArray cartListJSONArray = new JSONArray();
        for (int i=0; i<mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            JSONObject cartJSON = cart.toJSON();
            cartListJSONArray.put(cartJSON);
        }
        JSONObject jsonObject = new JSONObject();
        // A failing put is ignored, and whatever was added so far is still saved below.
        try {
            jsonObject.put("transaction", mTransaction.toJSON());
            jsonObject.put("cart_list", cartListJSONArray);
        } catch (JSONException e) {
        }
        // Stored under the key the no-argument transactionOpen reads, in the same transaction and
        // cart_list shape the server replies use, so the same parsing code handles both.
        appPreferences.saveString("transaction_point_open_temp", jsonObject.toString());

        // OK shows the close text and hides pay. Otherwise a total above zero shows the cancel
        // text with pay visible, and a total of zero or less shows the refresh text with pay
        // hidden.
        if (mTransaction.getStatus().equals("OK")) {
            buttonClose.setText("TUTUP");
            buttonPay.setVisibility(View.GONE);
        } else {
            if (mTransaction.getTotal() > 0) {
                buttonClose.setText("BATAL");
                buttonPay.setVisibility(View.VISIBLE);
            } else {
                buttonClose.setText("REFRESH");
                buttonPay.setVisibility(View.GONE);
            }
        }

        // A stored login of "false", or no stored login at all since the default is "false",
        // closes the screen; loginAccountDetail writes "false" when the server reports no login.
        // Otherwise pay is also shown for a positive value, even when the total is zero or less.
        if (!appPreferences.getString("login_detail", "false").equals("false")) {
            if (mTransaction.getStatus().equals("OK")) {
                buttonPay.setVisibility(View.GONE);
            } else {
                if (mTransaction.getValue() > 0) {
                    buttonPay.setVisibility(View.VISIBLE);
                }
            }
        } else {
            finish();
        }

        // Aims at the row count, one past the last index, to bring the newest lines into view
        // after each refresh; with 4 rows it targets position 4.
        listView.smoothScrollToPosition(pointCartAdapter.getCount());
    }

    /**
     * Bottom sheet titled with the product name and built from the sika_sheet_cart menu. Delete
     * asks for confirmation before cartDelete; edit opens the cart edit form, whose save or delete
     * result refreshes the view. Any other item id does nothing.
     */
    private void option(final Cart cart) {
        new BottomSheet.Builder(this).title(cart.getProductName()).sheet(R.menu.sika_sheet_cart).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.delete) {
                    new Confirm(mContext).open("YA", "TIDAK", "Hapus produk " + cart.getProductName() + " dari daftar belanja ?", new Confirm.OnConfirm() {
                        @Override
                        public void onYes() {
                            cartDelete(cart);
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                } else if (which == R.id.edit) {
                    new PointCartEditForm(mContext).open(cart, new PointCartEditForm.OnEdit() {
                        @Override
                        public void onSave(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }

                        @Override
                        public void onDelete(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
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
     * Skipped until the first load has answered, which also covers the resume straight after
     * onCreate. Later resumes, such as returning from another screen, reload the transaction and
     * then recheck the account with the stored login; a stored login of "false" or none ends the
     * activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isReady) {
            transactionOpen();
            String loginDetailString = appPreferences.getString("login_detail", "false");
            if (!loginDetailString.equals("false")) {
                loginDetail = new LoginDetail(loginDetailString);
                loginAccountDetail();
            } else {
                finish();
            }
        }
    }

    /**
     * Writes the current transaction and cart into the transaction and cart_list preferences, then
     * sends a SHARE message named TRANSACTION if the total is above zero. The preferences are
     * written even when the total is zero or less, in which case only the toast appears.
     */
    public void shareTransaction() {
        appPreferences.saveString("transaction", mTransaction.getString());
        JSONArray cartListJSONArray = new JSONArray();
        for (int i=0; i<mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            JSONObject cartJSON = cart.toJSON();
            cartListJSONArray.put(cartJSON);
        }
        appPreferences.saveString("cart_list", cartListJSONArray.toString());

        if (mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("SHARE");
            appMessage.setName("TRANSACTION");
            new AppMessageSender(mContext).send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepares the same two preferences as shareTransaction, then sends a PRINT message named
     * RECEIPT when the total is above zero, or shows the toast otherwise.
     */
    public void printReceipt() {
        appPreferences.saveString("transaction", mTransaction.getString());
        JSONArray cartListJSONArray = new JSONArray();
        for (int i=0; i<mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            JSONObject cartJSON = cart.toJSON();
            cartListJSONArray.put(cartJSON);
        }
        appPreferences.saveString("cart_list", cartListJSONArray.toString());

        if (mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("PRINT");
            appMessage.setName("RECEIPT");
            new AppMessageSender(mContext).send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the stored FCM token, the last GPS coordinates (each "0" when unset) and the package
     * name to account_detail, and treats the reply as the current login. A login_detail of "false"
     * stores "false" and closes the screen; any other value replaces loginDetail and its stored
     * copy. A reply without login_detail is caught and changes nothing, while a network failure
     * finishes the activity.
     */
    private void loginAccountDetail() {
        String FCM_TOKEN = appPreferences.getString("FCM_TOKEN", "");
        String GPS_LATITUDE = appPreferences.getString("GPS_LATITUDE", "0");
        String GPS_LONGITUDE = appPreferences.getString("GPS_LONGITUDE", "0");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
        httpClient.setCookieStore(persistentCookieStore);
        RequestParams rp = new RequestParams();
        rp.put("latitude", GPS_LATITUDE);
        rp.put("longitude", GPS_LONGITUDE);
        rp.put("fcm_token", FCM_TOKEN);
        // A fixed app_version is sent as written here, not read from the package.
        rp.put("app_version", 149);
        rp.put("app_package", mContext.getPackageName());
        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        httpClient.post(protocolHost + "pos.example/staf_api/account/account_detail/", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String r = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(r);
                    String loginDetailString = jsonObject.getString("login_detail");
                    if (!loginDetailString.equals("false")) {
                        loginDetail = new LoginDetail(loginDetailString);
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
     * Every key event passes through here before normal dispatch and is still handed to super at
     * the end, so these shortcuts work alongside the default key handling, not instead of it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Collect characters typed by an external barcode scanner until Enter
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Keys with no character give (char) 0 and Enter contributes its newline, so the
            // buffer can hold control characters mixed with the scanned ones.
            char pressedKey = (char) event.getUnicodeChar();
            barcodeScan += pressedKey;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // On an OK transaction the collected code is discarded, but the buffer is still reset
            // below.
            if (!mTransaction.getStatus().equals("OK")) {
                barcodeScan = StringFunc.removeNonAlphanumeric(barcodeScan);
                // trim drops characters at or below space at both ends and toUpperCase unifies
                // case: a buffer of "ab1" followed by Enter's newline yields "AB1".
                String code = barcodeScan.trim().toUpperCase();
                // An empty result, or a code arriving while the previous one's 1000 ms window is
                // still open, is dropped; for example, two codes ended 300 ms apart send only the
                // first.
                if (!TextUtils.isEmpty(code) && !onScanBarcode) {
                    onScanBarcode = true;
                    cartAddExtBarcode(code);
                    barcodeScan = "";
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onScanBarcode = false;
                        }
                    }, 1000);
                }
            }
            // Reset on every Enter, so characters typed before one Enter never carry into the next
            // code.
            barcodeScan = "";
        }
        // Shortcut keys, all acting on key-down: left Alt and Move End call transactionClose,
        // right Alt and Page Down start cash payment, Search and left Ctrl open the product
        // picker, Page Up queues the draft, and Insert and right Ctrl open the member picker. All
        // except the two close keys first require a transaction that isn't OK.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT) {
            transactionClose();
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
            // The buttonPay guard without its member check: a positive value on a non-OK
            // transaction starts cash payment even when no member is set.
            if (!mTransaction.getStatus().equals("OK") && mTransaction.getValue() > 0) {
                paymentByCashSave();
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mTransaction.getStatus().equals("OK")) {
                new ProductForPointSelectModal(mContext).open(new ProductForPointSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new ProductForPointSelectModal(mContext).open(new ProductForPointSelectModal.OnSelect() {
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
            // Same guard and action as right Alt, for keyboards that offer Page Down instead.
            if (!mTransaction.getStatus().equals("OK") && mTransaction.getValue() > 0) {
                paymentByCashSave();
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // Queues the current transaction through the draft form, with the same value guard as
            // the save popup, and shows the result through updateView.
            if (!mTransaction.getStatus().equals("OK") && mTransaction.getValue() > 0) {
                new TransactionPointDraftForm(mContext).open(mTransaction, new TransactionPointDraftForm.OnDraft() {
                    @Override
                    public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                        updateView(transaction, cartList);
                    }
                });
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_INSERT) {
            // Opens the member picker like the popup entry; the chosen member is posted through
            // usrSet.
            if (!mTransaction.getStatus().equals("OK")) {
                new UsrSelectModal(mContext).open(new UsrSelectModal.OnSelect() {
                    @Override
                    public void onClick(Usr usr) {
                        usrSet(usr);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new UsrSelectModal(mContext).open(new UsrSelectModal.OnSelect() {
                    @Override
                    public void onClick(Usr usr) {
                        usrSet(usr);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag and releases the wake lock taken in onCreate.
        keepScreen(false);
    }

    /**
     * true takes a partial wake lock and keeps the screen on while this window is shown. false
     * clears the screen-on flag and releases the wake lock.
     */
    public void keepScreen(boolean value) {
        if (value) {
            PowerManager pm = (PowerManager) getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            // The lock is acquired without a timeout, so it stays held until keepScreen(false)
            // releases it.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SIKAStaf:WakeLock");
            wakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Releasing a wake lock that isn't held throws, hence the isHeld check; the null check
            // covers the case where no lock was ever created.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Uses a new player for each call, so overlapping matches play at the same time; each is
     * released when it has played. Failures to load or start the asset are ignored, and the scan
     * goes on without sound.
     */
    private void playOk() {
        MediaPlayer mp = new MediaPlayer();
        try{
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("ok.mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player keeps its own reference to the data, so the asset descriptor can be
            // closed right after setDataSource.
            descriptor.close();
            // prepare() runs synchronously and can throw IOException or IllegalStateException,
            // both caught below, where the player is released.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            // Releasing in the completion listener frees the player once the sound ends, with no
            // field holding it meanwhile.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }catch(IllegalArgumentException | SecurityException | IllegalStateException e ){
            mp.release();
        }catch ( IOException e ){
            mp.release();
            e.printStackTrace();
        }
    }

    /**
     * Plays the error.mp3 asset with the same one-shot player pattern as playOk: a new player per
     * call, released on completion or on any caught failure. Both barcode handlers call it when a
     * reply's error is NOT_FOUND.
     */
    private void playError() {
        MediaPlayer mp = new MediaPlayer();
        try{
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("error.mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }catch(IllegalArgumentException | SecurityException | IllegalStateException e ){
            mp.release();
        }catch ( IOException e ){
            mp.release();
            e.printStackTrace();
        }
    }
}
