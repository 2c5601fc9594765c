/*
 * Shows a dialog for filtering stock history by a date range and a show-all switch, then passes
 * the chosen values back through OnFilter. Two calendar buttons edit the start and end timestamps
 * held in fields. Start is snapped to the beginning of its day and end to the end of its day. The
 * filter button hands the values to the callback only when end is after start; otherwise the
 * dialog stays open.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.peldetor.id.staf.R;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.MyDatePicker;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.Switch;
import com.norritec.myutils.TimeFunc;

public class StockHistoryFilterForm {
    /**
     * Both default to now; open replaces them with the caller's range before the dialog is built.
     */
    int mStartTimestamp = TimeFunc.getTimestamp();
    int mEndTimestamp = TimeFunc.getTimestamp();

    Context mContext;

    public StockHistoryFilterForm(Context context) {
        mContext = context;
    }

    /**
     * Each call resets the range to the given timestamps, so edits from an earlier, cancelled
     * dialog are dropped.
     */
    public void open(int startTimestamp, int endTimestamp, boolean showAllhistory, final OnFilter onFilter) {
        mStartTimestamp = startTimestamp;
        mEndTimestamp = endTimestamp;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                final EditText edtCartDate1 = (EditText) dialog.findViewById(R.id.edtCartDate1);
                edtCartDate1.setText(TimeFunc.getDate(mStartTimestamp));
                edtCartDate1.setEnabled(false);
                ImageButton buttonCalendar1 = (ImageButton) dialog.findViewById(R.id.buttonCalendar1);
                buttonCalendar1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the picker on the day the current start timestamp falls on.
                        int mDay = TimeFunc.getDayInt(mStartTimestamp);
                        int mMonth = TimeFunc.getMonthIdx(mStartTimestamp);
                        int mYear = TimeFunc.getYearInt(mStartTimestamp);

                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onDate(int day, int month, int year) {

                            }

                            @Override
                            public void onTimestamp(int timestamp) {
                                // The picked date is moved to the beginning of its day through
                                // TimeFunc.getTimestampEarlyOfDay.
                                mStartTimestamp = TimeFunc.getTimestampEarlyOfDay(timestamp);
                                edtCartDate1.setText(TimeFunc.getDate(mStartTimestamp));
                            }
                        });
                    }
                });

                final EditText edtCartDate2 = (EditText) dialog.findViewById(R.id.edtCartDate2);
                edtCartDate2.setText(TimeFunc.getDate(mEndTimestamp));
                edtCartDate2.setEnabled(false);
                ImageButton buttonCalendar2 = (ImageButton) dialog.findViewById(R.id.buttonCalendar2);
                buttonCalendar2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int mDay = TimeFunc.getDayInt(mEndTimestamp);
                        int mMonth = TimeFunc.getMonthIdx(mEndTimestamp);
                        int mYear = TimeFunc.getYearInt(mEndTimestamp);

                        MyDatePicker myDatePicker = new MyDatePicker(mContext);
                        myDatePicker.open(mDay, mMonth, mYear, new MyDatePicker.OnDateListener() {
                            @Override
                            public void onDate(int day, int month, int year) {

                            }

                            @Override
                            public void onTimestamp(int timestamp) {
                                // The picked date is moved to the end of its day through
                                // TimeFunc.getTimestampEndOfDay.
                                mEndTimestamp = TimeFunc.getTimestampEndOfDay(timestamp);
                                edtCartDate2.setText(TimeFunc.getDate(mEndTimestamp));
                            }
                        });
                    }
                });

                final Switch swFilter = (Switch) dialog.findViewById(R.id.swFilter);
                // The switch starts from the caller's current show-all setting and is read only
                // when the filter button is tapped.
                swFilter.setChecked(showAllhistory);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check is strict: equal timestamps, or an end before the start, leave
                        // the dialog open with no callback and no message.
                        if(mEndTimestamp > mStartTimestamp) {
                            onFilter.onSetFilter(mStartTimestamp, mEndTimestamp, swFilter.isChecked());
                            dialog.dismiss();
                        }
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

        // This dialog has no title; the layout supplies the fields.
        builder.positiveAction("FILTER").neutralAction("BATAL").contentView(R.layout.sika_frm_stock_history_filter_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Receives the start and end timestamps and the switch state, once per accepted filter tap.
     */
    public interface OnFilter {
        public void onSetFilter(int startTimestamp, int endTimestamp, boolean showAllhistory);
    }
}
