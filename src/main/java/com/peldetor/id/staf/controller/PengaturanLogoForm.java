/*
 * Manages the app logo. A dialog shows the local copy kept as logo.png in the app's "STAF"
 * directory, lets the user replace it from the camera or from storage, and uploads it to the
 * server. On open, the local file is shown at once; Picasso then fetches the logo URL from the
 * login detail and, once it loads, overwrites logo.png with it and shows it again. Camera and
 * album results are displayed at full size but saved as 150x150 PNGs through saveBmpToFile, and
 * that saved file is what the UPLOAD button posts. imgLogoFile is the shared state that ties these
 * handlers together.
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PengaturanLogoForm {
    Context mContext;
    LoginDetail loginDetail;
    /**
     * Points at logo.png in the app directory; it is set in onBuildDone and again before each
     * upload, and it is written by the camera, album and Picasso paths.
     */
    File imgLogoFile;
    boolean onProcess = false;
    Loading loading;
    AppPreferences appPreferences;

    public PengaturanLogoForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appPreferences = new AppPreferences(mContext);
        String loginDetailString = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginDetailString);
    }

    public void open() {
        onProcess = false;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final AppDir appDir = new AppDir(mContext, "STAF");
                // Creates the STAF directory if it is missing so that logo.png can be written into
                // it.
                if(!appDir.rootDir().exists()) appDir.rootDir().mkdir();
                imgLogoFile = new File(appDir.rootDir(), "logo.png");

                final ImageView imgLogo = (ImageView)dialog.findViewById(R.id.imgLogo);
                // Shows any logo already on disk straight away, before the network load below
                // finishes.
                if (imgLogoFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap bitmap = BitmapFactory.decodeFile(imgLogoFile.getAbsolutePath(), options);
                    imgLogo.setImageBitmap(bitmap);
                }

                // The bundled logo drawable is shown while loading and if the load fails; a
                // failure leaves logo.png untouched.
                Picasso.with(mContext)
                        .load(loginDetail.getLogoUrl())
                        .error(R.drawable.logo)
                        .placeholder(R.drawable.logo)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom arg1) {
                                // saveBmpToFile always returns the file it was given, so this
                                // existence check only shows that some logo.png is on disk,
                                // possibly an older one if the write failed.
                                File imgLogoTemplate = saveBmpToFile(bm, imgLogoFile);
                                if (imgLogoTemplate.exists()) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                    Bitmap bitmap = BitmapFactory.decodeFile(imgLogoTemplate.getAbsolutePath(), options);
                                    imgLogo.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable arg0) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable arg0) {
                            }
                        });

                // Neutral action uploads the saved logo
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Rebuilds the path and returns without a request or any message when no
                        // logo has been saved yet.
                        imgLogoFile = new File(appDir.rootDir(), "logo.png");
                        if (!imgLogoFile.exists()) return;

                        AsyncHttpClient client = new AsyncHttpClient();

                        client.setCookieStore(new PersistentCookieStore(mContext));
                        // Both timeouts are 120000 ms, which is two minutes, to allow time for the
                        // image upload.
                        client.setTimeout(120000);
                        client.setResponseTimeout(120000);
                        RequestParams params = new RequestParams();
                        try {
                            // Adding a File makes the request a multipart upload under the field
                            // name "logo"; the exception is ignored because existence was checked
                            // just above.
                            params.put("logo", imgLogoFile);
                        } catch (FileNotFoundException e) {
                        }

                        String urlPath = new AppPreferences(mContext).getString("protocolHost", "https://") + "api.example/staf_api/account/account_app_logo_upload/";
                        client.post(urlPath, params ,new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loading.show();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Unlike the document form, there is no in-flight guard here, so
                                // each tap on UPLOAD sends another request.
                                loading.hide();
                                String strStatusSuccess = new String(response);
                                JSONObject jsonObj = null;
                                try {
                                    // A non-JSON body is logged and the method returns without
                                    // telling the user.
                                    jsonObj = new JSONObject(strStatusSuccess);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    String messageText = jsonObj.getString("message");
                                    // The server's message is shown as a toast when present; a
                                    // missing key is ignored.
                                    Toast.makeText(mContext, messageText, Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                }
                                try {
                                    String status = jsonObj.getString("status");
                                    if (status.equals("OK")) {
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // Only hides the spinner; a failed upload shows no message.
                                loading.hide();
                            }
                        });
                    }
                });

                // Negative action picks the logo from storage
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens a file picker with a crop step under the key "logo_ex" and
                        // delivers the chosen image's Uri to onComplete.
                        new ExplorerCrop(mContext).open("logo_ex", new OnCropUri() {
                            @Override
                            public void onComplete(Uri uri) {
                                try {
                                    Bitmap bitmap = null;
                                    // Below API 28 the bitmap is read through MediaStore, and from
                                    // API 28 on through ImageDecoder; both branches then do the
                                    // same thing.
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                        bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                                        imgLogo.setImageBitmap(bitmap);

                                        // The image is scaled to exactly 150x150 regardless of
                                        // aspect ratio, so a 300x200 crop is halved in width and
                                        // shrunk to 0.75 of its height. The unscaled bitmap stays
                                        // in the ImageView.
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                                        saveBmpToFile(bitmap, imgLogoFile);
                                    } else {
                                        bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(mContext.getContentResolver(), uri));
                                        imgLogo.setImageBitmap(bitmap);

                                        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                                        saveBmpToFile(bitmap, imgLogoFile);
                                    }
                                } catch (IOException e) {
                                }
                            }
                        });
                    }
                });

                // Positive action takes the logo with the camera
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures a photo with a crop step under the key "logo_cam"; the result
                        // goes through the same decode, scale and save steps as the album path.
                        new TakeCamera(mContext).crop("logo_cam", new OnCameraUri() {
                            @Override
                            public void onComplete(Uri uri) {
                                try {
                                    Bitmap bitmap = null;
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                        bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                                        imgLogo.setImageBitmap(bitmap);

                                        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                                        saveBmpToFile(bitmap, imgLogoFile);
                                    } else {
                                        bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(mContext.getContentResolver(), uri));
                                        imgLogo.setImageBitmap(bitmap);

                                        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                                        saveBmpToFile(bitmap, imgLogoFile);
                                    }
                                } catch (IOException e) {
                                }
                            }
                        });
                    }
                });
            }
        };
        // KAMERA, ALBUM and UPLOAD map to the positive, negative and neutral actions wired in
        // onBuildDone.
        builder.positiveAction("KAMERA")
                .negativeAction("ALBUM")
                .neutralAction("UPLOAD")
                .contentView(R.layout.sika_frm_pengaturan_logo_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Writes the bitmap as PNG, overwriting fileLocation; PNG is lossless, so the quality value
     * 100 has no effect. Any exception is only logged and the same File is returned, so callers
     * cannot tell whether the write succeeded.
     */
    private File saveBmpToFile(Bitmap bmp, File fileLocation) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileLocation);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so the file handle is released even if compression
            // throws.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileLocation;
    }

}
