/*
 * Helpers that drive the drawer and the screens' lists the way a user would. Drawer rows are found
 * by title through the adapter and scrolled into view before being clicked, because a list only
 * holds child views for the rows on screen. An item is only in the flat list once its group is
 * open, which is why openFromDrawer clicks the group first. Screen lists are measured and laid out
 * at a fixed 480 by 800 so their rows exist as views.
 */
package com.peldetor.id.staf.fragment;

import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.navigation.NavListAdapter;

/** Screens opened as the user opens them: a group of the start's drawer, then one of its items. */
abstract class DrawerTestBase extends ServerTestBase {

    /** Clicks the drawer group, then its item; returns the screen shown once the server has answered. */
    static Fragment openFromDrawer(MainActivity main, String group, String item) {
        ExpandableListView navList = main.findViewById(R.id.navList);
        navList.performItemClick(row(navList, group), position(navList, group), 0);
        settle();
        navList.performItemClick(row(navList, item), position(navList, item), 0);
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Flat position of the drawer row with this title among the rows now in the list. */
    static int position(ExpandableListView navList, String title) {
        NavListAdapter adapter = (NavListAdapter) navList.getExpandableListAdapter();
        // Flat positions shift as groups open and close, so the search walks every row now in the
        // list and decodes each packed position into group and child to read its title.
        for (int i = 0; i < navList.getCount(); i++) {
            long packed = navList.getExpandableListPosition(i);
            int group = ExpandableListView.getPackedPositionGroup(packed);
            boolean child = ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
            CharSequence rowTitle = child ? adapter.getChildNav(group, ExpandableListView.getPackedPositionChild(packed)).getTitle()
                    : adapter.getGroupNav(group).getTitle();
            if (title.contentEquals(rowTitle)) return i;
        }
        // fail throws, so the return after it is never reached.
        fail("no drawer row " + title);
        return -1;
    }

    /** The drawer row with this title, scrolled into view. */
    static View row(ExpandableListView navList, String title) {
        int position = position(navList, title);
        navList.setSelection(position);
        layout(navList);
        // getChildAt indexes only the rows now on screen, so the flat position is offset by the
        // first visible one; for example, position 12 with row 9 at the top is child 3.
        return navList.getChildAt(position - navList.getFirstVisiblePosition());
    }

    /** A row of a screen's list, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        // Without a layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(ListView list, int position) {
        layout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
