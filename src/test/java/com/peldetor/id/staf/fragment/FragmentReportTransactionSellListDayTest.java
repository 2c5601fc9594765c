/*
 * These tests host the day sales report fragment on its own in a plain FragmentActivity. They
 * point its server host through AppPreferences before the fragment is added, and drive its
 * calendar button through the date picker dialog. The first test checks only the date that is
 * shown. The second uses a stub ShopServer to check that picking a second day before the first
 * day's reply arrives leaves only that second day's sales listed.
 */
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
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.myutils.AppPreferences;
import com.norritec.myutils.TimeFunc;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;

import stubs.server.ShopServer;

/**
 * This runs on the Robolectric runner directly, without the shared server base class. Each test
 * builds its own activity, and a ShopServer only where one is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentReportTransactionSellListDayTest {

    /**
     * Matches the first view of the given type in depth-first order. When text is given, the view
     * is cast to TextView, so type must then be a TextView kind. Returns null if nothing matches.
     */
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
        // Idling the main looper runs the work the fragment posted while it started, before its
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView buttonCalendar = fragment.getView().findViewById(R.id.buttonCalendar);
        // The button starts on today's date, in TimeFunc.getDate's format.
        assertEquals(TimeFunc.getDate(TimeFunc.getTimestamp()), buttonCalendar.getText().toString());

        buttonCalendar.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January, and the button then shows "2020/01/15".
        find(dialog.getWindow().getDecorView(), DatePicker.class, null).updateDate(2020, 0, 15);
        find(dialog.getWindow().getDecorView(), TextView.class, "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("2020/01/15", buttonCalendar.getText().toString());

        // The picker reopens on the day now shown.
        buttonCalendar.performClick();
        DatePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, null);
        // getMonth is zero-based too, so the picker reopening on 15 January reads as "2020/0/15".
        assertEquals("2020/0/15", picker.getYear() + "/" + picker.getMonth() + "/" + picker.getDayOfMonth());
    }

    /** Picks this day from the screen's calendar button. */
    private static void pickDay(FragmentReportTransactionSellListDay fragment, int year, int month, int day) {
        fragment.getView().findViewById(R.id.buttonCalendar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class, null).updateDate(year, month, day);
        // The looper is not idled here, so any request the pick starts stays queued until the
        // caller settles.
        find(dialog.getWindow().getDecorView(), TextView.class, "OK").performClick();
    }

    @Test
    public void dayPickedAgainBeforeTheFirstPickAnswersListsOnlyItsOwnSales() throws Exception {
        ShopServer server = new ShopServer();
        server.start(0);
        try {
            server.add("transaction", new JSONObject().put("transaction_type", "SELL").put("transaction_status", "OK").put("transaction_number", "INV-OLD")
                    .put("transaction_day", "15").put("transaction_month", "01").put("transaction_year", "2020"));
            // This record carries no date fields, unlike INV-OLD, and the first load lists only
            // it, as today's sale.
            server.add("transaction", new JSONObject().put("transaction_type", "SELL").put("transaction_status", "OK").put("transaction_number", "INV-TODAY"));
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            new AppPreferences(activity).saveString("protocolHost", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/");
            FragmentReportTransactionSellListDay fragment = new FragmentReportTransactionSellListDay();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ServerTestBase.settle();
            RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
            assertEquals(1, list.getAdapter().getItemCount());

            // 15 January 2020 is picked; its reply waits while the user picks today again.
            pickDay(fragment, 2020, 0, 15);
            // The pause lets the 15 January pick's request go out before today is picked again.
            // Both replies are then handled in the same settle.
            Thread.sleep(1500);
            pickDay(fragment, TimeFunc.getYearInt(), TimeFunc.getMonthIdx(), TimeFunc.getDayInt());
            ServerTestBase.settle();

            assertEquals(TimeFunc.getDate(TimeFunc.getTimestamp()), ((TextView) fragment.getView().findViewById(R.id.buttonCalendar)).getText().toString());
            // The later pick wins: the button shows today and the list holds only INV-TODAY, so
            // the reply for 15 January that comes after must not replace it.
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("INV-TODAY", fragment.transactionRecyclerAdapter.getTransactions().get(0).getNumber());
        } finally {
            // Stopping in finally frees the server's port even when an assertion fails.
            server.stop();
        }
    }
}
