/*
 * Runs the staff purchase screen: one open purchase transaction and its cart lines, kept in step
 * with a server. Each server action posts form parameters, with a PersistentCookieStore, to an
 * endpoint built from the "protocolHost" preference. The reply's "transaction" object and
 * "cart_list" array are handed to updateView, the one method that replaces mTransaction and
 * mCartList, rebuilds the list, sets the bottom buttons and caches the state in preferences.
 * Actions come from toolbar popups, list taps, hardware keys (including scanners that type a code
 * and press Enter) and follow-up forms, and a status of "OK" blocks cart and supplier edits. The
 * same state can be printed, shared as a digital receipt, or rendered to a purchase-order PDF with
 * iText.
 */
package com.peldetor.id.staf.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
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
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.BuyCartAdapter;
import com.peldetor.id.staf.controller.BuyCartEditForm;
import com.peldetor.id.staf.controller.BuyDataDraftPage;
import com.peldetor.id.staf.controller.BuyDataOkBySupplierPage;
import com.peldetor.id.staf.controller.BuyDataOkPage;
import com.peldetor.id.staf.controller.BuyPaymentByCashForm;
import com.peldetor.id.staf.controller.BuyPaymentByPendingForm;
import com.peldetor.id.staf.controller.BuyPaymentChangeForm;
import com.peldetor.id.staf.controller.CategoryProductPickModal;
import com.peldetor.id.staf.controller.DigitalReceiptForm;
import com.peldetor.id.staf.controller.LoadingView;
import com.peldetor.id.staf.controller.ProductForBuySelectModal;
import com.peldetor.id.staf.controller.ProductGoodsForm;
import com.peldetor.id.staf.controller.SupplierForm;
import com.peldetor.id.staf.controller.SupplierSelectModal;
import com.peldetor.id.staf.controller.TransactionBuyDiscountForm;
import com.peldetor.id.staf.controller.TransactionBuyDraftForm;
import com.peldetor.id.staf.controller.TransactionBuyNoteForm;
import com.peldetor.id.staf.controller.TransactionBuyShippingAddressForm;
import com.peldetor.id.staf.controller.TransactionBuyShippingCostForm;
import com.peldetor.id.staf.controller.TransactionBuyTaxForm;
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
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.norritec.myzxingscan.BarcodeScanner;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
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

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen for building, paying and closing a purchase, with each change made on the server.
 * Callbacks from the async HTTP client and from the forms all meet in updateView, so after any
 * successful reply the fields below reflect the server's latest transaction.
 */
public class BuyActivity extends AppCompatActivity {

    /**
     * Always this activity, kept as a Context so anonymous listeners and forms can use it without
     * qualifying the outer class.
     */
    Context mContext;
    AppPreferences appPreferences;
    /**
     * Rebuilt from the "login_detail" preference in onCreate, updateView, onResume and
     * loginAccountDetail. Its editAfterScan flag and document header fields are read later by the
     * barcode flow and the PDF builder.
     */
    LoginDetail loginDetail;

    Button buttonClose;
    Button buttonPay;
    ListView listView;
    ProgressView progressView;

    TextView txtTransactionStaf;
    TextView txtTransactionNumber;
    TextView txtTransactionDate;
    TextView txtTransactionSupplierRealname;
    TextView txtTransactionTotal;

    /**
     * Starts as an empty Transaction so onCreate can fill the header texts and the click handlers
     * can call getStatus before the first server reply. updateView replaces it with each parsed
     * reply.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Holds only real product lines, never the synthetic tax, shipping and discount rows shown in
     * the list. printReceipt, the digital receipt form and the PDF builder all read it, and
     * updateView replaces it wholesale.
     */
    LinkedList<Cart> mCartList = new LinkedList<Cart>();
    /**
     * Shows mCartList plus the synthetic summary rows. updateView clears it and refills it on
     * every refresh.
     */
    BuyCartAdapter buyCartAdapter;

    /**
     * Stays false until the first transaction load returns, whether it succeeds or fails. It keeps
     * onResume from reloading while the load started in onCreate is still pending, and only once
     * it is true do the load requests show progressView in onStart.
     */
    boolean isReady = false;
    boolean isRunning = false;
    /**
     * Characters collected from hardware key presses until Enter is pressed. dispatchKeyEvent
     * clears it after each Enter.
     */
    String barcodeScan = "";
    /**
     * One-second lock set after a hardware-scanned code is sent. An Enter that arrives while it is
     * set drops the buffered code instead of posting a second add request.
     */
    boolean onScanBarcode = false;

    /**
     * Loads the stored login, wires every toolbar popup, the list and the bottom buttons, then
     * calls transactionOpen so cached state shows first and the server state follows. Each popup's
     * items are rebuilt at click time, so the items on offer follow the current transaction status
     * and value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sika_act_buy_activity);
        mContext = this;

        // The login detail is parsed from the stored "login_detail" string as it is. It is checked
        // only later, in updateView and onResume, which end the activity when the stored value is
        // "false".
        appPreferences = new AppPreferences(mContext);
        String baseLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(baseLoginDetail);

        setTitle("Pembelian");
        // On API 35 and up the content view is padded by the system bar insets. Without this, the
        // toolbar and the bottom buttons would sit under the status bar and the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(), navigationBarHeight);
                return insets;
            });
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar. The navigation click ends the activity directly, without the confirm dialog
        // that transactionClose shows.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressView = findViewById(R.id.progressView);
        txtTransactionStaf = findViewById(R.id.txtTransactionStaf);
        // These header texts come from the empty starting Transaction. They are rewritten by
        // updateView once cached or server data arrives.
        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber = findViewById(R.id.txtTransactionNumber);
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate = findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionSupplierRealname = findViewById(R.id.txtTransactionSupplierRealname);
        txtTransactionSupplierRealname.setText(mTransaction.getSupplierRealname());
        txtTransactionTotal = findViewById(R.id.txtTransactionTotal);
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        // Supplier popup: pick an existing supplier, clear it, or create one. Both picking and
        // creating end in supplierSet, which posts the supplier uxid and refreshes the view from
        // the reply.
        final MyPopup myPopupSupplier = new MyPopup(mContext);
        myPopupSupplier.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int position, int actionId) {
                String value = source.getMyPopupItem(position).getValue();
                if (value.equals("supplier_select")) {
                    new SupplierSelectModal(mContext).open(new SupplierSelectModal.OnSelect() {
                        @Override
                        public void onClick(Supplier supplier) {
                            supplierSet(supplier);
                        }

                        // Cancelling the supplier picker leaves the transaction as it is.
                        @Override
                        public void onCancel() {
                        }
                    });
                }
                if (value.equals("supplier_clear")) {
                    supplierClear();
                }
                if (value.equals("supplier_add")) {
                    // A newly saved supplier is attached to the transaction at once, with no
                    // second selection step.
                    new SupplierForm(mContext).add(new SupplierForm.OnSupplier() {
                        @Override
                        public void onFinish(Supplier result) {
                            supplierSet(result);
                        }
                    });
                }
            }
        });
        ImageButton buttonSupplier = findViewById(R.id.buttonSupplier);
        buttonSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is cleared first because the same MyPopup instance is reused on every
                // click. When the status is "OK" it is cleared but never shown, so a finished
                // transaction's supplier cannot be changed here.
                myPopupSupplier.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem itemOpenProduct = new MyPopupItem(Menu.FIRST, "supplier_select", "Pilih Supplier");
                    myPopupSupplier.addMyPopupItem(itemOpenProduct);
                    MyPopupItem itemResetProduct = new MyPopupItem(Menu.FIRST, "supplier_clear", "Hapus Supplier");
                    myPopupSupplier.addMyPopupItem(itemResetProduct);
                    MyPopupItem itemAddSupplier = new MyPopupItem(Menu.FIRST, "supplier_add", "Tambah Supplier");
                    myPopupSupplier.addMyPopupItem(itemAddSupplier);
                    myPopupSupplier.show(view);
                }
            }
        });

        // Cart popup. Each choice either adds a line through the server or opens a form that edits
        // the transaction and returns the new transaction and cart list, which go straight to
        // updateView.
        final MyPopup myPopupCart = new MyPopup(mContext);
        myPopupCart.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int position, int actionId) {
                String value = source.getMyPopupItem(position).getValue();
                if (value.equals("cart_add_product")) {
                    new ProductForBuySelectModal(mContext).open(new ProductForBuySelectModal.OnSelect() {
                        @Override
                        public void onClick(Product result) {
                            cartAddProduct(result, "");
                        }
                    });
                }
                // Picking by category passes the category name to cartAddProduct, so after each
                // line is edited the product picker reopens limited to that category. The "all"
                // choice passes an empty name, which reopens the unfiltered picker instead.
                if (value.equals("cart_add_category")) {
                    new CategoryProductPickModal(mContext).select(new CategoryProductPickModal.OnSelect() {
                        @Override
                        public void onClick(final Category category) {
                            new ProductForBuySelectModal(mContext).open(category.getName(), new ProductForBuySelectModal.OnSelect() {
                                @Override
                                public void onClick(Product result) {
                                    cartAddProduct(result, category.getName());
                                }
                            });
                        }

                        @Override
                        public void onAll() {
                            new ProductForBuySelectModal(mContext).open(new ProductForBuySelectModal.OnSelect() {
                                @Override
                                public void onClick(Product result) {
                                    cartAddProduct(result, "");
                                }
                            });
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }
                if (value.equals("cart_add_discount")) {
                    new TransactionBuyDiscountForm(mContext).open(mTransaction, new TransactionBuyDiscountForm.OnDiscount() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("cart_add_shipping")) {
                    new TransactionBuyShippingCostForm(mContext).edit(mTransaction, new TransactionBuyShippingCostForm.OnShipping() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("cart_add_tax")) {
                    new TransactionBuyTaxForm(mContext).open(mTransaction, new TransactionBuyTaxForm.OnTax() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("cart_add_barcode")) {
                    // Without camera permission the request is started and the click ends. The
                    // user has to choose the scan item again once permission is granted.
                    if (!PermissionUtils.isPermissionCamera(mContext)) {
                        PermissionUtils.openPermissionCamera(mContext);
                        return;
                    }
                    // Camera scans go through cartAddBarcode, which reopens the scanner after each
                    // reply. That gives a continuous scan loop until the scanner is dismissed or
                    // an edit form is left unanswered.
                    new BarcodeScanner(mContext).open("BuyActivity", new BarcodeScanner.OnScan() {
                        @Override
                        public void onComplete(String result) {
                            cartAddBarcode(result);
                        }
                    });
                }
                if (value.equals("cart_new_product")) {
                    // A product created here is added by its code through cartAddExtBarcode, the
                    // route that does not reopen the camera scanner afterwards.
                    new ProductGoodsForm(mContext).add(new ProductGoodsForm.OnProduct() {
                        @Override
                        public void onFinish(Product result) {
                            cartAddExtBarcode(result.getCode());
                        }
                    });
                }
            }
        });
        ImageButton buttonCart = findViewById(R.id.buttonCart);
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The items are rebuilt on each click. Nothing is offered once the status is "OK",
                // and discount, tax and shipping appear only when the transaction value is above
                // zero, because they act on an existing subtotal.
                myPopupCart.clear();
                if (!mTransaction.getStatus().equals("OK")) {
                    MyPopupItem itemAddProduct = new MyPopupItem(Menu.FIRST, "cart_add_product", "Pilih Produk");
                    myPopupCart.addMyPopupItem(itemAddProduct);
                    MyPopupItem itemAddCategory = new MyPopupItem(Menu.FIRST, "cart_add_category", "Pilih Kategori");
                    myPopupCart.addMyPopupItem(itemAddCategory);
                    if (mTransaction.getValue()>0) {
                        MyPopupItem itemAddDiscount = new MyPopupItem(Menu.FIRST, "cart_add_discount", "Diskon");
                        myPopupCart.addMyPopupItem(itemAddDiscount);
                        MyPopupItem itemAddTax = new MyPopupItem(Menu.FIRST, "cart_add_tax", "Pajak");
                        myPopupCart.addMyPopupItem(itemAddTax);
                        MyPopupItem itemAddShipping = new MyPopupItem(Menu.FIRST, "cart_add_shipping", "Pengiriman");
                        myPopupCart.addMyPopupItem(itemAddShipping);
                    }
                    MyPopupItem itemNewProduct = new MyPopupItem(Menu.FIRST, "cart_new_product", "Tambah Produk");
                    myPopupCart.addMyPopupItem(itemNewProduct);
                    MyPopupItem itemAddBarcode = new MyPopupItem(Menu.FIRST, "cart_add_barcode", "Scan Camera Barcode");
                    myPopupCart.addMyPopupItem(itemAddBarcode);
                    myPopupCart.show(view);
                }
            }
        });

        // Note and supplier address editing are offered whatever the status, unlike the cart and
        // supplier popups, which are blocked once the status is "OK".
        final MyPopup myPopupEdit = new MyPopup(mContext);
        myPopupEdit.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int position, int actionId) {
                String value = source.getMyPopupItem(position).getValue();
                if (value.equals("edit_note")) {
                    new TransactionBuyNoteForm(mContext).edit(mTransaction, new TransactionBuyNoteForm.OnNote() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
                if (value.equals("edit_address")) {
                    new TransactionBuyShippingAddressForm(mContext).edit(mTransaction, new TransactionBuyShippingAddressForm.OnShipping() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
            }
        });
        ImageButton buttonEdit = findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopupEdit.clear();
                MyPopupItem itemUpdateNote = new MyPopupItem(Menu.FIRST, "edit_note", "Edit Catatan Transaksi");
                myPopupEdit.addMyPopupItem(itemUpdateNote);
                MyPopupItem itemUpdateShippingAddress = new MyPopupItem(Menu.FIRST, "edit_address", "Edit Alamat Supplier");
                myPopupEdit.addMyPopupItem(itemUpdateShippingAddress);
                myPopupEdit.show(view);
            }
        });

        final MyPopup myPopupShare = new MyPopup(mContext);
        myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int position, int actionId) {
                String value = source.getMyPopupItem(position).getValue();
                // Every share action needs a transaction value above zero. With an empty cart the
                // user only sees a toast, so no receipt, PDF or email is produced from an empty
                // order.
                if (mTransaction.getValue()>0) {
                    if (value.equals("print_receipt")) {
                        printReceipt();
                    }
                    if (value.equals("po_pdf")) {
                        transactionPOPdf();
                    }
                    if (value.equals("po_email")) {
                        transactionPOEmail();
                    }
                    if (value.equals("digital_receipt")) {
                        // The digital receipt form gets the current cart list directly rather than
                        // reading it back from preferences as printReceipt does.
                        new DigitalReceiptForm(mContext).open(mTransaction, mCartList, new DigitalReceiptForm.OnStruk() {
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
        ImageButton buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopupShare.clear();
                MyPopupItem itemPrintReceipt = new MyPopupItem(Menu.FIRST, "print_receipt", "Print Struk");
                myPopupShare.addMyPopupItem(itemPrintReceipt);
                MyPopupItem itemDigitalReceipt = new MyPopupItem(Menu.FIRST, "digital_receipt", "Nota Digital");
                myPopupShare.addMyPopupItem(itemDigitalReceipt);
                MyPopupItem itemPOPdf = new MyPopupItem(Menu.FIRST, "po_pdf", "Purchase Order PDF");
                myPopupShare.addMyPopupItem(itemPOPdf);
                MyPopupItem itemPOEmail = new MyPopupItem(Menu.FIRST, "po_email", "Purchase Order Email");
                myPopupShare.addMyPopupItem(itemPOEmail);
                myPopupShare.show(view);
            }
        });

        // Report popup. Each list page returns a chosen transaction, whose uxid is loaded through
        // transactionOpen(String) and replaces the transaction on screen.
        final MyPopup myPopupReport = new MyPopup(mContext);
        myPopupReport.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int position, int actionId) {
                String value = source.getMyPopupItem(position).getValue();
                if (value.equals("buy_transaction_draft")) {
                    new BuyDataDraftPage(mContext).open(new BuyDataDraftPage.OnSelect() {
                        @Override
                        public void onClick(Transaction result) {
                            transactionOpen(result.getUxid());
                        }
                    });
                }
                if (value.equals("buy_transaction_ok")) {
                    new BuyDataOkPage(mContext).open(new BuyDataOkPage.OnSelect() {
                        @Override
                        public void onClick(Transaction result) {
                            transactionOpen(result.getUxid());
                        }
                    });
                }
                if (value.equals("buy_transaction_ok_supplier")) {
                    // The supplier report needs two steps: pick the supplier, then pick one of its
                    // transactions from the filtered page.
                    new SupplierSelectModal(mContext).open(new SupplierSelectModal.OnSelect() {
                        @Override
                        public void onClick(Supplier result) {
                            new BuyDataOkBySupplierPage(mContext).open(result, new BuyDataOkBySupplierPage.OnSelect() {
                                @Override
                                public void onClick(Transaction result) {
                                    transactionOpen(result.getUxid());
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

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
                MyPopupItem itemPage1 = new MyPopupItem(Menu.FIRST, "buy_transaction_draft", "Data Antrian");
                myPopupReport.addMyPopupItem(itemPage1);
                MyPopupItem itemPage2 = new MyPopupItem(Menu.FIRST, "buy_transaction_ok", "Data Transaksi");
                myPopupReport.addMyPopupItem(itemPage2);
                MyPopupItem itemPage3 = new MyPopupItem(Menu.FIRST, "buy_transaction_ok_supplier", "Data Transaksi Supplier");
                myPopupReport.addMyPopupItem(itemPage3);
                myPopupReport.show(view);
            }
        });

        final MyPopup myPopupSave = new MyPopup(mContext);
        myPopupSave.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int position, int actionId) {
                String value = source.getMyPopupItem(position).getValue();
                // Save actions also need a value above zero, so an empty cart cannot be queued or
                // paid.
                if (mTransaction.getValue()>0) {
                    if (value.equals("cash")) {
                        paymentByCashSave();
                    }
                    if (value.equals("pending")) {
                        // Credit payment needs a supplier. Without one, only the supplier picker
                        // opens and the chosen supplier is set, so the user must pick the credit
                        // option again afterwards to pay.
                        if (!TextUtils.isEmpty(mTransaction.getSupplierUxid())) {
                            paymentByPendingSave();
                        } else {
                            new SupplierSelectModal(mContext).open(new SupplierSelectModal.OnSelect() {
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
                    if (value.equals("draft")) {
                        // Saving to the queue goes through a form that returns the refreshed
                        // transaction and cart list, like the other edit forms.
                        new TransactionBuyDraftForm(mContext).open(mTransaction, new TransactionBuyDraftForm.OnDraft() {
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
                    Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Separate popup for a transaction with status "OK", which offers nothing but closing it.
        final MyPopup myPopupClose = new MyPopup(mContext);
        myPopupClose.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int position, int actionId) {
                String value = source.getMyPopupItem(position).getValue();
                if (value.equals("close")) {
                    transactionClose();
                }
            }
        });
        ImageButton buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save button's menu depends on status: a transaction with status "OK" can
                // only be closed, any other offers saving to the queue or paying on credit. Cash
                // payment is reached through buttonPay or the hardware keys instead.
                if (mTransaction.getStatus().equals("OK")) {
                    myPopupClose.clear();
                    MyPopupItem itemDraft = new MyPopupItem(Menu.FIRST, "close", "Tutup Transaksi");
                    myPopupClose.addMyPopupItem(itemDraft);
                    myPopupClose.show(view);
                } else {
                    myPopupSave.clear();
                    MyPopupItem itemDraft = new MyPopupItem(Menu.FIRST, "draft", "Simpan ke Antrian");
                    myPopupSave.addMyPopupItem(itemDraft);
                    MyPopupItem itemPending = new MyPopupItem(Menu.FIRST, "pending", "Bayar Secara Kredit");
                    myPopupSave.addMyPopupItem(itemPending);
                    myPopupSave.show(view);
                }
            }
        });

        listView = findViewById(R.id.listView);
        // The adapter starts with its own empty list. updateView fills it later rather than
        // binding mCartList directly, so the synthetic summary rows can be mixed in.
        buyCartAdapter = new BuyCartAdapter(mContext, R.layout.sika_a_cart_adapter, new LinkedList<Cart>());
        listView.setAdapter(buyCartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item can be a real cart line or a synthetic tax, shipping or discount
                // row, and option() tells them apart by product type. Taps do nothing once the
                // status is "OK".
                final Cart cart = buyCartAdapter.getItem(position);
                if (!mTransaction.getStatus().equals("OK")) {
                    option(cart);
                }
            }
        });

        buttonClose = findViewById(R.id.buttonClose);
        // The label of this button is set by updateView to close, cancel or refresh, but the click
        // always goes through transactionClose, which picks the confirm prompt from the same
        // state.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transactionClose();
            }
        });
        buttonPay = findViewById(R.id.buttonPay);
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same guard as the hardware pay keys: a value above zero and a status other
                // than "OK".
                if (mTransaction.getValue()>0 && !mTransaction.getStatus().equals("OK")) {
                    paymentByCashSave();
                }
            }
        });
        // Hidden at start. updateView shows it only while an unfinished transaction has a total
        // above zero.
        buttonPay.setVisibility(View.GONE);

        transactionOpen();
    }

    /**
     * Loads one stored transaction by its uxid, as picked from the report pages, and makes it the
     * transaction on screen. Unlike the no-argument overload it neither reads the cache nor
     * refreshes the account details afterwards.
     */
    public void transactionOpen(String transactionUxid) {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionUxid);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/transaction_open/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The spinner is shown only once isReady is true, meaning after the first load has
                // finished.
                if (isReady) progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // isReady is set before parsing, so a reply that fails to parse still counts as
                // the first load and lets onResume reload later.
                isReady = true;
                progressView.setVisibility(View.GONE);
                // The body is decoded with the platform default charset. It must be a JSON object
                // whose "transaction" and "cart_list" values are read as strings and parsed again
                // by the model constructors.
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    // Cart lines keep the server's order. An empty array gives an empty list,
                    // which still reaches updateView and clears the screen list.
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isReady = true;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the last cached transaction at once, then asks the server for the current open
     * transaction, and after a successful reply refreshes the account details. onCreate and every
     * later onResume call it, so the screen is refilled whenever it comes back to the front.
     */
    public void transactionOpen() {
        // ANTRIAN SEMENTARA
        String jsonTransaction = appPreferences.getString("transaction_buy_open_temp", "");
        // The cache is written by updateView, so this restores whatever was last on screen, even
        // from a previous run of the activity. Going through updateView also rewrites the same
        // cache and re-checks the stored login.
        if (!TextUtils.isEmpty(jsonTransaction)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonTransaction);
                String transactionObject = jsonObject.getString("transaction");
                Transaction transaction = new Transaction(transactionObject);

                String cartListArray = jsonObject.getString("cart_list");
                JSONArray jsonArray = new JSONArray(cartListArray);
                LinkedList<Cart> cartList = new LinkedList<Cart>();
                if (jsonArray.length()>0) {
                    for (int x=0; x<jsonArray.length(); x++) {
                        String productObject = jsonArray.getString(x);
                        cartList.add(new Cart(productObject));
                    }
                }
                updateView(transaction, cartList);
            } catch (JSONException e) {}
        }
        // ANTRIAN SEMENTARA

        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/transaction_load/";
        // This request sends no parameters. Which transaction comes back is decided by the server
        // from the session cookie in the shared cookie store.
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (isReady) progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isReady = true;
                progressView.setVisibility(View.GONE);
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
                // Sits outside the try block, so the account refresh runs after every successful
                // reply, even one that fails to parse. A failed request skips it.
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
     * Picks the prompt from the transaction state. A transaction with status "OK" closes without
     * asking, one with a total above zero asks "Batalkan Transaksi ?", and any other asks "Refresh
     * Transaksi ?". For example a draft with total 0 shows the refresh prompt, and YA still calls
     * transactionCloseCall.
     */
    public void transactionClose() {
        if (mTransaction.getStatus().equals("OK")) {
            transactionCloseCall();
        } else if (mTransaction.getTotal()>0) {
            final Confirm confirm = new Confirm(mContext);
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
            final Confirm confirm = new Confirm(mContext);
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
    /**
     * Posts the close request with no parameters and shows whatever transaction the reply holds.
     * Callers include the close button and keys, the end of both payment flows, and
     * transactionClose after its confirmation.
     */
    public void transactionCloseCall() {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/transaction_close/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds a product by uxid, then looks for the returned cart line with that product uxid so its
     * edit form can open. Once the edit is answered, the product picker reopens, limited to
     * categoryName when it is not empty, which makes a pick, edit, pick loop that ends when the
     * user leaves the picker.
     */
    public void cartAddProduct(Product chosen, final String categoryName) {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("product_uxid", chosen.getUxid());

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/cart_add_product/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        String transactionObject = jsonObject.getString("transaction");
                        Transaction transaction = new Transaction(transactionObject);

                        String cartListArray = jsonObject.getString("cart_list");
                        JSONArray jsonArray = new JSONArray(cartListArray);
                        LinkedList<Cart> cartList = new LinkedList<Cart>();
                        // When several returned lines carry the chosen product uxid, the last one
                        // in the array is the one edited.
                        Cart thisCart = null;
                        if (jsonArray.length() > 0) {
                            for (int x = 0; x < jsonArray.length(); x++) {
                                String productObject = jsonArray.getString(x);
                                Cart cart = new Cart(productObject);
                                cartList.add(cart);
                                if (cart.getProductUxid().equals(chosen.getUxid())) {
                                    thisCart = cart;
                                }
                            }
                        }
                        // The edit form opens, but updateView below still runs at once, so the new
                        // line is on screen while the form is showing. The form's own reply
                        // refreshes the view a second time.
                        if (thisCart != null) {
                            new BuyCartEditForm(mContext).open(thisCart, new BuyCartEditForm.OnEdit() {
                                @Override
                                public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                    updateView(transaction, cartList);
                                    if (!TextUtils.isEmpty(categoryName)) {
                                        new ProductForBuySelectModal(mContext).open(categoryName, new ProductForBuySelectModal.OnSelect() {
                                            @Override
                                            public void onClick(Product result) {
                                                cartAddProduct(result, categoryName);
                                            }
                                        });
                                    } else {
                                        new ProductForBuySelectModal(mContext).open(new ProductForBuySelectModal.OnSelect() {
                                            @Override
                                            public void onClick(Product result) {
                                                cartAddProduct(result, "");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        updateView(transaction, cartList);

                    } catch (JSONException e) {}

                    String message = jsonObject.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds a product by scanned code from the camera scanner. A successful reply opens the next
     * scan after a one-second delay, either at once or after the edit form, so scanning runs in a
     * loop.
     */
    public void cartAddBarcode(final String barcode) {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("product_code", barcode);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/cart_add_barcode/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "message" is optional. Its toast appears only when the key is present, and
                    // an absent key does not stop the rest of the reply from being handled.
                    try {
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {}

                    try {
                        String error = jsonObject.getString("error");
                        // For "NOT_FOUND" an error sound plays and the user is asked whether to
                        // search the product library. YA runs libProductInfo with extBarcode true,
                        // so a product created from the library is added without the camera loop.
                        // TIDAK reopens the scanner after one second.
                        if (error.equals("NOT_FOUND")) {
                            playError();
                            final Confirm confirm = new Confirm(mContext);
                            confirm.open("YA", "TIDAK", "Barcode tidak ditemukan, Cari di Pustaka Produk ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    libProductInfo(barcode, true);
                                }

                                @Override
                                public void onNo() {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new BarcodeScanner(mContext).open("BuyActivity", new BarcodeScanner.OnScan() {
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
                    } catch (JSONException e) {}

                    // Parsing goes on after the error check. A reply without "transaction" ends in
                    // the catch, leaving the view and the scan loop as they were apart from the
                    // dialog above.
                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    Cart thisCart = null;
                    // Read from the login detail at reply time, so a change saved by
                    // loginAccountDetail applies to the next scan without reopening the screen.
                    boolean editAfterScan = loginDetail.getEditAfterScan();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            Cart cart = new Cart(productObject);
                            cartList.add(cart);
                            // The code is compared exactly with the scanned text. The ok sound
                            // plays once for each matching line, and the last match is the one
                            // that gets edited.
                            if (cart.getProductCode().equals(barcode)) {
                                playOk();
                                thisCart = cart;
                            }
                        }
                    }
                    // With editAfterScan on, the next camera scan waits until the edit form
                    // replies. If no line matched the code, no form opens and the loop stops here.
                    if (editAfterScan) {
                        if (thisCart !=null) {
                            new BuyCartEditForm(mContext).open(thisCart, new BuyCartEditForm.OnEdit() {
                                @Override
                                public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                    updateView(transaction, cartList);
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new BarcodeScanner(mContext).open("BuyActivity", new BarcodeScanner.OnScan() {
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
                    updateView(transaction, cartList);
                    // With editAfterScan off, the scanner reopens one second after any reply that
                    // got this far, whether or not a line matched. The delay gives the previous
                    // scanner view time to close first.
                    if (editAfterScan==false) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new BarcodeScanner(mContext).open("BuyActivity", new BarcodeScanner.OnScan() {
                                    @Override
                                    public void onComplete(String result) {
                                        cartAddBarcode(result);
                                    }
                                });
                            }
                        }, 1000);
                    }
                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds by code for the hardware scanner and for products just created in a form. It matches
     * the camera route but never reopens the scanner, and it first toasts the raw code so the user
     * can see what was read.
     */
    public void cartAddExtBarcode(final String barcode) {
        Toast.makeText(mContext, barcode, Toast.LENGTH_LONG).show();
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("product_code", barcode);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/cart_add_barcode/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {}

                    try {
                        String error = jsonObject.getString("error");
                        if (error.equals("NOT_FOUND")) {
                            playError();
                            final Confirm confirm = new Confirm(mContext);
                            // Unlike the camera route, TIDAK here just closes the dialog, because
                            // there is no scan loop to resume.
                            confirm.open("YA", "TIDAK", "Barcode tidak ditemukan, Cari di Pustaka Produk ?", new Confirm.OnConfirm() {
                                @Override
                                public void onYes() {
                                    libProductInfo(barcode, true);
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                        }
                    } catch (JSONException e) {}

                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    Cart thisCart = null;
                    boolean editAfterScan = loginDetail.getEditAfterScan();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            Cart cart = new Cart(productObject);
                            cartList.add(cart);
                            if (cart.getProductCode().equals(barcode)) {
                                playOk();
                                thisCart = cart;
                            }
                        }
                    }
                    // The edit form, when the login enables it and a line matched, only refreshes
                    // the view. No follow-up scan is scheduled.
                    if (editAfterScan) {
                        if (thisCart !=null) {
                            new BuyCartEditForm(mContext).open(thisCart, new BuyCartEditForm.OnEdit() {
                                @Override
                                public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                    updateView(transaction, cartList);
                                }
                            });
                        }
                    }
                    updateView(transaction, cartList);
                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Deletes one cart line by its cart uxid, not its product uxid. option() calls it only for
     * real product lines, after a confirmation, and the reply refreshes the view.
     */
    public void cartDelete(final Cart cart) {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("cart_uxid", cart.getUxid());

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/cart_delete/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Attaches a supplier by uxid. It is reached from the supplier popup, from the credit-payment
     * guard and from the Insert and Ctrl-Right keys.
     */
    public void supplierSet(Supplier chosen) {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("supplier_uxid", chosen.getUxid());

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/supplier_set/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes the supplier from the open transaction. The server decides which transaction from
     * the session cookie, since no parameters are sent.
     */
    public void supplierClear() {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/supplier_clear/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cash payment flow. The cash form returns the paid transaction, the view is refreshed, and
     * then the change form opens. From there the user can print a receipt or finish, and finishing
     * closes the transaction on the server.
     */
    private void paymentByCashSave() {
        new BuyPaymentByCashForm(mContext).open(mTransaction, new BuyPaymentByCashForm.OnUpdate() {
            @Override
            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                updateView(transaction, cartList);
                // mTransaction is read after updateView has replaced it, so the change form works
                // on the transaction the payment form returned rather than the one from before
                // payment.
                new BuyPaymentChangeForm(mContext).open(mTransaction, new BuyPaymentChangeForm.OnForm() {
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
     * Credit payment follows the same steps as the cash flow with a different first form. The save
     * popup calls it only when a supplier uxid is set.
     */
    private void paymentByPendingSave() {
        new BuyPaymentByPendingForm(mContext).open(mTransaction, new BuyPaymentByPendingForm.OnPay() {
            @Override
            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                updateView(transaction, cartList);
                new BuyPaymentChangeForm(mContext).open(mTransaction, new BuyPaymentChangeForm.OnForm() {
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
     * Removes the transaction-level discount. It is reached from the synthetic discount row's
     * delete option, after confirmation.
     */
    public void transactionDiscountDelete() {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/discount_delete/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Removes the transaction tax. It is reached only from the synthetic tax row's delete option.
     */
    public void transactionTaxDelete() {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/tax_delete/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Removes the shipping cost, reached from the synthetic shipping row's delete option. All
     * three delete calls send no parameters and rely on the session cookie.
     */
    public void transactionShippingDelete() {
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/buy/shipping_cost_delete/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressView.setVisibility(View.GONE);

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String transactionObject = jsonObject.getString("transaction");
                    Transaction transaction = new Transaction(transactionObject);

                    String cartListArray = jsonObject.getString("cart_list");
                    JSONArray jsonArray = new JSONArray(cartListArray);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if (jsonArray.length()>0) {
                        for (int x=0; x<jsonArray.length(); x++) {
                            String productObject = jsonArray.getString(x);
                            cartList.add(new Cart(productObject));
                        }
                    }
                    updateView(transaction, cartList);

                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Central refresh. It stores the new state, rebuilds the list with summary rows, writes the
     * cache, sets the bottom buttons from status and total, checks that a login is still stored,
     * and scrolls to the last row. Every server reply and form result passes through here.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList) {
        mTransaction = transaction;
        mCartList = cartList;

        // The adapter is cleared before refilling. Otherwise each refresh would append another
        // copy of every row.
        buyCartAdapter.clear();

        txtTransactionStaf.setText(mTransaction.getWorkerRealname());
        txtTransactionNumber.setText(mTransaction.getNumber());
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        txtTransactionSupplierRealname.setText(mTransaction.getSupplierRealname());

        // Only real cart lines go into the cached JSON. The summary rows added below are rebuilt
        // from the transaction's own fields on each refresh, so caching them would show them twice
        // after a restore.
        JSONArray jsonArrayCart = new JSONArray();
        for(int a=0; a<mCartList.size(); a++) {
            Cart cart = mCartList.get(a);
            buyCartAdapter.add(cart);
            jsonArrayCart.put(cart.toJSON());
        }

        // Summary rows are appended in the order tax, shipping, discount, each only when its
        // amount is above zero. Their product types "TAX", "SHIPPING" and "DSC" are what option()
        // uses to send edits and deletes to the transaction forms instead of the cart form.
        if (mTransaction.getTaxValue()>0) {
            Cart cartTax = new Cart();
            cartTax.setProductType("TAX");
            cartTax.setProductName("Pajak "+StringFunc.toRupiah(mTransaction.getTaxPercent())+"%");
            cartTax.setBaseTotal(mTransaction.getTaxValue());
            buyCartAdapter.add(cartTax);
        }
        if (mTransaction.getShippingCost()>0) {
            Cart cartShippingCost = new Cart();
            cartShippingCost.setProductType("SHIPPING");
            cartShippingCost.setProductName(mTransaction.getShippingDetail());
            cartShippingCost.setBaseTotal(mTransaction.getShippingCost());
            buyCartAdapter.add(cartShippingCost);
        }
        if (mTransaction.getDiscountValue()>0) {
            Cart cartDiscount = new Cart();
            cartDiscount.setProductType("DSC");
            cartDiscount.setProductName("Diskon");
            // For a percentage discount of 10 the label becomes "Diskon 10%". Any other type keeps
            // the plain "Diskon" label. Either way the row shows the discount's money value from
            // getDiscountPriceValue.
            if (mTransaction.getDiscountType().equals("PERCENTAGE")) {
                cartDiscount.setProductName("Diskon " + StringFunc.toRupiah(mTransaction.getDiscountValue()) + "%");
            }
            cartDiscount.setBaseTotal(mTransaction.getDiscountPriceValue());
            buyCartAdapter.add(cartDiscount);
        }

        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));

        // ANTRIAN SEMENTARA
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transaction", mTransaction.toJSON());
            jsonObject.put("cart_list", jsonArrayCart);
        } catch (JSONException e) {}
        // Saved on every refresh, so transactionOpen can draw the last state at once on the next
        // start, before the server replies.
        appPreferences.saveString("transaction_buy_open_temp", jsonObject.toString());
        // ANTRIAN SEMENTARA

        if (mTransaction.getStatus().equals("OK")) {
            buttonClose.setText("TUTUP");
            buttonPay.setVisibility(View.GONE);
        } else if (mTransaction.getTotal()>0) {
            buttonClose.setText("BATAL");
            buttonPay.setVisibility(View.VISIBLE);
        } else {
            buttonClose.setText("REFRESH");
            buttonPay.setVisibility(View.GONE);
        }

        // "false" is both the default and the value loginAccountDetail writes when the server
        // rejects the session. In either case the screen ends here.
        String baseAccount = appPreferences.getString("login_detail", "false");
        if (!baseAccount.equals("false")) {
            loginDetail = new LoginDetail(baseAccount);
        } else {
            finish();
        }
        // Scrolls to the adapter count, past the last index, so the newest lines and the summary
        // rows come into view.
        listView.smoothScrollToPosition(buyCartAdapter.getCount());
    }


    /**
     * Bottom sheet for one list row, titled with the row's name. Edit and delete are sent by
     * product type: real products go to the cart edit form or cartDelete, and the synthetic rows
     * go to their transaction-level form or delete call. Any other product type does nothing.
     */
    private void option(final Cart cart) {
        new BottomSheet.Builder(this).title(cart.getProductName()).sheet(R.menu.sika_sheet_cart).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.edit) {
                    // "SERVICES", "GOODS" and "PACK" are the types treated as real cart lines.
                    // They are the only ones with a cart uxid to edit or delete.
                    if (cart.getProductType().equals("SERVICES") || cart.getProductType().equals("GOODS") || cart.getProductType().equals("PACK")) {
                        new BuyCartEditForm(mContext).open(cart, new BuyCartEditForm.OnEdit() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    } else if (cart.getProductType().equals("DSC")) {
                        new TransactionBuyDiscountForm(mContext).open(mTransaction, new TransactionBuyDiscountForm.OnDiscount() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    } else if (cart.getProductType().equals("TAX")) {
                        new TransactionBuyTaxForm(mContext).open(mTransaction, new TransactionBuyTaxForm.OnTax() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    } else if (cart.getProductType().equals("SHIPPING")) {
                        new TransactionBuyShippingCostForm(mContext).edit(mTransaction, new TransactionBuyShippingCostForm.OnShipping() {
                            @Override
                            public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                                updateView(transaction, cartList);
                            }
                        });
                    }
                } else if (which == R.id.delete) {
                    if (cart.getProductType().equals("SERVICES") || cart.getProductType().equals("GOODS") || cart.getProductType().equals("PACK")) {
                        final Confirm confirm = new Confirm(mContext);
                        // Each delete asks first, naming the product for real lines. TIDAK leaves
                        // everything as it is.
                        confirm.open("YA", "TIDAK", "Hapus produk "+cart.getProductName()+" dari daftar belanja ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                cartDelete(cart);
                            }
                            @Override
                            public void onNo() {

                            }
                        });
                    } else if (cart.getProductType().equals("DSC")) {
                        final Confirm confirm = new Confirm(mContext);
                        confirm.open("YA", "TIDAK", "Hapus diskon ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                transactionDiscountDelete();
                            }
                            @Override
                            public void onNo() {

                            }
                        });
                    } else if (cart.getProductType().equals("TAX")) {
                        final Confirm confirm = new Confirm(mContext);
                        confirm.open("YA", "TIDAK", "Hapus pajak ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                transactionTaxDelete();
                            }
                            @Override
                            public void onNo() {

                            }
                        });
                    } else if (cart.getProductType().equals("SHIPPING")) {
                        final Confirm confirm = new Confirm(mContext);
                        confirm.open("YA", "TIDAK", "Hapus biaya pengiriman ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                transactionShippingDelete();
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
        super.onStart();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }

    /**
     * Reloads the open transaction and the account details each time the screen comes back. This
     * is skipped until the first load from onCreate has returned, so the first resume does not
     * send a second request. A missing login ends the screen here too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isReady) {
            transactionOpen();
            String baseAccount = appPreferences.getString("login_detail", "false");
            if (!baseAccount.equals("false")) {
                loginDetail = new LoginDetail(baseAccount);
                loginAccountDetail();
            } else {
                finish();
            }
        }
    }

    /**
     * Passes the transaction and cart lines to the printing side through the "transaction" and
     * "cart_list" preferences, then broadcasts a PRINT/RECEIPT message. The preferences are
     * written even when the total is zero, but the broadcast goes out only for a total above zero.
     */
    public void printReceipt() {
        appPreferences.saveString("transaction", mTransaction.getString());
        JSONArray jsonArray = new JSONArray();
        for (int i=0; i<mCartList.size(); i++) {
            jsonArray.put(mCartList.get(i).toJSON());
        }
        appPreferences.saveString("cart_list", jsonArray.toString());
        if (mTransaction.getTotal()>0) {
            AppMessage appMessage = new AppMessage();
            appMessage.setType("PRINT");
            appMessage.setName("RECEIPT");
            new AppMessageSender(mContext).send(appMessage);
        } else {
            Toast.makeText(mContext, "Belum ada daftar belanja", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the stored FCM token, GPS position (default "0" each) and package name to the account
     * endpoint, and stores the returned login detail. A reply of "false" clears the stored login
     * and ends the screen, and so does any failed request, so losing the connection here also
     * closes the screen.
     */
    private void loginAccountDetail() {
        String FCMToken = appPreferences.getString("FCM_TOKEN", "");
        String GPSLatitude = appPreferences.getString("GPS_LATITUDE", "0");
        String GPSLongitude = appPreferences.getString("GPS_LONGITUDE", "0");

        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("latitude", GPSLatitude);
        params.put("longitude", GPSLongitude);
        params.put("fcm_token", FCMToken);
        params.put("app_version", 149);
        params.put("app_package", mContext.getPackageName());

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/account/account_detail/";

        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The new login detail is saved back to preferences, so updateView and onResume
                // read the refreshed flags such as editAfterScan.
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String accountDetailObject = jsonObject.getString("login_detail");
                    if (!accountDetailObject.equals("false")) {
                        loginDetail = new LoginDetail(accountDetailObject);
                        appPreferences.saveString("login_detail", loginDetail.getString());
                    } else {
                        appPreferences.saveString("login_detail", "false");
                        finish();
                    }
                } catch (JSONException e) {}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                finish();
            }
        });
    }

    /**
     * Hardware key handling. Every key-down adds its unicode character to the scan buffer, and
     * Enter sends the cleaned buffer as a barcode. Several keys also act as shortcuts: Alt-Left
     * and End close, Alt-Right and Page-Down pay cash, Search and Ctrl-Left pick a product,
     * Page-Up saves to the queue, Insert and Ctrl-Right pick a supplier. Every event is still
     * passed to super afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hardware barcode scanners type the code as key presses ending with Enter
        if (event.getAction()==KeyEvent.ACTION_DOWN) {
            // Keys without a character, and Enter itself, add their own char values too. These are
            // removed by removeNonAlphanumeric before the code is used.
            char code = (char)event.getUnicodeChar();
            barcodeScan = barcodeScan+code;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // For example, key-downs "a", "b", "1" then Enter leave the buffer as "ab1" plus
            // Enter's character. Cleaning, trimming and upper-casing turn it into "AB1", which is
            // then sent.
            barcodeScan = StringFunc.removeNonAlphanumeric(barcodeScan);
            barcodeScan = barcodeScan.trim().toUpperCase();
            if (!mTransaction.getStatus().equals("OK") && !TextUtils.isEmpty(barcodeScan)) {
                // The lock drops a second Enter within one second rather than queueing it, so two
                // quick reads of the same label do not add the item twice.
                if (!onScanBarcode) {
                    onScanBarcode = true;
                    cartAddExtBarcode(barcodeScan);
                    barcodeScan = "";
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onScanBarcode = false;
                        }
                    }, 1000);
                }
            }
            // The buffer is always emptied on Enter, even when the code was dropped, the
            // transaction has status "OK", or the cleaned text was empty. Leftover keys therefore
            // never join the next code.
            barcodeScan = "";
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT) {
            transactionClose();
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
            // Both pay shortcuts use the same guard as buttonPay: status not "OK" and a value
            // above zero.
            if (!mTransaction.getStatus().equals("OK")){
                if (mTransaction.getValue()>0) {
                    paymentByCashSave();
                }
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mTransaction.getStatus().equals("OK")) {
                new ProductForBuySelectModal(mContext).open(new ProductForBuySelectModal.OnSelect() {
                    @Override
                    public void onClick(Product result) {
                        cartAddProduct(result, "");
                    }
                });
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new ProductForBuySelectModal(mContext).open(new ProductForBuySelectModal.OnSelect() {
                    @Override
                    public void onClick(Product result) {
                        cartAddProduct(result, "");
                    }
                });
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
            transactionClose();
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue()>0) {
                    paymentByCashSave();
                }
            }
        }
        // Page-Up opens the queue form with the same value check as the save popup's queue option.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            if (!mTransaction.getStatus().equals("OK")) {
                if (mTransaction.getValue()>0) {
                    new TransactionBuyDraftForm(mContext).open(mTransaction, new TransactionBuyDraftForm.OnDraft() {
                        @Override
                        public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                            updateView(transaction, cartList);
                        }
                    });
                }
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_INSERT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new SupplierSelectModal(mContext).open(new SupplierSelectModal.OnSelect() {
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
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
            if (!mTransaction.getStatus().equals("OK")) {
                new SupplierSelectModal(mContext).open(new SupplierSelectModal.OnSelect() {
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
        // Super still receives every key, so Enter and the other keys also reach the focused view
        // as usual.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Fonts shared by every PDF this class builds, used for the outlet title, the second header
     * line and the smaller header lines.
     */
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);

    /**
     * Looks up a code in the product library. When the reply's status is "OK", the returned
     * product opens in the goods form, and once saved it is added to the cart by its code.
     * extBarcode chooses the hardware-scanner route or the camera route with its scan loop.
     */
    private void libProductInfo(final String code, final boolean extBarcode) {
        final LoadingView loadingView = new LoadingView(mContext);
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("code", code);

        String protocolHost = new AppPreferences(mContext).getString("protocolHost", "https://");
        String URL = protocolHost+"app.example/staf_api/lib/product_info/";
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadingView.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingView.hide();
                String result = new String(responseBody);
                JSONObject jsonObject;
                try {
                    // A reply that is not JSON returns here without a toast. The loading view has
                    // already been hidden above.
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String status = jsonObject.getString("status");
                    if (status.equals("OK")) {
                        String productObject = jsonObject.getString("product_info");
                        Product product = new Product(productObject);

                        new ProductGoodsForm(mContext).addFromLib(product, new ProductGoodsForm.OnProduct() {
                            @Override
                            public void onFinish(Product result) {
                                if (extBarcode) {
                                    cartAddExtBarcode(result.getCode());
                                } else {
                                    cartAddBarcode(result.getCode());
                                }
                            }
                        });
                    }
                } catch (JSONException e) {}

                // The server message is toasted whatever the status, so a failed lookup usually
                // explains itself while a success may show a note next to the form.
                try {
                    String message = jsonObject.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {}

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingView.hide();
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Writes the purchase order to "PO_" plus the transaction number plus ".pdf" in the app's
     * "pdf" folder, creating the folders when they are absent. Below API 26 it also starts a PDF
     * viewer. Below API 24 the viewer gets a file Uri, and from 24 on a FileProvider Uri under the
     * package name plus ".provider". The saved path is toasted on every API level.
     */
    private void transactionPOPdf() {
        final String filename = "PO_"+mTransaction.getNumber()+".pdf";
        AppDir appDir = new AppDir(mContext, "STAF");
        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }
        if (!appDir.dir("pdf").exists()) {
            appDir.dir("pdf").mkdir();
        }
        File externalFile = appDir.dir("pdf");
        File file = new File(externalFile, filename);
        boolean isSuccess = transactionPOSavePDF(mTransaction, mCartList, file.getAbsolutePath());
        if (isSuccess) {
            if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file), "application/vnd.ms-pdf");
                // Without an installed viewer the launch is skipped and only the path toast is
                // shown.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {}
            }
            Toast.makeText(mContext, "File PDF disimpan ke "+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same PDF and offers it through a share chooser. The supplier's email is filled in
     * as recipient and "PO_" plus the number as subject, and the file is attached with the same
     * API 24 switch between file and FileProvider Uris used for viewing.
     */
    private void transactionPOEmail() {
        final String filename = "PO_"+mTransaction.getNumber()+".pdf";
        AppDir appDir = new AppDir(mContext, "STAF");
        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }
        if (!appDir.dir("pdf").exists()) {
            appDir.dir("pdf").mkdir();
        }
        File externalFile = appDir.dir("pdf");
        File file = new File(externalFile, filename);
        boolean isSuccess = transactionPOSavePDF(mTransaction, mCartList, file.getAbsolutePath());
        if (isSuccess) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("vnd.android.cursor.dir/email");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mTransaction.getSupplierEmail() });

            if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file));
            }

            intent.putExtra(Intent.EXTRA_SUBJECT, "PO_"+mTransaction.getNumber());
            intent.putExtra(Intent.EXTRA_TEXT, "Attachment");
            startActivity(Intent.createChooser(intent,"Kirim email..."));
        }
    }

    /**
     * Builds the purchase-order PDF at filePath from the given transaction and cart list, which
     * shadow the fields of the same names. It returns true only when the document closes without
     * an exception. Any exception gives false, and both callers then do nothing further.
     */
    public boolean transactionPOSavePDF(Transaction mTransaction, LinkedList<Cart> mCartList, String filePath) {
        AppDir appDir = new AppDir(mContext, "STAF");
        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }

        // Logo and signature images are optional files in the app root folder. A missing logo
        // gives an empty cell, and a missing signature gives blank rows instead of the image.
        File fileLogo = new File(appDir.rootDir(), "logo.png");
        File fileSignature = new File(appDir.rootDir(), "signature.png");

        boolean isSuccess = false;
        try {
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(filePath));
            document.open();
            document.addTitle(loginDetail.getOtlName());
            document.addSubject(mTransaction.getNumber());
            document.addKeywords("Sample App");
            document.addAuthor("John Doe");
            document.addCreator("Example Labs");

            Paragraph paragraph = new Paragraph();
            // One paragraph holding a single blank line is reused as a vertical spacer between the
            // tables below.
            addEmptyLine(paragraph, 1);

            // HEADER
            PdfPTable tableHeader = new PdfPTable(5);
            tableHeader.setWidthPercentage(100);
            tableHeader.setSpacingBefore(0f);
            tableHeader.setSpacingAfter(0f);
            tableHeader.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCell(loginDetail.getDocumentHeader1(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));
            tableHeader.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCell(loginDetail.getDocumentHeader2(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, subFont));
            tableHeader.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCellLogo(fileLogo, 1, 4, 7, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCell(loginDetail.getDocumentHeader3(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));
            tableHeader.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCell(loginDetail.getDocumentHeader4(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));
            tableHeader.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCell(" ", 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCell("PURCHASE ORDER", 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));
            tableHeader.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableHeader.addCell(createCell(" ", 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

            // SUPPLIER/ NUMBER/ DATE
            PdfPTable tableTo = new PdfPTable(5);
            tableTo.setWidthPercentage(100);
            tableTo.setSpacingBefore(0f);
            tableTo.setSpacingAfter(0f);
            tableTo.addCell(createCell("Kepada :", 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableTo.addCell(createCell("Nomor :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableTo.addCell(createCell(mTransaction.getNumber(), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            tableTo.addCell(createCell(mTransaction.getSupplierRealname()+" "+mTransaction.getSupplierCompany(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableTo.addCell(createCell("Tanggal :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableTo.addCell(createCell(TimeFunc.getDate(mTransaction.getTimestamp()), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            tableTo.addCell(createCell(mTransaction.getSupplierAddress1(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            tableTo.addCell(createCell(" ", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableTo.addCell(createCell(" ", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            tableTo.addCell(createCell(mTransaction.getSupplierAddress2(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            tableTo.addCell(createCell(" ", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            tableTo.addCell(createCell(" ", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            // Address lines three to five are added only when not empty, and each spans all five
            // columns.
            if (!TextUtils.isEmpty(mTransaction.getSupplierAddress3())) {
                tableTo.addCell(createCell(mTransaction.getSupplierAddress3(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(mTransaction.getSupplierAddress4())) {
                tableTo.addCell(createCell(mTransaction.getSupplierAddress4(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(mTransaction.getSupplierAddress5())) {
                tableTo.addCell(createCell(mTransaction.getSupplierAddress5(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            tableTo.setWidths(new float[] { 10, 10, 15, 15, 20 });

            // LETTER 1
            PdfPTable tableLetter1 = new PdfPTable(5);
            tableLetter1.setWidthPercentage(100);
            tableLetter1.setSpacingBefore(0f);
            tableLetter1.setSpacingAfter(0f);
            // The opening letter text fills a single full-width cell. It reaches the document only
            // when getLetter1 is not empty.
            tableLetter1.addCell(createCell(mTransaction.getLetter1(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10)));
            tableLetter1.setWidths(new float[] { 20, 10, 10, 10, 10 });

            // CART LIST
            PdfPTable tableCart = new PdfPTable(5);
            tableCart.setWidthPercentage(100);
            tableCart.setSpacingBefore(0f);
            tableCart.setSpacingAfter(0f);
            tableCart.addCell(createCell("NO", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
            tableCart.addCell(createCell("KETERANGAN", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
            tableCart.addCell(createCell("JML", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
            tableCart.addCell(createCell("HARGA", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
            tableCart.addCell(createCell("TOTAL", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
            tableCart.setHeaderRows(1);
            if (mCartList.size()>0) {
                double totalAmount = 0;
                for (int x=0; x<mCartList.size(); x++) {
                    Cart cart = mCartList.get(x);
                    tableCart.addCell(createCell((x+1)+".", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    String addNote="";
                    if (!TextUtils.isEmpty(cart.getNote())) {
                        addNote = " "+cart.getNote();
                    }
                    String addDiscount="";
                    double discount = cart.getDiscountValue();
                    // A percentage discount of 5 reads " diskon 5%". Any other type with 5000
                    // reads " diskon " with the amount formatted by toRupiah. A zero discount adds
                    // nothing.
                    if (cart.getDiscountType().equals("PERCENTAGE")) {
                        if (discount>0) {
                            addDiscount = " diskon "+StringFunc.toRupiah(discount)+"%";
                        }
                    } else {
                        if (discount>0) {
                            addDiscount = " diskon "+StringFunc.toRupiah(discount);
                        }
                    }
                    tableCart.addCell(createCell(cart.getProductName()+addNote+addDiscount, 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    tableCart.addCell(createCell(StringFunc.toRupiah(cart.getAmount())+" "+cart.getProductUnit(), 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    tableCart.addCell(createCell(StringFunc.toRupiah(cart.getProductBasePrice()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    tableCart.addCell(createCell(StringFunc.toRupiah(cart.getBaseTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));

                    totalAmount = StringFunc.diTambah(totalAmount, cart.getAmount());
                }
            }

            // With any tax, shipping or discount, a SUB TOTAL row shows getValue, then a row for
            // each amount that is set, then a GRAND TOTAL row with getTotal. Without any of them,
            // a single GRAND TOTAL row shows getTotal.
            if (mTransaction.getTaxValue()>0 || mTransaction.getShippingCost()>0 || mTransaction.getDiscountValue()>0) {
                tableCart.addCell(createCell("SUB TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                tableCart.addCell(createCell(StringFunc.toRupiah(mTransaction.getValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            } else {
                tableCart.addCell(createCell("GRAND TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                tableCart.addCell(createCell(StringFunc.toRupiah(mTransaction.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            if (mTransaction.getTaxValue()>0) {
                tableCart.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                tableCart.addCell(createCell("Pajak "+StringFunc.toRupiah(mTransaction.getTaxPercent())+"%", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                tableCart.addCell(createCell(StringFunc.toRupiah(mTransaction.getTaxValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
            }
            if (mTransaction.getDiscountValue()>0) {
                // The label depends only on size: a discount value below 100 is labelled as a
                // percent, so 10 reads "Diskon 10%", while 15000 reads "Diskon ". Both rows show
                // the money value from getDiscountPriceValue.
                if (mTransaction.getDiscountValue()<100) {
                    tableCart.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    tableCart.addCell(createCell("Diskon " + StringFunc.toRupiah(mTransaction.getDiscountValue()) + "%", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    tableCart.addCell(createCell(StringFunc.toRupiah(mTransaction.getDiscountPriceValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                } else {
                    tableCart.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    tableCart.addCell(createCell("Diskon ", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    tableCart.addCell(createCell(StringFunc.toRupiah(mTransaction.getDiscountPriceValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                }
            }
            if (mTransaction.getShippingCost()>0) {
                tableCart.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                tableCart.addCell(createCell(mTransaction.getShippingDetail(), 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                tableCart.addCell(createCell(StringFunc.toRupiah(mTransaction.getShippingCost()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
            }
            if (mTransaction.getTaxValue()>0 || mTransaction.getShippingCost()>0 || mTransaction.getDiscountValue()>0) {
                tableCart.addCell(createCell("GRAND TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                tableCart.addCell(createCell(StringFunc.toRupiah(mTransaction.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            tableCart.setWidths(new float[] { 10, 30, 10, 15, 15 });

            // LETTER 2
            PdfPTable tableLetter2 = new PdfPTable(5);
            tableLetter2.setWidthPercentage(100);
            tableLetter2.setSpacingBefore(0f);
            tableLetter2.setSpacingAfter(0f);
            tableLetter2.addCell(createCell(mTransaction.getLetter2(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10)));
            tableLetter2.setWidths(new float[] { 20, 10, 10, 10, 10 });

            // SIGNATURE
            PdfPTable tableSignature = new PdfPTable(5);
            tableSignature.setWidthPercentage(100);
            tableSignature.setSpacingBefore(0f);
            tableSignature.setSpacingAfter(0f);
            tableSignature.addCell(createCell(" ", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            tableSignature.addCell(createCell("Hormat Kami,", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            if (fileSignature.exists()) {
                tableSignature.addCell(createCell(" ", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCellSignature(fileSignature, 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            } else {
                tableSignature.addCell(createCell(" ", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                tableSignature.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            }
            tableSignature.addCell(createCell(" ", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            tableSignature.addCell(createCell(loginDetail.getOtlOwner(), 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            tableSignature.setWidths(new float[] { 10, 10, 10, 15, 25 });

            // Order of the document: spacer, header, recipient, spacer, optional opening letter
            // with spacer, items, spacer, optional closing letter with spacer, signature, two
            // spacers.
            document.add(paragraph);
            document.add(tableHeader);
            document.add(tableTo);
            document.add(paragraph);
            if (!TextUtils.isEmpty(mTransaction.getLetter1())) {
                document.add(tableLetter1);
                document.add(paragraph);
            }
            document.add(tableCart);
            document.add(paragraph);
            if (!TextUtils.isEmpty(mTransaction.getLetter2())) {
                document.add(tableLetter2);
                document.add(paragraph);
            }
            document.add(tableSignature);
            document.add(paragraph);
            document.add(paragraph);

            // Closing the document finishes the file, so isSuccess is set only after close
            // returns.
            document.close();
            isSuccess = true;
        } catch (Exception e)  {}

        return isSuccess;
    }

    /**
     * Text cell with the given span, border and horizontal alignment. Every cell in the PDF tables
     * is built here except the two image cells.
     */
    private PdfPCell createCell(String mText, int mColSpan, int mRowSpan, int mAlign, int mBorder, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(mText, font));
        cell.setColspan(mColSpan);
        cell.setRowspan(mRowSpan);
        cell.setBorder(mBorder);
        cell.setHorizontalAlignment(mAlign);
        return cell;
    }

    /**
     * Image cell for the logo. When the file cannot be read, an empty text cell with the same
     * spans is returned instead, so the table keeps the same shape. The chunk's negative y offset
     * moves the image down within its line.
     */
    private PdfPCell createCellLogo(File fileLogo, int mColSpan, int mRowSpan, int mAlign, int mBorder, Font font) {
        Image img = null;
        try {
            img = Image.getInstance(fileLogo.getAbsolutePath());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (img!=null) {
            img.setAlignment(Image.MIDDLE);
            img.scaleAbsoluteHeight(20);
            img.scaleAbsoluteWidth(20);
            img.scalePercent(100);
            Chunk chunk = new Chunk(img, 0, -45);
            PdfPCell cell = new PdfPCell(new Phrase(chunk));
            cell.setColspan(mColSpan);
            cell.setRowspan(mRowSpan);
            cell.setBorder(mBorder);
            cell.setHorizontalAlignment(mAlign);
            return cell;
        } else {
            PdfPCell cell = new PdfPCell(new Phrase("", font));
            cell.setColspan(mColSpan);
            cell.setRowspan(mRowSpan);
            cell.setBorder(mBorder);
            cell.setHorizontalAlignment(mAlign);
            return cell;
        }

    }

    /**
     * Same as the logo cell for the signature image, with a larger absolute size and text-wrap
     * alignment. The empty fallback keeps the signature row's column count.
     */
    private PdfPCell createCellSignature(File fileSignature, int mColSpan, int mRowSpan, int mAlign, int mBorder, Font font) {
        Image img = null;
        try {
            img = Image.getInstance(fileSignature.getAbsolutePath());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (img!=null) {
            img.setAlignment(Image.MIDDLE | Image.TEXTWRAP);
            img.scaleAbsoluteHeight(200);
            img.scaleAbsoluteWidth(200);
            img.scalePercent(100);
            Chunk chunk = new Chunk(img, 0, -45);
            PdfPCell cell = new PdfPCell(new Phrase(chunk));
            cell.setColspan(mColSpan);
            cell.setRowspan(mRowSpan);
            cell.setBorder(mBorder);
            cell.setHorizontalAlignment(mAlign);
            return cell;
        } else {
            PdfPCell cell = new PdfPCell(new Phrase("", font));
            cell.setColspan(mColSpan);
            cell.setRowspan(mRowSpan);
            cell.setBorder(mBorder);
            cell.setHorizontalAlignment(mAlign);
            return cell;
        }

    }
    /**
     * Adds number blank paragraphs to the given paragraph. With 1 it gives the single-line spacer
     * used between the PDF tables.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Plays the "ok.mp3" asset once, on a new player each call. A missing asset or a player error
     * only skips the sound, and the scan flow goes on.
     */
    private void playOk() {
        final MediaPlayer mp = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("ok.mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the "error.mp3" asset once, used when a scanned code is not found. Failures are
     * handled the same way as in playOk.
     */
    private void playError() {
        final MediaPlayer mp = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("error.mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true without inflating anything, so the toolbar shows no menu items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the default handling remains, since no items are added. The toolbar's up arrow uses
        // its own click listener set in onCreate.
        return super.onOptionsItemSelected(item);
    }

}
