/*
 * Builds and shows a receipt dialog for one Transaction and its cart lines. Text views are filled
 * from the transaction and from receipt header and footer strings in the saved login detail, and
 * rows whose values are empty or zero are hidden. The positive action draws the receipt layout
 * into a bitmap, writes it as a PNG into the app directory and hands it to a share chooser. The
 * neutral action lets the user pick an image that becomes a translucent watermark, saved as a
 * 200x200 PNG in the same "STAF" folder as the signature image. open() sets the layoutStruk,
 * imgWatermark and fileWatermark fields inside onBuildDone, and the share and watermark actions
 * read them afterwards; dismissing the dialog reports back through OnStruk.onClose.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.peldetor.id.staf.PermissionUtils;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ReceiptCartAdapter;
import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myexplorer.ExplorerCrop;
import com.norritec.myexplorer.OnCropUri;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StorageUtils;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public class DigitalReceiptForm {
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    /**
     * layoutStruk, imgWatermark and fileWatermark stay null until onBuildDone runs inside open().
     * The click listeners and addWatermark read them later, so they only work on a dialog that has
     * already been built.
     */
    RelativeLayout layoutStruk;
    ImageView imgWatermark;
    File fileWatermark;

    /**
     * Reads the "login_detail" preference once, defaulting to "" when it is absent, and parses it
     * into LoginDetail. All header and footer texts come from this snapshot, so preferences saved
     * after construction are not seen by this instance.
     */
    public DigitalReceiptForm(Context mContext) {
        this.mContext = mContext;
        appPreferences = new AppPreferences(mContext);
        String json = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(json);
    }

    /**
     * Every view is wired in onBuildDone, which runs when the builder builds the dialog at the end
     * of this method. The listeners set there keep using the transaction and onStruk passed here,
     * while items is read only once to fill the list and compute the item total.
     */
    public void open(Transaction transaction, LinkedList<Cart> items, OnStruk onStruk) {

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            //buat nampilin data detail
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each font is loaded from the app assets on every build; createFromAsset throws a
                // RuntimeException if an asset name is not present.
                Typeface capture = Typeface.createFromAsset(mContext.getAssets(), "Capture_it.ttf");
                Typeface openSansRegular = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
                Typeface bebas = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
                Typeface mwakomia = Typeface.createFromAsset(mContext.getAssets(), "MWaKomia.ttf");
                // Kept in a field because the share listener later renders exactly this layout
                // into the image.
                layoutStruk = (RelativeLayout)dialog.findViewById(R.id.layoutStruk);
                ListView listItem = (ListView)dialog.findViewById(R.id.listView);
                //ini buat data layanan dari pembacaan login detail
                TextView txtStrukHeader1 = (TextView)dialog.findViewById(R.id.txtStrukHeader1); txtStrukHeader1.setText(loginDetail.getReceiptHeader1()); txtStrukHeader1.setTypeface(capture);
                TextView txtStrukHeader2 = (TextView)dialog.findViewById(R.id.txtStrukHeader2); txtStrukHeader2.setText(loginDetail.getReceiptHeader2()); txtStrukHeader2.setTypeface(openSansRegular);

                //pengecekkan apakah sudah terisi atau tidak
                LinearLayout layoutHeader2 = (LinearLayout)dialog.findViewById(R.id.layStrukHeader2);
                // Header 1 is always shown, while headers 2 to 4 hide their whole row when empty.
                // TextUtils.isEmpty treats null and "" the same way.
                if(TextUtils.isEmpty(loginDetail.getReceiptHeader2())) {
                    layoutHeader2.setVisibility(View.GONE);
                }
                TextView txtStrukHeader3 = (TextView)dialog.findViewById(R.id.txtStrukHeader3); txtStrukHeader3.setText(loginDetail.getReceiptHeader3());
                LinearLayout layoutHeader3 = (LinearLayout)dialog.findViewById(R.id.layStrukHeader3);
                if(TextUtils.isEmpty(loginDetail.getReceiptHeader3())) {
                    layoutHeader3.setVisibility(View.GONE);
                }
                TextView txtStrukHeader4 = (TextView)dialog.findViewById(R.id.txtStrukHeader4); txtStrukHeader4.setText(loginDetail.getReceiptHeader4());
                LinearLayout layoutHeader4 = (LinearLayout)dialog.findViewById(R.id.layStrukHeader4);
                if(TextUtils.isEmpty(loginDetail.getReceiptHeader4())) {
                    layoutHeader4.setVisibility(View.GONE);
                }

                //ini untuk datanya tanggal sama nama pengguna
                TextView txtTransactionDate = (TextView)dialog.findViewById(R.id.txtTransactionDate); txtTransactionDate.setText(TimeFunc.getDateTime(transaction.getTimestamp()));
                TextView txtWorkerRealname = (TextView)dialog.findViewById(R.id.txtWorkerRealname); txtWorkerRealname.setText(transaction.getWorkerRealname());

                //ini untuk label kontak serta nama kontak
                TextView txtContactLabel = (TextView)dialog.findViewById(R.id.txtContactLabel);
                // Only the types "SELL" and "RSELL" label the contact as Customer; every other
                // type shows Supplier. getType() must not be null, because equals is called on it.
                if(transaction.getType().equals("SELL") || transaction.getType().equals("RSELL")) { txtContactLabel.setText("Customer"); }
                else { txtContactLabel.setText("Supplier"); }

                //pemilihan customer atau supplier
                TextView txtContactRealname = (TextView)dialog.findViewById(R.id.txtContactRealname);
                // The same type test chooses which realname fills the contact row, and the row is
                // hidden when that name is empty.
                if(transaction.getType().equals("SELL") || transaction.getType().equals("RSELL")) {
                    txtContactRealname.setText(transaction.getCustomerRealname());
                    if(TextUtils.isEmpty(transaction.getCustomerRealname())) {
                        LinearLayout layContact = (LinearLayout)dialog.findViewById(R.id.layContact);
                        layContact.setVisibility(View.GONE);
                    }
                }
                else {
                    txtContactRealname.setText(transaction.getSupplierRealname());
                    if(TextUtils.isEmpty(transaction.getSupplierRealname())) {
                        LinearLayout layContact = (LinearLayout)dialog.findViewById(R.id.layContact);
                        layContact.setVisibility(View.GONE);
                    }
                }

                //ini untuk number yaa
                LinearLayout layNumber = (LinearLayout)dialog.findViewById(R.id.layNumber);
                TextView txtNumber = (TextView)dialog.findViewById(R.id.txtNumber); txtNumber.setText(transaction.getNumber());

                //ini buat menyusun dari atas ke bawah
                ReceiptCartAdapter adapter = new ReceiptCartAdapter(mContext, R.layout.sika_a_receipt_cart_adapter , new LinkedList<Cart>());
                listItem.setAdapter(adapter);
                //pertambahan jumlah
                double total = 0;
                for(int x=0; x<items.size();x++) {
                    Cart item = items.get(x);
                    adapter.add(item);

                    total = StringFunc.diTambah(total, item.getAmount());
                }

                //atur tinggi daftar sesuai isinya
                setListViewHeightBasedOnChildren(listItem);


                //ini untuk jenis produk
                TextView txtJenisProduk = (TextView)dialog.findViewById(R.id.txtJenisProduk); txtJenisProduk.setText(StringFunc.toRupiah(items.size())); txtJenisProduk.setTypeface(bebas);

                //ini harganya transaksi yaa
                TextView txtTransactionAmount = (TextView)dialog.findViewById(R.id.txtTransactionAmount); txtTransactionAmount.setText(StringFunc.toRupiah(total)); txtTransactionAmount.setTypeface(bebas);

                //ini untuk total harga sesuai jumlah
                TextView txtTransactionValue = (TextView)dialog.findViewById(R.id.txtTransactionValue); txtTransactionValue.setText(StringFunc.toRupiah(transaction.getValue())); txtTransactionValue.setTypeface(bebas);

                //ini untuk diskon
                TextView txtTransactionDiscountValue = (TextView)dialog.findViewById(R.id.txtTransactionDiscountValue); txtTransactionDiscountValue.setText(" ");
                // A percentage discount shows "DISKON ", the formatted value and "%". Any other
                // discount type shows just "DISKON ", with the amount going to
                // txtTransactionDiscountPrice. The single space set beforehand leaves the label
                // blank when there is no discount.
                if(transaction.getDiscountValue() > 0) {
                    if(transaction.getDiscountType().equals("PERCENTAGE")) {
                        txtTransactionDiscountValue.setText("DISKON " + StringFunc.toRupiah(transaction.getDiscountValue()) + "%");
                    }
                    else {
                        txtTransactionDiscountValue.setText("DISKON ");
                    }
                }
                TextView txtTransactionDiscountPrice = (TextView)dialog.findViewById(R.id.txtTransactionDiscountPrice); txtTransactionDiscountPrice.setText(StringFunc.toRupiah(transaction.getDiscountPriceValue())); txtTransactionDiscountPrice.setTypeface(bebas);

                //ini untuk pajak yaa
                TextView txtTransactionTaxValue = (TextView)dialog.findViewById(R.id.txtTransactionTaxValue); txtTransactionTaxValue.setText(StringFunc.toRupiah(transaction.getTaxValue())); txtTransactionTaxValue.setTypeface(bebas);

                //ini buat barang yang dikirim dan pengiriman
                TextView txtTransactionShippingDetail = (TextView)dialog.findViewById(R.id.txtTransactionShippingDetail);
                // The detail text is copied only when it differs from "Biaya Pengiriman";
                // otherwise the text from the layout stays. getShippingDetail() must not be null.
                if(!transaction.getShippingDetail().equals("Biaya Pengiriman")) {  //pengecualian penempatkan
                    txtTransactionShippingDetail.setText(transaction.getShippingDetail());
                }
                TextView txtTransactionShippingCost = (TextView)dialog.findViewById(R.id.txtTransactionShippingCost); txtTransactionShippingCost.setText(StringFunc.toRupiah(transaction.getShippingCost())); txtTransactionShippingCost.setTypeface(bebas);

                //ini tuk gambar stempel watermark
                imgWatermark = (ImageView)dialog.findViewById(R.id.imgWatermark);

                //pengecekan pajak diskon pengiriman
                LinearLayout layTransactionValue = (LinearLayout)dialog.findViewById(R.id.layTransactionValue);
                LinearLayout layTransactionDiscount = (LinearLayout)dialog.findViewById(R.id.layTransactionDiscount);
                LinearLayout layTransactionTaxValue = (LinearLayout)dialog.findViewById(R.id.layTransactionTaxValue);
                LinearLayout layTransactionShippingCost = (LinearLayout)dialog.findViewById(R.id.layTransactionShippingCost);
                // All four summary rows start hidden. A tax, discount or shipping value above zero
                // shows its own row and also the subtotal row. For example, tax 0, discount 0 and
                // shipping 5000 show only the subtotal and shipping rows.
                layTransactionValue.setVisibility(View.GONE);
                layTransactionDiscount.setVisibility(View.GONE);
                layTransactionTaxValue.setVisibility(View.GONE);
                layTransactionShippingCost.setVisibility(View.GONE);
                if(transaction.getTaxValue() > 0) {
                    layTransactionValue.setVisibility(View.VISIBLE);
                    layTransactionTaxValue.setVisibility(View.VISIBLE);
                }
                if(transaction.getDiscountValue() > 0) {
                    layTransactionValue.setVisibility(View.VISIBLE);
                    layTransactionDiscount.setVisibility(View.VISIBLE);
                }
                if(transaction.getShippingCost() > 0) {
                    layTransactionValue.setVisibility(View.VISIBLE);
                    layTransactionShippingCost.setVisibility(View.VISIBLE);
                }

                //ini total harga yaa
                TextView txtTransactionTotal = (TextView)dialog.findViewById(R.id.txtTransactionTotal); txtTransactionTotal.setText(StringFunc.toRupiah(transaction.getTotal()));txtTransactionTotal.setTypeface(bebas);

                //ini nominal uang
                TextView txtTransactionCashPay = (TextView)dialog.findViewById(R.id.txtTransactionCashPay); txtTransactionCashPay.setText(StringFunc.toRupiah(transaction.getCashPay())); txtTransactionCashPay.setTypeface(bebas);

                //ini untuk memasukan data kembalian
                TextView txtChangeLabel = (TextView)dialog.findViewById(R.id.txtChangeLabel);
                // A positive change gives "KEMBALI", and zero or a negative change gives
                // "KEKURANGAN PEMBAYARAN". The value is always shown as a positive number, so
                // -2000 appears as 2000 under the shortfall label.
                if(transaction.getCashChange() > 0) {
                    txtChangeLabel.setText("KEMBALI");
                }
                else {
                    txtChangeLabel.setText("KEKURANGAN PEMBAYARAN");
                }
                TextView txtChangeValue = (TextView)dialog.findViewById(R.id.txtChangeValue);
                if(transaction.getCashChange() >= 0) {
                    txtChangeValue.setText(StringFunc.toRupiah(transaction.getCashChange()));
                }
                else {
                    txtChangeValue.setText(StringFunc.toRupiah((transaction.getCashChange() * -1)));
                }
                txtChangeValue.setTypeface(bebas);

                // A change of exactly zero hides both cash rows, so the shortfall label chosen for
                // zero is not seen. A "TEMP" status hides them whatever the change is; getStatus()
                // must not be null.
                if(transaction.getCashChange()==0) {
                    LinearLayout layCashPay = (LinearLayout)dialog.findViewById(R.id.layCashPay); layCashPay.setVisibility(View.GONE);
                    LinearLayout layCashChange = (LinearLayout)dialog.findViewById(R.id.layCashChange); layCashChange.setVisibility(View.GONE);
                }

                if(transaction.getStatus().equals("TEMP")) {
                    LinearLayout layCashPay = (LinearLayout)dialog.findViewById(R.id.layCashPay); layCashPay.setVisibility(View.GONE);
                    LinearLayout layCashChange = (LinearLayout)dialog.findViewById(R.id.layCashChange); layCashChange.setVisibility(View.GONE);
                }

                //ini untuk catatan
                LinearLayout layNote = (LinearLayout)dialog.findViewById(R.id.layNote);
                TextView txtNote = (TextView)dialog.findViewById(R.id.txtNote); txtNote.setText(transaction.getNote());
                // The note row is set both ways rather than only hidden, so its visibility always
                // follows the current note.
                if(TextUtils.isEmpty(transaction.getNote())) {
                    layNote.setVisibility(View.GONE);
                }
                else {
                    layNote.setVisibility(View.VISIBLE);
                }

                //ini tuk struk footer
                if(!TextUtils.isEmpty(loginDetail.getReceiptFooter1())) {
                    TextView txtStrukFooter1 = (TextView)dialog.findViewById(R.id.txtStrukFooter1); txtStrukFooter1.setText(loginDetail.getReceiptFooter1()); txtStrukFooter1.setTypeface(mwakomia);
                }
                else {
                    LinearLayout layStrukFooter1 = (LinearLayout)dialog.findViewById(R.id.layStrukFooter1);
                    layStrukFooter1.setVisibility(View.GONE);
                }
                TextView txtStrukFooter2 = (TextView)dialog.findViewById(R.id.txtStrukFooter2);
                if(!TextUtils.isEmpty(loginDetail.getReceiptFooter2())) {
                    txtStrukFooter2.setText(loginDetail.getReceiptFooter2());
                }
                else {
                    txtStrukFooter2.setVisibility(View.GONE);
                }
                TextView txtStrukFooter3 = (TextView)dialog.findViewById(R.id.txtStrukFooter3);
                if(!TextUtils.isEmpty(loginDetail.getReceiptFooter3())) {
                    txtStrukFooter3.setText(loginDetail.getReceiptFooter3());
                }
                else {
                    txtStrukFooter3.setVisibility(View.GONE);
                }
                TextView txtStrukFooter4 = (TextView)dialog.findViewById(R.id.txtStrukFooter4);
                if(!TextUtils.isEmpty(loginDetail.getReceiptFooter4())) {
                    txtStrukFooter4.setText(loginDetail.getReceiptFooter4());
                }
                else {
                    txtStrukFooter4.setVisibility(View.GONE);
                }
                // Runs again once the list has been laid out, so the rows are measured at its real
                // width and the list height matches the final state of the dialog.
                listItem.post(() -> setListViewHeightBasedOnChildren(listItem));

                //ini untuk gambar tanda tangan yaa
                ImageView imgSignature = (ImageView)dialog.findViewById(R.id.imgSignature);

                // Signature and watermark images live in a "STAF" folder under StorageUtils'
                // external storage directory. mkdir creates only this last folder, not missing
                // parents.
                File dir = new File(StorageUtils.getExternalStorageDirectory(mContext), "STAF");
                if(!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(dir, "signature.png");
                // The decoded signature is shown as a mutable ARGB_8888 copy; a missing file hides
                // the signature view.
                if(file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    imgSignature.setImageBitmap (bitmap.copy(Bitmap.Config.ARGB_8888, true));
                }
                else {
                    imgSignature.setVisibility(View.GONE);
                }

                // The path is kept in a field so that addWatermark writes a newly picked image
                // here, and the next open() shows it.
                fileWatermark = new File(dir, "watermark.png");
                if(fileWatermark.exists()) {

                    Bitmap bitmap = BitmapFactory.decodeFile(fileWatermark.getAbsolutePath());
                    imgWatermark.setImageBitmap(bitmap);

                    // buat watermark agak transparan
                    AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
                    alpha.setDuration(0);
                    alpha.setFillAfter(true);
                    imgWatermark.startAnimation(alpha);
                }
                else {
                    imgWatermark.setVisibility(View.GONE);
                }

                // Sharing needs the storage permission from PermissionUtils. Without it, only the
                // permission screen opens and nothing is written, so the user has to tap share
                // again.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //request permission if not grant
                        if(PermissionUtils.isPermissionGranted(mContext)) {
                            // set layoutStruk allow cache disk
                            //pengesetan gambar
                            layoutStruk.setDrawingCacheEnabled(true);
                            // render layoutStruk as Bitmap
                            Bitmap bitmap = getBitmapFromView(layoutStruk);
                            if(bitmap!=null) {
                                // The receipt image goes to AppDir's "STAF" root, which may differ
                                // from the StorageUtils folder used for the signature.
                                AppDir appDir = new AppDir(mContext, "STAF");
                                if(!appDir.rootDir().exists()) {
                                    appDir.rootDir().mkdir();
                                }
                                File targetDir = appDir.rootDir();

                                // The fixed name means each share overwrites the previous image.
                                // Android ignores the quality value 85 for lossless PNG. A failed
                                // write only prints the stack trace, and the chooser still opens
                                // with this file.
                                File file = new File(targetDir, "digital_receipt.png");
                                try {
                                    FileOutputStream outputStream = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                // FLAG_GRANT_READ_URI_PERMISSION lets the app the user picks read
                                // the content URI passed in EXTRA_STREAM.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setType("image/*");
                                final String appPackageName = mContext.getApplicationContext().getPackageName();
                                intent.putExtra(Intent.EXTRA_SUBJECT, "RECEIPT " + transaction.getNumber());
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                // From API 24 the image is shared through FileProvider with the
                                // authority "<package>.provider". That authority must match the
                                // provider declared for the app. Older versions attach a plain
                                // file URI.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, appPackageName + ".provider", file));
                                }
                                else {
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                                mContext.startActivity(Intent.createChooser(intent, "SHARE"));
                            }
                            else {
                                Toast.makeText(mContext, "Error gagal membuat gambar", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            PermissionUtils.openPermission(mContext);
                        }
                    }
                });
                // Watermark picking has the same permission gate as sharing. addWatermark depends
                // on imgWatermark and fileWatermark having been set in this build.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // add watermark
                        if(PermissionUtils.isPermissionGranted(mContext)) {
                            addWatermark();
                        }
                        else {
                            PermissionUtils.openPermission(mContext);
                        }
                    }
                });
                // onClose fires on every dismissal, whichever action, if any, was used.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onStruk.onClose();
                    }
                });
            }
        };
        // The content layout must contain every id looked up in onBuildDone, since each
        // findViewById result is used without a null check.
        builder.positiveAction("SHARE IMAGE").neutralAction("WATERMARK").contentView(R.layout.sika_frm_digital_receipt_form);
        builder.build(mContext).show();
    }

    /**
     * ExplorerCrop is opened with the key "watermark_image", and the cropped image's Uri is
     * decoded in onComplete. The full bitmap becomes the 30% preview, and a 200x200 copy is saved
     * to fileWatermark for later receipts. An IOException from decoding leaves the preview and the
     * saved file as they were.
     */
    private void addWatermark() {
        // get request image
        ExplorerCrop explorerCrop = new ExplorerCrop(mContext);
        explorerCrop.open("watermark_image", new OnCropUri() {
            @Override
            public void onComplete(Uri uri) {
                try {
                    // Below API 28 the image is read through MediaStore.Images.Media.getBitmap.
                    // ImageDecoder exists only from API 28 (P), and the MediaStore method is
                    // deprecated from API 29.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                mContext.getContentResolver(),
                                uri);

                        imgWatermark.setImageBitmap(bitmap);

                        // buat watermark agak transparan
                        AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
                        alpha.setDuration(0);
                        alpha.setFillAfter(true); // tetep transparan
                        imgWatermark.startAnimation(alpha);
                        // Visibility is set again because open() hid imgWatermark when no
                        // watermark file existed at build time.
                        imgWatermark.setVisibility(View.VISIBLE);

                        // Both sides are forced to 200, so a 400x100 image is stored stretched
                        // into a square. The preview above still shows the unscaled bitmap.
                        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 200, 200, true);

                        // save file
                        saveBmpToFile(resized, fileWatermark);

                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(mContext.getContentResolver(), uri);

                        Bitmap bitmap = ImageDecoder.decodeBitmap(source);
                        imgWatermark.setImageBitmap(bitmap);

                        // buat watermark agak transparan
                        AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
                        alpha.setDuration(0);
                        alpha.setFillAfter(true); // tetep transparan
                        imgWatermark.startAnimation(alpha);
                        imgWatermark.setVisibility(View.VISIBLE);

                        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 200, 200, true);

                        // save file
                        saveBmpToFile(resized, fileWatermark);
                    }
                }
                catch (IOException e) {
                }
            }
        });
    }

    /**
     * Copies src to dst in 1024-byte chunks until read returns -1 at end of file. dst is created
     * or truncated. Both streams are closed only after a successful copy.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * The bitmap takes the view's current width and height. Bitmap.createBitmap throws
     * IllegalArgumentException when either is 0, so the view must already be laid out. The
     * background or a white fill is painted first, so transparent parts of the receipt come out
     * white in the PNG.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * The height is the list's top and bottom padding, plus each row's measured height, plus one
     * divider between each pair of rows. For example, 3 rows of 40px with padding 8 and 8 and a
     * divider of 1 give 16 + 120 + 2 = 138. A null adapter leaves the height unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            // do nothing. return
            return;
        }
        int totalHeight = gridView.getPaddingTop() + gridView.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i ++) {
            // With a null convertView each call builds a fresh row, so no row is reused across
            // iterations. ViewGroup rows get wrap-content layout params before measuring.
            View item = adapter.getView(i, null, gridView);
            if (item instanceof ViewGroup) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Rows are measured EXACTLY at the list's width once it is laid out, so wrapping text
            // counts on all its lines; before layout (width 0) UNSPECIFIED gives a one-line height.
            item.measure(View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), gridView.getWidth() > 0
                    ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED), 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The list must already have layout params from its parent, since the height is written
        // into that object and assigned back to apply it.
        params.height = (totalHeight + (gridView.getDividerHeight() * (adapter.getCount() - 1)));
        gridView.setLayoutParams(params);
    }

    //fungsi ini untuk menyimpan Bitmap ke file PNG
    private File saveBmpToFile(Bitmap image, File filepath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filepath);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return filepath;
    }

    /**
     * Callback handed to open(); its onClose is called from the dialog's dismiss listener.
     */
    public interface OnStruk {
        void onClose();
    }
}
