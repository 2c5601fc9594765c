package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.TimeFunc;
import com.peldetor.id.staf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentReportTransactionSellListDayTest {

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void datePickedFromCalendarButtonChangesShownDay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new AppPreferences(activity).saveString("protocolHost", "http://127.0.0.1:1/");
        FragmentReportTransactionSellListDay fragment = new FragmentReportTransactionSellListDay();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TextView buttonCalendar = fragment.getView().findViewById(R.id.buttonCalendar);
        assertEquals(TimeFunc.getDate(TimeFunc.getTimestamp()), buttonCalendar.getText().toString());

        buttonCalendar.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class, null).updateDate(2020, 0, 15);
        find(dialog.getWindow().getDecorView(), TextView.class, "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("2020/01/15", buttonCalendar.getText().toString());

        // The picker reopens on the day now shown.
        buttonCalendar.performClick();
        DatePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, null);
        assertEquals("2020/0/15", picker.getYear() + "/" + picker.getMonth() + "/" + picker.getDayOfMonth());
    }
}
