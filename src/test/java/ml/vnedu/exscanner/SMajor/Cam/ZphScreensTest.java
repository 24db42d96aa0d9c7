package ml.vnedu.exscanner.SMajor.Cam;

import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.SheetPicture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DetailDatabase;
import unnamed.ResultRecord;

/**
 * The ZPH scan screens, reached as the app reaches them: the test chosen in STATE (as MainActivity stores it),
 * its "Default" key stored as MainActivity stores it, the menu's scan card (Mode 2) or the key screen's scan
 * button (Mode 1), and a camera that sees a sheet drawn from each screen's own geometry: a 12-digit student ID
 * and columns of ten answers. Each screen reads a key and grades a sheet; each kind of error is shown on one.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ZphScreensTest {
    /** A form: its code and screen, its straightened sheet (x 705), corner marks, ID grid and answer column k. */
    static final class Form {
        final String code;
        final Class<? extends Activity> screen;
        final int width;
        final Point[] marks;
        final double[] id;
        final IntFunction<double[]> column;

        Form(String code, Class<? extends Activity> screen, int width, Point[] marks, double[] id,
             IntFunction<double[]> column) {
            this.code = code;
            this.screen = screen;
            this.width = width;
            this.marks = marks;
            this.id = id;
            this.column = column;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    // The screens search a 1920 x 1080 frame in corner squares of 270 px, the right ones from x 1215; the lower
    // ones from y 810, or from y 405 on the half-height form A (ZPH30, ZPH40).
    private static Point[] marks(int bottom) {
        return SheetPicture.centres(new Rect(0, 0, 270, 270), new Rect(1215, 0, 270, 270),
                new Rect(0, bottom, 270, 270), new Rect(1215, bottom, 270, 270));
    }

    /**
     * Form A, 2109 x 705 read in sixths with a 39 px cell: the ID 8.5 cells left of the last sixth's grid, `idTop`
     * down; answer column k from the sixth k's grid, moved by (down[k], right[k]).
     */
    private static Form formA(String code, Class<? extends Activity> screen, double idTop, double[] down, double[] right) {
        return new Form(code, screen, 2109, marks(405), new double[]{1755 + 157.5 - 6 - 8.5 * 39, idTop, 39}, k -> {
            Rect r = new Rect(new Point(k * 2109 / 6.0, 0), new Point((k + 1) * 2109 / 6.0, 705));
            return new double[]{r.x + 157.5 + right[k], (r.width - 4 * 39) / 2.0 + down[k], 39};
        });
    }

    /** 1054 x 705 in `parts` columns, cell width * 14 / divisor: the ID 8 cells left of the last top grid. */
    private static Form full(String code, Class<? extends Activity> screen, int parts, double divisor) {
        int strip = 1054 / parts;
        double cell = strip * 14 / divisor;
        return new Form(code, screen, 1054, marks(810),
                new double[]{(parts - 1) * strip + (strip - 4 * cell) / 2 - 8 * cell, (352 - 10 * cell) / 2, cell}, k -> {
                    Rect r = new Rect(new Point(k * 1054.0 / parts, 352), new Point((k + 1) * 1054.0 / parts, 705));
                    double d = r.width * 14 / divisor;
                    return new double[]{r.x + (r.width - 4 * d) / 2, r.y + (r.height - 10 * d) / 2, d};
                });
    }

    static final Form ZPH30_FORM = formA("ZPH30", ZPH30.class, 146.5, new double[]{46, 46, 46},
            new double[]{52.5, 52.5, 52.5});
    static final Form ZPH40_FORM = formA("ZPH40", ZPH40.class, 150.5, new double[]{46, 46, 49, 49},
            new double[]{36, 13.5, -3, -24.5});
    static final Form ZPH50_FORM = full("ZPH50", ZPH50.class, 5, 105.4552);
    static final Form ZPH60_FORM = full("ZPH60", ZPH60.class, 6, 87.879333);

    enum Job { READS_KEY, STORES_SCORE, UNREADABLE_ID, NO_DEFAULT_KEY }

    @Parameters(name = "{0} {1}")
    public static List<Object[]> cases() {
        List<Object[]> cases = new ArrayList<>();
        for (Form form : Arrays.asList(ZPH30_FORM, ZPH40_FORM, ZPH50_FORM, ZPH60_FORM)) {
            cases.add(new Object[]{form, Job.READS_KEY});
            cases.add(new Object[]{form, Job.STORES_SCORE});
        }
        cases.add(new Object[]{ZPH50_FORM, Job.UNREADABLE_ID});
        cases.add(new Object[]{ZPH40_FORM, Job.NO_DEFAULT_KEY});
        return cases;
    }

    private static final int TEST = 3;
    private static final String ID = "024613579135";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Form form;
    private final Job job;
    private final int questions;
    private final String key;
    private ActivityController<? extends Activity> camera;

    public ZphScreensTest(Form form, Job job) {
        this.form = form;
        this.job = job;
        this.questions = Integer.parseInt(form.code.substring(3));
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < questions; i++) {
            key.append("ABCD".charAt((i * 7 + i / 3) % 4));
        }
        this.key = key.toString();
    }

    @Test
    public void scan() throws Exception {
        // No beep or vibration (SettingActivity's switches).
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SETTING_SOUND", 0).edit().putBoolean("SOUND", false).commit();
        app.getSharedPreferences("SETTING_RUNG", 0).edit().putBoolean("RUNG", false).commit();
        DetailDatabase keys = CurrentTest.open(form.code, TEST, questions, 0);
        if (job != Job.NO_DEFAULT_KEY) {
            // Stored as MainActivity stores it: one Z a question when the test is added; the key once scanned.
            keys.addAnswerKey(keys.getLastId() + 1, "Default", job == Job.READS_KEY ? key.replaceAll(".", "Z") : key,
                    "Default key", TEST);
        }
        KiemTraActivity menu = Robolectric.buildActivity(KiemTraActivity.class).setup().get();
        switch (job) {
            case READS_KEY: {
                // The sheet's last question is left blank.
                String drawn = key.substring(0, questions - 1) + " ";
                click(menu, R.id.dapan_card);
                DapanActivity keyScreen = Robolectric.buildActivity(DapanActivity.class, started(menu, DapanActivity.class))
                        .setup().get();
                click(keyScreen, R.id.scan_key_button);
                Intent review = firstOpened(scan(keyScreen, started(keyScreen, form.screen), draw("", drawn)));
                assertEquals(ReviewMade.class.getName(), review.getComponent().getClassName());
                assertEquals(Arrays.asList("Default", key.substring(0, questions - 1) + "Z", questions + ", "),
                        Arrays.asList(review.getStringExtra("made"), review.getStringExtra("key"), review.getStringExtra("loi")));
                break;
            }
            case STORES_SCORE: {
                // Question i is answered wrong when i % 11 == 0: one in ten, 9.0 of 10.
                StringBuilder answers = new StringBuilder(key);
                for (int i = 0; i < questions; i += 11) {
                    answers.setCharAt(i, "BCDA".charAt("ABCD".indexOf(key.charAt(i))));
                }
                Activity screen = grade(menu, draw(ID, answers.toString()));
                await(() -> !stored().isEmpty() && shows(screen, "9.0"));
                ResultRecord record = stored().get(0);
                assertEquals(Arrays.asList(ID, "Default", answers.toString(), "9.0"),
                        Arrays.asList(record.sbd, record.made, record.caukhoanh, record.diem));
                assertTrue(shows(screen, ID));
                break;
            }
            case UNREADABLE_ID:
                assertEquals(activity_loi_SBD.class.getName(),
                        firstOpened(grade(menu, draw("02461357913 ", key))).getComponent().getClassName());
                assertTrue(stored().isEmpty());
                break;
            case NO_DEFAULT_KEY:
                // No Default key stored for the test: the warning quotes the code.
                grade(menu, draw(ID, key));
                await(() -> alertMessage() != null);
                assertTrue(alertMessage(), alertMessage().contains("Default"));
                break;
            default:
                throw new AssertionError(job);
        }
    }

    @After
    public void stopCamera() {
        if (camera != null) {
            camera.pause().stop().destroy();
            camera = null;
        }
    }

    private SheetPicture draw(String id, String answers) {
        SheetPicture sheet = new SheetPicture(1920, 1080, form.marks, form.width, 705)
                .digits(form.id[0], form.id[1], form.id[2], id);
        for (int k = 0; k * 10 < answers.length(); k++) {
            double[] c = form.column.apply(k);
            sheet.answers(c[0], c[1], c[2], 0, answers.substring(k * 10, Math.min(answers.length(), k * 10 + 10)));
        }
        return sheet;
    }

    /** Mode 2: the menu's scan card. */
    private Activity grade(KiemTraActivity menu, SheetPicture sheet) {
        click(menu, R.id.test_card);
        return scan(menu, started(menu, form.screen), sheet);
    }

    /** Opens the screen with the intent `from` sent, the camera showing the sheet. */
    private Activity scan(Activity from, Intent intent, SheetPicture sheet) {
        shadowOf(from).clearNextStartedActivities();
        sheet.camera(tmp.getRoot());
        camera = Robolectric.buildActivity(form.screen, intent).setup();
        return camera.get();
    }

    /** Lets the camera run until done holds (at most 20 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Stops the camera once the screen opens another; returns the first it opened (the list runs newest first). */
    private Intent firstOpened(Activity screen) throws InterruptedException {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        stopCamera();
        Intent first = null;
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            first = next;
        }
        return first;
    }

    private static List<ResultRecord> stored() {
        return LopActivity.childDatabase.getRecordsByBkt(TEST);
    }

    /** Whether a text view of the screen shows text. */
    private static boolean shows(Activity screen, String text) {
        List<View> views = new ArrayList<>(Arrays.asList(screen.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return true;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return false;
    }
}
