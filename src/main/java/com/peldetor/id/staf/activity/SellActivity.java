/*
 * Runs the online point-of-sale screen, where staff build a sale that the server session holds.
 * Almost every action posts to a sell endpoint, through transactionPost, cartAddProduct,
 * cartAddBarcode or one of the form classes, and every answer ends in updateView. updateView
 * replaces mTransaction and mCartList, refills the adapter with product lines plus synthetic tax,
 * shipping and discount rows, caches the sale in preferences and sets the bottom buttons. Toolbar
 * popups, list taps, the bottom sheet and hardware keys choose their actions from the sale's
 * status, value and total and from the role strings in loginDetail. Payment chains the payment
 * form, the change form and a close; printing and sharing pass the sale on through preferences and
 * a broadcast app message.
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
import com.peldetor.id.staf.adapter.SellCartAdapter;
import com.peldetor.id.staf.controller.CategoryProductSellSelectModal;
import com.peldetor.id.staf.controller.CustomerSelectModal;
import com.peldetor.id.staf.controller.ProductForSellSelectModal;
import com.peldetor.id.staf.controller.SellCartEditForm;
import com.peldetor.id.staf.controller.SellCartEditSimpleForm;
import com.peldetor.id.staf.controller.SellDataDraftPage;
import com.peldetor.id.staf.controller.SellDataOkByCustomerPage;
import com.peldetor.id.staf.controller.SellDataOkPage;
import com.peldetor.id.staf.controller.SellPaymentByCashForm;
import com.peldetor.id.staf.controller.SellPaymentByPendingForm;
import com.peldetor.id.staf.controller.SellPaymentChangeForm;
import com.peldetor.id.staf.controller.TransactionSellDiscountForm;
import com.peldetor.id.staf.controller.TransactionSellDraftForm;
import com.peldetor.id.staf.controller.TransactionSellNoteForm;
import com.peldetor.id.staf.controller.TransactionSellShippingAddressForm;
import com.peldetor.id.staf.controller.TransactionSellShippingCostForm;
import com.peldetor.id.staf.controller.TransactionSellShippingNoteForm;
import com.peldetor.id.staf.controller.TransactionSellTaxForm;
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
 * The online sale screen. The sale lives on the server in the session (cookie) and every
 * staf_api/sell/ call answers with the whole "transaction" and its "cart_list". The last answer is
 * cached under "transaction_sell_open_temp", the key the online etalase also reads and writes.
 */
public class SellActivity extends AppCompatActivity {
    AppPreferences appPreferences;
    Context mContext;
    TextView txtTransactionStaf, txtTransactionNumber, txtTransactionDate, txtTransactionCustomerRealname, txtTransactionTotal;
    /**
     * Starts as an empty Transaction until the cache or the first answer replaces it. Every click
     * handler reads it without a null check, so it must never be set to null; updateView only ever
     * assigns the object it was given.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Holds only the product lines from the last answer. The TAX, SHIPPING and DSC rows built in
     * updateView never enter it, which is why sendTransaction and the cache see product lines
     * alone.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    ListView listView;
    SellCartAdapter sellCartAdapter;
    Button buttonClose, buttonPay;
    /**
     * Becomes true after the first answer to transactionPost, whether success or failure. Until
     * then onStart shows no spinner and onResume does not reload.
     */
    boolean isReady = false;
    ProgressView progressView;
    /**
     * Collects one char per key-down in dispatchKeyEvent. It is reset only when Enter is handled,
     * so any keys pressed since the last Enter become part of the next code.
     */
    String barcodeScan = "";
    /**
     * Set for 1000 ms after a hardware code is sent, so a second Enter inside that window posts
     * nothing.
     */
    boolean onScanBarcode = false;
    /**
     * Role and status strings that are compared with "1" or "0" throughout. It is rebuilt from the
     * "login_detail" preference here, in updateView, in onResume and in loginAccountDetail.
     */
    LoginDetail loginDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_sell_activity);
        mContext = this;
        appPreferences = new AppPreferences(mContext);
        // This first read defaults to "" rather than the "false" marker that updateView and
        // onResume test for, so no finish check happens at this point.
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);

        setTitle("Penjualan");

        // From API 35 the content view is padded by the system bar insets, so the toolbar and
        // buttons stay clear of the status bar and the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
                int statusBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int navBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                // The top and bottom padding are replaced with the inset values, not added to
                // them, so repeated inset passes do not stack. Left and right padding keep their
                // layout values.
                v.setPadding(v.getPaddingLeft(), statusBar, v.getPaddingRight(), navBar);
                // The insets are returned unconsumed, so child views are still offered them.
                return windowInsets;
            });
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was called on the line before, so getSupportActionBar returns the
        // toolbar's bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in SellOfflineActivity: the back arrow is ignored while "onALT" is set (the
                // screen was opened by the right Alt key). Otherwise it clears "SellActivityOpen"
                // before finishing.
                if (!appPreferences.getBoolean("onALT", false)) {
                    appPreferences.saveBoolean("SellActivityOpen", false);
                    finish();
                }
            }
        });

        progressView = (ProgressView) findViewById(R.id.progressView);

        txtTransactionStaf = (TextView) findViewById(R.id.txtTransactionStaf);
        txtTransactionNumber = (TextView) findViewById(R.id.txtTransactionNumber);
        txtTransactionDate = (TextView) findViewById(R.id.txtTransactionDate);
        txtTransactionCustomerRealname = (TextView) findViewById(R.id.txtTransactionCustomerRealname);
        txtTransactionTotal = (TextView) findViewById(R.id.txtTransactionTotal);

        // The popup's items are rebuilt on each button click. This listener only maps the chosen
        // item's value string to an action.
        final MyPopup myPopupCustomer = new MyPopup(mContext);
        myPopupCustomer.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                String value = source.getMyPopupItem(pos).getValue();
                if (value.equals("customer_select")) {
                    // null means nothing follows the customer pick beyond the repaint from
                    // customer_set.
                    customerSelect(null);
                }
                if (value.equals("customer_clear")) {
                    // Posts with no params; the answer carries the sale without a customer and
                    // repaints it. With the customer uxid empty, the report popup stops offering
                    // the customer history.
                    transactionPost("customer_clear/", new RequestParams(), null);
                }
            }
        });
        final ImageButton buttonCustomer = (ImageButton) findViewById(R.id.buttonCustomer);
        buttonCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps items from piling up across clicks. For an OK sale nothing
                // is added and the popup is not shown, so the button does nothing.
                myPopupCustomer.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    myPopupCustomer.addMyPopupItem(new MyPopupItem(1, "customer_select", "Pilih Customer"));
                    myPopupCustomer.addMyPopupItem(new MyPopupItem(1, "customer_clear", "Hapus Customer"));
                    myPopupCustomer.show(v);
                }
            }
        });

        final MyPopup myPopupCart = new MyPopup(mContext);
        myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                String value = source.getMyPopupItem(pos).getValue();
                if (value.equals("cart_add_product")) {
                    productSelect("");
                }
                if (value.equals("cart_add_category")) {
                    // Choosing a category opens the product picker filtered by that category, and
                    // the "all" choice opens it unfiltered; closing the modal does nothing.
                    new CategoryProductSellSelectModal(mContext).open(new CategoryProductSellSelectModal.OnSelect() {
                        @Override
                        public void onClick(Category category) {
                            // The category name travels through productSelect into cartAddProduct,
                            // which reopens the picker with the same filter after each line is
                            // edited.
                            productSelect(category.getName());
                        }

                        @Override
                        public void onAll() {
                            productSelect("");
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }
                if (value.equals("cart_add_discount")) {
                    // Each form receives the current mTransaction and hands back the server's new
                    // sale and cart list, which updateView then paints and caches.
                    new TransactionSellDiscountForm(mContext).open(mTransaction, new TransactionSellDiscountForm.OnDiscount() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("cart_add_tax")) {
                    new TransactionSellTaxForm(mContext).open(mTransaction, new TransactionSellTaxForm.OnTax() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("cart_add_shipping")) {
                    new TransactionSellShippingCostForm(mContext).edit(mTransaction, new TransactionSellShippingCostForm.OnShipping() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("cart_add_barcode")) {
                    // Without camera permission the request is made and the handler returns, so
                    // the scanner does not open after the grant; the user picks the item again.
                    if (!PermissionUtils.isPermissionCamera(mContext)) {
                        PermissionUtils.openPermissionCamera(mContext);
                        return;
                    }
                    barcodeScanner();
                }
            }
        });
        final ImageButton buttonCart = (ImageButton) findViewById(R.id.buttonCart);
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same clear-then-fill pattern as the customer popup; an OK sale shows no cart
                // menu at all.
                myPopupCart.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    myPopupCart.addMyPopupItem(new MyPopupItem(1, "cart_add_product", "Pilih Produk"));
                    myPopupCart.addMyPopupItem(new MyPopupItem(1, "cart_add_category", "Pilih Kategori"));
                    // As in SellOfflineActivity: discount, tax and shipping only once the sale
                    // has a value, and discount also needs the change-discount role.
                    if (mTransaction.getValue() > 0) {
                        // The role is compared as the string "1"; any other value, including "0"
                        // or empty, hides the discount item.
                        if (loginDetail.getRoleChangeDiscount().equals("1")) {
                            myPopupCart.addMyPopupItem(new MyPopupItem(1, "cart_add_discount", "Diskon"));
                        }
                        myPopupCart.addMyPopupItem(new MyPopupItem(1, "cart_add_tax", "Pajak"));
                        myPopupCart.addMyPopupItem(new MyPopupItem(1, "cart_add_shipping", "Pengiriman"));
                    }
                    // The barcode item is offered for every open sale, even an empty one, since
                    // scanning is how the first line can be added.
                    myPopupCart.addMyPopupItem(new MyPopupItem(1, "cart_add_barcode", "Scan Camera Barcode"));
                    myPopupCart.show(v);
                }
            }
        });

        final MyPopup myPopupEdit = new MyPopup(mContext);
        myPopupEdit.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                String value = source.getMyPopupItem(pos).getValue();
                // These forms edit fields of the session sale and report the whole new sale back,
                // just as the cart forms do.
                if (value.equals("edit_note")) {
                    new TransactionSellNoteForm(mContext).edit(mTransaction, new TransactionSellNoteForm.OnNote() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("edit_shipping_address")) {
                    new TransactionSellShippingAddressForm(mContext).edit(mTransaction, new TransactionSellShippingAddressForm.OnShipping() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("edit_shipping_note")) {
                    new TransactionSellShippingNoteForm(mContext).edit(mTransaction, new TransactionSellShippingNoteForm.OnNote() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
            }
        });
        final ImageButton buttonEdit = (ImageButton) findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three edits are offered for open and OK sales, as in SellOfflineActivity.
                myPopupEdit.clear();
                myPopupEdit.addMyPopupItem(new MyPopupItem(1, "edit_note", "Edit Catatan Transaksi"));
                myPopupEdit.addMyPopupItem(new MyPopupItem(1, "edit_shipping_address", "Edit Alamat Pengiriman"));
                myPopupEdit.addMyPopupItem(new MyPopupItem(1, "edit_shipping_note", "Edit Catatan Pengiriman"));
                myPopupEdit.show(v);
            }
        });

        final MyPopup myPopupShare = new MyPopup(mContext);
        myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                String value = source.getMyPopupItem(pos).getValue();
                // A sale with value 0 gets only the toast for every share or print choice.
                // sendTransaction also checks getTotal, so both value and total must be positive
                // before anything is sent.
                if (mTransaction.getValue() > 0) {
                    if (value.equals("share_transaction")) {
                        sendTransaction("SHARE", "TRANSACTION");
                    }
                    if (value.equals("print_receipt")) {
                        // printReceipt is sendTransaction with PRINT and RECEIPT; the payment
                        // change form reaches it too.
                        printReceipt();
                    }
                    if (value.equals("print_invoice")) {
                        sendTransaction("PRINT", "INVOICE");
                    }
                    if (value.equals("print_shipping")) {
                        sendTransaction("PRINT", "DELIVERY");
                    }
                } else {
                    Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
                }
            }
        });
        final ImageButton buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing and printing are offered for an OK sale, or before payment for users
                // with the print-before-save role.
                myPopupShare.clear();
                if (mTransaction.getStatus().equals("OK") || loginDetail.getRolePrintBeforeSave().equals("1")) {
                    myPopupShare.addMyPopupItem(new MyPopupItem(1, "share_transaction", "Share Struk"));
                    myPopupShare.addMyPopupItem(new MyPopupItem(1, "print_receipt", "Print Struk"));
                    myPopupShare.addMyPopupItem(new MyPopupItem(1, "print_invoice", "Print Invoice"));
                    myPopupShare.addMyPopupItem(new MyPopupItem(1, "print_shipping", "Print Surat Jalan"));
                    myPopupShare.show(v);
                }
            }
        });

        final MyPopup myPopupReport = new MyPopup(mContext);
        myPopupReport.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                String value = source.getMyPopupItem(pos).getValue();
                if (value.equals("sell_transaction_draft")) {
                    // Picking a row from either list switches the session to that sale through
                    // transactionOpen(uxid), and its answer replaces the screen.
                    new SellDataDraftPage(mContext).open(new SellDataDraftPage.OnSelect() {
                        @Override
                        public void onClick(Transaction item) {
                            transactionOpen(item.getUxid());
                        }
                    });
                }
                if (value.equals("sell_transaction_ok")) {
                    new SellDataOkPage(mContext).open(new SellDataOkPage.OnSelect() {
                        @Override
                        public void onClick(Transaction item) {
                            transactionOpen(item.getUxid());
                        }
                    });
                }
                if (value.equals("sell_transaction_customer")) {
                    // The history page gets a Customer built from just the uxid and real name held
                    // by the current sale; no other customer fields are filled.
                    Customer customer = new Customer();
                    customer.setUxid(mTransaction.getCustomerUxid());
                    customer.setRealname(mTransaction.getCustomerRealname());
                    new SellDataOkByCustomerPage(mContext).open(customer, new SellDataOkByCustomerPage.OnSelect() {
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
                myPopupReport.addMyPopupItem(new MyPopupItem(1, "sell_transaction_draft", "Data Antrian"));
                myPopupReport.addMyPopupItem(new MyPopupItem(1, "sell_transaction_ok", "Data Transaksi"));
                // The customer's sales history is offered once the sale has a customer.
                if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                    myPopupReport.addMyPopupItem(new MyPopupItem(1, "sell_transaction_customer", "Data Transaksi Customer"));
                }
                myPopupReport.show(v);
            }
        });

        final MyPopup myPopupSave = new MyPopup(mContext);
        myPopupSave.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                String value = source.getMyPopupItem(pos).getValue();
                // Closing is checked before the value test, so an empty sale can still be closed
                // from this popup.
                if (value.equals("close")) {
                    transactionClose();
                } else if (mTransaction.getValue() > 0) {
                    if (value.equals("draft")) {
                        draftSave();
                    }
                    if (value.equals("pending")) {
                        // A credit sale needs a customer. If none is attached, the selector opens
                        // and payment goes on once the server has set the picked customer.
                        if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                            paymentByPendingSave();
                        } else {
                            // The Runnable reaches transactionPost as onDone, so
                            // paymentByPendingSave runs only after a parsed answer. A cancelled
                            // selector or a failed or malformed answer means no payment form.
                            customerSelect(new Runnable() {
                                @Override
                                public void run() {
                                    paymentByPendingSave();
                                }
                            });
                        }
                    }
                } else {
                    Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
                }
            }
        });
        final ImageButton buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An OK sale can only be closed. An open one can be queued as a draft, or paid on
                // credit by users with both the sell role and the pay-credit role.
                myPopupSave.clear();
                if (mTransaction.getStatus().equals("OK")) {
                    myPopupSave.addMyPopupItem(new MyPopupItem(1, "close", "Tutup Transaksi"));
                } else {
                    myPopupSave.addMyPopupItem(new MyPopupItem(1, "draft", "Simpan ke Antrian"));
                    // Both role strings must equal "1" for the credit item to appear; the draft
                    // item needs no role.
                    if (loginDetail.getRoleTrsSell().equals("1") && loginDetail.getRolePayCredit().equals("1")) {
                        myPopupSave.addMyPopupItem(new MyPopupItem(1, "pending", "Bayar Secara Kredit"));
                    }
                }
                myPopupSave.show(v);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts empty and is filled only by updateView. Its rows include the
        // synthetic tax, shipping and discount lines, so a tap may land on one of them.
        sellCartAdapter = new SellCartAdapter(mContext, R.layout.sika_a_cart_adapter, new LinkedList<Cart>());
        listView.setAdapter(sellCartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Cart item = sellCartAdapter.getItem(position);
                // Taps on an OK sale are ignored. For an open sale, option sorts product lines
                // from the synthetic rows by product type.
                if (!mTransaction.getStatus().equals("OK")) {
                    option(item);
                }
            }
        });

        buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through transactionClose, so an open sale asks for confirmation and an OK
                // sale closes right away.
                transactionClose();
            }
        });

        buttonPay = (Button) findViewById(R.id.buttonPay);
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the rules of updateView's visibility logic, so the pay button cannot
                // post for an empty or OK sale. The sell role is not checked here, only through
                // the button's visibility.
                if (mTransaction.getValue() > 0 && !mTransaction.getStatus().equals("OK")) {
                    paymentByCashSave();
                }
            }
        });
        // Hidden until updateView finds an open sale with a total.
        buttonPay.setVisibility(View.GONE);

        // Paints the cache, then asks the server for the session sale; the account check runs
        // after that load succeeds.
        transactionOpen();

        // Asks the receiver, through a broadcast app message, to check the receipt logo.
        AppMessage appMessage = new AppMessage();
        appMessage.setType("RECEIPT_LOGO");
        appMessage.setName("CHECK");
        new AppMessageSender(mContext).send(appMessage);
    }

    /**
     * Paints the cached sale first, if any, then loads the session sale from the server. The
     * account check runs after every successful load.
     */
    public void transactionOpen() {
        // The cache is what updateView last saved, so the screen shows the previous sale before
        // the server answers. An unreadable cache is skipped and the default empty Transaction
        // stays.
        String cache = appPreferences.getString("transaction_sell_open_temp", "");
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONObject obj = new JSONObject(cache);
                updateView(new Transaction(obj.getString("transaction")), cartListOf(obj));
            } catch (JSONException e) {
            }
        }

        // transaction_load posts no params; the session cookie tells the server which sale to
        // return.
        transactionPost("transaction_load/", new RequestParams(), new Runnable() {
            @Override
            public void run() {
                loginAccountDetail();
            }
        });
    }

    /**
     * Switches the session to a sale picked from the draft or history pages, by its uxid.
     */
    public void transactionOpen(String uxid) {
        // The uxid comes from a row picked in the draft, OK or customer history pages.
        RequestParams params = new RequestParams();
        params.put("transaction_uxid", uxid);
        transactionPost("transaction_open/", params, null);
    }

    /**
     * An OK sale is closed without asking. An open one is confirmed first: "cancel" when it has a
     * total, "refresh" when empty. Both make the same server call.
     */
    public void transactionClose() {
        if (mTransaction.getStatus().equals("OK")) {
            transactionCloseCall();
        } else {
            // The question depends on getTotal, while other guards use getValue. For example,
            // total 25000 gives the cancel question, total 0 gives the refresh question, and
            // either YES posts transaction_close.
            String question = mTransaction.getTotal() > 0 ? "Batalkan Transaksi ?" : "Refresh Transaksi ?";
            new Confirm(mContext).open("YA", "TIDAK", question, new Confirm.OnConfirm() {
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

    public void transactionCloseCall() {
        // Posts with no params; the server closes the session sale and its answer, which becomes
        // the next sale, is painted.
        transactionPost("transaction_close/", new RequestParams(), null);
    }

    /**
     * Posts to a staf_api/sell/ endpoint whose answer is the whole session sale, and shows that
     * answer. onDone, when given, runs after a successful answer has been shown.
     */
    private void transactionPost(String endpoint, RequestParams params, final Runnable onDone) {
        // A fresh client per call, but the PersistentCookieStore keeps the session cookie in app
        // storage, so every call addresses the same server-side sale.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        client.post(appPreferences.getString("protocolHost", "https://") + "pos.example/staf_api/sell/" + endpoint, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // No spinner for the first load, which paints from the cache.
                if (isReady) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Set before parsing, so even a malformed answer counts as ready and turns on the
                // spinner and the onResume reload.
                isReady = true;
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(new String(response));
                    updateView(new Transaction(obj.getString("transaction")), cartListOf(obj));
                } catch (JSONException e) {
                    // A body without a readable "transaction" or "cart_list" leaves the screen as
                    // it was and skips onDone, so chained steps such as the credit payment do not
                    // run.
                    return;
                }
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network or HTTP failure only hides the spinner: no message, no repaint and no
                // onDone.
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private LinkedList<Cart> cartListOf(JSONObject obj) throws JSONException {
        // getString is used, so the array is parsed from its text; a missing key throws to the
        // caller, which then skips the whole answer.
        JSONArray arr = new JSONArray(obj.getString("cart_list"));
        LinkedList<Cart> cartList = new LinkedList<>();
        for (int i = 0; i < arr.length(); i++) {
            // Each element's text goes to the Cart constructor; the order of the server's array is
            // the order in the list.
            cartList.add(new Cart(arr.getString(i)));
        }
        return cartList;
    }

    private void productSelect(final String categoryName) {
        ProductForSellSelectModal.OnSelect onSelect = new ProductForSellSelectModal.OnSelect() {
            @Override
            public void onClick(Product item) {
                cartAddProduct(item, categoryName);
            }
        };
        // An empty name opens the unfiltered picker, so "" is both the "all products" choice and
        // the value the category modal's onAll passes.
        if (!TextUtils.isEmpty(categoryName)) {
            new ProductForSellSelectModal(mContext).open(categoryName, onSelect);
        } else {
            new ProductForSellSelectModal(mContext).open(onSelect);
        }
    }

    private void barcodeScanner() {
        // The scanner delivers one code per open. The caller reopens it after each answer in
        // cartAddBarcode when the camera flag is set.
        new BarcodeScanner(mContext).open("SellActivity", new BarcodeScanner.OnScan() {
            @Override
            public void onComplete(String result) {
                cartAddBarcode(result);
            }
        });
    }

    /**
     * Opens the quick edit of a cart line; its DETAIL button opens the full edit. onDone, when
     * given, runs after the line was saved or deleted.
     */
    private void cartEdit(Cart cart, final Runnable onDone) {
        // All three outcomes repaint with the server's answer before onDone, so a chained step
        // sees the updated mTransaction.
        new SellCartEditSimpleForm(mContext).open(cart, new SellCartEditSimpleForm.OnEdit() {
            @Override
            public void onSave(Transaction transaction, LinkedList<Cart> cartList) {
                updateView(transaction, cartList);
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onDelete(Transaction transaction, LinkedList<Cart> cartList) {
                updateView(transaction, cartList);
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onDetail(Cart cart) {
                // The full form replaces the quick one, and its single onResponse ends the chain
                // the same way a save or delete does.
                new SellCartEditForm(mContext).open(cart, new SellCartEditForm.OnEdit() {
                    @Override
                    public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                        updateView(transaction, cartList);
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds a product by uxid. The line of that product opens in the quick edit, and after it the
     * product picker reopens (200 ms later) with the same category, so entry can go on.
     */
    public void cartAddProduct(final Product item, final String categoryName) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // Only the product uxid is sent; quantity and price come from the server's answer and can
        // be changed in the edit that follows.
        params.put("product_uxid", item.getUxid());
        client.post(appPreferences.getString("protocolHost", "https://") + "pos.example/staf_api/sell/cart_add_product/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(new String(response));

                    // The inner try keeps a bad cart list or transaction from skipping the message
                    // toast below.
                    try {
                        LinkedList<Cart> cartList = cartListOf(obj);
                        updateView(new Transaction(obj.getString("transaction")), cartList);

                        Cart cart = null;
                        // The loop keeps the last line whose product uxid matches. If none
                        // matches, no edit opens and the picker does not reopen.
                        for (Cart c : cartList) {
                            if (c.getProductUxid().equals(item.getUxid())) {
                                cart = c;
                            }
                        }
                        if (cart != null) {
                            // The Runnable passed to cartEdit runs only after a save, delete or
                            // detail answer. Closing the edit without one ends the entry loop.
                            cartEdit(cart, new Runnable() {
                                @Override
                                public void run() {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            productSelect(categoryName);
                                        }
                                    }, 200);
                                }
                            });
                        }
                    } catch (JSONException e) {
                    }

                    // Read separately from the sale, so a missing "message" key throws into the
                    // outer catch and is silently dropped.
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
     * Camera scan: the camera reopens 1000 ms after each answer that carries the sale, right away
     * or, with editAfterScan, after the quick edit of the scanned line.
     */
    public void cartAddBarcode(String productCode) {
        cartAddBarcode(productCode, true);
    }

    /**
     * A code typed by a hardware scanner (dispatchKeyEvent): the same call, but the camera is
     * never reopened since the next code comes from the device.
     */
    public void cartAddExtBarcode(String productCode) {
        // Echoes the scanned code, so the operator can see what the hardware device sent.
        Toast.makeText(mContext, productCode, Toast.LENGTH_LONG).show();
        cartAddBarcode(productCode, false);
    }

    private void cartAddBarcode(final String productCode, final boolean camera) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("product_code", productCode);
        client.post(appPreferences.getString("protocolHost", "https://") + "pos.example/staf_api/sell/cart_add_barcode/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(new String(response));

                    try {
                        // Each key gets its own try, so a missing "message" or "error" does not
                        // stop the rest of the handling.
                        Toast.makeText(mContext, obj.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                    }

                    try {
                        // Only the "NOT_FOUND" error plays the error sound. Other error values are
                        // shown only through the message toast.
                        if (obj.getString("error").equals("NOT_FOUND")) {
                            playError();
                        }
                    } catch (JSONException e) {
                    }

                    // A missing cart list or transaction throws to the outer catch, which skips
                    // the repaint, the sounds and the camera reopen.
                    LinkedList<Cart> cartList = cartListOf(obj);
                    updateView(new Transaction(obj.getString("transaction")), cartList);

                    Cart cart = null;
                    // The comparison is exact. Hardware codes arrive upper-cased from
                    // dispatchKeyEvent, while camera codes arrive as the scanner returned them.
                    // Each matching line plays the ok sound, and the last match is kept.
                    for (Cart c : cartList) {
                        if (c.getProductCode().equals(productCode)) {
                            playOk();
                            cart = c;
                        }
                    }

                    // reopen stays null for hardware scans, so cartEdit gets no follow-up and
                    // nothing reopens.
                    Runnable reopen = null;
                    if (camera) {
                        reopen = new Runnable() {
                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        barcodeScanner();
                                    }
                                }, 1000);
                            }
                        };
                    }

                    // With editAfterScan on and no matching line, no edit opens and the camera is
                    // not reopened either. With it off, the camera reopens at once after a
                    // successful answer.
                    if (loginDetail.getEditAfterScan()) {
                        if (cart != null) {
                            cartEdit(cart, reopen);
                        }
                    } else if (reopen != null) {
                        reopen.run();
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

    public void cartDelete(Cart item) {
        RequestParams params = new RequestParams();
        // The line is named by its own cart uxid, not the product uxid.
        params.put("cart_uxid", item.getUxid());
        transactionPost("cart_delete/", params, null);
    }

    /**
     * Opens the customer selector and sets the picked customer on the session sale. onDone, when
     * given, runs once the server has answered with that customer set.
     */
    private void customerSelect(final Runnable onDone) {
        new CustomerSelectModal(mContext).open(new CustomerSelectModal.OnSelect() {
            @Override
            public void onClick(Customer item) {
                RequestParams params = new RequestParams();
                // The Runnable reaches transactionPost, so it runs only after the server has
                // answered with the customer set. Cancelling the selector drops it.
                params.put("customer_uxid", item.getUxid());
                transactionPost("customer_set/", params, onDone);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void draftSave() {
        // The draft form gets the current sale and reports the server's new sale, which is usually
        // the next empty one, to updateView.
        new TransactionSellDraftForm(mContext).open(mTransaction, new TransactionSellDraftForm.OnDraft() {
            @Override
            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                updateView(transaction, cartList);
            }
        });
    }

    /**
     * As in SellOfflineActivity, payment requires all three account status flags to be "1". When
     * payment is blocked, the toast is for the first flag that is "0", checked in the order pay,
     * transaction, data.
     */
    private boolean paymentAllowed() {
        // Example: pay "1", trx "0", data "1" gives the transaction-limit toast. A flag that is
        // neither "1" nor "0", such as empty, blocks payment with no toast at all.
        if (loginDetail.getStafAppPayStatus().equals("1") && loginDetail.getStafAppTrxStatus().equals("1") && loginDetail.getStafAppDataStatus().equals("1")) {
            return true;
        } else if (loginDetail.getStafAppPayStatus().equals("0")) {
            Toast.makeText(mContext, "Silahkan Top Up Saldo Akun melalui menu Home untuk pembayaran layanan pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        } else if (loginDetail.getStafAppTrxStatus().equals("0")) {
            Toast.makeText(mContext, "Jumlah transaksi bulanan sudah melebihi batas transaksi paket layanan. Silahkan Upgrade Paket Layanan melalui menu Home pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        } else if (loginDetail.getStafAppDataStatus().equals("0")) {
            Toast.makeText(mContext, "Ukuran File Data sudah melebihi batas dari paket layanan. Silahkan Upgrade Paket Layanan melalui menu Home pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Payment has two steps. The payment form saves the payment, then the change form offers the
     * receipt. Finishing there closes the sale and loads the next one.
     */
    public void paymentByCashSave() {
        if (paymentAllowed()) {
            new SellPaymentByCashForm(mContext).open(mTransaction, new SellPaymentByCashForm.OnPay() {
                @Override
                public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                    // updateView runs first because paymentChange reads mTransaction; the change
                    // form must see the paid sale, not the one from before payment.
                    updateView(transaction, cartList);
                    paymentChange();
                }
            });
        }
    }

    public void paymentByPendingSave() {
        if (paymentAllowed()) {
            new SellPaymentByPendingForm(mContext).open(mTransaction, new SellPaymentByPendingForm.OnPay() {
                @Override
                public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                    // Same order as the cash path: repaint the paid sale, then open the change
                    // form on it.
                    updateView(transaction, cartList);
                    paymentChange();
                }
            });
        }
    }

    private void paymentChange() {
        // Printing from the change form keeps the form open. Only onFinish posts
        // transaction_close, which loads the next session sale.
        new SellPaymentChangeForm(mContext).open(mTransaction, new SellPaymentChangeForm.OnForm() {
            @Override
            public void onPrintStruk() {
                printReceipt();
            }

            @Override
            public void onFinish() {
                transactionCloseCall();
            }
        });
    }

    /**
     * Replaces the shown sale. TAX, SHIPPING and DSC rows are added to the adapter only, never to
     * mCartList, so the cache, prints and shares hold product lines alone. The sale is cached under
     * "transaction_sell_open_temp" for the next open.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList) {
        // The given objects are stored as they are, not copied, so callers must not reuse the list
        // afterwards.
        mTransaction = transaction;
        mCartList = cartList;

        // The clear comes first because every caller passes the whole sale; rows are rebuilt,
        // never merged.
        sellCartAdapter.clear();

        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());

        // The array is built in the same pass as the adapter, from product lines only, and becomes
        // the cached "cart_list".
        JSONArray array = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            Cart c = mCartList.get(i);
            sellCartAdapter.add(c);
            array.put(c.toJSON());
        }

        if (mTransaction.getTaxValue() > 0) {
            Cart taxCart = new Cart();
            taxCart.setProductType("TAX");
            // The tax percent goes through the same rupiah formatter as money values before the
            // "%" sign.
            taxCart.setProductName("Pajak " + StringFunc.toRupiah(mTransaction.getTaxPercent()) + "%");
            taxCart.setSaleTotal(mTransaction.getTaxValue());
            sellCartAdapter.add(taxCart);
        }
        // Each synthetic row appears only when its amount is above zero, in the fixed order tax,
        // shipping, discount, after all product lines.
        if (mTransaction.getShippingCost() > 0) {
            Cart shippingCart = new Cart();
            shippingCart.setProductType("SHIPPING");
            shippingCart.setProductName(mTransaction.getShippingDetail());
            shippingCart.setSaleTotal(mTransaction.getShippingCost());
            sellCartAdapter.add(shippingCart);
        }
        if (mTransaction.getDiscountValue() > 0) {
            Cart discountCart = new Cart();
            discountCart.setProductType("DSC");
            discountCart.setProductName("Diskon");
            // For a PERCENTAGE discount the name shows the discount value as a percent. For
            // example, value 10 gives "Diskon 10%", while the row's total is always
            // getDiscountPriceValue.
            if (mTransaction.getDiscountType().equals("PERCENTAGE")) {
                discountCart.setProductName("Diskon " + StringFunc.toRupiah(mTransaction.getDiscountValue()) + "%");
            }
            discountCart.setSaleTotal(mTransaction.getDiscountPriceValue());
            sellCartAdapter.add(discountCart);
        }

        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        JSONObject obj = new JSONObject();
        try {
            // A failed put leaves a partial object, which is still saved; transactionOpen then
            // cannot parse it and falls back to the empty default.
            obj.put("transaction", mTransaction.toJSON());
            obj.put("cart_list", array);
        } catch (JSONException e) {
        }
        // This is the cache that transactionOpen paints from on the next open or resume.
        appPreferences.saveString("transaction_sell_open_temp", obj.toString());

        // The login detail is re-read on each update. The "false" marker, written when the account
        // check fails, ends the activity.
        String loginDetailString = appPreferences.getString("login_detail", "false");
        if (!loginDetailString.equals("false")) {
            loginDetail = new LoginDetail(loginDetailString);
        } else {
            // finish only schedules the close. The rest of this method still runs with the
            // previous loginDetail.
            finish();
        }

        // OK shows only TUTUP. An open sale with a total shows BATAL, and pay for users with the
        // sell role. An empty one shows REFRESH.
        if (mTransaction.getStatus().equals("OK")) {
            buttonClose.setText("TUTUP");
            buttonPay.setVisibility(View.GONE);
        } else if (mTransaction.getTotal() > 0) {
            buttonClose.setText("BATAL");
            // The pay button also needs the sell role string "1"; without it an open sale shows
            // BATAL with no pay button.
            buttonPay.setVisibility(loginDetail.getRoleTrsSell().equals("1") ? View.VISIBLE : View.GONE);
        } else {
            buttonClose.setText("REFRESH");
            buttonPay.setVisibility(View.GONE);
        }

        // getCount is one past the last row, which moves the list to its end, where new lines and
        // the synthetic rows sit.
        listView.smoothScrollToPosition(sellCartAdapter.getCount());
    }

    /**
     * Product lines open the cart edit forms or are deleted. The DSC, TAX and SHIPPING rows open
     * their transaction forms or are removed on the server.
     */
    private void option(final Cart cart) {
        final String type = cart.getProductType();
        // Only these three types count as product lines. The synthetic rows carry DSC, TAX or
        // SHIPPING, so any other type falls through both branches below.
        final boolean isProduct = type.equals("SERVICES") || type.equals("GOODS") || type.equals("PACK");
        // The sheet's items come from a menu resource, and "which" is compared with menu item ids,
        // not positions.
        new BottomSheet.Builder(this).title(cart.getProductName()).sheet(R.menu.sika_sheet_cart).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.edit) {
                    if (isProduct) {
                        cartEdit(cart, null);
                    } else if (type.equals("DSC")) {
                        new TransactionSellDiscountForm(mContext).open(mTransaction, new TransactionSellDiscountForm.OnDiscount() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    } else if (type.equals("TAX")) {
                        new TransactionSellTaxForm(mContext).open(mTransaction, new TransactionSellTaxForm.OnTax() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    } else if (type.equals("SHIPPING")) {
                        new TransactionSellShippingCostForm(mContext).edit(mTransaction, new TransactionSellShippingCostForm.OnShipping() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    }
                } else if (which == R.id.delete) {
                    // endpoint stays null for product lines, which are deleted by cart uxid
                    // through cartDelete instead.
                    String question = null;
                    String endpoint = null;
                    if (isProduct) {
                        question = "Hapus produk " + cart.getProductName() + " dari daftar belanja ?";
                    } else if (type.equals("DSC")) {
                        question = "Hapus diskon ?";
                        endpoint = "discount_delete/";
                    } else if (type.equals("TAX")) {
                        question = "Hapus pajak ?";
                        endpoint = "tax_delete/";
                    } else if (type.equals("SHIPPING")) {
                        question = "Hapus biaya pengiriman ?";
                        endpoint = "shipping_cost_delete/";
                    }
                    if (question == null) {
                        // An unrecognised type returns without asking anything.
                        return;
                    }
                    // Copied into a final local so the anonymous confirm listener can capture it.
                    final String deleteEndpoint = endpoint;
                    new Confirm(mContext).open("YA", "TIDAK", question, new Confirm.OnConfirm() {
                        @Override
                        public void onYes() {
                            if (isProduct) {
                                cartDelete(cart);
                            } else {
                                // The discount, tax and shipping deletes send no params; the
                                // session names the sale.
                                transactionPost(deleteEndpoint, new RequestParams(), null);
                            }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu has no items; the screen's actions live in the
        // toolbar buttons.
        return true;
    }

    /**
     * onResume also runs right after onCreate. The isReady guard skips that first pass, because
     * onCreate already started the load.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isReady) {
            // transactionOpen's successful load also runs loginAccountDetail, so a resume can make
            // two account checks.
            transactionOpen();

            // A "false" marker, written by a failed account check elsewhere, finishes the screen
            // instead of checking again.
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
     * The sale goes to the receiver through preferences under "transaction" and "cart_list", then
     * a broadcast app message of the given type and name. Nothing is sent for a zero total.
     */
    private void sendTransaction(String type, String name) {
        // Both preferences are written before the total check, so they hold the current sale even
        // when the toast stops the send.
        appPreferences.saveString("transaction", mTransaction.getString());

        JSONArray array = new JSONArray();
        // Only mCartList is written, so the receiver gets product lines and reads tax, shipping
        // and discount from the transaction itself.
        for (int i = 0; i < mCartList.size(); i++) {
            array.put(mCartList.get(i).toJSON());
        }
        appPreferences.saveString("cart_list", array.toString());

        // The check uses the total, while the share popup checks the value first.
        if (mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType(type);
            appMessage.setName(name);
            new AppMessageSender(mContext).send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
        }
    }

    public void printReceipt() {
        // The payment change form and the share popup both print receipts through this.
        sendTransaction("PRINT", "RECEIPT");
    }

    /**
     * Refreshes the account on the server. A "false" login_detail or a network failure finishes
     * the activity. A success refreshes the cached login detail, with its app status flags.
     */
    private void loginAccountDetail() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // Location and token come from preferences, with "0" and "" as the defaults when none was
        // stored.
        params.put("latitude", appPreferences.getString("GPS_LATITUDE", "0"));
        params.put("longitude", appPreferences.getString("GPS_LONGITUDE", "0"));
        params.put("fcm_token", appPreferences.getString("FCM_TOKEN", ""));
        params.put("app_version", 149);
        params.put("app_package", mContext.getPackageName());
        // Unlike transactionPost, this handler shows no spinner and does not touch isReady.
        client.post(appPreferences.getString("protocolHost", "https://") + "pos.example/staf_api/account/account_detail/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject obj = new JSONObject(new String(response));
                    String user = obj.getString("login_detail");
                    // The server signals a failed account as the string "false", stored as the
                    // same marker that updateView and onResume check.
                    if (!user.equals("false")) {
                        loginDetail = new LoginDetail(user);
                        // The refreshed detail is written back, so updateView and onResume read
                        // the new roles and status flags.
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
                // Any failure, including a network error, ends the screen.
                finish();
            }
        });
    }

    /**
     * Hardware scanners and keyboards: every key-down appends its char to barcodeScan and Enter
     * sends the code. Left Alt and End close, right Alt and Page Down pay, Page Up saves a draft,
     * Search and left Ctrl pick a product, Insert and right Ctrl pick a customer.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up and other actions pass straight to the default dispatch, so each physical key is
        // handled once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        boolean isOpen = !mTransaction.getStatus().equals("OK");
        // Every key-down is appended, including keys that map to no char and Enter itself, whose
        // char is added before the switch runs.
        barcodeScan += (char) event.getUnicodeChar();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                if (isOpen) {
                    // Example: a device that types "ab12" then Enter leaves "ab12" plus Enter's
                    // char in the buffer. Cleaning, trimming and upper-casing give "AB12", which
                    // is posted.
                    barcodeScan = StringFunc.removeNonAlphanumeric(barcodeScan).trim().toUpperCase();
                    // onScanBarcode drops a second Enter within 1000 ms, so a scanner that sends a
                    // double terminator cannot post the same code twice.
                    if (!TextUtils.isEmpty(barcodeScan) && !onScanBarcode) {
                        onScanBarcode = true;
                        cartAddExtBarcode(barcodeScan);
                        // Posted to the main looper, so the flag clears on the same thread that
                        // reads it.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onScanBarcode = false;
                            }
                        }, 1000);
                    }
                }
                // The buffer is emptied on every Enter, even for an OK sale or a dropped
                // duplicate, so stray chars never carry past a terminator.
                barcodeScan = "";
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_MOVE_END:
                // Close is not gated on isOpen: an OK sale closes at once, and an open one asks
                // first.
                transactionClose();
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                // Mirrors the pay button's rules: an open sale, a positive value and the sell role
                // "1".
                if (isOpen && mTransaction.getValue() > 0 && loginDetail.getRoleTrsSell().equals("1")) {
                    paymentByCashSave();
                }
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                if (isOpen && mTransaction.getValue() > 0) {
                    draftSave();
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                if (isOpen) {
                    productSelect("");
                }
                break;
            case KeyEvent.KEYCODE_INSERT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                if (isOpen) {
                    customerSelect(null);
                }
                break;
        }
        // Every key is still dispatched normally, so focused views receive it after the shortcuts
        // run.
        return super.dispatchKeyEvent(event);
    }

    private void playOk() {
        play("ok.mp3");
    }

    private void playError() {
        play("error.mp3");
    }

    private void play(String asset) {
        // A new player per sound, so overlapping scans can each play.
        MediaPlayer mp = new MediaPlayer();
        try {
            // try-with-resources closes the asset descriptor once setDataSource has returned; the
            // player does not need it kept open.
            try (AssetFileDescriptor afd = mContext.getAssets().openFd(asset)) {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            // Released on completion, so each player frees itself after playing once.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Any failure in setup or start releases the player at once; only IO errors are also
            // printed.
            mp.release();
        } catch (IOException e) {
            mp.release();
            e.printStackTrace();
        }
    }
}
