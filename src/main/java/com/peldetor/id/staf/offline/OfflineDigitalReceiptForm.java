/*
 * Builds and shows a receipt dialog for one transaction and its cart lines. Header and footer text
 * come from the login detail stored in preferences. The user can share a PNG snapshot of the
 * receipt or pick a new watermark image. open() fills every view inside onBuildDone and stores
 * layoutStruk, imgWatermark and watermarkFile in fields. The share handler and addWatermark() read
 * those fields, so they only work after open() has built the dialog.
 * setListViewHeightBasedOnChildren gives the cart list its full content height so the snapshot
 * holds every row, and dismissal is reported back through OnStruk.onClose().
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class OfflineDigitalReceiptForm
{
    /**
     * Used to load the font assets, read preferences, check and request permissions, and start the
     * share chooser.
     */
    Context           mContext;
    /**
     * The constructor replaces this placeholder instance, so receipt text always comes from the
     * stored JSON.
     */
    LoginDetail       loginDetail = new LoginDetail();
    AppPreferences    appPreferences;


    /**
     * Root of the receipt layout. The share handler turns it into a bitmap, so it must be set by
     * open() before SHARE IMAGE is pressed.
     */
    RelativeLayout   layoutStruk;
    ImageView        imgWatermark;

    /**
     * Stays null until open() builds the dialog. open() reads it to show a saved watermark, and
     * addWatermark() writes the cropped image to it.
     */
    File watermarkFile;

    public OfflineDigitalReceiptForm(Context context)
    {
        this.mContext = context;

        this.appPreferences = new AppPreferences(mContext);

        // The login detail is read only once, here. Preference changes made after construction do
        // not reach receipts opened later from the same instance.
        String loginDetailJson = appPreferences.getString("login_detail", "");
        this.loginDetail = new LoginDetail(loginDetailJson);

    }

    /**
     * transaction supplies the totals, contact, status and identifier, and carts supplies the rows
     * and the item count. onStruk is called when the dialog is dismissed, so it must be non-null.
     */
    public void open(Transaction transaction, LinkedList<Cart> carts, OnStruk onStruk)
    {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light)
        {

            @Override
            protected void onBuildDone(Dialog dialog)
            {
                dialog.layoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
                // All four typefaces are loaded from assets again each time a dialog is built.
                Typeface tf_splash = Typeface.createFromAsset(mContext.getAssets(), "Capture_it.ttf");
                Typeface tf_default = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
                Typeface tf_bebas_neue = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
                Typeface tf_mwakomia = Typeface.createFromAsset(mContext.getAssets(), "MWaKomia.ttf");

                // Kept in a field, not a local, because the positive-button listener snapshots it
                // later.
                layoutStruk = (RelativeLayout) dialog.findViewById(R.id.layoutStruk);

                ListView listView = (ListView) dialog.findViewById(R.id.listView);


                TextView txtStrukHeader1 = (TextView) dialog.findViewById(R.id.txtStrukHeader1);
                txtStrukHeader1.setText(loginDetail.getReceiptHeader1());
                txtStrukHeader1.setTypeface(tf_splash);

                TextView txtStrukHeader2 = (TextView) dialog.findViewById(R.id.txtStrukHeader2);
                txtStrukHeader2.setText(loginDetail.getReceiptHeader2());
                txtStrukHeader2.setTypeface(tf_default);

                LinearLayout layStrukHeader2 = (LinearLayout) dialog.findViewById(R.id.layStrukHeader2);
                // Headers 2 to 4 hide their whole row when empty. Header 1 is always shown, even
                // when blank.
                if (TextUtils.isEmpty(loginDetail.getReceiptHeader2())) layStrukHeader2.setVisibility(View.GONE);

                TextView txtStrukHeader3 = (TextView) dialog.findViewById(R.id.txtStrukHeader3);
                txtStrukHeader3.setText(loginDetail.getReceiptHeader3());
                LinearLayout layStrukHeader3 = (LinearLayout) dialog.findViewById(R.id.layStrukHeader3);
                if (TextUtils.isEmpty(loginDetail.getReceiptHeader3())) layStrukHeader3.setVisibility(View.GONE);

                TextView txtStrukHeader4 = (TextView) dialog.findViewById(R.id.txtStrukHeader4);
                txtStrukHeader4.setText(loginDetail.getReceiptHeader4());
                LinearLayout layStrukHeader4 = (LinearLayout) dialog.findViewById(R.id.layStrukHeader4);
                if (TextUtils.isEmpty(loginDetail.getReceiptHeader4())) layStrukHeader4.setVisibility(View.GONE);


                TextView txtTransactionDate = (TextView) dialog.findViewById(R.id.txtTransactionDate);
                txtTransactionDate.setText(TimeFunc.getDateTime(transaction.getTimestamp()));

                TextView txtWorkerRealname = (TextView) dialog.findViewById(R.id.txtWorkerRealname);
                txtWorkerRealname.setText(transaction.getWorkerRealname());

                TextView txtContactLabel = (TextView) dialog.findViewById(R.id.txtContactLabel);
                // Only the SELL and RSELL types count as customer transactions, and every other
                // type is labelled as a supplier one. The same test picks which name is shown
                // below.
                if (transaction.getType().equals("SELL") || transaction.getType().equals("RSELL"))
                {
                    txtContactLabel.setText("Customer");
                }
                else
                {
                    txtContactLabel.setText("Supplier");
                }

                TextView txtContactRealname = (TextView) dialog.findViewById(R.id.txtContactRealname);
                if (transaction.getType().equals("SELL") || transaction.getType().equals("RSELL"))
                {
                    txtContactRealname.setText(transaction.getCustomerRealname());
                    // The whole contact row is hidden when the chosen name is empty, so no
                    // "Customer" or "Supplier" label is left without a value.
                    if (TextUtils.isEmpty(transaction.getCustomerRealname()))
                        ((LinearLayout) dialog.findViewById(R.id.layContact)).setVisibility(View.GONE);
                }
                else
                {
                    txtContactRealname.setText(transaction.getSupplierRealname());
                    if (TextUtils.isEmpty(transaction.getSupplierRealname()))
                        ((LinearLayout) dialog.findViewById(R.id.layContact)).setVisibility(View.GONE);
                }

                LinearLayout layUxid = (LinearLayout) dialog.findViewById(R.id.layUxid);

                TextView txtUxid = (TextView) dialog.findViewById(R.id.txtUxid);
                txtUxid.setText(transaction.getUxid());



                // The adapter starts empty and is filled row by row in the loop below, so the
                // caller's carts list is not handed to it.
                ReceiptCartAdapter adapter = new ReceiptCartAdapter(mContext, R.layout.sika_a_receipt_cart_adapter, new LinkedList<Cart>());
                listView.setAdapter(adapter);

                // This sum is built only from the cart amounts, starting at 0 and folding each one
                // in through StringFunc.diTambah. It fills txtTransactionAmount, while
                // txtTransactionValue shows the transaction's own value.
                double total_amount = 0;
                for (int i = 0; i < carts.size(); i++)
                {
                    Cart cart = carts.get(i);
                    adapter.add(cart);
                    total_amount = StringFunc.diTambah(total_amount, cart.getAmount());
                }

                // Called here once the rows are added, and again once the list has been laid out
                // (posted near the end of this method), when its width is known.
                setListViewHeightBasedOnChildren(listView);

                TextView txtJenisProduk = (TextView) dialog.findViewById(R.id.txtJenisProduk);
                // This is the number of cart lines, not a money amount, passed through the same
                // formatter; for example, three carts give a formatted 3.
                txtJenisProduk.setText(StringFunc.toRupiah(carts.size()));
                txtJenisProduk.setTypeface(tf_bebas_neue);

                TextView txtTransactionAmount = (TextView) dialog.findViewById(R.id.txtTransactionAmount);
                txtTransactionAmount.setText(StringFunc.toRupiah(total_amount));
                txtTransactionAmount.setTypeface(tf_bebas_neue);

                TextView txtTransactionValue = (TextView) dialog.findViewById(R.id.txtTransactionValue);
                txtTransactionValue.setText(StringFunc.toRupiah(transaction.getValue()));
                txtTransactionValue.setTypeface(tf_bebas_neue);

                TextView txtTransactionDiscountValue = (TextView) dialog.findViewById(R.id.txtTransactionDiscountValue);
                // A single space is the default when there is no discount. With a PERCENTAGE
                // discount of 10, the label becomes "DISKON " plus the formatted 10 and "%". For
                // any other discount type only "DISKON " is shown, and the amount appears in
                // txtTransactionDiscountPrice.
                txtTransactionDiscountValue.setText(" ");
                if (transaction.getDiscountValue() > 0)
                {
                    if (transaction.getDiscountType().equals("PERCENTAGE"))
                    {
                        txtTransactionDiscountValue.setText("DISKON "+ StringFunc.toRupiah(transaction.getDiscountValue()) +"%");
                    }
                    else
                    {
                        txtTransactionDiscountValue.setText("DISKON ");
                    }
                }

                TextView txtTransactionDiscountPrice = (TextView) dialog.findViewById(R.id.txtTransactionDiscountPrice);
                txtTransactionDiscountPrice.setText(StringFunc.toRupiah(transaction.getDiscountPriceValue()));
                txtTransactionDiscountPrice.setTypeface(tf_bebas_neue);

                TextView txtTransactionTaxValue = (TextView) dialog.findViewById(R.id.txtTransactionTaxValue);
                txtTransactionTaxValue.setText(StringFunc.toRupiah(transaction.getTaxValue()));
                txtTransactionTaxValue.setTypeface(tf_bebas_neue);

                TextView txtTransactionShippingDetail = (TextView) dialog.findViewById(R.id.txtTransactionShippingDetail);
                // The layout's own text stays when the shipping detail equals "Biaya Pengiriman";
                // any other value replaces it.
                if (!transaction.getShippingDetail().equals("Biaya Pengiriman"))
                {
                    txtTransactionShippingDetail.setText(transaction.getShippingDetail());
                }

                TextView txtTransactionShippingCost = (TextView) dialog.findViewById(R.id.txtTransactionShippingCost);
                txtTransactionShippingCost.setText(StringFunc.toRupiah(transaction.getShippingCost()));
                txtTransactionShippingCost.setTypeface(tf_bebas_neue);

                imgWatermark = (ImageView) dialog.findViewById(R.id.imgWatermark);

                LinearLayout layTransactionValue = (LinearLayout) dialog.findViewById(R.id.layTransactionValue);
                LinearLayout layTransactionDiscount = (LinearLayout) dialog.findViewById(R.id.layTransactionDiscount);
                LinearLayout layTransactionTax = (LinearLayout) dialog.findViewById(R.id.layTransactionTaxValue);
                LinearLayout layTransactionShippingCost = (LinearLayout) dialog.findViewById(R.id.layTransactionShippingCost);
                // The four summary rows are hidden first and then shown again case by case. The
                // subtotal row shows if tax, discount or shipping is positive. For example, tax 0,
                // discount 5 and shipping 0 show only the subtotal and discount rows.
                layTransactionValue.setVisibility(View.GONE);
                layTransactionDiscount.setVisibility(View.GONE);
                layTransactionTax.setVisibility(View.GONE);
                layTransactionShippingCost.setVisibility(View.GONE);

                if (transaction.getTaxValue() > 0)
                {
                    layTransactionValue.setVisibility(View.VISIBLE);
                    layTransactionTax.setVisibility(View.VISIBLE);
                }
                if (transaction.getDiscountValue() > 0)
                {
                    layTransactionValue.setVisibility(View.VISIBLE);
                    layTransactionDiscount.setVisibility(View.VISIBLE);
                }
                if (transaction.getShippingCost() > 0)
                {
                    layTransactionValue.setVisibility(View.VISIBLE);
                    layTransactionShippingCost.setVisibility(View.VISIBLE);
                }

                TextView txtTransactionTotal = (TextView) dialog.findViewById(R.id.txtTransactionTotal);
                txtTransactionTotal.setText(StringFunc.toRupiah(transaction.getTotal()));
                txtTransactionTotal.setTypeface(tf_bebas_neue);

                TextView txtTransactionCashPay = (TextView) dialog.findViewById(R.id.txtTransactionCashPay);
                txtTransactionCashPay.setText(StringFunc.toRupiah(transaction.getCashPay()));
                txtTransactionCashPay.setTypeface(tf_bebas_neue);

                TextView txtChangeLabel = (TextView) dialog.findViewById(R.id.txtChangeLabel);
                // A positive change gets "KEMBALI". Zero or negative change gets "KEKURANGAN
                // PEMBAYARAN", though at zero both rows are hidden further down.
                if (transaction.getCashChange() > 0)
                {
                    txtChangeLabel.setText("KEMBALI");
                }
                else
                {
                    txtChangeLabel.setText("KEKURANGAN PEMBAYARAN");
                }

                TextView txtChangeValue = (TextView) dialog.findViewById(R.id.txtChangeValue);
                // A negative change is shown as its absolute value, so -2500 appears as 2500 under
                // the shortfall label.
                if (transaction.getCashChange() >= 0)
                    txtChangeValue.setText(StringFunc.toRupiah(transaction.getCashChange()));
                else
                    txtChangeValue.setText(StringFunc.toRupiah(transaction.getCashChange() * (-1)));
                txtChangeValue.setTypeface(tf_bebas_neue);

                // With exactly zero change, both the cash-paid and change rows are dropped.
                if (transaction.getCashChange() == 0)
                {
                    ((LinearLayout) dialog.findViewById(R.id.layCashPay)).setVisibility(View.GONE);
                    ((LinearLayout) dialog.findViewById(R.id.layCashChange)).setVisibility(View.GONE);
                }


                // A TEMP status hides the payment rows whatever the change value, after the
                // zero-change check has already run.
                if (transaction.getStatus().equals("TEMP"))
                {
                    ((LinearLayout) dialog.findViewById(R.id.layCashPay)).setVisibility(View.GONE);
                    ((LinearLayout) dialog.findViewById(R.id.layCashChange)).setVisibility(View.GONE);
                }

                LinearLayout layNote = (LinearLayout) dialog.findViewById(R.id.layNote);
                TextView txtNote = (TextView) dialog.findViewById(R.id.txtNote);
                txtNote.setText(transaction.getNote());

                // The note row is shown only when there is note text, and it is set explicitly in
                // both cases.
                if (TextUtils.isEmpty(transaction.getNote())) layNote.setVisibility(View.GONE);
                else layNote.setVisibility(View.VISIBLE);


                // An empty footer 1 hides its whole LinearLayout, while empty footers 2 to 4 hide
                // only their TextView.
                if (!TextUtils.isEmpty(loginDetail.getReceiptFooter1()))
                {
                    TextView txtStrukFooter = (TextView) dialog.findViewById(R.id.txtStrukFooter1);
                    txtStrukFooter.setText(loginDetail.getReceiptFooter1());
                    txtStrukFooter.setTypeface(tf_mwakomia);
                }
                else
                {
                    ((LinearLayout) dialog.findViewById(R.id.layStrukFooter1)).setVisibility(View.GONE);
                }

                TextView txtStrukFooter2 = (TextView) dialog.findViewById(R.id.txtStrukFooter2);
                if (!TextUtils.isEmpty(loginDetail.getReceiptFooter2()))
                    txtStrukFooter2.setText(loginDetail.getReceiptFooter2());
                else
                    txtStrukFooter2.setVisibility(View.GONE);

                TextView txtStrukFooter3 = (TextView) dialog.findViewById(R.id.txtStrukFooter3);
                if (!TextUtils.isEmpty(loginDetail.getReceiptFooter3()))
                    txtStrukFooter3.setText(loginDetail.getReceiptFooter3());
                else
                    txtStrukFooter3.setVisibility(View.GONE);

                TextView txtStrukFooter4 = (TextView) dialog.findViewById(R.id.txtStrukFooter4);
                if (!TextUtils.isEmpty(loginDetail.getReceiptFooter4()))
                    txtStrukFooter4.setText(loginDetail.getReceiptFooter4());
                else
                    txtStrukFooter4.setVisibility(View.GONE);

                // Measures the list a second time once it has been laid out, at its real width.
                listView.post(() -> setListViewHeightBasedOnChildren(listView));


                // The signature is read from a STAF folder under external storage, which is
                // created if missing. mkdir() creates only that last folder level.
                ImageView imgSignature = (ImageView) dialog.findViewById(R.id.imgSignature);
                File sikaDir = new File(StorageUtils.getExternalStorageDirectory(mContext), "STAF");
                if (!sikaDir.exists()) sikaDir.mkdir();
                File signatureFile = new File(sikaDir, "signature.png");
                if (signatureFile.exists())
                {
                    Bitmap signatureBmp = BitmapFactory.decodeFile(signatureFile.getAbsolutePath());
                    // A mutable ARGB_8888 copy of the decoded signature is shown, not the decoded
                    // bitmap itself.
                    imgSignature.setImageBitmap(signatureBmp.copy(Bitmap.Config.ARGB_8888, true));
                }
                else
                {
                    imgSignature.setVisibility(View.GONE);
                }

                // The same file that addWatermark() overwrites, so a watermark picked earlier
                // shows up automatically the next time a receipt is opened.
                watermarkFile = new File(sikaDir, "watermark.png");
                if (watermarkFile.exists())
                {
                    Bitmap watermarkBmp = BitmapFactory.decodeFile(watermarkFile.getAbsolutePath());
                    imgWatermark.setImageBitmap(watermarkBmp);

                    // An AlphaAnimation from 0.3 to 0.3 with zero duration and fillAfter holds the
                    // view at 30% opacity. The bitmap itself stays unchanged, and the faded look
                    // is what the snapshot captures.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.3f);
                    alphaAnimation.setDuration(0);
                    alphaAnimation.setFillAfter(true);
                    imgWatermark.startAnimation(alphaAnimation);
                }
                else
                {
                    imgWatermark.setVisibility(View.GONE);
                }

                // Share flow: check the permission, draw the receipt layout to a bitmap, write it
                // as PNG and open a share chooser for the file. Without the permission, the
                // permission request is opened instead.
                dialog.positiveActionClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(PermissionUtils.isPermissionGranted(mContext))
                        {
                            layoutStruk.setDrawingCacheEnabled(true);

                            // The bitmap takes the view's current width and height, so the layout
                            // has to be laid out first; Bitmap.createBitmap throws when either is
                            // 0.
                            Bitmap bitmap = getBitmapFromView(layoutStruk);

                            if(bitmap != null)
                            {
                                // The output folder comes from AppDir with the STAF name and is
                                // created when missing before the file is written.
                                AppDir appDir = new AppDir(mContext, "STAF");
                                if (!appDir.rootDir().exists()) appDir.rootDir().mkdir();

                                File imgRootDir = appDir.rootDir();
                                // A fixed file name, so each share overwrites the previous receipt
                                // image.
                                File strukFile = new File(imgRootDir, "digital_receipt.png");

                                FileOutputStream outStream = null;
                                try
                                {
                                    outStream = new FileOutputStream(strukFile);
                                    // An error while writing is only printed, and the code still
                                    // goes on to build the share intent.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, outStream);
                                    outStream.flush();
                                    outStream.close();
                                }
                                catch (FileNotFoundException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.setType("image/*");
                                // The subject carries the transaction identifier so the receiving
                                // app can label the image. The text extra is left empty.
                                share.putExtra(Intent.EXTRA_SUBJECT, "RECEIPT "+ transaction.getUxid());
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                // From Android N onward the file is shared through a FileProvider
                                // content URI using the authority package name + ".provider",
                                // which has to match a provider declared for the app. Older
                                // versions pass a plain file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                        mContext, mContext.getApplicationContext().getPackageName() + ".provider", strukFile));
                                }
                                else
                                {
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(strukFile));
                                }

                                // The chooser lets the user pick the target app each time.
                                mContext.startActivity(Intent.createChooser(share, "SHARE"));
                            }
                            else
                            {
                                // Shown when getBitmapFromView returns null.
                                Toast.makeText(mContext, "Error gagal membuat gambar", Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            // Each button checks the permission separately, so a refused request
                            // simply leaves the dialog open for another try.
                            PermissionUtils.openPermission(mContext);
                        }
                    }
                });


                // The watermark button runs the same permission check before opening the image
                // picker.
                dialog.neutralActionClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(PermissionUtils.isPermissionGranted(mContext))
                        {
                            addWatermark();
                        }
                        else
                        {
                            PermissionUtils.openPermission(mContext);
                        }
                    }
                });

                // Every dismissal, by any button or by cancelling, calls onStruk.onClose().
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        onStruk.onClose();
                    }
                });
            }
        };

        // Two actions are set up here: SHARE IMAGE is the positive button and WATERMARK the
        // neutral one. The content layout must contain every view ID looked up in onBuildDone.
        builder.positiveAction("SHARE IMAGE").
            neutralAction("WATERMARK").
            contentView(R.layout.sika_frm_digital_receipt_offline_form);


        Dialog dialog = builder.build(mContext);
        dialog.show();
    }



    /**
     * Opens the crop picker with the key "watermark_image". When cropping finishes, the image is
     * decoded from its URI and shown at 30% opacity, then saved to watermarkFile. imgWatermark and
     * watermarkFile must already be set by open(). An IOException is only printed, leaving the
     * previous watermark in place.
     */
    private void addWatermark()
    {
        new ExplorerCrop(mContext).open("watermark_image", new OnCropUri()
        {
            @Override
            public void onComplete(Uri uri)
            {
                Bitmap bitmap = null;
                try
                {
                    bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                    imgWatermark.setImageBitmap(bitmap);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.3f);
                    alphaAnimation.setDuration(0);
                    alphaAnimation.setFillAfter(true);
                    imgWatermark.startAnimation(alphaAnimation);

                    // The view is made visible explicitly, because open() hides it when no
                    // watermark file existed yet.
                    imgWatermark.setVisibility(View.VISIBLE);

                    // The preview keeps the full-size crop, but the saved file is forced to
                    // 200x200 whatever the aspect ratio, so a 400x300 crop is stored stretched to
                    // a square.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                    saveBmpToFile(bitmap, watermarkFile);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Copies src to dst through a 1024-byte buffer, overwriting dst. The loop stops when read()
     * returns 0 or less, which is -1 at end of file. Each chunk writes only len bytes, so the
     * last, partly filled buffer writes no stale data.
     */
    public void copy(File src, File dst) throws IOException
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current size. The view's background
     * is drawn first, or plain white when it has none, so transparent areas come out white in the
     * PNG. Then the view itself is drawn on top.
     */
    public static Bitmap getBitmapFromView(View view)
    {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Sets the list's height to the full height of its content. That height is the padding, plus
     * each row's measured height, plus dividerHeight × (rowCount − 1). For example, three 48 px
     * rows, 8 px padding top and bottom and a 1 px divider give 16 + 144 + 2 = 162 px. It returns
     * without change when no adapter is set.
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        int n = listAdapter.getCount();
        for (int i = 0; i < n; i++)
        {
            // Passing null as convertView makes the adapter build a fresh row for each position,
            // so no recycled view skews the measurement.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem instanceof ViewGroup)
            {
                // ViewGroup rows get WRAP_CONTENT params before measuring, so they can report
                // their natural size.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Once the list is laid out each row is measured EXACTLY at the list's width, so text
            // that wraps on screen is counted on all its lines. Before layout the width is 0 and
            // the row is measured UNSPECIFIED (no width limit), so wrapping text counts as one line.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED), 0);
            // The height spec passed is 0, which is an UNSPECIFIED spec of size 0, so each row
            // reports its natural height.
            totalHeight += listItem.getMeasuredHeight();
        }

        // This assumes the list already has layout params, which it does once inflated inside the
        // dialog's layout.
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        int height = totalHeight + (listView.getDividerHeight() * (n - 1));

        // Set list height.
        params.height = height;
        listView.setLayoutParams(params);
    }

    /**
     * Writes bmp to destFile as PNG and returns destFile whether or not the write worked. Errors
     * are only printed. The stream is closed in finally even when compress throws.
     */
    private File saveBmpToFile(Bitmap bmp, File destFile)
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(destFile);
            // PNG is a lossless format, the compression factor (100) is ignored
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return destFile;
    }

    /**
     * Callback for the owner of the dialog; onClose() runs from the dialog's dismiss listener.
     */
    public interface OnStruk
    {
        void onClose();
    }

}
