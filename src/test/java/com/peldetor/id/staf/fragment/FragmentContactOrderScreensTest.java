package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;

import org.json.JSONObject;
import org.junit.Test;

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
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Ani", text(row, R.id.txtName));
        assertEquals("ORD-7", text(row, R.id.txtDetail));
        assertEquals("45.000", text(row, R.id.txtTotal));
        assertEquals("MENUNGGU", text(row, R.id.txtStep));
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
