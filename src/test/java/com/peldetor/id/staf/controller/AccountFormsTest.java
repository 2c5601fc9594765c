package com.peldetor.id.staf.controller;

import static com.peldetor.id.staf.controller.ContactFormsTest.dialog;
import static com.peldetor.id.staf.controller.ContactFormsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.model.LoginDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account forms of the main screen's menu. */
public class AccountFormsTest extends ServerTestBase {

    private LoginDetail loginDetail() {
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
        assertTrue(form.isShowing());

        type(form, R.id.edtPasswordOld, "admin123");
        form.positiveActionPerformClick();
        settle();
        assertFalse(form.isShowing());

        // Signed out, the account opens with the new password only.
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) start.findViewById(R.id.edtUsername)).setText("admin");
        ((TextView) start.findViewById(R.id.edtPassword)).setText("admin123");
        start.findViewById(R.id.buttonLogin).performClick();
        settle();
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        ((TextView) start.findViewById(R.id.edtPassword)).setText("rahasia9");
        start.findViewById(R.id.buttonLogin).performClick();
        waitUntil(() -> start.findViewById(R.id.navList) != null);
    }
}
