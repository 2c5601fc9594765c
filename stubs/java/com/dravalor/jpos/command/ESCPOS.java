// Stand-in for com.dravalor.jpos.command.ESCPOS of the printer SDK (not served by any registry).
// Builds the ESC/POS command bytes used by request/android/BaseMSR: the real-time status request
// DLE EOT n and the magnetic stripe reader commands (FS M n).
package com.dravalor.jpos.command;

public class ESCPOS {

    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;
    private static final byte FS = 0x1C;

    /** DLE EOT n: real-time status transmission of type n. */
    public byte[] DLE_EOT(int n) {
        return new byte[] { DLE, EOT, (byte) n };
    }

    /** FS M n: sets the magnetic stripe reader mode n. */
    public byte[] FS_M(int mode) {
        return new byte[] { FS, 'M', (byte) mode };
    }

    /** FS M 'R': asks the magnetic stripe reader for the card data it has read. */
    public byte[] msrdataRequest() {
        return new byte[] { FS, 'M', 'R' };
    }
}
