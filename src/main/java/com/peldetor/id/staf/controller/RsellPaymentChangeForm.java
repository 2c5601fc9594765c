/*
 * Shows a closing dialog for a transaction whose only outputs are the two OnForm callbacks: the
 * receipt button calls onPrintReceipt and leaves the dialog open, so it can be pressed again,
 * while the positive action calls onFinish and then dismisses.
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

public class RsellPaymentChangeForm {

    Context                 mContext;

    Transaction             mTransaction        = new Transaction();

    public RsellPaymentChangeForm(Context context) {
        mContext = context;
    }

    public void open(final Transaction transaction, final OnForm onForm) {
        mTransaction = transaction;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Tapping outside does not close the dialog, so the user has to pick one of its
                // actions.
                dialog.setCanceledOnTouchOutside(false);

                Button buttonReceipt = (Button) dialog.findViewById(R.id.buttonReceipt);
                buttonReceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onForm.onPrintReceipt();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog without calling onFinish.
                        dialog.dismiss();
                    }
                });
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onFinish runs before dismiss, so the caller acts while the dialog is
                        // still showing.
                        onForm.onFinish();
                        dialog.dismiss();
                    }
                });
            }
        };
        ((SimpleDialog.Builder) builder)
                .neutralAction("TUTUP")
                .positiveAction("SELESAI")
                .contentView(R.layout.sika_frm_rsell_payment_change_form);
        builder.build(mContext).show();
    }

    /**
     * Only onFinish is tied to closing the dialog; onPrintReceipt may be called any number of
     * times.
     */
    public interface OnForm {
        void onPrintReceipt();
        void onFinish();
    }

}
