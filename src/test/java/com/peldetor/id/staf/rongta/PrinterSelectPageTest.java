/*
 * Checks the Bluetooth printer picker opened from MainActivity's menu. Robolectric's Bluetooth
 * shadow is given one bonded device, whose name and address the picker must list. Tapping the row
 * must store the address under printerAddress in prefs and close the dialog. The second test
 * starts a scan with the positive action first, and expects the adapter to still not be
 * discovering after 3.5 s of looper time once a printer is picked.
 */
package com.peldetor.id.staf.rongta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListView;

import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** The Bluetooth printer picked from the start's menu. */
public class PrinterSelectPageTest extends ServerTestBase {

    @Test
    public void pickingAPairedPrinterSavesItsAddress() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("66:22:3A:0B:CC:01");
        shadowOf(printer).setName("RPP02N");
        // The bonded set is the list of paired devices the picker shows without scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        MainActivity main = signIn();

        shadowOf(main).clickMenuItem(R.id.menu_printer_bluetooth);
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, which is used both to read the
        // texts and as the clicked view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("RPP02N", text(row, R.id.txtName));
        assertEquals("66:22:3A:0B:CC:01", text(row, R.id.txtAddress));

        list.performItemClick(row, 0, 0);
        settle();

        assertEquals("66:22:3A:0B:CC:01", prefs.getString("printerAddress", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void printerPickedDuringAScanStopsTheScanForGood() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("66:22:3A:0B:CC:01");
        shadowOf(printer).setName("RPP02N");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        MainActivity main = signIn();

        shadowOf(main).clickMenuItem(R.id.menu_printer_bluetooth);
        settle();
        // Cast to the mymaterial Dialog, which offers positiveActionPerformClick; the imported
        // android.app.Dialog does not.
        com.norritec.mymaterial.app.Dialog dialog = (com.norritec.mymaterial.app.Dialog) ShadowDialog.getLatestDialog();
        dialog.positiveActionPerformClick(); // SCAN
        ListView list = dialog.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        assertFalse(dialog.isShowing());

        // 3.5 s lets any delayed restart of discovery posted during the scan run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(adapter.isDiscovering());
    }
}
