/*
 * Opens a time dialog through TimePickerDialog.Builder and, when OK is pressed, passes the chosen
 * hour and minute to the listener and then dismisses the dialog. Without an explicit time, the
 * dialog starts at 06:00 rather than at the current time.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.view.View;

public class MyTimePicker {

    Context mContext;

    public MyTimePicker(Context context) {
        this.mContext = context;
    }

    public void open(int hour, int minute, final MyTimePicker.OnTimeListener onTimeListener) {
        final TimePickerDialog.Builder timeDialogBuilder = new TimePickerDialog.Builder(hour, minute);
        timeDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, while the builder still holds the
                        // chosen values.
                        onTimeListener.onTime(timeDialogBuilder.getHour(), timeDialogBuilder.getMinute());
                        timeDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    public void open(final MyTimePicker.OnTimeListener onTimeListener) {
        // Fixed default of 6:00, independent of the device clock.
        final TimePickerDialog.Builder timeDialogBuilder = new TimePickerDialog.Builder(6, 0);
        timeDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTimeListener.onTime(timeDialogBuilder.getHour(), timeDialogBuilder.getMinute());
                        timeDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    /**
     * Receives the hour and minute exactly as the builder reports them, with no conversion.
     */
    public interface OnTimeListener {
        void onTime(int hour, int minute);
    }
}
