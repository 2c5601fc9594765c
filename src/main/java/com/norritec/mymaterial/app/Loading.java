/*
 * Wraps a title-less Dialog with a transparent background that shows the loading layout, with its
 * circular progress view started during construction. show and hide open and dismiss the same
 * dialog instance, so one Loading can be shown more than once. show(OnLoading) stores a callback
 * that the dismiss and cancel listeners both call.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.norritec.mymaterial.R;
import com.norritec.mymaterial.widget.ProgressView;

public class Loading {

    Context mContext;
    android.app.Dialog dialog;

    public Loading(Context context) {
        this.mContext = context;
        dialog = new android.app.Dialog(mContext);
        // Android rejects window feature requests once content has been set, so this call must
        // come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.loading);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mOnLoading!=null)
                    mOnLoading.onDismiss();
            }});

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mOnLoading!=null)
                    mOnLoading.onDismiss();
            }});

        // This lookup finds the view only because setContentView has already inflated the layout;
        // the animation starts here, before the dialog is shown.
        ProgressView mProgressView = (ProgressView) dialog.findViewById(R.id.progress_pv_circular_colors);
        mProgressView.start();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Nothing clears this field, so a later plain show() still reports to the last callback given.
     */
    OnLoading mOnLoading = null;
    public void show(OnLoading onLoading) {
        this.mOnLoading = onLoading;
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    public interface OnLoading {
        void onDismiss();
    }
}
