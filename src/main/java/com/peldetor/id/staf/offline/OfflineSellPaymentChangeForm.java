/*
 * Shows the change owed after a sale, or the shortfall when the payment was too small, in a dialog
 * with a receipt print button and finish and close actions. Actions are reported through OnForm:
 * print can be pressed repeatedly while the dialog stays open, and only the SELESAI action reports
 * onFinish.
 */
package com.peldetor.id.staf.offline;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

/**
 * OfflineSellPaymentChangeForm class
 * This class will appear kembalian uang dengan fungsi untuk cetak struk
 */
public class OfflineSellPaymentChangeForm {

    Context mContext;
    AppPreferences appPreferences;
    Transaction mTransaction = new Transaction();

    /**
     * onPrintStruk fires on each press of the print button; onFinish fires only from the positive
     * action, just before the dialog is dismissed.
     */
    public interface OnForm {
        void onPrintStruk();
        void onFinish();
    }

    /**
     * Constructor
     * @param context of activity
     */
    public OfflineSellPaymentChangeForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * @param transaction : transaction or sell process
     * @param onForm : callback method (onPrintStruk / onFinish) to Activity
     */
    public void open(Transaction transaction, final OnForm onForm) {

        mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {

                //layout params
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Touching outside does not close the dialog, so it is closed through its actions.
                dialog.setCanceledOnTouchOutside(false);

                //show kembalian
                TextView labelInfo = (TextView) dialog.findViewById(R.id.txtLabelInfo);
                // A zero or positive change is labelled as money to return; a negative one means
                // the customer still owes money.
                if (mTransaction.getCashChange() >= 0) {
                    labelInfo.setText("KEMBALI");
                } else {
                    labelInfo.setText("Kekurangan Pembayaran");
                }

                //show value kembalian
                TextView valueInfo = (TextView) dialog.findViewById(R.id.txtValueInfo);
                double cashChange = mTransaction.getCashChange();
                // The sign is dropped for display because the label already carries it. A change
                // of -5,000 shows 5,000 under the shortfall label.
                if (cashChange < 0) {
                    //from minus to plus
                    cashChange = cashChange*-1;
                }
                valueInfo.setText(StringFunc.toRupiah(cashChange));

                /**
                 * if btn print struk clicked then method "onPrintStruk"
                 * will be executed via callback method (OnForm)
                 */
                final Button buttonPrintStruk = (Button) dialog.findViewById(R.id.buttonPrintStruk);
                buttonPrintStruk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog stays open after printing, so the receipt can be printed
                        // again or the sale finished.
                        onForm.onPrintStruk();
                    }
                });

                /**
                 * if buttonPrintStruk focused, text will change to red
                 */
                buttonPrintStruk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // Red text marks the focused print button, which receives focus first, as
                        // a visual cue during key navigation.
                        if (b) {
                            buttonPrintStruk.setTextColor(Color.RED);
                        } else {
                            buttonPrintStruk.setTextColor(Color.BLACK);
                        }
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onFinish is called before dismiss, so the caller acts while the dialog
                        // is still showing.
                        onForm.onFinish();
                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TUTUP closes the dialog without calling either onFinish or onPrintStruk.
                        dialog.dismiss();
                    }
                });

                //finish
                buttonPrintStruk.requestFocus();
            }
        };


        builder.neutralAction("TUTUP")
                .positiveAction("SELESAI")
                .contentView(R.layout.sika_frm_sell_payment_change_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
