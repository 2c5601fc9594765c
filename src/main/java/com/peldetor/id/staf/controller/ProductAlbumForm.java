/*
 * Manages one product's photo album in a full-screen dialog. open binds the views, sets up the
 * listeners and calls photoLoad to fill the list from the server. The camera and album buttons
 * each produce an image that is scaled to a square, saved as a PNG under the app's images
 * directory and sent through photoUpload. A delete tap asks for confirmation and then calls
 * photoDelete. Upload and delete share the onProcess flag, so neither starts while the other is
 * pending, and every request shows and hides the shared progressView, which open binds before the
 * first request.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.adapter.ProductPhotoAdapter;
import com.peldetor.id.staf.model.Photo;
import com.peldetor.id.staf.model.Product;
import com.norritec.myexplorer.ExplorerCrop;
import com.norritec.myexplorer.OnCameraUri;
import com.norritec.myexplorer.OnCropUri;
import com.norritec.myexplorer.TakeCamera;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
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
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAlbumForm {

    /**
     * Replaced on every open; its uxid identifies the album in the load and upload requests.
     */
    Product mProduct = new Product();
    Context mContext;
    ProgressView progressView;
    AppPreferences appPreferences;
    ListView listView;
    ProductPhotoAdapter productPhotoAdapter;
    /**
     * Set while an upload or delete request is pending, and cleared in both their success and
     * failure handlers; a call arriving meanwhile is dropped, not queued.
     */
    boolean onProcess = false;


    public ProductAlbumForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }


    /**
     * Called when the dialog is dismissed, however that happens, so the caller can react to album
     * changes.
     */
    public interface OnEdit {
        void onFinish();
    }


    /**
     * Resets onProcess so a flag left set by an earlier dialog cannot block this one. It then
     * stores the product and builds the dialog. All view lookups happen in onBuildDone, so
     * progressView and listView are bound before photoLoad's first request uses them.
     */
    public void open(Product product, final OnEdit onEdit) {
        onProcess = false;
        mProduct = product;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(Dialog dialog) {

                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                listView = (ListView) dialog.findViewById(R.id.listView);
                // The adapter starts empty; photoLoad fills it once the server answers.
                productPhotoAdapter = new ProductPhotoAdapter(mContext, R.layout.sika_a_product_photo_adapter, new LinkedList<Photo>());
                productPhotoAdapter.setAction(new ProductPhotoAdapter.OnAction() {

                    @Override
                    public void onDelete(final Photo photo) {
                        Confirm confirm = new Confirm(mContext);
                        // Confirming does not remove the row here; photoDelete removes it only
                        // after the server reports OK.
                        confirm.open("YA", "TIDAK", "Yakin ingin hapus foto produk dari album?", new Confirm.OnConfirm() {

                            @Override
                            public void onYes() {
                                photoDelete(photo);
                            }

                            @Override
                            public void onNo() {

                            }

                        });
                    }

                });
                listView.setAdapter(productPhotoAdapter);

                // The root directory is made before the images subdirectory because mkdir creates
                // only the last level and would fail if the parent were missing.
                final AppDir mAppDir = new AppDir(mContext, "STAF");
                if (!mAppDir.rootDir().exists()) mAppDir.rootDir().mkdir();
                if (!mAppDir.dir("images").exists()) mAppDir.dir("images").mkdir();
                final File images_dir = mAppDir.dir("images");

                dialog.positiveActionClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each capture gets a fresh 10-character name drawn from 36 symbols, so a
                        // new capture does not overwrite an earlier file in the same directory.
                        String randomFileName = getRandomStringLower(10) + ".png";
                        final File new_file = new File(images_dir, randomFileName);

                		/*-- Capture image from camera --*/
                        TakeCamera mTakeCamera = new TakeCamera(mContext);
                        mTakeCamera.crop("cloud_product_photo_cam", new OnCameraUri() {
                            @Override
                            public void onComplete(Uri uri) {
                                try {
                                    // Below Android P the bitmap is read through MediaStore; from
                                    // P on, through ImageDecoder. Both branches then resize, save
                                    // and upload in the same way.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                        Bitmap original_bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);

                                        // The side length comes from a preference and defaults to
                                        // 400. Width and height are both set to it, so a 1200x900
                                        // image becomes 400x400 and its aspect ratio is not kept.
                                        int cropSize = appPreferences.getInteger("cropSizeProductOnline", 400);
                                        Bitmap resized_bitmap = Bitmap.createScaledBitmap(original_bitmap, cropSize, cropSize, true);

                                        // The returned file is the target even if writing failed;
                                        // photoUpload's exists check stops the upload when the
                                        // file was never created.
                                        File thumb_file = saveBmpToFile(resized_bitmap, new_file);

                                        photoUpload(thumb_file);

                                    } else {

                                        ImageDecoder.Source source = ImageDecoder.createSource(mContext.getContentResolver(), uri);
                                        Bitmap original_bitmap = ImageDecoder.decodeBitmap(source);

                                        int cropSize = appPreferences.getInteger("cropSizeProductOnline", 400);
                                        Bitmap resized_bitmap = Bitmap.createScaledBitmap(original_bitmap, cropSize, cropSize, true);

                                        File thumb_file = saveBmpToFile(resized_bitmap, new_file);

                                        photoUpload(thumb_file);

                                    }
                                } catch (IOException e) {
                                }
                            }
                        });
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String randomFileName = getRandomStringLower(10) + ".png";
                        final File new_file = new File(images_dir, randomFileName);

                		/*-- Pick image from explorer with cropping --*/
                        ExplorerCrop mExplorerCrop = new ExplorerCrop(mContext);

                        // The picked and cropped image goes through the same decode, resize, save
                        // and upload path as the camera capture above.
                        mExplorerCrop.open("cloud_product_photo_ex", new OnCropUri() {

                            @Override
                            public void onComplete(Uri uri) {
                                try {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                        Bitmap original_bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);

                                        int cropSize = appPreferences.getInteger("cropSizeProductOnline", 400);
                                        Bitmap resized_bitmap = Bitmap.createScaledBitmap(original_bitmap, cropSize, cropSize, true);

                                        File thumb_file = saveBmpToFile(resized_bitmap, new_file);

                                        photoUpload(thumb_file);

                                    } else {

                                        ImageDecoder.Source source = ImageDecoder.createSource(mContext.getContentResolver(), uri);
                                        Bitmap original_bitmap = ImageDecoder.decodeBitmap(source);

                                        int cropSize = appPreferences.getInteger("cropSizeProductOnline", 400);
                                        Bitmap resized_bitmap = Bitmap.createScaledBitmap(original_bitmap, cropSize, cropSize, true);

                                        File thumb_file = saveBmpToFile(resized_bitmap, new_file);

                                        photoUpload(thumb_file);

                                    }
                                } catch (IOException e) {
                                }

                            }

                        });

                    }
                });

                // Runs on every dismissal, so the caller is notified even when nothing was
                // changed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onEdit.onFinish();
                    }

                });

                // Loads the album right after all listeners are attached and the views are bound.
                photoLoad();
            }
        };

        // The dialog title is the product name. The positive button opens the camera and the
        // neutral button opens the picker.
        builder.title(mProduct.getName())
                .positiveAction("KAMERA")
                .neutralAction("ALBUM")
                .contentView(R.layout.sika_frm_product_album_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Writes the bitmap as a PNG, where the quality argument of 100 has no effect because PNG is
     * lossless. Any exception is printed and swallowed, and the target file is returned in every
     * case.
     */
    private File saveBmpToFile(Bitmap bmp, File bmp_target_file)
    {
        File file = bmp_target_file;
        FileOutputStream out = null;


        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The stream is null when opening it threw, so close is only attempted on a stream
            // that was actually opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bmp_target_file;
    }

    /**
     * Builds a string of length characters, each picked uniformly from digits and lowercase
     * letters; a length of 0 returns an empty string.
     */
    private String getRandomStringLower(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        String characters = "0123456789qwertyuiopasdfghjklzxcvbnm";
        for (int i = 0; i < length; i++)
            sb.append(characters.charAt(random.nextInt(characters.length())));

        return sb.toString();
    }

    /**
     * Posts the product uxid and expects a JSON object whose photo_list field is an array of
     * strings, one per photo. A failed request leaves the list as it was.
     */
    private void photoLoad() {
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("product_uxid", mProduct.getUxid());

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/product/product_photo_list/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String resp = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // org.json's getString returns the text form even when the value is an array,
                    // so that text is parsed again as a JSONArray.
                    String photo_list = jsonObject.getString("photo_list");

                    JSONArray photoArray = new JSONArray(photo_list);

                    // The list is cleared only after the array has parsed, so a malformed response
                    // leaves the previous photos shown. A bad element partway through leaves only
                    // the photos added before it.
                    productPhotoAdapter.clear();
                    if (photoArray.length() > 0) {

                        for (int i=0; i<photoArray.length(); i++) {
                            String newPhoto = photoArray.getString(i);
                            Photo photo = new Photo(newPhoto);
                            productPhotoAdapter.add(photo);
                        }
                    }

                } catch (JSONException je) {
                }

            }

            @Override
            public void onRetry(int retryNo) {
            }

        });
    }

    /**
     * Sends the saved PNG together with the product uxid. On an OK status it deletes the local
     * file and reloads the whole album.
     */
    private void photoUpload(final File photo) {
        // A missing file returns before the flag is set, so later uploads are not blocked.
        if (!photo.exists()) return;
        if (onProcess) return;
        onProcess = true;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        // Both the connect and response timeouts are 1000*120 ms, that is 120 seconds.
        client.setTimeout(1000*120);
        client.setResponseTimeout(1000*120);

        RequestParams params = new RequestParams();
        try {
            // If the file vanishes between the exists check and this line, the exception is
            // swallowed and the request goes out without an image.
            params.put("product_image", photo);
        } catch(FileNotFoundException e) {
        }

        params.put("product_uxid", mProduct.getUxid());

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/product/product_photo_upload/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                onProcess = false;
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                onProcess = false;

                String resp = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String status = "";

                    try {
                        // The message is optional; when present it is shown as a toast, and when
                        // absent the rest of the handling still runs.
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException je) {
                    }

                    try {
                        // A photo returned by the server is added at once with an empty host value
                        // set on it.
                        String newPhoto = jsonObject.getString("photo");
                        Photo photo = new Photo(newPhoto);
                        photo.setHost("");
                        productPhotoAdapter.add(photo);

                    } catch (JSONException je) {
                    }

                    // Status is read last; if it is missing, the exception skips the file deletion
                    // and the reload.
                    status = jsonObject.getString("status");

                    // The reload clears the adapter, so the photo added above is replaced by the
                    // server's full list.
                    if (status.equals("OK")) {
                        photo.delete();
                        photoLoad();
                    }

                } catch (JSONException je) {
                }

            }

            @Override
            public void onRetry(int retryNo) {
            }

        });
    }

    /**
     * Posts the photo uxid and removes that row only when the server answers OK; it is guarded by
     * the same onProcess flag as uploads.
     */
    private void photoDelete(final Photo photo) {
        if (onProcess) return;
        onProcess = true;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // The server identifies the photo by its own uxid, not by the product.
        params.put("photo_uxid", photo.getUxid());

        String url = new AppPreferences(mContext).getString("protocolHost", "https://") + "app-server.example/staf_api/product/product_photo_delete/";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                onProcess = false;
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onProcess = false;
                progressView.setVisibility(View.GONE);

                String resp = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String status = "";

                    try {
                        String message = jsonObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException je) {
                    }

                    // A missing status field skips the row removal, leaving the list unchanged.
                    status = jsonObject.getString("status");

                    if (status.equals("OK")) {
                        // Removes the row by uxid rather than by list position, so it still works
                        // after photoLoad has rebuilt the list.
                        productPhotoAdapter.delete(photo.getUxid());
                    }

                } catch (JSONException je) {
                }

            }

            @Override
            public void onRetry(int retryNo) {
            }

        });
    }


}
