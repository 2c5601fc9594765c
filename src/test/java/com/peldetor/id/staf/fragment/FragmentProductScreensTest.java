/*
 * These tests sign in against a stub server, open screens from the navigation drawer and check
 * what each screen lists or writes back. Each test seeds the server's records before signing in.
 * After every click, key event or text change, the test calls settle before it asserts on views or
 * server records. Some tests go on to a second activity or a dialog; they pick up the started
 * intent or the latest shown dialog and drive it in the same way.
 */
package com.peldetor.id.staf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.activity.SellActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's groups and the Produk, Stok and Etalase screens opened from it. */
public class FragmentProductScreensTest extends DrawerTestBase {

    @Test
    public void clickingADrawerGroupShowsItsItems() {
        MainActivity main = signIn();
        ExpandableListView navList = main.findViewById(R.id.navList);
        // The row count is taken while every group is collapsed, so the later assertion measures
        // only what the click adds.
        int rows = navList.getCount();

        navList.performItemClick(row(navList, "Stok"), position(navList, "Stok"), 0);
        settle();

        // Expanding Stok adds exactly five child rows right under it, with Stock Opname first at
        // stok + 1 and Mutasi last at stok + 5.
        assertEquals(rows + 5, navList.getCount());
        int stok = position(navList, "Stok");
        assertEquals(stok + 1, position(navList, "Stock Opname"));
        assertEquals(stok + 5, position(navList, "Mutasi"));
        assertEquals("Riwayat Stok", text(row(navList, "Riwayat Stok"), R.id.expandedListItem));
        // Clicking a group header only expands it and opens no screen, so the content area must
        // not hold the Mutasi fragment that is listed last.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentMutasi);
    }

    @Test
    public void produkBarangListsTheServersGoods() throws Exception {
        server.addProduct("GOODS", "G01", "Gula Pasir", 12000, 14500, 20);
        MainActivity main = signIn();

        Fragment screen = openFromDrawer(main, "Produk", "Produk Barang");

        assertTrue(screen instanceof FragmentProductGoods);
        assertEquals("Produk Barang", main.getSupportActionBar().getTitle().toString());
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Gula Pasir", text(row, R.id.txtName));
        assertEquals("G01", text(row, R.id.txtCode));
        // The fourth argument, 14500, is the price shown here, formatted with a dot as the
        // thousands separator.
        assertEquals("14.500", text(row, R.id.txtSalePrice));
    }

    @Test
    public void stockOpnameShowsEachGoodsStockInOutAndLeft() throws Exception {
        server.add("product", new JSONObject().put("product_type", "GOODS").put("product_code", "B01").put("product_name", "Beras")
                .put("product_unit", "kg").put("product_stock_in", 50).put("product_stock_out", 12));
        MainActivity main = signIn();

        Fragment screen = openFromDrawer(main, "Stok", "Stock Opname");

        assertTrue(screen instanceof FragmentProductStockChecker);
        View row = row((RecyclerView) screen.getView().findViewById(R.id.recyclerView), 0);
        assertEquals("Beras", text(row, R.id.txtName));
        assertEquals("50", text(row, R.id.txtIn));
        assertEquals("12", text(row, R.id.txtOut));
        // The seeded record carries stock in and out but no amount, so the row shows the
        // remainder: 50 in minus 12 out is 38.
        assertEquals("38", text(row, R.id.txtAmount));
    }

    @Test
    public void etalaseShowsProductsForSaleWithTheirPromoPrice() throws Exception {
        server.add("product", new JSONObject().put("product_type", "GOODS").put("product_code", "K01").put("product_name", "Kopi")
                .put("product_unit", "pcs").put("product_sale_price", 20000).put("product_discount_type", "PERCENTAGE").put("product_discount_value", 10));
        MainActivity main = signIn();

        Fragment screen = openFromDrawer(main, "Etalase", "Etalase Online");

        assertTrue(screen instanceof FragmentEtalaseGrid);
        View cell = row((RecyclerView) screen.getView().findViewById(R.id.recyclerView), 0);
        assertEquals("Kopi", text(cell, R.id.name));
        // A PERCENTAGE discount of 10 on 20000 takes off 2000, so the cell shows 18.000, keeps the
        // full price in priceBeforeDiscount and shows the rate as "10%".
        assertEquals("18.000", text(cell, R.id.price));
        assertEquals("20.000", text(cell, R.id.priceBeforeDiscount));
        assertEquals("10%", text(cell, R.id.discount));
    }

    @Test
    public void serviceAddedAndEditedOnProdukJasaIsSold() throws Exception {
        server.setPaid(true);
        MainActivity main = signIn();
        Fragment screen = openFromDrawer(main, "Produk", "Produk Jasa");
        assertEquals("Produk Jasa", main.getSupportActionBar().getTitle().toString());

        // Added from the menu, then its price changed from its row.
        shadowOf(main).clickMenuItem(R.id.menu_add);
        // The menu click shows the add form, which is the latest dialog at this point.
        Dialog add = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtProductName)).setText("Cuci Motor");
        ((EditText) add.findViewById(R.id.edtProductCode)).setText("J01");
        ((EditText) add.findViewById(R.id.edtProductSalePrice)).setText("15000");
        add.positiveActionPerformClick();
        settle();
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row's card opens the edit form, and only the price is changed in it, so a
        // later sale at 20000 proves the edit was saved.
        row(list, 0).findViewById(R.id.card).performClick();
        Dialog edit = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtProductSalePrice)).setText("20000");
        edit.positiveActionPerformClick();
        settle();
        assertEquals("20.000", text(row(list, 0), R.id.txtPrice));

        // Sold by its code and paid in cash.
        openFromDrawer(main, "Transaksi", "Penjualan");
        // Penjualan starts SellActivity instead of swapping a fragment, so the test builds that
        // activity from the intent the drawer started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SellActivity sell = Robolectric.buildActivity(SellActivity.class, intent).setup().get();
        settle();
        // The keys go to the activity, not to a field: typing J01 and then Enter adds the service
        // by its code.
        for (int k : new int[]{KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER})
            sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
        // The total arrives asynchronously, so the test polls until it shows the edited price of
        // 20.000 rather than the first 15000.
        waitUntil(() -> "20.000".equals(text(sell, R.id.txtTransactionTotal)));
        sell.findViewById(R.id.buttonPay).performClick();
        Dialog pay = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.edtTransactionCashPay)).setText("20000");
        pay.positiveActionPerformClick();
        settle();
        // The first cart record on the server is the line just sold; its type, name and status
        // show that the service was sold and paid.
        JSONObject line = server.records("cart").getJSONObject(0);
        assertEquals("SERVICES", line.getString("cart_product_type"));
        assertEquals("Cuci Motor", line.getString("cart_product_name"));
        assertEquals("OK", line.getString("cart_status"));
    }

    @Test
    public void categoryPickedWhileSearchTextIsEnteredShowsTheSearchWithinTheCategory() throws Exception {
        server.add("category", new JSONObject().put("category_name", "Minuman"));
        server.add("product", new JSONObject().put("product_type", "GOODS").put("product_code", "K01").put("product_name", "Kopi Bubuk").put("product_category_name", "Minuman"));
        server.add("product", new JSONObject().put("product_type", "GOODS").put("product_code", "T01").put("product_name", "Teh Celup").put("product_category_name", "Minuman"));
        MainActivity main = signIn();
        Fragment screen = openFromDrawer(main, "Produk", "Produk Barang");
        ((EditText) screen.getView().findViewById(R.id.edtSearch)).setText("Kopi");
        settle();

        // Minuman picked with "Kopi" still in the box: only Minuman's Kopi is listed.
        screen.getView().findViewById(R.id.buttonCategory).performClick();
        settle();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Row 0 is Minuman, because it is the only category seeded.
        categories.performItemClick(null, 0, 0);
        settle();

        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        assertEquals("Minuman", text(screen.getView(), R.id.buttonCategory));
        // Both seeded products are in Minuman, so a single row proves the search text "Kopi" still
        // filters the category's list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Kopi Bubuk", text(row(list, 0), R.id.txtName));
    }

    @Test
    public void textEditedAfterAScanThenClearedListsEveryProductAgain() {
        server.addProduct("GOODS", "KP01", "Kopi Bubuk", 10000, 15000, 8);
        server.addProduct("GOODS", "KC01", "Kecap Manis", 8000, 11000, 5);
        MainActivity main = signIn();
        Fragment screen = openFromDrawer(main, "Etalase", "Etalase Online");
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // A keyboard-wedge scanner types KP01 and Enter: the etalase shows that product.
        for (int k : new int[]{KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER})
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
        settle();
        assertEquals(1, list.getAdapter().getItemCount());

        // The scanned text is edited, then the clear button empties the box: all products again.
        ((EditText) screen.getView().findViewById(R.id.edtSearch)).append("x");
        settle();
        screen.getView().findViewById(R.id.buttonClear).performClick();
        settle();
        // With the box empty again, both seeded products are listed, not just the last match.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
