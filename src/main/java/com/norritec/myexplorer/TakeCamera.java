/*
 * Starts CameraActivity in camera or crop mode and hands the Uri broadcast back to an OnCameraUri
 * callback. Each method writes a prefix plus the caller's code into the static
 * BROADCAST_ACTION_TAKE_CAMERA, re-registers its single receiver for that action, stores the
 * callback and starts the activity with a "type" extra and, for receipt logos, a "width" extra.
 * The receiver calls the callback and then unregisters itself, so each call yields at most one
 * result. The action is static, so all instances and TakeCameraReceiver share it and the latest
 * call decides its value.
 */
package com.norritec.myexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

public class TakeCamera {
    /**
     * Rewritten on each call: code "7" gives "take_camera7" from open and "take_camera_crop7" from
     * every crop method.
     */
    public static String BROADCAST_ACTION_TAKE_CAMERA = "com.norritec.myexplorer.takecamera";
    /**
     * Context that holds the receiver registration and starts CameraActivity.
     */
    Context mContext;
    /**
     * Callback for the current request, replaced per call and null-checked before use.
     */
    OnCameraUri mOnCameraUri;

    public TakeCamera(Context context) {
        this.mContext = context;
    }

    /**
     * One receiver instance serves every call, so each call can remove an earlier registration
     * before registering again.
     */
    private final TakeCameraReceiver takeCameraReceiver = new TakeCameraReceiver() {
        @Override
        public void onResult(Uri uri) {
            if (mOnCameraUri != null) {
                mOnCameraUri.onComplete(uri);
            }
            try {
                // Ends the request after its first result; the exception for a receiver that is no
                // longer registered is ignored.
                mContext.unregisterReceiver(takeCameraReceiver);
            } catch (IllegalArgumentException e){

            }
        }
    };

    public void open(String code,OnCameraUri onCameraUri) {
        // Set before the filter is built, so the filter matches the value TakeCameraReceiver
        // compares against.
        BROADCAST_ACTION_TAKE_CAMERA = "take_camera" + code;
        // Clears a registration left by an earlier call that got no result, so the receiver is
        // never registered twice; the not-registered exception is expected.
        try {
            mContext.unregisterReceiver(takeCameraReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCameraUri = onCameraUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_TAKE_CAMERA);
        // On API 33 and above the receiver is not exported, so only broadcasts from this app reach
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(takeCameraReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(takeCameraReceiver, filter);
        }
        Intent i = new Intent(mContext, CameraActivity.class);
        // The only method here that sends "camera" rather than a crop type.
        i.putExtra("type", "camera");
        mContext.startActivity(i);
    }

    public void crop(String code,OnCameraUri onCameraUri) {
        // All crop methods share the "take_camera_crop" prefix and differ only in the extras they
        // send.
        BROADCAST_ACTION_TAKE_CAMERA = "take_camera_crop" + code;
        try {
            mContext.unregisterReceiver(takeCameraReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCameraUri = onCameraUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_TAKE_CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(takeCameraReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(takeCameraReceiver, filter);
        }
        Intent i = new Intent(mContext, CameraActivity.class);
        i.putExtra("type", "crop");
        mContext.startActivity(i);
    }

    /**
     * Sends width alongside the "crop_receipt_logo" type.
     */
    public void cropReceiptLogo(String code,int width,OnCameraUri onCameraUri) {
        BROADCAST_ACTION_TAKE_CAMERA = "take_camera_crop" + code;
        try {
            mContext.unregisterReceiver(takeCameraReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCameraUri = onCameraUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_TAKE_CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(takeCameraReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(takeCameraReceiver, filter);
        }
        Intent i = new Intent(mContext, CameraActivity.class);
        i.putExtra("type", "crop_receipt_logo");
        i.putExtra("width", width);
        mContext.startActivity(i);
    }

    /**
     * Sends "crop_banner" with no width extra.
     */
    public void cropBanner(String code,OnCameraUri onCameraUri) {
        BROADCAST_ACTION_TAKE_CAMERA = "take_camera_crop" + code;
        try {
            mContext.unregisterReceiver(takeCameraReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCameraUri = onCameraUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_TAKE_CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(takeCameraReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(takeCameraReceiver, filter);
        }
        Intent i = new Intent(mContext, CameraActivity.class);
        i.putExtra("type", "crop_banner");
        mContext.startActivity(i);
    }

    /**
     * Sends the same type and width extras as cropReceiptLogo.
     */
    public void cropLogoStruk(String code,int width,OnCameraUri onCameraUri) {
        BROADCAST_ACTION_TAKE_CAMERA = "take_camera_crop" + code;
        try {
            mContext.unregisterReceiver(takeCameraReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCameraUri = onCameraUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_TAKE_CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(takeCameraReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(takeCameraReceiver, filter);
        }
        Intent i = new Intent(mContext, CameraActivity.class);
        i.putExtra("type", "crop_receipt_logo");
        i.putExtra("width", width);
        mContext.startActivity(i);
    }

    /**
     * Sends "crop_posting" with no width extra.
     */
    public void cropPosting(String code,OnCameraUri onCameraUri) {
        BROADCAST_ACTION_TAKE_CAMERA = "take_camera_crop" + code;
        try {
            mContext.unregisterReceiver(takeCameraReceiver);
        } catch (IllegalArgumentException e){

        }
        mOnCameraUri = onCameraUri;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_TAKE_CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(takeCameraReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(takeCameraReceiver, filter);
        }
        Intent i = new Intent(mContext, CameraActivity.class);
        i.putExtra("type", "crop_posting");
        mContext.startActivity(i);
    }
}
