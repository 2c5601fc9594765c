/*
 * These tests cover the stock checker and the opname screen it opens, all against a stub server.
 * find and list search a view tree depth-first for a labelled TextView or a ListView, because the
 * dialog buttons and sheets are reached by label or type, not by id. firstRow forces a layout so
 * that row views exist before they are read. count and sheet drive the form and confirmation
 * dialogs that follow a tap on a row, always ending with YA and a settle. After each step the
 * tests check the server's product and cart records, or the rows shown when a screen loads again.
 */
package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.norritec.myutils.TimeFunc;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A stock opname made from the stock checker's "Data" menu: the counted stock replaces the stored one. */
public class FragmentProductStockOpnameTest extends ServerTestBase {

    /**
     * A TextView matches only when its whole text equals the label. Children are searched in order
     * and the first match wins. The result is null when nothing matches, and callers click it
     * without checking.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View firstRow(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // RecyclerView binds no rows until it is measured and laid out. Forcing a 480 by 800
        // layout makes the holder at position 0 exist, because findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void countedStockSavedFromTheOpnameListChangesTheProductsStock() throws Exception {
        server.addProduct("GOODS", "GL01", "Gula Pasir", 12000, 14000, 10);
        MainActivity main = signIn();
        main.openNav(FragmentProductStockChecker.class.getName());
        settle();

        // The Data menu on the checker replaces the content with the opname fragment, which the
        // next lines look up in R.id.content.
        shadowOf(main).clickMenuItem(R.id.menu_data);
        settle();
        Fragment opname = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(opname instanceof FragmentProductStockOpname);
        assertEquals("10", text(firstRow(opname), R.id.txtAmount));

        // 10 in store, 7 counted: SIMPAN asks for confirmation, YA posts the difference.
        Dialog form = count(opname, "7");
        JSONObject product = server.records("product").getJSONObject(0);
        assertEquals(7, product.getDouble("product_stock_amount"), 0.001);
        // A count below the stored stock records the gap as stock out (10 − 7 = 3) and leaves 7 as
        // the amount. The sale path shows up as a cart record of type STOCK_OPNAME.
        assertEquals(3, product.getDouble("product_stock_out"), 0.001);
        assertEquals("STOCK_OPNAME", server.records("cart").getJSONObject(0).getString("cart_type"));
        // The form is returned from count so the test can check that it is closed after YA.
        assertFalse(form.isShowing());
        assertEquals("7", text(firstRow(opname), R.id.txtAmount));

        // Counted above the reloaded 7: the difference goes to the add side.
        count(opname, "12");
        product = server.records("product").getJSONObject(0);
        assertEquals(12, product.getDouble("product_stock_amount"), 0.001);
        // Counting 12 against the stored 7 adds the 5 to stock in, 10 + 5 = 15. With 3 out, that
        // leaves the 12 amount.
        assertEquals(15, product.getDouble("product_stock_in"), 0.001);
        assertEquals("12", text(firstRow(opname), R.id.txtAmount));
    }

    @Test
    public void checkedProductIsGoneOnTheNextLoadUntilTheReloadMenu() throws Exception {
        server.addProduct("GOODS", "GL01", "Gula Pasir", 12000, 14000, 10);
        server.addProduct("GOODS", "KP01", "Kopi", 20000, 25000, 5);
        MainActivity main = signIn();
        Fragment checker = openChecker(main);
        // The first row's name is kept so the test can later check that the product removed is the
        // one that was checked.
        String checked = text(firstRow(checker), R.id.txtName);

        // Check on the first row's sheet, YA: the product is gone, also when the screen loads again.
        sheet(firstRow(checker), 2, null);
        // The checker is opened again so the test sees a fresh load, not just the list the check
        // changed in place.
        checker = openChecker(main);
        assertEquals(1, count(checker));
        assertNotEquals(checked, text(firstRow(checker), R.id.txtName));

        // The reload menu, YA: every product is listed again.
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        // The reload menu asks for confirmation, so yes taps YA before the count is checked.
        yes();
        assertEquals(2, count(checker));

        // Set on the last row, the form, SIMPAN, YA: counted is checked, so the next page load (from
        // the shrunk row count) and the screen opened again leave it out until the reload menu.
        sheet(((RecyclerView) firstRow(checker).getParent()).findViewHolderForAdapterPosition(1).itemView, 0, "3");
        // The counted product drops out of the current list at once, before the screen is opened
        // again.
        assertEquals(1, count(checker));
        assertEquals(1, count(checker = openChecker(main)));
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        yes();
        assertEquals(2, count(checker));
    }

    @Test
    public void stockDateShowsWhenEachProductWasLastCounted() throws Exception {
        server.addProduct("GOODS", "GL01", "Gula Pasir", 12000, 14000, 10);
        server.addProduct("GOODS", "KP01", "Kopi", 20000, 25000, 5);
        server.addProduct("GOODS", "TH01", "Teh", 5000, 6000, 8);
        // Time is taken in whole seconds before signing in, as the lower bound for the timestamps
        // the counts write.
        int start = (int) (System.currentTimeMillis() / 1000);
        MainActivity main = signIn();
        Fragment checker = openChecker(main);

        // The stock checker's sheet: Check on the first product, Set (counted 7) on the next; the third is never counted.
        sheet(firstRow(checker), 2, null);
        // After Check, the first product is gone, so firstRow is now the next product and Set
        // counts that one.
        sheet(firstRow(checker), 0, "7");

        // Stok > Stock Date, newest first as the checker: the two counted show the time of their count, the other "-".
        main.openNav(FragmentProductStockDate.class.getName());
        settle();
        Fragment dates = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Called only for its layout side effect, so that every row's holder exists for the loop
        // below.
        firstRow(dates);
        for (int i = 0; i < 3; i++) {
            // The dates list is newest first, so row i matches record 2 − i. Row 2 is the first
            // product seeded, the one never counted, with timestamp 0.
            JSONObject product = server.records("product").getJSONObject(2 - i);
            int counted = product.getInt("product_sync_timestamp");
            View row = ((RecyclerView) dates.getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(i).itemView;
            assertEquals(product.getString("product_name"), text(row, R.id.txtName));
            assertTrue(i == 2 ? counted == 0 : counted >= start);
            // Counted rows show their sync timestamp formatted by TimeFunc.getDateTimeId; a never
            // counted row shows "-".
            assertEquals(i == 2 ? "-" : TimeFunc.getDateTimeId(counted), text(row, R.id.txtDate));
        }
    }

    private static Fragment openChecker(MainActivity main) {
        main.openNav(FragmentProductStockChecker.class.getName());
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static int count(Fragment fragment) {
        return ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * The sheet's items are the first ListView found in the dialog's decor view, or null if it has
     * none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * YA sits on the latest shown dialog, found by its label, and settle lets the confirmed
     * request finish.
     */
    private static void yes() {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YA").performClick();
        settle();
    }

    /** Taps a checker row and picks its sheet's item (0 Set: types the counted stock, SIMPAN; 2 Check), then YA. */
    private static void sheet(View row, int item, String counted) {
        row.findViewById(R.id.card).performClick();
        // The item index is passed as both the position and the id of the clicked row.
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, item, item);
        // Check (item 2) opens no form and is passed null; only Set has a stock field to fill.
        if (counted != null) {
            Dialog form = (Dialog) ShadowDialog.getLatestDialog();
            ((EditText) form.findViewById(R.id.edtStock)).setText(counted);
            form.positiveActionPerformClick();
        }
        yes();
    }

    /** Taps the first product, types the counted stock, SIMPAN and YA. */
    private static Dialog count(Fragment opname, String counted) {
        firstRow(opname).findViewById(R.id.card).performClick();
        Dialog form = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edtStock)).setText(counted);
        form.positiveActionPerformClick();
        // SIMPAN opens a separate confirmation dialog, so the YA button is looked up on the dialog
        // shown after it, not on the form.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YA").performClick();
        settle();
        return form;
    }
}
