/*
 * Checks that the sale screen refuses to open its payment form while the server reports the plan
 * unpaid. It then checks that the form opens once the server reports paid and the screen has
 * resumed. The sale screen is built from the intent the main activity started and is held in an
 * ActivityController so its lifecycle can be cycled. One product is scanned in by typing its code
 * as key events, which gives one cart line before payment is tried.
 */
package com.peldetor.id.staf.controller;

import static com.peldetor.id.staf.controller.ContactFormsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;

import com.norritec.mymaterial.app.Dialog;
import com.peldetor.id.staf.MainActivity;
import com.peldetor.id.staf.R;
import com.peldetor.id.staf.ServerTestBase;
import com.peldetor.id.staf.activity.SellActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The sale screen's check of the shop's service plan (login_detail's staf_app_pay_status) before payment. */
public class PaymentCheckTest extends ServerTestBase {

    @Test
    public void saleIsNotPaidWhileThePlanIsUnpaidAndIsOnceTheServerSaysPaid() {
        // The product code "111" is exactly what the key sequence below types before ENTER.
        server.addProduct("GOODS", "111", "Kopi", 6000, 10000, 20);
        MainActivity main = signIn();
        settle();
        main.openNav(SellActivity.class.getName());
        // openNav only records a start intent. Building the activity from that intent runs
        // SellActivity with the extras the main screen sent.
        ActivityController<SellActivity> screen = Robolectric.buildActivity(SellActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SellActivity sell = screen.get();
        settle();
        // Each key is sent as a down event followed by an up event, the pair a hardware keyboard
        // or scanner produces.
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER}) {
            sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            sell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        ListView cart = sell.findViewById(R.id.listView);
        waitUntil(() -> cart.getAdapter().getCount() == 1);
        // The latest dialog is remembered so the refused payment can be shown to open none.
        Dialog before = dialog();

        sell.findViewById(R.id.buttonPay).performClick();
        assertEquals("Silahkan Top Up Saldo Akun melalui menu Home untuk pembayaran layanan pada aplikasi OWNER", ShadowToast.getTextOfLatestToast());
        // assertSame proves that no new dialog appeared; only the toast was shown.
        assertSame(before, dialog());

        // Back on the screen after the plan is paid, the screen's own account refresh lets payment through.
        server.setPaid(true);
        // Only the lifecycle is cycled. The controller keeps the same SellActivity instance, so
        // the cart line from before is still there.
        screen.pause().resume();
        settle();
        sell.findViewById(R.id.buttonPay).performClick();
        // The cash pay field is what identifies the payment form.
        assertNotNull(dialog().findViewById(R.id.edtTransactionCashPay));
    }
}
