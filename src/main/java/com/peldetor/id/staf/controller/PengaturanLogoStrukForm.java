/*
 * Shows, replaces, deletes, enables and uploads a receipt logo through one dialog. open() builds
 * the dialog, and its build callback wires the logo image, a delete popup, an enable switch and
 * three buttons: camera, album and upload. Each new image goes through the same chain: save as
 * PNG, decode, cap the width with getResizedBitmap, hand to BitmapConvertor, then show the .bmp
 * found in the app directory. New images come either from the logo URL in the stored login details
 * or from the camera or album. The two File fields are shared by these callbacks and reassigned as
 * they run, and strukUpload posts the saved PNG.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.utils.BitmapConvertor;

import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.myexplorer.ExplorerCrop;
import com.norritec.myexplorer.OnCameraUri;
import com.norritec.myexplorer.OnCropUri;
import com.norritec.myexplorer.TakeCamera;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.mypopup.MyPopup;
import com.norritec.mypopup.MyPopupItem;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PengaturanLogoStrukForm {
    Context mContext;
    AppPreferences appPreferences;
    LoginDetail loginDetail;
    Loading loading;

    /**
     * Reads the stored "login_detail" preference string once, so the logo URL used by open() is
     * whatever was saved before this form was created; an empty string is passed to LoginDetail
     * when nothing is stored.
     */
    public PengaturanLogoStrukForm(Context c) {
        mContext = c;
        loading = new Loading(mContext);

        appPreferences = new AppPreferences(mContext);
        String strLoginDetail = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(strLoginDetail);
    }

    /**
     * Each call builds and shows a fresh dialog, and all wiring happens in onBuildDone, after the
     * content layout exists, so findViewById can find imgLogo and the switch.
     */
    public void open() {
        Dialog.Builder builder;
        builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The STAF root directory is created if missing, because saveBmpToFile opens a
                // FileOutputStream on a path inside it and would fail without the directory.
                final AppDir appDir = new AppDir(mContext, "STAF");
                if (!appDir.rootDir().exists())
                    appDir.rootDir().mkdir();
                // These assignments set the shared fields before any listener below can read them;
                // later handlers rebuild the same paths rather than trusting the current values.
                imgLogoStrukPng = new File(appDir.rootDir(), "logo_receipt.png");
                imgLogoStrukBmp = new File(appDir.rootDir(), "logo_receipt.bmp");

                final ImageView imgLogo = (ImageView) dialog.findViewById(R.id.imgLogo);

                // One popup instance is reused for every click on the logo; the click handler
                // clears and refills it each time, so only one "delete" entry exists when it is
                // shown.
                final MyPopup myPopup = new MyPopup(mContext);
                myPopup.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
                    @Override public void onItemClick(MyPopup source, int pos, int actionId) {
                        MyPopupItem item = source.getMyPopupItem(pos);

                        // Deleting removes both the PNG and the BMP, then puts the bundled default
                        // drawable back in the view, so the screen matches the files now on disk.
                        if (item.getValue().equals("delete")) {
                            if (imgLogoStrukPng.exists())
                                imgLogoStrukPng.delete();

                            if (imgLogoStrukBmp.exists())
                                imgLogoStrukBmp.delete();

                            // Resources.getDrawable(int, Theme) exists only from API 21, so older
                            // devices use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                imgLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_receipt, mContext.getTheme()));
                            else
                                imgLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_receipt));
                        }
                    }
                });
                // The popup is offered only when the PNG exists, so tapping the default logo does
                // nothing.
                imgLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        imgLogoStrukPng = new File(appDir.rootDir(), "logo_receipt.png");
                        imgLogoStrukBmp = new File(appDir.rootDir(), "logo_receipt.bmp");
                        if (imgLogoStrukPng.exists()) {
                            myPopup.clear();
                            MyPopupItem deletePopupItem;
                            deletePopupItem = new MyPopupItem(1, "delete", "Hapus Logo Struk");
                            myPopup.addMyPopupItem(deletePopupItem);
                            myPopup.show(v);
                        }
                    }
                });
                // A previously converted BMP is shown at once, before the network load below
                // finishes or fails, so the dialog opens with the last known logo.
                if (imgLogoStrukBmp.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(imgLogoStrukBmp.getAbsolutePath(),options);
                    imgLogo.setImageBitmap(bitmap);
                }

                // Downloads the logo from the URL in the login details each time the dialog opens;
                // the loaded image replaces the local PNG and is converted again, so the server
                // copy wins over a local edit that was not uploaded.
                Picasso.with(mContext)
                        .load(loginDetail.getLogoReceiptUrl())
                        .error(R.drawable.logo_receipt)
                        .into(keepTarget(imgLogo, new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                // saveBmpToFile returns the file whether or not writing worked, so
                                // the exists() check guards against the case where no file was
                                // written at all.
                                File file = saveBmpToFile(bitmap, imgLogoStrukPng);
                                if (file.exists()) {
                                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    // The PNG is decoded back from disk rather than the in-memory
                                    // bitmap being used, so the conversion always starts from
                                    // exactly what was saved.
                                    Bitmap resizedBitmap = getResizedBitmap(bmp);

                                    BitmapConvertor bitmapConvertor = new BitmapConvertor(mContext);
                                    // The converter receives the width-capped bitmap with its own
                                    // dimensions and the base name "logo_receipt"; onFinish then
                                    // looks for logo_receipt.bmp in the app root and only updates
                                    // the view if it is there.
                                    bitmapConvertor.convertBitmap(resizedBitmap, resizedBitmap.getWidth(), resizedBitmap.getHeight(), "logo_receipt", new BitmapConvertor.OnConvert() {
                                        @Override
                                        public void onFinish() {
                                            imgLogoStrukBmp = new File(appDir.rootDir(), "logo_receipt.bmp");
                                            if (imgLogoStrukBmp.exists()) {
                                                Bitmap bitmap = BitmapFactory.decodeFile(imgLogoStrukBmp.getPath());
                                                imgLogo.setImageBitmap(bitmap);
                                                // After a downloaded logo is converted, a
                                                // RECEIPT_LOGO / REFRESH message is sent so other
                                                // listeners of AppMessageSender can reload it.
                                                AppMessage appMessage = new AppMessage();
                                                appMessage.setType("RECEIPT_LOGO");
                                                appMessage.setName("REFRESH");
                                                AppMessageSender appMessageSender = new AppMessageSender(mContext);
                                                appMessageSender.send(appMessage);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        }));

                // The switch starts from the saved "swEnableLogoReceipt" preference, false when
                // never saved.
                final Switch swEnableLogoReceipt = (Switch)dialog.findViewById(R.id.swEnableLogoReceipt);
                swEnableLogoReceipt.setChecked(appPreferences.getBoolean("swEnableLogoReceipt", false));
                swEnableLogoReceipt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        // Every toggle is saved, but the REFRESH message is sent only when the
                        // switch turns on; turning it off just stores false.
                        appPreferences.saveBoolean("swEnableLogoReceipt", swEnableLogoReceipt.isChecked());
                        if (swEnableLogoReceipt.isChecked() == true) {
                            AppMessage appMessage = new AppMessage();
                            appMessage.setType("RECEIPT_LOGO");
                            appMessage.setName("REFRESH");
                            AppMessageSender appMessageSender = new AppMessageSender(mContext);
                            appMessageSender.send(appMessage);
                        }
                    }
                });

                // The positive action is labelled "KAMERA" in the builder below; it captures and
                // crops a photo, with "logo_receipt_cam" and 600 passed to TakeCamera.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final TakeCamera takeCamera = new TakeCamera(mContext);
                        takeCamera.cropReceiptLogo("logo_receipt_cam", 600, new OnCameraUri() {
                            @Override
                            public void onComplete(Uri file) {
                                try {
                                    // Before API 28 the bitmap is read with
                                    // MediaStore.Images.Media.getBitmap; from API 28 ImageDecoder
                                    // is used, the decoder added in that release.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                                mContext.getContentResolver(), file);
                                        imgLogo.setImageBitmap(bitmap);
                                        // The picked image is forced to 400 x 100 whatever its
                                        // shape, so a square 600 x 600 crop is squashed to 4:1;
                                        // getResizedBitmap then takes 400 x 100 to 384 x 96.
                                        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 400, 100, true);
                                        File bmpFile = saveBmpToFile(resized, imgLogoStrukPng);
                                        if (bmpFile.exists()) {
                                            Bitmap bmp = BitmapFactory.decodeFile(bmpFile.getAbsolutePath());
                                            // The camera and album paths show the converted BMP
                                            // when done but, unlike the download path, send no
                                            // REFRESH message.
                                            Bitmap resizedBitmap = getResizedBitmap(bmp);

                                            BitmapConvertor bitmapConvertor = new BitmapConvertor(mContext);
                                            bitmapConvertor.convertBitmap(resizedBitmap, resizedBitmap.getWidth(), resizedBitmap.getHeight(), "logo_receipt", new BitmapConvertor.OnConvert() {
                                                @Override
                                                public void onFinish() {
                                                    imgLogoStrukBmp = new File(appDir.rootDir(), "logo_receipt.bmp");
                                                    if (imgLogoStrukBmp.exists()) {
                                                        Bitmap bitmap = BitmapFactory.decodeFile(imgLogoStrukBmp.getPath());
                                                        imgLogo.setImageBitmap(bitmap);
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        // Same steps as the branch above, with only the decoding
                                        // call differing by API level.
                                        ImageDecoder.Source bitmap = ImageDecoder.createSource(mContext.getContentResolver(), file);
                                        Bitmap bm = ImageDecoder.decodeBitmap(bitmap);
                                        imgLogo.setImageBitmap(bm);
                                        Bitmap resized = Bitmap.createScaledBitmap(bm, 400, 100, true);
                                        File bmpFile = saveBmpToFile(resized, imgLogoStrukPng);
                                        if (bmpFile.exists()) {
                                            Bitmap bmp = BitmapFactory.decodeFile(bmpFile.getAbsolutePath());
                                            Bitmap resizedBitmap = getResizedBitmap(bmp);

                                            BitmapConvertor bitmapConvertor = new BitmapConvertor(mContext);
                                            bitmapConvertor.convertBitmap(resizedBitmap, resizedBitmap.getWidth(), resizedBitmap.getHeight(), "logo_receipt", new BitmapConvertor.OnConvert() {
                                                @Override
                                                public void onFinish() {
                                                    imgLogoStrukBmp = new File(appDir.rootDir(), "logo_receipt.bmp");
                                                    if (imgLogoStrukBmp.exists()) {
                                                        Bitmap bitmap = BitmapFactory.decodeFile(imgLogoStrukBmp.getPath());
                                                        imgLogo.setImageBitmap(bitmap);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                // The negative action, labelled "ALBUM", picks and crops an image from storage and
                // then runs the same save, resize and convert chain as the camera action.
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ExplorerCrop explorerCrop = new ExplorerCrop(mContext);
                        explorerCrop.openReceiptLogo("logo_receipt_ex", 600, new OnCropUri() {
                            @Override
                            public void onComplete(Uri file) {
                                try {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                                mContext.getContentResolver(), file);
                                        imgLogo.setImageBitmap(bitmap);
                                        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 400, 100, true);
                                        File bmpFile = saveBmpToFile(resized, imgLogoStrukPng);
                                        if (bmpFile.exists()) {
                                            Bitmap bmp = BitmapFactory.decodeFile(bmpFile.getAbsolutePath());
                                            Bitmap resizedBitmap = getResizedBitmap(bmp);

                                            BitmapConvertor bitmapConvertor = new BitmapConvertor(mContext);
                                            bitmapConvertor.convertBitmap(resizedBitmap, resizedBitmap.getWidth(), resizedBitmap.getHeight(), "logo_receipt", new BitmapConvertor.OnConvert() {
                                                @Override
                                                public void onFinish() {
                                                    imgLogoStrukBmp = new File(appDir.rootDir(), "logo_receipt.bmp");
                                                    if (imgLogoStrukBmp.exists()) {
                                                        Bitmap bitmap = BitmapFactory.decodeFile(imgLogoStrukBmp.getPath());
                                                        imgLogo.setImageBitmap(bitmap);
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        ImageDecoder.Source bitmap = ImageDecoder.createSource(mContext.getContentResolver(), file);
                                        Bitmap bm = ImageDecoder.decodeBitmap(bitmap);
                                        imgLogo.setImageBitmap(bm);
                                        Bitmap resized = Bitmap.createScaledBitmap(bm, 400, 100, true);
                                        File bmpFile = saveBmpToFile(resized, imgLogoStrukPng);
                                        if (bmpFile.exists()) {
                                            Bitmap bmp = BitmapFactory.decodeFile(bmpFile.getAbsolutePath());
                                            Bitmap resizedBitmap = getResizedBitmap(bmp);

                                            BitmapConvertor bitmapConvertor = new BitmapConvertor(mContext);
                                            bitmapConvertor.convertBitmap(resizedBitmap, resizedBitmap.getWidth(), resizedBitmap.getHeight(), "logo_receipt", new BitmapConvertor.OnConvert() {
                                                @Override
                                                public void onFinish() {
                                                    imgLogoStrukBmp = new File(appDir.rootDir(), "logo_receipt.bmp");
                                                    if (imgLogoStrukBmp.exists()) {
                                                        Bitmap bitmap = BitmapFactory.decodeFile(imgLogoStrukBmp.getPath());
                                                        imgLogo.setImageBitmap(bitmap);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (IOException e) {
                                }

                            }
                        });
                    }
                });

                // Uploads whatever logo_receipt.png currently exists; the path is rebuilt here so
                // a delete or a new save since the dialog opened is reflected.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override public void onClick(View w) {
                        imgLogoStrukPng = new File(appDir.rootDir(), "logo_receipt.png");
                        strukUpload(imgLogoStrukPng);
                    }
                });
            }
        };

        // Button labels map to the listeners above: positive is camera, negative is album, neutral
        // is upload.
        builder.positiveAction("KAMERA")
                .negativeAction("ALBUM")
                .neutralAction("UPLOAD")
                .contentView(R.layout.sika_frm_pengaturan_logo_struk_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Shared by all dialog callbacks; the PNG is the full saved image, uploaded by strukUpload,
     * and the BMP is the converted copy shown in the view.
     */
    File imgLogoStrukPng;
    File imgLogoStrukBmp;

    // The view holds the target so it stays reachable while the image load runs.
    private Target keepTarget(View view, Target target) {
        view.setTag(target);
        return target;
    }

    /**
     * Writes the bitmap as PNG; the quality value 100 is ignored by Android for lossless PNG.
     * Errors are printed, the stream is closed in finally, and the given File is always returned.
     */
    private File saveBmpToFile(Bitmap mBitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
        return file;
    }

    // Limits the width to 384 px, keeping the aspect ratio.
    public Bitmap getResizedBitmap(Bitmap srcBms) {

        // The ratio is width over height, so a 400 x 100 image gives 4.0 and the new height is 384
        // / 4.0 = 96.
        double srcWidth = (double) srcBms.getWidth();
        double srcHeigth = (double) srcBms.getHeight();
        double aspectRatio = srcWidth / srcHeigth;

        double maxWidth = 384.0;

        double iH = srcBms.getHeight();
        double iW = srcBms.getWidth();
        // Only images wider than 384 px are scaled; a 300 x 100 image keeps its size, though
        // createScaledBitmap is still called with the same dimensions.
        if (iW > maxWidth) {
            iH = maxWidth / aspectRatio;
            iW = maxWidth;
        }

        // Casting to int truncates, so 384 / 3.0 = 128.0 stays 128 but a fractional height such as
        // 384 / 7.0 = 54.857 becomes 54.
        return Bitmap.createScaledBitmap(srcBms, (int)iW, (int)iH, true);
    }

    /**
     * Posts the PNG as multipart field "logo_receipt" when it exists, and otherwise only shows a
     * toast asking the user to set the logo first.
     */
    private void strukUpload(File file) {
        if (file.exists()) {
            AsyncHttpClient client = new AsyncHttpClient();
            // A PersistentCookieStore is attached so the request carries the cookies kept from
            // earlier requests made with it.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            client.setCookieStore(myCookieStore);
            // Both the connect and response timeouts are 120 * 1000 = 120000 ms.
            client.setTimeout(120*1000);
            client.setResponseTimeout(120*1000);
            RequestParams params = new RequestParams();
            try {
                params.put("logo_receipt", file);
            } catch (FileNotFoundException e) { }
            AppPreferences appPreferences = new AppPreferences(mContext);
            client.post(appPreferences.getString("protocolHost", "https://") + "receipt-host.example/staf_api/account/account_app_logo_receipt_upload/", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // The loading indicator shown on start is hidden in both onSuccess and
                    // onFailure, so it closes however the request ends.
                    loading.show();
                }

                @Override
                public void onRetry(int retryNo) { }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    loading.hide();
                    // The body is decoded with the platform default charset before parsing as
                    // JSON.
                    String json = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The inner try lets a response without "message" still reach the "status"
                        // read; a missing "status" or a body that is not JSON is caught by the
                        // outer catch and nothing else happens.
                        try {
                            String message = jsonObject.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        }
                        catch (JSONException je) {}
                        String statusMessage = jsonObject.getString("status");
                        if (statusMessage.equals("OK")) {

                        }

                    } catch (JSONException je) { }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    loading.hide();
                }
            });
        }
        else {
            Toast.makeText(mContext, "Gambar Logo Struk belum di atur", Toast.LENGTH_LONG).show();
        }
    }
}
