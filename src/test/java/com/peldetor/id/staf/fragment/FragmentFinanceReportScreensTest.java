package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;

import org.json.JSONObject;
import org.junit.Test;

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
        assertEquals("55.000", text(screen.getView(), R.id.txtCashflowBalance));
        assertEquals(2, ((RecyclerView) screen.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void monthlyProductReportTotalsEachProductsSales() throws Exception {
        String gula = server.addProduct("GOODS", "G01", "Gula", 10000, 12000, 50).getString("product_uxid");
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
        assertEquals("36.000", text(row, R.id.txtTotal));
    }
}
