/*
 * Shows a dialog where staff replace a product's picture. The current image loads into a preview;
 * KAMERA takes and crops a camera photo, and ALBUM picks and crops one from storage. Either result
 * is decoded, shown in the preview, scaled to a square and written as a PNG to a per-product file.
 * UPLOAD posts that file and the product's uxid to the server, and a status of OK deletes the
 * local file and fires the callback. The dialog callbacks and photoUpload share mProduct and
 * productImageFile, so an upload only succeeds after a pick has written the file.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.utils.PicassoTrustAll;
import com.norritec.myexplorer.ExplorerCrop;
import com.norritec.myexplorer.OnCameraUri;
import com.norritec.myexplorer.OnCropUri;
import com.norritec.myexplorer.TakeCamera;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.myutils.AppDir;
import com.norritec.myutils.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductImageForm {
    /**
     * Callback for the caller; onFinish runs only after the server answers with status "OK", never
     * on failure.
     */
    public interface OnImage{
        public void onFinish();
    }

    Context mContext;
    Loading loading;
    AppPreferences appPreferences;
    /**
     * Replaced by open; photoUpload later reads its uxid as the upload form field.
     */
    Product mProduct = new Product();
    /**
     * True while an upload request is in flight; cleared on success or failure and reset whenever
     * open is called.
     */
    boolean onProcess=false;
    /**
     * Set each time the dialog is built; saveBmpToFile writes it, photoUpload checks, sends and
     * then deletes it.
     */
    File productImageFile;

    public ProductImageForm(Context c){
        mContext = c;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Builds and shows the dialog; the button listeners keep references to product and onImage, so
     * each open binds a fresh set.
     */
    public void open(Product product,OnImage onImage){
        onProcess = false;
        mProduct = product;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // mkdir creates a single level, so the root directory is made before its images
                // subdirectory.
                AppDir appDir = new AppDir(mContext,"STAF");
                if (!appDir.rootDir().exists()){
                    appDir.rootDir().mkdir();
                }
                if (!appDir.dir("images").exists()){
                    appDir.dir("images").mkdir();
                }
                File image_dir = appDir.dir("images");
                // Named by uxid, so each product has one local file and a newer pick overwrites
                // the earlier one.
                String img_file_name = product.getUxid()+".png";
                productImageFile = new File(image_dir,img_file_name);


                final ImageView imgProduct = (ImageView) dialog.findViewById(R.id.imgProduct);
                Typeface customFontFamily = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setTypeface(customFontFamily);
                txtProductName.setText(mProduct.getName());

                // The default drawable shows while loading and stays if the server image cannot be
                // loaded.
                PicassoTrustAll.with(mContext)
                        .load(product.getImage())
                        .error(R.drawable.product_default)
                        .placeholder(R.drawable.product_default)
                        .into(imgProduct);


                // KAMERA: the crop result arrives asynchronously, so the file exists only once
                // onComplete has run.
                dialog.positiveActionClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        TakeCamera camera = new TakeCamera(mContext);
                        camera.crop("cloud_product_image_cam", new OnCameraUri() {
                            @Override
                            public void onComplete(Uri uri) {
                                Bitmap bmp;
                                try {
                                    // Before API 28 the bitmap is read through MediaStore; from
                                    // Android P on, ImageDecoder is used, since getBitmap is
                                    // deprecated there.
                                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
                                        bmp = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                                        imgProduct.setImageBitmap(bmp);

                                        // The preference, default 400, sets both sides, so an
                                        // 800x600 crop is stored as 400x400 and the aspect ratio
                                        // is not kept.
                                        int maxSize = appPreferences.getInteger("cropSizeProductOnline",400);
                                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, maxSize, maxSize, true);

                                        // The preview shows the full-size bitmap, while the file
                                        // gets only the scaled copy that will be uploaded.
                                        saveBmpToFile(resizedBitmap,productImageFile);
                                    }
                                    else {
                                        ImageDecoder.Source source = ImageDecoder.createSource(mContext.getContentResolver(), uri);
                                        bmp = ImageDecoder.decodeBitmap(source);
                                        imgProduct.setImageBitmap(bmp);

                                        int maxSize = appPreferences.getInteger("cropSizeProductOnline",400);
                                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, maxSize, maxSize, true);

                                        saveBmpToFile(resizedBitmap,productImageFile);
                                    }

                                } catch (IOException e) {}
                            }
                        });
                    }
                });

                // ALBUM: same decode, preview, scale and save steps as the camera path, but the
                // source is a file picked and cropped from storage.
                dialog.negativeActionClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        ExplorerCrop crop = new ExplorerCrop(mContext);
                        crop.open("cloud_product_image_ex", new OnCropUri() {
                            @Override
                            public void onComplete(Uri uri) {
                                Bitmap bmp;
                                try {
                                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
                                        bmp = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                                        imgProduct.setImageBitmap(bmp);

                                        int maxSize = appPreferences.getInteger("cropSizeProductOnline",400);
                                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, maxSize, maxSize, true);

                                        saveBmpToFile(resizedBitmap,productImageFile);
                                    }
                                    else {
                                        ImageDecoder.Source source = ImageDecoder.createSource(mContext.getContentResolver(), uri);
                                        bmp = ImageDecoder.decodeBitmap(source);
                                        imgProduct.setImageBitmap(bmp);

                                        int maxSize = appPreferences.getInteger("cropSizeProductOnline",400);
                                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, maxSize, maxSize, true);

                                        saveBmpToFile(resizedBitmap,productImageFile);
                                    }

                                } catch (IOException e) {}


                            }
                        });
                    }
                });

                // UPLOAD sends whatever file the last pick wrote; with no pick yet, photoUpload
                // only shows a toast.
                dialog.neutralActionClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        photoUpload(productImageFile,onImage);
                    }
                });
            }
        };
        // Maps KAMERA, ALBUM and UPLOAD onto the positive, negative and neutral actions wired up
        // in onBuildDone.
        builder.positiveAction("KAMERA")
                .negativeAction("ALBUM")
                .neutralAction("UPLOAD")
                .contentView(R.layout.sika_frm_product_image_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Writes the bitmap as PNG; the quality value is ignored for this lossless format. Exceptions
     * are only printed, and targetFile is returned either way, so a returned file does not prove
     * the write worked.
     */
    private File saveBmpToFile(Bitmap bmp,File targetFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return targetFile;
    }

    /**
     * Posts the saved image as multipart form data, showing a loading view while the request runs.
     */
    private void photoUpload(final File photoFile, final OnImage onImage ){
        // The file exists only after a camera or album pick was saved, or if one is left over from
        // an upload that did not succeed.
        if (photoFile.exists()){
            final LoadingView loadingView = new LoadingView(mContext);
            // A second tap while a request is pending returns here, so only one upload runs at a
            // time.
            if (onProcess) return;
            else onProcess = true;

            AsyncHttpClient client = new AsyncHttpClient();

            // The persistent cookie store lets cookies saved by earlier requests go out with this
            // one, keeping the session.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            client.setCookieStore(myCookieStore);
            // Connection and response timeouts are both 120 s (120 * 1000 ms), allowing for a slow
            // image upload.
            client.setTimeout(120*1000);
            client.setResponseTimeout(120*1000);
            RequestParams params = new RequestParams();
            try {
                params.put("product_image", photoFile);
            } catch (FileNotFoundException e) {}
            params.put("product_uxid",mProduct.getUxid());

            final AppPreferences appPreferences = new AppPreferences(mContext);
            String protocolHost = appPreferences.getString("protocolHost","https://");
            client.post(protocolHost+"shop.example/staf_api/product/product_photo_upload/", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    loadingView.show();
                }
                @Override
                public void onSuccess(int status_code, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                    loadingView.hide();

                    onProcess = false;

                    // The body is parsed as JSON; a "message" field, if present, is shown as a
                    // toast before "status" is checked.
                    String responString = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(responString);
                        try {
                            String message = jsonObject.getString("message");
                            Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                        } catch (JSONException e) { }
                        String status = jsonObject.getString("status");
                        if (status.equals("OK")) {
                            // Deleting the sent file means another upload needs a new pick, and
                            // the exists check above then shows the toast.
                            if (photoFile.exists()) photoFile.delete();
                            onImage.onFinish();

                        }
                    } catch (JSONException e) {}
                }
                @Override
                public void onRetry(int retryNo) {}
                @Override
                public void onFailure(int status_code, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Clearing the flag on failure lets the user tap UPLOAD again; the file is
                    // kept, so the same image can be resent.
                    onProcess = false;
                    loadingView.hide();
                }
            });

        } else {
            Toast.makeText(mContext,"Gambar belum disertakan",Toast.LENGTH_LONG).show();
        }
    }


}
