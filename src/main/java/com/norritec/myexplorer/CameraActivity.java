/*
 * Takes a photo with the system camera into a new file, then either returns its URI or sends it
 * through a crop step chosen by the "type" extra, and reports the result as a
 * TakeCamera.BROADCAST_ACTION_TAKE_CAMERA broadcast limited to this package. onCreate reads the
 * options and launches the camera, and the pending photo path survives recreation through the
 * saved instance state. onActivityResult routes first the camera result and then the crop result,
 * finishing the activity once a result is sent or when a step is cancelled or fails.
 */
package com.norritec.myexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity {

    /**
     * Request code for the camera launch; onActivityResult matches it to recognise the capture
     * result.
     */
    private static final int TAKE_PHOTO_CODE = 55;
    private static final int REQUEST_CODE = 6384;
    Context mContext;
    /**
     * Selects the step after capture: "crop", "crop_banner", "crop_receipt_logo" and
     * "crop_posting" start a crop, and any other value, including this default, broadcasts the
     * photo URI unchanged.
     */
    String type = "camera";
    /**
     * Maximum output size for the banner and receipt-logo crops; the "width" extra can replace
     * 600, while height stays 200, so by default those crops are limited to 600 by 200.
     */
    int width = 600;
    int height = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.explorer_activity);

        Bundle extras = getIntent().getExtras();
        if(extras != null && !extras.isEmpty()){
            if (extras.containsKey("type")) {
                type = extras.getString("type");
            }
            if (extras.containsKey("width")) {
                width = extras.getInt("width");
            }
        }

        // Starts the camera only on first creation; a recreated activity keeps the pending capture.
        if (savedInstanceState == null) {
            takeCamera();
        } else {
            // Without this, a photo taken while the activity was recreated could not be found,
            // because takeCamera sets the path only on first creation.
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO_CODE && resultCode == RESULT_OK) {
            // An empty path means no photo file was created, so there is nothing to return.
            if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                // The stored path is a plain file path, so fromFile yields a file URI that the
                // crop step or the broadcast receives.
                Uri uri = Uri.fromFile(new File(mCurrentPhotoPath));
                if (type.equals("crop")) {
                    beginCrop(uri);
                } else if (type.equals("crop_banner")) {
                    beginCropBanner(uri);
                } else if (type.equals("crop_receipt_logo")) {
                    beginCropLogoStruk(uri);
                } else if (type.equals("crop_posting")) {
                    beginCropPosting(uri);
                } else {
                    // Default type: the photo's URI goes back as the "data" extra to receivers in
                    // this package only.
                    Intent intentResp = new Intent(TakeCamera.BROADCAST_ACTION_TAKE_CAMERA);
                    intentResp.setPackage(getPackageName());
                    intentResp.putExtra("data", uri);
                    sendBroadcast(intentResp);
                    finish();
                }
            } else {
                Toast.makeText(this, "No picture available", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // result of the crop screen
            Intent intentResp = new Intent(TakeCamera.BROADCAST_ACTION_TAKE_CAMERA);
            intentResp.setPackage(getPackageName());
            intentResp.putExtra("data", Crop.getOutput(data));
            sendBroadcast(intentResp);
            finish();
        } else {
            // Any other combination, such as a cancelled screen, ends the activity without sending
            // a broadcast.
            finish();
        }
    }

    String mCurrentPhotoPath;

    private File createImageFile() throws IOException {
        // createTempFile adds a random part between this prefix and ".png", so two captures in the
        // same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // From Android 10 the file goes in the app's own external Pictures folder; earlier
        // versions use the shared public Pictures folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".png",         /* suffix */
                    storageDir      /* directory */
            );
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
            return image;
        } else {
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".png",         /* suffix */
                    storageDir      /* directory */
            );
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
            return image;
        }
    }

    private void takeCamera() {
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // On failure photoFile stays null, so the camera is not launched and the activity just
            // closes.
            finish();
        }

        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        if (photoFile != null) {
            // Replaces the "file:"-prefixed value set by createImageFile with the plain path that
            // onActivityResult and onSaveInstanceState use.
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            // From Android 7 a file URI cannot be handed to another app, so a FileProvider content
            // URI under the authority "<package>.provider" is passed instead, with write access
            // granted to the camera app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
            } else {
                cameraIntent
                        .putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void beginCrop(Uri source) {
        // All four crop methods write to the same cache file "cropped", so each run replaces the
        // previous result; from Android 8 its URI comes from the FileProvider, as the camera
        // output does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri dest = FileProvider.getUriForFile(mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    new File(getCacheDir(), "cropped"));
            // The crop result comes back under request code Crop.REQUEST_CROP and is forwarded by
            // onActivityResult.
            new Crop(source).output(dest).asSquare().start(this);
        } else {
            Uri dest = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(dest).asSquare().start(this);
        }
    }

    private void beginCropBanner(Uri source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri dest = FileProvider.getUriForFile(mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    new File(getCacheDir(), "cropped"));
            // Limits the crop to width by height, 600 by 200 unless the "width" extra changed it.
            new Crop(source).output(dest).withMaxSize(width, height).start(this);
        } else {
            Uri dest = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(dest).withMaxSize(width, height).start(this);
        }
    }

    private void beginCropLogoStruk(Uri source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri dest = FileProvider.getUriForFile(mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    new File(getCacheDir(), "cropped"));
            new Crop(source).output(dest).withMaxSize(width, height).start(this);
        } else {
            Uri dest = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(dest).withMaxSize(width, height).start(this);
        }
    }

    private void beginCropPosting(Uri source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri dest = FileProvider.getUriForFile(mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    new File(getCacheDir(), "cropped"));
            // Posting crops use a fixed limit of 700 by 370 whatever the extras say.
            new Crop(source).output(dest).withMaxSize(700, 370).start(this);
        } else {
            Uri dest = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(dest).withMaxSize(700, 370).start(this);
        }
    }


}
