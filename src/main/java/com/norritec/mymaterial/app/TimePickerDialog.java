/*
 * Subclasses Dialog so its Builder can supply a time picker as content. The picker's change
 * listener keeps the builder's hour and minute up to date, and the caller reads them back from the
 * builder.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.widget.TimePicker;

import com.norritec.mymaterial.R;

/**
 * Dialog holding an Android TimePicker in 24 hour mode.
 */
public class TimePickerDialog extends Dialog {

    public TimePickerDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * getHour and getMinute return the time shown in the picker, starting from the one given here.
     */
    public static class Builder extends Dialog.Builder {
        /**
         * The hour runs from 0 to 23 because the picker is in 24 hour mode.
         */
        private int mHour, mMinute;

        public Builder(int hour, int minute) {
            super(R.style.Material_App_Dialog_Light);
            mHour = hour;
            mMinute = minute;
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }

        @Override
        protected Dialog onBuild(Context context, int styleId) {
            TimePickerDialog dialog = new TimePickerDialog(context, styleId);
            TimePicker picker = new TimePicker(dialog.getContext());
            picker.setIs24HourView(true);
            picker.setCurrentHour(mHour);
            picker.setCurrentMinute(mMinute);
            picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                }
            });
            // The View form of contentView adds the picker without a ScrollView wrapper; a layout
            // id set on this builder would replace the picker during build.
            dialog.contentView(picker);
            return dialog;
        }
    }
}
