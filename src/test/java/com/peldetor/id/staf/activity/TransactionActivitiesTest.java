/*
 * Drives the transaction screens end to end against the test server. Each test seeds three
 * products, signs in, and opens a screen through the main activity's drawer. It then fills the
 * cart with two searched products and one scanned code, pays or saves, and checks the stored
 * records. The helpers act on whatever dialog is on top, found through Robolectric's list of shown
 * dialogs, so each step must leave the expected dialog showing for the next one. Results are read
 * back from the server's records: the last transaction with status OK, its carts matched by uxid,
 * member points and product stock.
 */
package com.peldetor.id.staf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.controller.TransactionBuyShippingCostForm;
import com.peldetor.id.staf.model.Transaction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class TransactionActivitiesTest extends ServerTestBase {

    @Test
    public void purchaseAddsTwoSearchedProductsAndAScannedOneAndIsPaidInCash() throws Exception {
        Activity buy = open(BuyActivity.class);
        addThreeProducts(buy);
        // A1, B2 and C3 are seeded with a first price of 1000, 2000 and 500, so buying one of each
        // totals 3500, shown as 3.500.
        assertEquals("3.500", text(buy, R.id.txtTransactionTotal));
        payInCash(buy);
        assertFinished("BUY", 3500);
        // C3 starts with 10 in stock and the purchase adds the one scanned unit, giving 11.
        assertEquals(11, stock("C3"));
    }

    @Test
    public void purchaseReturnAddsProductsAndIsPaidInCash() throws Exception {
        Activity rbuy = open(RbuyActivity.class);
        addThreeProducts(rbuy);
        assertEquals("3.500", text(rbuy, R.id.txtTransactionTotal));
        payInCash(rbuy);
        assertFinished("RBUY", 3500);
        // A purchase return takes the unit back out of stock: 10 − 1 = 9.
        assertEquals(9, stock("C3"));
    }

    @Test
    public void salesReturnAddsProductsAndIsPaidInCash() throws Exception {
        Activity rsell = open(RsellActivity.class);
        addThreeProducts(rsell);
        // Sales returns use the second seeded price: 1500 + 2500 + 800 = 4800.
        assertEquals("4.800", text(rsell, R.id.txtTransactionTotal));
        payInCash(rsell);
        assertFinished("RSELL", 4800);
        assertEquals(11, stock("C3"));
    }

    @Test
    public void mutationInAddsProductsAndIsSaved() throws Exception {
        Activity msi = open(MsiActivity.class);
        addThreeProducts(msi);
        // All three added lines must be listed before saving; assertFinished later expects exactly
        // three carts for the transaction.
        assertEquals(3, ((ListView) msi.findViewById(R.id.listView)).getCount());
        assertEquals("BATAL", text(msi, R.id.buttonClose));
        saveMutation(msi);
        assertFinished("MSI", 3500);
        assertEquals(11, stock("C3"));
    }

    @Test
    public void mutationOutAddsProductsAndIsSaved() throws Exception {
        Activity mso = open(MsoActivity.class);
        addThreeProducts(mso);
        assertEquals(3, ((ListView) mso.findViewById(R.id.listView)).getCount());
        assertEquals("BATAL", text(mso, R.id.buttonClose));
        saveMutation(mso);
        assertFinished("MSO", 3500);
        // Mutation out lowers stock, 10 − 1 = 9, where mutation in raised it to 11.
        assertEquals(9, stock("C3"));
    }

    @Test
    public void pointExchangeIsPaidWithTheMembersPointsAndRefusedBeyondThem() throws Exception {
        // Two members are seeded: Mira's 4000 points fall short of the 4800 total, while Budi's
        // 5000 cover it.
        server.add("usr", new JSONObject().put("usr_realname", "Mira").put("point_value", 4000));
        server.add("usr", new JSONObject().put("usr_realname", "Budi").put("point_value", 5000));
        Activity point = open(PointActivity.class, "POINT");
        addThreeProducts(point);
        assertEquals("4.800", text(point, R.id.txtTransactionTotal));
        // With no member chosen yet, the pay button opens the member picker, which is why a name
        // is picked right after.
        point.findViewById(R.id.buttonPay).performClick();
        settle();
        pickInOpenModal("Mira");
        assertEquals("Mira", text(point, R.id.txtTransactionCustomerRealname));

        // 4.800 points from a member holding 4.000: refused, the pay form stays open.
        point.findViewById(R.id.buttonPay).performClick();
        settle();
        saveForm();
        assertEquals("Poin member tidak cukup", ShadowToast.getTextOfLatestToast());
        // The refused pay form is still showing; it is found by a view it holds and closed before
        // another member is chosen.
        dialog(R.id.buttonCalendar).dismiss();

        popup(point, R.id.buttonCustomer, "Pilih Member");
        pickInOpenModal("Budi");
        payInCash(point);
        assertFinished("POINT", 4800);
        assertEquals(9, stock("C3"));
        assertEquals(4000, points("Mira"));
        // Only Budi is charged, 5000 − 4800 = 200, while Mira's refused attempt leaves her 4000
        // untouched.
        assertEquals(200, points("Budi"));
    }

    /** A shipping cost the server fails to save is reported, and the purchase keeps its earlier cost. */
    @Test
    public void shippingCostThatFailsToSaveIsReportedAndNotKept() {
        // A plain activity hosts the form, so no transaction screen or sign-in is involved.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A base path the server does not serve, so the update is answered 404.
        prefs.saveString("protocolHost", prefs.getString("protocolHost", "") + "staf_api/");
        Transaction purchase = new Transaction();
        purchase.setShippingCost(5000);

        // The callback is left empty; the outcome is read only from the purchase object and the
        // toast.
        new TransactionBuyShippingCostForm(activity).edit(purchase, (transaction, carts) -> { });
        com.norritec.mymaterial.app.Dialog form = (com.norritec.mymaterial.app.Dialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edtTransactionShippingCost)).setText("8000");
        form.positiveActionPerformClick();

        waitUntil(() -> "Koneksi gagal, silahkan coba beberapa saat lagi".equals(ShadowToast.getTextOfLatestToast()));
        // The typed 8000 is not applied because the save failed, so the earlier 5000 remains.
        assertEquals(5000, purchase.getShippingCost(), 0.001);
    }

    // ---- helpers ----

    private Activity open(Class<? extends Activity> cls) {
        // Every screen except the point exchange works on products of type GOODS.
        return open(cls, "GOODS");
    }

    /** Seeds three products of the type, signs in and opens the screen from the drawer as the program does. */
    private Activity open(Class<? extends Activity> cls, String type) {
        server.addProduct(type, "A1", "Apel", 1000, 1500, 10);
        server.addProduct(type, "B2", "Beras", 2000, 2500, 10);
        server.addProduct(type, "C3", "Cabai", 500, 800, 10);
        MainActivity main = signIn();
        settle();
        // The screen is not built directly. The drawer must start it, and the started intent is
        // checked and then reused, so the activity gets whatever the drawer put in it.
        main.openNav(cls.getName());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** Two products picked in the product modal (each saved in the line form that follows) and one scanned by code. */
    private void addThreeProducts(Activity a) {
        popup(a, R.id.buttonCart, "Pilih Produk");
        pickInOpenModal("Apel");
        saveForm();
        pickInOpenModal("Beras");
        saveForm();
        // After the second pick the product modal is still open; it is closed before the scan so
        // that the scan dialog becomes the newest one.
        dialog(R.id.edtSearch).dismiss();
        typeBarcode(a, "C3");
    }

    /** The pay button, the cash form's SIMPAN and the change form's SELESAI, which closes the transaction. */
    private static void payInCash(Activity a) {
        a.findViewById(R.id.buttonPay).performClick();
        settle();
        saveForm();
        saveForm();
    }

    /**
     * Mutations have no payment step: the quick-save button opens a single form whose positive
     * action stores the transaction.
     */
    private static void saveMutation(Activity a) {
        a.findViewById(R.id.buttonQsave).performClick();
        settle();
        saveForm();
    }

    private void assertFinished(String type, double total) {
        JSONArray all = server.records("transaction");
        JSONObject done = null;
        // Every record with status OK is visited and the last one in the array is kept, so with
        // several finished transactions the last listed is checked.
        for (int i = 0; i < all.length(); i++)
            if (all.optJSONObject(i).optString("transaction_status").equals("OK")) done = all.optJSONObject(i);
        assertNotNull("no finished transaction", done);
        assertEquals(type, done.optString("transaction_type"));
        assertEquals(total, done.optDouble("transaction_total"), 0.001);
        // Every test adds three lines, so exactly three carts must point at the finished
        // transaction's uxid.
        assertEquals(3, countCarts(done.optString("transaction_uxid")));
    }

    /**
     * Counts the cart records whose cart_transaction_uxid matches, and returns zero when none do.
     */
    private int countCarts(String transactionUxid) {
        JSONArray carts = server.records("cart");
        int n = 0;
        for (int i = 0; i < carts.length(); i++)
            if (carts.optJSONObject(i).optString("cart_transaction_uxid").equals(transactionUxid)) n++;
        return n;
    }

    /**
     * Returns the point_value of the first usr record with this real name, and fails the test when
     * there is none.
     */
    private int points(String realname) {
        JSONArray usrs = server.records("usr");
        for (int i = 0; i < usrs.length(); i++)
            if (usrs.optJSONObject(i).optString("usr_realname").equals(realname)) return usrs.optJSONObject(i).optInt("point_value");
        throw new AssertionError("no member " + realname);
    }

    /**
     * Returns product_stock_amount of the first product with this code, and fails the test when
     * none matches.
     */
    private int stock(String code) {
        JSONArray products = server.records("product");
        for (int i = 0; i < products.length(); i++)
            if (products.optJSONObject(i).optString("product_code").equals(code)) return products.optJSONObject(i).optInt("product_stock_amount");
        throw new AssertionError("no product " + code);
    }

    /** Taps the screen's cart button and the popup entry with that title. */
    private static void popup(Activity a, int buttonId, String title) {
        a.findViewById(buttonId).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // The menu's own click listener is invoked with the item whose title matches
                // exactly. Since the button id is a parameter, the same helper serves the cart,
                // customer and report menus.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                settle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** The latest dialog on screen that holds a view with this id. */
    private static Dialog dialog(int id) {
        Dialog found = null;
        // All shown dialogs are scanned and the last match is kept, so when several showing
        // dialogs hold the id, the most recently shown one is returned.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        assertNotNull("no dialog with the view", found);
        return found;
    }

    private static void pickInOpenModal(String name) {
        Dialog d = dialog(R.id.edtSearch);
        ((EditText) d.findViewById(R.id.edtSearch)).setText(name);
        ListView list = d.findViewById(R.id.listView);
        // The search must narrow the list to exactly one row before row 0 is clicked, so the name
        // has to be unique among the listed items.
        waitUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        settle();
    }

    /** Taps the positive action of the form on top (the latest shown norritec dialog). */
    private static void saveForm() {
        com.norritec.mymaterial.app.Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof com.norritec.mymaterial.app.Dialog) top = (com.norritec.mymaterial.app.Dialog) d;
        assertNotNull("no form on screen", top);
        top.positiveActionPerformClick();
        settle();
    }

    private static EditText editText(View v) {
        // Depth-first search of the view tree that returns the first EditText it meets, or null
        // when the subtree holds none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** The cart popup's camera entry; the scanner stand-in is a dialog where the code is typed. */
    private void typeBarcode(Activity a, String code) {
        // CAMERA is granted before the camera entry is tapped, so the scan dialog is reached with
        // the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        popup(a, R.id.buttonCart, "Scan Camera Barcode");
        AlertDialog scan = (AlertDialog) ShadowDialog.getLatestDialog();
        // No field id is used; the first EditText in the dialog's decor view receives the code.
        editText(scan.getWindow().getDecorView()).setText(code);
        scan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void draftListShowsTheTextTypedWhileItsFirstSearchIsPending() throws Exception {
        // Two BUY drafts are seeded so that each search term matches exactly one of them.
        for (String name : new String[]{"Andi", "Budi"})
            server.add("transaction", new JSONObject().put("transaction_type", "BUY").put("transaction_status", "DRAFT").put("transaction_draft_name", name));
        Activity buy = open(BuyActivity.class);
        popup(buy, R.id.buttonReport, "Data Antrian");
        Dialog page = dialog(R.id.edtSearch);
        EditText search = page.findViewById(R.id.edtSearch);
        search.setText("Andi");
        // Both texts are set before settle, so the reply to the Andi search can arrive after Budi
        // was typed; only Budi's row may remain.
        search.setText("Budi"); // typed before the reply for "Andi" arrives
        settle();
        ListView list = page.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("Budi", ((com.peldetor.id.staf.model.Transaction) list.getItemAtPosition(0)).getDraftName());
    }
}
