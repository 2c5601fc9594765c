/*
 * Shows one purchase transaction loaded from the server and lets the user print it, send it as a
 * digital receipt, or export it as a purchase order PDF to open or email. onCreate reads the
 * "transaction_uxid" extra and the saved login detail, wires the toolbar, share popup and list,
 * then calls transactionOpen when an identifier was given. That request's success callback parses
 * the reply and passes a Transaction and its cart lines to updateView, which replaces mTransaction
 * and mCartList, the state every share action reads. Until that reply arrives, the share actions
 * work on the empty defaults.
 */
package com.peldetor.id.staf.activity;

import android.content.ActivityNotFoundException;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.BuyCartAdapter;
import com.peldetor.id.staf.controller.DigitalReceiptForm;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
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

public class BuyViewActivity extends AppCompatActivity {
  Context mContext;
  AppPreferences appPreferences;
  ProgressView progressView;
  TextView txtTransactionNumber,txtTransactionDate,txtTransactionSupplierRealname,txtTransactionTotal;
  /**
   * Starts as an empty Transaction so the header views can be filled in onCreate before the server
   * replies; updateView swaps in the parsed one.
   */
  Transaction mTransaction = new Transaction();
  /**
   * Holds only the product lines from the reply. The tax, shipping and discount rows that
   * updateView adds to the adapter never enter this list, so printReceipt, the digital receipt and
   * the PDF loop see product lines only.
   */
  LinkedList<Cart> mCartList = new LinkedList<>();
  BuyCartAdapter buyCartAdapter;
  /**
   * Stays empty when no identifier was passed, and then onCreate never calls transactionOpen.
   */
  String mTransactionUxid = "";
  /**
   * Parsed from the saved "login_detail" string; the PDF takes its title, four header lines and
   * owner name from it.
   */
  LoginDetail loginDetail;
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sika_act_buy_view_activity);
    mContext = this;
    appPreferences = new AppPreferences(mContext);
    setTitle("Pembelian");
    // From API 35 on, this listener pads the content view's top and bottom by the system bar
    // insets and keeps its own left and right padding, so the toolbar and list sit clear of the
    // status and navigation bars.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
        int basePadding_top = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        int basePadding_bottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        v.setPadding(v.getPaddingLeft(), basePadding_top, v.getPaddingRight(), basePadding_bottom);
        return windowInsets;
      });
    }
    // Falls back to an empty string when nothing has been saved under "login_detail".
    String str_loginDetail = appPreferences.getString("login_detail","");
    loginDetail = new LoginDetail(str_loginDetail);
    Bundle extras = getIntent().getExtras();
    // Only "transaction_uxid" is read from the extras; a missing or empty bundle leaves
    // mTransactionUxid as "", and nothing is loaded.
    if(extras != null && !extras.isEmpty()) {
      if (extras.containsKey("transaction_uxid")) {
        mTransactionUxid = extras.getString("transaction_uxid");
      }
    }
    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    progressView = (ProgressView)findViewById(R.id.progressView);
    txtTransactionNumber = (TextView)findViewById(R.id.txtTransactionNumber);
    // These first values come from the empty Transaction; updateView overwrites all four views
    // once data arrives.
    txtTransactionNumber.setText(mTransaction.getNumber());
    txtTransactionDate = (TextView)findViewById(R.id.txtTransactionDate);
    txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
    txtTransactionSupplierRealname = (TextView)findViewById(R.id.txtTransactionSupplierRealname);
    txtTransactionSupplierRealname.setText(mTransaction.getSupplierRealname());
    txtTransactionTotal = (TextView)findViewById(R.id.txtTransactionTotal);
    txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));
    // The popup is built once and reused on every tap. Its listener dispatches on the item's
    // string value rather than actionId, because every item is created with id 1.
    MyPopup myPopupShare = new MyPopup(mContext);
    myPopupShare.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
      @Override
      public void onItemClick(MyPopup source, int pos, int actionId) {
        MyPopupItem myPopupItem = source.getMyPopupItem(pos);
        String str_value = myPopupItem.getValue();
        // The checks are separate ifs, but the four values differ, so at most one branch runs per
        // click.
        if(str_value.equals("print_receipt")) {
          printReceipt();
        }
        if(str_value.equals("po_pdf")) {
          transactionPOPdf();
        }
        if(str_value.equals("po_email")) {
          transactionPOEmail();
        }
        if(str_value.equals("digital_receipt")) {
          // The form gets the current mTransaction and mCartList, so before the reply it sees
          // empty data. Its onClose callback does nothing here.
          DigitalReceiptForm digitalReceiptForm = new DigitalReceiptForm(mContext);
          digitalReceiptForm.open(mTransaction, mCartList, new DigitalReceiptForm.OnStruk() {
            @Override
            public void onClose() {

            }
          });
        }
      }
    });
    ImageButton buttonShare = (ImageButton)findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing first keeps repeated taps from stacking duplicate entries, since all four items
        // are added again in fixed order on each tap.
        myPopupShare.clear();
        MyPopupItem myPopupItemPrintReceipt = new MyPopupItem(1,"print_receipt", "Print Struk");
        myPopupShare.addMyPopupItem(myPopupItemPrintReceipt);
        MyPopupItem myPopupItemDigitalReceipt = new MyPopupItem(1,"digital_receipt", "Nota Digital");
        myPopupShare.addMyPopupItem(myPopupItemDigitalReceipt);
        MyPopupItem myPopupItemPOPdf = new MyPopupItem(1,"po_pdf", "Purchase Order PDF");
        myPopupShare.addMyPopupItem(myPopupItemPOPdf);
        MyPopupItem myPopupItemPOEmail = new MyPopupItem(1,"po_email", "Purchase Order Email");
        myPopupShare.addMyPopupItem(myPopupItemPOEmail);
        myPopupShare.show(v);
      }
    });
    ListView listView = (ListView)findViewById(R.id.listView);
    // The adapter starts with its own empty list; updateView fills it rather than sharing
    // mCartList.
    buyCartAdapter = new BuyCartAdapter(mContext, R.layout.sika_a_cart_adapter, new LinkedList<Cart>());
    listView.setAdapter(buyCartAdapter);
    // Row taps are accepted but ignored.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

      }
    });
    // Loading starts only when an identifier was passed. Otherwise the screen keeps the empty
    // header and list.
    if(!TextUtils.isEmpty(mTransactionUxid)) {
      transactionOpen(mTransactionUxid);
    }
  }
  public void transactionOpen(String str_transaction_uxid) {
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
    asyncHttpClient.setCookieStore(persistentCookieStore);
    RequestParams requestParams = new RequestParams();
    requestParams.put("transaction_uxid",str_transaction_uxid);
    // This local instance shadows the field but reads the same preferences.
    AppPreferences appPreferences = new AppPreferences(mContext);
    String url = appPreferences.getString("protocolHost", "https://") + "backend.example/staf_api/transaction/transaction_info/";
    asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
      @Override
      public void onStart() {
        // The progress view is shown here and hidden in both onSuccess and onFailure, so it never
        // stays visible after a reply.
        progressView.setVisibility(View.VISIBLE);
      }
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        progressView.setVisibility(View.GONE);
        // Decoded with the platform default charset.
        String str_responseBody = new String(responseBody);
        // The outer try catches a body that is not a JSON object. The inner one catches a missing
        // "transaction" or "cart_list" key or a bad array element. Both close the activity, so
        // partly parsed data is never shown.
        try {
          JSONObject jsonObjectData = new JSONObject(str_responseBody);
          try {
            String str_dataTransaction = jsonObjectData.getString("transaction");
            Transaction transaction = new Transaction(str_dataTransaction);
            // getString on an array value returns its JSON text, so this parse works whether the
            // server sends a real array or a string that holds one.
            String str_dataDetail = jsonObjectData.getString("cart_list");
            JSONArray jsonArrayDetail = new JSONArray(str_dataDetail);
            LinkedList<Cart> carts = new LinkedList<>();
            int jsonArrayDetailLength = jsonArrayDetail.length();
            // An empty array skips the loop and yields an empty list. updateView then shows the
            // header and only the tax, shipping or discount rows.
            if(jsonArrayDetailLength > 0) {
              for (int i = 0; i < jsonArrayDetailLength; i++) {
                String dataDetail = jsonArrayDetail.getString(i);
                Cart cart = new Cart(dataDetail);
                carts.add(cart);
              }
            }
            updateView(transaction, carts);
          } catch(JSONException e) {
            finish();
          }
        } catch(JSONException e) {
          finish();
        }
      }
      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        progressView.setVisibility(View.GONE);
        finish();
      }
    });
  }
  /**
   * Replaces the shared transaction and cart list, then rebuilds the list from scratch. Clearing
   * the adapter first means a second call does not duplicate rows.
   */
  private void updateView(Transaction transaction, LinkedList<Cart> carts) {
    mTransaction = transaction;
    mCartList = carts;
    buyCartAdapter.clear();

    txtTransactionNumber.setText(mTransaction.getNumber());
    txtTransactionDate.setText(TimeFunc.getDate(mTransaction.getTimestamp()));
    txtTransactionSupplierRealname.setText(mTransaction.getSupplierRealname());

    JSONArray jsonArrayDetail = new JSONArray();
    int cartListSize = mCartList.size();
    for (int i = 0; i < cartListSize; i++) {
      Cart cart = mCartList.get(i);
      buyCartAdapter.add(cart);
      jsonArrayDetail.put(cart.toJSON());
    }
    // Extra rows follow the products in a fixed order: tax, shipping, discount. Each appears only
    // when its amount is above zero, and each is tagged by product type for the adapter. For a tax
    // value of 1100 at 11 percent, the row reads "Pajak " plus toRupiah(11) plus "%", with a base
    // total of 1100.
    if(mTransaction.getTaxValue() > 0) {
      Cart _cart = new Cart();
      _cart.setProductType("TAX");
      _cart.setProductName("Pajak " + StringFunc.toRupiah(mTransaction.getTaxPercent()) + "%");
      _cart.setBaseTotal(mTransaction.getTaxValue());
      buyCartAdapter.add(_cart);
    }
    if(mTransaction.getShippingCost() > 0) {
      Cart _cart = new Cart();
      _cart.setProductType("SHIPPING");
      _cart.setProductName(mTransaction.getShippingDetail());
      _cart.setBaseTotal(mTransaction.getShippingCost());
      buyCartAdapter.add(_cart);
    }
    // The label is plain "Diskon" unless the type is "PERCENTAGE", in which case it shows the
    // discount value with a "%" sign. The row's amount is always getDiscountPriceValue, not the
    // value shown in the label.
    if(mTransaction.getDiscountValue() > 0) {
      Cart _cart = new Cart();
      _cart.setProductType("DSC");
      _cart.setProductName("Diskon");
      if(mTransaction.getDiscountType().equals("PERCENTAGE")) {
        _cart.setProductName("Diskon " + StringFunc.toRupiah(mTransaction.getDiscountValue()) + "%");
      }
      _cart.setBaseTotal(mTransaction.getDiscountPriceValue());
      buyCartAdapter.add(_cart);
    }
    // The total is set last, after all rows are in the adapter.
    txtTransactionTotal.setText(StringFunc.toRupiah(mTransaction.getTotal()));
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
   * Saves the current transaction and its product lines to preferences under "transaction" and
   * "cart_list", then broadcasts a PRINT/RECEIPT message. The values are stored before the message
   * goes out. The tax, shipping and discount rows are not in the saved list.
   */
  public void printReceipt() {
    appPreferences.saveString("transaction",mTransaction.getString());
    JSONArray jsonArrayDetail = new JSONArray();
    int size = mCartList.size();
    for(int i=0;i<size;i++) {
      Cart cart = mCartList.get(i);
      jsonArrayDetail.put(cart.toJSON());
    }
    appPreferences.saveString("cart_list", jsonArrayDetail.toString());
    AppMessage appMessage = new AppMessage();
    appMessage.setType("PRINT");
    appMessage.setName("RECEIPT");
    AppMessageSender appMessageSender = new AppMessageSender(mContext);
    appMessageSender.send(appMessage);
  }
  /**
   * Writes PO_<number>.pdf into the app's STAF/pdf directory and then shows or reports it. Each
   * mkdir creates one level, so the root must exist before the pdf subdirectory can be made. If
   * saving fails, the user sees nothing at all.
   */
  private void transactionPOPdf() {
    // For number "B-001" the file name is "PO_B-001.pdf". A later export of the same transaction
    // overwrites that file.
    String pdfName = "PO_"+mTransaction.getNumber()+".pdf";
    AppDir appDir = new AppDir(mContext,"STAF");
    if(!appDir.rootDir().exists()){
      appDir.rootDir().mkdir();
    }
    if (!appDir.dir("pdf").exists()) {
      appDir.dir("pdf").mkdir();
    }
    File pdfDir = appDir.dir("pdf");
    File filePdf = new File(pdfDir, pdfName);
    // transactionPOSavePDF returns false on any exception, which skips both the viewer and the
    // toast.
    boolean saveRing = transactionPOSavePDF(mTransaction,mCartList,filePdf.getAbsolutePath());
    if(saveRing) {
      // The external viewer is launched only below Android O, using a plain file Uri before N and
      // a FileProvider Uri from N on. On O and later only the toast reports where the file was saved.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri pdfUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", filePdf) : Uri.fromFile(filePdf);
        intent.setDataAndType(pdfUri, "application/vnd.ms-pdf");
        // When no app can view the file, the exception is swallowed and the toast below still
        // reports the saved path.
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
      }
      Toast.makeText(mContext,"File PDF disimpan ke "+filePdf.getAbsolutePath(),Toast.LENGTH_LONG).show();
    }
  }
  /**
   * Builds the same PDF as transactionPOPdf, then offers it through a chooser as an email
   * addressed to the supplier's email, with subject PO_<number> and the file attached. The
   * read-permission flag lets the chosen app open the attached Uri.
   */
  private void transactionPOEmail() {
    String pdfName = "PO_"+mTransaction.getNumber()+".pdf";
    AppDir appDir = new AppDir(mContext,"STAF");
    if(!appDir.rootDir().exists()){
      appDir.rootDir().mkdir();
    }
    if (!appDir.dir("pdf").exists()) {
      appDir.dir("pdf").mkdir();
    }
    File pdfDir = appDir.dir("pdf");
    File filePdf = new File(pdfDir, pdfName);
    boolean saveRing = transactionPOSavePDF(mTransaction,mCartList,filePdf.getAbsolutePath());
    if(saveRing) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setType("vnd.android.cursor.dir/email");
      // The recipient array always holds one entry, whatever getSupplierEmail returns.
      String[] to = {mTransaction.getSupplierEmail()};
      intent.putExtra(Intent.EXTRA_EMAIL, to);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // On Android N and later the file is shared through a FileProvider. The authority is the
        // package name plus ".provider" and must match the provider declared for the app, or
        // getUriForFile throws.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,  mContext.getApplicationContext().getPackageName() + ".provider", filePdf));
      } else {
        // Below N a plain file Uri is attached.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePdf));
      }
      intent.putExtra(Intent.EXTRA_SUBJECT, "PO_"+mTransaction.getNumber());
      intent.putExtra(Intent.EXTRA_TEXT, "Attachment");
      startActivity(Intent.createChooser(intent, "Kirim email..."));
    }
  }
  /**
   * These static fonts are shared by all instances. catFont (18 bold) is used for the first header
   * line and the "PURCHASE ORDER" title, subFont (16 bold) for the second line, and smallBold (12
   * bold) for the third and fourth.
   */
  private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
          Font.BOLD);
  private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
          Font.BOLD);
  private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
          Font.BOLD);
  /**
   * Lays out a purchase order from the passed transaction and cart list, which shadow the fields
   * of the same names, and writes it to str_filepath. Returns true only when document.close is
   * reached without any exception. On the page, a blank spacer is followed by the letterhead, the
   * supplier and number block, the optional first letter text, the item table, the optional second
   * letter text and the signature footer.
   */
  public boolean transactionPOSavePDF(Transaction mTransaction, LinkedList<Cart> mCartList, String str_filepath) {
    AppDir appDir = new AppDir(mContext,"STAF");
    if(!appDir.rootDir().exists()){
      appDir.rootDir().mkdir();
    }
    // Both images are optional. A logo that fails to load becomes an empty cell, and the signature
    // is drawn only if its file exists.
    File logo = new File(appDir.rootDir(),"logo.png");
    File signature = new File(appDir.rootDir(),"signature.png");

    boolean ring = false;
    try {
      Document document = new Document();
      // The writer must be bound to the document before open, so the output stream is in place
      // before content is added.
      PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(str_filepath));
      document.open();
      document.addTitle(loginDetail.getOtlName());
      document.addSubject(mTransaction.getNumber());
      document.addKeywords("Purchase Suite");
      document.addAuthor("Jordan Smith");
      document.addCreator("Example Labs");

      // This single spacer paragraph holds one blank line and is added between sections several
      // times. Each add repeats the gap.
      Paragraph paragraph = new Paragraph();
      addEmptyLine(paragraph, 1);

      // Five-column letterhead. The first two rows are blank(1) + header(3) + blank(1). The logo
      // cell spans one column and four rows (rows 3 to 6), so each of those rows holds four
      // columns of its own: header3+blank, header4+blank, a four-wide blank, then "PURCHASE
      // ORDER"(3)+blank(1).
      PdfPTable table = new PdfPTable(5);
      table.setWidthPercentage(100);
      table.setSpacingBefore(0f);
      table.setSpacingAfter(0f);
      table.addCell(createCell(" ",1,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      table.addCell(createCell(loginDetail.getDocumentHeader1(),3,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER,catFont));
      table.addCell(createCell(" ",1,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

      table.addCell(createCell(" ",1,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      table.addCell(createCell(loginDetail.getDocumentHeader2(),3,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER,subFont));
      table.addCell(createCell(" ",1,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

      table.addCell(createCellLogo(logo,1,4,Element.ALIGN_BASELINE,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      table.addCell(createCell(loginDetail.getDocumentHeader3(),3,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER,smallBold));
      table.addCell(createCell(" ",1,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

      table.addCell(createCell(loginDetail.getDocumentHeader4(),3,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER,smallBold));
      table.addCell(createCell(" ",1,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

      table.addCell(createCell(" ",4,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      table.addCell(createCell("PURCHASE ORDER",3,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER,catFont));
      table.addCell(createCell(" ",1,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      table.addCell(createCell(" ",4,1,Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

      // Supplier block: each row is a three-column left part plus label and value on the right.
      // Relative widths 10,10,15,15,20 sum to 70, so the left part takes 35/70, half the width,
      // the label 15/70 and the value 20/70.
      PdfPTable tablePoHead = new PdfPTable(5);
      tablePoHead.setWidthPercentage(100);
      tablePoHead.setSpacingBefore(0f);
      tablePoHead.setSpacingAfter(0f);
      tablePoHead.addCell(createCell("Kepada :",3,1,Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      tablePoHead.addCell(createCell("Nomor :",1,1,Element.ALIGN_RIGHT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      tablePoHead.addCell(createCell(mTransaction.getNumber(),1,1,Element.ALIGN_RIGHT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));

      tablePoHead.addCell(createCell(mTransaction.getSupplierRealname()+" "+mTransaction.getSupplierCompany(),3,1,Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      tablePoHead.addCell(createCell("Tanggal :",1,1,Element.ALIGN_RIGHT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      tablePoHead.addCell(createCell(TimeFunc.getDate(mTransaction.getTimestamp()),1,1,Element.ALIGN_RIGHT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));

      tablePoHead.addCell(createCell(mTransaction.getSupplierAddress1(),3,1,Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
      tablePoHead.addCell(createCell(" ",1,1,Element.ALIGN_RIGHT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      tablePoHead.addCell(createCell(" ",1,1,Element.ALIGN_RIGHT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));

      tablePoHead.addCell(createCell(mTransaction.getSupplierAddress2(),3,1,Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
      tablePoHead.addCell(createCell(" ",1,1,Element.ALIGN_RIGHT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      tablePoHead.addCell(createCell(" ",1,1,Element.ALIGN_RIGHT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));

      if(!TextUtils.isEmpty(mTransaction.getSupplierAddress3())) {
        tablePoHead.addCell(createCell(mTransaction.getSupplierAddress3(),5,1,Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
      }
      if(!TextUtils.isEmpty(mTransaction.getSupplierAddress4())) {
        tablePoHead.addCell(createCell(mTransaction.getSupplierAddress4(),5,1,Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
      }
      if(!TextUtils.isEmpty(mTransaction.getSupplierAddress5())) {
        tablePoHead.addCell(createCell(mTransaction.getSupplierAddress5(),5,1,Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
      }
      tablePoHead.setWidths(new float[]{10,10,15,15,20});

      // A single full-width cell holds the first letter text. It is added to the document only
      // when that text is non-empty.
      PdfPTable tablePoLetter1 = new PdfPTable(5);
      tablePoLetter1.setWidthPercentage(100);
      tablePoLetter1.setSpacingBefore(0f);
      tablePoLetter1.setSpacingAfter(0f);
      tablePoLetter1.addCell(createCell(mTransaction.getLetter1(),5,1,Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10)));
      tablePoLetter1.setWidths(new float[]{20,10,10,10,10});

      // Item table: setHeaderRows(1) repeats the NO/KETERANGAN/JML/HARGA/TOTAL row at the top of
      // every page the table spills onto. Widths 10,30,10,15,15 sum to 80, so the description gets
      // 30/80, 37.5 percent.
      PdfPTable tablePoBody = new PdfPTable(5);
      tablePoBody.setWidthPercentage(100);
      tablePoBody.setSpacingBefore(0f);
      tablePoBody.setSpacingAfter(0f);
      tablePoBody.addCell(createCell("NO",1,1,Element.ALIGN_CENTER,Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
      tablePoBody.addCell(createCell("KETERANGAN",1,1,Element.ALIGN_CENTER,Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
      tablePoBody.addCell(createCell("JML",1,1,Element.ALIGN_CENTER,Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
      tablePoBody.addCell(createCell("HARGA",1,1,Element.ALIGN_CENTER,Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
      tablePoBody.addCell(createCell("TOTAL",1,1,Element.ALIGN_CENTER,Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
      tablePoBody.setHeaderRows(1);

      // Each cart line adds exactly five cells: a 1-based number with a dot, the description,
      // quantity with unit, base price and base total. This keeps every row aligned to the five
      // columns.
      int size = mCartList.size();
      double total_quantity = 0.0d;
      if(size > 0) {
        for (int i = 0; i < size; i++) {
          Cart cart = mCartList.get(i);
          tablePoBody.addCell(createCell(String.valueOf(i + 1)+".", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));

          // The note and discount are appended to the product name with leading spaces. "Gula"
          // with note "kasar" and a non-percentage discount of 500 becomes "Gula kasar diskon "
          // plus toRupiah(500).
          String addNote = "";
          if(!TextUtils.isEmpty(cart.getNote())) {
            addNote = " " + cart.getNote();
          }
          String addDiscount = "";
          double discount_value = cart.getDiscountValue();
          // A "PERCENTAGE" discount gets a "%" suffix, and any other type shows the plain amount.
          // A value of zero or below adds nothing in either case.
          if(cart.getDiscountType().equals("PERCENTAGE")) {
            if (discount_value > 0) {
              addDiscount = " diskon " + StringFunc.toRupiah(discount_value) + "%";
            }
          } else {
            if (discount_value > 0) {
              addDiscount = " diskon " + StringFunc.toRupiah(discount_value);
            }
          }
          tablePoBody.addCell(createCell(cart.getProductName()+addNote+addDiscount, 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
          tablePoBody.addCell(createCell(StringFunc.toRupiah(cart.getAmount())+" "+cart.getProductUnit(), 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
          tablePoBody.addCell(createCell(StringFunc.toRupiah(cart.getProductBasePrice()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
          tablePoBody.addCell(createCell(StringFunc.toRupiah(cart.getBaseTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
          total_quantity = StringFunc.diTambah(total_quantity, cart.getAmount());
        }
      }
      // When any of tax, shipping or discount is above zero, this row is SUB TOTAL with getValue,
      // the adjustment rows follow, and GRAND TOTAL with getTotal is added at the end. Otherwise a
      // single GRAND TOTAL row is shown. The same condition below must stay in step with this one.
      if(mTransaction.getTaxValue() > 0 || mTransaction.getShippingCost() > 0 || mTransaction.getDiscountValue() > 0) {
        tablePoBody.addCell(createCell("SUB TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
        tablePoBody.addCell(createCell(StringFunc.toRupiah(mTransaction.getValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      } else {
        tablePoBody.addCell(createCell("GRAND TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
        tablePoBody.addCell(createCell(StringFunc.toRupiah(mTransaction.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      }
      // Each adjustment row is a blank number cell, a three-column label and an amount, adding up
      // to five columns. In the PDF the order is tax, discount, shipping, unlike the on-screen
      // order.
      if(mTransaction.getTaxValue() > 0) {
        tablePoBody.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10)));
        tablePoBody.addCell(createCell("Pajak " + StringFunc.toRupiah(mTransaction.getTaxPercent()) + "%", 3, 1, Element.ALIGN_LEFT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10)));
        tablePoBody.addCell(createCell(StringFunc.toRupiah(mTransaction.getTaxValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10)));
      }
      if(mTransaction.getDiscountValue() > 0) {
        // A discount value below 100 is labelled as a percentage, for example 15 gives "Diskon "
        // plus toRupiah(15) plus "%". Values of 100 or more get the bare label "Diskon ". Both use
        // getDiscountPriceValue as the amount.
        if(mTransaction.getDiscountValue() < 100) {
          tablePoBody.addCell(createCell(" ",1,1,Element.ALIGN_LEFT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
          tablePoBody.addCell(createCell("Diskon "+StringFunc.toRupiah(mTransaction.getDiscountValue())+"%",3,1,Element.ALIGN_LEFT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
          tablePoBody.addCell(createCell(StringFunc.toRupiah(mTransaction.getDiscountPriceValue()),1,1,Element.ALIGN_RIGHT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
        } else {
          tablePoBody.addCell(createCell(" ",1,1,Element.ALIGN_LEFT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
          tablePoBody.addCell(createCell("Diskon ",3,1,Element.ALIGN_LEFT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
          tablePoBody.addCell(createCell(StringFunc.toRupiah(mTransaction.getDiscountPriceValue()),1,1,Element.ALIGN_RIGHT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
        }
      }
      if(mTransaction.getShippingCost() > 0) {
        tablePoBody.addCell(createCell(" ",1,1,Element.ALIGN_LEFT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
        tablePoBody.addCell(createCell(mTransaction.getShippingDetail(),3,1,Element.ALIGN_LEFT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
        tablePoBody.addCell(createCell(StringFunc.toRupiah(mTransaction.getShippingCost()),1,1,Element.ALIGN_RIGHT,Rectangle.BOX,new Font(Font.FontFamily.HELVETICA, 10)));
      }
      if(mTransaction.getTaxValue() > 0 || mTransaction.getShippingCost() > 0 || mTransaction.getDiscountValue() > 0) {
        tablePoBody.addCell(createCell("GRAND TOTAL", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
        tablePoBody.addCell(createCell(StringFunc.toRupiah(mTransaction.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX,  new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
      }
      tablePoBody.setWidths(new float[]{10,30,10,15,15});

      PdfPTable tablePoLetter2 = new PdfPTable(5);
      tablePoLetter2.setWidthPercentage(100);
      tablePoLetter2.setSpacingBefore(0f);
      tablePoLetter2.setSpacingAfter(0f);
      tablePoLetter2.addCell(createCell(mTransaction.getLetter2(),5,1,Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10)));
      tablePoLetter2.setWidths(new float[]{20,10,10,10,10});

      // Signature footer. The left four columns are blank spacers, and the right column (25 of 70
      // width) stacks "Hormat Kami,", the signature image or blank rows, and the owner name.
      PdfPTable tablePoFooter = new PdfPTable(5);
      tablePoFooter.setWidthPercentage(100);
      tablePoFooter.setSpacingBefore(0f);
      tablePoFooter.setSpacingAfter(0f);

      tablePoFooter.addCell(createCell(" ",4,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
      tablePoFooter.addCell(createCell("Hormat Kami,",1,1, Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));

      // Both branches add three rows of 4+1 cells, so the owner name always lands in the same row
      // position. The only difference is the image in the first row.
      if(signature.exists()) {
        tablePoFooter.addCell(createCell(" ",4,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCellSignature(signature,1,1, Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",4,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",1,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",4,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",1,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
      } else {
        tablePoFooter.addCell(createCell(" ",4,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",1,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",4,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",1,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",4,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
        tablePoFooter.addCell(createCell(" ",1,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
      }

      tablePoFooter.addCell(createCell(" ",4,1, Element.ALIGN_LEFT,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
      tablePoFooter.addCell(createCell(loginDetail.getOtlOwner(),1,1, Element.ALIGN_CENTER,Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));

      tablePoFooter.setWidths(new float[]{10,10,10,15,25});

      // The order of these adds sets the page layout. The letter tables, each with its spacer, are
      // included only when their text is non-empty.
      document.add(paragraph);
      document.add(table);
      document.add(tablePoHead);
      document.add(paragraph);
      if(!TextUtils.isEmpty(mTransaction.getLetter1())) {
        document.add(tablePoLetter1);
        document.add(paragraph);
      }
      document.add(tablePoBody);
      document.add(paragraph);
      if(!TextUtils.isEmpty(mTransaction.getLetter2())) {
        document.add(tablePoLetter2);
        document.add(paragraph);
      }
      document.add(tablePoFooter);
      document.add(paragraph);
      document.add(paragraph);
      // Closing the document finishes writing the file. The result flag is set only after this
      // call returns.
      document.close();
      ring = true;
    } catch (Exception e) {

    }
    return ring;
  }
  /**
   * Wraps the text in a Phrase with the given font, then applies colspan, rowspan, a border mask
   * (NO_BORDER or BOX here) and horizontal alignment. The caller must make the colspans of each
   * row add up to the table's column count.
   */
  private PdfPCell createCell(String content, int colspan, int rowspan,int alignment,int borders, Font font) {
    PdfPCell cell = new PdfPCell(new Phrase(content,font));
    cell.setColspan(colspan);
    cell.setRowspan(rowspan);
    cell.setBorder(borders);
    cell.setHorizontalAlignment(alignment);
    return cell;
  }
  /**
   * Loads the logo from disk. If the file is missing or unreadable, the error is printed and an
   * empty text cell with the same spans is returned, so the letterhead keeps its column layout.
   * The Chunk offset of -45 shifts the image 45 points down from the text baseline.
   */
  private PdfPCell createCellLogo(File logo, int colspan, int rowspan, int alignment, int borders, Font font) {
    Image jpg = null;
    try {
      jpg = Image.getInstance(logo.getAbsolutePath());
    } catch (BadElementException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    if(jpg != null) {
      jpg.setAlignment(Image.ALIGN_CENTER);
      jpg.scaleAbsoluteHeight(20f);
      jpg.scaleAbsoluteWidth(20f);
      jpg.scalePercent(100f);
      Chunk ck = new Chunk(jpg, 0f, -45f);
      PdfPCell cell = new PdfPCell(new Phrase(ck));
      cell.setColspan(colspan);
      cell.setRowspan(rowspan);
      cell.setBorder(borders);
      cell.setHorizontalAlignment(alignment);
      return cell;
    } else {
      return createCell("",colspan,rowspan,alignment,borders,font);
    }
  }
  /**
   * Same pattern as createCellLogo for the signature image, aligned to the middle, with the same
   * empty-cell fallback if loading fails.
   */
  private PdfPCell createCellSignature(File signature, int colspan, int rowspan, int alignment, int borders, Font font) {
    Image jpg = null;
    try {
      jpg = Image.getInstance(signature.getAbsolutePath());
    } catch (BadElementException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    if(jpg != null) {
      jpg.setAlignment(Image.ALIGN_MIDDLE);
      jpg.scaleAbsoluteHeight(200f);
      jpg.scaleAbsoluteWidth(200f);
      jpg.scalePercent(100f);
      Chunk ck = new Chunk(jpg, 0f, -45f);
      PdfPCell cell = new PdfPCell(new Phrase(ck));
      cell.setColspan(colspan);
      cell.setRowspan(rowspan);
      cell.setBorder(borders);
      cell.setHorizontalAlignment(alignment);
      return cell;
    } else {
      return createCell("",colspan,rowspan,alignment,borders,font);
    }
  }
  /**
   * Adds the given number of blank paragraphs. Zero or a negative count adds nothing.
   */
  private static void addEmptyLine(Paragraph paragraph, int number) {
    for (int i = 0; i < number; i++) {
      paragraph.add(new Paragraph(" "));
    }
  }
}
