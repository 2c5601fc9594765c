// Stand-in for com.dravalor.port.PortMediator of the printer SDK (not served by any registry).
// In the SDK it holds the streams of the open printer port (Bluetooth/USB/serial). Here it is a
// singleton holding an InputStream the code reads printer replies from and an OutputStream the
// commands go to; by default an empty input and a ByteArrayOutputStream a test can read, and
// setStreams plugs in other streams.
package com.dravalor.port;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PortMediator {

    private static final PortMediator instance = new PortMediator();

    private InputStream is = new ByteArrayInputStream(new byte[0]);
    private OutputStream os = new ByteArrayOutputStream();

    private PortMediator() {
    }

    public static PortMediator getInstance() {
        return instance;
    }

    public InputStream getIs() {
        return is;
    }

    public OutputStream getOs() {
        return os;
    }

    public synchronized void setStreams(InputStream is, OutputStream os) {
        this.is = is;
        this.os = os;
    }
}
