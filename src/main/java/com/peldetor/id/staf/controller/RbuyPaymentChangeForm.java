/*
 * Shows the closing dialog of a payment, with a receipt button and a finish action, and hands both
 * to the caller's OnForm. The receipt button leaves the dialog open, so it may be pressed again;
 * the positive action calls onFinish and then closes; the neutral action closes without calling
 * either.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;

public class RbuyPaymentChangeForm {

    Context mContext;
    Transaction mTransaction = new Transaction();

    public RbuyPaymentChangeForm( Context context) {
        mContext = context;

    }

    public void open(Transaction transaction, final OnForm onForm){
        mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // A touch outside cannot close it; only the two actions do.
                dialog.setCanceledOnTouchOutside(false);

                Button buttonReceipt = (Button) dialog.findViewById(R.id.buttonReceipt);
                buttonReceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays open, so a receipt can be printed more than once.
                        onForm.onPrintReceipt();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onFinish runs before the dismiss, while the dialog is still showing.
                        onForm.onFinish();
                        dialog.dismiss();
                    }
                });

            }
        };

        builder.neutralAction("TUTUP")
                .positiveAction("SELESAI")
                .contentView(R.layout.sika_frm_rbuy_payment_change_form);

        builder.build(mContext).show();
    }

    public interface OnForm {
        void onFinish();
        void onPrintReceipt();
    }
}
