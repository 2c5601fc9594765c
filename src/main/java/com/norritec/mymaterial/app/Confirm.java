/*
 * Shows a yes/no confirmation dialog and reports the user's choice through an OnConfirm callback.
 * open builds a SimpleDialog from the layout_confirm view, fills in its text, wires both action
 * buttons and cancel to onYes or onNo, then shows it.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.norritec.mymaterial.R;
import com.norritec.mymaterial.widget.TextView;

public class Confirm {
    /**
     * Context that open builds the dialog with, so it must still be usable when open is called.
     */
    Context mContext;
    public Confirm(Context context){
        mContext = context;
    }

    public interface OnConfirm {
        void onYes();
        void onNo();
    }
    public void open(final String positiveText, final String negativeText, final String text, final OnConfirm onConfirm){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){

            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Taps outside the dialog are ignored, so the user must press a button or cancel
                // it.
                dialog.canceledOnTouchOutside(false);
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                ((TextView) dialog.findViewById(R.id.txtContent)).setText(text);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConfirm.onYes();
                        dialog.dismiss();
                    }
                });

                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConfirm.onNo();
                        dialog.dismiss();
                    }
                });

                // Cancelling reports onNo, so every way out except the positive button counts as a
                // refusal.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onConfirm.onNo();
                    }
                });
            }
        };
        // The content layout must contain a TextView with id txtContent, which onBuildDone casts
        // and fills with text.
        builder.positiveAction(positiveText).negativeAction(negativeText).contentView(R.layout.layout_confirm);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }



}
