/*
 * Opens a bottom sheet filled from a menu resource in a Robolectric activity and finds the list
 * inside the dialog's window. It taps the third entry and checks that the listener gets that menu
 * item's id and that the sheet closes.
 */
package com.norritec.mybottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.peldetor.id.staf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {

    /**
     * Searches depth-first and returns the first ListView, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pickedSheetItemReachesListenerWithItsMenuIdAndCloses() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the anonymous listener write a result the test can read.
        final int[] which = {0};
        new BottomSheet.Builder(activity)
                .title("Budi")
                .sheet(R.menu.sika_sheet_customer)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        which[0] = w;
                    }
                })
                .show();

        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = findList(sheet.getWindow().getDecorView());
        // The test expects seven entries from this menu resource, with "Delete" at position 2.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Delete", list.getAdapter().getItem(2).toString());
        // Clicks position 2, which runs the list's item-click listener as a tap would.
        list.performItemClick(null, 2, 2);

        // The listener gets the tapped item's menu id, not its position in the list.
        assertEquals(R.id.delete, which[0]);
        assertFalse(sheet.isShowing());
    }
}
