/*
 * Runs one server-held return transaction at a time: it shows the header and item lines, and lets
 * staff pick a reference purchase, set or clear the supplier, add items by picker, camera or
 * external scanner, edit or delete lines, park a draft, pay in cash, print and close. Each action
 * is a POST to a staf_api endpoint that sends the persistent cookie store, and each answer
 * carrying "transaction" and "cart_list" goes to updateView. updateView renders that answer and
 * caches it, so the next start shows it before the server replies. A status of "OK" locks most
 * editing paths.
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

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.RbuyCartAdapter;
import com.peldetor.id.staf.controller.BuyDataForReturnPage;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.ProductForRbuySelectModal;
import com.peldetor.id.staf.controller.RbuyCartEditForm;
import com.peldetor.id.staf.controller.RbuyDataDraftPage;
import com.peldetor.id.staf.controller.RbuyDataOkPage;
import com.peldetor.id.staf.controller.RbuyPaymentByCashForm;
import com.peldetor.id.staf.controller.RbuyPaymentChangeForm;
import com.peldetor.id.staf.controller.SupplierSelectModal;
import com.peldetor.id.staf.controller.TransactionRbuyDraftForm;
import com.peldetor.id.staf.controller.TransactionRbuyNoteForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Supplier;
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
 * Holds the current transaction in mTransaction and mCartList. These two fields are replaced only
 * together, inside updateView. Click handlers read status, value and total from them at the moment
 * of the click, so a menu built earlier never acts on stale numbers.
 */
public class RbuyActivity extends AppCompatActivity {

    /**
     * The activity itself, passed to every client, dialog, picker and preference helper in this
     * screen.
     */
    Context mContext;

    /**
     * Parsed login data. It is re-read from the login_detail preference in updateView and onResume
     * and refreshed from the server by loginAccountDetail. Its edit-after-scan flag decides
     * whether a camera scan opens the line editor.
     */
    LoginDetail loginDetail;
    AppPreferences appPreferences;

    ListView listView;
    RbuyCartAdapter rbuyCartAdapter;
    /**
     * Request spinner. It is made visible in onStart of most requests and hidden again in both
     * their success and failure callbacks.
     */
    ProgressView progressView;

    /**
     * Header fields. onCreate fills them from the blank transaction, and updateView overwrites
     * them from each server answer.
     */
    TextView txtTransactionStaf, txtTransactionNumber, txtTransactionDate, txtTransactionSupplierRealname;
    TextView txtTransactionTotal;

    /**
     * Starts as a newly built Transaction so onCreate has something to put in the header before
     * any answer arrives. After that only updateView assigns it.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Line list paired with mTransaction. printReceipt serialises it into preferences for the
     * receipt.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    /**
     * updateView sets the close button's label and the pay button's visibility from the status and
     * total of each rendered transaction.
     */
    Button buttonClose, buttonPay;

    /**
     * Stays false until the first answer (success or failure) of either open request. Until then
     * the load requests do not show the spinner, and onResume does not reload, so the load started
     * in onCreate is not repeated by the first onResume.
     */
    boolean isReady = false;
    /**
     * True between onStart and onStop.
     */
    boolean isRunning = false;

    /**
     * Characters typed since the last Enter. An external scanner sends a code as key presses
     * ending in Enter, and dispatchKeyEvent collects them here.
     */
    String barcodeScan = "";
    /**
     * Set for one second after an external code is sent. An Enter arriving in that window is
     * dropped together with its buffered characters.
     */
    boolean onScanBarcode = false;

    /**
     * Finds the views, wires each toolbar button to a popup built fresh on every click, sets up
     * list and button handlers, then starts loading. The views must exist before transactionOpen()
     * runs, because restoring from the cache calls updateView, which writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_rbuy_activity);
        mContext = this;

        // Kept as a field because updateView, onResume, printReceipt and loginAccountDetail all
        // read or write through it.
        appPreferences = new AppPreferences(mContext);
        String loginDetailStr = appPreferences.getString("login_detail", "");
        // Read here with an empty default. Later reads in updateView and onResume use "false" as
        // the default, and that value is also the marker loginAccountDetail stores when the server
        // rejects the login.
        loginDetail = new LoginDetail(loginDetailStr);

        setTitle("Retur Pembelian");

        // On Android 15 and later, apps targeting that level are drawn edge to edge. The root
        // content is therefore padded by the system bar insets at top and bottom so the toolbar
        // and the bottom buttons are not covered. The left and right padding are left as they
        // were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                int topInset = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars()).top;
                int bottomInset = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), topInset, v.getPaddingRight(), bottomInset);
                return insets;
            });
        }

        // Set actionbar

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The back arrow finishes without asking. The transaction stays on the server and in the
        // cached preference, so the next start shows it again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RbuyActivity.this.finish();
            }
        });

        // Progress view
        progressView = (ProgressView) findViewById(R.id.progressView);

        // At this point mTransaction is still the blank instance, so these header values only last
        // until the first updateView.
        txtTransactionStaf = (TextView) findViewById(R.id.txtTransactionStaf);
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());

        txtTransactionNumber = (TextView) findViewById(R.id.txtTransactionNumber);
        txtTransactionNumber.setText(mTransaction.getNumber());

        txtTransactionDate = (TextView) findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));

        txtTransactionSupplierRealname = (TextView) findViewById(R.id.txtTransactionSupplierRealname);
        txtTransactionSupplierRealname.setText(mTransaction.getSupplierRealname());

        txtTransactionTotal = (TextView) findViewById(R.id.txtTransactionTotal);
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        // Handles the reference menu. Choosing a purchase calls returnSet, choosing a supplier
        // calls supplierSet, and clearing calls supplierClear. Each of these sends one request
        // whose answer is rendered by updateView.
        MyPopup myPopupReference = new MyPopup(mContext);
        myPopupReference.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                // The checks are separate ifs rather than an else chain. Because the item values
                // are distinct strings, at most one branch runs per click.
                if (value.equals("transaction_select")) {
                    BuyDataForReturnPage buyDataEditPage = new BuyDataForReturnPage(mContext);
                    buyDataEditPage.open(new BuyDataForReturnPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transaction) {
                            returnSet(transaction);
                        }
                    });
                }
                if (value.equals("supplier_select")) {
                    SupplierSelectModal supplierSelectModal = new SupplierSelectModal(mContext);
                    supplierSelectModal.open(new SupplierSelectModal.OnSelect() {
                        @Override
                        public void onClick(Supplier supplier) {
                            supplierSet(supplier);
                        }
                        @Override
                        public void onCancel() {}
                    });
                }
                if (value.equals("supplier_clear")) {
                    supplierClear();
                }
            }
        });

        ImageButton buttonReference = (ImageButton) findViewById(R.id.buttonReference);
        buttonReference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is cleared and rebuilt on each click so it reflects the current
                // status. When the status is "OK", nothing is added and the popup is not shown, so
                // the reference and supplier cannot be changed.
                myPopupReference.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem itemMenu1 = new MyPopupItem(1, "transaction_select", "Pilih Transaksi");
                    myPopupReference.addMyPopupItem(itemMenu1);
                    MyPopupItem itemMenu2 = new MyPopupItem(1, "supplier_select", "Pilih Supplier");
                    myPopupReference.addMyPopupItem(itemMenu2);
                    MyPopupItem itemMenu3 = new MyPopupItem(1, "supplier_clear", "Hapus Supplier");
                    myPopupReference.addMyPopupItem(itemMenu3);
                    myPopupReference.show(v);
                }
            }
        });

        // Offers three ways to add a line: the full product picker, a category first, or the
        // camera scanner. All of them end in a server call that returns the updated transaction.
        MyPopup myPopupCart = new MyPopup(mContext);
        myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("cart_add_product")) {
                    ProductForRbuySelectModal productForRbuySelectModal = new ProductForRbuySelectModal(mContext);
                    productForRbuySelectModal.open(new ProductForRbuySelectModal.OnSelect() {
                        @Override
                        public void onClick(Product product) {
                            cartAddProduct(product, "");
                        }
                    });
                }
                if (value.equals("cart_add_category")) {
                    CategoryProductPickModal categoryProductPickModal = new CategoryProductPickModal(mContext);
                    // When a category is chosen, its name is passed on to cartAddProduct, so the
                    // picker that reopens after the line editor is filtered on the same category.
                    // onAll passes an empty name, so the unfiltered picker reopens instead.
                    categoryProductPickModal.select(new CategoryProductPickModal.OnSelect() {
                        @Override
                        public void onClick(Category category) {
                            ProductForRbuySelectModal productForSaleSelectModal = new ProductForRbuySelectModal(mContext);
                            productForSaleSelectModal.open(category.getName(), new ProductForRbuySelectModal.OnSelect() {
                                @Override
                                public void onClick(Product product) {
                                    cartAddProduct(product, category.getName());
                                }
                            });
                        }

                        @Override
                        public void onAll() {
                            ProductForRbuySelectModal productForRbuySelectModal = new ProductForRbuySelectModal(mContext);
                            productForRbuySelectModal.open(new ProductForRbuySelectModal.OnSelect() {
                                @Override
                                public void onClick(Product product) {
                                    cartAddProduct(product, "");
                                }
                            });
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }
                if (value.equals("cart_add_barcode")) {
                    // Without camera permission, the permission request is started and the click
                    // ends. The scanner does not open on its own after permission is granted, so
                    // the user has to pick the item again.
                    if(!PermissionUtils.isPermissionCamera(mContext)) {
                        PermissionUtils.openPermissionCamera(mContext);
                        return;
                    }
                    BarcodeScanner mBarcodeScanner = new BarcodeScanner(mContext);
                    // Each completed scan goes to cartAddBarcode. That method reopens the scanner
                    // itself after the answer, which turns one pick of this item into a scanning
                    // loop.
                    mBarcodeScanner.open("RbuyActivity", new BarcodeScanner.OnScan() {
                        @Override
                        public void onComplete(String barcode) {
                            cartAddBarcode(barcode);
                        }
                    });
                }
            }
        });

        ImageButton buttonCart = (ImageButton) findViewById(R.id.buttonCart);
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupCart.clear();
                // Same status gate as the reference button: a transaction with status "OK" gets no
                // add menu at all.
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem itemMenu1 = new MyPopupItem(1, "cart_add_product", "Pilih Produk");
                    myPopupCart.addMyPopupItem(itemMenu1);
                    MyPopupItem itemMenu2 = new MyPopupItem(1, "cart_add_category", "Pilih Kategori");
                    myPopupCart.addMyPopupItem(itemMenu2);
                    MyPopupItem itemMenu3 = new MyPopupItem(1, "cart_add_barcode", "Scan Camera Barcode");
                    myPopupCart.addMyPopupItem(itemMenu3);
                    myPopupCart.show(v);
                }
            }
        });

        // The note form returns a full transaction and line list, which are rendered through
        // updateView like every other change.
        MyPopup myPopupEdit = new MyPopup(mContext);
        myPopupEdit.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                if (value.equals("edit_note")) {
                    TransactionRbuyNoteForm transactionSaleNoteForm = new TransactionRbuyNoteForm(mContext);
                    transactionSaleNoteForm.edit(mTransaction, new TransactionRbuyNoteForm.OnNote() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
            }
        });

        ImageButton buttonEdit = (ImageButton) findViewById(R.id.buttonEdit);
        // Unlike the cart and reference buttons, this button has no status check, so the note can
        // be edited on an "OK" transaction too.
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupEdit.clear();
                MyPopupItem itemMenu2 = new MyPopupItem(1, "edit_note", "Edit Catatan Transaksi");
                myPopupEdit.addMyPopupItem(itemMenu2);
                myPopupEdit.show(v);
            }
        });

        MyPopup myPopupShare = new MyPopup(mContext);
        myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();
                // The value is checked at item-click time, not when the menu was built. A value of
                // zero or below shows the empty-list toast instead of printing.
                if (mTransaction.getValue() > 0) {
                    if (value.equals("print_receipt")) {
                        printReceipt();
                    }
                } else {
                    Toast.makeText(mContext, "Belum ada daftar retur", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPopupShare.clear();
                MyPopupItem itemMenu3 = new MyPopupItem(1, "print_receipt", "Print Struk");
                myPopupShare.addMyPopupItem(itemMenu3);
                myPopupShare.show(v);
            }
        });

        // Offers the draft queue and the finished list. Picking an entry from either loads it by
        // uxid through transactionOpen(String), which replaces whatever is on screen without
        // asking first.
        MyPopup myPopupReport = new MyPopup(mContext);
        myPopupReport.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();

                if (value.equals("buy_transaction_draft")) {
                    RbuyDataDraftPage rbuyDataDraftPage = new RbuyDataDraftPage(mContext);
                    rbuyDataDraftPage.open(new RbuyDataDraftPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transaction) {
                            transactionOpen(transaction.getUxid());
                        }
                    });
                }

                if (value.equals("buy_transaction_ok")) {
                    RbuyDataOkPage rbuyDataOkPage = new RbuyDataOkPage(mContext);
                    rbuyDataOkPage.open(new RbuyDataOkPage.OnSelect() {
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

                MyPopupItem itemMenu2 = new MyPopupItem(1, "buy_transaction_draft", "Data Antrian");
                myPopupReport.addMyPopupItem(itemMenu2);

                MyPopupItem itemMenu3 = new MyPopupItem(1, "buy_transaction_ok", "Data Transaksi");
                myPopupReport.addMyPopupItem(itemMenu3);

                myPopupReport.show(v);
            }
        });

        MyPopup myPopupSave = new MyPopup(mContext);
        myPopupSave.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String value = myPopupItem.getValue();

                // Saving needs a positive value. Otherwise only the empty-list toast is shown,
                // whatever item was clicked.
                if (mTransaction.getValue() > 0) {
                    if (value.equals("draft")) {
                        TransactionRbuyDraftForm transactionSaleDraftForm = new TransactionRbuyDraftForm(mContext);
                        transactionSaleDraftForm.open(mTransaction, new TransactionRbuyDraftForm.OnDraft() {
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
                    Toast.makeText(mContext, "Belum ada daftar retur", Toast.LENGTH_SHORT).show();
                }
            }
        });

        MyPopup myPopupClose = new MyPopup(mContext);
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

        ImageButton buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        // The same button offers different popups depending on status: "OK" offers only closing,
        // and any other status offers only parking the transaction as a draft.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTransaction.getStatus().equals("OK")) {
                    myPopupClose.clear();
                    MyPopupItem myPopupItemClose = new MyPopupItem(1, "close", "Tutup Transaksi");
                    myPopupClose.addMyPopupItem(myPopupItemClose);
                    myPopupClose.show(v);
                } else {
                    myPopupSave.clear();
                    MyPopupItem myPopupItemSave = new MyPopupItem(1, "draft", "Simpan ke Antrian");
                    myPopupSave.addMyPopupItem(myPopupItemSave);
                    myPopupSave.show(v);
                }
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with an empty list. Only updateView adds lines to it, after clearing
        // it.
        rbuyCartAdapter = new RbuyCartAdapter(mContext, R.layout.sika_a_cart_adapter, new LinkedList<Cart>());
        listView.setAdapter(rbuyCartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cart cart = rbuyCartAdapter.getItem(position);
                // Tapping a line opens the edit/delete sheet only while the status is not "OK". On
                // a finished transaction, taps do nothing.
                if (!mTransaction.getStatus().equals("OK")) {
                    option(cart);
                }
            }
        });

        buttonClose = (Button) findViewById(R.id.buttonClose);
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
                // Both conditions are checked again at click time, so a click can only start
                // payment for an open transaction with a positive value, whatever state the
                // button's visibility is in.
                if (mTransaction.getValue() > 0
                        && !mTransaction.getStatus().equals("OK")) {
                    paymentByCashSave();
                }
            }
        });

        // Hidden until the first updateView decides from status and total whether payment is
        // possible.
        buttonPay.setVisibility(View.GONE);

        // Called last, after every view and listener is set up. It shows the cached state and then
        // asks the server for the current transaction.
        transactionOpen();
    }

    /**
     * Loads the transaction the user picked from the draft or finished list by its uxid. Unlike
     * the no-argument overload, a successful answer here is not followed by the account check.
     */
    public void transactionOpen(String transactionUxid) {
        AsyncHttpClient client = new AsyncHttpClient();

        // Each request builds a new client but attaches the persistent cookie store, so every
        // request sends the cookies saved by earlier ones.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionUxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/transaction_open/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                if(isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Set on success and on failure alike. After any first answer, later loads show
                // the spinner and onResume is allowed to reload.
                isReady = true;
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // These locals have the same names as the fields. The fields change only
                    // through the updateView call at the end of the block.
                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    // The answer must carry "transaction" and a "cart_list" JSON array. If either
                    // is missing or malformed, the JSONException skips updateView and the screen
                    // keeps its previous state. For example, an answer holding only "transaction"
                    // changes nothing on screen.
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        // An empty array produces an empty list, and updateView then clears every
                        // shown line.
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                            }
                        }
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);
                    } catch (JSONException e) {
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                isReady = true;
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Shows the last rendered state at once from the preference cache, then asks the server for
     * the current transaction, and after a successful answer runs the account check.
     */
    public void transactionOpen() {
        // updateView writes this cache on every render, so it holds the last state shown on this
        // device. A malformed cache is ignored and the server load still follows.
        String openTemp = appPreferences.getString("transaction_rbuy_open_temp", "");
        if(!TextUtils.isEmpty(openTemp)) {
            try {
                JSONObject jsonObjectTemp = new JSONObject(openTemp);

                String transactionStr = jsonObjectTemp.getString("transaction");
                Transaction transaction = new Transaction(transactionStr);

                String cartListStr = jsonObjectTemp.getString("cart_list");
                JSONArray cartListJson = new JSONArray(cartListStr);
                LinkedList<Cart> cartList = new LinkedList<>();
                if (cartListJson.length() > 0) {
                    for (int i = 0; i < cartListJson.length(); i++) {
                        String cartStr = cartListJson.getString(i);
                        Cart cart = new Cart(cartStr);
                        cartList.add(cart);
                    }
                }

                updateView(transaction, cartList);
            } catch (JSONException e) {

            }
        }

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        // No transaction id is sent. The request carries only the stored cookies, and the server's
        // answer decides which transaction appears.
        RequestParams params = new RequestParams();

        String url = new AppPreferences(mContext).getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/transaction_load/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                if(isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                isReady = true;
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                            }
                        }
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);
                    } catch (JSONException e) {
                    }

                } catch (JSONException e) {
                }

                // Runs after any successful HTTP answer, even one that could not be parsed. It is
                // not run when the load fails.
                loginAccountDetail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                isReady = true;
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Finishes the current transaction through transactionCloseCall. An "OK" transaction closes
     * without asking. An open one asks first, and the question depends on the total: with a total
     * of 25000 it asks whether to cancel, and with a total of 0 it asks whether to refresh. A YES
     * in either case leads to the same request.
     */
    public void transactionClose() {
        if (mTransaction.getStatus().equals("OK")) {
            transactionCloseCall();
        } else {
            if (mTransaction.getTotal()>0) {
                Confirm confirm = new Confirm(mContext);
                confirm.open("YA", "TIDAK", "Batalkan Transaksi ?", new Confirm.OnConfirm() {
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
                confirm.open("YA", "TIDAK", "Refresh Transaksi ?", new Confirm.OnConfirm() {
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
     * Sends the close request with no parameters and renders the returned transaction. It is
     * reached from the close button, the close popup, the two close shortcut keys and the finish
     * step of the payment change form.
     */
    public void transactionCloseCall() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/transaction_close/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                            }
                        }
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);
                    } catch (JSONException e) {
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Adds one product. categoryName only decides which picker reopens afterwards: an empty name
     * reopens the unfiltered picker, and any other name reopens the picker for that category.
     */
    public void cartAddProduct(Product product, String categoryName) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", product.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/cart_add_product/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    try {
                        Transaction mTransaction = null;
                        LinkedList<Cart> mCartList = null;
                        try {
                            String transactionStr = jsonObject.getString("transaction");
                            mTransaction = new Transaction(transactionStr);

                            String cartListStr = jsonObject.getString("cart_list");
                            JSONArray cartListJson = new JSONArray(cartListStr);
                            LinkedList<Cart> cartList = new LinkedList<>();
                            Cart mCart = null;
                            if (cartListJson.length() > 0) {
                                for (int i = 0; i < cartListJson.length(); i++) {
                                    String cartStr = cartListJson.getString(i);
                                    Cart cart = new Cart(cartStr);
                                    cartList.add(cart);
                                    // Finds the line for the added product by product uxid. If
                                    // several lines carry the same product, the last one in the
                                    // list is the one edited.
                                    if (cart.getProductUxid().equals(product.getUxid())) {
                                        mCart = cart;
                                    }
                                }
                            }
                            mCartList = cartList;

                            // The editor is opened before the updateView below runs. Because the
                            // form returns through a callback, the list behind it is already
                            // refreshed while the user edits the quantity.
                            if (mCart!=null) {
                                RbuyCartEditForm rbuyCartEditForm = new RbuyCartEditForm(mContext);
                                rbuyCartEditForm.open(mCart, new RbuyCartEditForm.OnEdit() {
                                    @Override
                                    public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                        // After an edit, the answer is rendered and a picker is
                                        // opened again. This makes a pick, edit, pick loop that
                                        // lasts until the user leaves the picker or the editor
                                        // without choosing.
                                        updateView(transaction, cartList);

                                        if (!TextUtils.isEmpty(categoryName)) {
                                            ProductForRbuySelectModal productForSaleSelectModal = new ProductForRbuySelectModal(mContext);
                                            productForSaleSelectModal.open(categoryName, new ProductForRbuySelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, categoryName);
                                                }
                                            });
                                        } else {
                                            ProductForRbuySelectModal productForRbuySelectModal = new ProductForRbuySelectModal(mContext);
                                            productForRbuySelectModal.open(new ProductForRbuySelectModal.OnSelect() {
                                                @Override
                                                public void onClick(Product product) {
                                                    cartAddProduct(product, "");
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                            // Renders the answer whether or not a matching line was found. Without
                            // a match, no editor opens and the picker loop stops here.
                            updateView(mTransaction, mCartList);
                        } catch (JSONException e) {
                        }

                        // Shown after the transaction block. A parse failure inside that block
                        // does not stop the toast, but a missing "message" key skips it.
                        String mMessage = jsonObject.getString("message");
                        Toast.makeText(mContext, mMessage, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {

                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Handles a code from the camera scanner: the server adds the product with that code, and the
     * answer decides which sound plays, whether the line editor opens, and whether the scanner
     * reopens.
     */
    public void cartAddBarcode(String barcode) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_code", barcode);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/cart_add_barcode/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    try {
                        // The message toast and the error check each have their own try, so either
                        // can be missing from the answer without blocking the transaction update
                        // below.
                        String mMessage = jsonObject.getString("message");
                        Toast.makeText(mContext, mMessage, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {

                    }
                    try {
                        // Only the exact error value "NOT_FOUND" plays the error sound. An answer
                        // without an "error" key is silently skipped.
                        if(jsonObject.getString("error").equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {

                    }

                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        Cart mCart = null;
                        // Read from the current login data on each answer, so a changed setting
                        // applies from the next scan onward.
                        boolean isEditAfterScan = loginDetail.getEditAfterScan();
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                                // The comparison is exact and case-sensitive. The OK sound plays
                                // once per matching line, so two lines with the same code play it
                                // twice.
                                if (cart.getProductCode().equals(barcode)) {
                                    playOk();
                                    mCart = cart;
                                }
                            }

                            // With edit-after-scan on and a matching line, the editor opens, and
                            // the scanner reopens only after the editor returns. With the setting
                            // on but no match, or an empty list, nothing reopens and the scanning
                            // loop ends.
                            if (isEditAfterScan && mCart!=null) {
                                RbuyCartEditForm rbuyCartEditForm = new RbuyCartEditForm(mContext);
                                rbuyCartEditForm.open(mCart, new RbuyCartEditForm.OnEdit() {
                                    @Override
                                    public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                        updateView(transaction, cartList);

                                        // Reopens the scanner on the main looper one second after
                                        // the edited answer has been rendered.
                                        Handler mHandler = new Handler(Looper.getMainLooper());
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                BarcodeScanner mBarcodeScanner = new BarcodeScanner(mContext);
                                                mBarcodeScanner.open("RbuyActivity", new BarcodeScanner.OnScan() {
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
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);

                        // With edit-after-scan off, the scanner reopens one second after every
                        // parsed answer, match or not. Scanning therefore continues for as long as
                        // each scan completes.
                        if (!isEditAfterScan) {
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BarcodeScanner mBarcodeScanner = new BarcodeScanner(mContext);
                                    mBarcodeScanner.open("RbuyActivity", new BarcodeScanner.OnScan() {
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
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Handles a code typed by an external scanner. It calls the same endpoint as the camera path,
     * but shows the raw code as a toast first, never reopens the camera, and a line edit here does
     * not start another scan.
     */
    public void cartAddExtBarcode(String barcode) {
        Toast.makeText(mContext, barcode, Toast.LENGTH_LONG).show();
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_code", barcode);

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/cart_add_barcode/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    try {
                        String mMessage = jsonObject.getString("message");
                        Toast.makeText(mContext, mMessage, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {

                    }
                    try {
                        if(jsonObject.getString("error").equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {

                    }

                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        Cart mCart = null;
                        boolean isEditAfterScan = loginDetail.getEditAfterScan();
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                                // The code arriving here has already been cleaned and upper-cased
                                // by dispatchKeyEvent. A product code stored in any other form on
                                // a returned line will not match, and no sound or editor follows.
                                if (cart.getProductCode().equals(barcode)) {
                                    playOk();
                                    mCart = cart;
                                }
                            }

                            if (isEditAfterScan && mCart!=null) {
                                RbuyCartEditForm rbuyCartEditForm = new RbuyCartEditForm(mContext);
                                rbuyCartEditForm.open(mCart, new RbuyCartEditForm.OnEdit() {
                                    @Override
                                    public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                        updateView(transaction, cartList);
                                    }
                                });
                            }
                        }
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);
                    } catch (JSONException e) {
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Removes one line by its uxid and renders the transaction the server returns. It is reached
     * only after the confirm dialog in option.
     */
    public void cartDelete(Cart cart) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("cart_uxid", cart.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/cart_delete/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                            }
                        }
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);
                    } catch (JSONException e) {
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Links the transaction shown here to the purchase picked from the list by sending that
     * purchase's uxid. The answer may change supplier, lines and total, and all of them are
     * rendered together.
     */
    public void returnSet(Transaction transactionReturn) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionReturn.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/transaction_return_set/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                            }
                        }
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);
                    } catch (JSONException e) {
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);

                // This is the only request in the class that tells the user about a failed call.
                // The others just hide the spinner.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });
    }

    /**
     * Sends the chosen supplier's uxid and renders the answer, so the supplier name in the header
     * comes from the server's answer rather than from the picked object.
     */
    public void supplierSet(Supplier supplier) {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("supplier_uxid", supplier.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/supplier_set/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                            }
                        }
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);
                    } catch (JSONException e) {
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Sends no parameters and renders the answer. The header shows whatever supplier name the
     * returned transaction carries.
     */
    public void supplierClear() {
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        AppPreferences appPreferences = new AppPreferences(mContext);
        String url = appPreferences.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/rbuy/supplier_clear/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Transaction mTransaction = null;
                    LinkedList<Cart> mCartList = null;
                    try {
                        String transactionStr = jsonObject.getString("transaction");
                        mTransaction = new Transaction(transactionStr);

                        String cartListStr = jsonObject.getString("cart_list");
                        JSONArray cartListJson = new JSONArray(cartListStr);
                        LinkedList<Cart> cartList = new LinkedList<>();
                        if (cartListJson.length() > 0) {
                            for (int i = 0; i < cartListJson.length(); i++) {
                                String cartStr = cartListJson.getString(i);
                                Cart cart = new Cart(cartStr);
                                cartList.add(cart);
                            }
                        }
                        mCartList = cartList;

                        updateView(mTransaction, mCartList);
                    } catch (JSONException e) {
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Payment runs in two steps. The cash form records the payment, and its answer is rendered
     * first. Only then does the change form open, and from there the user can print the receipt or
     * finish, which closes the transaction.
     */
    private void paymentByCashSave() {
        RbuyPaymentByCashForm rbuyPaymentByCashForm = new RbuyPaymentByCashForm(mContext);
        rbuyPaymentByCashForm.open(mTransaction, new RbuyPaymentByCashForm.OnUpdate() {
            @Override
            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                updateView(transaction, cartList);

                RbuyPaymentChangeForm mTransactionSaleForm = new RbuyPaymentChangeForm(mContext);
                // mTransaction here is the field that updateView has just replaced, so the change
                // form receives the paid transaction rather than the one passed to the cash form.
                mTransactionSaleForm.open(mTransaction, new RbuyPaymentChangeForm.OnForm() {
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
     * Every server answer and every form result comes through here. It replaces both fields,
     * redraws the header and lines, caches the pair for the next start, sets the bottom buttons,
     * checks the login marker and scrolls to the end.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList) {
        mTransaction = transaction;
        mCartList = cartList;

        // The adapter is cleared before lines are added again, so a line missing from the new list
        // disappears from the screen.
        rbuyCartAdapter.clear();
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionSupplierRealname.setText(mTransaction.getSupplierRealname());

        // The cache array is built in the same loop that fills the adapter, so the cached lines
        // always match the lines on screen.
        JSONArray cartListJson = new JSONArray();

        for (int i=0; i<mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            rbuyCartAdapter.add(cart);
            cartListJson.put(cart.toJSON());
        }

        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        // Uses the same keys that transactionOpen() reads back. If putting either key fails, the
        // cache is still saved with whatever keys were put.
        JSONObject mTransactionOpenTemp = new JSONObject();
        try {
            mTransactionOpenTemp.put("transaction", mTransaction.toJSON());
            mTransactionOpenTemp.put("cart_list", cartListJson);
        } catch (JSONException e) {
        }

        // Saved on every render, including an empty transaction. The cache therefore always
        // reflects the latest screen.
        appPreferences.saveString("transaction_rbuy_open_temp", mTransactionOpenTemp.toString());

        // Button states: "OK" shows TUTUP and hides payment. Any other status with a total above
        // 0, for example 25000, shows BATAL and allows payment. Any other status with a total of 0
        // shows REFRESH and hides payment. The close button calls transactionClose in all three
        // cases.
        if (mTransaction.getStatus().equals("OK")) {
            buttonClose.setText("TUTUP");
            buttonPay.setVisibility(View.GONE);
        } else {
            if (mTransaction.getTotal()>0) {
                buttonClose.setText("BATAL");
                buttonPay.setVisibility(View.VISIBLE);
            } else {
                buttonClose.setText("REFRESH");
                buttonPay.setVisibility(View.GONE);
            }
        }

        // A stored "false" finishes the screen. loginAccountDetail writes that marker when the
        // server rejects the login, so the next render after that closes the screen.
        String loginDetailStr = appPreferences.getString("login_detail", "false");
        if(!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        } else {
            this.finish();
        }

        // Scrolls toward the end of the list after each render, where the most recently returned
        // lines are.
        listView.smoothScrollToPosition(rbuyCartAdapter.getCount());
    }

    /**
     * Shows a bottom sheet titled with the product name. Edit opens the line editor, and delete
     * asks for confirmation before cartDelete.
     */
    private void option(Cart cart) {
        new BottomSheet.Builder(this).title(cart.getProductName())
                .sheet(R.menu.sika_sheet_cart).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.edit) {
                    // Only lines of type SERVICES, GOODS or PACK can be edited or deleted. For any
                    // other type the sheet closes and nothing happens.
                    if (cart.getProductType().equals("SERVICES") || cart.getProductType().equals("GOODS") || cart.getProductType().equals("PACK")) {
                        RbuyCartEditForm rbuyCartEditForm = new RbuyCartEditForm(mContext);
                        rbuyCartEditForm.open(cart, new RbuyCartEditForm.OnEdit() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    }
                } else if (which == R.id.delete) {
                    if (cart.getProductType().equals("SERVICES") || cart.getProductType().equals("GOODS") || cart.getProductType().equals("PACK")) {
                        Confirm confirm = new Confirm(mContext);
                        // The question names the product, so the user can see which line will be
                        // removed before confirming.
                        confirm.open("YA", "TIDAK", "Hapus produk "+cart.getProductName()+" dari daftar retur ?", new Confirm.OnConfirm() {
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
    public void onStart() {
        // The activity is about to become visible.
        super.onStart();
        // Tracks visibility: true from onStart until onStop.
        isRunning = true;
    }

    @Override
    public void onStop() {
        // The activity is no longer visible (it is now "stopped")
        super.onStop();
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isReady guard makes the first resume after onCreate do nothing, because a load is
        // already running. Later resumes reload the transaction and run the account check. The
        // reload can also run the check again when it succeeds, so a resume may send two account
        // checks.
        if(isReady) {
            transactionOpen();

            String loginDetailStr = appPreferences.getString("login_detail", "false");
            if(!loginDetailStr.equals("false")) {
                loginDetail = new LoginDetail(loginDetailStr);
                loginAccountDetail();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Writes the transaction and its lines to preferences under "transaction" and "cart_list",
     * then sends a PRINT/RECEIPT app message. The preferences are written first, so they already
     * hold this transaction when the message goes out.
     */
    public void printReceipt() {
        appPreferences.saveString("transaction", mTransaction.getString());
        JSONArray cartListJSON = new JSONArray();
        for (int i=0; i<mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            cartListJSON.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", cartListJSON.toString());

        // The preferences are written even when the total is 0, but the print message is only sent
        // for a positive total. Otherwise the empty-list toast appears.
        if (mTransaction.getTotal()>0) {
            AppMessage mAppMessage = new AppMessage();
            mAppMessage.setType("PRINT");
            mAppMessage.setName("RECEIPT");

            AppMessageSender mAppMessageSender = new AppMessageSender(mContext);
            mAppMessageSender.send(mAppMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar retur", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the login data from the server. A rejected login or any failed request closes this
     * screen.
     */
    private void loginAccountDetail() {
        // A missing token is sent as an empty string, and missing coordinates are sent as "0".
        String fcmToken = appPreferences.getString("FCM_TOKEN", "");
        String gpsLatitude = appPreferences.getString("GPS_LATITUDE", "0");
        String gpsLongitude = appPreferences.getString("GPS_LONGITUDE", "0");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("latitude", gpsLatitude);
        params.put("longitude", gpsLongitude);
        params.put("fcm_token", fcmToken);
        // Sends a fixed app_version number and the installed package name with the location and
        // token.
        params.put("app_version", 149);
        params.put("app_package", mContext.getPackageName());

        AppPreferences appPreferences2 = new AppPreferences(mContext);
        String url = appPreferences2.getString("protocolHost", "https://")
                +"staf.example/"+"staf_api/account/account_detail/";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                String result = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String loginDetailStr = jsonObject.getString("login_detail");
                    // A login_detail of "false" is stored as the same marker that updateView and
                    // onResume check, and the screen closes at once. Any other value replaces the
                    // in-memory and stored login data.
                    if(!loginDetailStr.equals("false")) {
                        loginDetail = new LoginDetail(loginDetailStr);
                        appPreferences.saveString("login_detail", loginDetail.getString());
                    } else {
                        appPreferences.saveString("login_detail", "false");
                        RbuyActivity.this.finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                RbuyActivity.this.finish();
            }

        });
    }

    /**
     * Combines external-scanner input with keyboard shortcuts. Every key-down is buffered, Enter
     * sends the buffered code, and certain keys open pickers, pay, park a draft or close. The
     * event is always passed on to the default handling afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction()==KeyEvent.ACTION_DOWN) {
            // Every key-down is appended, including shortcut and navigation keys. A key without a
            // character gives 0, which is cast and appended as the null character. Anything typed
            // before a scan stays in front of the scanned code until an Enter clears the buffer.
            char pressedKey = (char) event.getUnicodeChar();
            barcodeScan += pressedKey;
        }

        // an external barcode scanner types the code and ends it with enter
        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
            // When the status is "OK", the buffered code is not sent, and the buffer is emptied
            // below.
            if (!mTransaction.getStatus().equals("OK")) {
                barcodeScan = StringFunc.removeNonAlphanumeric(barcodeScan);
                barcodeScan = barcodeScan.trim().toUpperCase();

                if (!TextUtils.isEmpty(barcodeScan)) {
                    // Debounce example: a code sent at time 0 sets the flag. A second Enter at 0.4
                    // s is ignored and its buffer discarded. The flag clears at 1 s, so the next
                    // Enter after that is sent.
                    if(!onScanBarcode) {
                        onScanBarcode = true;

                        cartAddExtBarcode(barcodeScan);
                        barcodeScan = "";

                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onScanBarcode = false;
                            }
                        }, 1000);
                    }
                }
            }
            // The buffer is emptied on every Enter, whether the code was sent, empty, blocked by
            // status or dropped by the debounce.
            barcodeScan = "";
        }

        // Each action has two keys: left Alt and Move End close, right Alt and Page Down pay,
        // Search and left Ctrl open the product picker, Page Up parks a draft, and Insert and
        // right Ctrl open the supplier picker. All of them except closing require a status other
        // than "OK".
        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_ALT_LEFT) {
            transactionClose();
        }

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_ALT_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                // Same condition as the pay button: payment opens only for an open transaction
                // with a positive value.
                if (mTransaction.getValue()>0) {
                    paymentByCashSave();
                }
            }
        }

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_SEARCH) {
            if (!mTransaction.getStatus().equals("OK")) {
                ProductForRbuySelectModal productForSaleSelectModal = new ProductForRbuySelectModal(mContext);
                productForSaleSelectModal.open(new ProductForRbuySelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_CTRL_LEFT) {
            if (!mTransaction.getStatus().equals("OK")) {
                ProductForRbuySelectModal productForSaleSelectModal = new ProductForRbuySelectModal(mContext);
                productForSaleSelectModal.open(new ProductForRbuySelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_MOVE_END) {
            transactionClose();
        }

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_PAGE_DOWN) {
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue()>0) {
                    paymentByCashSave();
                }
            }
        }

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_PAGE_UP) {
            // Parking a draft by key has the same rules as the save popup: the status must not be
            // "OK" and the value must be positive.
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue()>0) {
                    TransactionRbuyDraftForm transactionSaleDraftForm = new TransactionRbuyDraftForm(mContext);
                    transactionSaleDraftForm.open(mTransaction, new TransactionRbuyDraftForm.OnDraft() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
            }
        }

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_INSERT) {
            if (!mTransaction.getStatus().equals("OK")) {
                SupplierSelectModal supplierSelectModal = new SupplierSelectModal(mContext);
                supplierSelectModal.open(new SupplierSelectModal.OnSelect() {
                    @Override
                    public void onClick(Supplier supplier) {
                        supplierSet(supplier);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

        if (event.getAction()==KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_CTRL_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                SupplierSelectModal supplierSelectModal = new SupplierSelectModal(mContext);
                supplierSelectModal.open(new SupplierSelectModal.OnSelect() {
                    @Override
                    public void onClick(Supplier supplier) {
                        supplierSet(supplier);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

        // Handled keys are not consumed, so they still reach the focused view and the default key
        // handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding anything, so the options menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call creates a new player that is released when it has played; a missing or unreadable
     * "ok.mp3" is ignored and no sound plays.
     */
    private void playOk() {
        MediaPlayer mp = new MediaPlayer();
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd("ok.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has returned, because the player has
            // already taken the data it needs from it.
            afd.close();
            // prepare runs synchronously on the calling thread, which here is the main thread
            // inside the network callback.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            // Nothing else keeps a reference to the player, so releasing it when playback
            // completes is the only cleanup.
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
     * Same pattern as playOk, but with the "error.mp3" asset. It runs when the barcode answer
     * reports NOT_FOUND.
     */
    private void playError() {
        MediaPlayer mp = new MediaPlayer();
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd("error.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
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

    /**
     * Only calls the superclass. Requests still running are not cancelled here.
     */
    @Override
    public void onDestroy() {
       super.onDestroy();
    }

}
