/*
 * Gathers a crop request in one Intent that each builder call adds extras to, then points it at
 * CropActivity and starts it, either through startActivityForResult with REQUEST_CROP or through
 * an ActivityResultLauncher. CropActivity reads these extra keys back. Leaving out asSquare or
 * withMaxSize means no square cut or no size limit.
 */
package com.norritec.myexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Builds the request for CropActivity: the source image, where to write the result, and either a
 * centred square crop or a maximum size. The result intent carries the output Uri.
 */
public class Crop {

    /**
     * Request code used by start(activity); onActivityResult receives the crop result under it.
     */
    public static final int REQUEST_CROP = 6709;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";

    /**
     * One Intent per Crop that every builder method changes; start or open sends whatever extras
     * it holds at that moment.
     */
    private Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        // CropActivity only checks that both aspect values are positive, so 1 and 1 just turn
        // square cropping on.
        cropIntent.putExtra(EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        return this;
    }

    /**
     * The result is scaled down, keeping its proportions, until it fits width by height.
     */
    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public void open(Activity activity, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(getIntent(activity));
    }

    private Intent getIntent(Activity activity) {
        // The target class is set here because it needs the calling activity as the package
        // context.
        cropIntent.setClass(activity, CropActivity.class);
        return cropIntent;
    }

    /**
     * The output Uri of a successful crop, or null when the intent has none.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
