package com.peldetor.id.staf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norritec.myutils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import stubs.server.ShopServer;

/**
 * Base of the tests that run the app against the shop server stand-in of stubs/server, started on
 * a free loopback port and reached through the app's own "protocolHost" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ShopServer server;
    protected Application app;
    protected AppPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer();
        // Port 0 lets the system choose a free port, and getPort below reads back the one chosen.
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // The base URL ends with a slash, and the app builds its request URLs from this
        // preference.
        prefs.saveString("protocolHost", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher activity and signs in through its sign-in screen with the default account. */
    protected MainActivity signIn() {
        return signIn(ShopServer.DEFAULT_USERNAME, ShopServer.DEFAULT_PASSWORD);
    }

    /** Starts the launcher activity and signs in through its sign-in screen with this account. */
    protected MainActivity signIn(String username, String password) {
        // setup() takes the activity through create, start and resume, so its sign-in views exist
        // before they are filled in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.edtUsername)).setText(username);
        ((TextView) main.findViewById(R.id.edtPassword)).setText(password);
        main.findViewById(R.id.buttonLogin).performClick();
        // The drawer list only exists once sign-in has succeeded and the main layout is shown.
        waitUntil(() -> main.findViewById(R.id.navList) != null);
        return main;
    }

    /** Runs the main looper, letting the HTTP threads answer, until the condition holds (15 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Running the main looper delivers whatever the HTTP threads have posted back since
            // the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws, so the loop ends either by returning or with an AssertionError after
            // about 15 seconds.
            if (System.currentTimeMillis() > end) fail("condition not reached in time");
            // The 10 ms pause gives the background request threads time to run between passes.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Runs the main looper until the HTTP requests under way have been answered and nothing is left to do. */
    public static void settle() {
        // The looper counts as quiet once it has stayed idle for 300 ms in a row; any pass that
        // finds work resets that clock.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        // If the looper never goes quiet, the loop simply ends after 15 seconds without failing.
        while (System.currentTimeMillis() < end) {
            // Busy is sampled before idle() runs, so a pass that had queued work counts as
            // activity even though idle() then empties the queue.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 300) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The text of a TextView looked up by id in an activity or view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // The decor view is the window's root, so ids from dialogs inside the activity's content
        // are found too.
        return text(activity.getWindow().getDecorView(), id);
    }
}
