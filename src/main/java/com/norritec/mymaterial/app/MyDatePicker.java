/*
 * Opens a date dialog through DatePickerDialog.Builder and, when OK is pressed, reports the picked
 * day, month and year, then a timestamp in seconds, and then dismisses the dialog. The three open
 * variants differ only in that timestamp: open keeps the current time of day on the picked date,
 * openDayStart gives local midnight, and openDayEnd gives midnight plus 86399 seconds. Overloads
 * without a date start from today's date, read as DateFormat strings and parsed by strToInt. Every
 * timestamp is int seconds since the epoch, computed with GregorianCalendar in the default time
 * zone.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyDatePicker {

    Context mContext;

    public MyDatePicker(Context context) {
        this.mContext = context;
    }

    /**
     * Month is zero-based here (0 is January), matching what getMonth returns and what
     * GregorianCalendar expects.
     */
    public void open(int day, int month, int year, final OnDateListener onDateListener) {
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets onDate before onTimestamp, and both run before the
                        // dialog is dismissed.
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        int timestamp = getTimestamp(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    /**
     * Same as the dated open, but seeded with today's local date from getDay, getMonth and
     * getYear.
     */
    public void open(final OnDateListener onDateListener) {

        int day = getDay();
        int month = getMonth();
        int year = getYear();

        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        int timestamp = getTimestamp(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    public void openDayStart(int day, int month, int year, final OnDateListener onDateListener) {
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        // Local midnight at the start of the chosen day.
                        int timestamp = getTimestampDayStart(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    public void openDayStart(final OnDateListener onDateListener) {

        int day = getDay();
        int month = getMonth();
        int year = getYear();

        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        int timestamp = getTimestampDayStart(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    public void openDayEnd(int day, int month, int year, final OnDateListener onDateListener) {
        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        // Last second of the chosen day: midnight plus 60*60*24 - 1 = 86399
                        // seconds.
                        int timestamp = getTimestampDayEnd(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    public void openDayEnd(final OnDateListener onDateListener) {

        int day = getDay();
        int month = getMonth();
        int year = getYear();

        final DatePickerDialog.Builder dateDialogBuilder = new DatePickerDialog.Builder(day, month, year);
        dateDialogBuilder
                .positiveAction("OK")
                .build(mContext)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateListener.onDate(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        int timestamp = getTimestampDayEnd(dateDialogBuilder.getDay(), dateDialogBuilder.getMonth(), dateDialogBuilder.getYear());
                        onDateListener.onTimestamp(timestamp);
                        dateDialogBuilder.getDialog().dismiss();
                    }
                })
                .show();
    }

    private static int getTimestamp() {
        // Current time in whole seconds, truncated to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static int getDay() {
        // Formats the current time as "dd" and parses it, so "07" gives 7.
        String str = DateFormat.format("dd", Calendar.getInstance().getTimeInMillis()).toString();
        return strToInt(str);
    }

    private static int getDay(int timestamp) {
        // The seconds are widened to long before multiplying by 1000L, so the conversion to
        // milliseconds cannot overflow int.
        String str = DateFormat.format("dd", new Date(timestamp*1000L)).toString();
        return strToInt(str);
    }

    private static int getMonth() {
        String str = DateFormat.format("MM", Calendar.getInstance().getTimeInMillis()).toString();
        // Subtracts 1 so months count from 0 like Calendar's; for example, "03" gives 2.
        return strToInt(str) - 1;
    }

    private static int getMonth(int timestamp) {
        String str = DateFormat.format("MM", new Date(timestamp*1000L)).toString();
        return strToInt(str) - 1;
    }

    private static int getYear() {
        String str = DateFormat.format("yyyy", Calendar.getInstance().getTimeInMillis()).toString();
        return strToInt(str);
    }

    private static int getYear(int timestamp) {
        String str = DateFormat.format("yyyy", new Date(timestamp*1000L)).toString();
        return strToInt(str);
    }

    /**
     * Keeps only ASCII digits and '-' before parsing. If nothing parseable remains (for example an
     * empty string), it prints the exception and returns 0.
     */
    private static  int strToInt(String str) {
        int out = 0;
        try {
            out = Integer.parseInt(str.replaceAll("[^0-9-]+", ""));
        } catch(NumberFormatException ex) {
            ex.printStackTrace();
        }

        return out;
    }

    private static String getTimestampStr(int day, int month, int year) {
        return String.valueOf(getTimestamp(day, month, year));
    }

    /**
     * Keeps the current time of day: offset is the number of seconds since today's local midnight,
     * added to the picked date's midnight. For example, at 14:30 the offset is 52200, so the
     * result is the chosen date's midnight plus 52200.
     */
    private static int getTimestamp(int day, int month, int year) {
        int currentTimestamp = getTimestamp();
        int timestampDayStart = getTimestampEarlyOfDay(currentTimestamp);
        int offset = currentTimestamp-timestampDayStart;
        // new GregorianCalendar(year, month, day) is local midnight of that date in the default
        // time zone.
        return ((int) (new GregorianCalendar(year, month, day).getTimeInMillis() / 1000L)) + offset;
    }

    private static int getTimestampDayStart() {
        return getTimestampEarlyOfDay(getTimestamp());
    }

    private static int getTimestampDayEnd() {
        return getTimestampDayStart()+ (60*60*24 - 1);
    }

    private static int getTimestampDayStart(int day, int month, int year) {
        // The calendar value is already local midnight; getTimestampEarlyOfDay rebuilds midnight
        // from its formatted date fields.
        int earlyTimestamp = (int) (new GregorianCalendar(year, month, day).getTimeInMillis() / 1000L);
        return getTimestampEarlyOfDay(earlyTimestamp);
    }

    private static int getTimestampDayEnd(int day, int month, int year) {
        int earlyTimestamp = (int) (new GregorianCalendar(year, month, day).getTimeInMillis() / 1000L);
        return getTimestampEarlyOfDay(earlyTimestamp)+ (60*60*24 - 1);
    }

    /**
     * Truncates a timestamp to local midnight by formatting its year, month and day and building a
     * GregorianCalendar from them. A month below 0 can only come from strToInt returning 0, and it
     * is clamped to January.
     */
    private static int getTimestampEarlyOfDay(int timestamp) {
        int year = getYear(timestamp);
        int month = getMonth(timestamp);
        if(month < 0)
            month = 0;

        int day = getDay(timestamp);
        return (int) (new GregorianCalendar(year, month, day).getTimeInMillis() / 1000L);
    }

    /**
     * Both methods fire once for each OK press: onDate with the picked fields and onTimestamp with
     * the derived seconds value.
     */
    public interface OnDateListener {
        void onDate(int day, int month, int year);
        void onTimestamp(int timestamp);
    }
}
