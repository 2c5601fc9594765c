/*
 * Tests of the Keuangan and Laporan screens opened from the drawer. They cover the cashflow
 * screen's totals, the monthly product report's sums over sale cart records, and the payment,
 * history and set-paid actions of three debt screens. Records are seeded on the fake server before
 * sign-in. The debt test reaches each action through the action sheet of a list row, and reaches
 * each form by a view id it holds.
 */
package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.myutils.StringFunc;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Keuangan and Laporan screens opened from the drawer. */
public class FragmentFinanceReportScreensTest extends DrawerTestBase {

    @Test
    public void arusUangShowsTheCashflowsWithTheirTotals() throws Exception {
        server.add("cashflow", new JSONObject().put("cashflow_cashbox_name", "KAS").put("cashflow_flow", "IN").put("cashflow_in", 75000).put("cashflow_value", 75000).put("cashflow_detail", "Modal"));
        server.add("cashflow", new JSONObject().put("cashflow_cashbox_name", "KAS").put("cashflow_flow", "OUT").put("cashflow_out", 20000).put("cashflow_value", 20000).put("cashflow_detail", "Listrik"));
        MainActivity main = signIn();

        Fragment screen = openFromDrawer(main, "Keuangan", "Arus Uang");

        assertTrue(screen instanceof FragmentCashflow);
        assertEquals("75.000", text(screen.getView(), R.id.txtCashflowIn));
        assertEquals("20.000", text(screen.getView(), R.id.txtCashflowOut));
        // The balance is 75.000 in minus 20.000 out, giving 55.000, and both flows are listed.
        assertEquals("55.000", text(screen.getView(), R.id.txtCashflowBalance));
        assertEquals(2, ((RecyclerView) screen.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void monthlyProductReportTotalsEachProductsSales() throws Exception {
        String gula = server.addProduct("GOODS", "G01", "Gula", 10000, 12000, 50).getString("product_uxid");
        // Two SELL cart records for the same product, with amounts 1 and 2; each has a sale total
        // of 12000 times the amount and a profit of 2000 times the amount.
        for (int amount = 1; amount <= 2; amount++)
            server.add("cart", new JSONObject().put("cart_type", "SELL").put("cart_status", "OK").put("cart_product_uxid", gula)
                    .put("cart_product_name", "Gula").put("cart_amount", amount).put("cart_sale_total", 12000 * amount).put("cart_profit", 2000 * amount));
        MainActivity main = signIn();

        Fragment screen = openFromDrawer(main, "Laporan", "Produk Bulanan");

        assertTrue(screen instanceof FragmentProductSellMonth);
        ListView list = screen.getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Gula", text(row, R.id.txtName));
        assertEquals("3", text(row, R.id.txtAmount));
        assertEquals("6.000", text(row, R.id.txtProfit));
        // The report sums the two carts into one row: amount 1 plus 2 gives 3, profit 2.000 plus
        // 4.000 gives 6.000, and total 12.000 plus 24.000 gives 36.000.
        assertEquals("36.000", text(row, R.id.txtTotal));
    }

    /** The latest dialog on screen that holds a view with this id. */
    private static Dialog shown(int id) {
        // The loop keeps overwriting found, so among the showing dialogs that hold the id the one
        // seen last wins; the result is null when none holds it.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        return found;
    }

    /** Taps the first row of the screen's list, then the item of its action sheet with this title. */
    private static void rowSheet(Fragment screen, String title) {
        row((RecyclerView) screen.getView().findViewById(R.id.recyclerView), 0).findViewById(R.id.card).performClick();
        // The sheet is reached by position: the first child of the dialog's content holds the
        // sheet, and the sheet's last child is the item list.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ListView items = (ListView) sheet.getChildAt(sheet.getChildCount() - 1);
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals(title)) {
                // Items are matched by their toString text, and the loop returns after the first
                // match, so fail runs only when no item has the title.
                items.performItemClick(null, i, i);
                settle();
                return;
            }
        fail("no sheet item " + title);
    }

    @Test
    public void debtSaleAndPurchasePaidFromTheirRowsWithTheirHistory() throws Exception {
        server.add("debt", new JSONObject().put("debt_contact_realname", "Andi").put("debt_value", 100000).put("debt_payment_pending", 100000));
        // One pending debt of 100000 plus a pending SELL and a pending BUY transaction of 100000
        // each give every screen in the loop a first row to pay from.
        for (String type : new String[] {"SELL", "BUY"})
            server.add("transaction", new JSONObject().put("transaction_type", type).put("transaction_status", "OK").put("transaction_payment_type", "PENDING")
                    .put("transaction_number", type + "1").put("transaction_total", 100000).put("transaction_payment_pending", 100000));
        MainActivity main = signIn();

        for (String item : new String[] {"Hutang Umum", "Piutang Penjualan", "Hutang Pembelian"}) {
            Fragment screen = openFromDrawer(main, "Keuangan", item);
            rowSheet(screen, "Payment");
            // The payment form is picked from the shown dialogs by its value field rather than
            // taken as the latest dialog.
            com.norritec.mymaterial.app.Dialog form = (com.norritec.mymaterial.app.Dialog) shown(R.id.edtPaymentValue);
            ((EditText) form.findViewById(R.id.edtPaymentValue)).setText("40000");
            form.positiveActionPerformClick();
            settle();
            // The 100.000 pending less the 40.000 payment leaves 60.000 on the row; the message
            // names the screen that failed.
            assertEquals(item, StringFunc.toRupiah(60000), text(row((RecyclerView) screen.getView().findViewById(R.id.recyclerView), 0), R.id.txtValue));

            rowSheet(screen, "History");
            // One payment was made, so the history lists exactly one entry.
            assertEquals(item, 1, ((ListView) shown(R.id.listView).findViewById(R.id.listView)).getCount());
            // set LUNAS, the row leaves the page's total
            assertEquals(item, StringFunc.toRupiah(60000), text(screen.getView(), R.id.txtTotal));
            rowSheet(screen, "Set Lunas");
            ((com.norritec.mymaterial.app.Dialog) ShadowDialog.getLatestDialog()).positiveActionPerformClick();
            settle();
            assertEquals(item, StringFunc.toRupiah(0), text(screen.getView(), R.id.txtTotal));
            // the drawer's group stays open: tapped again it closes, for the next screen's way in
            ExpandableListView nav = main.findViewById(R.id.navList);
            nav.performItemClick(row(nav, "Keuangan"), position(nav, "Keuangan"), 0);
        }
    }
}
