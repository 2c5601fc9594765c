/*
 * Adds two items to a MyPopup, shows it on an attached view and picks the second entry through
 * Robolectric's record of the latest PopupMenu. The check then confirms the listener gets the
 * item's position, its action id and, looked up by position, its value.
 */
package com.norritec.mypopup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MyPopupTest {

    @Test
    public void pickedItemReachesListenerWithItsPositionAndActionId() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View anchor = new View(activity);
        // The anchor is set as the content view, so it is attached to a window before the popup is
        // shown on it.
        activity.setContentView(anchor);

        final StringBuilder got = new StringBuilder();
        MyPopup popup = new MyPopup(activity);
        popup.setOnActionItemClickListener(new MyPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(MyPopup source, int pos, int actionId) {
                // Records "position/actionId/value"; the value is read back through
                // getMyPopupItem, which shows items stay reachable by position.
                got.append(pos).append('/').append(actionId).append('/').append(source.getMyPopupItem(pos).getValue());
            }
        });
        // The arguments are action id, value and title; the title is the text the menu shows.
        popup.addMyPopupItem(new MyPopupItem(1, "otl_select", "Pilih Outlet Tujuan"));
        popup.addMyPopupItem(new MyPopupItem(7, "otl_clear", "Hapus Outlet Tujuan"));
        popup.show(anchor);

        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, menu.getMenu().size());
        assertEquals("Hapus Outlet Tujuan", menu.getMenu().getItem(1).getTitle().toString());
        // Runs the item's action by its id, as tapping the second entry would.
        menu.getMenu().performIdentifierAction(menu.getMenu().getItem(1).getItemId(), 0);

        // Position 1 is the second item added, whose action id is 7 and value is "otl_clear".
        assertEquals("1/7/otl_clear", got.toString());
    }
}
