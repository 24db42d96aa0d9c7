/*
 * Tests the Home screen against a small local HTTP server that stands in for the update message
 * source. serve binds a server to the host, port and path of R.string.messageUrl and answers with
 * a fixed body; stopServer shuts it down after each test. startHome marks the first-run notice as
 * seen, starts a TaskHome, and polls the main looper until a dialog appears or about five seconds
 * pass. shownMessage then reads that dialog's text. The tests cover card and button targets, the
 * update dialog, and the expiry dialog.
 */
package ml.vnedu.exscanner.SMajor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ml.vnedu.exscanner.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Home's cards and buttons, its update message and its expiry check. The message is served on
 * this machine at the address R.string.messageUrl names.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Server started by serve; null when a test never serves a message.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A zero delay frees the port at once, so the next test can bind the same address.
            server.stop(0);
        }
    }

    private void serve(String body) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.messageUrl));
        // Binds to the exact host and port in the message URL, so Home's fetch reaches this server
        // with no change to the app.
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body is measured in UTF-8 bytes so the declared length matches what is written.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** Home, noting whether it closed its whole task (Robolectric finishes the screen alone either way). */
    public static class TaskHome extends HomeActivity {
        /**
         * Set only when finishAffinity is called, because under Robolectric the screen finishes
         * the same way whether or not the whole task closes.
         */
        boolean taskClosed;

        @Override
        public void finishAffinity() {
            taskClosed = true;
            super.finishAffinity();
        }
    }

    /** Starts Home past its first-run notice and lets its message fetch finish. */
    private static TaskHome startHome() throws Exception {
        // Stores true under IsFirstTimeLaunch in NEWFORM, which this helper treats as having
        // passed the first-run notice.
        RuntimeEnvironment.getApplication().getSharedPreferences("NEWFORM", 0).edit()
                .putBoolean("IsFirstTimeLaunch", true).commit();
        TaskHome home = Robolectric.setupActivity(TaskHome.class);
        // The message fetch finishes off the main thread. Each pass sleeps 50 ms and then runs
        // queued main-looper work, up to 100 passes (about 5 s). When no dialog is expected, the
        // full wait is used.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for no dialog and for a dialog that is no longer showing, so an earlier
        // dismissed dialog does not count.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachCardAndButtonOpensItsScreenOrIntent() throws Exception {
        HomeActivity home = startHome();
        Object[][] expected = {
                {R.id.lopCard, LopActivity.class.getName()},
                {R.id.settings_button, SettingActivity.class.getName()},
                {R.id.guide_button, HuongdanActivity.class.getName()},
                {R.id.web_card, "https://exscanner.example/"},
                {R.id.sheet_card, "https://exscanner.example/sheet-2/"},
                {R.id.share_card, Intent.ACTION_CHOOSER},
        };
        // Each target is named by the component class for screen launches, by the data URI for web
        // links, or by the action for the share chooser.
        for (Object[] row : expected) {
            home.findViewById((Integer) row[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            String what = started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getData() != null ? started.getData().toString() : started.getAction();
            assertEquals(row[1], what);
        }
        home.findViewById(R.id.fab_contact).performClick();
        // The contact button starts no screen; it shows a dialog whose message contains the
        // contact address.
        assertTrue(shownMessage().contains("contact@exscanner.example"));
    }

    @Test
    public void updateDialogOnlyWhenTheServedMessageDiffers() throws Exception {
        String current = RuntimeEnvironment.getApplication().getString(R.string.message);
        // Serving the exact R.string.message text means Home finds nothing new.
        serve(current);
        startHome();
        assertEquals(null, shownMessage());
        // Stopped before serving again so the second server can bind the same port.
        server.stop(0);

        // Any difference from R.string.message, here one extra word, is enough to show the update
        // dialog.
        serve(current + " 2");
        startHome();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update), shownMessage());
    }

    @Test
    public void expiredDialogOnceTheStoredExpiryHasPassedWithoutTheServer() throws Exception {
        // An expiry one second in the past. No server is started, so the dialog must come from the
        // stored value alone.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", 0).edit()
                .putString("sec", String.valueOf(System.currentTimeMillis() - 1000)).commit();
        TaskHome home = startHome();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.expired), shownMessage());
        Dialog expired = ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed by back or by tapping outside, so the negative button is
        // the only way out.
        assertFalse(shadowOf(expired).isCancelable());
        ((android.support.v7.app.AlertDialog) expired).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Runs the click's queued work so the finish and the next launch happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // Home may stand over the class screens (the drawer's Home item): they close with it.
        assertTrue(home.taskClosed);
        // Some next screen or intent is started when the app closes; only its presence is checked.
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }
}
