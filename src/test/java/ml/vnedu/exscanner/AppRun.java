/*
 * Walks the app's screens under Robolectric, starting from the launch intent. Each step builds the
 * activity, runs the main looper for two seconds and prints every visible text. It also presses
 * the positive button of a newly shown alert, grants any requested permissions and follows the
 * next started activity, pressing btn_skip if nothing was started. The walk stops after ten
 * screens or when no component comes next. It asserts nothing, so only an exception fails it.
 */
package ml.vnedu.exscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host: the manifest's launcher under Robolectric, following each screen it
 * opens and printing what that screen shows, answering yes to the permission request. Run it with
 * {@code mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    private static void texts(View view, List<String> out) {
        // A hidden or gone view is skipped along with all its children, so only what a user could
        // see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so that each text stays on one printed line; empty texts are
            // left out.
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The screen a screen opened, from itself or from the application's context. */
    private static Intent started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // An intent with no component is skipped. After the screen's own queue is read once, the
        // loop drains the application's queue and returns null when that is empty too.
        while (next == null || next.getComponent() == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return null;
            }
        }
        return next;
    }

    @Test
    public void run() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent next = launcher;
        Dialog seen = null;
        // step caps the walk at ten screens, so two screens that open each other cannot loop
        // forever.
        for (int step = 0; next != null && next.getComponent() != null && step < 10; step++) {
            Activity screen;
            try {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Advances the paused main looper by two seconds of simulated time, so work posted
            // with delays up to that long runs before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            List<String> shown = new ArrayList<>();
            texts(screen.getWindow().getDecorView(), shown);
            System.out.println("SCREEN " + screen.getClass().getSimpleName() + ": " + shown);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // seen keeps the same dialog from being reported and clicked again on a later step;
            // only a dialog still showing counts.
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                List<String> said = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), said);
                System.out.println("  DIALOG: " + said);
                if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("  PERMISSIONS ASKED AND GRANTED: " + String.join(", ", asked.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // Granting in the shadow alone does not call back the screen, so the result is
                // delivered by hand, with every permission marked granted.
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            next = started(screen);
            // The skip button is tried only when the screen opened nothing on its own; started is
            // then asked again.
            View skip = screen.findViewById(R.id.btn_skip);
            if (next == null && skip != null) {
                System.out.println("  PRESSED: " + ((TextView) skip).getText());
                skip.performClick();
                next = started(screen);
            }
        }
        System.out.println("END: the last screen opens nothing further by itself");
    }
}
