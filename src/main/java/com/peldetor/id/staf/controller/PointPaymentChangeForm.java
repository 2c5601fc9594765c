/*
 * Shows a dialog with the payment change layout for a transaction; "SELESAI" calls OnForm.onFinish
 * and then closes it, while "TUTUP" only closes it.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.myutils.AppPreferences;

public class PointPaymentChangeForm {

    Transaction mTransaction = new Transaction();

    AppPreferences appPreferences;
    Context mContext;

    public PointPaymentChangeForm(Context context) {
        this.mContext = context;
        this.appPreferences = new AppPreferences(mContext);
    }

    public interface OnForm {
        void onFinish();
    }

    public void open(Transaction mTransaction, final OnForm onForm) {
        this.mTransaction = mTransaction;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // A tap outside does not close the dialog, so it stays until one of the two
                // buttons is used.
                dialog.setCanceledOnTouchOutside(false);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onFinish runs before the dismiss; closing with "TUTUP" never calls it.
                        onForm.onFinish();
                        dialog.dismiss();
                    }
                });
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        };
        builder.neutralAction("TUTUP");
        builder.positiveAction("SELESAI");
        builder.contentView(R.layout.sika_frm_point_payment_change_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
