/*
 * Base receiver that passes the "url" string extra to onResult, only for broadcasts whose action
 * equals the current ExplorerImage.BROADCAST_ACTION_IMAGE.
 */
package com.norritec.myexplorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver
 */
public abstract class ExplorerImageReceiver extends BroadcastReceiver {

    public abstract void onResult(String path);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ExplorerImage.BROADCAST_ACTION_IMAGE.equals(intent.getAction())) {
            onResult(intent.getStringExtra("url"));
        }

    }
}
