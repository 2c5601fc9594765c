/*
 * Starts ExplorerActivity in one of its crop modes and hands the resulting Uri to an OnCropUri
 * callback. Each open method writes "crop" plus the caller's code into the static
 * BROADCAST_ACTION_CROP, re-registers its single receiver for that action, stores the callback and
 * starts the activity, which broadcasts back under the same value. The receiver calls the callback
 * and then unregisters itself, so each call yields at most one result. Because the action is
 * static, every instance, ExplorerActivity and ExplorerCropReceiver share it, and the latest call
 * decides its value.
 */
package com.norritec.myexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

public class ExplorerCrop {
    /**
     * Rewritten by every open method, so code "42" gives "crop42"; the initial value holds only
     * until the first call.
     */
    public static String BROADCAST_ACTION_CROP = "com.norritec.myexplorer.crop";
    /**
     * Callback for the current request, replaced on each call and null-checked before use.
     */
    OnCropUri mOnCropUri;
    /**
     * Context that holds the receiver registration and starts the activity.
     */
    Context mContext;

    public ExplorerCrop(Context context) {
       this.mContext = context;
    }

    /**
     * One receiver instance serves every call, which lets each call remove an earlier registration
     * before registering again.
     */
    private final ExplorerCropReceiver explorerCropReceiver = new ExplorerCropReceiver() {
        @Override
        public void onResult(Uri uri) {
            if (mOnCropUri != null) {
                mOnCropUri.onComplete(uri);
            }
            try {
                // Ends the request after its first result; the IllegalArgumentException for a
                // receiver that is not registered is ignored.
                mContext.unregisterReceiver(explorerCropReceiver);
            } catch (IllegalArgumentException e){

            }
        }
    };

    public void open(String code, OnCropUri onCropUri) {
        // Must be set before the filter is built and the activity started, since both the filter
        // and the activity's broadcast use this static value.
        BROADCAST_ACTION_CROP = "crop" + code;
        // Clears a registration left by an earlier call that got no result, so the receiver is
        // never registered twice; the not-registered exception is expected.
        try {
            mContext.unregisterReceiver(explorerCropReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCropUri = onCropUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_CROP);
        // On API 33 and above the receiver is not exported, so only broadcasts from this app reach
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(explorerCropReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(explorerCropReceiver, filter);
        }
        Intent i = new Intent(mContext, ExplorerActivity.class);
        // "crop" selects ExplorerActivity's square crop.
        i.putExtra("type", "crop");
        mContext.startActivity(i);
    }

    /**
     * Receipt-logo crop bounded to width by the activity's fixed height of 200, so width 400 gives
     * 400 by 200.
     */
    public void openReceiptLogo(String code,int width, OnCropUri onCropUri) {
        BROADCAST_ACTION_CROP = "crop" + code;
        try {
            mContext.unregisterReceiver(explorerCropReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCropUri = onCropUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_CROP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(explorerCropReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(explorerCropReceiver, filter);
        }
        Intent i = new Intent(mContext, ExplorerActivity.class);
        i.putExtra("type", "crop_receipt_logo");
        i.putExtra("width", width);
        mContext.startActivity(i);
    }

    /**
     * Banner crop with ExplorerActivity's default 600 by 200 bound, since no width is sent.
     */
    public void openBanner(String code, OnCropUri onCropUri) {
        BROADCAST_ACTION_CROP = "crop" + code;
        try {
            mContext.unregisterReceiver(explorerCropReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCropUri = onCropUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_CROP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(explorerCropReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(explorerCropReceiver, filter);
        }
        Intent i = new Intent(mContext, ExplorerActivity.class);
        i.putExtra("type", "crop_banner");
        mContext.startActivity(i);
    }

    /**
     * Sends the same "crop_receipt_logo" type and width as openReceiptLogo, so ExplorerActivity
     * treats both alike.
     */
    public void openLogoStruk(String code,int width, OnCropUri onCropUri) {
        BROADCAST_ACTION_CROP = "crop" + code;
        try {
            mContext.unregisterReceiver(explorerCropReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCropUri = onCropUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_CROP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(explorerCropReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(explorerCropReceiver, filter);
        }
        Intent i = new Intent(mContext, ExplorerActivity.class);
        i.putExtra("type", "crop_receipt_logo");
        i.putExtra("width", width);
        mContext.startActivity(i);
    }

    /**
     * Posting crop, which ExplorerActivity bounds to a fixed 700 by 370.
     */
    public void openPosting(String code, OnCropUri onCropUri) {
        BROADCAST_ACTION_CROP = "crop" + code;
        try {
            mContext.unregisterReceiver(explorerCropReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCropUri = onCropUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_CROP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(explorerCropReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(explorerCropReceiver, filter);
        }
        Intent i = new Intent(mContext, ExplorerActivity.class);
        i.putExtra("type", "crop_posting");
        mContext.startActivity(i);
    }


}
