/*
 * Shows a title-less, transparent-backed dialog with the loading_view layout, created once in the
 * constructor and reused by each show and hide call. An OnLoading callback given to
 * show(OnLoading) is kept and fired from the dialog's dismiss and cancel listeners, so hide()
 * triggers onDismiss just as a user cancel triggers onCancel.
 */
package com.peldetor.id.staf.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.peldetor.id.staf.R;

public class LoadingView {

    // Selesai loading
    public interface OnLoading {
        public void onDismiss();
        public void onCancel();
    }
    /**
     * Stays null until show(OnLoading) sets it, and is then kept for later plain show() calls too;
     * both listeners check for null first.
     */
    OnLoading mOnLoading = null;

    Dialog dialog;
    Context mContext;

    public LoadingView (Context context) {
        mContext = context;

        // Instansiasi dialog
        dialog = new Dialog(mContext);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.loading_view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnLoading != null) {
                    mOnLoading.onDismiss();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnLoading != null) {
                    mOnLoading.onCancel();
                }
            }
        });
    }

    public void show () {
        // Show the dialog
        dialog.show();
    }

    public void show (OnLoading onLoading) {
        // Setup callback
        mOnLoading = onLoading;

        // Show the dialog
        dialog.show();
    }

    public void hide () {
        // Menutup dialog
        dialog.dismiss();
    }

}
