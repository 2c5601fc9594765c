/*
 * Exercises SellActivity, opened from the drawer after sign-in. Products come from the picker
 * dialog and from codes typed like a scanner. The test edits amounts, applies a discount, pays in
 * cash and reopens the sale from the history. It also covers refused payments: an empty cart, and
 * a service plan not marked paid. The helpers pick popup items by title, find the first ListView
 * in a dialog, click list rows with their adapter's ids, and type keys followed by settle. Totals
 * are read from the activity's mTransaction and mCartList, which the assertions depend on.
 */
package com.peldetor.id.staf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.model.Product;
import com.peldetor.id.staf.model.Transaction;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The online sale screen against the server stand-in, opened from the drawer as the program does. */
public class SellActivityTest extends ServerTestBase {

    private SellActivity openSell() {
        MainActivity main = signIn();
        settle();
        // Opening the sale screen from the drawer starts an activity instead of showing a
        // fragment, so it is built from the next started intent.
        main.openNav(SellActivity.class.getName());
        Intent intent = shadowOf(main).getNextStartedActivity();
        SellActivity sell = Robolectric.buildActivity(SellActivity.class, intent).setup().get();
        settle();
        return sell;
    }

    /** Picks the item of the latest MyPopup by its title. */
    private static void popup(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
                menu.getMenu().performIdentifierAction(menu.getMenu().getItem(i).getItemId(), 0);
                return;
            }
        throw new AssertionError("no popup item " + title);
    }

    private static Dialog dialog() {
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static void click(AdapterView<?> list, int pos) {
        // The row's id is taken from the adapter, so listeners that read the id get the real one.
        list.performItemClick(list, pos, list.getAdapter().getItemId(pos));
    }

    private static void type(SellActivity sell, int... keyCodes) {
        for (int k : keyCodes) {
            sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
            sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
        }
        // settle runs after the whole sequence, so the server answer for a code ending in Enter
        // arrives before the method returns.
        settle();
    }

    private static double total(SellActivity sell) {
        return sell.mTransaction.getTotal();
    }

    @Test
    public void saleIsPaidInCashWithChangeAndFoundInTheHistory() throws Exception {
        server.setPaid(true);
        server.addProduct("GOODS", "111", "Kopi", 6000, 10000, 20);
        JSONObject teh = server.addProduct("GOODS", "222", "Teh", 5000, 8000, 20);
        SellActivity sell = openSell();
        // A new sale shows REFRESH on this button; an opened finished sale shows TUTUP, as checked
        // at the end.
        assertEquals("REFRESH", text(sell, R.id.buttonClose));

        // Kopi from the product picker; its quick edit opens and is left as it is.
        sell.findViewById(R.id.buttonCart).performClick();
        popup("Pilih Produk");
        Dialog picker = dialog();
        ListView products = list(picker.getWindow().getDecorView());
        waitUntil(() -> products.getAdapter().getCount() == 2);
        // The picker's order is not assumed, so Kopi's position is looked up.
        int kopi = ((Product) products.getAdapter().getItem(0)).getName().equals("Kopi") ? 0 : 1;
        click(products, kopi);
        waitUntil(() -> sell.mCartList.size() == 1);
        assertTrue(dialog().findViewById(R.id.edtCartAmount) != null);
        // Cancelling the quick edit leaves Kopi at an amount of 1.
        dialog().cancel();

        // Teh by its code typed on a hardware scanner.
        type(sell, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER);
        waitUntil(() -> sell.mCartList.size() == 2);
        assertEquals(teh.getString("product_uxid"), sell.mCartList.get(1).getProductUxid());
        // 18000 is one Kopi at 10000 plus one Teh at 8000.
        assertEquals(18000, total(sell), 0.001);

        // Kopi's amount to 3 through the cart sheet's edit.
        click((ListView) sell.findViewById(R.id.listView), 0);
        ListView sheet = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The first entry of the cart line's sheet opens the amount form.
        click(sheet, 0);
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.edtCartAmount)).setText("3");
        edit.positiveActionPerformClick();
        // 3 × 10000 + 8000 = 38000.
        waitUntil(() -> total(sell) == 38000);
        assertEquals(3, sell.mCartList.get(0).getAmount(), 0.001);

        // 10% off the sale.
        sell.findViewById(R.id.buttonCart).performClick();
        popup("Diskon");
        Dialog discount = dialog();
        ((EditText) discount.findViewById(R.id.edtTransactionDiscountValue)).setText("10");
        discount.positiveActionPerformClick();
        // 10% of 38000 is 3800, leaving 34200.
        waitUntil(() -> total(sell) == 34200);
        assertEquals("34.200", text(sell, R.id.txtTransactionTotal));

        // Paid with 50.000: the change form shows 15.800 back and finishing starts a new sale.
        assertEquals(View.VISIBLE, sell.findViewById(R.id.buttonPay).getVisibility());
        sell.findViewById(R.id.buttonPay).performClick();
        Dialog pay = dialog();
        ((EditText) pay.findViewById(R.id.edtTransactionCashPay)).setText("50000");
        pay.positiveActionPerformClick();
        // The change form is the next mymaterial Dialog after the payment form, recognised by its
        // info value view.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Dialog && dialog() != pay
                && dialog().findViewById(R.id.txtValueInfo) != null);
        Dialog change = dialog();
        assertEquals("KEMBALI", text(change.getWindow().getDecorView(), R.id.txtLabelInfo));
        // 50000 − 34200 = 15800 back.
        assertEquals("15.800", text(change.getWindow().getDecorView(), R.id.txtValueInfo));
        String number = sell.mTransaction.getNumber();
        change.positiveActionPerformClick();
        // A new transaction number marks the start of the new sale after the change form is
        // closed.
        waitUntil(() -> !sell.mTransaction.getNumber().equals(number));
        assertEquals(0, sell.mCartList.size());

        // The paid sale is in the sales history and opens there as done.
        sell.findViewById(R.id.buttonReport).performClick();
        popup("Data Transaksi");
        ListView history = list(dialog().getWindow().getDecorView());
        waitUntil(() -> history.getAdapter().getCount() == 1);
        Transaction done = (Transaction) history.getAdapter().getItem(0);
        assertEquals(number, done.getNumber());
        assertEquals(34200, done.getTotal(), 0.001);
        assertEquals("OK", done.getStatus());
        click(history, 0);
        popup("Buka");
        waitUntil(() -> sell.mTransaction.getNumber().equals(number));
        assertEquals("TUTUP", text(sell, R.id.buttonClose));
        assertEquals(View.GONE, sell.findViewById(R.id.buttonPay).getVisibility());
        // Kopi was added first, so it is record 0; its stock of 20 goes down by the 3 sold.
        assertEquals(17, server.records("product").getJSONObject(0).getDouble("product_stock_amount"), 0.001);
    }

    @Test
    public void emptyCartIsNotPaid() {
        server.setPaid(true);
        SellActivity sell = openSell();
        // Any dialog opened from here on would replace this one as the latest dialog.
        Dialog before = (Dialog) ShadowDialog.getLatestDialog();

        assertEquals(View.GONE, sell.findViewById(R.id.buttonPay).getVisibility());
        sell.findViewById(R.id.buttonPay).performClick();
        // Page Down is the pay key. With an empty cart it opens nothing, just like the hidden
        // button.
        type(sell, KeyEvent.KEYCODE_PAGE_DOWN);
        assertSame(before, ShadowDialog.getLatestDialog());

        sell.findViewById(R.id.buttonSave).performClick();
        // Credit payment sits under the save button and is refused with a toast when the cart is
        // empty.
        popup("Bayar Secara Kredit");
        assertEquals("Belum ada daftar belanja", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        // No cashflow record means nothing was booked as paid.
        assertEquals(0, server.records("cashflow").length());
    }

    @Test
    public void unpaidServicePlanRefusesPayment() throws Exception {
        server.addProduct("GOODS", "111", "Kopi", 6000, 10000, 20);
        List<Object> sounds = new ArrayList<>();
        // The provider is asked once for each data source given to a MediaPlayer, so the list
        // counts the sounds that were played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { sounds.add(source); return new ShadowMediaPlayer.MediaInfo(); });
        SellActivity sell = openSell();
        type(sell, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER);
        waitUntil(() -> total(sell) == 10000);
        // A hit plays ok.mp3 and a miss error.mp3, both read from the app's assets.
        ShadowLooper.idleMainLooper(1000);
        // The code 9 matches no product, which gives the not-found toast.
        type(sell, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_ENTER);
        waitUntil(() -> "Produk tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        // Two sounds were played: one for the hit on 111 and one for the miss on 9.
        assertEquals(2, sounds.size());
        Dialog before = (Dialog) ShadowDialog.getLatestDialog();

        sell.findViewById(R.id.buttonPay).performClick();
        // The server is not set as paid here, so payment is refused with the top-up toast and no
        // dialog opens.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Silahkan Top Up Saldo"));
        assertSame(before, ShadowDialog.getLatestDialog());
        // The sale stays in the TEMP status because it was never paid.
        assertEquals("TEMP", server.records("transaction").getJSONObject(0).optString("transaction_status"));
    }

    @Test
    public void pickerShowsTheResultsOfTheTextTypedWhileItsFirstRequestIsPending() {
        server.addProduct("GOODS", "111", "Kopi", 6000, 10000, 20);
        server.addProduct("GOODS", "222", "Teh", 5000, 8000, 20);
        server.addProduct("GOODS", "333", "Tempe", 3000, 4000, 20);
        SellActivity sell = openSell();
        sell.findViewById(R.id.buttonCart).performClick();
        popup("Pilih Produk");
        Dialog picker = dialog();
        ListView products = list(picker.getWindow().getDecorView());
        EditText search = picker.findViewById(R.id.edtSearch);

        // "teh" typed at once, before the picker's first request has been answered.
        for (int k : new int[] {KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_H}) {
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
        }
        assertEquals("teh", search.getText().toString());
        // The list can settle on one row only if the answer for "teh" is the one shown, rather
        // than the first request's full list of three.
        waitUntil(() -> products.getAdapter().getCount() == 1);
        // settle lets any late answer arrive, and the checks below prove that it did not replace
        // the filtered list.
        settle();
        assertEquals(1, products.getAdapter().getCount());
        assertEquals("Teh", ((Product) products.getAdapter().getItem(0)).getName());
    }
}
