/*
 * Listens for the broadcasts AppMessageSender sends, whose action is the app's package name, wraps
 * each message string in an AppMessage and passes it to an OnMessage callback. open stores the
 * callback before registering the inner receiver, so the callback is already set whenever a
 * message arrives; close unregisters the receiver.
 */
package com.norritec.mybroadcast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class AppMessageReceiver {

    public static final String EXTRA_MESSAGE = "message";

    Context mContext;
    String action = "bridgeAction";

    public AppMessageReceiver(Context context) {
        mContext = context;
        action = context.getPackageName();
    }

    OnMessage mOnMessage;

    public void open(OnMessage onMessage) {
        mOnMessage = onMessage;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this.appBroadcastReceiver,
                    intentFilter, 4);
        } else {
            mContext.registerReceiver(this.appBroadcastReceiver, intentFilter);
        }
    }

    private final AppBroadcastReceiver appBroadcastReceiver = new AppBroadcastReceiver() {
        @Override
        public void onSend(String msg) {
            AppMessage appMessage = new AppMessage(msg);
            mOnMessage.OnMessage(appMessage);
        }
    };

    public void close() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // close does nothing harmful when called before open or more than once.
        try { mContext.unregisterReceiver(this.appBroadcastReceiver); } catch (IllegalArgumentException e) {}
    }
}
