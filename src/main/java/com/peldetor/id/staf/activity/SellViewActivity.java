/*
 * Shows one sales transaction loaded from the server and offers share, print, email and
 * digital-receipt actions on it. onCreate reads the transaction key from the launching intent and
 * builds the views from an empty Transaction. transactionOpen then posts that key, and its
 * callback parses the reply and hands it to updateView, which replaces mTransaction and mCartList
 * and refills the list adapter. Every action reads those two fields, so an action chosen before
 * the reply arrives works on the empty defaults. Print and share actions write the data into
 * AppPreferences and then send an AppMessage. The two email actions build a PDF with iText in the
 * app's pdf folder and pass it to an email chooser.
 */
package com.peldetor.id.staf.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.SellCartAdapter;
import com.peldetor.id.staf.controller.DigitalReceiptForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.utils.PrintUtils;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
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

public class SellViewActivity extends AppCompatActivity {

    /**
     * Title font, 18 pt bold Times, used for the first header line and for the document title row
     * (PENAWARAN HARGA or INVOICE). It is static, so every PDF built by this class shares the same
     * Font instance.
     */
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
            Font.BOLD);
    /**
     * 16 pt bold, used only for the second header line of both PDFs.
     */
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    /**
     * 12 pt bold, used for header lines three and four of both PDFs.
     */
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);

    /**
     * Created in onCreate. It also supplies the saved login record, the printer width, and the
     * keys through which transaction data is handed to the share and print receivers.
     */
    AppPreferences appPreferences;
    /**
     * Built once in onCreate from the login_detail preference string. It supplies the outlet name,
     * address and phone, the document header lines, bank accounts and owner name for the printed
     * and PDF output.
     */
    LoginDetail loginDetail;

    Context mContext;
    /**
     * Starts as an empty Transaction so the views and actions have a value before transactionOpen
     * returns. updateView replaces it with the server copy.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Holds only the carts from the server reply. The tax, discount and shipping rows that
     * updateView shows are added to the adapter alone, so prints, shares and PDFs never see them
     * through this list.
     */
    LinkedList<Cart> mCartList = new LinkedList<>();
    /**
     * Server key of the transaction to load, taken from the transaction_uxid extra. It stays empty
     * when the extra is missing, and then nothing is loaded.
     */
    String mTransactionUxid = "";

    TextView txtTransactionNumber;
    TextView txtTransactionDate;
    TextView txtTransactionCustomerRealname;
    TextView txtTransactionTotal;

    ProgressView progressView;

    /**
     * Owns the rows shown in listView. updateView clears it and refills it on each load.
     */
    SellCartAdapter sellCartAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sika_act_sell_view_activity);

        mContext = this;
        appPreferences = new AppPreferences(mContext);
        setTitle("Penjualan");

        // On API 35 and later the root content view is padded by the system bar insets at top and
        // bottom, keeping the toolbar and list clear of the status and navigation bars. Left and
        // right padding keep their current values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                v.setPadding(v.getPaddingLeft(), topInset, v.getPaddingRight(), bottomInset);
                // Returning the insets unconsumed lets child views still receive them.
                return insets;
            });
        }

        // When no login has been stored, the empty default string is passed straight to
        // LoginDetail.
        String login_detail_param = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(login_detail_param);

        //===== EXTRAS Handler
        Bundle extras = getIntent().getExtras();
        // mTransactionUxid changes from its empty default only when the bundle is non-null,
        // non-empty and holds the transaction_uxid key.
        if (extras!=null) {
            if (!extras.isEmpty()) {

                if (extras.containsKey("transaction_uxid")) {
                    mTransactionUxid = extras.getString("transaction_uxid");
                }

            }
        }

        // The toolbar becomes the action bar, so the title set above and the up arrow enabled
        // below appear on it.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is read only after setSupportActionBar, so here it returns the
        // toolbar-backed bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow only closes this screen. Nothing is saved or returned to the
                // caller.
                finish();
            }
        });

        //===== (progressView) +++++++ START
        progressView = (ProgressView) findViewById(R.id.progressView);
        //===== (progressView) ------- END
        //===== (txtTransactionNumber) +++++++ START
        txtTransactionNumber = (TextView) findViewById(R.id.txtTransactionNumber);
        // These four fields are first filled from the empty Transaction, so they show its defaults
        // until updateView writes the loaded values over them.
        txtTransactionNumber.setText(mTransaction.getNumber());
        //===== (txtTransactionNumber) ------- END
        //===== (txtTransactionDate) +++++++ START
        txtTransactionDate = (TextView) findViewById(R.id.txtTransactionDate);
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        //===== (txtTransactionDate) ------- END
        //===== (txtTransactionCustomerRealname) +++++++ START
        txtTransactionCustomerRealname = (TextView) findViewById(R.id.txtTransactionCustomerRealname);
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());
        //===== (txtTransactionCustomerRealname) ------- END
        //===== (txtTransactionTotal) +++++++ START
        txtTransactionTotal = (TextView) findViewById(R.id.txtTransactionTotal);
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));
        //===== (txtTransactionTotal) ------- END


        MyPopup myPopupShare = new MyPopup(mContext);
        // One listener serves the popup for the whole life of the activity. It dispatches on the
        // item value string, so each value tested here must match a value given to a MyPopupItem
        // in buttonShare's click listener.
        myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {

                // The tapped position is looked up on the popup itself to get the item and its
                // value string.
                MyPopupItem myPopupItem = source.getMyPopupItem(pos);
                String item_value = myPopupItem.getValue();

                // The checks are separate ifs rather than else-if. The values are all distinct, so
                // at most one action runs per tap.
                if (item_value.equals("share_transaction")) {
                    shareTransaction();
                }

                if (item_value.equals("invoice_email")) {
                    transactionInvoiceEmailPdf();
                }

                if (item_value.equals("penawaran_email")) {
                    transactionPenawaranEmailPdf();
                }

                if (item_value.equals("print_invoice")) {
                    printInvoice();
                }

                if (item_value.equals("print_shipping")) {
                    printDelivery();
                }

                if (item_value.equals("print_receipt")) {
                    printReceipt();
                }

                if (item_value.equals("print_address")) {
                    printAddress();
                }

                // Opens the in-app receipt form on the current transaction and cart list. Its
                // close callback has no body, so closing the form leaves this screen as it was.
                if (item_value.equals("digital_receipt")) {

                    DigitalReceiptForm digitalReceiptForm = new DigitalReceiptForm(mContext);
                    digitalReceiptForm.open(mTransaction, mCartList, new DigitalReceiptForm.OnStruk() {
                        @Override
                        public void onClose() {

                        }
                    });

                }

            }
        });

        ImageButton buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {

                // The popup is cleared and refilled on every tap, so items never pile up across
                // repeated opens. All items share id 1 and are told apart only by their value.
                myPopupShare.clear();
                MyPopupItem myPopupItem;

                myPopupItem = new MyPopupItem(1, "share_transaction", "Share Struk");
                myPopupShare.addMyPopupItem(myPopupItem);

                myPopupItem = new MyPopupItem(1, "print_receipt", "Print Struk");
                myPopupShare.addMyPopupItem(myPopupItem);

                myPopupItem = new MyPopupItem(1, "print_address", "Print Alamat");
                myPopupShare.addMyPopupItem(myPopupItem);

                myPopupItem = new MyPopupItem(1, "print_invoice", "Print Invoice");
                myPopupShare.addMyPopupItem(myPopupItem);

                myPopupItem = new MyPopupItem(1, "print_shipping", "Print Surat Jalan");
                myPopupShare.addMyPopupItem(myPopupItem);

                myPopupItem = new MyPopupItem(1, "invoice_email", "Kirimkan Email Invoice");
                myPopupShare.addMyPopupItem(myPopupItem);

                myPopupItem = new MyPopupItem(1, "penawaran_email", "Kirimkan Email Penawaran");
                myPopupShare.addMyPopupItem(myPopupItem);

                myPopupItem = new MyPopupItem(1, "digital_receipt", "Nota Digital");
                myPopupShare.addMyPopupItem(myPopupItem);

                // The popup is anchored to the tapped button.
                myPopupShare.show(source);

            }
        });

        //===== listView ------- START
        final ListView listView = (ListView) findViewById(R.id.listView);

        // The adapter starts with its own empty list; rows arrive later through updateView.
        LinkedList<Cart> itemLinkedList = new LinkedList<>();

        sellCartAdapter = new SellCartAdapter(mContext, R.layout.sika_a_cart_adapter, itemLinkedList);
        listView.setAdapter(sellCartAdapter);
        //===== (listView) ------- END
        //===== (listView) Setting ------- START
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

            }
        });
        //===== (listView) Setting ------- END

        //===== COMMAND Handler
        if (!TextUtils.isEmpty(mTransactionUxid)) {
            transactionOpen(mTransactionUxid);
        }

    }

    /**
     * Loads one transaction and its cart lines with an asynchronous POST whose body carries
     * transaction_uxid, then shows them through updateView. progressView is visible from onStart
     * until a success or failure callback hides it. A network failure, or a reply lacking a
     * transaction string or a cart_list array, closes the activity. The caller therefore either
     * sees a filled screen or returns to where it came from.
     */
    public void transactionOpen(final String transaction_uxid) {

        AsyncHttpClient client = new AsyncHttpClient();

        // Cookies kept in the persistent store on this context are sent with the request, and any
        // cookies the server sets are saved back into it.
        final PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        final RequestParams params = new RequestParams();
        params.put("transaction_uxid", transaction_uxid);

        final String apiTarget = new AppPreferences(mContext).getString("protocolHost", "https://")+"pos-server.example/staf_api/transaction/transaction_info/";

        // The handler is created on the UI thread here. AsyncHttpResponseHandler therefore
        // delivers onStart, onSuccess and onFailure on that thread, and they may touch views
        // directly.
        client.post(apiTarget, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The spinner is hidden before parsing, so it is also hidden when a parse error
                // closes the screen.
                progressView.setVisibility(View.GONE);

                // The raw body is decoded with the platform default charset before JSON parsing.
                String strResponse = new String(response);

                try {
                    // A body that is not a JSON object lands in the outer catch and finishes the
                    // activity.
                    JSONObject joResponse = new JSONObject(strResponse);

                    try {

                        // === Getting "transaction" from transaction
                        final String transaction_param = joResponse.getString("transaction");
                        // The transaction field is read as a string and parsed by the Transaction
                        // constructor.
                        final Transaction transaction = new Transaction(transaction_param);

                        // === Getting "cart_list"
                        final String cart_list_param = joResponse.getString("cart_list");
                        // getString on Android's JSONObject turns a nested array into its text, so
                        // cart_list works whether it is sent as an array or as a string holding
                        // one. An empty array gives an empty cart list, and the screen then shows
                        // only header values and any tax, discount or shipping rows.
                        final JSONArray cartJsonArray = new JSONArray(cart_list_param);
                        final LinkedList<Cart> cartList = new LinkedList<>();
                        int cartListSize = cartJsonArray.length();
                        if (cartListSize > 0) {
                            for(int idx=0; idx<cartJsonArray.length(); idx++) {
                                // Each array element is taken as a string and passed to the Cart
                                // constructor, the same way the transaction was built.
                                String cart_param = cartJsonArray.getString(idx);
                                Cart cart = new Cart(cart_param);

                                cartList.add(cart);
                            }
                        }

                        // This is reached only when both fields parse, so the screen never shows a
                        // transaction without its carts.
                        updateView(transaction, cartList);

                    }catch (JSONException je) {
                        // A missing field or a bad cart entry closes the screen instead of showing
                        // partial data.
                        finish();
                    }

                }catch (JSONException je) {
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // Any HTTP error or network failure hides the spinner and closes the screen
                // without a message.
                progressView.setVisibility(View.GONE);
                finish();
            }

        });

    }

    /**
     * Makes the given transaction and carts the current ones and redraws the screen from them. The
     * adapter is emptied first, then receives every cart in order. Synthetic rows for tax,
     * discount and shipping follow, in that order, each only when its amount is above zero, and
     * they go to the adapter only. Calling it again fully replaces the previous content.
     */
    private void updateView(Transaction transaction, LinkedList<Cart> cartList) {

        mTransaction = transaction;
        mCartList = cartList;

        // Clearing first keeps rows from an earlier load out of the new list.
        sellCartAdapter.clear();

        //===== (txtTransactionNumber) +++++++ START
        txtTransactionNumber.setText(mTransaction.getNumber());
        //===== (txtTransactionNumber) ------- END
        //===== (txtTransactionDate) +++++++ START
        txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
        //===== (txtTransactionDate) ------- END
        //===== (txtTransactionCustomerRealname) +++++++ START
        txtTransactionCustomerRealname.setText(mTransaction.getCustomerRealname());
        //===== (txtTransactionCustomerRealname) ------- END

        //=== Memasukkan cartList
        int cartSize = cartList.size();
        // Cart rows are added one by one in server order.
        for (int idx=0; idx<cartSize; idx++) {
            Cart cart = cartList.get(idx);
            sellCartAdapter.add(cart);
        }

        //=== Memasukkan Tax
        if (mTransaction.getTaxValue()>0) {
            // Example: taxPercent 10 and taxValue 5000 add a TAX row named "Pajak " plus
            // StringFunc.toRupiah(10) plus "%", with a sale total of 5000.
            Cart taxCart = new Cart();
            taxCart.setProductType("TAX");
            taxCart.setProductName("Pajak "+StringFunc.toRupiah(mTransaction.getTaxPercent())+"%");
            taxCart.setSaleTotal(mTransaction.getTaxValue());
            sellCartAdapter.add(taxCart);
        }

        //=== Memasukkan Discount
        if (mTransaction.getDiscountValue()>0) {
            Cart discountCart = new Cart();
            discountCart.setProductType("DSC");
            discountCart.setProductName("Diskon");
            // For a PERCENTAGE discount the label carries the discount value with a percent sign;
            // other types keep the plain Diskon label. Either way the row's total is
            // getDiscountPriceValue, not the percent. Example: value 10 of type PERCENTAGE labels
            // the row with the formatted 10 and %, and its amount comes from
            // getDiscountPriceValue.
            if (mTransaction.getDiscountType().equals("PERCENTAGE")) {
                discountCart.setProductName("Diskon "+StringFunc.toRupiah(mTransaction.getDiscountValue())+"%");
            }
            discountCart.setSaleTotal(mTransaction.getDiscountPriceValue());
            sellCartAdapter.add(discountCart);
        }

        //=== Memasukkan Shipping
        if (mTransaction.getShippingCost()>0) {
            Cart shippingCart = new Cart();
            // The shipping row's name is the transaction's shipping detail text, and its total is
            // the shipping cost.
            shippingCart.setProductType("SHIPPING");
            shippingCart.setProductName(mTransaction.getShippingDetail());
            shippingCart.setSaleTotal(mTransaction.getShippingCost());
            sellCartAdapter.add(shippingCart);
        }

        //===== (txtTransactionTotal) +++++++ START
        txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));
        //===== (txtTransactionTotal) ------- END

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Puts the current transaction and carts into preferences and announces them with a
     * SHARE/TRANSACTION AppMessage. Only a type and a name are set on the message, so the data
     * must be in the transaction and cart_list keys before send. Each call overwrites whatever an
     * earlier share or print stored there.
     */
    public void shareTransaction(){

        // The transaction's serialized form from getString is stored as it is.
        appPreferences.saveString("transaction", mTransaction.getString());

        // Each cart is turned into JSON with toJSON and collected in an array whose text is
        // stored. An empty cart list stores an empty array.
        JSONArray jCartArray = new JSONArray();
        for (int idx=0; idx<mCartList.size(); idx++) {
            Cart cart = mCartList.get(idx);
            jCartArray.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", jCartArray.toString());

        //=== Send AppMessage
        AppMessage appMessage = new AppMessage();
        appMessage.setType("SHARE");
        appMessage.setName("TRANSACTION");
        new AppMessageSender(mContext).send(appMessage);
    }

    /**
     * Builds a plain-text shipping label sized to the receipt printer width and hands it off under
     * the PRINT_DATA key with a PRINT/DATA message. The label has a recipient block built from the
     * shipping fields. Its sender block shows either the customer (dropship) or the logged-in
     * outlet.
     */
    public void printAddress(){
        // Printer line width in characters, 32 unless set. Every ruled and centered line below is
        // built to this width.
        int receiptPrintCharLength = appPreferences.getInteger("receiptPrintCharLength", 32);
        String outText = "";

        outText += PrintUtils.doubleLine(receiptPrintCharLength) +"\n";
        outText += "Kepada"+" : \n";

        // Name and company are joined with one space, so an empty company leaves a trailing space
        // on the line.
        String shippingRealname = mTransaction.getShippingRealname()+" "+mTransaction.getShippingCompany();

        outText += shippingRealname+"\n";
        // Each shipping address, phone and email line is added only when non-empty, so unused
        // fields leave no blank lines.
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress1())) {
            outText += mTransaction.getShippingAddress1() + "\n";
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress2())) {
            outText += mTransaction.getShippingAddress2() + "\n";
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress3())) {
            outText += mTransaction.getShippingAddress3() + "\n";
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress4())) {
            outText += mTransaction.getShippingAddress4() + "\n";
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingAddress5())) {
            outText += mTransaction.getShippingAddress5() + "\n";
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingPhone())) {
            outText += ("Telepon"+" "+mTransaction.getShippingPhone()) + "\n";
        }
        if (!TextUtils.isEmpty(mTransaction.getShippingEmail())) {
            outText += ("Email"+" "+mTransaction.getShippingEmail()) + "\n";
        }

        // Two ruled lines in a row separate the recipient block from the sender block.
        outText += PrintUtils.doubleLine(receiptPrintCharLength) +"\n";
        outText += PrintUtils.doubleLine(receiptPrintCharLength) +"\n";

        outText += ("DARI"+" : \n");

        // When the shipping dropship flag is the string 1, the customer is printed as sender. Any
        // other value prints the outlet from the login record.
        if (mTransaction.getShippingDropship().equals("1")) {

            outText += mTransaction.getCustomerRealname()+"\n";
            if (!TextUtils.isEmpty(mTransaction.getCustomerAddress1())) {

                outText += mTransaction.getCustomerAddress1()+"\n";
                if (!TextUtils.isEmpty(mTransaction.getCustomerAddress2())) {
                    outText += mTransaction.getCustomerAddress2()+"\n";
                }
                if (!TextUtils.isEmpty(mTransaction.getCustomerAddress3())) {
                    outText += mTransaction.getCustomerAddress3()+"\n";
                }
                if (!TextUtils.isEmpty(mTransaction.getCustomerAddress4())) {
                    outText += mTransaction.getCustomerAddress4()+"\n";
                }
                if (!TextUtils.isEmpty(mTransaction.getCustomerAddress5())) {
                    outText += mTransaction.getCustomerAddress5()+"\n";
                }

            }

            // The customer phone is added without an emptiness check, so an empty phone still
            // produces an empty line.
            outText += (mTransaction.getCustomerPhone())+"\n";

        } else {

            outText += loginDetail.getOtlName()+"\n";

            if (!TextUtils.isEmpty(loginDetail.getOtlAddress1())) {
                outText += loginDetail.getOtlAddress1()+"\n";
                if (!TextUtils.isEmpty(loginDetail.getOtlAddress2())) {
                    outText += loginDetail.getOtlAddress2()+"\n";
                }
                if (!TextUtils.isEmpty(loginDetail.getOtlAddress3())) {
                    outText += loginDetail.getOtlAddress3()+"\n";
                }
                if (!TextUtils.isEmpty(loginDetail.getOtlAddress4())) {
                    outText += loginDetail.getOtlAddress4()+"\n";
                }
                if (!TextUtils.isEmpty(loginDetail.getOtlAddress5())) {
                    outText += loginDetail.getOtlAddress5()+"\n";
                }
            } else {
                outText += loginDetail.getOtlAddress()+"\n";
            }

            // The outlet phone is added without an emptiness check, like the customer phone above.
            outText += (loginDetail.getOtlPhone())+"\n";

        }

        outText += PrintUtils.doubleLine(receiptPrintCharLength) +"\n";

        // Three centered blank lines of the full width end the label, adding blank space after the
        // text.
        outText += PrintUtils.center(" ", receiptPrintCharLength) +"\n";
        outText += PrintUtils.center(" ", receiptPrintCharLength) +"\n";
        outText += PrintUtils.center(" ", receiptPrintCharLength) +"\n";

        // The text is stored before the message is sent, so the PRINT_DATA key already holds this
        // label when the message goes out.
        appPreferences.saveString("PRINT_DATA", outText);

        //=== Send AppMessage
        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("DATA");
        new AppMessageSender(mContext).send(appMessage);
    }

    /**
     * Stores the same transaction and cart_list snapshot as shareTransaction, announced as
     * PRINT/RECEIPT.
     */
    public void printReceipt(){
        appPreferences.saveString("transaction", mTransaction.getString());

        JSONArray jCartArray = new JSONArray();
        for (int idx=0; idx<mCartList.size(); idx++) {
            Cart cart = mCartList.get(idx);
            jCartArray.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", jCartArray.toString());

        //=== Send AppMessage
        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("RECEIPT");
        new AppMessageSender(mContext).send(appMessage);
    }

    /**
     * Stores the same snapshot, announced as PRINT/INVOICE. This path does not go through
     * invoiceSavePDF.
     */
    public void printInvoice(){
        appPreferences.saveString("transaction", mTransaction.getString());

        JSONArray jCartArray = new JSONArray();
        for (int idx=0; idx<mCartList.size(); idx++) {
            Cart cart = mCartList.get(idx);
            jCartArray.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", jCartArray.toString());

        //=== Send AppMessage
        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("INVOICE");
        new AppMessageSender(mContext).send(appMessage);
    }

    /**
     * Stores the same snapshot, announced as PRINT/DELIVERY.
     */
    public void printDelivery(){
        appPreferences.saveString("transaction", mTransaction.getString());

        JSONArray jCartArray = new JSONArray();
        for (int idx=0; idx<mCartList.size(); idx++) {
            Cart cart = mCartList.get(idx);
            jCartArray.put(cart.toJSON());
        }
        appPreferences.saveString("cart_list", jCartArray.toString());

        //=== Send AppMessage
        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("DELIVERY");
        new AppMessageSender(mContext).send(appMessage);
    }

    // #=== PENAWARAN PDF EMAIL
    private void transactionPenawaranEmailPdf() {

        // Builds the price-offer PDF for the current transaction in the pdf folder, then opens an
        // email chooser with it attached. The file is named PENAWARAN_ plus the uxid plus .pdf, so
        // sending again for the same transaction overwrites the earlier file. If penawaranSavePDF
        // returns false, nothing is shown.
        String filename = "PENAWARAN_"+mTransaction.getUxid()+".pdf";
        AppDir appDir = new AppDir(mContext,"STAF");

        //Create the files folder if it does not exist
        if(!appDir.rootDir().exists()) {
            // The root is created before the pdf folder. Both use mkdir, which makes a single
            // directory and fails when its parent is missing.
            appDir.rootDir().mkdir();
        }

        //Create the pdf folder if it does not exist
        if(!appDir.dir("pdf").exists()) {
            appDir.dir("pdf").mkdir();
        }

        //==== Getting ourDir
        File ourDir = appDir.dir("pdf");

        //==== Entiri path
        File filePath = new File(ourDir, filename);

        //==== savePDF
        boolean savePDF = penawaranSavePDF(mTransaction, mCartList, filePath.getAbsolutePath());

        // Only a successfully written PDF is attached; on failure the method ends silently.
        if (savePDF) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the chosen email app open the content URI attached below.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("vnd.android.cursor.dir/email");
            // The single recipient is the transaction's supplier email.
            String to[] = {mTransaction.getSupplierEmail()};
            intent.putExtra(Intent.EXTRA_EMAIL, to);

            // From Android N the file is shared through a FileProvider whose authority is the
            // package name plus ".provider". The manifest must declare that authority and a path
            // covering the pdf folder, or getUriForFile throws. Older versions get a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        filePath);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            } else {
                // Before Android N a plain file URI pointing at the absolute path is attached
                // instead.
                Uri uri = Uri.fromFile(filePath);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            intent.putExtra(Intent.EXTRA_SUBJECT, "SURAT PENAWARAN");
            intent.putExtra(Intent.EXTRA_TEXT, "Attachment");

            // createChooser shows the app picker every time instead of using a remembered default.
            startActivity(Intent.createChooser(intent, "Kirim email..."));

        }

    }

    /**
     * Writes a price-offer PDF for the given transaction and carts to fullPathFilename and returns
     * true once the document is closed. The page is built from five full-width, five-column tables
     * (header, address, items, note, footer) with a one-blank-line paragraph between sections. Any
     * exception while building leaves the result false.
     */
    public boolean penawaranSavePDF(Transaction transaction, LinkedList<Cart> cartLinkedList, String fullPathFilename){

        AppDir appDir = new AppDir(mContext,"STAF");

        //Create the files folder if it does not exist
        if(!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }

        //==== Entiri path
        File filePathLogo = new File(appDir.rootDir(), "logo.png");
        File filePathSignature = new File(appDir.rootDir(), "signature.png");

        boolean returnState = false;

        try {
            Document document = new Document();

            // The writer is bound to the document before open. Under iText's default setting,
            // document.close later finishes the PDF and closes this FileOutputStream. Opening the
            // stream truncates any existing file at the path.
            PdfWriter.getInstance(document, new FileOutputStream(fullPathFilename));
            document.open();
            // The PDF title metadata is the outlet name, and the subject is the transaction uxid.
            document.addTitle(loginDetail.getOtlName());
            document.addSubject(transaction.getUxid());
            document.addKeywords("Sample POS");
            document.addAuthor("Budi Hartono");
            document.addCreator("Demo Studio");

            // preface holds one blank line and serves as the spacer between sections below; the
            // same object is added each time.
            Paragraph preface = new Paragraph();
            // We add one empty line
            addEmptyLine(preface, 1);

            //==== HEADER
            PdfPTable tableHeader = new PdfPTable( 5 );
            // Each row of the header table must fill five columns. Rows one and two are a blank, a
            // three-column header line and another blank.
            tableHeader.setWidthPercentage(100);
            tableHeader.setSpacingBefore(0f); // atas
            tableHeader.setSpacingAfter(0f); // bawah

            tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );tableHeader.addCell( createCell(loginDetail.getDocumentHeader1(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );tableHeader.addCell( createCell(loginDetail.getDocumentHeader2(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, subFont) );tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            // The logo cell spans five rows down the first column, so each later row has only
            // columns two to five free. Those rows are header line three plus a blank, header line
            // four plus a blank, a four-column blank, the title in three columns plus a blank, and
            // a final four-column blank: five rows in all.
            tableHeader.addCell( createCellLogo(filePathLogo, 1, 5, Element.ALIGN_BASELINE, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );tableHeader.addCell( createCell(loginDetail.getDocumentHeader3(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            tableHeader.addCell( createCell(loginDetail.getDocumentHeader4(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            tableHeader.addCell( createCell(" ", 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );tableHeader.addCell( createCell("PENAWARAN HARGA", 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, catFont) );tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            tableHeader.addCell( createCell(" ", 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );

            // In the address block the left three columns hold the recipient, and the right two
            // hold a label and its value: ID with the uxid, Nomor with the number, Tanggal with
            // the date.
            PdfPTable tableAddress = new PdfPTable( 5 );
            tableAddress.setWidthPercentage(100);
            tableAddress.setSpacingBefore(0f); // atas
            tableAddress.setSpacingAfter(0f); // bawah
            tableAddress.addCell( createCell("Kepada"+" :", 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell("ID"+" :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(transaction.getUxid(), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            tableAddress.addCell( createCell(transaction.getShippingRealname()+" "+transaction.getShippingCompany(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell("Nomor"+" :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(transaction.getNumber(), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            tableAddress.addCell( createCell(transaction.getShippingAddress1(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );tableAddress.addCell( createCell("Tanggal"+" :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(TimeFunc.getDate(transaction.getTimestamp()), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            tableAddress.addCell( createCell(transaction.getShippingAddress2(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );tableAddress.addCell( createCell(" ", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(" ", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );

            if (!TextUtils.isEmpty(transaction.getShippingAddress3())) tableAddress.addCell( createCell(transaction.getShippingAddress3(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            if (!TextUtils.isEmpty(transaction.getShippingAddress4())) tableAddress.addCell( createCell(transaction.getShippingAddress4(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            if (!TextUtils.isEmpty(transaction.getShippingAddress5())) tableAddress.addCell( createCell(transaction.getShippingAddress5(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            if (!TextUtils.isEmpty(transaction.getShippingPhone())) tableAddress.addCell( createCell(transaction.getShippingPhone(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            if (!TextUtils.isEmpty(transaction.getShippingEmail())) tableAddress.addCell( createCell(transaction.getShippingEmail(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );

            // Relative widths 10:10:15:15:20 out of 70 give the recipient's three columns half the
            // width (35 of 70), the label column about 21% and the value column about 29%.
            float[] columnWidthsAddress = new float[] {10f, 10f, 15f, 15f, 20f};
            tableAddress.setWidths(columnWidthsAddress);

            //==== ITEM
            PdfPTable tableItem = new PdfPTable( 5 );
            // Item table: one row per cart, then the totals section, each row filling five
            // columns.
            tableItem.setWidthPercentage(100);
            tableItem.setSpacingBefore(0f); // atas
            tableItem.setSpacingAfter(0f); // bawah
            // setHeaderRows(1) makes these five header cells repeat at the top of every page the
            // item table spills onto.
            tableItem.addCell( createCell("NO", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.addCell( createCell("KETERANGAN", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.addCell( createCell("JML", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.addCell( createCell("HARGA", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.addCell( createCell("TOTAL", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.setHeaderRows(1);

            // Rows are numbered from 1 in list order, printed as 1., 2., 3. An empty cart list
            // gives only the header and the totals.
            if (cartLinkedList.size()>0) {
                int idx = 0;
                double totalAmount = 0;
                for (Cart cart:cartLinkedList) {
                    idx++;
                    tableItem.addCell( createCell(String.valueOf(idx)+".", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );

                    // The cart note is appended in square brackets only when present.
                    String productNote = TextUtils.isEmpty(cart.getNote())?"":" ["+cart.getNote()+"]";
                    String discountNote = "";
                    double discountValue= cart.getDiscountValue();
                    // A PERCENTAGE discount gets a % sign, and any other type prints the amount
                    // alone; a zero discount adds nothing. Example: type PERCENTAGE with value 10
                    // appends " diskon " plus the formatted 10 and %.
                    if (cart.getDiscountType().equals("PERCENTAGE")) {
                        if (discountValue>0) {
                            discountNote = " diskon "+StringFunc.toRupiah(discountValue)+"%";
                        }
                    } else {
                        if (discountValue>0) {
                            discountNote = " diskon "+StringFunc.toRupiah(discountValue);
                        }
                    }

                    // The description is the product name, then the note, then the discount text.
                    // Example: a note plus a fixed discount gives name [note] diskon amount.
                    String productName = cart.getProductName()+productNote+discountNote;

                    tableItem.addCell( createCell(productName, 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );

                    // The quantity is printed with the product unit after it, followed by the sale
                    // price. The line total is taken from the cart, not computed here.
                    tableItem.addCell( createCell(StringFunc.toRupiah(cart.getAmount())+" "+cart.getProductUnit(), 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(cart.getProductSalePrice()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(cart.getSaleTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
                    totalAmount = StringFunc.diTambah(totalAmount, cart.getAmount());

                }
            }

            // When tax, shipping or discount is present, the table shows SUB TOTAL from getValue,
            // one row per adjustment, then GRAND TOTAL from getTotal. Otherwise this single GRAND
            // TOTAL row is the last. Example: tax 0, discount 0 and shipping 15000 give SUB TOTAL,
            // the shipping row, then GRAND TOTAL.
            if ((transaction.getTaxValue()>0) || (transaction.getShippingCost()>0) || (transaction.getDiscountValue()>0)) {
                tableItem.addCell( createCell("SUB TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );
            } else {
                tableItem.addCell( createCell("GRAND TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );
            }

            if (transaction.getTaxValue()>0) {
                // Adjustment rows use a blank first column and a three-column label, so each still
                // fills five columns.
                tableItem.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell("Pajak "+StringFunc.toRupiah(transaction.getTaxPercent())+"%", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getTaxValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
            }
            if (transaction.getDiscountValue()>0) {
                // A discount value below 100 is labelled as a percent; for example, 10 prints
                // Diskon with the formatted 10 and %. A value of 100 or more prints the plain
                // label. Both cases show getDiscountPriceValue in the amount column.
                if (transaction.getDiscountValue()<100) {
                    tableItem.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell("Diskon "+StringFunc.toRupiah(transaction.getDiscountValue())+"%", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getDiscountPriceValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
                } else {
                    tableItem.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell("Diskon ", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getDiscountPriceValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
                }
            }
            // The shipping row shows the shipping detail text as its label and the shipping cost
            // as its amount.
            if (transaction.getShippingCost()>0) {
                tableItem.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(transaction.getShippingDetail(), 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getShippingCost()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
            }

            // The closing GRAND TOTAL uses the same three-way test as the SUB TOTAL choice above,
            // so the two rows always appear together.
            if ((transaction.getTaxValue()>0) || (transaction.getShippingCost()>0) || (transaction.getDiscountValue()>0)) {
                tableItem.addCell( createCell("GRAND TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );
            }

            // Relative widths 10:30:10:15:15 out of 80 give the description column 37.5% of the
            // width, the number column 12.5%, and the price and total columns 18.75% each.
            float[] columnWidths = new float[] {10f, 30f, 10f, 15f, 15f};
            tableItem.setWidths(columnWidths);

            //==== NOTE
            PdfPTable noteTable = new PdfPTable( 5 );
            noteTable.setWidthPercentage(100);
            noteTable.setSpacingBefore(0f); // atas
            noteTable.setSpacingAfter(0f); // bawah
            // The note is printed after its label even when empty, in one cell spanning all five
            // columns.
            noteTable.addCell( createCell("Catatan"+" : "+transaction.getNote(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10) ) );

            float[] columnWidthsNote = new float[] {20f, 10f, 10f, 10f, 10f};
            noteTable.setWidths(columnWidthsNote);

            //==== FOOTER
            PdfPTable footerTable = new PdfPTable( 5 );
            footerTable.setWidthPercentage(100);
            footerTable.setSpacingBefore(0f); // atas
            footerTable.setSpacingAfter(0f); // bawah

            // In the footer the four left columns list bank accounts, and the fifth holds the
            // closing line, the signature and the owner name.
            footerTable.addCell( createCell("Rekening Pembayaran", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell("Hormat Kami,", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );

            String bankName1 = " ";
            // A bank line is printed only when its account number is longer than four characters;
            // otherwise a single space keeps the row. Example: a 5-character number qualifies,
            // while a 4-character one leaves the row blank.
            if (loginDetail.getBankNumber1().length()>4) {
                bankName1 = loginDetail.getBankName1() + " : " + loginDetail.getBankNumber1() + " an. " + loginDetail.getBankOwner1();
            }
            String bankName2 = " ";
            if (loginDetail.getBankNumber2().length()>4) {
                bankName2 = loginDetail.getBankName2() + " : " + loginDetail.getBankNumber2() + " an. " + loginDetail.getBankOwner2();
            }
            String bankName3 = " ";
            if (loginDetail.getBankNumber3().length()>4) {
                bankName3 = loginDetail.getBankName3() + " : " + loginDetail.getBankNumber3() + " an. " + loginDetail.getBankOwner3();
            }
            String bankName4 = " ";
            if (loginDetail.getBankNumber4().length()>4) {
                bankName4 = loginDetail.getBankName4() + " : " + loginDetail.getBankNumber4() + " an. " + loginDetail.getBankOwner4();
            }

            // With a signature file, its image sits beside the first bank line and the next two
            // right cells are blank. Without one, all three right cells are blank.
            if (filePathSignature.exists()) {
                footerTable.addCell( createCell(bankName1, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCellSignature(filePathSignature, 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
                footerTable.addCell( createCell(bankName2, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
                footerTable.addCell( createCell(bankName3, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
            } else {
                footerTable.addCell( createCell(bankName1, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
                footerTable.addCell( createCell(bankName2, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
                footerTable.addCell( createCell(bankName3, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
            }
            // The fourth bank line always pairs with the owner name, so the name lands below the
            // signature space either way.
            footerTable.addCell( createCell(bankName4, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(loginDetail.getOtlOwner(), 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );

            // The last column gets 25 of 70 parts, about 36% of the width, which holds the
            // signature image.
            float[] footerColumnsWidths = new float[] {10f, 10f, 10f, 15f, 25f};
            footerTable.setWidths(footerColumnsWidths);

            // The add order sets the page order: spacer, header, address, spacer, items, spacer,
            // note, spacer, footer and two spacers.
            document.add(preface);
            document.add(tableHeader);
            document.add(tableAddress);
            document.add(preface);
            document.add(tableItem);
            document.add(preface);
            document.add(noteTable);
            document.add(preface);
            document.add(footerTable);
            document.add(preface);
            document.add(preface);

            // Closing writes the rest of the PDF; nothing can be added to the document after this.
            document.close();

            // This is set only after close succeeds, so a true result means the PDF was finished.
            returnState = true;

        } catch (Exception e) {
        }

        return returnState;
    }

    // #=== INVOICE PDF EMAIL
    private void transactionInvoiceEmailPdf() {

        // Same flow as transactionPenawaranEmailPdf, but the file is named INVOICE_ plus the
        // transaction number plus .pdf, and the number also goes into the subject. A repeat send
        // for the same number overwrites the earlier file.
        String filename = "INVOICE_"+mTransaction.getNumber()+".pdf";
        AppDir appDir = new AppDir(mContext,"STAF");

        //Create the files folder if it does not exist
        if(!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }

        //Create the pdf folder if it does not exist
        if(!appDir.dir("pdf").exists()) {
            appDir.dir("pdf").mkdir();
        }

        //==== Getting ourDir
        File ourDir = appDir.dir("pdf");

        //==== Entiri path
        File filePath = new File(ourDir, filename);

        //==== savePDF
        boolean savePDF = invoiceSavePDF(mTransaction, mCartList, filePath.getAbsolutePath());

        if (savePDF) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("vnd.android.cursor.dir/email");
            String to[] = {mTransaction.getSupplierEmail()};
            intent.putExtra(Intent.EXTRA_EMAIL, to);

            // The same FileProvider authority rule as in the offer email applies here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        filePath);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            } else {
                Uri uri = Uri.fromFile(filePath);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, "INVOICE"+"_"+mTransaction.getNumber());
            intent.putExtra(Intent.EXTRA_TEXT, "Attachment");

            startActivity(Intent.createChooser(intent, "Kirim email..."));

        }

    }

    /**
     * Writes the invoice PDF and returns true once the document is closed. The layout follows
     * penawaranSavePDF with these differences: the subject metadata is the number, the title reads
     * INVOICE, and the logo spans four rows. The address block adds payment status and, for
     * non-cash payments, a due date. Pending payments add paid and shortfall rows under the
     * totals.
     */
    public boolean invoiceSavePDF(Transaction transaction, LinkedList<Cart> cartLinkedList, String fullPathFilename){

        AppDir appDir = new AppDir(mContext,"STAF");

        //Create the files folder if it does not exist
        if(!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }

        //==== Entiri path
        File filePathLogo = new File(appDir.rootDir(), "logo.png");
        File filePathSignature = new File(appDir.rootDir(), "signature.png");

        boolean returnState = false;

        try {
            Document document = new Document();

            // As in the offer PDF, the stream truncates any existing file, and document.close
            // below finishes the PDF.
            PdfWriter.getInstance(document, new FileOutputStream(fullPathFilename));
            document.open();
            document.addTitle(loginDetail.getOtlName());
            document.addSubject(transaction.getNumber());
            document.addKeywords("Sample POS");
            document.addAuthor("Budi Hartono");
            document.addCreator("Demo Studio");

            Paragraph preface = new Paragraph();
            // We add one empty line
            addEmptyLine(preface, 1);

            //==== HEADER
            PdfPTable tableHeader = new PdfPTable( 5 );
            tableHeader.setWidthPercentage(100);
            tableHeader.setSpacingBefore(0f); // atas
            tableHeader.setSpacingAfter(0f); // bawah

            tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );tableHeader.addCell( createCell(loginDetail.getDocumentHeader1(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );tableHeader.addCell( createCell(loginDetail.getDocumentHeader2(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, subFont) );tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            // Here the logo spans four rows instead of five.
            tableHeader.addCell( createCellLogo(filePathLogo, 1, 4, Element.ALIGN_BASELINE, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );tableHeader.addCell( createCell(loginDetail.getDocumentHeader3(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            tableHeader.addCell( createCell(loginDetail.getDocumentHeader4(), 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            tableHeader.addCell( createCell(" ", 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );tableHeader.addCell( createCell("INVOICE", 3, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, catFont) );tableHeader.addCell( createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );
            tableHeader.addCell( createCell(" ", 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)) );

            PdfPTable tableAddress = new PdfPTable( 5 );
            tableAddress.setWidthPercentage(100);
            tableAddress.setSpacingBefore(0f); // atas
            tableAddress.setSpacingAfter(0f); // bawah
            tableAddress.addCell( createCell("Kepada"+" :", 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell("ID"+" :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(transaction.getUxid(), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            tableAddress.addCell( createCell(transaction.getShippingRealname()+" "+transaction.getShippingCompany(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell("Nomor"+" :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(transaction.getNumber(), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            tableAddress.addCell( createCell(transaction.getShippingAddress1(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );tableAddress.addCell( createCell("Tanggal"+" :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(TimeFunc.getDate(transaction.getTimestamp()), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            // The fourth address row shows the payment status where the offer PDF has a blank
            // pair.
            tableAddress.addCell( createCell(transaction.getShippingAddress2(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );tableAddress.addCell( createCell("Status"+" :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(transaction.getPaymentStatus(), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );

            if (transaction.getPaymentType().equals("CASH")) {
                if (!TextUtils.isEmpty(transaction.getShippingAddress3())) tableAddress.addCell( createCell(transaction.getShippingAddress3(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
                if (!TextUtils.isEmpty(transaction.getShippingAddress4())) tableAddress.addCell( createCell(transaction.getShippingAddress4(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
                if (!TextUtils.isEmpty(transaction.getShippingAddress5())) tableAddress.addCell( createCell(transaction.getShippingAddress5(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
                if (!TextUtils.isEmpty(transaction.getShippingPhone())) tableAddress.addCell( createCell(transaction.getShippingPhone(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
                if (!TextUtils.isEmpty(transaction.getShippingEmail())) tableAddress.addCell( createCell(transaction.getShippingEmail(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            } else {
                tableAddress.addCell( createCell(transaction.getShippingAddress3(), 3, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );tableAddress.addCell( createCell("Jatuh Tempo"+" :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableAddress.addCell( createCell(TimeFunc.getDate(transaction.getPaymentExpiredTimestamp()), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
                if (!TextUtils.isEmpty(transaction.getShippingAddress4())) tableAddress.addCell( createCell(transaction.getShippingAddress4(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
                if (!TextUtils.isEmpty(transaction.getShippingAddress5())) tableAddress.addCell( createCell(transaction.getShippingAddress5(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
                if (!TextUtils.isEmpty(transaction.getShippingPhone())) tableAddress.addCell( createCell(transaction.getShippingPhone(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
                if (!TextUtils.isEmpty(transaction.getShippingEmail())) tableAddress.addCell( createCell(transaction.getShippingEmail(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL) ) );
            }

            float[] columnWidthsAddress = new float[] {10f, 10f, 15f, 15f, 20f};
            tableAddress.setWidths(columnWidthsAddress);

            //==== ITEM
            PdfPTable tableItem = new PdfPTable( 5 );
            tableItem.setWidthPercentage(100);
            tableItem.setSpacingBefore(0f); // atas
            tableItem.setSpacingAfter(0f); // bawah
            // Same five-column item header as the offer PDF, repeated on each page through
            // setHeaderRows(1).
            tableItem.addCell( createCell("NO", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.addCell( createCell("KETERANGAN", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.addCell( createCell("JML", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.addCell( createCell("HARGA", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.addCell( createCell("TOTAL", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD) ) );tableItem.setHeaderRows(1);

            if (cartLinkedList.size()>0) {
                int idx = 0;
                double totalAmount = 0;
                for (Cart cart:cartLinkedList) {
                    idx++;
                    tableItem.addCell( createCell(String.valueOf(idx)+".", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );

                    String productNote = TextUtils.isEmpty(cart.getNote())?"":" ["+cart.getNote()+"]";
                    String discountNote = "";
                    double discountValue= cart.getDiscountValue();
                    if (cart.getDiscountType().equals("PERCENTAGE")) {
                        if (discountValue>0) {
                            discountNote = " diskon "+StringFunc.toRupiah(discountValue)+"%";
                        }
                    } else {
                        if (discountValue>0) {
                            discountNote = " diskon "+StringFunc.toRupiah(discountValue);
                        }
                    }

                    String productName = cart.getProductName()+productNote+discountNote;

                    tableItem.addCell( createCell(productName, 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );

                    tableItem.addCell( createCell(StringFunc.toRupiah(cart.getAmount())+" "+cart.getProductUnit(), 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(cart.getProductSalePrice()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(cart.getSaleTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
                    totalAmount = StringFunc.diTambah(totalAmount, cart.getAmount());

                }
            }

            // Same SUB TOTAL and GRAND TOTAL rule as in the offer PDF.
            if ((transaction.getTaxValue()>0) || (transaction.getShippingCost()>0) || (transaction.getDiscountValue()>0)) {
                tableItem.addCell( createCell("SUB TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );
            } else {
                tableItem.addCell( createCell("GRAND TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );
            }

            if (transaction.getTaxValue()>0) {
                tableItem.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell("Pajak "+StringFunc.toRupiah(transaction.getTaxPercent())+"%", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getTaxValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
            }
            if (transaction.getDiscountValue()>0) {
                if (transaction.getDiscountValue()<100) {
                    tableItem.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell("Diskon "+StringFunc.toRupiah(transaction.getDiscountValue())+"%", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getDiscountPriceValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
                } else {
                    tableItem.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell("Diskon ", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getDiscountPriceValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
                }
            }
            if (transaction.getShippingCost()>0) {
                tableItem.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(transaction.getShippingDetail(), 3, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getShippingCost()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
            }

            if ((transaction.getTaxValue()>0) || (transaction.getShippingCost()>0) || (transaction.getDiscountValue()>0)) {
                tableItem.addCell( createCell("GRAND TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD) ) );
            }

            // For PENDING payments the cash paid is listed. A negative cash change is printed as a
            // positive shortfall: cashChange -25000 prints 25000 on the Kekurangan Pembayaran row.
            // Zero or positive change adds no row.
            if (transaction.getPaymentType().equals("PENDING")) {
                tableItem.addCell( createCell("Tunai", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getCashPay()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
                if (transaction.getCashChange()<0) {
                    tableItem.addCell(createCell("Kekurangan Pembayaran", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    tableItem.addCell( createCell(StringFunc.toRupiah(transaction.getCashChange()*-1), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10) ) );
                }
            }

            float[] columnWidths = new float[] {10f, 30f, 10f, 15f, 15f};
            tableItem.setWidths(columnWidths);

            //==== NOTE
            PdfPTable noteTable = new PdfPTable( 5 );
            noteTable.setWidthPercentage(100);
            noteTable.setSpacingBefore(0f); // atas
            noteTable.setSpacingAfter(0f); // bawah
            noteTable.addCell( createCell("Catatan"+" : "+transaction.getNote(), 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10) ) );

            float[] columnWidthsNote = new float[] {20f, 10f, 10f, 10f, 10f};
            noteTable.setWidths(columnWidthsNote);

            //==== FOOTER
            PdfPTable footerTable = new PdfPTable( 5 );
            footerTable.setWidthPercentage(100);
            footerTable.setSpacingBefore(0f); // atas
            footerTable.setSpacingAfter(0f); // bawah

            footerTable.addCell( createCell("Rekening Pembayaran", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell("Hormat Kami,", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );

            String bankName1 = " ";
            if (loginDetail.getBankNumber1().length()>4) {
                bankName1 = loginDetail.getBankName1() + " : " + loginDetail.getBankNumber1() + " an. " + loginDetail.getBankOwner1();
            }
            String bankName2 = " ";
            if (loginDetail.getBankNumber2().length()>4) {
                bankName2 = loginDetail.getBankName2() + " : " + loginDetail.getBankNumber2() + " an. " + loginDetail.getBankOwner2();
            }
            String bankName3 = " ";
            if (loginDetail.getBankNumber3().length()>4) {
                bankName3 = loginDetail.getBankName3() + " : " + loginDetail.getBankNumber3() + " an. " + loginDetail.getBankOwner3();
            }
            String bankName4 = " ";
            if (loginDetail.getBankNumber4().length()>4) {
                bankName4 = loginDetail.getBankName4() + " : " + loginDetail.getBankNumber4() + " an. " + loginDetail.getBankOwner4();
            }

            if (filePathSignature.exists()) {
                footerTable.addCell( createCell(bankName1, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCellSignature(filePathSignature, 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
                footerTable.addCell( createCell(bankName2, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
                footerTable.addCell( createCell(bankName3, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
            } else {
                footerTable.addCell( createCell(bankName1, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
                footerTable.addCell( createCell(bankName2, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
                footerTable.addCell( createCell(bankName3, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );
            }
            footerTable.addCell( createCell(bankName4, 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );footerTable.addCell( createCell(loginDetail.getOtlOwner(), 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD) ) );

            float[] footerColumnsWidths = new float[] {10f, 10f, 10f, 15f, 25f};
            footerTable.setWidths(footerColumnsWidths);

            document.add(preface);
            document.add(tableHeader);
            document.add(tableAddress);
            document.add(preface);
            document.add(tableItem);
            document.add(preface);
            document.add(noteTable);
            document.add(preface);
            document.add(footerTable);
            document.add(preface);
            document.add(preface);

            document.close();

            // True only after close, as in the offer PDF.
            returnState = true;

        } catch (Exception e) {
        }

        return returnState;
    }

    /**
     * Builds a text cell with the given span, border and horizontal alignment. Every table row
     * above relies on the colspans of its cells adding up to five.
     */
    private PdfPCell createCell(String content, int colspan, int rowspan, int alignment, int border, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(content, font));
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        cell.setBorder(border);
        cell.setHorizontalAlignment(alignment);
        return cell;
    }

    /**
     * Returns an image cell for the logo. When the file cannot be read, for example when logo.png
     * does not exist, it returns an empty text cell with the same span, border and alignment.
     * Keeping the span keeps the header grid intact.
     */
    private PdfPCell createCellLogo(File filePathLogo, int colspan, int rowspan, int alignment, int border, Font font) {
        Image logo = null;
        try {
            // Image.getInstance reads the file at call time. A missing or unreadable file throws
            // IOException and an unsupported image throws BadElementException; both are printed
            // and then handled as no logo.
            logo = Image.getInstance(filePathLogo.getAbsolutePath());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (logo != null) {

            logo.setAlignment(Element.ALIGN_CENTER);
            logo.scaleAbsoluteHeight(20);
            logo.scaleAbsoluteWidth(20);
            logo.scalePercent(100);
            // The Chunk places the image with a 45-point downward offset from the text baseline.
            Chunk chunk = new Chunk(logo, 0, -45);

            PdfPCell cell = new PdfPCell(new Phrase(chunk));
            cell.setColspan(colspan);
            cell.setRowspan(rowspan);
            cell.setBorder(border);
            cell.setHorizontalAlignment(alignment);
            return cell;

        } else {

            // The fallback cell keeps the caller's colspan and rowspan, so the five-row block
            // beside it still lines up.
            PdfPCell cell = new PdfPCell(new Phrase("", font));
            cell.setColspan(colspan);
            cell.setRowspan(rowspan);
            cell.setBorder(border);
            cell.setHorizontalAlignment(alignment);
            return cell;

        }
    }

    /**
     * Same pattern as createCellLogo, applied to the signature image. Callers use it only when
     * signature.png exists, and a read failure still falls back to an empty cell.
     */
    private PdfPCell createCellSignature(File filePathSignature, int colspan, int rowspan, int alignment, int border, Font font) {
        Image logo = null;

        try {
            logo = Image.getInstance(filePathSignature.getAbsolutePath());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (logo != null) {

            logo.setAlignment(Image.MIDDLE | Image.TEXTWRAP);
            logo.scaleAbsoluteHeight(200);
            logo.scaleAbsoluteWidth(200);
            logo.scalePercent(100);
            Chunk chunk = new Chunk(logo, 0, -45);

            PdfPCell cell = new PdfPCell(new Phrase(chunk));
            cell.setColspan(colspan);
            cell.setRowspan(rowspan);
            cell.setBorder(border);
            cell.setHorizontalAlignment(alignment);
            return cell;

        } else {

            PdfPCell cell = new PdfPCell(new Phrase("", font));
            cell.setColspan(colspan);
            cell.setRowspan(rowspan);
            cell.setBorder(border);
            cell.setHorizontalAlignment(alignment);
            return cell;

        }



    }

    /**
     * Adds the given number of single-space paragraphs to paragraph; with 1, as used here, it
     * makes one blank line.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

}
