/*
 * Shows a dialog that loads three invoice print settings from preferences into text fields and
 * writes them back when SIMPAN is pressed. The values are stored as integers under
 * invoicePrintCharLength, invoicePrintMarginTop and invoicePrintMarginBottom, with defaults of 86,
 * 1 and 14. TUTUP closes the dialog without saving.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.peldetor.id.staf.R;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

public class PengaturanCetakInvoiceForm {
    Context mContext;
    AppPreferences appPreferences;

    public PengaturanCetakInvoiceForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Each call builds a new dialog and rereads the preferences, so reopening shows the last saved
     * values.
     */
    public void open() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                int cfgInvoicePrintFontSize = appPreferences.getInteger("invoicePrintCharLength", 86);
                final EditText edtInvoicePrintCharLength = (EditText) dialog.findViewById(R.id.edtInvoicePrintCharLength);
                edtInvoicePrintCharLength.setText(StringFunc.toDollar(cfgInvoicePrintFontSize));


                int invoicePrintMarginTop = appPreferences.getInteger("invoicePrintMarginTop", 1);
                final EditText edtInvoicePrintMarginTop = (EditText) dialog.findViewById(R.id.edtInvoicePrintMarginTop);
                edtInvoicePrintMarginTop.setText(StringFunc.toDollar(invoicePrintMarginTop));

                int invoicePrintMarginBottom = appPreferences.getInteger("invoicePrintMarginBottom", 14);
                final EditText edtInvoicePrintMarginBottom = (EditText) dialog.findViewById(R.id.edtInvoicePrintMarginBottom);
                edtInvoicePrintMarginBottom.setText(StringFunc.toDollar(invoicePrintMarginBottom));


                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Each field is trimmed and converted with StringFunc.toInt. All three
                        // values are saved on the same press, before the dialog closes.
                        int cfgInvoicePrintFontSize = StringFunc.toInt(edtInvoicePrintCharLength.getText().toString().trim());
                        appPreferences.saveInteger("invoicePrintCharLength", cfgInvoicePrintFontSize);

                        int invoicePrintMarginTop = StringFunc.toInt(edtInvoicePrintMarginTop.getText().toString().trim());
                        appPreferences.saveInteger("invoicePrintMarginTop", invoicePrintMarginTop);

                        int invoicePrintMarginBottom = StringFunc.toInt(edtInvoicePrintMarginBottom.getText().toString().trim());
                        appPreferences.saveInteger("invoicePrintMarginBottom", invoicePrintMarginBottom);

                        dialog.dismiss();
                    }
                });

                // Closing here discards any edits, because preferences are written only by the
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
                .contentView(R.layout.sika_frm_pengaturan_cetak_invoice_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

}
