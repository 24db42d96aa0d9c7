package ml.vnedu.exscanner.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.ResultRecord;

/**
 * The way to a scan screen as the app goes, for the scan-screen tests:
 * <pre>
 *   KiemTraActivity menu = ScanFlow.testMenu("EFZ50", 50);     // class, test with that form code, its menu
 *   DapanActivity keys = ScanFlow.keys(menu, "132", KEY);      // key of exam code 132 entered by hand
 *   picture.camera(tmp.getRoot());                             // SheetPicture: what the camera sees
 *   camera = ScanFlow.open(menu, R.id.test_card, EFZ50.class); // Mode 2 (keys, R.id.scan_key_button: Mode 1)
 *   ScanFlow.await(() -> !ScanFlow.stored().isEmpty());        // frames come on a background thread
 *   List&lt;Intent&gt; next = ScanFlow.opened(camera);           // or: screens it opened, camera stopped
 * </pre>
 * Stop the camera (camera.pause().stop().destroy()) in an @After too, or it scans on into the next test.
 */
public final class ScanFlow {
    private ScanFlow() {
    }

    /** A class with one test of form code code (form = its digits) and questions questions; the test's menu. */
    public static KiemTraActivity testMenu(String code, int questions) {
        LopActivity classes = Robolectric.buildActivity(LopActivity.class).setup().get();
        classes.onActivityResult(15, Activity.RESULT_OK, new Intent().putExtra("tenlop", "10A1"));
        classes.onContextItemSelected(new RoboMenuItem(R.id.tasklist_ctx_open));
        MainActivity tests = Robolectric.buildActivity(MainActivity.class,
                shadowOf(classes).getNextStartedActivity()).setup().get();
        tests.onActivityResult(15, Activity.RESULT_OK, new Intent().putExtra("ten", "Test 1").putExtra("CODE", code)
                .putExtra("form", Integer.parseInt(code.substring(3))).putExtra("socau", questions)
                .putExtra("heso", 1).putExtra("maxscore", 10f));
        tests.onContextItemSelected(new RoboMenuItem(R.id.openTest));
        return Robolectric.buildActivity(KiemTraActivity.class, shadowOf(tests).getNextStartedActivity()).setup().get();
    }

    /**
     * The test's key screen, with the key of exam code made entered by hand (as the hand-entry dialog returns it);
     * made null enters none.
     */
    public static DapanActivity keys(KiemTraActivity menu, String made, String key) {
        menu.findViewById(R.id.dapan_card).performClick();
        DapanActivity keys = Robolectric.buildActivity(DapanActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        if (made != null) {
            keys.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("made", made).putExtra("key", key));
        }
        return keys;
    }

    /** Clicks button on from and opens the scan screen it starts (which must be screen); its camera runs. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen) {
        // Robolectric's MediaPlayer only plays media it is told of (else create() gives null): know them all.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Waits until the screen opens another one, stops its camera (destroys it) and returns every screen it opened:
     * it scans on, so it may open the same one several times.
     */
    public static List<Intent> opened(ActivityController<? extends Activity> camera) throws InterruptedException {
        Activity screen = camera.get();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        camera.pause().stop().destroy();
        List<Intent> all = new ArrayList<>();
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            all.add(next);
        }
        return all;
    }

    /** The graded sheets stored for the current test. */
    public static List<ResultRecord> stored() {
        return LopActivity.childDatabase.getRecordsByBkt(KiemTraActivity.levelId);
    }
}
