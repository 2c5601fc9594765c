/*
 * Robolectric tests that drive the offline sale against the fake server from ServerTestBase. Each
 * test seeds products, customers or staff on the server, signs in, and then works the
 * SellOfflineActivity. buyEachProductOffline is the shared path: it waits for the master data,
 * buys every grid product through two dialogs, and opens the cart. dialog() always returns the
 * newest dialog, so each step acts on whatever dialog the previous click opened.
 */
package com.peldetor.id.staf.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.activity.SellOfflineActivity;
import com.peldetor.id.staf.database.AppDataSource;
import com.peldetor.id.staf.fragment.FragmentEtalaseOfflineGrid;
import com.peldetor.id.staf.model.Transaction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The offline sale: master data downloaded, products picked on the offline grid, paid in cash, uploaded. */
public class SellOfflineTest extends ServerTestBase {

    /**
     * Advances the paused main looper's clock by ms and runs the tasks posted within that window.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the most recently shown dialog cast to the library Dialog, or null when no dialog
     * has been shown yet.
     */
    private static Dialog dialog() {
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the offline etalase once its database is downloaded, buys each of its products once, then opens the cart. */
    private SellOfflineActivity buyEachProductOffline(MainActivity main, int products) {
        main.openNav(FragmentEtalaseOfflineGrid.class.getName());
        // Gives the fragment time to start its download before the wait polls the preference flag
        // that marks the download as finished.
        idleFor(1500);
        waitUntil(() -> prefs.getBoolean("database_complete_download", false));
        settle();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Waits for exactly the given count, so the caller must pass the number of products seeded
        // on the server.
        waitUntil(() -> grid.getAdapter().getItemCount() == products);
        for (int i = 0; i < products; i++) {
            // Clicking the image opens the product detail dialog. The two confirmations below work
            // because the second dialog() call picks up the amount dialog that the first click
            // opened.
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image).performClick();
            dialog().positiveActionPerformClick(); // product detail: BELI
            dialog().positiveActionPerformClick(); // amount: SIMPAN
            settle();
        }
        shadowOf(main).clickMenuItem(R.id.menu_cart);
        // Takes the intent that the cart menu item started and builds the activity from it, so the
        // activity receives the same extras.
        SellOfflineActivity sell = Robolectric.buildActivity(SellOfflineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return sell;
    }

    @Test
    public void offlineSaleIsPaidInCashStoredAndUploaded() throws Exception {
        server.addProduct("GOODS", "K1", "Kopi", 5000, 8000, 10);
        server.addProduct("GOODS", "T1", "Teh", 3000, 5000, 10);
        server.add("customer", new JSONObject(Map.of("customer_realname", "Budi")));
        server.setPaid(true);
        MainActivity main = signIn();
        settle();

        SellOfflineActivity sell = buyEachProductOffline(main, 2);
        // The total is the sum of the fifth addProduct argument for each product: 8000 + 5000 =
        // 13000, shown with dot grouping.
        assertEquals("13.000", text(sell, R.id.txtTransactionTotal));

        sell.findViewById(R.id.buttonCustomer).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 1 selects a customer and opens the customer list dialog.
        popup.getMenu().performIdentifierAction(1, 0); // Pilih Customer
        Dialog customers = dialog();
        android.widget.ListView list = customers.findViewById(R.id.listView);
        // The list fills asynchronously, so the test waits for the single seeded customer.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("Budi", text(sell, R.id.txtTransactionCustomerRealname));

        sell.findViewById(R.id.buttonPay).performClick();
        dialog().positiveActionPerformClick(); // cash: SIMPAN
        dialog().positiveActionPerformClick(); // change: SELESAI
        // The upload runs in the background, so the test polls the server until the transaction
        // arrives.
        waitUntil(() -> server.records("transaction").length() == 1);
        settle();

        JSONObject uploaded = server.records("transaction").getJSONObject(0);
        assertEquals("Budi", uploaded.getString("transaction_customer_realname"));
        assertEquals(13000, uploaded.getDouble("transaction_total"), 0.001);
        // The server holds one cart record for each product bought.
        assertEquals(2, server.records("cart").length());

        // the sale stays in the local database, paid, and marked as uploaded (step "1")
        AppDataSource local = new AppDataSource(sell);
        local.open();
        // Looks up the local sale by the uxid the server received, which ties the stored row to
        // the uploaded one.
        Transaction stored = local.transactionInfoByUxid(uploaded.getString("transaction_uxid"));
        int lines = local.cartListAllByTransactionUxid(stored.getUxid()).size();
        // The database is closed before the assertions so that a failing assert cannot leave it
        // open.
        local.close();
        assertEquals("OK", stored.getStatus());
        assertEquals("PAID", stored.getPaymentStatus());
        assertEquals("1", stored.getStep());
        assertEquals(2, lines);
    }

    @Test
    public void saleWithoutItemsIsRefused() {
        server.setPaid(true);
        MainActivity main = signIn();
        settle();
        main.openNav(FragmentEtalaseOfflineGrid.class.getName());
        settle();
        shadowOf(main).clickMenuItem(R.id.menu_cart);
        SellOfflineActivity sell = Robolectric.buildActivity(SellOfflineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();

        // With an empty cart the pay button is hidden, and saving to the queue only shows a toast.
        assertEquals(View.GONE, sell.findViewById(R.id.buttonPay).getVisibility());
        sell.findViewById(R.id.buttonSave).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0); // Simpan ke Antrian
        assertEquals("Belum ada daftar belanja", ShadowToast.getTextOfLatestToast());
        // Null means no dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageDownOpensNoCashPaymentForAStaffWithoutTheSellRole() {
        server.addProduct("GOODS", "K1", "Kopi", 5000, 8000, 10);
        server.setPaid(true);
        // This staff member has only the data_product role.
        server.addStaff("gudang", "gudang1", "data_product");
        MainActivity main = signIn("gudang", "gudang1");
        settle();
        SellOfflineActivity sell = buyEachProductOffline(main, 1);
        assertEquals("8.000", text(sell, R.id.txtTransactionTotal));
        assertEquals(View.GONE, sell.findViewById(R.id.buttonPay).getVisibility());
        // Remembers the newest dialog, which here is the last amount dialog, so the test can later
        // check that no new one appeared.
        Dialog before = dialog();

        sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        settle();
        // The same instance means page-down opened no cash payment dialog.
        assertSame(before, dialog());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void digitalReceiptShowsAWrappingProductNameWhole() {
        server.addProduct("GOODS", "K1", "Kopi Susu Gula Aren Dengan Krim Keju Dan Es Batu Ukuran Jumbo", 5000, 8000, 10);
        server.setPaid(true);
        MainActivity main = signIn();
        settle();
        SellOfflineActivity sell = buyEachProductOffline(main, 1);

        sell.findViewById(R.id.buttonShare).performClick();
        // Menu item id 5 opens the digital receipt dialog.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(5, 0); // Nota Digital
        settle();
        android.widget.ListView list = dialog().findViewById(R.id.listView);
        View name = list.getChildAt(0).findViewById(R.id.txtName);
        assertTrue(((android.widget.TextView) name).getLineCount() > 1);
        // the one row, its name on two lines, lies wholly inside the list
        assertEquals(1, list.getChildCount());
        // The row's bottom must fit within the list height, so the wrapped name is not clipped.
        assertTrue(list.getChildAt(0).getBottom() <= list.getHeight());
    }
}
