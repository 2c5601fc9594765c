/*
 * Callback through which AppMessageReceiver delivers each AppMessage built from a received
 * broadcast.
 */
package com.norritec.mybroadcast;

public interface OnMessage {
    void OnMessage(AppMessage msg);
}
