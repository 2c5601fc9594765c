package com.peldetor.id.staf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.activity.SellActivity;
import com.peldetor.id.staf.activity.SellViewActivity;
import com.peldetor.id.staf.fragment.FragmentEtalaseGrid;
import com.peldetor.id.staf.model.LoginDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;

import stubs.printer.PrinterStandIn;

/** What MainActivity does with the app messages: printing, sharing, and the keys it passes on. */
public class MainActivityMessagesTest extends ServerTestBase {

    /** A finished sale of 2 Kopi Bubuk at 15.000 and 1 Gula Pasir at 14.000, opened in its view screen. */
    private SellViewActivity openSale() throws Exception {
        // server.add returns the stored record with its transaction_uxid filled in. The totals are
        // 2 × 15.000 + 1 × 14.000 = 44.000.
        JSONObject t = server.add("transaction", new JSONObject().put("transaction_type", "SELL").put("transaction_status", "OK")
                .put("transaction_number", "INV7").put("transaction_value", 44000).put("transaction_total", 44000));
        String uxid = t.getString("transaction_uxid");
        // Each cart line points to the sale through cart_transaction_uxid; without it the view
        // would show no items.
        server.add("cart", new JSONObject().put("cart_transaction_uxid", uxid).put("cart_type", "SELL").put("cart_product_name", "Kopi Bubuk")
                .put("cart_product_unit", "pcs").put("cart_amount", 2).put("cart_product_sale_price", 15000).put("cart_sale_total", 30000));
        server.add("cart", new JSONObject().put("cart_transaction_uxid", uxid).put("cart_type", "SELL").put("cart_product_name", "Gula Pasir")
                .put("cart_product_unit", "kg").put("cart_amount", 1).put("cart_product_sale_price", 14000).put("cart_sale_total", 14000));
        // The screen loads the sale by the uxid in its intent, so the field stays empty until the
        // server answers.
        SellViewActivity view = Robolectric.buildActivity(SellViewActivity.class,
                new Intent(app, SellViewActivity.class).putExtra("transaction_uxid", uxid)).setup().get();
        waitUntil(() -> text(view, R.id.txtTransactionNumber).equals("INV7"));
        return view;
    }

    /** Presses the view screen's share button and picks the popup item by its title. */
    private static void share(SellViewActivity view, String title) {
        view.findViewById(R.id.buttonShare).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The loop does not stop at the first match, so every item with this title is performed.
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title))
                menu.getMenu().performIdentifierAction(menu.getMenu().getItem(i).getItemId(), 0);
        settle();
    }

    @Test
    public void receiptPrintedFromTheSaleViewReachesThePrinterWithTheShopNameItemsAndTotal() throws Exception {
        MainActivity main = signIn();
        settle();
        // The shop puts its name at the head of its receipts; the form's OTL CHECK makes the start re-read it.
        String shop = new LoginDetail(prefs.getString("login_detail", "")).getOtlName();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pengaturan_struk));
        Dialog form = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edtReceiptHeader1)).setText(shop);
        form.positiveActionPerformClick();
        settle();
        // The printer address and the cart-number switch are read from preferences when printing.
        // Numbering is what puts the "1. " and "2. " in front of the item lines.
        prefs.saveString("printerAddress", "00:11:22:AA:BB:CC");
        prefs.saveBoolean("swEnableCartNumber", true);

        share(openSale(), "Print Struk");

        assertEquals("00:11:22:AA:BB:CC", PrinterStandIn.lastAddress);
        String receipt = PrinterStandIn.lastText;
        // The receipt must begin with the shop name centred on a 32-column line, exactly as
        // PrintUtils.center builds it.
        assertTrue(receipt, receipt.startsWith(com.peldetor.id.staf.utils.PrintUtils.center(shop, 32)));
        assertTrue(receipt, receipt.contains("1. Kopi Bubuk\n2 pcs X 15.000"));
        assertTrue(receipt, receipt.contains("2. Gula Pasir\n1 kg X 14.000"));
        // (?s) lets the dots match across newlines, so this asks for a whole line of TOTAL, one or
        // more spaces, and 44.000.
        assertTrue(receipt, receipt.matches("(?s).*\nTOTAL +44\\.000\n.*"));
    }

    @Test
    public void keysAndATypedBarcodeEndedByEnterReachTheOpenEtalase() throws Exception {
        // The second number is the sale price shown on the etalase.
        server.addProduct("GOODS", "899123", "Kopi Bubuk", 10000, 15000, 8);
        server.addProduct("GOODS", "899555", "Gula Pasir", 12000, 14000, 5);
        MainActivity main = signIn();
        main.openNav(FragmentEtalaseGrid.class.getName());
        settle();
        FragmentEtalaseGrid grid = (FragmentEtalaseGrid) main.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = grid.getView().findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // Each digit goes in as a down and an up event, the way a hardware scanner types, and
        // Enter ends the code.
        for (int key : new int[] {KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER}) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        settle();

        // The typed code ends up in the etalase's search field, and the list narrows to the one
        // product with that code.
        assertEquals("899123", ((EditText) grid.getView().findViewById(R.id.edtSearch)).getText().toString());
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        // The right Alt key goes out as KEYBOARD KEY_EVENT; the etalase opens the sale with it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_RIGHT));
        settle();
        assertEquals(SellActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharesLeaveThroughTheFileProvider() throws Exception {
        MainActivity main = signIn();
        settle();
        SellViewActivity view = openSale();

        // "Share Struk" goes through the start's SHARE TRANSACTION as a receipt file.
        share(view, "Share Struk");
        // The started intent is a chooser; the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri receipt = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the scheme and authority are compared, since the file part of the uri is not fixed
        // by this test.
        assertEquals("content://com.peldetor.id.staf.provider", receipt.getScheme() + "://" + receipt.getAuthority());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Kopi Bubuk"));

        // The invoice is written as a PDF and handed over by its content uri.
        share(view, "Kirimkan Email Invoice");
        // The invoice share starts from the view screen itself, so its intent is read from the
        // view's shadow and not from main's.
        sent = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdf = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.peldetor.id.staf.provider", pdf.getScheme() + "://" + pdf.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(pdf)) {
            byte[] head = new byte[4];
            // Only the first four bytes are read; every PDF file begins with the %PDF header.
            in.read(head);
            assertEquals("%PDF", new String(head, "US-ASCII"));
        }
    }

    @Test
    public void theCashPaymentKeyOpensNothingForAStaffWithoutTheSellRole() throws Exception {
        // The service plan is marked paid, so a missing pay button can only come from the staff's
        // roles.
        server.setPaid(true);
        server.addProduct("GOODS", "899123", "Kopi Bubuk", 10000, 15000, 8);
        // This staff gets only the data_product role, which does not include selling.
        server.addStaff("gudang", "gudang1", "data_product");
        MainActivity main = signIn("gudang", "gudang1");
        main.openNav(FragmentEtalaseGrid.class.getName());
        settle();

        // The etalase opens the sale; the scanned Kopi Bubuk goes into its cart.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_RIGHT));
        settle();
        SellActivity sell = Robolectric.buildActivity(SellActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        for (int key : new int[] {KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER}) {
            sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // 15.000 is one Kopi Bubuk at its sale price, which shows that the scanned code reached
        // the cart.
        waitUntil(() -> text(sell, R.id.txtTransactionTotal).equals("15.000"));
        settle();
        assertEquals(View.GONE, sell.findViewById(R.id.buttonPay).getVisibility());
        // The latest dialog is kept so that assertSame can prove no new dialog opened afterwards.
        Object before = ShadowDialog.getLatestDialog();

        // Page Down pays in cash only where the pay button shows.
        sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
