/*
 * Drives real dialogs under Robolectric by finding a visible view by its text and clicking it, the
 * way a user would. The first test checks that Confirm shows its text, calls onYes or onNo for the
 * matching button and closes either way. The second checks that the customer form stays open when
 * a save is rejected but still trims the name into the customer, and that cancel closes it.
 */
package com.norritec.mymaterial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.peldetor.id.staf.controller.CustomerForm;
import com.peldetor.id.staf.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * JUnit creates a new test object for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** Taps the visible view showing exactly this text, as a user would. */
    private static void tap(android.app.Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no visible view with text " + text);
        view.performClick();
        // Idling the main looper runs any work the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hidden views and their children are skipped; the first match in depth-first order is
     * returned.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void confirmShowsTextAndReportsEachButtonThenCloses() {
        final List<String> answers = new ArrayList<>();
        Confirm.OnConfirm onConfirm = new Confirm.OnConfirm() {
            @Override public void onYes() { answers.add("yes"); }
            @Override public void onNo() { answers.add("no"); }
        };

        // The arguments are the yes label, the no label, the message text and the callback.
        new Confirm(activity).open("YA", "TIDAK", "Hapus customer Budi ?", onConfirm);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hapus customer Budi ?",
                ((TextView) dialog.findViewById(com.norritec.mymaterial.R.id.txtContent)).getText().toString());
        tap(dialog, "YA");
        assertEquals("[yes]", answers.toString());
        assertFalse(dialog.isShowing());

        // A fresh Confirm uses the same callback, so answers keep growing and the second tap adds
        // "no".
        new Confirm(activity).open("YA", "TIDAK", "Hapus ?", onConfirm);
        dialog = ShadowDialog.getLatestDialog();
        tap(dialog, "TIDAK");
        assertEquals("[yes, no]", answers.toString());
        assertFalse(dialog.isShowing());
    }

    /** A button only runs its listener: the customer form stays open on a rejected save. */
    @Test
    public void customerFormKeepsOpenOnRejectedSaveAndClosesOnCancel() {
        Customer customer = new Customer();
        // A null callback is enough here, because this test never completes a save.
        new CustomerForm(activity).edit(customer, null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(com.peldetor.id.staf.R.id.edtCustomerRealname)).setText("  Budi  ");

        tap(dialog, "SIMPAN"); // code is empty: nothing is posted
        assertTrue(dialog.isShowing());
        // The trimmed name is already written into the customer object even though the save was
        // rejected.
        assertEquals("Budi", customer.getRealname());

        // Cancel closes the form regardless of the unsaved edit.
        tap(dialog, "BATAL");
        assertFalse(dialog.isShowing());
    }
}
