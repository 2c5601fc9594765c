/*
 * Base receiver that accepts only broadcasts whose action equals the current
 * TakeCamera.BROADCAST_ACTION_TAKE_CAMERA and hands their "data" extra, cast to Uri, to onResult.
 */
package com.norritec.myexplorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receiver
 */
public abstract class TakeCameraReceiver extends BroadcastReceiver {

    public abstract void onResult(Uri uri);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && TakeCamera.BROADCAST_ACTION_TAKE_CAMERA.equals(intent.getAction())) {
            onResult((Uri) intent.getParcelableExtra("data"));
        }

    }
}
