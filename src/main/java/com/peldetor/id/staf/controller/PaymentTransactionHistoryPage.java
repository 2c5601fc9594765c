/*
 * Shows, in a full-screen dialog, the payments recorded against one transaction, and lets the user
 * delete a payment, print a text receipt of them, or email them as a PDF. open() stores the
 * transaction, builds the list and then calls dataLoad(), which fills paymentAdapter from the
 * server. printPembayaran() and paymentSavePDF() read that adapter and mTransaction, so both
 * reflect the last load or delete. A delete goes through a confirm dialog and posts the payment
 * id. It then replaces mTransaction and the list from the reply, and reports back through
 * OnHistory. Printing hands the receipt text over through a preference plus an app message, while
 * emailing writes the PDF to an app folder and opens a chooser with it attached.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.PaymentAdapter;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.model.Transaction;
import com.peldetor.id.staf.utils.PrintUtils;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StorageUtils;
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

/**
 * The class holds no view until open() runs, and paymentAdapter stays null until then. The print
 * and PDF methods read that adapter, so they depend on open() having built the dialog first.
 */
public class PaymentTransactionHistoryPage {

    /**
     * Every toast, dialog, preference store and cookie store in this class is built from this
     * context, and the email chooser is started with it.
     */
    Context mContext;
    /**
     * Supplies the stored login JSON, the receipt width and the request scheme. It also receives
     * the receipt text that printing hands over.
     */
    AppPreferences appPreferences;
    /**
     * A single loading indicator is shared by the list request and the delete request. Each
     * request shows it in onStart and hides it in both onSuccess and onFailure.
     */
    Loading loading;


    /**
     * Replaced with a fresh, empty adapter each time open() builds a dialog, so it belongs to the
     * newest dialog.
     */
    PaymentAdapter paymentAdapter;
    /**
     * Set only when a row with a non-empty uxid is tapped, just before the popup is shown for it.
     */
    Payment selectedPayment;
    /**
     * Starts as an empty Transaction and is replaced by open() and by a delete reply that carries
     * a transaction. The receipt, the email subject, the file name and the PDF totals all read
     * whichever object is current.
     */
    Transaction mTransaction = new Transaction();
    LoginDetail loginDetail;

    /**
     * Shared static fonts for the PDF header: the 18-point one is for the first header line and
     * the title, the 16-point one for the second line, and the 12-point one for lines three and
     * four.
     */
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
            Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);

    /**
     * Callback for the caller of open(). It fires only after a delete whose reply has status OK,
     * never after the initial load.
     */
    public interface OnHistory {
        void onUpdate();
    }

    /**
     * Parses the outlet and worker details from the JSON string saved under login_detail, using an
     * empty string when nothing is stored.
     */
    public PaymentTransactionHistoryPage(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
    }

    /**
     * Stores the transaction first, because dataLoad() reads its uxid once the dialog is built. It
     * then builds and shows the dialog, and the list and buttons are wired in onBuildDone.
     */
    public void open(Transaction transaction, final OnHistory onHistory) {
        mTransaction = transaction;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // The adapter starts empty, and rows arrive only when the request started by
                // dataLoad() succeeds.
                paymentAdapter = new PaymentAdapter(mContext, R.layout.sika_a_payment_adapter, new LinkedList<Payment>());
                listView.setAdapter(paymentAdapter);
                // One popup is reused for every row tap; it is cleared and refilled on each tap.
                final MyPopup myPopupOption = new MyPopup(mContext);

                myPopupOption.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(MyPopup source, int pos, int actionId) {
                        // The tapped menu item's value string selects the action. payment_delete
                        // is the only value handled, and any other value does nothing.
                        final String action = source.getMyPopupItem(pos).getValue();
                        // The tapped row is kept in selectedPayment, so a list rebuilt while the
                        // popup is open does not change which payment is deleted.
                        final Payment p = selectedPayment;
                        if (action.equals("payment_delete")) {
                            // onHistory is notified only through paymentDelete's onFinish, which
                            // runs when the server answers with status OK.
                            paymentDelete(p, new OnDelete() {
                                @Override
                                public void onFinish() {
                                    onHistory.onUpdate();
                                }
                            });
                        }
                    }
                });


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Payment p = paymentAdapter.getItem(position);
                        // Rows whose payment has an empty uxid get no menu, since the delete
                        // request identifies the payment by that id.
                        if (!TextUtils.isEmpty(p.getUxid())) {
                            // Clearing first keeps the menu to a single entry; without it, each
                            // tap would add another delete item.
                            myPopupOption.clear();
                            selectedPayment = p;
                            // The first argument is the list position, which comes back as
                            // actionId; the payment itself is kept in selectedPayment.
                            MyPopupItem myPopupItem = new MyPopupItem(
                                    position,
                                    "payment_delete",
                                    "Hapus"
                            );
                            myPopupOption.addMyPopupItem(myPopupItem);
                            myPopupOption.show(view);
                        }
                    }
                });

                // The neutral button (EMAIL) writes the PDF and opens an email chooser, while the
                // positive button (PRINT) sends the text receipt.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        paymentEmailPdf();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        printPembayaran();
                    }
                });

                // This call must come after paymentAdapter is assigned above, because the
                // request's success handler clears and fills that adapter.
                dataLoad();

            }
        };
        // Labels the positive button PRINT and the neutral one EMAIL, and sets the layout that
        // holds the listView looked up in onBuildDone.
        builder.positiveAction("PRINT").neutralAction("EMAIL").contentView(R.layout.sika_pg_payment_history_page);
        Dialog basic = builder.build(mContext);
        basic.show();
    }


    /**
     * Internal callback from paymentDelete to open(). onFinish runs once per delete whose reply
     * carries status OK.
     */
    private interface OnDelete {
        void onFinish();
    }


    /**
     * Posts the current transaction's uxid and rebuilds the list from the payment_list in the
     * reply. On failure only the loading indicator is hidden, so the list keeps what it showed
     * before, which is empty on a first load.
     */
    private void dataLoad() {
        AsyncHttpClient client = new AsyncHttpClient();

        // PersistentCookieStore keeps cookies in the app's preferences. Each new client therefore
        // sends the cookies saved by earlier requests and stores any new ones.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("payment_parent_uxid", mTransaction.getUxid());
        client.post(
                new AppPreferences(mContext).getString("protocolHost", "https://") + "pos-server.example/staf_api/pending/payment_data_list/", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        loading.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        loading.hide();
                        // Clearing before parsing makes the reply replace the list rather than add
                        // to it. If parsing then fails partway, the rows added before the bad
                        // element remain.
                        paymentAdapter.clear();
                        String response = new String(bytes);
                        JSONObject joResponse;
                        try {
                            joResponse = new JSONObject(response);
                            // payment_list is read with getString and parsed again. This works
                            // both when the field is a JSON array and when it is a string holding
                            // one, since getString turns an array into its JSON text.
                            String paymentListJson = joResponse.getString("payment_list");
                            JSONArray jaPayments = new JSONArray(paymentListJson);
                            String payment_json;
                            if (jaPayments.length() > 0) {
                                for (int i = 0; i < jaPayments.length(); i++) {
                                    // Each element is likewise taken as JSON text and handed to
                                    // the Payment constructor.
                                    payment_json = jaPayments.getString(i);
                                    Payment p = new Payment(payment_json);
                                    // update is called instead of add when the uxid is already
                                    // listed. Since the adapter was just cleared, that happens
                                    // only when one reply repeats a uxid; for entries A, B, A the
                                    // third goes to update.
                                    if (paymentAdapter.exists(p.getUxid())) {
                                        paymentAdapter.update(p);
                                    } else {
                                        paymentAdapter.add(p);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failed request leaves both the list and mTransaction unchanged.
                        loading.hide();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }
                });
    }

    /**
     * Asks for confirmation (YA or TIDAK), and on YA posts the payment's uxid. The reply's
     * message, status and transaction are each read in their own try, so a missing field skips
     * only that step; payment_list is read last under the outer try. Choosing TIDAK does nothing.
     */
    private void paymentDelete(final Payment payment, final OnDelete onDelete) {
        Confirm confirm = new Confirm(mContext);
        confirm.open(
                "YA",
                "TIDAK",
                "Yakin ingin hapus pembayaran ?",
                new Confirm.OnConfirm() {
                    @Override
                    public void onYes() {
                        AsyncHttpClient client = new AsyncHttpClient();

                        // Uses the same cookie handling as dataLoad(), so the delete is sent with
                        // the stored cookies.
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        client.setCookieStore(myCookieStore);

                        RequestParams params = new RequestParams();
                        params.put("payment_uxid", payment.getUxid());
                        client.post(
                                new AppPreferences(mContext).getString("protocolHost", "https://") + "pos-server.example/staf_api/pending/payment_delete/", params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        loading.show();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                        // The indicator is hidden before parsing, so it closes
                                        // even when the reply is not valid JSON. In that case the
                                        // outer catch skips every later step: there is no toast
                                        // and no callback, and the list is left as it was.
                                        loading.hide();
                                        String response = new String(bytes);
                                        JSONObject jo;
                                        try {
                                            jo = new JSONObject(response);
                                            try {
                                                // Any server message is toasted whatever the status,
                                                // so problems the server reports still reach the
                                                // user.
                                                String message = jo.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException ignored) {

                                            }
                                            try {
                                                String status = jo.getString("status");
                                                // onFinish, and through it onHistory.onUpdate, runs
                                                // only for a status of exactly OK. It runs before
                                                // the list below is rebuilt from the same reply.
                                                if (status.equals("OK")) {
                                                    onDelete.onFinish();
                                                }
                                            } catch (JSONException ignored) {

                                            }
                                            try {
                                                String transactionJson = jo.getString("transaction");
                                                // The parsed transaction replaces mTransaction, so
                                                // its totals reflect the delete.
                                                mTransaction = new Transaction(transactionJson);
                                            } catch (JSONException ignored) {
                                            }
                                            // The list is cleared before payment_list is read, so
                                            // if that field is missing, getString throws into the
                                            // outer catch and the list stays empty. Otherwise the
                                            // rows are rebuilt the same way dataLoad() builds
                                            // them.
                                            paymentAdapter.clear();
                                            String paymentListJson = jo.getString("payment_list");
                                            JSONArray jaPayments = new JSONArray(paymentListJson);
                                            String payment_json;
                                            if (jaPayments.length() > 0) {
                                                for (int i = 0; i < jaPayments.length(); i++) {
                                                    payment_json = jaPayments.getString(i);
                                                    Payment p = new Payment(payment_json);
                                                    if (paymentAdapter.exists(p.getUxid())) {
                                                        paymentAdapter.update(p);
                                                    } else {
                                                        paymentAdapter.add(p);
                                                    }
                                                }
                                            }
                                        } catch (JSONException ignored) {
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                        loading.hide();
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {
                                    }
                                });
                    }

                    @Override
                    public void onNo() {

                    }
                }
        );
    }


    /**
     * Builds a plain-text receipt whose lines are sized to the receiptPrintCharLength preference
     * (default 32 characters). It holds the outlet name, address and phone centred, then a title
     * between double rules and the three transaction totals. After that comes one date-and-amount
     * line per payment, in list order.
     */
    private void printPembayaran() {
        // The outlet details are parsed again from the stored login JSON each time a receipt is
        // printed.
        String loginDetailString = appPreferences.getString("login_detail", "");
        LoginDetail loginDetail = new LoginDetail(loginDetailString);
        int charLength = appPreferences.getInteger("receiptPrintCharLength", 32);
        StringBuilder printData = new StringBuilder();
        printData.append(PrintUtils.center(loginDetail.getOtlName(), charLength) + "\n");
        printData.append(PrintUtils.center(loginDetail.getOtlAddress(), charLength) + "\n");
        printData.append(PrintUtils.center(loginDetail.getOtlPhone(), charLength) + "\n");
        printData.append(PrintUtils.doubleLine(charLength) + "\n");
        printData.append(PrintUtils.center("DATA PEMBAYARAN", charLength) + "\n");
        printData.append(PrintUtils.doubleLine(charLength) + "\n");
        // Totals come from mTransaction, so after a delete they show the figures from the delete
        // reply.
        printData.append(PrintUtils.leftRight("TOTAL TRANSAKSI", StringFunc.toDollar(mTransaction.getTotal()), charLength) + "\n");
        printData.append(PrintUtils.leftRight("TOTAL PEMBAYARAN", StringFunc.toDollar(mTransaction.getCashPay()), charLength) + "\n");
        printData.append(PrintUtils.leftRight("KEKURANGAN PEMBAYARAN", StringFunc.toDollar(mTransaction.getPaymentPending()), charLength) + "\n");
        printData.append(PrintUtils.doubleLine(charLength) + "\n");
        // Rows come from the adapter as currently loaded; if the load failed, this section is
        // empty and only the totals print.
        for (int i = 0; i < paymentAdapter.getCount(); i++) {
            Payment p = paymentAdapter.getItem(i);
            printData.append(PrintUtils.leftRight(TimeFunc.getDate(p.getTimestamp()), StringFunc.toDollar(p.getValue()), charLength) + "\n");
        }
        printData.append(PrintUtils.doubleLine(charLength) + "\n");
        // Three centred single spaces end the receipt with blank lines after the last double rule.
        printData.append(PrintUtils.center(" ", charLength) + "\n");
        printData.append(PrintUtils.center(" ", charLength) + "\n");
        printData.append(PrintUtils.center(" ", charLength) + "\n");

        // The receipt is saved under PRINT_DATA, and the message below is given only the type
        // PRINT and the name DATA. The text therefore has to be read back from this preference,
        // and saving must come before sending.
        appPreferences.saveString("PRINT_DATA", printData.toString());
        AppMessage appMessage = new AppMessage();
        appMessage.setType("PRINT");
        appMessage.setName("DATA");
        new AppMessageSender(mContext).send(appMessage);

    }


    /**
     * Writes the PDF into the pdf folder of the STAF app directory. Only when paymentSavePDF
     * reports success does it open an email chooser with the file attached; on failure nothing is
     * shown.
     */
    private void paymentEmailPdf() {
        // The name depends only on the transaction number, so emailing the same transaction again
        // overwrites the earlier file. For number T1 the file is PAYMENT_T1.pdf.
        String paymentFileName = "PAYMENT_" + mTransaction.getNumber() + ".pdf";
        AppDir appDir = new AppDir(mContext, "STAF");
        // mkdir creates a single level, so the root is created before the pdf folder inside it.
        if (!appDir.rootDir().exists()) {
            appDir.rootDir().mkdir();
        }
        if (!appDir.dir("pdf").exists()) {
            appDir.dir("pdf").mkdir();
        }
        File pdfDirectory = appDir.dir("pdf");
        File pdfFile = new File(pdfDirectory, paymentFileName);
        boolean paymentPdf = paymentSavePDF(mTransaction, pdfFile.getAbsolutePath());
        if (paymentPdf) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // Lets the chosen app read the content URI built below; without it, the receiving app
            // could not open a FileProvider URI.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setType("vnd.android.cursor.dir/email");
            // The recipient list holds the transaction's shipping email as its only address.
            String to[] = {mTransaction.getShippingEmail()};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        pdfFile
                );
            } else {
                // Releases before N accept a plain file URI.
                uri = Uri.fromFile(pdfFile);
            }

            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PAYMENT_" + mTransaction.getNumber());
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Attachment");
            mContext.startActivity(Intent.createChooser(emailIntent, "Kirim email..."));
        }
    }


    /**
     * Lays out the PDF with iText as four tables: a header, the customer and date block, the
     * payment table and a signature footer, then writes it to destPdfName. Payment rows come from
     * paymentAdapter, while totals come from the Transaction passed in. It returns true only when
     * the document was built and closed; any exception along the way gives false.
     */
    public boolean paymentSavePDF(Transaction t, String destPdfName) {
        boolean out = false;
        String loginDetailString = appPreferences.getString("login_detail", "");
        LoginDetail loginDetail = new LoginDetail(loginDetailString);
        // The logo and signature are looked up in a STAF folder of external storage, which is
        // separate from the app directory the email flow writes PDFs to.
        File pathRoot = new File(StorageUtils.getExternalStorageDirectory(mContext), "STAF");
        if (!pathRoot.exists()) {
            pathRoot.mkdir();
        }
        File fileLogo = new File(pathRoot, "logo.png");
        File fileSignature = new File(pathRoot, "signature.png");

        try {
            Document document = new Document();
            // getInstance opens the output file at once, creating or truncating it. The document
            // must then be opened before any content is added, and close() at the end flushes and
            // closes the writer.
            PdfWriter.getInstance(document,
                    new FileOutputStream(destPdfName));

            document.open();
            document.addTitle(loginDetail.getOtlName());
            document.addSubject(t.getNumber());
            document.addKeywords("Sample POS");
            document.addAuthor("John Doe");
            document.addCreator("Example Soft");
            // One paragraph holding a single blank line. The same object is added several times
            // below, each time as a line of vertical space.
            Paragraph zeroParagraph = new Paragraph();
            addEmptyLine(zeroParagraph, 1);

            // Six equal-width columns, since this table has no setWidths call. Each row fills all
            // six: a 1-column blank, a 4-column centred text and another 1-column blank, so the
            // text sits in the middle two thirds.
            PdfPTable headerTable = new PdfPTable(6);
            headerTable.setWidthPercentage(100f);
            headerTable.setSpacingBefore(0f);
            headerTable.setSpacingAfter(0f);
            headerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            headerTable.addCell(createCell(loginDetail.getDocumentHeader1(), 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));
            headerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            headerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            headerTable.addCell(createCell(loginDetail.getDocumentHeader2(), 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, subFont));
            headerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            // From the third row on, the logo takes the first column with rowspan 5, leaving five
            // free columns per row. Those rows hold header lines three and four (4+1 each), a
            // 5-column blank, the title (4+1) and a final 5-column blank. If the logo can't be
            // loaded, an empty cell keeps the same span, so nothing shifts.
            headerTable.addCell(createCellLogo(fileLogo, 1, 5, Element.ALIGN_BASELINE, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            headerTable.addCell(createCell(loginDetail.getDocumentHeader3(), 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));
            headerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            headerTable.addCell(createCell(loginDetail.getDocumentHeader4(), 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, smallBold));
            headerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            headerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            headerTable.addCell(createCell("DATA PEMBAYARAN", 4, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, catFont));
            headerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            headerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));

            // The first two rows each pair a 4-column left block with a label and a value: first
            // Kepada with the date, then the customer's name and company with the transaction
            // number. Each non-empty customer address line follows as a full 6-column row, and
            // empty lines add no row.
            PdfPTable editorPickupTable = new PdfPTable(6);
            editorPickupTable.setWidthPercentage(100f);
            editorPickupTable.setSpacingBefore(0f);
            editorPickupTable.setSpacingAfter(0f);
            editorPickupTable.addCell(createCell("Kepada :", 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            editorPickupTable.addCell(createCell("Tanggal :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            editorPickupTable.addCell(createCell(TimeFunc.getDate(), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            editorPickupTable.addCell(createCell(t.getCustomerRealname() + " " + t.getCustomerCompany(), 4, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            editorPickupTable.addCell(createCell("Transaksi :", 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            editorPickupTable.addCell(createCell(t.getNumber(), 1, 1, Element.ALIGN_RIGHT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            if (!TextUtils.isEmpty(t.getCustomerAddress1())) {
                editorPickupTable.addCell(createCell(t.getCustomerAddress1(), 6, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(t.getCustomerAddress2())) {
                editorPickupTable.addCell(createCell(t.getCustomerAddress2(), 6, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(t.getCustomerAddress3())) {
                editorPickupTable.addCell(createCell(t.getCustomerAddress3(), 6, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(t.getCustomerAddress4())) {
                editorPickupTable.addCell(createCell(t.getCustomerAddress4(), 6, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            if (!TextUtils.isEmpty(t.getCustomerAddress5())) {
                editorPickupTable.addCell(createCell(t.getCustomerAddress5(), 6, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL)));
            }
            // Relative widths summing to 80: the value column gets 20/80, a quarter of the table,
            // the label column 15/80, and the left block 45/80.
            editorPickupTable.setWidths(new float[]{10, 10, 10, 15, 15, 20});

            PdfPTable itemTable = new PdfPTable(5);
            itemTable.setWidthPercentage(100f);
            itemTable.setSpacingBefore(0f);
            itemTable.setSpacingAfter(0f);
            // With payments, the table has a five-heading header, one row per payment numbered 1.,
            // 2. and so on, and three total rows whose labels span four columns. Without payments
            // it has only a two-heading header plus the transaction total and the outstanding
            // amount, and the paid total is left out.
            if (paymentAdapter.getCount() > 0) {
                itemTable.addCell(createCell("NO", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                itemTable.addCell(createCell("ID", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                itemTable.addCell(createCell("TANGGAL", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                itemTable.addCell(createCell("KASIR", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                itemTable.addCell(createCell("NILAI", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                // The first row is marked as a header, so iText repeats it on each page the table
                // spans.
                itemTable.setHeaderRows(1);
                for (int i = 0; i < paymentAdapter.getCount(); i++) {
                    Payment p = paymentAdapter.getItem(i);
                    itemTable.addCell(createCell(String.valueOf(i + 1) + ".", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    itemTable.addCell(createCell(p.getUxid(), 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    itemTable.addCell(createCell(TimeFunc.getDateTime(p.getTimestamp()), 1, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    itemTable.addCell(createCell(p.getWorkerRealname(), 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                    itemTable.addCell(createCell(StringFunc.toDollar(p.getValue()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10)));
                }

                // These totals come from the Transaction argument, not from summing the rows
                // above.
                itemTable.addCell(createCell("TOTAL PEMBAYARAN", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                itemTable.addCell(createCell(StringFunc.toDollar(t.getCashPay()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                itemTable.addCell(createCell("TOTAL TRANSAKSI", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                itemTable.addCell(createCell(StringFunc.toDollar(t.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                itemTable.addCell(createCell("KEKURANGAN PEMBAYARAN", 4, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                itemTable.addCell(createCell(StringFunc.toDollar(t.getPaymentPending()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            } else {  // DATA PEMBAYARAN KOSONG
                itemTable.addCell(createCell("KETERANGAN", 4, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                itemTable.addCell(createCell("NILAI", 1, 1, Element.ALIGN_CENTER, Rectangle.BOX, new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD)));
                itemTable.setHeaderRows(1);
                itemTable.addCell(createCell("TOTAL TRANSAKSI", 4, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                itemTable.addCell(createCell(StringFunc.toDollar(t.getTotal()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                itemTable.addCell(createCell("KEKURANGAN PEMBAYARAN", 4, 1, Element.ALIGN_LEFT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
                itemTable.addCell(createCell(StringFunc.toDollar(t.getPaymentPending()), 1, 1, Element.ALIGN_RIGHT, Rectangle.BOX, new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD)));
            }
            // Widths sum to 85, so for example the date column gets 30/85, about 35% of the width,
            // and the number column 10/85, about 12%.
            itemTable.setWidths(new float[]{10, 20, 30, 10, 15});

            // Every footer row is a 5-column blank plus one cell in the last column, which at
            // 25/80 of the width is the widest. Both branches below add three rows, so the
            // worker's name always lands on the fifth row, under either the signature or blank
            // space.
            PdfPTable footerTable = new PdfPTable(6);
            footerTable.setWidthPercentage(100f);
            footerTable.setSpacingBefore(0f);
            footerTable.setSpacingAfter(0f);
            footerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            footerTable.addCell(createCell("Hormat Kami,", 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            // The signature file is checked for existence here, and createCellSignature still
            // falls back to an empty cell if the image can't be read.
            if (fileSignature.exists()) {
                footerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCellSignature(fileSignature, 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            } else {
                footerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
                footerTable.addCell(createCell(" ", 1, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            }
            footerTable.addCell(createCell(" ", 5, 1, Element.ALIGN_LEFT, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            // The worker's real name comes from the login details parsed at the top of this
            // method.
            footerTable.addCell(createCell(loginDetail.getWorkerRealname(), 1, 1, Element.ALIGN_CENTER, Rectangle.NO_BORDER, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));
            footerTable.setWidths(new float[]{10, 10, 10, 10, 15, 25});


            // Order on the page: a blank line, the header, the customer block, a blank, the
            // payment table, a blank, the footer, then two blanks.
            document.add(zeroParagraph);
            document.add(headerTable);
            document.add(editorPickupTable);
            document.add(zeroParagraph);
            document.add(itemTable);
            document.add(zeroParagraph);
            document.add(footerTable);
            document.add(zeroParagraph);
            document.add(zeroParagraph);
            document.close();
            // Reached only after close() succeeded, so true means the file was fully written.
            out = true;
        } catch (Exception e) {
            // Any failure ends here, including an unwritable output path or a layout error. The
            // caller sees only false, and the exception itself is dropped.
            out = false;
        }

        return out;
    }


    /**
     * Wraps text in a single-phrase cell with the given span, border and horizontal alignment;
     * every text cell in the PDF is built here.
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
     * Loads an image file into a cell. If loading throws, the stack trace is printed and an empty
     * text cell with the same span, border and alignment is returned instead, so the table rows
     * keep their shape.
     */
    private PdfPCell createCellLogo(File file, int colspan, int rowspan, int alignment, int border, Font font) {
        Image image = null;
        try {
            image = Image.getInstance(file.getAbsolutePath());
        } catch (BadElementException bee) {
            bee.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if (image != null) {
            image.setAlignment(Image.MIDDLE);
            image.scaleAbsoluteHeight(20);
            image.scaleAbsoluteWidth(20);
            image.scalePercent(100);

            // The image sits in a Chunk with no horizontal offset and a downward offset of 45
            // points from the text baseline.
            Chunk chunk = new Chunk(image, 0, -45);
            PdfPCell cellLogo = new PdfPCell(new Phrase(chunk));
            cellLogo.setColspan(colspan);
            cellLogo.setRowspan(rowspan);
            cellLogo.setBorder(border);
            cellLogo.setHorizontalAlignment(alignment);
            return cellLogo;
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
     * Works like createCellLogo but for the footer signature, with absolute scaling values of 200
     * instead of 20. It has the same empty-cell fallback when the file can't be read.
     */
    private PdfPCell createCellSignature(File file, int colspan, int rowspan, int alignment, int border, Font font) {
        Image image = null;
        try {
            image = Image.getInstance(file.getAbsolutePath());
        } catch (BadElementException bee) {
            bee.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if (image != null) {
            image.setAlignment(Element.ALIGN_MIDDLE);
            image.scaleAbsoluteHeight(200);
            image.scaleAbsoluteWidth(200);
            image.scalePercent(100);

            Chunk chunk = new Chunk(image, 0, -45);
            PdfPCell cellSignature = new PdfPCell(new Phrase(chunk));
            cellSignature.setColspan(colspan);
            cellSignature.setRowspan(rowspan);
            cellSignature.setBorder(border);
            cellSignature.setHorizontalAlignment(alignment);
            return cellSignature;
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
     * Adds the given number of single-space paragraphs; a count of zero or less adds nothing. It
     * is called here with 1.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

}
