/*
 * Opens the system photo picker for one image when created, then either passes the pick to Crop or
 * resolves it to a file path, and reports back by a broadcast limited to this app's package before
 * finishing. The "type" extra picks the branch: the four crop types go through Crop with output in
 * the cache file "cropped", and any other value broadcasts the path under
 * ExplorerImage.BROADCAST_ACTION_IMAGE. Crop results return through activityResultLauncher and go
 * out under ExplorerCrop.BROADCAST_ACTION_CROP. Both actions are static fields that the launching
 * helper sets just before starting this activity, so each broadcast matches the receiver that
 * helper registered.
 */
package com.norritec.myexplorer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

public class ExplorerActivity extends AppCompatActivity {

    Context mContext;
    /**
     * Chooses the branch taken after a pick; it stays "image" when the intent has no "type" extra,
     * which sends the picked path instead of cropping.
     */
    String type = "image";
    /**
     * Maximum output width for banner and receipt-logo crops, 600 unless the "width" extra
     * overrides it; with height it forms the withMaxSize bound, so width 300 gives 300 by 200.
     */
    int width = 600;
    /**
     * Maximum output height for banner and receipt-logo crops; no extra sets it, so it stays 200.
     */
    int height = 200;
    /**
     * True when the activity is recreated from saved state, which makes openChooser skip launching
     * the picker again.
     */
    private boolean restored;

    /**
     * Receives the crop screen's result; as a field initializer it is registered before the
     * activity is started, which the AndroidX result API requires.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled or failed crop finishes without a broadcast, so the caller's
                // OnCropUri is not called.
                if (result.getResultCode() == RESULT_OK) {
                    Intent resultUri = result.getData();
                    if (resultUri != null) {
                        // Reads the static action at send time, which ExplorerCrop set to "crop"
                        // plus the caller's code before starting this activity.
                        Intent intent = new Intent(ExplorerCrop.BROADCAST_ACTION_CROP);
                        // Whatever Crop.getOutput returns for the result intent goes out as
                        // "data", and ExplorerCropReceiver casts it back to Uri.
                        intent.putExtra("data", Crop.getOutput(resultUri));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        finish();
                    }
                } else {
                    finish();
                }
            }
    );


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because the framework rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        // A non-null bundle means the system recreated the activity, for example after rotation,
        // possibly while the picker is still showing.
        restored = savedInstanceState != null;
        setContentView(R.layout.explorer_activity);

        // Every launcher in ExplorerCrop and ExplorerImage puts a "type" extra here.
        Bundle c = getIntent().getExtras();

        if (!c.isEmpty()) {
            if (c.containsKey("type")) {
                type = c.getString("type");
            }
            // Only the receipt-logo launchers send "width"; there is no extra for height.
            if (c.containsKey("width")) {
                width = c.getInt("width");
            }
        }

        // Runs inside onCreate because it registers a result launcher, and that must happen before
        // the activity is started.
        openChooser();

    }

    /**
     * Registers the picker launcher on every creation, so a pick made before a recreation still
     * reaches this callback, but launches the images-only picker only on a fresh start.
     */
    private void openChooser() {
// Registers a photo picker activity launcher in single-select mode.
        ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
                registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                    // Callback is invoked after the user selects a media item or closes the
                    // photo picker.
                    if (uri != null) {
                        android.util.Log.d("PhotoPicker", "Selected URI: " + uri);
                        // Type strings must match the extras sent by ExplorerCrop exactly; an
                        // unrecognized value falls through to the plain path branch.
                        if (type.equals("crop")) {
                            beginCrop(uri);
                        } else if (type.equals("crop_banner")) {
                            beginCropBanner(uri);
                        } else if (type.equals("crop_receipt_logo")) {
                            beginCropLogoStruk(uri);
                        } else if (type.equals("crop_posting")) {
                            beginCropPosting(uri);
                        } else {
                            try {
                                // A null or empty path from FileUtils.getPath finishes the
                                // activity without any broadcast.
                                String path = FileUtils.getPath(mContext, uri);
                                if (!TextUtils.isEmpty(path)) {
                                    saveChooser(path);
                                }else {
                                    finish();
                                }
                            } catch (Exception e) {
                                // Errors while resolving the path are logged under the tag "E".
                                android.util.Log.i("E", "File select error", e);
                            }
                        }
                    } else {
                        android.util.Log.d("PhotoPicker", "No media selected");
                        // Closing the picker without choosing finishes with no broadcast.
                        finish();
                    }
                });


        // Skipped on recreation so the picker does not open twice; the callback registered above
        // still receives the earlier pick.
        if (!restored) {
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }


    /**
     * Broadcasts the path as "url" under the current ExplorerImage action; ExplorerImageReceiver
     * reads it and ExplorerImage turns it into a File.
     */
    private void saveChooser(String path) {
        Intent intent = new Intent(ExplorerImage.BROADCAST_ACTION_IMAGE);
        intent.putExtra("url", path);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Square crop; every crop type writes to the same cache file "cropped", so each crop
     * overwrites the previous one.
     */
    private void beginCrop(Uri source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the destination is a FileProvider content Uri whose authority is the
            // package name plus ".provider", which must match a declared provider that covers the
            // cache directory.
            Uri destination = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(getCacheDir(), "cropped"));
            new Crop(source).output(destination).asSquare().open(this, activityResultLauncher);
        } else {
            // Below API 26 a plain file Uri to the same cache file is used.
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(destination).asSquare().open(this, activityResultLauncher);
        }

    }

    /**
     * Bounded to width by height, 600 by 200 by default.
     */
    private void beginCropBanner(Uri source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri destination = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(getCacheDir(), "cropped"));
            new Crop(source).output(destination).withMaxSize(width, height).open(this, activityResultLauncher);

        } else {
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(destination).withMaxSize(width, height).open(this, activityResultLauncher);
        }

    }

    /**
     * Same bound as the banner crop; with a "width" extra of 400 it becomes 400 by 200.
     */
    private void beginCropLogoStruk(Uri source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri destination = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(getCacheDir(), "cropped"));
            new Crop(source).output(destination).withMaxSize(width, height).open(this, activityResultLauncher);

        } else {
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(destination).withMaxSize(width, height).open(this, activityResultLauncher);
        }

    }

    /**
     * Ignores the width and height fields and uses a fixed 700 by 370 bound.
     */
    private void beginCropPosting(Uri source) {
        int maxWidth = 700;
        int maxHeight = 370;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri destination = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(getCacheDir(), "cropped"));
            new Crop(source).output(destination).withMaxSize(maxWidth, maxHeight).open(this, activityResultLauncher);

        } else {
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(destination).withMaxSize(maxWidth, maxHeight).open(this, activityResultLauncher);
        }
    }
}
