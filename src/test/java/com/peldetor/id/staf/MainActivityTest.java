/*
 * Checks the main screen after sign-in: the home fragment and its figures, the day's cash flow in
 * rupiah, and how staff roles trim the navigation drawer. A staff member is created from the
 * menu's form with some roles switched off, then signs in on a new launcher activity. That staff's
 * drawer is compared, title by title and in order, with the admin's drawer minus the items those
 * roles govern.
 */
package com.peldetor.id.staf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.widget.Switch;
import com.peldetor.id.staf.fragment.FragmentHome;
import com.peldetor.id.staf.navigation.NavListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void signInOpensTheMainScreenWithTheHomeFragment() {
        MainActivity main = signIn();
        settle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(home instanceof FragmentHome);
        // isShown also needs every parent to be visible, so this fails if any of these views sits
        // in a hidden part of the layout.
        for (int id : new int[] {R.id.txtTransactionCount, R.id.txtTransactionTotal, R.id.txtCashflowBalance, R.id.buttonCalendar, R.id.listView}) {
            View view = main.findViewById(id);
            assertTrue(view.isShown());
        }
    }

    @Test
    public void homeShowsTheDaysCashFlowInRupiahLikeItsPrintedReport() throws Exception {
        // The cash-in is tied to the first staff record on the server. The test relies on the
        // default sign-in counting it as that staff's flow.
        String staf = server.records("staf").getJSONObject(0).getString("staf_uxid");
        server.add("cashflow", new JSONObject().put("cashflow_worker_uxid", staf).put("cashflow_flow", "IN").put("cashflow_in", 1500000).put("cashflow_value", 1500000));
        MainActivity main = signIn();
        settle();
        assertEquals("1.500.000", text(main, R.id.txtCashflowIn));
        assertEquals("1.500.000", text(main, R.id.txtCashflowBalance));
    }

    @Test
    public void staffAddedWithRolesOffSeesOnlyTheDrawerItemsItsRolesAllow() {
        MainActivity main = signIn();
        settle();
        // The drawer is read as the admin before any staff is added, and serves as the full list
        // to subtract from.
        List<String> adminDrawer = drawer(main);

        shadowOf(main).clickMenuItem(R.id.menu_staf_add);
        Dialog form = (Dialog) ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.edtStafRealname)).setText("Budi");
        ((TextView) form.findViewById(R.id.edtStafUsername)).setText("budi");
        ((TextView) form.findViewById(R.id.edtStafPassword)).setText("budi123");
        // The search starts at the form's root view, so every role switch in the form is turned
        // on, including those not named here.
        switchAllOn(form.findViewById(R.id.swRoleTrsSell).getRootView());
        // Each click flips an already-on switch off, leaving these four roles disabled.
        for (int id : new int[] {R.id.swRoleStockOpname, R.id.swRolePageFinDebt, R.id.swRoleDataOrder, R.id.swRoleReportRating})
            form.findViewById(id).performClick();
        form.positiveActionPerformClick();
        settle();
        // The form closing shows the save was accepted. An open form would mean the entries were
        // rejected.
        assertFalse(form.isShowing());

        shadowOf(main).clickMenuItem(R.id.menu_logout);
        // After logout a fresh launcher activity shows the sign-in screen again, and the new staff
        // signs in there.
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) start.findViewById(R.id.edtUsername)).setText("budi");
        ((TextView) start.findViewById(R.id.edtPassword)).setText("budi123");
        start.findViewById(R.id.buttonLogin).performClick();
        waitUntil(() -> start.findViewById(R.id.navList) != null);

        List<String> expected = new ArrayList<>(adminDrawer);
        // These are the items the four roles switched off account for; the group titles stay
        // because other items remain under them.
        expected.removeAll(Arrays.asList("Stock Opname", "Hutang Umum", "Order", "Order Masuk", "Order Invoice", "Order Pengiriman",
                "Order Selesai", "Customer Bulanan", "Customer Tahunan", "Supplier Bulanan", "Supplier Tahunan"));
        // List equality also checks order, so the remaining items must keep the admin drawer's
        // order.
        assertEquals(expected, drawer(start));
    }

    private static void switchAllOn(View view) {
        // Only unchecked switches are clicked, so the call only ever turns switches on. The
        // recursion then walks every child of a group.
        if (view instanceof Switch && !((Switch) view).isChecked()) view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) switchAllOn(((ViewGroup) view).getChildAt(i));
    }

    /** The titles of the drawer's groups, each followed by its items. */
    private static List<String> drawer(MainActivity main) {
        NavListAdapter adapter = (NavListAdapter) ((ExpandableListView) main.findViewById(R.id.navList)).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            titles.add(adapter.getGroupNav(g).getTitle().toString());
            // Each group's title comes first, followed by its children, in the drawer's own order.
            for (int c = 0; c < adapter.getChildrenCount(g); c++) titles.add(adapter.getChildNav(g, c).getTitle().toString());
        }
        return titles;
    }
}
