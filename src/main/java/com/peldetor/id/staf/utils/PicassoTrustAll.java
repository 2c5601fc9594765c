/*
 * Creates the shared Picasso instance on the first call and returns that same instance on every
 * later call. The image-load listener set here logs the address of each image that fails, with the
 * exception.
 */
package com.peldetor.id.staf.utils;

import android.content.Context;
import android.util.Log;

import com.squareup.picasso.Picasso;

/**
 * The one Picasso instance the adapters load product and logo images with. It is built once on
 * the application context and logs the images that fail to load.
 */
public class PicassoTrustAll {

    /**
     * Stays null until the first call to with, then is never replaced.
     */
    private static Picasso mInstance = null;

    private PicassoTrustAll() {
    }

    /**
     * Synchronized so two threads calling at once cannot both build an instance.
     */
    public static synchronized Picasso with(Context context) {
        if (mInstance == null) {
            // Uses the application context, so the static instance does not hold on to the calling
            // activity.
            mInstance = new Picasso.Builder(context.getApplicationContext())
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, android.net.Uri uri, Exception exception) {
                            Log.e("PicassoTrustAll", "image failed: " + uri, exception);
                        }
                    })
                    .build();
        }
        return mInstance;
    }
}
