/*
 * Runs a message through an AppMessageSender to an open AppMessageReceiver under Robolectric. It
 * checks that type, name and value arrive in order, that a setActionBarTitle call arrives as its
 * own message, and that a broadcast whose payload is not JSON still arrives. It then checks that
 * nothing more arrives after the receiver is closed.
 */
package com.norritec.mybroadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMessageTest {

    @Test
    public void sentMessageReachesOpenReceiverUntilClosed() {
        Context context = RuntimeEnvironment.getApplication();
        final List<AppMessage> got = new ArrayList<>();
        // Messages are delivered only between open and close.
        AppMessageReceiver receiver = new AppMessageReceiver(context);
        receiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage msg) {
                got.add(msg);
            }
        });

        AppMessage message = new AppMessage();
        message.setType("PRINT");
        message.setName("struk");
        message.setValue("TRX-1");
        AppMessageSender sender = new AppMessageSender(context);
        sender.send(message);
        // The received message has the type "setActionBarTitle" and the title as its value.
        sender.setActionBarTitle("Penjualan Harian");
        // Broadcasts are queued on the main looper; idling it delivers them before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, got.size());
        assertEquals("PRINT", got.get(0).getType());
        assertEquals("struk", got.get(0).getName());
        assertEquals("TRX-1", got.get(0).getValue());
        assertEquals("setActionBarTitle", got.get(1).getType());
        assertEquals("Penjualan Harian", got.get(1).getValue());

        // A payload that is not JSON arrives as an empty message rather than failing.
        context.sendBroadcast(new Intent(context.getPackageName()).putExtra("message", "not json"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, got.size());
        assertEquals("", got.get(2).getType());

        // After close, the count stays at 3, because nothing sent later arrives.
        receiver.close();
        sender.send(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, got.size());
    }
}
