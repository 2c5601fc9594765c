/*
 * Smoke test over the whole drawer. It seeds the fake server with one product, an exp record, a
 * user with points and a cash inflow, then signs in. It walks every group and child of the
 * drawer's adapter and opens each child whose value names a Fragment class. Each opened fragment
 * must land in the content container and leave a non-empty toolbar title.
 */
package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.navigation.NavListAdapter;

import org.json.JSONObject;
import org.junit.Test;

/** Every screen of the drawer opens over a few server records and puts its title on the toolbar. */
public class DrawerScreensSmokeTest extends DrawerTestBase {

    @Test
    public void everyDrawerScreenOpensAndSetsItsTitle() throws Exception {
        String uxid = server.addProduct("GOODS", "G01", "Gula", 10000, 12000, 5).getString("product_uxid");
        server.add("exp", new JSONObject().put("exp_product_uxid", uxid).put("exp_product_name", "Gula"));
        server.add("usr", new JSONObject().put("usr_realname", "Mia").put("point_value", 40));
        server.add("cashflow", new JSONObject().put("cashflow_cashbox_name", "KAS").put("cashflow_flow", "IN").put("cashflow_in", 5000).put("cashflow_value", 5000));
        MainActivity main = signIn();
        NavListAdapter drawer = (NavListAdapter) ((android.widget.ExpandableListView) main.findViewById(R.id.navList)).getExpandableListAdapter();

        int screens = 0;
        for (int group = 0; group < drawer.getGroupCount(); group++) {
            for (int item = 0; item < drawer.getChildrenCount(group); item++) {
                // Each child's value is a class name; children whose class is not a Fragment are
                // skipped and not counted.
                Class<?> cls = Class.forName(drawer.getChildNav(group, item).getValue().toString());
                if (!Fragment.class.isAssignableFrom(cls)) continue;
                // The title is cleared first so a title left over from the previous screen cannot
                // make the check pass.
                main.getSupportActionBar().setTitle("");
                main.openNav(cls.getName());
                settle();
                assertEquals(cls, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
                assertFalse(cls.getSimpleName(), TextUtils.isEmpty(main.getSupportActionBar().getTitle()));
                screens++;
            }
        }
        // The lower bound catches a drawer that stops listing its screens, since skipped or
        // missing entries would still let every loop finish without a failure.
        assertTrue(screens > 40);
    }
}
