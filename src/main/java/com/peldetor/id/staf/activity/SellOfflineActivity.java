/*
 * Runs a point-of-sale screen that builds one sell transaction at a time in local databases while
 * talking to a web backend in the background. Each edit goes through AppDataSource, and the
 * TransactionCarts it returns is passed to updateView. updateView replaces mTransaction and
 * mCartList, rebuilds the list with extra tax, shipping and discount rows, and stores the
 * transaction under the config key that transactionOpen reads back. Popups, list taps and hardware
 * keys add products, set customers, park drafts or take payment, and many of them are blocked once
 * the status is "OK". After a cash payment finishes, dataSave uploads offline transactions one at
 * a time and then checkDatabaseUpdate starts the paged pack, discount and level downloads.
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
import com.peldetor.id.staf.adapter.SellCartAdapter;
import com.peldetor.id.staf.controller.CustomerForm;
import com.peldetor.id.staf.controller.CustomerSelectModal;
import com.peldetor.id.staf.controller.DownloadData;
import com.peldetor.id.staf.controller.UsrSelectModal;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.database.MasterDataSource;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Customer;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Level;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Pack;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.model.TransactionCarts;
import com.peldetor.id.staf.model.Usr;
import com.peldetor.id.staf.offline.OfflineCategoryProductSellModal;
import com.peldetor.id.staf.offline.OfflineDigitalReceiptForm;
import com.peldetor.id.staf.offline.OfflineProductForSellSelectModal;
import com.peldetor.id.staf.offline.OfflineSellCartEditForm;
import com.peldetor.id.staf.offline.OfflineSellCartSimpleEditForm;
import com.peldetor.id.staf.offline.OfflineSellDataDraftPage;
import com.peldetor.id.staf.offline.OfflineSellDataOkPage;
import com.peldetor.id.staf.offline.OfflineSellPaymentByCashForm;
import com.peldetor.id.staf.offline.OfflineSellPaymentByPendingForm;
import com.peldetor.id.staf.offline.OfflineSellPaymentChangeForm;
import com.peldetor.id.staf.offline.OfflineTransactionDiscountForm;
import com.peldetor.id.staf.offline.OfflineTransactionDraftForm;
import com.peldetor.id.staf.offline.OfflineTransactionLetterForm;
import com.peldetor.id.staf.offline.OfflineTransactionNoteForm;
import com.peldetor.id.staf.offline.OfflineTransactionShippingAddressForm;
import com.peldetor.id.staf.offline.OfflineTransactionShippingCostForm;
import com.peldetor.id.staf.offline.OfflineTransactionShippingNoteForm;
import com.peldetor.id.staf.offline.OfflineTransactionTaxForm;
import com.peldetor.id.staf.utils.PrintUtils;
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
 * Keeps the device awake from onCreate until onDestroy, and reloads the open transaction and the
 * account details on each onResume once isReady is set.
 */
public class SellOfflineActivity extends AppCompatActivity {
    /**
     * The activity itself; it is used as the Context for data sources, forms, popups and HTTP
     * cookie stores.
     */
    Context mContext;
    /**
     * The transaction on screen. The default object here only fills the header fields until
     * transactionOpen in onCreate replaces it, and updateView replaces it again after each change.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Cart rows of the current transaction as last returned by AppDataSource. It does not hold the
     * tax, shipping or discount rows that updateView adds to the adapter. Share and print
     * serialize it, and cartUpdateByHistory searches it.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    /**
     * Shared preference store for login_detail, protocolHost, print payloads, feature flags and
     * the download cursors used by the pack, discount and level downloads.
     */
    AppPreferences appPreferences;
    /**
     * Parsed account record whose role, tax and status strings gate menus and payments. It is
     * rebuilt from the login_detail preference in onCreate, updateView and onResume, and from the
     * server reply in loginAccountDetail.
     */
    LoginDetail loginDetail;
    /**
     * Backs the list view. updateView clears it and refills it with cart rows followed by the tax,
     * shipping and discount rows, so positions do not match indexes in mCartList.
     */
    SellCartAdapter sellCartAdapter;
    ListView listView;
    Button buttonClose, buttonPay;
    /**
     * Set at the end of onCreate after the first load. onResume reloads only when this is true;
     * because onResume runs right after onCreate, the first resume also reloads the transaction
     * and calls loginAccountDetail again.
     */
    boolean isReady = false;
    /**
     * Header views that updateView refreshes from mTransaction: uxid, date, customer name and
     * formatted total.
     */
    TextView txtTransactionUxid, txtTransactionDate, txtTransactionCustomerRealname, txtTransactionTotal;
    ProgressView progressView;
    /**
     * Collects the characters of each ACTION_DOWN key event until Enter, so a hardware scanner
     * that types the code and then sends Enter is read as one barcode.
     */
    String  barcodeScan = "";
    /**
     * onProcess keeps dataSave to one upload request at a time, and isOnProcessDownload keeps
     * reDownloadDatabase from starting a second full download.
     */
    boolean onProcess = false, isOnProcessDownload = false;
    /**
     * Product uxid of the last product added or edited; updateView sets active "1" on the cart
     * rows of this product.
     */
    String productActive = "";
    /**
     * Debounce for hardware scans: set when a scan is handled and cleared 1000 ms later, so a
     * second Enter inside that window is dropped.
     */
    boolean onScanBarcode = false;
    /**
     * Partial wake lock taken in keepScreen(true) and released in keepScreen(false) from
     * onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored login details are parsed with an empty default; later reads in updateView and
        // onResume use "false" as the marker for a logged-out state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_sell_offline_activity);
        mContext = this;
        appPreferences = new AppPreferences(mContext);
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);

        setTitle("Penjualan");

        // The system-bar insets are applied as padding only on API 35 and above; top padding gets
        // the bar's top inset and bottom padding its bottom inset, keeping the toolbar and bottom
        // buttons out from under the bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
                int statusBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int navBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), statusBar, v.getPaddingRight(), navBar);
                return windowInsets;
            });
        }

        //init activity
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation button does nothing while the onALT preference is true; otherwise it
        // writes SellActivityOpen as false before finishing.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!appPreferences.getBoolean("onALT", false)) {
                    appPreferences.saveBoolean("SellActivityOpen", false);
                    finish();
                }
            }
        });
        progressView = (ProgressView) findViewById(R.id.progressView);
        txtTransactionUxid = (TextView) findViewById(R.id.txtTransactionUxid);
        // These texts come from the default Transaction and are overwritten as soon as
        // transactionOpen calls updateView further down.
        txtTransactionUxid.setText(mTransaction.getUxid());

        txtTransactionDate = (TextView) findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));

        txtTransactionCustomerRealname = (TextView) findViewById(R.id.txtTransactionCustomerRealname);
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());

        txtTransactionTotal = (TextView) findViewById(R.id.txtTransactionTotal);
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        //============================================    INISIASI ACTION BUTTON CUSTOMER
        final MyPopup myPopupCustomer = new MyPopup(mContext);
        myPopupCustomer.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String itemValue =  myPopupItem.getValue();
                // A selected member goes through usrSet, which maps member fields onto the
                // customer and shipping fields; a cancel leaves the transaction unchanged.
                if (itemValue.equals("usr_select")) {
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
                // Selecting an existing customer or creating a new one both end in customerSet,
                // which copies the customer into the shipping fields and saves.
                if (itemValue.equals("customer_select")) {
                    new CustomerSelectModal(mContext).open(new CustomerSelectModal.OnSelect() {
                        @Override
                        public void onClick(Customer customer) {
                            customerSet(customer);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
                // customerClear also deletes pending-payment cart rows when a customer was set,
                // since those rows belong to that customer.
                if (itemValue.equals("customer_clear")) {
                    customerClear();
                }
                if (itemValue.equals("customer_add")) {
                    new CustomerForm(mContext).add(new CustomerForm.OnCustomer() {
                        @Override
                        public void onFinish(Customer customer) {
                            customerSet(customer);
                        }
                    });
                }
            }
        });
        ImageButton buttonCustomer = (ImageButton) findViewById(R.id.buttonCustomer);
        buttonCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The popup is cleared and rebuilt on each tap. For a transaction with status "OK"
                // nothing is added or shown, so the customer cannot change after payment.
                myPopupCustomer.clear();

                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem usrSelectActionItem = new MyPopupItem(1, "usr_select", "Pilih Member");
                    myPopupCustomer.addMyPopupItem(usrSelectActionItem);

                    MyPopupItem customerSelectActionItem = new MyPopupItem(1, "customer_select", "Pilih Customer");
                    myPopupCustomer.addMyPopupItem(customerSelectActionItem);

                    MyPopupItem customerClearActionItem = new MyPopupItem(1, "customer_clear", "Hapus Customer");
                    myPopupCustomer.addMyPopupItem(customerClearActionItem);

                    MyPopupItem customerAddActionItem = new MyPopupItem(1, "customer_add", "Tambah Customer");
                    myPopupCustomer.addMyPopupItem(customerAddActionItem);

                    myPopupCustomer.show(view);
                }
            }
        });

        //============================================    INISIASI ACTION BUTTON CART
        final MyPopup myPopupCart = new MyPopup(mContext);
        // Dispatches the cart popup. Every branch that changes the transaction hands the
        // TransactionCarts returned by its form to updateView, so the list and totals match
        // storage.
        myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String itemValue =  myPopupItem.getValue();
                if (itemValue.equals("cart_add_product")) {
                    new OfflineProductForSellSelectModal(mContext).open(new OfflineProductForSellSelectModal.OnSelect() {
                        @Override
                        public void onClick(Product product) {
                            // An empty category name tells cartAddProduct to reopen the unfiltered
                            // product picker after the edit form closes.
                            cartAddProduct(product, "");
                        }
                    });
                }
                if (itemValue.equals("cart_add_category")) {
                    new OfflineCategoryProductSellModal(mContext).select(new OfflineCategoryProductSellModal.OnSelect() {
                        @Override
                        public void onClick(final Category category) {
                            // The picker is filtered by the chosen category's name, and the same
                            // name is passed on so cartAddProduct can reopen the picker on that
                            // category for the next pick.
                            new OfflineProductForSellSelectModal(mContext).open(category.getName(), new OfflineProductForSellSelectModal.OnSelect() {
                                @Override
                                public void onClick(Product product) {
                                    cartAddProduct(product, category.getName());
                                }
                            });
                        }
                        @Override
                        public void onAll() {
                            new OfflineProductForSellSelectModal(mContext).open(new OfflineProductForSellSelectModal.OnSelect() {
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
                if (itemValue.equals("cart_add_discount")) {
                    // Discount, shipping cost and tax forms edit mTransaction and hand back the
                    // saved transaction with its carts.
                    new OfflineTransactionDiscountForm(mContext).open(mTransaction, new OfflineTransactionDiscountForm.OnDiscount() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);
                        }
                    });
                }
                if (itemValue.equals("cart_add_shipping")) {
                    new OfflineTransactionShippingCostForm(mContext).edit(mTransaction, new OfflineTransactionShippingCostForm.OnShipping() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);
                        }
                    });
                }
                if (itemValue.equals("cart_add_tax")) {
                    new OfflineTransactionTaxForm(mContext).open(mTransaction, new OfflineTransactionTaxForm.OnTax() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);
                        }
                    });
                }
                if (itemValue.equals("cart_add_barcode")) {
                    // Without camera permission the permission request is started and nothing is
                    // scanned; the user has to pick the item again after granting it.
                    if (!PermissionUtils.isPermissionCamera(mContext)) {
                        PermissionUtils.openPermissionCamera(mContext);
                    } else {
                        // A camera scan goes to cartAddBarcode, which then keeps reopening the
                        // scanner after each scan or failed lookup.
                        new BarcodeScanner(mContext).open("SellOfflineActivity", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String uxidScan) {
                                cartAddBarcode(uxidScan);
                            }
                        });
                    }
                }
            }
        });
        ImageButton buttonCart = (ImageButton) findViewById(R.id.buttonCart);
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                myPopupCart.clear();

                // Cart actions are offered only while the status is not "OK".
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem cartAddProductItem = new MyPopupItem(1, "cart_add_product", "Pilih Produk");
                    myPopupCart.addMyPopupItem(cartAddProductItem);

                    MyPopupItem cartAddCategoryItem = new MyPopupItem(1, "cart_add_category", "Pilih Kategori");
                    myPopupCart.addMyPopupItem(cartAddCategoryItem);

                    // Discount, tax and shipping need a transaction value above zero, and discount
                    // also needs the change-discount role set to "1". Example: value 0 gives only
                    // product, category and scan items.
                    if (mTransaction.getValue() > 0) {
                        if (loginDetail.getRoleChangeDiscount().equals("1")) {
                            MyPopupItem cartAddDiscountItem = new MyPopupItem(1, "cart_add_discount", "Diskon");
                            myPopupCart.addMyPopupItem(cartAddDiscountItem);
                        }

                        MyPopupItem cartAddTaxItem = new MyPopupItem(1, "cart_add_tax", "Pajak");
                        myPopupCart.addMyPopupItem(cartAddTaxItem);

                        MyPopupItem cartAddShippingItem = new MyPopupItem(1, "cart_add_shipping", "Pengiriman");
                        myPopupCart.addMyPopupItem(cartAddShippingItem);
                    }

                    MyPopupItem cartAddBarcodeCameraItem = new MyPopupItem(1, "cart_add_barcode", "Scan Camera Barcode");
                    myPopupCart.addMyPopupItem(cartAddBarcodeCameraItem);

                    myPopupCart.show(view);
                }
            }
        });

        //============================================    INISIASI ACTION BUTTON EDIT
        final MyPopup myPopupEdit = new MyPopup(mContext);
        // Edits notes, shipping address and shipping note through forms that return the saved
        // transaction.
        myPopupEdit.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String itemValue =  myPopupItem.getValue();
                if (itemValue.equals("edit_note")) {
                    new OfflineTransactionNoteForm(mContext).edit(mTransaction, new OfflineTransactionNoteForm.OnNote() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);
                        }
                    });
                }
                if (itemValue.equals("edit_shipping_address")) {
                    new OfflineTransactionShippingAddressForm(mContext).edit(mTransaction, new OfflineTransactionShippingAddressForm.OnShipping() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);
                        }
                    });
                }
                if (itemValue.equals("edit_shipping_note")) {
                    new OfflineTransactionShippingNoteForm(mContext).edit(mTransaction, new OfflineTransactionShippingNoteForm.OnNote() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);
                        }
                    });
                }
                if (itemValue.equals("edit_offering_letter")) {
                    new OfflineTransactionLetterForm(mContext).edit(mTransaction, new OfflineTransactionLetterForm.OnLetter() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);
                        }
                    });
                }
            }
        });
        ImageButton buttonEdit = (ImageButton) findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both branches add the same three items, so notes and shipping data stay editable
                // after the transaction is paid.
                myPopupEdit.clear();

                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem editNoteItem = new MyPopupItem(1, "edit_note", "Edit Catatan Transaksi");
                    myPopupEdit.addMyPopupItem(editNoteItem);

                    MyPopupItem editShippingAddressItem = new MyPopupItem(1, "edit_shipping_address", "Edit Alamat Pengiriman");
                    myPopupEdit.addMyPopupItem(editShippingAddressItem);

                    MyPopupItem editShippingNoteItem = new MyPopupItem(1, "edit_shipping_note", "Edit Catatan Pengiriman");
                    myPopupEdit.addMyPopupItem(editShippingNoteItem);

                    myPopupEdit.show(view);
                } else {

                    MyPopupItem editNoteItem = new MyPopupItem(1, "edit_note", "Edit Catatan Transaksi");
                    myPopupEdit.addMyPopupItem(editNoteItem);

                    MyPopupItem editShippingAddressItem = new MyPopupItem(1, "edit_shipping_address", "Edit Alamat Pengiriman");
                    myPopupEdit.addMyPopupItem(editShippingAddressItem);

                    MyPopupItem editShippingNoteItem = new MyPopupItem(1, "edit_shipping_note", "Edit Catatan Pengiriman");
                    myPopupEdit.addMyPopupItem(editShippingNoteItem);

                    myPopupEdit.show(view);
                }

            }
        });

        //============================================    INISIASI ACTION BUTTON SHARE
        final MyPopup myPopupShare = new MyPopup(mContext);
        myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String itemValue =  myPopupItem.getValue();

                // Every share and print action needs a transaction value above zero; otherwise an
                // empty-cart toast is shown instead.
                if (mTransaction.getValue() > 0) {
                    if (itemValue.equals("share_transaction")) {
                        shareTransaction();
                    }
                    if (itemValue.equals("print_invoice")) {
                        printInvoice();
                    }
                    if (itemValue.equals("print_shipping")) {
                        printDelivery();
                    }
                    if (itemValue.equals("print_receipt")) {
                        printReceipt();
                    }
                    if (itemValue.equals("print_address")) {
                        printAddress();
                    }
                    if (itemValue.equals("digital_receipt")) {
                        // The digital receipt form gets the transaction and the raw cart list,
                        // without the tax, shipping and discount rows that updateView adds.
                        new OfflineDigitalReceiptForm(mContext).open(mTransaction, mCartList, new OfflineDigitalReceiptForm.OnStruk() {
                            @Override
                            public void onClose() {
                            }
                        });
                    }
                } else {
                    Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                myPopupShare.clear();

                // A paid transaction always offers all six share and print items. An unpaid one
                // offers them only when the print-before-save role is "1", and otherwise the tap
                // shows nothing.
                if (mTransaction.getStatus().equals("OK")) {
                        MyPopupItem shareTransactionItem = new MyPopupItem(1, "share_transaction", "Share Struk");
                        myPopupShare.addMyPopupItem(shareTransactionItem);

                        MyPopupItem printReceiptItem = new MyPopupItem(1, "print_receipt", "Print Struk");
                        myPopupShare.addMyPopupItem(printReceiptItem);

                        MyPopupItem printAddressItem = new MyPopupItem(1, "print_address", "Print Alamat");
                        myPopupShare.addMyPopupItem(printAddressItem);

                        MyPopupItem printInvoiceItem = new MyPopupItem(1, "print_invoice", "Print Invoice");
                        myPopupShare.addMyPopupItem(printInvoiceItem);

                        MyPopupItem printDeliveryItem = new MyPopupItem(1, "print_shipping", "Print Surat Jalan");
                        myPopupShare.addMyPopupItem(printDeliveryItem);

                        MyPopupItem printShareDigitalItem = new MyPopupItem(1, "digital_receipt", "Nota Digital");
                        myPopupShare.addMyPopupItem(printShareDigitalItem);
                        myPopupShare.show(view);
                } else if (loginDetail.getRolePrintBeforeSave().equals("1")) {
                    MyPopupItem shareTransactionItem = new MyPopupItem(1, "share_transaction", "Share Struk");
                    myPopupShare.addMyPopupItem(shareTransactionItem);

                    MyPopupItem printReceiptItem = new MyPopupItem(1, "print_receipt", "Print Struk");
                    myPopupShare.addMyPopupItem(printReceiptItem);

                    MyPopupItem printAddressItem = new MyPopupItem(1, "print_address", "Print Alamat");
                    myPopupShare.addMyPopupItem(printAddressItem);

                    MyPopupItem printInvoiceItem = new MyPopupItem(1, "print_invoice", "Print Invoice");
                    myPopupShare.addMyPopupItem(printInvoiceItem);

                    MyPopupItem printDeliveryItem = new MyPopupItem(1, "print_shipping", "Print Surat Jalan");
                    myPopupShare.addMyPopupItem(printDeliveryItem);

                    MyPopupItem printShareDigitalItem = new MyPopupItem(1, "digital_receipt", "Nota Digital");
                    myPopupShare.addMyPopupItem(printShareDigitalItem);
                    myPopupShare.show(view);
                }

            }
        });

        //============================================    INISIASI ACTION REPORT
        final MyPopup myPopupReport = new MyPopup(mContext);
        // Both lists load the picked transaction through transactionOpen(String), which parks the
        // current one first when needed.
        myPopupReport.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String itemValue =  myPopupItem.getValue();
                if (itemValue.equals("sell_transaction_draft")) {
                    new OfflineSellDataDraftPage(mContext).open(new OfflineSellDataDraftPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transactionClick) {
                            transactionOpen(transactionClick.getUxid());
                        }
                    });
                }
                if (itemValue.equals("sell_transaction_ok")) {
                    new OfflineSellDataOkPage(mContext).open(new OfflineSellDataOkPage.OnSelect() {
                        @Override
                        public void onClick(Transaction transactionClick) {
                            transactionOpen(transactionClick.getUxid());
                        }
                    });
                }
            }
        });
        ImageButton buttonReport = (ImageButton) findViewById(R.id.buttonReport);
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                myPopupReport.clear();

                MyPopupItem sellTransactionDraftItem = new MyPopupItem(1, "sell_transaction_draft", "Data Antrian");
                myPopupReport.addMyPopupItem(sellTransactionDraftItem);

                MyPopupItem sellTransactionOkItem = new MyPopupItem(1, "sell_transaction_ok", "Data Transaksi");
                myPopupReport.addMyPopupItem(sellTransactionOkItem);

                myPopupReport.show(view);

            }
        });

        //============================================    INISIASI ACTION SAVE
        final MyPopup myPopupSave = new MyPopup(mContext);
        myPopupSave.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String itemValue =  myPopupItem.getValue();
                // Save actions need a transaction value above zero; otherwise only an empty-cart
                // toast is shown.
                if (mTransaction.getValue() > 0) {
                    if (itemValue.equals("cash")) {
                        paymentByCashSave();
                    }
                    if (itemValue.equals("pending")) {
                        // Credit payment needs a customer. Without one, the customer picker opens
                        // first, and only a selection goes on to customerSet and then
                        // paymentByPendingSave; a cancel stops the payment.
                        if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                            paymentByPendingSave();
                        } else {
                            new CustomerSelectModal(mContext).open(new CustomerSelectModal.OnSelect() {
                                @Override
                                public void onClick(Customer customer) {
                                    customerSet(customer);
                                    paymentByPendingSave();
                                }
                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                    if (itemValue.equals("draft")) {
                        draftSave();
                    }
                    if (itemValue.equals("close")) {
                        transactionClose();
                    }
                } else {
                    Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Separate popup used once the transaction is paid, offering only the close action that
        // starts the next transaction.
        final MyPopup myPopupClose = new MyPopup(mContext);
        myPopupClose.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String itemValue =  myPopupItem.getValue();
                if (itemValue.equals("close")) {
                    transactionClose();
                }
            }
        });

        ImageButton buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A paid transaction offers only closing. An unpaid one offers saving to the
                // queue, plus credit payment when both the sell role and the pay-credit role are
                // "1".
                if (mTransaction.getStatus().equals("OK")) {
                    myPopupClose.clear();
                    MyPopupItem closeItem = new MyPopupItem(1, "close", "Tutup Transaksi");
                    myPopupClose.addMyPopupItem(closeItem);
                    myPopupClose.show(view);
                } else {
                    myPopupSave.clear();
                    MyPopupItem draftItem = new MyPopupItem(1, "draft", "Simpan ke Antrian");
                    myPopupSave.addMyPopupItem(draftItem);

                    if (loginDetail.getRoleTrsSell().equals("1") && loginDetail.getRolePayCredit().equals("1")) {
                        MyPopupItem pendingItem = new MyPopupItem(1, "pending", "Bayar Secara Kredit");
                        myPopupSave.addMyPopupItem(pendingItem);
                    }

                    myPopupSave.show(view);
                }
            }
        });

        //INITIAL CART LIST
        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts empty; the rows come from updateView during transactionOpen.
        sellCartAdapter = new SellCartAdapter(mContext, R.layout.sika_a_cart_adapter, new LinkedList<Cart>());
        listView.setAdapter(sellCartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Cart cart = sellCartAdapter.getItem(position);
                // Tapping a row opens the option sheet only while the transaction is unpaid.
                if (!mTransaction.getStatus().equals("OK")) {
                    option(cart);
                }
            }
        });

        buttonClose  = (Button) findViewById(R.id.buttonClose);
        // transactionClose picks its action from status and total, matching the label updateView
        // gives this button (TUTUP, BATAL or REFRESH).
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                transactionClose();
            }
        });

        buttonPay  = (Button) findViewById(R.id.buttonPay);
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The same rule as the hardware shortcuts: a cash payment needs a value above zero
                // and an unpaid transaction.
                if (mTransaction.getValue() > 0 && !mTransaction.getStatus().equals("OK")) {
                    paymentByCashSave();
                }
            }
        });
        // The pay button starts hidden and is shown again only when the transaction is unpaid, has
        // a value above zero and the sell role is "1"; updateView applies the same rule later.
        buttonPay.setVisibility(View.GONE);



        if (mTransaction.getStatus().equals("OK")) {
            buttonPay.setVisibility(View.GONE);
        } else if (mTransaction.getValue() > 0 && loginDetail.getRoleTrsSell().equals("1")) {
            buttonPay.setVisibility(View.VISIBLE);
        }

        // loginAccountDetail runs asynchronously, so its reply may arrive after transactionOpen
        // has already loaded and displayed the transaction from local storage.
        loginAccountDetail();
        transactionOpen();
        isReady = true;

        // Takes the wake lock and the keep-screen-on flag for the life of the screen.
        keepScreen(true);

        // Broadcasts a RECEIPT_LOGO/CHECK message through AppMessageSender; the handling happens
        // outside this activity.
        AppMessage appMessage = new AppMessage();
        appMessage.setType("RECEIPT_LOGO");
        appMessage.setName("CHECK");
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.send(appMessage);

    }

    /**
     * Single refresh point after each change. It adopts the stored transaction and carts, rebuilds
     * the list, persists the transaction as the open one, sets the buttons and scrolls to the end.
     */
    private void updateView(TransactionCarts transactionCarts) {
        mTransaction = transactionCarts.getTransaction();
        mCartList = transactionCarts.getCartList();

        // The adapter is cleared before refilling. Without this, rows from the previous state
        // would stay next to the new ones.
        sellCartAdapter.clear();
        txtTransactionUxid.setText(mTransaction.getUxid());
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());

        for (int i = 0; i < mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            // Rows of the product last added or edited get active "1"; other rows keep whatever
            // active value they carry.
            if (cart.getProductUxid().equals(productActive)) {
                cart.setActive("1");
            }
            sellCartAdapter.add(cart);
        }

        // The tax, shipping and discount rows are built here on each refresh and are not cart
        // records. They are added after the cart rows in that order, and option() turns their
        // delete and edit actions into transaction field changes.
        if (mTransaction.getTaxValue() > 0) {
            Cart taxCart = new Cart();
            taxCart.setProductType("TAX");
            // The label formats the tax percent with toRupiah and appends "%".
            taxCart.setProductName("Pajak " + StringFunc.toRupiah(mTransaction.getTaxPercent()) + "%");
            taxCart.setSaleTotal(mTransaction.getTaxValue());

            sellCartAdapter.add(taxCart);
        }

        if (mTransaction.getShippingCost() > 0) {
            Cart taxCart = new Cart();
            taxCart.setProductType("SHIPPING");
            taxCart.setProductName(mTransaction.getShippingDetail());
            taxCart.setSaleTotal(mTransaction.getShippingCost());

            sellCartAdapter.add(taxCart);
        }

        if (mTransaction.getDiscountValue() > 0) {
            Cart discountCart = new Cart();
            discountCart.setProductType("DSC");
            discountCart.setProductName("Diskon");
            // A percentage discount shows its percent in the label, while the row's amount is
            // always the discount price value from the transaction.
            if (mTransaction.getDiscountType().equals("PERCENTAGE")) {
                discountCart.setProductName("Diskon " + StringFunc.toRupiah(mTransaction.getDiscountValue()) + "%");
            }
            discountCart.setSaleTotal(mTransaction.getDiscountPriceValue());

            sellCartAdapter.add(discountCart);
        }



        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        //save open
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        // The transaction JSON is written under transaction_sell_offline_open, so transactionOpen
        // can restore this transaction after a restart or resume.
        appDataSource.configSave("transaction_sell_offline_open", mTransaction.getString());
        appDataSource.close();

        // The close-button label follows transactionClose's branches. Example: status "TEMP" with
        // total 0 gives REFRESH and a hidden pay button; total 25000 gives BATAL and shows pay
        // when the sell role is "1".
        if (mTransaction.getStatus().equals("OK")) {
            buttonClose.setText("TUTUP");
            buttonPay.setVisibility(View.GONE);
        } else if(mTransaction.getTotal() > 0) {
            buttonClose.setText("BATAL");
            if (loginDetail.getRoleTrsSell().equals("1")) {
                buttonPay.setVisibility(View.VISIBLE);
            }
        } else {
            buttonClose.setText("REFRESH");
            buttonPay.setVisibility(View.GONE);
        }

        // Login details are reloaded from preferences here. If loginAccountDetail stored "false"
        // after the server rejected the account, the screen finishes on the next refresh.
        String loginDetailString = appPreferences.getString("login_detail", "false");
        if (!loginDetailString.equals("false")) {
            loginDetail = new LoginDetail(loginDetailString);
            // This second check uses the transaction value rather than the total. It can show the
            // pay button, and it hides it for paid transactions; in other cases the earlier
            // decision stays.
            if (mTransaction.getStatus().equals("OK")) {
                buttonPay.setVisibility(View.GONE);
            } else if (mTransaction.getValue() > 0 && loginDetail.getRoleTrsSell().equals("1")) {
                buttonPay.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }

        // Scrolling to the item count moves the list to its last rows, where newly added products
        // and the extra rows appear.
        listView.smoothScrollToPosition(sellCartAdapter.getCount());
    }

    /**
     * Restores the open transaction from the config key when its record still exists in the
     * database; otherwise it starts a new numbered SELL transaction for the logged-in worker. The
     * result is saved and shown.
     */
    public void transactionOpen() {
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        String openJson = appDataSource.configRead("transaction_sell_offline_open", "");
        if (!TextUtils.isEmpty(openJson)) {
            mTransaction = new Transaction(openJson);
            // The stored JSON is used only to find the uxid. When the record exists, the database
            // copy replaces it, so the JSON snapshot never overrides stored data.
            boolean existsByUxid = appDataSource.transactionExistsByUxid(mTransaction.getUxid());
            if (!existsByUxid) {
                // A new transaction takes its number from numberSell, type SELL and the worker
                // from loginDetail, and gets the account tax percent only when tax is enabled
                // ("1").
                String number = appDataSource.numberSell();
                mTransaction = new Transaction();
                mTransaction.setNumber(number);
                mTransaction.setType("SELL");
                mTransaction.setWorkerType(loginDetail.getWorkerType());
                mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
                if (loginDetail.getTaxEnable().equals("1")) {
                    mTransaction.setTaxPercent(loginDetail.getTaxPercent());
                }
            } else {
                mTransaction = appDataSource.transactionInfoByUxid(mTransaction.getUxid());
            }
        } else {
            String number = appDataSource.numberSell();
            mTransaction = new Transaction();
            mTransaction.setNumber(number);
            mTransaction.setType("SELL");
            mTransaction.setWorkerType(loginDetail.getWorkerType());
            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
            if (loginDetail.getTaxEnable().equals("1")) {
                mTransaction.setTaxPercent(loginDetail.getTaxPercent());
            }
        }

        // Unpaid transactions are stamped with the current worker on each open, so a transaction
        // restored from another session records whoever is using the device now; paid ones keep
        // their worker.
        if (!mTransaction.getStatus().equals("OK")) {
            mTransaction.setWorkerType(loginDetail.getWorkerType());
            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
        }

        // Saving even an untouched new transaction makes its record exist, so the next
        // transactionOpen finds it by uxid instead of taking another number.
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);

        appDataSource.close();
        updateView(transactionCarts);
    }

    /**
     * Opens a transaction picked from the draft or completed lists. An unpaid open transaction is
     * first parked as a draft and remembered as pending, so transactionNew can return to it.
     */
    public void transactionOpen(String transactionUxidOpen) {
        // Starts as the current state, but it is shown only when the target exists; otherwise the
        // method falls back to transactionOpen().
        TransactionCarts transactionCarts = new TransactionCarts(mTransaction, mCartList);

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        boolean existsByUxid = appDataSource.transactionExistsByUxid(transactionUxidOpen);
        if (existsByUxid) {
            String openJson = appDataSource.configRead("transaction_sell_offline_open", "");
            if (!TextUtils.isEmpty(openJson)) {
                mTransaction = new Transaction(openJson);
                boolean existsDraft = appDataSource.transactionExistsByUxid(mTransaction.getUxid());
                // The parking step runs only when the open transaction has a stored record. A paid
                // open transaction needs no parking and the target is loaded directly.
                if (existsDraft) {
                    if (mTransaction.getStatus().equals("OK")) {
                        // Loading rule used in each branch: a DRAFT target becomes TEMP with the
                        // current worker and is saved, which takes it out of the queue; other
                        // statuses, such as "OK", are refreshed from storage unchanged.
                        mTransaction = appDataSource.transactionInfoByUxid(transactionUxidOpen);
                        if (mTransaction.getStatus().equals("DRAFT")) {
                            mTransaction.setStatus("TEMP");
                            mTransaction.setWorkerType(loginDetail.getWorkerType());
                            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

                            transactionCarts = appDataSource.transactionSave(mTransaction);
                        } else {
                            transactionCarts = appDataSource.transactionRefresh(mTransaction);
                        }

                    } else {
                        // A parked transaction without a draft name takes its number as the name,
                        // so it can be identified in the queue list.
                        if (TextUtils.isEmpty(mTransaction.getDraftName())) {
                            mTransaction.setDraftName(mTransaction.getNumber());
                        }
                        mTransaction.setStatus("DRAFT");
                        appDataSource.transactionSave(mTransaction);

                        // The parked transaction is remembered under
                        // transaction_sell_offline_pending. Example: TEMP transaction A is open
                        // and draft B is picked, so A becomes DRAFT and pending, B becomes TEMP,
                        // and closing B after payment resumes A through transactionNew.
                        appDataSource.configSave("transaction_sell_offline_pending", mTransaction.getString());

                        mTransaction = appDataSource.transactionInfoByUxid(transactionUxidOpen);
                        if (mTransaction.getStatus().equals("DRAFT")) {
                            mTransaction.setStatus("TEMP");
                            mTransaction.setWorkerType(loginDetail.getWorkerType());
                            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

                            transactionCarts = appDataSource.transactionSave(mTransaction);
                        } else {
                            transactionCarts = appDataSource.transactionRefresh(mTransaction);
                        }
                    }
                } else {
                    mTransaction = appDataSource.transactionInfoByUxid(transactionUxidOpen);
                    if (mTransaction.getStatus().equals("DRAFT")) {
                        mTransaction.setStatus("TEMP");
                        mTransaction.setWorkerType(loginDetail.getWorkerType());
                        mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                        mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

                        transactionCarts = appDataSource.transactionSave(mTransaction);
                    } else {
                        transactionCarts = appDataSource.transactionRefresh(mTransaction);
                    }
                }
            } else {
                mTransaction = appDataSource.transactionInfoByUxid(transactionUxidOpen);
                if (mTransaction.getStatus().equals("DRAFT")) {
                    mTransaction.setStatus("TEMP");
                    mTransaction.setWorkerType(loginDetail.getWorkerType());
                    mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                    mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

                    transactionCarts = appDataSource.transactionSave(mTransaction);
                } else {
                    transactionCarts = appDataSource.transactionRefresh(mTransaction);
                }
            }
        }

        appDataSource.close();

        // updateView persists whichever transaction was loaded as the new open one.
        if (existsByUxid) {
            updateView(transactionCarts);
        } else {
            Toast.makeText(mContext, "Transaksi tidak ditemukan", Toast.LENGTH_SHORT).show();
            transactionOpen();
        }
    }

    /**
     * Paid transactions close straight into transactionNew. Unpaid ones ask for confirmation with
     * a cancel prompt when the total is above zero, or a refresh prompt when it is zero; both
     * confirmations run transactionCancel.
     */
    public void transactionClose() {
        if (mTransaction.getStatus().equals("OK")) {
            transactionNew();
        } else if(mTransaction.getTotal() > 0) {
            new Confirm(mContext).open("YA", "TIDAK", "Batalkan Transaksi ?", new Confirm.OnConfirm() {
                @Override
                public void onYes() {
                    transactionCancel();
                }

                @Override
                public void onNo() { }
            });
        } else {
            new Confirm(mContext).open("YA", "TIDAK", "Refresh Transaksi ?", new Confirm.OnConfirm() {
                @Override
                public void onYes() {
                    transactionCancel();
                }

                @Override
                public void onNo() { }
            });
        }
    }

    /**
     * Starts the next transaction. A transaction parked by transactionOpen(String) is resumed
     * first, and only without one is a new number taken.
     */
    public void transactionNew() {
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();

        String transactionDraftJson = appDataSource.configRead("transaction_sell_offline_pending", "");
        if (!TextUtils.isEmpty(transactionDraftJson)) {
            // The pending transaction is rebuilt from its JSON snapshot, and a DRAFT one turns
            // back into TEMP with the current worker before transactionSave writes it back.
            mTransaction = new Transaction(transactionDraftJson);
            if (mTransaction.getStatus().equals("DRAFT")) {
                mTransaction.setStatus("TEMP");
                //keep worker
                mTransaction.setWorkerType(loginDetail.getWorkerType());
                mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
                mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
            }
            // The pending key is emptied right after use, so the parked transaction is resumed
            // once and the next close starts a fresh transaction.
            appDataSource.configSave("transaction_sell_offline_pending","");
        } else {
            String number = appDataSource.numberSell();
            mTransaction = new Transaction();
            mTransaction.setNumber(number);
            mTransaction.setType("SELL");
            mTransaction.setWorkerType(loginDetail.getWorkerType());
            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());
            if (loginDetail.getTaxEnable().equals("1")) {
                mTransaction.setTaxPercent(loginDetail.getTaxPercent());
            }
        }
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);

        appDataSource.close();
        updateView(transactionCarts);
    }

    /**
     * Empties an unpaid transaction in place: the uxid and number stay, customer and shipping
     * fields and their cost are blanked, the discount is zeroed and all carts of the uxid are
     * deleted. A paid transaction is left as it is.
     */
    public void transactionCancel() {
        if (!mTransaction.getStatus().equals("OK")) {
            mTransaction.setCustomerUxid("");
            mTransaction.setCustomerRealname("");
            mTransaction.setCustomerCode("");
            mTransaction.setCustomerPhone("");
            mTransaction.setCustomerCompany("");
            mTransaction.setCustomerEmail("");
            mTransaction.setCustomerAddress1("");
            mTransaction.setCustomerAddress2("");
            mTransaction.setCustomerAddress3("");
            mTransaction.setCustomerAddress4("");
            mTransaction.setCustomerAddress5("");

            mTransaction.setShippingRealname("");
            mTransaction.setShippingCode("");
            mTransaction.setShippingPhone("");
            mTransaction.setShippingCompany("");
            mTransaction.setShippingEmail("");
            mTransaction.setShippingAddress1("");
            mTransaction.setShippingAddress2("");
            mTransaction.setShippingAddress3("");
            mTransaction.setShippingAddress4("");
            mTransaction.setShippingAddress5("");
            mTransaction.setShippingCost(0);
            mTransaction.setDiscountValue(0);
            // With tax enabled the account's default tax percent is restored; with tax disabled
            // the current tax percent is left as it is.
            if (loginDetail.getTaxEnable().equals("1")) {
                mTransaction.setTaxPercent(loginDetail.getTaxPercent());
            }

            AppDataSource appDataSource = new AppDataSource(mContext);
            appDataSource.open();

            // Carts are deleted before the transaction is saved, so the TransactionCarts returned
            // by transactionSave already has the emptied cart list.
            appDataSource.cartDeleteByTransactionUxid(mTransaction.getUxid());
            TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);

            appDataSource.close();
            updateView(transactionCarts);
        }
    }

    /**
     * Used by the discount row's delete action. The value is zeroed and saved, and the view shows
     * whatever transactionSave returns.
     */
    public void transactionDiscountDelete() {
        mTransaction.setDiscountValue(0);

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
        appDataSource.close();

        updateView(transactionCarts);
    }

    /**
     * Used by the tax row's delete action; setting the percent to zero removes the tax row on the
     * next updateView because the tax value is no longer above zero.
     */
    public void transactionTaxDelete() {
        mTransaction.setTaxPercent(0);

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
        appDataSource.close();

        updateView(transactionCarts);
    }

    /**
     * Used by the shipping row's delete action; with cost zero, updateView no longer adds the
     * shipping row.
     */
    public void transactionShippingDelete() {
        mTransaction.setShippingCost(0);

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
        appDataSource.close();

        updateView(transactionCarts);
    }

    /**
     * Cash payment runs only when the pay, transaction and data status strings are all "1".
     * Otherwise a toast names the first status equal to "0", checked in that order; other values
     * produce no message.
     */
    public void paymentByCashSave() {
        if (loginDetail.getStafAppPayStatus().equals("1") && loginDetail.getStafAppTrxStatus().equals("1") && loginDetail.getStafAppDataStatus().equals("1")) {
            // The worker uxid and name are stamped before the form, so the paid record carries the
            // current worker; the worker type is not changed here.
            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

            new OfflineSellPaymentByCashForm(mContext).open(mTransaction, new OfflineSellPaymentByCashForm.OnPay() {
                @Override
                public void onResponse(TransactionCarts transactionCarts) {
                    // updateView runs before the change form opens, so that form gets the paid
                    // transaction from storage rather than the pre-payment one.
                    updateView(transactionCarts);
                    //Perhitungan Kembalian
                    new OfflineSellPaymentChangeForm(mContext).open(mTransaction, new OfflineSellPaymentChangeForm.OnForm() {
                        @Override
                        public void onPrintStruk() {
                            printReceipt();
                        }
                        @Override
                        public void onFinish() {
                            // Finishing starts the next transaction and then uploads offline
                            // transactions through dataSave; the credit flow below does not call
                            // dataSave.
                            transactionNew();
                            dataSave();
                        }
                    });
                }
            });

        } else if (loginDetail.getStafAppPayStatus().equals("0")) {
            Toast.makeText(mContext, "Silahkan Top Up Saldo Akun melalui menu Home untuk pembayaran layanan pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        } else if (loginDetail.getStafAppTrxStatus().equals("0")) {
            Toast.makeText(mContext, "Jumlah transaksi bulanan sudah melebihi batas transaksi paket layanan. Silahkan Upgrade Paket Layanan melalui menu Home pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        } else if (loginDetail.getStafAppDataStatus().equals("0")) {
            Toast.makeText(mContext, "Ukuran File Data sudah melebihi batas dari paket layanan. Silahkan Upgrade Paket Layanan melalui menu Home pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Credit payment follows the same status checks and flow as cash payment, but uses the
     * pending-payment form, and finishing only starts the next transaction.
     */
    public void paymentByPendingSave() {
        if (loginDetail.getStafAppPayStatus().equals("1")&& loginDetail.getStafAppTrxStatus().equals("1") && loginDetail.getStafAppDataStatus().equals("1")) {
            mTransaction.setWorkerUxid(loginDetail.getWorkerUxid());
            mTransaction.setWorkerRealname(loginDetail.getWorkerRealname());

            new OfflineSellPaymentByPendingForm(mContext).open(mTransaction, new OfflineSellPaymentByPendingForm.OnPay() {
                @Override
                public void onResponse(TransactionCarts transactionCarts) {
                    updateView(transactionCarts);
                    //Perhitungan Kembalian
                    new OfflineSellPaymentChangeForm(mContext).open(mTransaction, new OfflineSellPaymentChangeForm.OnForm() {
                        @Override
                        public void onPrintStruk() {
                            printReceipt();
                        }
                        @Override
                        public void onFinish() {
                            transactionNew();
                        }
                    });
                }
            });

        } else if (loginDetail.getStafAppPayStatus().equals("0")) {
            Toast.makeText(mContext, "Silahkan Top Up Saldo Akun melalui menu Home untuk pembayaran layanan pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        } else if (loginDetail.getStafAppTrxStatus().equals("0")) {
            Toast.makeText(mContext, "Jumlah transaksi bulanan sudah melebihi batas transaksi paket layanan. Silahkan Upgrade Paket Layanan melalui menu Home pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        } else if (loginDetail.getStafAppDataStatus().equals("0")) {
            Toast.makeText(mContext, "Ukuran File Data sudah melebihi batas dari paket layanan. Silahkan Upgrade Paket Layanan melalui menu Home pada aplikasi OWNER", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Saving to the queue hands the transaction to the draft form; when it finishes,
     * transactionNew resumes a pending transaction or starts a fresh one.
     */
    public void draftSave() {
        new OfflineTransactionDraftForm(mContext).open(mTransaction, new OfflineTransactionDraftForm.OnDraft() {
            @Override
            public void onFinish() {
                transactionNew();
            }
        });
    }

    /**
     * Maps a member onto the customer fields: the uxid serves as both uxid and code, the WhatsApp
     * number becomes the phone and the company is blanked. The shipping fields, except the
     * shipping code, are then copied from the customer.
     */
    public void usrSet(Usr usr) {
        mTransaction.setCustomerUxid(usr.getUxid());
        mTransaction.setCustomerRealname(usr.getRealname());
        mTransaction.setCustomerCode(usr.getUxid());
        mTransaction.setCustomerPhone(usr.getWhatsapp());
        mTransaction.setCustomerCompany("");
        mTransaction.setCustomerEmail(usr.getEmail());
        mTransaction.setCustomerAddress1(usr.getAddress1());
        mTransaction.setCustomerAddress2(usr.getAddress2());
        mTransaction.setCustomerAddress3(usr.getAddress3());
        mTransaction.setCustomerAddress4(usr.getAddress4());
        mTransaction.setCustomerAddress5(usr.getAddress5());

        mTransaction.setShippingRealname(mTransaction.getCustomerRealname());
        mTransaction.setShippingPhone(mTransaction.getCustomerPhone());
        mTransaction.setShippingCompany(mTransaction.getCustomerCompany());
        mTransaction.setShippingEmail(mTransaction.getCustomerEmail());
        mTransaction.setShippingAddress1(mTransaction.getCustomerAddress1());
        mTransaction.setShippingAddress2(mTransaction.getCustomerAddress2());
        mTransaction.setShippingAddress3(mTransaction.getCustomerAddress3());
        mTransaction.setShippingAddress4(mTransaction.getCustomerAddress4());
        mTransaction.setShippingAddress5(mTransaction.getCustomerAddress5());

        // The member's name becomes the draft name only when none is set, so a name typed in the
        // draft form is kept.
        if (TextUtils.isEmpty(mTransaction.getDraftName())) {
            mTransaction.setDraftName(usr.getRealname());
        }

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
        appDataSource.close();

        updateView(transactionCarts);
    }

    /**
     * Copies a customer record onto the customer fields and mirrors them into the shipping fields,
     * except the shipping code, then saves and refreshes.
     */
    public void customerSet(Customer customer) {
        mTransaction.setCustomerUxid(customer.getUxid());
        mTransaction.setCustomerRealname(customer.getRealname());
        mTransaction.setCustomerCode(customer.getCode());
        mTransaction.setCustomerPhone(customer.getPhone());
        mTransaction.setCustomerCompany(customer.getCompany());
        mTransaction.setCustomerEmail(customer.getEmail());
        mTransaction.setCustomerAddress1(customer.getAddress1());
        mTransaction.setCustomerAddress2(customer.getAddress2());
        mTransaction.setCustomerAddress3(customer.getAddress3());
        mTransaction.setCustomerAddress4(customer.getAddress4());
        mTransaction.setCustomerAddress5(customer.getAddress5());

        mTransaction.setShippingRealname(mTransaction.getCustomerRealname());
        mTransaction.setShippingPhone(mTransaction.getCustomerPhone());
        mTransaction.setShippingCompany(mTransaction.getCustomerCompany());
        mTransaction.setShippingEmail(mTransaction.getCustomerEmail());
        mTransaction.setShippingAddress1(mTransaction.getCustomerAddress1());
        mTransaction.setShippingAddress2(mTransaction.getCustomerAddress2());
        mTransaction.setShippingAddress3(mTransaction.getCustomerAddress3());
        mTransaction.setShippingAddress4(mTransaction.getCustomerAddress4());
        mTransaction.setShippingAddress5(mTransaction.getCustomerAddress5());

        if (TextUtils.isEmpty(mTransaction.getDraftName())) {
            mTransaction.setDraftName(customer.getRealname());
        }

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
        appDataSource.close();

        updateView(transactionCarts);
    }

    /**
     * Removes the customer. Pending-payment rows are deleted first while a customer is still set,
     * then the customer fields are blanked and the shipping fields copied from them, which leaves
     * them empty. The draft name is kept.
     */
    public void customerClear() {
        for (int i = 0; i < mCartList.size(); i++) {
            Cart c = mCartList.get(i);
            // The rows are deleted from storage while the loop walks mCartList, which is not
            // changed here; the list is replaced by updateView after the save below.
            if (c.getProductType().equals("PENDING_PAYMENT")) {
                if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                    AppDataSource appDataSource = new AppDataSource(mContext);
                    appDataSource.open();
                    appDataSource.cartDeleteByUxid(c.getUxid());
                    appDataSource.close();
                }
            }
        }

        mTransaction.setCustomerUxid("");
        mTransaction.setCustomerRealname("");
        mTransaction.setCustomerCode("");
        mTransaction.setCustomerPhone("");
        mTransaction.setCustomerCompany("");
        mTransaction.setCustomerEmail("");
        mTransaction.setCustomerAddress1("");
        mTransaction.setCustomerAddress2("");
        mTransaction.setCustomerAddress3("");
        mTransaction.setCustomerAddress4("");
        mTransaction.setCustomerAddress5("");

        mTransaction.setShippingRealname(mTransaction.getCustomerRealname());
        mTransaction.setShippingPhone(mTransaction.getCustomerPhone());
        mTransaction.setShippingCompany(mTransaction.getCustomerCompany());
        mTransaction.setShippingEmail(mTransaction.getCustomerEmail());
        mTransaction.setShippingAddress1(mTransaction.getCustomerAddress1());
        mTransaction.setShippingAddress2(mTransaction.getCustomerAddress2());
        mTransaction.setShippingAddress3(mTransaction.getCustomerAddress3());
        mTransaction.setShippingAddress4(mTransaction.getCustomerAddress4());
        mTransaction.setShippingAddress5(mTransaction.getCustomerAddress5());

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        TransactionCarts transactionCarts = appDataSource.transactionSave(mTransaction);
        appDataSource.close();

        updateView(transactionCarts);

    }

    /**
     * Adds one unit of a product through AppDataSource and opens the quick edit form on its row.
     * Closing that form reopens the product picker after 200 ms, keeping the cashier in a
     * pick-and-edit loop.
     */
    public void cartAddProduct(final Product product, final String categoryName) {
        // Starts a background refresh of this product's master data; getProductInfo below calls
        // the same endpoint again with a callback.
        productInfo(product);

        productActive = product.getUxid();

        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();

        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        // A PACK product with no pack rows stored locally cannot be added yet. Its row is removed
        // below, and the onPack callback calls this method again once the server's pack list has
        // been saved.
        final boolean cartPackAddPending = product.getType().equals("PACK") && masterDataSource.packListCountByProductUxid(product.getUxid()) <= 0;
        masterDataSource.close();

        getProductInfo(product, new OnInfo() {
            @Override
            public void onPack() {
                // The retry runs only when this call was pending and the reply had a non-empty
                // pack list; on the retry the pack rows exist, so the pending check is false.
                if (cartPackAddPending) {
                    cartAddProduct(product, categoryName);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        // The cart row is added synchronously while the HTTP reply is still outstanding, so the
        // quick form works with local data even when offline.
        TransactionCarts transactionCarts = appDataSource.cartAddProduct(mTransaction, product);
        appDataSource.close();

        Cart scanCart = null;
        mCartList = transactionCarts.getCartList();
        // The first row whose product uxid matches is the one edited. When the add is pending,
        // that row is deleted at once and no form opens.
        for (int i = 0; i < mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            if (cart.getProductUxid().equals(product.getUxid())) {
                scanCart = cart;
                if (cartPackAddPending) {
                    appDataSource = new AppDataSource(mContext);
                    appDataSource.open();
                    appDataSource.cartDeleteByUxid(cart.getUxid());
                    appDataSource.close();
                    Toast.makeText(mContext, "Mohon tunggu sedang proses download data", Toast.LENGTH_SHORT).show();
                    scanCart = null;
                }
                break;
            }
        }

        // A pending add skips updateView, so the screen keeps its previous state until the retry
        // adds the product again.
        if (!cartPackAddPending) {
            updateView(transactionCarts);
        }

        final Cart finalScanCart = scanCart;
        if (finalScanCart != null) {
            new OfflineSellCartSimpleEditForm(mContext).open(finalScanCart, new OfflineSellCartSimpleEditForm.OnEdit() {
                @Override
                public void onSave(TransactionCarts transactionCarts) {
                    updateView(transactionCarts);
                    // With a customer set and either history flag "1", the customer's last price
                    // and discount for this product are fetched and may overwrite the row through
                    // cartUpdateByHistory.
                    if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                        if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                            cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                        }
                    }

                    // The 200 ms delay lets the edit form close before the picker opens again,
                    // filtered by the same category name when one was given.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(categoryName)) {
                                new OfflineProductForSellSelectModal(mContext).open(categoryName, new OfflineProductForSellSelectModal.OnSelect() {
                                    @Override
                                    public void onClick(Product product) {
                                        cartAddProduct(product, categoryName);
                                    }
                                });
                            } else {
                                new OfflineProductForSellSelectModal(mContext).open(new OfflineProductForSellSelectModal.OnSelect() {
                                    @Override
                                    public void onClick(Product product) {
                                        cartAddProduct(product, "");
                                    }
                                });
                            }
                        }
                    }, 200);

                }
                @Override
                public void onDelete(TransactionCarts transactionCarts) {
                    updateView(transactionCarts);
                    if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                        if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                            cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                        }
                    }

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(categoryName)) {
                                new OfflineProductForSellSelectModal(mContext).open(categoryName, new OfflineProductForSellSelectModal.OnSelect() {
                                    @Override
                                    public void onClick(Product product) {
                                        cartAddProduct(product, categoryName);
                                    }
                                });
                            } else {
                                new OfflineProductForSellSelectModal(mContext).open(new OfflineProductForSellSelectModal.OnSelect() {
                                    @Override
                                    public void onClick(Product product) {
                                        cartAddProduct(product, "");
                                    }
                                });
                            }
                        }
                    }, 200);

                }
                @Override
                public void onDetail(Cart cart) {
                    // The detail form edits the full cart row; its result follows the same
                    // refresh, history lookup and picker reopening as the quick form.
                    new OfflineSellCartEditForm(mContext).open(cart, new OfflineSellCartEditForm.OnEdit() {
                        @Override
                        public void onResponse(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);

                            if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                                if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                                    cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                                }
                            }

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(categoryName)) {
                                        new OfflineProductForSellSelectModal(mContext).open(categoryName, new OfflineProductForSellSelectModal.OnSelect() {
                                            @Override
                                            public void onClick(Product product) {
                                                cartAddProduct(product, categoryName);
                                            }
                                        });
                                    } else {
                                        new OfflineProductForSellSelectModal(mContext).open(new OfflineProductForSellSelectModal.OnSelect() {
                                            @Override
                                            public void onClick(Product product) {
                                                cartAddProduct(product, "");
                                            }
                                        });
                                    }
                                }
                            }, 200);
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles camera scans: a code found in master data is added like a picked product, with an ok
     * sound; an unknown code plays the error sound. In both cases the camera scanner reopens after
     * 1000 ms for the next item.
     */
    public void cartAddBarcode(final String barcode) {
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        boolean existsByCode = masterDataSource.productExistsByCode(barcode);
        final Product product = masterDataSource.productInfoByCode(barcode);
        masterDataSource.close();

        productInfo(product);

        // existsByCode decides the path, not the returned product object, which is read before the
        // check.
        if (existsByCode) {
            playOk();

            productActive = product.getUxid();

            AppDataSource appDataSource = new AppDataSource(mContext);
            appDataSource.open();

            MasterDataSource masterDataSource2 = new MasterDataSource(mContext);
            masterDataSource2.open();
            // Same pending-pack rule as cartAddProduct; here the retry calls cartAddBarcode with
            // the same code.
            final boolean cartPackAddPending = product.getType().equals("PACK") && masterDataSource2.packListCountByProductUxid(product.getUxid()) <= 0;
            masterDataSource2.close();

            getProductInfo(product, new OnInfo() {
                @Override
                public void onPack() {
                    if (cartPackAddPending) {
                        cartAddBarcode(barcode);
                    }
                }

                @Override
                public void onComplete() {

                }
            });

            TransactionCarts transactionCarts = appDataSource.cartAddProduct(mTransaction, product);
            appDataSource.close();

            // The account's edit-after-scan setting chooses between opening the quick form on each
            // scan and going straight back to the scanner.
            boolean editAfterScan = loginDetail.getEditAfterScan();

            Cart scanCart = null;
            mCartList = transactionCarts.getCartList();
            for (int i = 0; i < mCartList.size(); i++) {
                Cart cart = mCartList.get(i);
                if (cart.getProductUxid().equals(product.getUxid())) {
                    scanCart = cart;

                    if (cartPackAddPending) {
                        appDataSource = new AppDataSource(mContext);
                        appDataSource.open();
                        appDataSource.cartDeleteByUxid(cart.getUxid());
                        appDataSource.close();
                        Toast.makeText(mContext, "Mohon tunggu sedang proses download data", Toast.LENGTH_SHORT).show();
                        scanCart = null;
                    }

                    break;
                }
            }

            if (!cartPackAddPending) {
                updateView(transactionCarts);
            }

            if (editAfterScan) {
                final Cart finalScanCart = scanCart;
                // When the row was removed because its pack data is still loading, no form opens
                // and the scanner does not reopen; the onPack retry adds the product again later.
                if (finalScanCart != null) {
                    new OfflineSellCartSimpleEditForm(mContext).open(finalScanCart, new OfflineSellCartSimpleEditForm.OnEdit() {
                        @Override
                        public void onSave(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);

                            if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                                if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                                    cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                                }
                            }

                            // The 1000 ms delay gives the form time to close before the camera
                            // scanner opens again.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new BarcodeScanner(mContext).open("SellOfflineActivity", new BarcodeScanner.OnScan() {
                                        @Override
                                        public void onComplete(String uxidScan) {
                                            cartAddBarcode(uxidScan);
                                        }
                                    });
                                }
                            }, 1000);
                        }

                        @Override
                        public void onDelete(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);

                            if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                                if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                                    cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                                }
                            }

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new BarcodeScanner(mContext).open("SellOfflineActivity", new BarcodeScanner.OnScan() {
                                        @Override
                                        public void onComplete(String uxidScan) {
                                            cartAddBarcode(uxidScan);
                                        }
                                    });
                                }
                            }, 1000);
                        }

                        @Override
                        public void onDetail(Cart cart) {
                            new OfflineSellCartEditForm(mContext).open(cart, new OfflineSellCartEditForm.OnEdit() {
                                @Override
                                public void onResponse(TransactionCarts transactionCarts) {
                                    updateView(transactionCarts);
                                    if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                                        if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                                            cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                                        }
                                    }

                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new BarcodeScanner(mContext).open("SellOfflineActivity", new BarcodeScanner.OnScan() {
                                                @Override
                                                public void onComplete(String uxidScan) {
                                                    cartAddBarcode(uxidScan);
                                                }
                                            });
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    });
                }
            } else {
                // Without the quick form, the history lookup still runs for a known customer, and
                // the scanner reopens after 1000 ms.
                if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                    if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                        cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                    }
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new BarcodeScanner(mContext).open("SellOfflineActivity", new BarcodeScanner.OnScan() {
                            @Override
                            public void onComplete(String uxidScan) {
                                cartAddBarcode(uxidScan);
                            }
                        });
                    }
                }, 1000);
            }

        } else {
            playError();
            Toast.makeText(mContext, "Barcode tidak ditemukan", Toast.LENGTH_SHORT).show();

            // After an unknown code the scanner reopens after the same 1000 ms delay, so scanning
            // continues without another tap.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    new BarcodeScanner(mContext).open("SellOfflineActivity", new BarcodeScanner.OnScan() {
                        @Override
                        public void onComplete(String uxidScan) {
                            cartAddBarcode(uxidScan);
                        }
                    });
                }
            }, 1000);

        }

    }

    /**
     * Handles codes typed by a hardware scanner through dispatchKeyEvent. It follows
     * cartAddBarcode's lookup, sound, pending-pack and edit rules, but reopens neither the camera
     * scanner nor the product picker.
     */
    public void cartAddExtBarcode(final String barcode) {
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        boolean existsByCode = masterDataSource.productExistsByCode(barcode);
        final Product product = masterDataSource.productInfoByCode(barcode);
        masterDataSource.close();

        productInfo(product);

        if (existsByCode) {
            playOk();

            productActive = product.getUxid();

            AppDataSource appDataSource = new AppDataSource(mContext);
            appDataSource.open();

            MasterDataSource masterDataSource2 = new MasterDataSource(mContext);
            masterDataSource2.open();
            final boolean cartPackAddPending = product.getType().equals("PACK") && masterDataSource2.packListCountByProductUxid(product.getUxid()) <= 0;
            masterDataSource2.close();

            getProductInfo(product, new OnInfo() {
                @Override
                public void onPack() {
                    if (cartPackAddPending) {
                        // The retry re-runs this method with the same code once the pack rows have
                        // arrived.
                        cartAddExtBarcode(barcode);
                    }
                }

                @Override
                public void onComplete() {

                }
            });

            TransactionCarts transactionCarts = appDataSource.cartAddProduct(mTransaction, product);
            appDataSource.close();

            boolean editAfterScan = loginDetail.getEditAfterScan();

            Cart scanCart = null;
            mCartList = transactionCarts.getCartList();
            for (int i = 0; i < mCartList.size(); i++) {
                Cart cart = mCartList.get(i);
                if (cart.getProductUxid().equals(product.getUxid())) {
                    scanCart = cart;

                    if (cartPackAddPending) {
                        appDataSource = new AppDataSource(mContext);
                        appDataSource.open();
                        appDataSource.cartDeleteByUxid(cart.getUxid());
                        appDataSource.close();
                        Toast.makeText(mContext, "Mohon tunggu sedang proses download data", Toast.LENGTH_SHORT).show();
                        scanCart = null;
                    }

                    break;
                }
            }

            if (!cartPackAddPending) {
                updateView(transactionCarts);
            }

            // With edit-after-scan off, the product is simply added, and the history lookup runs
            // for a known customer.
            if (editAfterScan) {
                final Cart finalScanCart = scanCart;
                if (finalScanCart != null) {
                    new OfflineSellCartSimpleEditForm(mContext).open(finalScanCart, new OfflineSellCartSimpleEditForm.OnEdit() {
                        @Override
                        public void onSave(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);

                            if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                                if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                                    cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                                }
                            }
                        }

                        @Override
                        public void onDelete(TransactionCarts transactionCarts) {
                            updateView(transactionCarts);

                            if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                                if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                                    cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                                }
                            }

                        }

                        @Override
                        public void onDetail(Cart cart) {
                            new OfflineSellCartEditForm(mContext).open(cart, new OfflineSellCartEditForm.OnEdit() {
                                @Override
                                public void onResponse(TransactionCarts transactionCarts) {
                                    updateView(transactionCarts);

                                    if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                                        if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                                            cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                                        }
                                    }

                                }
                            });
                        }
                    });
                }
            } else {
                if (!TextUtils.isEmpty(mTransaction.getCustomerUxid())) {
                    if (loginDetail.getPriceHistoryCustomerEnable().equals("1") || loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                        cartDataHistory(product.getUxid(), mTransaction.getCustomerUxid());
                    }
                }
            }




        } else {
            playError();
            Toast.makeText(mContext, "Barcode tidak ditemukan", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the row's action sheet. Pending-payment rows use a different menu resource; the chosen
     * item id is then dispatched on the row's product type.
     */
    private void option(final Cart cart) {
        int sheetInt = R.menu.sika_sheet_cart;
        if (cart.getProductType().equals("PENDING_PAYMENT")) {
            sheetInt = R.menu.sika_sheet_cart_delete;
        }

        new BottomSheet
                .Builder(this).title(cart.getProductName()).sheet(sheetInt).listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.delete) {
                        // Product rows are deleted from storage, and the transaction is refreshed
                        // after confirmation so the totals reflect the removal.
                        if (cart.getProductType().equals("SERVICES") || cart.getProductType().equals("GOODS") || cart.getProductType().equals("PACK")) {
                            new Confirm(mContext).open("YA", "TIDAK", "Hapus produk " + cart.getProductName() + " dari daftar belanja ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    AppDataSource appDataSource = new AppDataSource(mContext);
                                    appDataSource.open();
                                    appDataSource.cartDeleteByUxid(cart.getUxid());
                                    TransactionCarts transactionCarts = appDataSource.transactionRefresh(mTransaction);
                                    appDataSource.close();

                                    updateView(transactionCarts);
                                }

                                @Override
                                public void onNo() { }
                            });
                        } else if (cart.getProductType().equals("DSC")) {
                            new Confirm(mContext).open("YA", "TIDAK", "Hapus diskon ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    transactionDiscountDelete();
                                }

                                @Override
                                public void onNo() { }
                            });
                        } else if (cart.getProductType().equals("TAX")) {
                            new Confirm(mContext).open("YA", "TIDAK", "Hapus pajak ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    transactionTaxDelete();
                                }

                                @Override
                                public void onNo() { }
                            });
                        } else if (cart.getProductType().equals("SHIPPING")) {
                            new Confirm(mContext).open("YA", "TIDAK", "Hapus biaya pengiriman ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    transactionShippingDelete();
                                }

                                @Override
                                public void onNo() { }
                            });
                        } else if (cart.getProductType().equals("PENDING_PAYMENT")) {
                            // A pending-payment row is a stored cart record, so it is deleted by
                            // uxid like a product row.
                            new Confirm(mContext).open("YA", "TIDAK", "Hapus pembayaran piutang ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    AppDataSource appDataSource = new AppDataSource(mContext);
                                    appDataSource.open();
                                    appDataSource.cartDeleteByUxid(cart.getUxid());
                                    TransactionCarts transactionCarts = appDataSource.transactionRefresh(mTransaction);
                                    appDataSource.close();

                                    updateView(transactionCarts);
                                }

                                @Override
                                public void onNo() { }
                            });
                        }
                } else if (which == R.id.edit) {
                        // Editing a product row marks it active, so updateView highlights it, and
                        // then opens the quick form; the detail form is reached from there.
                        if (cart.getProductType().equals("SERVICES") || cart.getProductType().equals("GOODS") || cart.getProductType().equals("PACK")) {
                            productActive = cart.getProductUxid();
                            new OfflineSellCartSimpleEditForm(mContext).open(cart, new OfflineSellCartSimpleEditForm.OnEdit() {
                                @Override
                                public void onSave(TransactionCarts transactionCarts) {
                                    updateView(transactionCarts);
                                }
                                @Override
                                public void onDelete(TransactionCarts transactionCarts) {
                                    updateView(transactionCarts);
                                }
                                @Override
                                public void onDetail(Cart cart) {
                                    new OfflineSellCartEditForm(mContext).open(cart, new OfflineSellCartEditForm.OnEdit() {
                                        @Override
                                        public void onResponse(TransactionCarts transactionCarts) {
                                            updateView(transactionCarts);
                                        }
                                    });
                                }
                            });
                        } else if (cart.getProductType().equals("DSC")) {
                            new OfflineTransactionDiscountForm(mContext).open(mTransaction, new OfflineTransactionDiscountForm.OnDiscount() {
                                @Override
                                public void onResponse(TransactionCarts transactionCarts) {
                                    updateView(transactionCarts);
                                }
                            });
                        } else if (cart.getProductType().equals("TAX")) {
                            new OfflineTransactionTaxForm(mContext).open(mTransaction, new OfflineTransactionTaxForm.OnTax() {
                                @Override
                                public void onResponse(TransactionCarts transactionCarts) {
                                    updateView(transactionCarts);
                                }
                            });
                        } else if (cart.getProductType().equals("SHIPPING")) {
                            new OfflineTransactionShippingCostForm(mContext).edit(mTransaction, new OfflineTransactionShippingCostForm.OnShipping() {
                                @Override
                                public void onResponse(TransactionCarts transactionCarts) {
                                    updateView(transactionCarts);
                                }
                            });
                        }
                }
            }
        }).show();
    }

    /**
     * Writes the transaction and cart list to the transaction and cart_list preferences before
     * broadcasting SHARE/TRANSACTION, so the code that receives the message can read them. The
     * message is sent only when the total is above zero.
     */
    public void shareTransaction() {
        appPreferences.saveString("transaction", mTransaction.getString());
        JSONArray jsonArrayCartList = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            jsonArrayCartList.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", jsonArrayCartList.toString());

        if (mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("SHARE");
            appMessage.setName("TRANSACTION");
            AppMessageSender appMessageSender = new AppMessageSender(mContext);
            appMessageSender.send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a plain-text shipping label and hands it off through the PRINT_DATA preference plus a
     * PRINT/DATA message. Line width comes from receiptPrintCharLength, 32 when unset.
     */
    public void printAddress() {
        int receiptPrintCharLength = appPreferences.getInteger("receiptPrintCharLength", 32);
        StringBuilder printData = new StringBuilder();
        printData.append(PrintUtils.doubleLine(receiptPrintCharLength) + "\n");
        printData.append("Kepada : "+"\n");

        // The recipient line joins shipping name and company with a space; empty address lines,
        // phone and email are skipped.
        String shippingRealnameCompany = mTransaction.getShippingRealname() + " " + mTransaction.getShippingCompany();
        printData.append(shippingRealnameCompany+"\n");
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress1())) {
            printData.append(mTransaction.getShippingAddress1()+"\n");
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress2())) {
            printData.append(mTransaction.getShippingAddress2()+"\n");
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress3())) {
            printData.append(mTransaction.getShippingAddress3()+"\n");
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress4())) {
            printData.append(mTransaction.getShippingAddress4()+"\n");
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress5())) {
            printData.append(mTransaction.getShippingAddress5()+"\n");
        }

        if (!TextUtils.isEmpty(mTransaction.getShippingPhone())) {
            String shippingPhone = "Telepon " + mTransaction.getShippingPhone();
            printData.append(shippingPhone + "\n");
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingEmail())) {
            String shippingEmail = "Email " + mTransaction.getShippingEmail();
            printData.append(shippingEmail + "\n") ;
        }

        printData.append(PrintUtils.doubleLine(receiptPrintCharLength) + "\n");
        printData.append(PrintUtils.doubleLine(receiptPrintCharLength) + "\n");

        //dari
        printData.append("DARI : "+"\n");
        // With shipping dropship "1" the sender block uses the customer's data; otherwise it uses
        // the outlet data from loginDetail.
        if (mTransaction.getShippingDropship().equals("1")) {
            //dropship kirim dari customer
            printData.append(mTransaction.getCustomerRealname()+"\n");
            if (!TextUtils.isEmpty(mTransaction.getCustomerAddress1())) {
                printData.append(mTransaction.getCustomerAddress1()+"\n");
                if (!TextUtils.isEmpty(mTransaction.getCustomerAddress2())) {
                    printData.append(mTransaction.getCustomerAddress2()+"\n");
                }
                if (!TextUtils.isEmpty(mTransaction.getCustomerAddress3())) {
                    printData.append(mTransaction.getCustomerAddress3()+"\n");
                }
                if (!TextUtils.isEmpty(mTransaction.getCustomerAddress4())) {
                    printData.append(mTransaction.getCustomerAddress4()+"\n");
                }
                if (!TextUtils.isEmpty(mTransaction.getCustomerAddress5())) {
                    printData.append(mTransaction.getCustomerAddress5()+"\n");
                }
            }
            printData.append(mTransaction.getCustomerPhone()+"\n");

        } else {
            printData.append(loginDetail.getOtlName()+"\n");
            if (!TextUtils.isEmpty(loginDetail.getOtlAddress1())) {
                printData.append(loginDetail.getOtlAddress1()+"\n");
                if (!TextUtils.isEmpty(loginDetail.getOtlAddress2())) {
                    printData.append(loginDetail.getOtlAddress2()+"\n");
                }
                if (!TextUtils.isEmpty(loginDetail.getOtlAddress3())) {
                    printData.append(loginDetail.getOtlAddress3()+"\n");
                }
                if (!TextUtils.isEmpty(loginDetail.getOtlAddress4())) {
                    printData.append(loginDetail.getOtlAddress4()+"\n");
                }
                if (!TextUtils.isEmpty(loginDetail.getOtlAddress5())) {
                    printData.append(loginDetail.getOtlAddress5()+"\n");
                }
            } else {
                printData.append(loginDetail.getOtlAddress()+"\n");
            }

            printData.append(loginDetail.getOtlPhone()+"\n");
        }
        printData.append(PrintUtils.doubleLine(receiptPrintCharLength) + "\n");
        // Three centered blank lines end the text after the last separator.
        printData.append(PrintUtils.center(" ", receiptPrintCharLength) +"\n");
        printData.append(PrintUtils.center(" ", receiptPrintCharLength) +"\n");
        printData.append(PrintUtils.center(" ", receiptPrintCharLength) +"\n");

        // The text is stored before the message is sent, because the message itself carries only
        // its type and name.
        appPreferences.saveString("PRINT_DATA", printData.toString());

        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("DATA");
        AppMessageSender appMessageSender = new AppMessageSender(mContext);
        appMessageSender.send(appMessage);
    }

    /**
     * Receipt printing uses the same handoff as sharing: the transaction and carts are saved to
     * preferences, then PRINT/RECEIPT is broadcast when the total is above zero.
     */
    public void printReceipt() {
        appPreferences.saveString("transaction", mTransaction.getString());
        JSONArray jsonArrayCartList = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            jsonArrayCartList.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", jsonArrayCartList.toString());

        if (mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("PRINT");
            appMessage.setName("RECEIPT");
            AppMessageSender appMessageSender = new AppMessageSender(mContext);
            appMessageSender.send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Invoice printing stores the same payload and broadcasts PRINT/INVOICE when the total is
     * above zero.
     */
    public void printInvoice() {
        appPreferences.saveString("transaction", mTransaction.getString());
        JSONArray jsonArrayCartList = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            jsonArrayCartList.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", jsonArrayCartList.toString());

        if (mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("PRINT");
            appMessage.setName("INVOICE");
            AppMessageSender appMessageSender = new AppMessageSender(mContext);
            appMessageSender.send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delivery-note printing stores the same payload and broadcasts PRINT/DELIVERY when the total
     * is above zero.
     */
    public void printDelivery() {
        appPreferences.saveString("transaction", mTransaction.getString());
        JSONArray jsonArrayCartList = new JSONArray();
        for (int i = 0; i < mCartList.size(); i++) {
            Cart cart = mCartList.get(i);
            jsonArrayCartList.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", jsonArrayCartList.toString());

        if (mTransaction.getTotal() > 0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("PRINT");
            appMessage.setName("DELIVERY");
            AppMessageSender appMessageSender = new AppMessageSender(mContext);
            appMessageSender.send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar gets no option items.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On each resume after creation the open transaction is reloaded, so changes made by other
        // screens show up. A "false" login detail finishes the screen; otherwise the account
        // details are fetched again.
        if(isReady) {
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
     * Uploads offline transactions for the current worker one request at a time. Each success
     * marks the returned transaction with step "1" and calls this method again; when nothing is
     * left to send, checkDatabaseUpdate runs instead.
     */
    private void dataSave() {
        AppDataSource appDataSource = new AppDataSource(mContext);
        appDataSource.open();
        String transactionSellOfflineJSON = appDataSource.getTransactionOffline(loginDetail.getWorkerUxid());
        appDataSource.close();

        if (!TextUtils.isEmpty(transactionSellOfflineJSON)) {
            // A call made while an upload is in flight returns at once; the in-flight reply's
            // success handler continues the loop.
            if (onProcess) {
                return;
            }
            onProcess = true;
            AsyncHttpClient client = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            client.setCookieStore(myCookieStore);
            RequestParams params = new RequestParams();

            params.put("data", transactionSellOfflineJSON);

            AppPreferences appPreferences = new AppPreferences(mContext);
            client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/offline/data_save/", params ,new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The flag is cleared before parsing so the recursive call below can start the
                    // next upload.
                    onProcess = false;
                    String strResponse = new String(response);
                    try {
                        final JSONObject jsonData = new JSONObject(strResponse);

                        if (jsonData.getString("status").equals("OK")) {
                            //MENERIMA DATA YANG ADA DI OFFLINE
                            String transactionUxid = jsonData.getString("transaction_uxid");
                            // The loop stops when the status is not "OK" or no uxid comes back,
                            // and in that case checkDatabaseUpdate is not reached. It also ends
                            // only when getTransactionOffline returns empty, so it relies on that
                            // query leaving out the transactions marked here.
                            if (!TextUtils.isEmpty(transactionUxid)) {
                                AppDataSource appDataSource = new AppDataSource(mContext);
                                appDataSource.open();
                                Transaction transaction = appDataSource.transactionInfoByUxid(transactionUxid);
                                transaction.setStep("1");
                                appDataSource.transactionSave(transaction);
                                appDataSource.close();

                                dataSave();
                            }
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    onProcess = false;
                }

                @Override
                public void onRetry(int retryNo) {
                }
            });
        } else {
            checkDatabaseUpdate();
        }
    }
    
    /**
     * Sends stored location, push token, app version and package name to the account endpoint and
     * replaces loginDetail with the reply. A "false" login detail logs the screen out.
     */
    private void loginAccountDetail() {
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

        params.put("app_version", 149);
        params.put("app_package", mContext.getPackageName());

        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/account/account_detail/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String strResponse = new String(response);
                try {
                    final JSONObject jsonData = new JSONObject(strResponse);
                    // A missing login_detail key throws and is caught by the outer catch, so
                    // loginDetail and the preference keep their old values.
                    String loginDetailJSON = jsonData.getString("login_detail");
                    if (!loginDetailJSON.equals("false")) {
                        loginDetail = new LoginDetail(loginDetailJSON);
                        appPreferences.saveString("login_detail", loginDetail.getString());

                        try {
                            // The same login_detail string is parsed and stored again here,
                            // without re-serialising, and it replaces the field set just above.
                            String loginDetailJsonData = jsonData.getString("login_detail");
                            if (!TextUtils.isEmpty(loginDetailJsonData)) {
                                LoginDetail loginDetail = new LoginDetail(loginDetailJsonData);
                                appPreferences.saveString("login_detail", loginDetailJsonData);
                                SellOfflineActivity.this.loginDetail = loginDetail;
                            }
                        } catch (JSONException e) {
                        }

                        // The database update check runs only after a valid account reply.
                        checkDatabaseUpdate();
                    } else {
                        // Storing "false" lets updateView and onResume finish the screen later, as
                        // well as the finish call here.
                        appPreferences.saveString("login_detail", "false");
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request flips the swHttpsEnable flag and writes protocolHost, the
                // prefix used by every request in this screen.
                if (appPreferences.getBoolean("swHttpsEnable", false)) {
                    appPreferences.saveBoolean("swHttpsEnable", false);
                    appPreferences.saveString("protocolHost", "https://");
                } else {
                    appPreferences.saveBoolean("swHttpsEnable", true);
                    appPreferences.saveString("protocolHost", "https://");
                }
            }
        });

    }

    /**
     * Fetches a product's master data and rewrites it locally: the product record, its category,
     * and its discounts, levels and packs, each replaced by deleting the product's rows first.
     * Every section sits in its own try, so a missing key skips only that section.
     */
    private void getProductInfo(final Product product, final OnInfo onInfo) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("product_uxid", product.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/product/product_info/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String strResponse = new String(response);
                try {
                    final JSONObject jsonData = new JSONObject(strResponse);

                    try {
                        String productInfoJson = jsonData.getString("product_info");
                        if (!TextUtils.isEmpty(productInfoJson)) {
                            Product product = new Product(productInfoJson);
                            // The product image is stored as a preference under the product uxid
                            // followed by "image".
                            appPreferences.saveString(product.getUxid() + "image", product.getImage());
                            MasterDataSource masterDataSource = new MasterDataSource(mContext);
                            masterDataSource.open();
                            masterDataSource.productDownloadSave(product);

                            if (!TextUtils.isEmpty(product.getCategoryName())) {
                                masterDataSource.categoryProductDownloadSave(product.getCategoryName());
                            }

                            masterDataSource.close();
                        }
                    } catch (JSONException e) {
                    }


                    try {
                        String discountListJson = jsonData.getString("discount_list");
                        JSONArray jsonArray = new JSONArray(discountListJson);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        // Old discounts of this product are deleted before the loop, so an empty
                        // list in the reply removes them all.
                        masterDataSource.discountDeleteByProductUxid(product.getUxid());

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String discountJson = jsonArray.getString(i);
                                Discount discount = new Discount(discountJson);
                                masterDataSource.discountDownloadSave(discount);
                            }
                        }

                        masterDataSource.close();
                    } catch (JSONException e) {
                    }

                    try {
                        String levelListJson = jsonData.getString("level_list");
                        JSONArray jsonArray = new JSONArray(levelListJson);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        masterDataSource.levelDeleteByProductUxid(product.getUxid());

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String levelJson = jsonArray.getString(i);
                                Level level = new Level(levelJson);
                                masterDataSource.levelDownloadSave(level);
                            }
                        }

                        masterDataSource.close();
                    } catch (JSONException e) {
                    }

                    try {
                        String packListJson = jsonData.getString("pack_list");
                        JSONArray jsonArray = new JSONArray(packListJson);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        masterDataSource.packDeleteByProductUxid(product.getUxid());

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String packJson = jsonArray.getString(i);
                                Pack pack = new Pack(packJson);
                                masterDataSource.packDownloadSave(pack);
                            }

                            // onPack fires only for a non-empty pack list, after all its rows are
                            // saved and before this data source is closed, so a retry started from
                            // the callback already finds the pack rows.
                            onInfo.onPack();
                        }

                        masterDataSource.close();
                    } catch (JSONException e) {
                    }

                    try {
                        String cmd = jsonData.getString("cmd");
                        // A cmd of "DEL" deletes the product from local master data; a missing cmd
                        // key is ignored.
                        if (cmd.equals("DEL")) {
                            MasterDataSource masterDataSource = new MasterDataSource(mContext);
                            masterDataSource.open();
                            masterDataSource.productDeleteByUxid(product.getUxid());
                            masterDataSource.close();
                        }
                    } catch (JSONException e) {
                    }

                    // onComplete is reached unless the reply body is not valid JSON; no callback
                    // runs on HTTP failure.
                    onInfo.onComplete();
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Callbacks for getProductInfo: onPack after a non-empty pack list has been stored, onComplete
     * after all sections have been processed.
     */
    public interface OnInfo {
        public void onPack();
        public void onComplete();
    }

    /**
     * Reads hardware input: key presses build a barcode that Enter submits, and some keys act as
     * shortcuts. The event is always passed on to the superclass afterwards, so normal key
     * handling continues.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        char pressedKey = 0;

        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            // getUnicodeChar returns 0 for keys without a character, and that char is still
            // appended; the cleaning step at Enter decides what remains.
            pressedKey = (char) event.getUnicodeChar();
            barcodeScan += pressedKey;
        }
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (!mTransaction.getStatus().equals("OK")) {
                    if (!TextUtils.isEmpty(barcodeScan)) {
                        // The buffer is passed through removeNonAlphanumeric, trimmed and
                        // uppercased before lookup. A result that ends up empty is ignored.
                        String uxidScan = StringFunc.removeNonAlphanumeric(barcodeScan);
                        uxidScan = uxidScan.trim().toUpperCase();
                        if (!TextUtils.isEmpty(uxidScan)) {
                            // Only the first Enter within 1000 ms is handled; a second code in
                            // that window is dropped because the buffer is cleared anyway.
                            if (!onScanBarcode) {
                                onScanBarcode = true;
                                cartAddExtBarcode(uxidScan);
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
                }
                // The buffer is cleared on each Enter, including for paid transactions and
                // debounced scans, so the next code starts clean.
                barcodeScan = "";
        }
        // ALT kiri => tutup transaksi
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT) {
            transactionClose();
        }
        // ALT kanan => Pembayaran tunai
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
            // Cash payment by key follows the pay button's rules: an unpaid transaction, a value
            // above zero and the sell role "1".
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue() > 0 && loginDetail.getRoleTrsSell().equals("1")) {
                    paymentByCashSave();
                }
            }
        }
        // SEARCH => Pilih Produk
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mTransaction.getStatus().equals("OK")) {
                new OfflineProductForSellSelectModal(mContext).open(new OfflineProductForSellSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }
        // CTRL kiri => Pilih Produk
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new OfflineProductForSellSelectModal(mContext).open(new OfflineProductForSellSelectModal.OnSelect() {
                    @Override
                    public void onClick(Product product) {
                        cartAddProduct(product, "");
                    }
                });
            }
        }
        // END => tutup transaksi
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
            transactionClose();
        }
        // PAGE DOWN => Pembayaran tunai
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue() > 0 && loginDetail.getRoleTrsSell().equals("1")) {
                    paymentByCashSave();
                }
            }
        }

        // PAGE UP => simpan sementara
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // Saving to the queue by key needs an unpaid transaction with a value above zero.
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue() > 0) {
                    draftSave();
                }
            }
        }

        // INSERT => Pilih Customer
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_INSERT) {
            // Customer selection by key is blocked for paid transactions, as in the customer
            // popup.
            if (!mTransaction.getStatus().equals("OK")) {
                new CustomerSelectModal(mContext).open(new CustomerSelectModal.OnSelect() {
                    @Override
                    public void onClick(Customer customer) {
                        customerSet(customer);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }

        // CTRL kanan => Pilih Customer
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new CustomerSelectModal(mContext).open(new CustomerSelectModal.OnSelect() {
                    @Override
                    public void onClick(Customer customer) {
                        customerSet(customer);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
        // Passing the event on keeps system handling such as Back and focus navigation working
        // alongside the shortcuts.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wake lock and clears the keep-screen-on flag taken in onCreate.
        keepScreen(false);
    }

    /**
     * true acquires a partial wake lock with no timeout and sets FLAG_KEEP_SCREEN_ON on the
     * window. false releases the lock only if it is held and clears the flag. A second true call
     * would replace the field and leave the earlier lock held.
     */
    public void keepScreen(boolean isKeepScreen) {
        if (isKeepScreen)
        {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StafApp:WakeLock");
            wakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Asks the backend for the customer's last cart data for this product; a non-empty cart_info
     * is applied through cartUpdateByHistory. Failures are ignored, and the row keeps its current
     * price.
     */
    private void cartDataHistory(final String productUxid, final String customerUxid) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("product_uxid", productUxid);
        params.put("customer_uxid", customerUxid);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/sell/cart_data_history/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String strResponse = new String(response);
                try {
                    final JSONObject jsonData = new JSONObject(strResponse);

                    try {
                        String cartInfoJson = jsonData.getString("cart_info");
                        if (!TextUtils.isEmpty(cartInfoJson)) {
                            Cart cart = new Cart(cartInfoJson);
                            cartUpdateByHistory(cart);
                        }
                    } catch (JSONException e) {
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Applies a customer's past sale to the matching row: the price when price history is enabled,
     * and the discount when discount history is enabled and the row has none. A change is saved
     * only for a row with amount and price above zero.
     */
    public void cartUpdateByHistory(Cart historyCart) {
        Cart mCart = null;

        // History without a sale price above zero finds no row, so nothing changes.
        if (historyCart.getProductSalePrice() > 0) {
            for (int i = 0; i < mCartList.size(); i++) {
                Cart c = mCartList.get(i);
                if (c.getProductUxid().equals(historyCart.getProductUxid())) {
                    mCart = c;
                    break;
                }
            }
        }

        if (mCart != null) {
            if (loginDetail.getPriceHistoryCustomerEnable().equals("1")) {
                // With price history on, the price and discount type are copied. A percentage
                // discount is copied as is; a fixed discount is recomputed with diBagi over the
                // history amount and diKali by the current amount, so it follows the current
                // quantity.
                mCart.setProductSalePrice(historyCart.getProductSalePrice());
                mCart.setDiscountType(historyCart.getDiscountType());
                if (historyCart.getDiscountType().equals("PERCENTAGE")) {
                    mCart.setDiscountValue(historyCart.getDiscountValue());
                } else {
                    if (historyCart.getDiscountValue() > 0) {
                        double discountPerUnit = StringFunc.diBagi(historyCart.getDiscountValue(), historyCart.getAmount());
                        double discountValue = StringFunc.diKali(discountPerUnit, mCart.getAmount());
                        mCart.setDiscountValue(discountValue);
                    } else {
                        mCart.setDiscountValue(0);
                    }

                }

                if (mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0) {
                    // Rows changed from history are marked manualEdit "1" before cartUpdate, and
                    // the returned state goes to updateView.
                    mCart.setManualEdit("1");

                    AppDataSource appDataSource = new AppDataSource(mContext);
                    appDataSource.open();

                    TransactionCarts transactionCarts = appDataSource.cartUpdate(mCart);
                    appDataSource.close();

                    updateView(transactionCarts);
                }
            }

            // The discount-only step runs when the row has no discount and the history has one.
            // Example: price flag "0", discount flag "1", history PERCENTAGE 10 on a row without a
            // discount gives the row PERCENTAGE 10. With the price flag "1" a percentage discount
            // above zero is already set, so this step is skipped.
            if (mCart.getDiscountValue() <= 0 && historyCart.getDiscountValue() > 0) {
                if (loginDetail.getDiscountHistoryCustomerEnable().equals("1")) {
                    mCart.setDiscountType(historyCart.getDiscountType());
                    if (historyCart.getDiscountType().equals("PERCENTAGE")) {
                        mCart.setDiscountValue(historyCart.getDiscountValue());
                    } else {
                        double discountPerUnit = StringFunc.diBagi(historyCart.getDiscountValue(), historyCart.getAmount());
                        double discountValue = StringFunc.diKali(discountPerUnit, mCart.getAmount());
                        mCart.setDiscountValue(discountValue);
                    }

                    if (mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0) {
                        mCart.setManualEdit("1");

                        AppDataSource appDataSource = new AppDataSource(mContext);
                        appDataSource.open();

                        TransactionCarts transactionCarts = appDataSource.cartUpdate(mCart);
                        appDataSource.close();

                        updateView(transactionCarts);
                    }
                }
            }


        }

    }

    /**
     * Background refresh of a product's master data using the same endpoint and per-section
     * rewrite as getProductInfo, without callbacks. Here a missing cmd key falls to the outer
     * catch after the other sections have been handled.
     */
    private void productInfo(final Product product) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("product_uxid", product.getUxid());

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/product/product_info/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String strResponse = new String(response);
                try {
                    final JSONObject jsonData = new JSONObject(strResponse);

                    try {
                        String productInfoJson = jsonData.getString("product_info");
                        if (!TextUtils.isEmpty(productInfoJson)) {
                            Product product = new Product(productInfoJson);
                            appPreferences.saveString(product.getUxid()+"image", product.getImage());
                            MasterDataSource masterDataSource = new MasterDataSource(mContext);
                            masterDataSource.open();
                            masterDataSource.productDownloadSave(product);

                            if (!TextUtils.isEmpty(product.getCategoryName())) {
                                masterDataSource.categoryProductDownloadSave(product.getCategoryName());
                            }

                            masterDataSource.close();
                        }
                    } catch (JSONException e) { }


                    try {
                        String discountListJson = jsonData.getString("discount_list");
                        JSONArray jsonArray = new JSONArray(discountListJson);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        masterDataSource.discountDeleteByProductUxid(product.getUxid());

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String discountJson = jsonArray.getString(i);
                                Discount discount = new Discount(discountJson);
                                masterDataSource.discountDownloadSave(discount);
                            }
                        }

                        masterDataSource.close();
                    } catch (JSONException e) { }

                    try {
                        String levelListJson = jsonData.getString("level_list");
                        JSONArray jsonArray = new JSONArray(levelListJson);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        masterDataSource.levelDeleteByProductUxid(product.getUxid());

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String levelJson = jsonArray.getString(i);
                                Level level = new Level(levelJson);
                                masterDataSource.levelDownloadSave(level);
                            }
                        }

                        masterDataSource.close();
                    } catch (JSONException e) { }

                    try {
                        String packListJson = jsonData.getString("pack_list");
                        JSONArray jsonArray = new JSONArray(packListJson);

                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        masterDataSource.packDeleteByProductUxid(product.getUxid());

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String packJson = jsonArray.getString(i);
                                Pack pack = new Pack(packJson);
                                masterDataSource.packDownloadSave(pack);
                            }
                        }

                        masterDataSource.close();
                    } catch (JSONException e) { }

                    String cmd = jsonData.getString("cmd");

                    if (cmd.equals("DEL")) {
                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        masterDataSource.productDeleteByUxid(product.getUxid());
                        masterDataSource.close();
                    }

                } catch (JSONException e) { }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Asks DownloadData which master tables are out of date. A full need re-downloads everything;
     * a pack, discount or level need clears that table locally, marks its download incomplete and
     * starts its paged download.
     */
    private void checkDatabaseUpdate() {
        new DownloadData(mContext).productCheckUpdate(new DownloadData.OnDownloadUpdate() {
            @Override
            public void onNeedDownload() {
                reDownloadDatabase();
            }

            @Override
            public void onNeedDownloadPack() {
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();
                masterDataSource.packClear();
                masterDataSource.close();
                // The complete flag must be false before packDownload starts, because each page
                // requests the next one only while the flag stays false.
                appPreferences.saveBoolean("pack_complete_download", false);
                packDownload();

            }

            @Override
            public void onNeedDownloadDiscount() {
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();
                masterDataSource.discountClear();
                masterDataSource.close();
                appPreferences.saveBoolean("discount_complete_download", false);
                discountDownload();
            }

            @Override
            public void onNeedDownloadLevel() {
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();
                masterDataSource.levelClear();
                masterDataSource.close();
                appPreferences.saveBoolean("level_complete_download", false);
                levelDownload();
            }
        });

    }

    /**
     * Runs one full download at a time. The local data is emptied first, and the guard is cleared
     * only in onComplete, so a download that never completes blocks later calls while this
     * activity lives.
     */
    private void reDownloadDatabase() {
        if(isOnProcessDownload){
            return;
        }

        isOnProcessDownload = true;
        DownloadData downloadData = new DownloadData(mContext);
        downloadData.localEmpty();
        downloadData.open(new DownloadData.OnDownload() {
            @Override
            public void onComplete() {
                isOnProcessDownload = false;
            }
        });
    }

    /////////////////////////////////  DOWNLOAD PACK
    private void packDownload() {
        // Pages through packs using the pack_id_download cursor. Each page is saved, the cursor
        // rises to the highest pack id seen, and the next page is requested; an empty page resets
        // the cursor to 0 and marks packs complete.
        int pack_id_download = appPreferences.getInteger("pack_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("pack_id", pack_id_download);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/offline/pack_download/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String strResponse = new String(response);
                try {
                    final JSONObject jsonData = new JSONObject(strResponse);
                    String packListJson = jsonData.getString("pack_list");

                    JSONArray jsonArray = new JSONArray(packListJson);
                    if (jsonArray.length() > 0) {
                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String packJson = jsonArray.getString(i);
                            Pack pack = new Pack(packJson);
                            masterDataSource.packDownloadSave(pack);

                            // Example: cursor 0 and a page with ids 1 to 50 leave the cursor at
                            // 50, so the next request sends pack_id 50; an empty reply then resets
                            // it to 0. checkDatabaseUpdate clears the table but does not reset the
                            // cursor.
                            int packIdDownload = appPreferences.getInteger("pack_id_download", 0);
                            if (pack.getPackId() > packIdDownload) {
                                appPreferences.saveInteger("pack_id_download", pack.getPackId());
                            }
                        }

                        masterDataSource.close();

                        if (!appPreferences.getBoolean("pack_complete_download", false)) {
                            packDownload();
                        }
                    } else {
                        //complete
                        appPreferences.saveInteger("pack_id_download", 0);
                        appPreferences.saveBoolean("pack_complete_download", true);
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed page marks the whole database incomplete through downloadFailed unless
                // packs were already marked complete.
                if (!appPreferences.getBoolean("pack_complete_download", false)) {
                    downloadFailed();
                }
            }
        });
    }

    /////////////////////////////////  DOWNLOAD DISCOUNT
    private void discountDownload() {
        // Same paging as packDownload, using the discount_id_download cursor and the
        // discount_complete_download flag.
        int discount_id_download = appPreferences.getInteger("discount_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("discount_id", discount_id_download);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/offline/discount_download/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String strResponse = new String(response);
                try {
                    final JSONObject jsonData = new JSONObject(strResponse);
                    String discountListJson = jsonData.getString("discount_list");

                    JSONArray jsonArray = new JSONArray(discountListJson);
                    if (jsonArray.length() > 0) {
                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String discountJson = jsonArray.getString(i);
                            Discount discount = new Discount(discountJson);
                            masterDataSource.discountDownloadSave(discount);

                            int discountIdDownload = appPreferences.getInteger("discount_id_download", 0);
                            if (discount.getDiscountId() > discountIdDownload) {
                                appPreferences.saveInteger("discount_id_download", discount.getDiscountId());
                            }
                        }

                        masterDataSource.close();

                        if (!appPreferences.getBoolean("discount_complete_download", false)) {
                            discountDownload();
                        }
                    } else {
                        //complete
                        appPreferences.saveInteger("discount_id_download", 0);
                        appPreferences.saveBoolean("discount_complete_download", true);
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed discount page marks the database incomplete unless discounts were
                // already marked complete.
                if (!appPreferences.getBoolean("discount_complete_download", false)) {
                    downloadFailed();
                }
            }
        });
    }


    /////////////////////////////////  DOWNLOAD LEVEL
    private void levelDownload() {
        // Same paging as packDownload, using the level_id_download cursor and the
        // level_complete_download flag.
        int level_id_download = appPreferences.getInteger("level_id_download", 0);
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("level_id", level_id_download);

        AppPreferences appPreferences = new AppPreferences(mContext);
        client.post(appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/offline/level_download/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String strResponse = new String(response);
                try {
                    final JSONObject jsonData = new JSONObject(strResponse);
                    String levelListJson = jsonData.getString("level_list");

                    JSONArray jsonArray = new JSONArray(levelListJson);
                    if (jsonArray.length() > 0) {
                        MasterDataSource masterDataSource = new MasterDataSource(mContext);
                        masterDataSource.open();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String levelJson = jsonArray.getString(i);
                            Level level = new Level(levelJson);
                            masterDataSource.levelDownloadSave(level);

                            int levelIdDownload = appPreferences.getInteger("level_id_download", 0);
                            if (level.getLevelId() > levelIdDownload) {
                                appPreferences.saveInteger("level_id_download", level.getLevelId());
                            }
                        }

                        masterDataSource.close();

                        if (!appPreferences.getBoolean("level_complete_download", false)) {
                            levelDownload();
                        }
                    } else {
                        //complete
                        appPreferences.saveInteger("level_id_download", 0);
                        appPreferences.saveBoolean("level_complete_download", true);
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed level page marks the database incomplete unless levels were already
                // marked complete.
                if (!appPreferences.getBoolean("level_complete_download", false)) {
                    downloadFailed();
                }
            }
        });
    }

    // The database is marked incomplete, so the next opening of the etalase downloads it again.
    private void downloadFailed(){
        appPreferences.saveBoolean("database_complete_download", false);
        // The toast is the only sign of the failure on this screen; the download itself is not
        // retried here.
        Toast.makeText(mContext, "Download database gagal...", Toast.LENGTH_SHORT).show();
    }

    /**
     * A new MediaPlayer is created for each sound and is released when playback completes.
     */
    private void playOk() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // The sound is read from the ok.mp3 asset. The descriptor is closed once setDataSource
            // has taken its file range, and prepare runs synchronously before start.
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("ok.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            // Each failure releases the player at once, since the completion listener that would
            // release it never fires when playback does not start.
            mediaPlayer.release();
        } catch (SecurityException e) {
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            mediaPlayer.release();
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }

    /**
     * Plays the error.mp3 asset with the same create, play and release steps as playOk; it is used
     * when a scanned code is not found in master data.
     */
    private void playError() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("error.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            mediaPlayer.release();
        } catch (SecurityException e) {
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            mediaPlayer.release();
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }
}
