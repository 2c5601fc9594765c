/*
 * Broadcasts AppMessage payloads to receivers in this app's package only, using the package name
 * as the action and the serialized message as the "message" extra that AppBroadcastReceiver reads
 * back. setActionBarTitle sends a message of type setActionBarTitle whose value is the title.
 */
package com.norritec.mybroadcast;

import android.content.Context;
import android.content.Intent;

public class AppMessageSender {

    Context mContext;
    String action = "bridgeAction";

    public AppMessageSender(Context context) {
        mContext = context;
        action = context.getPackageName();
    }

    public void send(AppMessage Message) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("message", Message.getString());
        mContext.sendBroadcast(intent);
    }

    public void setActionBarTitle(String title) {
        AppMessage Message = new AppMessage();
        Message.setType("setActionBarTitle");
        Message.setValue(title);

        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("message", Message.getString());
        mContext.sendBroadcast(intent);
    }
}
