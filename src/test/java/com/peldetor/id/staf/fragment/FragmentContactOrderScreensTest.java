/*
 * Tests of the order and customer screens reached through the drawer's Order and Kontak groups.
 * Each test seeds the fake server with records, signs in, opens a screen and reads the texts of
 * its rows. The longest test takes one waiting order through OrderOpenActivity: it edits the item,
 * discount, tax and shipping through their forms, accepts the order and finishes it with a cash
 * payment, then finds it in the finished list with its final total. Small helpers tap only views
 * that are shown and sized, fill and confirm the dialog on top, and search a view tree by type.
 */
package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.OrderOpenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The Order and Kontak screens opened from the drawer. */
public class FragmentContactOrderScreensTest extends DrawerTestBase {

    @Test
    public void orderMasukListsTheWaitingOrders() throws Exception {
        server.add("order", new JSONObject().put("order_number", "ORD-7").put("order_name", "Ani").put("order_total", 45000).put("order_step", "MENUNGGU"));
        server.add("order", new JSONObject().put("order_number", "ORD-8").put("order_name", "Bayu").put("order_total", 9000).put("order_step", "DIKIRIM"));
        MainActivity main = signIn();

        Fragment screen = openFromDrawer(main, "Order", "Order Masuk");

        assertTrue(screen instanceof FragmentOrderIn);
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        // Two orders are seeded but only the one in the MENUNGGU step is listed; the order in the
        // other step must be left out.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Ani", text(row, R.id.txtName));
        assertEquals("ORD-7", text(row, R.id.txtDetail));
        // The total 45000 is shown with a dot grouping the thousands.
        assertEquals("45.000", text(row, R.id.txtTotal));
        assertEquals("MENUNGGU", text(row, R.id.txtStep));
    }

    @Test
    public void orderIsEditedAndWalkedFromMasukToSelesai() throws Exception {
        server.setPaid(true);
        JSONObject order = server.add("order", new JSONObject().put("order_number", "ORD-9").put("order_name", "Citra").put("order_step", "MENUNGGU"));
        server.add("item", new JSONObject().put("item_order_uxid", order.getString("order_uxid")).put("item_product_name", "Kopi")
                .put("item_amount", 1).put("item_product_sale_price", 10000));
        MainActivity main = signIn();
        Fragment masuk = openFromDrawer(main, "Order", "Order Masuk");
        tap(row((RecyclerView) masuk.getView().findViewById(R.id.recyclerView), 0).findViewById(R.id.card));
        // The card tap starts OrderOpenActivity by intent; Robolectric only records the intent, so
        // the test builds and sets up the activity from it.
        OrderOpenActivity open = Robolectric.buildActivity(OrderOpenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(open, R.id.txtOrderNumber).equals("ORD-9"));
        assertStepButtons(open, 0);

        // Kopi to 2, 10% off, 10% tax and 5.000 shipping, each from its row's form.
        tap(row((RecyclerView) open.findViewById(R.id.rcvItems), 0).findViewById(R.id.card));
        ListView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The first item of the row's action sheet opens the amount form that the next line fills.
        sheet.performItemClick(null, 0, 0);
        save(R.id.edtItemAmount, "2");
        waitUntil(() -> text(open, R.id.txtOrderTotal).equals("20.000"));
        tap(open.findViewById(R.id.layOrderDiscount));
        save(R.id.edtOrderDiscountValue, "10");
        waitUntil(() -> text(open, R.id.txtOrderDiscountPrice).equals("2.000"));
        tap(open.findViewById(R.id.layOrderTax));
        save(R.id.edtOrderTaxPercent, "10");
        // The expected tax is 10% of the 20.000 item total, not of the 18.000 left after the
        // discount.
        waitUntil(() -> text(open, R.id.txtOrderTaxValue).equals("2.000"));
        tap(open.findViewById(R.id.layOrderShipping));
        save(R.id.edtOrderShippingCost, "5000");
        // Total 20.000 minus 2.000 discount plus 2.000 tax plus 5.000 shipping gives 25.000.
        waitUntil(() -> text(open, R.id.txtOrderTotal).equals("25.000"));

        tap(open.findViewById(R.id.buttonOrderTerima));
        // With no field given, save only confirms the accept dialog.
        save();
        waitUntil(() -> open.findViewById(R.id.buttonSimpanKeSelesai).isShown());
        assertStepButtons(open, 1);
        tap(open.findViewById(R.id.buttonSimpanKeSelesai));
        save();
        save(); // the cash payment form, paid into the default cash box
        waitUntil(() -> text(open, R.id.txtOrderPaymentStatus).equals("PAID"));
        // Step -1 matches no row of the button table, so after payment every step button must be
        // hidden.
        assertStepButtons(open, -1);

        ExpandableListView navList = main.findViewById(R.id.navList); // its Order group is still open
        navList.performItemClick(row(navList, "Order Selesai"), position(navList, "Order Selesai"), 0);
        settle();
        RecyclerView selesai = main.findViewById(R.id.recyclerView);
        assertEquals(1, selesai.getAdapter().getItemCount());
        assertEquals("ORD-9", text(row(selesai, 0), R.id.txtDetail));
        // The finished list shows the order with the 25.000 total built up in the activity.
        assertEquals("25.000", text(row(selesai, 0), R.id.txtTotal));
    }

    @Test
    public void orderSelesaiReloadsAgainAfterTheDeleteOfAnOrderItDoesNotList() throws Exception {
        server.add("order", new JSONObject().put("order_number", "ORD-1").put("order_name", "Ani").put("order_step", "SELESAI"));
        MainActivity main = signIn();
        Fragment screen = openFromDrawer(main, "Order", "Order Selesai");
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        // an order of another step, deleted from its own screen, is not in this list
        prefs.saveString("order_uxid_delete", "order-not-listed-here");
        server.add("order", new JSONObject().put("order_number", "ORD-2").put("order_name", "Bayu").put("order_step", "SELESAI"));
        // Two pause and resume rounds follow the stored delete note; the list must reload each
        // time and end with both finished orders, including the one added to the server after the
        // screen opened.
        screen.onPause();
        screen.onResume();
        settle();
        screen.onPause();
        screen.onResume();
        settle();

        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** The step buttons of Order Masuk (0), Order Invoice (1) and Order Pengiriman (2): only those of the step are shown. */
    private static void assertStepButtons(OrderOpenActivity open, int step) {
        // Row s of the table is the button set of step s, so each button is expected to be visible
        // exactly when s equals the given step.
        int[][] buttons = {{R.id.buttonOrderTerima, R.id.buttonOrderTolak}, {R.id.buttonSimpanKePengiriman, R.id.buttonSimpanKePengirimanKredit,
                R.id.buttonSimpanKeSelesai, R.id.buttonSimpanKeSelesaiKredit}, {R.id.buttonOrderSelesai}};
        for (int s = 0; s < buttons.length; s++)
            for (int id : buttons[s]) assertEquals(open.getResources().getResourceEntryName(id), s == step, open.findViewById(id).isShown());
    }

    /** Taps a view the user can see: shown and laid out with a size. */
    private static void tap(View view) {
        // Checking the height as well as isShown fails the test on a view that is visible but
        // never laid out, which a plain performClick would still fire.
        assertTrue(view.isShown() && view.getHeight() > 0);
        view.performClick();
    }

    /** Types the value into the field of the form on top and taps its save button. */
    private static void save(int field, String value) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(value);
        save();
    }

    /** Taps the positive button (save, YA) of the form on top. */
    private static void save() {
        ((Dialog) ShadowDialog.getLatestDialog()).positiveActionPerformClick();
        settle();
    }

    /**
     * Depth-first search of a view tree that returns the first view of the type, the root
     * included, or null if none matches; it reaches the ListView inside the action sheet's window.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void customerListsTheShopsCustomers() throws Exception {
        server.add("customer", new JSONObject().put("customer_realname", "Budi Santoso").put("customer_phone", "0812555"));
        MainActivity main = signIn();

        Fragment screen = openFromDrawer(main, "Kontak", "Customer");

        assertTrue(screen instanceof FragmentCustomer);
        View row = row((RecyclerView) screen.getView().findViewById(R.id.recyclerView), 0);
        assertEquals("Budi Santoso", text(row, R.id.txtName));
        assertEquals("0812555", text(row, R.id.txtPhone));
    }
}
