/*
 * Tests the launch sequence: splash, then the permission screen, then onboarding, then Home.
 * afterSplash advances the main looper by two seconds so the splash's timer finishes, and checks
 * that the splash reached 100% and launched the permission screen. Each later screen is built from
 * the intent the previous one started; next checks that intent's target class. The tests cover a
 * fresh install (permission dialog, onboarding, first-run dialog on Home), a later launch that
 * skips the permission dialog and onboarding, and a denied permission that stops the chain.
 */
package ml.vnedu.exscanner.SMajor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.time.Duration;

import ml.vnedu.exscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher chain: splash, permissions, onboarding, Home.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchChainTest {
    /**
     * The four permissions granted to the app and reported back in the results; the fresh-install
     * check needs only three or more of them to have been requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET};

    /** Runs the splash's timer and returns the screen it opens. */
    private static Intent afterSplash() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Two seconds of main-looper time lets the splash's timer finish, so it is finishing and
        // has started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertEquals("100%", splash.progressText.getText().toString());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RequiringPermission.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void freshInstallAsksPermissionsShowsOnboardingAndReachesHome() {
        Intent intent = afterSplash();
        RequiringPermission permission = Robolectric.buildActivity(RequiringPermission.class, intent).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping the dialog's positive button makes the permission screen request permissions,
        // which the next check reads back.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(permission).getLastRequestedPermission().requestedPermissions.length >= 3);
        // The grant is recorded on the application before the result is delivered, so a later
        // permission check by the screen also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Request code 1 with all four permissions granted makes the screen start onboarding.
        permission.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Introducing intro = Robolectric.buildActivity(Introducing.class, next(permission, Introducing.class)).setup().get();
        assertFalse(intro.isFinishing());
        // Onboarding starts on page 0; next moves to page 1, and the prev button is tapped from
        // there.
        assertEquals(0, intro.pager.getCurrentItem());
        intro.nextButton.performClick();
        assertEquals(1, intro.pager.getCurrentItem());
        intro.prevButton.performClick();

        // Home is expected as the next screen after the prev tap; on a first launch it shows its
        // first-run dialog.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(intro, HomeActivity.class)).setup().get();
        assertFalse(home.isFinishing());
        Dialog firstRun = ShadowDialog.getLatestDialog();
        assertTrue(firstRun.isShowing());
    }

    @Test
    public void laterLaunchGoesStraightToHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Marking the launch as not the first, together with the granted permissions, makes every
        // step pass straight through.
        RuntimeEnvironment.getApplication().getSharedPreferences("LaunchPreferences", 0).edit()
                .putBoolean("IsFirstTimeLaunch", false).commit();
        Intent intent = afterSplash();
        RequiringPermission permission = Robolectric.buildActivity(RequiringPermission.class, intent).setup().get();
        // Only create is run: onboarding finishes itself during creation, so it is never resumed.
        Introducing intro = Robolectric.buildActivity(Introducing.class, next(permission, Introducing.class)).create().get();
        assertTrue(intro.isFinishing());
        next(intro, HomeActivity.class);
    }

    @Test
    public void aDeniedPermissionClosesTheApp() {
        RequiringPermission permission = Robolectric.setupActivity(RequiringPermission.class);
        // Only the second permission, READ_EXTERNAL_STORAGE, is denied; the toast must name
        // exactly that one.
        permission.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(permission.isFinishing());
        assertEquals("Permission: " + PERMISSIONS[1] + " is denied", ShadowToast.getTextOfLatestToast());
        // A denial starts no further screen.
        assertEquals(null, shadowOf(permission).getNextStartedActivity());
    }
}
