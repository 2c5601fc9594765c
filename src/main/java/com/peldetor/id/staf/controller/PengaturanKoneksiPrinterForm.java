/*
 * Shows a dialog for printer connection options kept in app preferences: automatic Bluetooth, cash
 * drawer kick, auto cut, USB OTG, and an OTG print speed. open() loads each stored value into its
 * view, with false as the default for the switches and 50 for the speed. The three switches and
 * the speed are written only when SIMPAN is pressed, whereas the OTG switch is saved the moment it
 * is toggled. Closing with TUTUP therefore discards changes to the others but keeps an OTG change,
 * and turning OTG on also clears the stored printer address.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peldetor.id.staf.R;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

public class PengaturanKoneksiPrinterForm {
    Context mContext;
    AppPreferences appPreferences;

    public PengaturanKoneksiPrinterForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    public void open() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final Switch swEnableAutoBluetooth = (Switch)dialog.findViewById(R.id.swEnableAutoBluetooth);
                // Preference keys match the switch names, and each switch defaults to off when it
                // has never been saved.
                swEnableAutoBluetooth.setChecked(appPreferences.getBoolean("swEnableAutoBluetooth", false));
                final Switch swEnableCashdrawerKick = (Switch)dialog.findViewById(R.id.swEnableCashdrawerKick);
                swEnableCashdrawerKick.setChecked(appPreferences.getBoolean("swEnableCashdrawerKick", false));
                final Switch swEnableAutoCut = (Switch)dialog.findViewById(R.id.swEnableAutoCut);
                swEnableAutoCut.setChecked(appPreferences.getBoolean("swEnableAutoCut", false));
                final Switch swEnableAutoOTG = (Switch)dialog.findViewById(R.id.swEnableAutoOTG);
                swEnableAutoOTG.setChecked(appPreferences.getBoolean("swEnableAutoOTG", false));
                swEnableAutoOTG.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        // Saved immediately, not on SIMPAN, so this choice persists even if the
                        // dialog is closed with TUTUP.
                        appPreferences.saveBoolean("swEnableAutoOTG", checked);
                        if(checked) {
                            // USB OTG replaces the saved Bluetooth printer
                            appPreferences.saveString("printerAddress", "");
                            // Tells the user the app must be restarted before it can connect the
                            // USB OTG printer; turning the switch off shows nothing and does not
                            // restore the cleared address.
                            Toast.makeText(mContext, "Anda harus menjalankan ulang aplikasi untuk dapat mengkoneksikan Printer USB OTG", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Falls back to 50 when no speed has been saved, and the number is shown as text
                // in the field.
                int speedPrintOtg = appPreferences.getInteger("speedPrintOtg", 50);
                final EditText edtSpeedPrintOtg = (EditText)dialog.findViewById(R.id.edtSpeedPrintOtg);
                edtSpeedPrintOtg.setText(StringFunc.toStr(speedPrintOtg));
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean swEnableAutoBluetoothChecked = swEnableAutoBluetooth.isChecked();
                        appPreferences.saveBoolean("swEnableAutoBluetooth", swEnableAutoBluetoothChecked);
                        boolean swEnableCashdrawerKickChecked = swEnableCashdrawerKick.isChecked();
                        appPreferences.saveBoolean("swEnableCashdrawerKick", swEnableCashdrawerKickChecked);
                        boolean swEnableAutoCutChecked = swEnableAutoCut.isChecked();
                        appPreferences.saveBoolean("swEnableAutoCut", swEnableAutoCutChecked);
                        // The trimmed text is converted with StringFunc.toInt and stored as an
                        // integer, so the field is read back through getInteger the next time the
                        // dialog opens.
                        int speedPrintOtg = StringFunc.toInt(edtSpeedPrintOtg.getText().toString().trim());
                        appPreferences.saveInteger("speedPrintOtg", speedPrintOtg);
                        dialog.dismiss();
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // TUTUP only dismisses; SIMPAN saves the three switches and the speed before dismissing.
        builder.neutralAction("TUTUP").positiveAction("SIMPAN")
                .contentView(R.layout.sika_frm_pengaturan_koneksi_printer_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
