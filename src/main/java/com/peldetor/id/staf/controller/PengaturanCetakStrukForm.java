/*
 * Shows a dialog for receipt print settings, with five integer fields and two switches, loaded
 * from preferences and saved together when SIMPAN is pressed. receiptPrintCharLength is the width
 * that PaymentReceivableHistoryPage uses when it prints. After saving, a RECEIPT_LOGO/REFRESH
 * message is broadcast when the logo switch is on or the logo left padding has changed. TUTUP
 * closes the dialog without saving.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.peldetor.id.staf.R;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageSender;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

public class PengaturanCetakStrukForm {
    Context mContext;
    AppPreferences appPreferences;

    public PengaturanCetakStrukForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    public void open() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Defaults used while a key has never been saved: width 32, logo padding 0, OTG
                // margins 1 top and 14 bottom, Bluetooth bottom margin 0, both switches off.
                int receiptPrintCharLength = appPreferences.getInteger("receiptPrintCharLength", 32);
                final EditText edtReceiptPrintCharLength = (EditText) dialog.findViewById(R.id.edtReceiptPrintCharLength);
                edtReceiptPrintCharLength.setText(StringFunc.toDollar(receiptPrintCharLength));


                int logoLeftPadding = appPreferences.getInteger("cfgReceiptLogoLeftPadding", 0);
                final EditText edtReceiptLogoLeftPadding = (EditText) dialog.findViewById(R.id.edtReceiptLogoLeftPadding);
                edtReceiptLogoLeftPadding.setText(StringFunc.toDollar(logoLeftPadding));

                int receiptPrintOtgMarginTop = appPreferences.getInteger("receiptPrintOtgMarginTop", 1);
                final EditText edtReceiptPrintOtgMarginTop = (EditText) dialog.findViewById(R.id.edtReceiptPrintOtgMarginTop);
                edtReceiptPrintOtgMarginTop.setText(StringFunc.toDollar(receiptPrintOtgMarginTop));

                int receiptPrintOtgMarginBottom = appPreferences.getInteger("receiptPrintOtgMarginBottom", 14);
                final EditText edtReceiptPrintOtgMarginBottom = (EditText) dialog.findViewById(R.id.edtReceiptPrintOtgMarginBottom);
                edtReceiptPrintOtgMarginBottom.setText(StringFunc.toDollar(receiptPrintOtgMarginBottom));

                int receiptPrintBluetoothMarginBottom = appPreferences.getInteger("receiptPrintBluetoothMarginBottom", 0);
                final EditText edtReceiptPrintBluetoothMarginBottom = (EditText) dialog.findViewById(R.id.edtReceiptPrintBluetoothMarginBottom);
                edtReceiptPrintBluetoothMarginBottom.setText(StringFunc.toDollar(receiptPrintBluetoothMarginBottom));

                // The switch states are read only when SIMPAN is pressed; their change listeners
                // do nothing, so toggling has no effect until then.
                final Switch swEnableCartNumber = (Switch) dialog.findViewById(R.id.swEnableCartNumber);
                swEnableCartNumber.setChecked(appPreferences.getBoolean("swEnableCartNumber", false));
                swEnableCartNumber.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch aSwitch, boolean b) {

                    }
                });

                final Switch swEnableLogoReceipt = (Switch) dialog.findViewById(R.id.swEnableLogoReceipt);
                swEnableLogoReceipt.setChecked(appPreferences.getBoolean("swEnableLogoReceipt", false));
                swEnableLogoReceipt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch aSwitch, boolean b) {

                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Read before the new value is saved just below; reading it afterwards
                        // would always match and hide a change.
                        int cfgReceiptLogoLeftPaddingOld = appPreferences.getInteger("cfgReceiptLogoLeftPadding", 0);
                        // The entered text is trimmed and converted with StringFunc.toInt before
                        // it is saved.
                        int cfgReceiptLogoLeftPadding = StringFunc.toInt(edtReceiptLogoLeftPadding.getText().toString().trim());
                        appPreferences.saveInteger("cfgReceiptLogoLeftPadding", cfgReceiptLogoLeftPadding);

                        int cfgReceiptPrintFontSize = StringFunc.toInt(edtReceiptPrintCharLength.getText().toString().trim());
                        appPreferences.saveInteger("receiptPrintCharLength", cfgReceiptPrintFontSize);

                        int receiptPrintOtgMarginTop = StringFunc.toInt(edtReceiptPrintOtgMarginTop.getText().toString().trim());
                        appPreferences.saveInteger("receiptPrintOtgMarginTop", receiptPrintOtgMarginTop);

                        int receiptPrintOtgMarginBottom = StringFunc.toInt(edtReceiptPrintOtgMarginBottom.getText().toString().trim());
                        appPreferences.saveInteger("receiptPrintOtgMarginBottom", receiptPrintOtgMarginBottom);

                        int receiptPrintBluetoothMarginBottom = StringFunc.toInt(edtReceiptPrintBluetoothMarginBottom.getText().toString().trim());
                        appPreferences.saveInteger("receiptPrintBluetoothMarginBottom", receiptPrintBluetoothMarginBottom);

                        appPreferences.saveBoolean("swEnableCartNumber", swEnableCartNumber.isChecked());
                        appPreferences.saveBoolean("swEnableLogoReceipt", swEnableLogoReceipt.isChecked());

                        // For example, with 0 stored and 8 entered the values differ, so a refresh
                        // is sent even with the logo switch off.
                        boolean logoNeedRefresh = false;
                        if (cfgReceiptLogoLeftPaddingOld != cfgReceiptLogoLeftPadding) {
                            logoNeedRefresh = true;
                        }
                        // With the logo switch on, the refresh is sent on every save, even when
                        // nothing changed.
                        if (swEnableLogoReceipt.isChecked() || logoNeedRefresh) {
                            AppMessage appMessage = new AppMessage();
                            appMessage.setType("RECEIPT_LOGO");
                            appMessage.setName("REFRESH");
                            AppMessageSender appMessageSender = new AppMessageSender(mContext);
                            appMessageSender.send(appMessage);
                        }

                        // The dialog closes only after all values are saved and any refresh
                        // message is sent.
                        dialog.dismiss();
                    }
                });

                // Closing here discards edits, because preferences are written only by the
                // positive button.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        };
        builder.positiveAction("SIMPAN")
                .neutralAction("TUTUP")
                .contentView(R.layout.sika_frm_pengaturan_cetak_struk_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

}
