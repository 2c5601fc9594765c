/*
 * Shows a dialog that lets the user pick a Bluetooth printer. When the dialog opens it lists the
 * paired devices. SCAN starts discovery, and a broadcast receiver adds each unpaired device it
 * finds, then adds the paired devices again once discovery finishes; entries with the same address
 * are added only once. The receiver and the delayed scan use the fields mBtAdapter and
 * printerItemAdapter, which are assigned only inside open's dialog setup, so open must run before
 * any of them. Picking a device saves a preference, reports the device through OnSelect and closes
 * the dialog, and closing it stops discovery and unregisters the receiver.
 */
package com.peldetor.id.staf.rongta;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.myutils.AppPreferences;

import java.util.LinkedList;
import java.util.Set;

public class PrinterSelectPage {
    Context mContext;
    Loading loading;
    private BluetoothAdapter mBtAdapter;
    PrinterItemAdapter printerItemAdapter;

    /**
     * Handles only the two actions registered in open. Found devices that are already bonded are
     * skipped, because printerLoad supplies those. When discovery finishes, the paired devices are
     * added again, which refills the list after a REFRESH has cleared it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device.getBondState() != BluetoothDevice.BOND_BONDED){
                    PrinterItem printerItem = new PrinterItem();
                    printerItem.setName(device.getName());
                    printerItem.setAddress(device.getAddress());
                    if (!printerItemAdapter.exists(printerItem.getAddress())) {
                        // ArrayAdapter.add appends to the shared LinkedList and refreshes the
                        // ListView.
                        printerItemAdapter.add(printerItem);
                    }
                }
            } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                loading.hide();
                printerLoad();
            }
        }
    };

    /**
     * Only the context and the loading indicator are set here. The Bluetooth adapter and the list
     * adapter are set later, when open builds the dialog.
     */
    public PrinterSelectPage(Context context) {
        mContext = context;
        loading = new Loading(mContext);
    }

    /**
     * Any discovery already running is cancelled first, so startDiscovery always begins a new
     * scan. The loading indicator stays visible until the receiver gets ACTION_DISCOVERY_FINISHED.
     */
    private void doDiscovery() {
        loading.show();

        if(mBtAdapter.isDiscovering()){
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private void printerLoad() {
        // Add the already paired devices that are not listed yet
        Set<BluetoothDevice> listBtPaired = mBtAdapter.getBondedDevices();
        // Paired devices whose address is already in the list are skipped, so calling this after
        // every scan adds no duplicates.
        if (listBtPaired.size() > 0) {
            for (BluetoothDevice item: listBtPaired) {
                PrinterItem printerItem= new PrinterItem();
                printerItem.setName(item.getName());
                printerItem.setAddress(item.getAddress());
                if (!printerItemAdapter.exists(printerItem.getAddress())) {
                    printerItemAdapter.add(printerItem);
                }
            }
        }
    }

    public void open(final OnSelect onSelect) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Register for broadcasts when a device is discovered
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

                // From API 33 on, registerReceiver needs an explicit export flag. Earlier versions
                // use the call that takes no flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(mReceiver, filter);
                }
                // Register for broadcasts when discovery has finished
                IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(mReceiver, filter2, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(mReceiver, filter2);

                }

                // Get the local Bluetooth adapter
                mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                // The receiver is already registered at this point, and the dismiss listener is
                // attached only further down. That is why it has to be unregistered here by hand.
                if (mBtAdapter == null) {
                    // Device does not support Bluetooth
                    Toast.makeText(mContext, "Did not find the bluetooth device", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    mContext.unregisterReceiver(mReceiver);
                    return;
                }

                // Jika Bluetooth belum di-enable
                if (!mBtAdapter.isEnabled()) {
                    mBtAdapter.enable();
                }


                ListView listView = dialog.findViewById(R.id.listView);
                // Each open creates a new adapter with an empty list, so devices found in an
                // earlier dialog are not carried over.
                printerItemAdapter = new PrinterItemAdapter(mContext, R.layout.printer_item_adapter , new LinkedList<PrinterItem>());
                listView.setAdapter(printerItemAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        PrinterItem item = printerItemAdapter.getItem(position);

                        // set preference
                        new AppPreferences(mContext).saveBoolean("swEnableLanPrinter", false);
                        onSelect.onClick(item);

                        dialog.dismiss();
                    }
                });


                // SCAN
                final Handler handler = new Handler(Looper.getMainLooper());
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doDiscovery();

                        // A second doDiscovery runs 3000 ms later on the main thread and restarts
                        // the scan, unless the dialog has closed by then. Its loading.show() is
                        // not paired with a hide if no finished broadcast follows.

                        Runnable ru = new Runnable() {
                            @Override
                            public void run() {
                                doDiscovery();
                            }
                        };
                        handler.postDelayed(ru, 3000);
                    }
                });

                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // REFRESH: clear the list and reset the selection
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the visible list is emptied. Discovery keeps running, and the
                        // caller is told to drop its current selection.
                        printerItemAdapter.clear();
                        onSelect.onReset();
                    }
                });

                // This runs however the dialog closes, including after an item is selected. It
                // drops any pending delayed scan, stops discovery and unregisters the receiver.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Make sure we're not doing discovery anymore
                        handler.removeCallbacksAndMessages(null);
                        if (mBtAdapter != null) {
                            mBtAdapter.cancelDiscovery();
                        }
                        // Unregister broadcast listeners
                        mContext.unregisterReceiver(mReceiver);
                    }
                });

                // Fills the list with paired devices before any scan has run.
                printerLoad();
            }
        };
        // No negative action label is set, so the empty negative listener above has no button text
        // here.
        builder.title("Printer Bluetooth")
                .neutralAction("REFRESH")
                .positiveAction("SCAN")
                .contentView(R.layout.printer_select_page);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * onClick receives the chosen entry, and onReset is called when REFRESH clears the list.
     */
    public interface OnSelect {
        void onClick(PrinterItem printerItem);
        void onReset();
    }
}
