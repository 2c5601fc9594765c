/*
 * Base receiver that reacts only to broadcasts whose action equals the app's package name, passing
 * their "message" string extra, which may be null, to the subclass's onSend.
 */
package com.norritec.mybroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AppBroadcastReceiver extends BroadcastReceiver {

    public abstract void onSend(String msg);

    public void onReceive(Context context, Intent intent) {
        String ACTION = context.getPackageName();

        if (intent!=null) {
            if (ACTION.equals(intent.getAction())) {
                String msg = intent.getStringExtra("message");
                onSend(msg);
            }
        }
    }
}
