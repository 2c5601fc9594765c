/*
 * Exercises the cashbox list, the money forms of the cash flow screen and receivable payments,
 * checking each result through the lists, totals and records the program shows afterwards. Each
 * test signs in, opens a screen by fragment name through the drawer, and opens forms from toolbar
 * menu items or row sheets. The small helpers here then fill and save those forms. List rows are
 * read from bound view holders, so the RecyclerView is laid out before it is read. One test points
 * the server address at a local HttpServer that answers 500, to check that a retried payment keeps
 * its token.
 */
package com.peldetor.id.staf.controller;

import static com.peldetor.id.staf.controller.ContactFormsTest.dialog;
import static com.peldetor.id.staf.controller.ContactFormsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.norritec.myutils.StringFunc;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.fragment.FragmentCashbox;
import com.peldetor.id.staf.fragment.FragmentCashflow;
import com.peldetor.id.staf.fragment.FragmentReceivable;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.utils.PrintUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Cashboxes and the money forms of the cash flow screen, seen in the cash flow list. */
public class CashFormsTest extends ServerTestBase {

    /** Picks a cashbox by name in the open cashbox picker. */
    private static void pickCashbox(String name) {
        // Waits until the picker lists exactly two cashboxes, the one already there plus the one
        // the test added, then clicks the row with this exact name; fails when none matches.
        ListView list = dialog().findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Cashbox) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no cashbox " + name);
    }

    /** Fills value and detail of a money form and saves it. */
    private static void save(Dialog form, String value, String detail) {
        type(form, R.id.edtCashflowValue, value);
        type(form, R.id.edtCashflowDetail, detail);
        form.positiveActionPerformClick();
        settle();
    }

    /** The details of the cash flow rows, newest first. */
    private static String details(MainActivity main) {
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // A fixed 480×4000 layout makes the RecyclerView bind a view holder for every row;
        // positions left unbound would give null holders.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            s.append(i == 0 ? "" : ",").append(text(rows.findViewHolderForAdapterPosition(i).itemView, R.id.txtDetail));
        return s.toString();
    }

    @Test
    public void cashboxAddedAndIncomeExpenseTransferAndReceivableSeenInTheCashFlow() {
        MainActivity main = signIn();
        main.openNav(FragmentCashbox.class.getName());
        settle();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        Dialog cashbox = dialog();
        // Typed as bank; the picker later lists it as BANK.
        type(cashbox, R.id.edtCashboxName, "bank");
        cashbox.positiveActionPerformClick();
        settle();
        RecyclerView cashboxes = main.findViewById(R.id.recyclerView);
        // The new cashbox is listed once the count reaches two.
        waitUntil(() -> cashboxes.getAdapter().getItemCount() == 2);

        main.openNav(FragmentCashflow.class.getName());
        settle();
        shadowOf(main).clickMenuItem(R.id.menu_income);
        save(dialog(), "50000", "Titipan");
        shadowOf(main).clickMenuItem(R.id.menu_expense);
        save(dialog(), "20000", "Listrik");
        shadowOf(main).clickMenuItem(R.id.menu_balance_transfer);
        Dialog transfer = dialog();
        // buttonCashbox2 opens the same cashbox picker for the transfer's second cashbox.
        transfer.findViewById(R.id.buttonCashbox2).performClick();
        pickCashbox("BANK");
        save(transfer, "10000", "Setor bank");

        // The receivable form reloads the list itself when it is saved.
        shadowOf(main).clickMenuItem(R.id.menu_receivable);
        Dialog receivable = dialog();
        type(receivable, R.id.edtReceivableRealname, "Andi");
        type(receivable, R.id.edtReceivableDetail, "Pinjaman Andi");
        type(receivable, R.id.edtReceivableValue, "5000");
        receivable.positiveActionPerformClick();
        settle();
        // Newest first: the receivable, the transfer twice (once per cashbox), the expense, then
        // the income.
        assertEquals("Pinjaman Andi,Setor bank,Setor bank,Listrik,Titipan", details(main));
        // In: 50000 income + 10000 transfer = 60000.
        assertEquals(StringFunc.toRupiah(60000), text(main, R.id.txtCashflowIn));
        // Out: 20000 expense + 10000 transfer + 5000 receivable = 35000.
        assertEquals(StringFunc.toRupiah(35000), text(main, R.id.txtCashflowOut));
        // Balance: 60000 − 35000 = 25000.
        assertEquals(StringFunc.toRupiah(25000), text(main, R.id.txtCashflowBalance));

        // The cash flow of the new cashbox holds only the money moved into it.
        main.findViewById(R.id.buttonCashbox).performClick();
        pickCashbox("BANK");
        settle();
        assertEquals("Setor bank", details(main));
        // Only the 10000 moved in appears, so BANK's balance is 10000.
        assertEquals(StringFunc.toRupiah(10000), text(main, R.id.txtCashflowBalance));
    }

    @Test
    public void cashFlowMenuShowsOnlyTheFormsTheStaffRolesAllow() {
        // The staff holds only the income and transfer form roles.
        server.addStaff("kasir", "kasir1", "form_fin_income", "form_fin_transfer");
        MainActivity main = signIn("kasir", "kasir1");
        main.openNav(FragmentCashflow.class.getName());
        settle();

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        StringBuilder shown = new StringBuilder();
        // Titles of the visible items are joined in the order of this array, so the expected
        // string also fixes their order.
        for (int id : new int[] {R.id.menu_income, R.id.menu_expense, R.id.menu_balance_add, R.id.menu_balance_reduce,
                R.id.menu_balance_transfer, R.id.menu_receivable})
            if (menu.findItem(id).isVisible()) shown.append(shown.length() == 0 ? "" : ",").append(menu.findItem(id).getTitle());
        assertEquals("Pemasukan,Pemindahan Saldo", shown.toString());
    }

    /** Pays the first receivable of the list from its sheet; an empty value keeps the pending amount the form fills in. */
    private static void payFirst(MainActivity main, String value) {
        ContactFormsTest.rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        // The row's Payment sheet entry opens the payment form.
        ContactFormsTest.sheet("Payment");
        Dialog form = dialog();
        // With an empty value nothing is typed, and the form saves the amount it filled in.
        if (!value.isEmpty()) type(form, R.id.edtPaymentValue, value);
        form.positiveActionPerformClick();
        settle();
    }

    /** The values of the payments listed by the history page the payment form opens. */
    private static String historyValues() {
        Dialog history = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof Dialog) history = (Dialog) d;
        ListView list = history.findViewById(R.id.listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(i == 0 ? "" : ",").append(StringFunc.toRupiah(((Payment) list.getAdapter().getItem(i)).getValue()));
        history.positiveActionPerformClick(); // TUTUP
        return s.toString();
    }

    @Test
    public void receivableFromTheCashFlowIsPaidInPartThenInFullOnItsScreen() {
        MainActivity main = signIn();
        main.openNav(FragmentCashflow.class.getName());
        settle();
        shadowOf(main).clickMenuItem(R.id.menu_receivable);
        Dialog receivable = dialog();
        type(receivable, R.id.edtReceivableRealname, "Andi");
        type(receivable, R.id.edtReceivableDetail, "Pinjaman Andi");
        type(receivable, R.id.edtReceivableValue, "5000");
        receivable.positiveActionPerformClick();
        settle();

        main.openNav(FragmentReceivable.class.getName());
        settle();
        // The receivable saved from the cash flow appears here with its full 5000 owed.
        assertEquals("Pinjaman Andi", text(ContactFormsTest.rows(main).findViewHolderForAdapterPosition(0).itemView, R.id.txtDetail));
        assertEquals(StringFunc.toRupiah(5000), text(main, R.id.txtTotal));

        payFirst(main, "2000");
        assertEquals(StringFunc.toRupiah(2000), historyValues());
        // 5000 − 2000 leaves 3000 pending, both on the row and in the total.
        assertEquals(StringFunc.toRupiah(3000), text(ContactFormsTest.rows(main).findViewHolderForAdapterPosition(0).itemView, R.id.txtValue));
        assertEquals(StringFunc.toRupiah(3000), text(main, R.id.txtTotal));

        // The form fills in the pending 3000, which settles the debt.
        payFirst(main, "");
        assertEquals(StringFunc.toRupiah(3000) + "," + StringFunc.toRupiah(2000), historyValues()); // newest first
        // A fully paid row shows LUNAS instead of an amount, and the total drops to 0.
        assertEquals("LUNAS", text(ContactFormsTest.rows(main).findViewHolderForAdapterPosition(0).itemView, R.id.txtValue));
        assertEquals(StringFunc.toRupiah(0), text(main, R.id.txtTotal));
    }

    @Test
    public void paymentRetriedAfterALostReplyKeepsItsTokenAndTheNextPaymentGetsANewOne() throws Exception {
        // A receivable with 5000 pending is seeded directly, without going through the cash flow
        // form.
        server.add("receivable", new JSONObject().put("receivable_contact_realname", "Andi")
                .put("receivable_detail", "Pinjaman Andi").put("receivable_value", 5000).put("receivable_payment_pending", 5000));
        MainActivity main = signIn();
        main.openNav(FragmentReceivable.class.getName());
        settle();
        ContactFormsTest.rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        ContactFormsTest.sheet("Payment");
        Dialog form = dialog();
        type(form, R.id.edtPaymentValue, "2000");

        // The first attempt's reply is lost: a server that answers 500 keeps what was posted.
        String[] lost = new String[1];
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress().getPort().
        HttpServer dead = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dead.createContext("/", ex -> {
            // The posted body is kept in a one-element array because the handler lambda needs an
            // effectively final holder. The handler runs on the server's thread, so the test polls
            // it with waitUntil.
            lost[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A length of -1 sends the 500 with no response body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        dead.start();
        String host = prefs.getString("protocolHost", "");
        // Only this attempt goes to the failing server; the real host is saved beforehand so it
        // can be restored.
        prefs.saveString("protocolHost", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + dead.getAddress().getPort() + "/");
        form.positiveActionPerformClick();
        waitUntil(() -> lost[0] != null);
        settle();
        dead.stop(0);
        // The original host is restored before the retry, so the retry reaches the test server.
        prefs.saveString("protocolHost", host);

        // The same form instance is saved again.
        form.positiveActionPerformClick(); // retry
        settle();
        // Closes the history page that the successful payment opened.
        historyValues();
        // payment_token is taken from the form-encoded body of the lost attempt, up to the next
        // ampersand.
        Matcher sent = Pattern.compile("payment_token=([^&]*)").matcher(lost[0]);
        sent.find();
        // The single stored payment must carry the lost attempt's token, which shows the retry
        // reused it.
        assertEquals(sent.group(1), server.records("payment").getJSONObject(0).getString("payment_token"));

        payFirst(main, "");
        assertEquals(2, server.records("payment").length());
        // A later, separate payment must carry a different token.
        assertNotEquals(sent.group(1), server.records("payment").getJSONObject(1).getString("payment_token"));
    }

    /** Taps the button of a dialog showing exactly this text. */
    private static void tap(android.app.Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches ignoring case and by containment, so the loop below keeps only
        // a view whose text equals the wanted one exactly.
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (text.equals(((TextView) v).getText().toString())) { v.performClick(); settle(); return; }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void receiptPrintedAfterAPaymentIsDeletedShowsTheUpdatedTotals() throws Exception {
        server.add("receivable", new JSONObject().put("receivable_contact_realname", "Andi")
                .put("receivable_detail", "Pinjaman Andi").put("receivable_value", 5000).put("receivable_payment_pending", 5000));
        MainActivity main = signIn();
        main.openNav(FragmentReceivable.class.getName());
        settle();
        payFirst(main, "2000");
        historyValues();

        ContactFormsTest.rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        // The History entry opens the payment history page without making a payment.
        ContactFormsTest.sheet("History");
        settle();
        Dialog history = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof Dialog) history = (Dialog) d;
        ListView list = history.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0)); // Hapus
        // The delete confirmation is the latest dialog, and YA confirms it.
        tap(ShadowDialog.getLatestDialog(), "YA");
        tap(history, "PRINT"); // the receivable is owed in full again
        // The printed text is read back from the PRINT_DATA preference.
        String receipt = prefs.getString("PRINT_DATA", "");
        assertTrue(receipt, receipt.contains(PrintUtils.leftRight("KEKURANGAN PEMBAYARAN", StringFunc.toDollar(5000), 32)));
    }
}
