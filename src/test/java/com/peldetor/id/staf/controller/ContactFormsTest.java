/*
 * Drives the customer and supplier screens of the signed-in main activity the way a user would,
 * then checks both the list rows and the records the test server holds. The helpers find the
 * latest dialog and the list inside a bottom sheet, type into form fields, and lay out the
 * screen's RecyclerView so its rows are bound and can be read. The single test depends on its
 * order: it adds a customer, edits it through its row's sheet, deletes it, then adds a supplier on
 * the other screen. Each form submit is followed by settle() so the requests finish before the
 * asserts run.
 */
package com.peldetor.id.staf.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.fragment.FragmentCustomer;
import com.peldetor.id.staf.fragment.FragmentSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Customers and suppliers kept through their forms, opened from their list screens as the program does. */
public class ContactFormsTest extends ServerTestBase {

    /**
     * Returns the most recent dialog shown. The cast assumes it is the library Dialog type, so
     * call this only right after an action that opens such a dialog.
     */
    static Dialog dialog() {
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that checks the view itself before its children. Returns the first
     * ListView found, or null when the tree has none.
     */
    static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Picks the item of the open bottom sheet by its title. */
    static void sheet(String title) {
        // The sheet's items live in a ListView inside the latest dialog's window. If that window
        // holds no ListView, items is null and the loop below throws.
        ListView items = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Items are matched by toString(), so an item's text must equal the title exactly,
        // including case.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // A null view, with position and id both set to i, is enough to fire the list's
                // item click listener.
                items.performItemClick(null, i, i);
                return;
            }
        // Fails the test when no item has the title, instead of silently clicking nothing.
        throw new AssertionError("no sheet item " + title);
    }

    static void type(Dialog form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** The names shown by the rows of the screen's list. */
    static String names(RecyclerView rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition only returns holders for bound rows. The list must
            // therefore come from rows(), which lays it out, or row is null here.
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            // Names are joined by commas with no spaces. Two rows give "A,B" and an empty list
            // gives "".
            s.append(s.length() == 0 ? "" : ",").append(text(row.itemView, R.id.txtName));
        }
        return s.toString();
    }

    static RecyclerView rows(MainActivity main) {
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // Measuring and laying out at 480x2000 binds the rows after the adapter has changed.
        // Without this the view holders are stale or missing.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return rows;
    }

    @Test
    public void customerAddedEditedAndDeletedAndSupplierAdded() throws Exception {
        MainActivity main = signIn();
        main.openNav(FragmentCustomer.class.getName());
        settle();

        shadowOf(main).clickMenuItem(R.id.menu_add);
        Dialog form = dialog();
        type(form, R.id.edtCustomerRealname, "Budi");
        type(form, R.id.edtCustomerCode, "C01");
        type(form, R.id.edtCustomerPhone, "0812");
        form.positiveActionPerformClick();
        settle();
        assertEquals(1, server.records("customer").length());
        // The list reloads asynchronously after the save, so it is polled instead of read once.
        waitUntil(() -> names(rows(main)).equals("Budi"));

        // Clicking the row's card opens the bottom sheet of actions for that customer.
        rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        sheet("Edit");
        Dialog edit = dialog();
        // The edit form is filled from the stored record, so the code typed at creation must
        // appear here.
        assertEquals("C01", ((EditText) edit.findViewById(R.id.edtCustomerCode)).getText().toString());
        type(edit, R.id.edtCustomerRealname, "Budi Santoso");
        edit.positiveActionPerformClick();
        settle();
        assertEquals("Budi Santoso", names(rows(main)));
        assertEquals("Budi Santoso", server.records("customer").getJSONObject(0).getString("customer_realname"));

        rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        sheet("Delete");
        dialog().positiveActionPerformClick(); // YA
        settle();
        // After the delete no row is left, so the joined names are the empty string.
        assertEquals("", names(rows(main)));
        assertEquals(0, server.records("customer").length());

        // The supplier screen uses the same recyclerView id, so rows(main) now reads the supplier
        // list.
        main.openNav(FragmentSupplier.class.getName());
        settle();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        Dialog supplier = dialog();
        type(supplier, R.id.edtSupplierRealname, "Toko Sumber");
        type(supplier, R.id.edtSupplierCode, "S01");
        supplier.positiveActionPerformClick();
        settle();
        waitUntil(() -> names(rows(main)).equals("Toko Sumber"));
        assertEquals("S01", server.records("supplier").getJSONObject(0).getString("supplier_code"));
    }
}
