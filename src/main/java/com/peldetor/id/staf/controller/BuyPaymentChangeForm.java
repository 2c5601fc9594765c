/*
 * Shows a dialog after a payment with the change due, or the amount still missing, as a Rupiah
 * figure. It passes clicks on its buttons to the caller's OnForm callbacks. open stores the
 * transaction in a field, and onBuildDone reads that field while the dialog is built, so the
 * dialog reflects the transaction from the latest open call. The print button leaves the dialog
 * open, the neutral action only dismisses, and the positive action calls onFinish and then
 * dismisses.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
import com.norritec.myutils.StringFunc;

public class BuyPaymentChangeForm {
    Context mContext;

    public BuyPaymentChangeForm(Context context) {
        this.mContext = context;
    }

    /**
     * Replaced on every open call. The builder callback reads this field, not the open parameter,
     * so it must be set before build runs.
     */
    Transaction mTransaction = new Transaction();

    public interface OnForm {
        void onFinish();
        void onPrintReceipt();
    }

    public void open(Transaction transaction, final OnForm onForm) {
        this.mTransaction = transaction;

        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                dialog.setCanceledOnTouchOutside(false);

                TextView txtLabelInfo = (TextView) dialog.findViewById(R.id.txtLabelInfo);
                // The label is chosen by sign: a negative change means the payment fell short of
                // the total. A zero change gets "KEMBALI" here and is hidden further down.
                if (mTransaction.getCashChange() >= 0) {
                    txtLabelInfo.setText("KEMBALI");
                } else {
                    txtLabelInfo.setText("Kekurangan Pembayaran");
                }
                TextView txtValueInfo = (TextView) dialog.findViewById(R.id.txtValueInfo);
                // The amount is shown without its sign, so the label alone tells change from
                // shortfall. For example, a change of -15000 is displayed as 15000 under
                // "Kekurangan Pembayaran".
                double money = mTransaction.getCashChange();
                if (money < 0) {
                    money = money * -1;
                }
                txtValueInfo.setText(StringFunc.toRupiah(money));
                
                // A positive change or a shortfall stays visible. Zero hides both the label and
                // the amount, whatever was set above.
                if (mTransaction.getCashChange() == 0) {
                    txtLabelInfo.setVisibility(View.GONE);
                    txtValueInfo.setVisibility(View.GONE);
                }
                
                Button buttonPrintStruk = (Button) dialog.findViewById(R.id.buttonPrintStruk);
                // This listener does not dismiss the dialog, so printing can be asked for
                // repeatedly before closing.
                buttonPrintStruk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                        // onFinish runs before dismiss, so the caller handles completion while the
                        // dialog is still on screen.
                        onForm.onFinish();
                        dialog.dismiss();
                    }
                });
            }
        };

        // The layout set here provides the views that onBuildDone looks up by id.
        builder.neutralAction("TUTUP")
                .positiveAction("SELESAI")
                .contentView(R.layout.sika_frm_buy_payment_change_form);
        builder.build(mContext).show();
    }

}
