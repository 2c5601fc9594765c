/*
 * Opens a purchase as a user would: it seeds a finished purchase with two lines, goes to the daily
 * purchase report from the drawer, taps its row, and picks View from the sheet. It checks that
 * BuyViewActivity shows the number, supplier, total and lines. A second test first saves a
 * signature drawn on SignaturePadActivity through the document settings. It then exports the
 * Purchase Order PDF and looks through its pages for an embedded image.
 */
package com.peldetor.id.staf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.norritec.myutils.AppDir;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.fragment.FragmentReportTransactionBuyListDay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

public class BuyViewActivityTest extends ServerTestBase {

    @Test
    public void purchaseOpenedFromTheDailyPurchaseReportShowsItsLines() throws Exception {
        BuyViewActivity view = openFromReport(signIn());
        assertEquals("PO7", text(view, R.id.txtTransactionNumber));
        assertEquals("Toko Tani", text(view, R.id.txtTransactionSupplierRealname));
        // 4.500 is 1 × 1000 for Apel plus 2 × 1750 for Beras.
        assertEquals("4.500", text(view, R.id.txtTransactionTotal));
        ListView lines = view.findViewById(R.id.listView);
        assertEquals(2, lines.getCount());
        // Position 1 is the second cart line, Beras; the adapter builds the row view directly,
        // without the list laying it out.
        View row = lines.getAdapter().getView(1, null, lines);
        assertEquals("Beras", text(row, R.id.txtName));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void purchaseOrderPdfCarriesTheSignatureSavedFromTheDocumentSettings() throws Exception {
        MainActivity main = signIn();
        settle();
        shadowOf(main).clickMenuItem(R.id.menu_pengaturan_dokumen);
        Dialog settings = ShadowDialog.getLatestDialog();
        // The signature button starts SignaturePadActivity, which the test then builds from that
        // intent itself.
        settings.findViewById(R.id.buttonSignature).performClick();
        Intent padIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SignaturePadActivity.class.getName(), padIntent.getComponent().getClassName());
        SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class, padIntent).setup().get();
        settle();
        draw(pad.findViewById(R.id.signaturePad));
        // The getsign button writes the drawing to signature.png under the STAF app directory and
        // closes the pad.
        pad.findViewById(R.id.getsign).performClick();
        File signature = new File(new AppDir(app, "STAF").rootDir(), "signature.png");
        assertTrue(pad.isFinishing());
        assertTrue(signature.length() > 0);

        BuyViewActivity view = openFromReport(main);
        view.findViewById(R.id.buttonShare).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The PDF action is taken by position, third in the popup, and the title check guards that
        // position.
        MenuItem pdf = menu.getMenu().getItem(2);
        assertEquals("Purchase Order PDF", pdf.getTitle().toString());
        // The item's listener is called directly, which runs the export at once.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(pdf);
        // The file name is PO_ followed by the transaction number.
        File file = new File(new AppDir(app, "STAF").dir("pdf"), "PO_PO7.pdf");
        assertTrue(file.exists());
        // no logo.png is present, so the only image in the document is the signature
        assertTrue(hasImage(new PdfReader(file.getAbsolutePath())));
    }

    /** A finished purchase of two lines, then the drawer's daily purchase report, its row and the sheet's View. */
    private BuyViewActivity openFromReport(MainActivity main) throws Exception {
        JSONObject t = server.add("transaction", new JSONObject().put("transaction_type", "BUY").put("transaction_status", "OK")
                .put("transaction_number", "PO7").put("transaction_supplier_realname", "Toko Tani")
                .put("transaction_value", 4500).put("transaction_total", 4500));
        // Each line is a name, an amount and a base price. The base total is their product, so
        // Beras comes to 3500.
        String[][] lines = {{"Apel", "1", "1000"}, {"Beras", "2", "1750"}};
        for (String[] l : lines)
            server.add("cart", new JSONObject().put("cart_transaction_uxid", t.getString("transaction_uxid")).put("cart_type", "BUY")
                    .put("cart_status", "OK").put("cart_product_type", "GOODS").put("cart_product_name", l[0]).put("cart_amount", Double.parseDouble(l[1]))
                    .put("cart_product_base_price", Double.parseDouble(l[2])).put("cart_base_total", Double.parseDouble(l[1]) * Double.parseDouble(l[2])));
        main.openNav(FragmentReportTransactionBuyListDay.class.getName());
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The report shows one card, since only one purchase was seeded.
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.card).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView items = find(sheet.getWindow().getDecorView(), ListView.class);
        // Position 0 of the sheet's list is the item that opens the purchase view, checked by the
        // class assertion below.
        items.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyViewActivity.class.getName(), intent.getComponent().getClassName());
        BuyViewActivity view = Robolectric.buildActivity(BuyViewActivity.class, intent).setup().get();
        // The number field is blank until the server's answer for the purchase arrives.
        waitUntil(() -> !text(view, R.id.txtTransactionNumber).isEmpty());
        return view;
    }

    /**
     * A depth-first walk returns the first view of the type in pre-order, or null if there is
     * none.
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

    /** A stroke across the pad. */
    private static void draw(SignaturePad pad) {
        // Every event shares t as its down time, so together they form one gesture.
        long t = SystemClock.uptimeMillis();
        float y = pad.getHeight() / 2f;
        // The stroke starts 10 px from the left edge at mid-height and moves 20 px right every 20
        // ms, zigzagging 15 px, to x = 210. It lifts there at t + 240.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 20, y + (i % 2) * 15, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 210, y, 0));
        // The pad must hold a drawing; an empty pad would leave nothing to save.
        assertFalse(pad.isEmpty());
    }

    private static boolean hasImage(PdfReader reader) {
        // PdfReader numbers pages from 1.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            PdfDictionary resources = reader.getPageN(p).getAsDict(PdfName.RESOURCES);
            PdfDictionary xobjects = resources == null ? null : resources.getAsDict(PdfName.XOBJECT);
            // Pages without resources or without XObjects are skipped.
            if (xobjects == null) continue;
            // Only the page's own XObjects are checked. An image nested inside a form XObject
            // would not be found.
            for (PdfName name : xobjects.getKeys())
                if (PdfName.IMAGE.equals(xobjects.getAsStream(name).getAsName(PdfName.SUBTYPE))) return true;
        }
        return false;
    }
}
