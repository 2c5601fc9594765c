/*
 * Checks the account forms reached from the main screen's menu and the staff edit form of Data
 * Staf, driving each form through its fields and positive action after signing in. Results are
 * read where the program keeps them: the login detail stored in preferences, the server's staf
 * records, toasts, and whether the form is still showing. Dialog lookup, typing, sheet entries and
 * list rows come from ContactFormsTest's static helpers.
 */
package com.peldetor.id.staf.controller;

import static com.peldetor.id.staf.controller.ContactFormsTest.dialog;
import static com.peldetor.id.staf.controller.ContactFormsTest.rows;
import static com.peldetor.id.staf.controller.ContactFormsTest.sheet;
import static com.peldetor.id.staf.controller.ContactFormsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.fragment.FragmentReportStaf;
import com.peldetor.id.staf.model.LoginDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account forms of the main screen's menu, and the staff forms of Data Staf. */
public class AccountFormsTest extends ServerTestBase {

    private LoginDetail loginDetail() {
        // The stored string is parsed anew on each call, so every assertion sees the latest saved
        // login detail.
        return new LoginDetail(prefs.getString("login_detail", ""));
    }

    @Test
    public void receiptSettingSavedComesBackInTheLoginDetail() throws Exception {
        MainActivity main = signIn();
        settle();
        // The stored copy is made stale first, so only the server's answer to the form's refresh
        // can put the shop name back.
        prefs.saveString("login_detail", new JSONObject(prefs.getString("login_detail", "")).put("otl_name", "lama").toString());

        shadowOf(main).clickMenuItem(R.id.menu_pengaturan_struk);
        Dialog form = dialog();
        type(form, R.id.edtReceiptHeader1, "Toko Maju");
        type(form, R.id.edtReceiptFooter1, "Terima kasih");
        form.positiveActionPerformClick();
        settle();

        assertFalse(form.isShowing());
        // Once the form closes, the stored login detail must hold both the refreshed shop name and
        // the two typed receipt lines.
        assertEquals("Toko", loginDetail().getOtlName());
        assertEquals("Toko Maju", loginDetail().getReceiptHeader1());
        assertEquals("Terima kasih", loginDetail().getReceiptFooter1());
    }

    @Test
    public void passwordChangeRefusedOnAWrongOldPasswordAndTakenOnTheRightOne() {
        MainActivity main = signIn();
        settle();

        shadowOf(main).clickMenuItem(R.id.menu_change_password);
        Dialog form = dialog();
        type(form, R.id.edtPasswordOld, "salah");
        type(form, R.id.edtPasswordNew, "rahasia9");
        form.positiveActionPerformClick();
        settle();
        assertEquals("Password lama salah", ShadowToast.getTextOfLatestToast());
        // A refused change keeps the form open so the old password can be typed again.
        assertTrue(form.isShowing());

        // Only the old password is retyped; the new field still holds rahasia9 from the first
        // attempt.
        type(form, R.id.edtPasswordOld, "admin123");
        form.positiveActionPerformClick();
        settle();
        assertFalse(form.isShowing());

        // Signed out, the account opens with the new password only.
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        // After logout, a fresh MainActivity shows the sign-in fields.
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) start.findViewById(R.id.edtUsername)).setText("admin");
        ((TextView) start.findViewById(R.id.edtPassword)).setText("admin123");
        start.findViewById(R.id.buttonLogin).performClick();
        settle();
        // The former password admin123 no longer signs in.
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        ((TextView) start.findViewById(R.id.edtPassword)).setText("rahasia9");
        start.findViewById(R.id.buttonLogin).performClick();
        // A successful sign-in is detected by polling until the navigation list appears.
        waitUntil(() -> start.findViewById(R.id.navList) != null);
    }

    /** The row of Data Staf's list showing this real name. */
    private static View stafRow(MainActivity main, String realname) {
        // Matches rows by their txtRealname text and returns null when no row shows the name.
        RecyclerView rows = rows(main);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (text(row, R.id.txtRealname).equals(realname)) return row;
        }
        return null;
    }

    @Test
    public void stafEditedFromDataStafWithoutThePasswordField() throws Exception {
        // The staff starts with the trs_sell role only, and the uxid returned here is used below
        // to find the stored record.
        String uxid = server.addStaff("kasir", "kasir1", "trs_sell");
        MainActivity main = signIn();
        main.openNav(FragmentReportStaf.class.getName());
        settle();

        stafRow(main, "kasir").findViewById(R.id.card).performClick();
        sheet("Edit");
        Dialog form = dialog();
        // The edit form keeps the password field hidden.
        assertFalse(form.findViewById(R.id.edtStafPassword).isShown());
        type(form, R.id.edtStafRealname, "Kasir Baru");
        // Tapping the switch turns the buy role on, which the server stores as 1.
        form.findViewById(R.id.swRoleTrsBuy).performClick();
        form.positiveActionPerformClick();
        settle();

        assertFalse(form.isShowing());
        JSONObject staf = null;
        // The staf record is found by a linear scan on the seeded uxid; if it is missing, staf
        // stays null and the next line throws.
        for (int i = 0; i < server.records("staf").length(); i++)
            if (server.records("staf").getJSONObject(i).getString("staf_uxid").equals(uxid)) staf = server.records("staf").getJSONObject(i);
        assertEquals("Kasir Baru", staf.getString("staf_realname"));
        assertEquals("1", staf.getString("staf_role_trs_buy"));
        // The list shows the new name after saving, so it was reloaded.
        assertTrue(stafRow(main, "Kasir Baru") != null);
    }
}
