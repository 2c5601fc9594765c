// Stand-in for com.dravalor.jpos.request.BlockingReadStatus of the printer SDK (not served by any
// registry). Reads a status reply from the printer port: blocks on PortMediator's input stream
// and copies what arrives into the given buffer.
package com.dravalor.jpos.request;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadStatus {

    /** Returns the number of bytes stored in data, or -1 at the end of the stream. */
    public int readData(byte[] data) throws IOException, InterruptedException {
        InputStream is = PortMediator.getInstance().getIs();
        return is.read(data);
    }
}
