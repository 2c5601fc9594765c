// Stands in for the Bluetooth / USB OTG receipt printer that MainActivity prints to (the printer
// SDK's port and device are not available here). Instead of sending the job to a device it keeps
// the last job in the static fields below and writes its text to "last_print.txt" in the app's
// files directory, so a test or a person can read what would have been printed.
package stubs.printer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrinterStandIn {

    /** Printer the last job went to: a Bluetooth address, or "USB" for the OTG printer. */
    public static String lastAddress;
    /** Text of the last job, as the printer would print it. */
    public static String lastText;
    /** Monochrome BMP of the receipt logo printed above the text, or null when none was printed. */
    public static byte[] lastLogo;

    /**
     * Nothing is sent to a printer and no connection can fail. The three static fields are set
     * before the file write, so they hold the job even when writing last_print.txt throws an
     * IOException, which is ignored.
     */
    public static void print(Context context, String address, byte[] logo, String text) {
        lastAddress = address;
        lastLogo = logo;
        lastText = text;
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "last_print.txt"));
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
        }
    }
}
