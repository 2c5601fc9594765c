/*
 * Subclasses Dialog so its Builder can supply a date picker as content instead of a layout. The
 * picker writes every change back into the builder's fields, and the caller reads them from the
 * builder after the user confirms.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.widget.DatePicker;

import com.norritec.mymaterial.R;

/**
 * Dialog holding an Android DatePicker; month is 0 based as in Calendar.
 */
public class DatePickerDialog extends Dialog {

    public DatePickerDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * getDay, getMonth and getYear return the date shown in the picker, starting from the one
     * given here.
     */
    public static class Builder extends Dialog.Builder {
        private int mDay, mMonth, mYear;

        public Builder(int day, int month, int year) {
            super(R.style.Material_App_Dialog_Light);
            mDay = day;
            mMonth = month;
            mYear = year;
        }

        public int getDay() {
            return mDay;
        }

        public int getMonth() {
            return mMonth;
        }

        public int getYear() {
            return mYear;
        }

        @Override
        protected Dialog onBuild(Context context, int styleId) {
            // build calls this first and sets the title and buttons afterwards; a contentView
            // layout set on this builder would replace the picker, since build inflates it into
            // the same container.
            DatePickerDialog dialog = new DatePickerDialog(context, styleId);
            // The dialog's context carries the style, so the picker gets the same theme as the
            // dialog.
            DatePicker picker = new DatePicker(dialog.getContext());
            picker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mDay = dayOfMonth;
                    mMonth = monthOfYear;
                    mYear = year;
                }
            });
            dialog.contentView(picker);
            return dialog;
        }
    }
}
