/*
 * Shows the closing dialog after a payment, with either the change due or the amount still short,
 * and passes print and finish actions on to the caller. open() keeps the transaction; the label
 * depends on the sign of getCashChange, and the amount is shown as its absolute value in rupiah.
 * The print button gets focus first and turns red while it has focus.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.StringFunc;

public class SellPaymentChangeForm
{
    /**
     * onPrintStruk may be called any number of times while the dialog is open. onFinish is called
     * once when SELESAI closes the dialog; TUTUP closes it without calling onFinish.
     */
    public interface OnForm {
        void onFinish();
        void onPrintStruk();
    }

    Context mContext;
    /* App Preferences */
    AppPreferences appPreferences;

    public SellPaymentChangeForm(Context context) {
        this.mContext = context;

        appPreferences = new AppPreferences(mContext);
    }
    Transaction mTransaction = new Transaction();

    public void open(Transaction paymentOrder, OnForm onForm) {
        mTransaction = paymentOrder;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Touching outside the dialog doesn't close it, so onFinish can't be skipped by a
                // stray tap.
                dialog.setCanceledOnTouchOutside(false);

                TextView txtLabelInfo = (TextView) dialog.findViewById(R.id.txtLabelInfo);
                // Zero counts as change. Example: 5000 shows KEMBALI with 5000; -2000 shows the
                // shortfall label with 2000, after the sign flip below.
                if(mTransaction.getCashChange() >= 0) {
                    txtLabelInfo.setText("KEMBALI");
                }
                else {
                    txtLabelInfo.setText("Kekurangan Pembayaran");
                }
                TextView txtValueInfo = (TextView) dialog.findViewById(R.id.txtValueInfo);
                double cashChange = mTransaction.getCashChange();
                if(cashChange < 0) {
                    cashChange = cashChange * -1;
                }
                txtValueInfo.setText(StringFunc.toRupiah(cashChange));

                final Button buttonPrintStruk = (Button) dialog.findViewById(R.id.buttonPrintStruk);
                buttonPrintStruk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onForm.onPrintStruk();
                    }
                });
                // The color swap shows which control has focus: red while the print button is
                // focused, black once focus leaves it.
                buttonPrintStruk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            buttonPrintStruk.setTextColor(Color.RED);
                        }
                        else {
                            buttonPrintStruk.setTextColor(Color.BLACK);
                        }
                    }
                });

                // onFinish runs before dismiss, so the caller acts while the dialog is still
                // showing.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onForm.onFinish();
                        dialog.dismiss();
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Initial focus is on the print button, so it starts out red.
                buttonPrintStruk.requestFocus();
            }
        };
        builder
                .neutralAction("TUTUP")
                .positiveAction("SELESAI")
                .contentView(R.layout.sika_frm_sell_payment_change_form);

        builder.build(mContext).show();
    }
}
