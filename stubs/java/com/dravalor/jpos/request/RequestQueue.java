// Stand-in for com.dravalor.jpos.request.RequestQueue of the printer SDK (not served by any
// registry). In the SDK it queues command bytes for the printer port; here addRequest writes the
// bytes straight to PortMediator's output stream (a ByteArrayOutputStream unless a test plugs in
// another one).
package com.dravalor.jpos.request;

import android.util.Log;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.OutputStream;

public class RequestQueue {

    private static final RequestQueue instance = new RequestQueue();

    private RequestQueue() {
    }

    public static RequestQueue getInstance() {
        return instance;
    }

    /** Sends the command; waitResponse is accepted as the SDK's callers give it, replies are read separately. */
    public synchronized void addRequest(byte[] data, boolean waitResponse) {
        if (data == null) return;
        try {
            OutputStream os = PortMediator.getInstance().getOs();
            os.write(data);
            os.flush();
        } catch (IOException e) {
            Log.e("RequestQueue", "addRequest() " + e.getMessage());
        }
    }
}
