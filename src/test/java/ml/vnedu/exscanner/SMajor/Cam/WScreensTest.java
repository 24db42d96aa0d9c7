package ml.vnedu.exscanner.SMajor.Cam;

import static ml.vnedu.exscanner.testing.Classes.*;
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

import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.MainActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;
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

import unnamed.ResultRecord;

/**
 * The scan screens of the WF, WS and ES forms, reached as the app reaches them (a class, a test of the form's
 * code, its menu), with a camera that sees a sheet drawn from each screen's own geometry. Each screen reads a key
 * (Mode 1, from the key screen) and grades a sheet (Mode 2, from the menu); each kind of error is shown on one.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WScreensTest {
    /** Draws a sheet's student number, exam code and answers in the straightened picture of a form. */
    interface Drawing {
        void draw(SheetPicture sheet, String sbd, String made, String answers);
    }

    /**
     * A form: its code, its screen, the straightened sheet, where its corner marks stand, a student number and
     * an exam code of its lengths, and how it is drawn.
     */
    static final class Form {
        final String code;
        final Class<? extends Activity> screen;
        final int width, height;
        final Point[] marks;
        final String sbd, made;
        final Drawing drawing;

        Form(String code, Class<? extends Activity> screen, int width, int height, Point[] marks, String sbd,
                String made, Drawing drawing) {
            this.code = code;
            this.screen = screen;
            this.width = width;
            this.height = height;
            this.marks = marks;
            this.sbd = sbd;
            this.made = made;
            this.drawing = drawing;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    // The screens size a 1920 x 1080 frame into corner windows 270 px square (a quarter of 1080), the right ones
    // from x 1215 (1080 * 9 / 8); the bottom ones at y 810, or at y 405 on the half-height form A (WSZ40, ESZ40).
    private static Point[] marks(int bottom) {
        return SheetPicture.centres(new Rect(0, 0, 270, 270), new Rect(1215, 0, 270, 270),
                new Rect(0, bottom, 270, 270), new Rect(1215, bottom, 270, 270));
    }

    /** Column c's share of the answers, perColumn to a column. */
    private static String column(String answers, int c, int perColumn) {
        int length = answers.length();
        return answers.substring(Math.min(length, c * perColumn), Math.min(length, (c + 1) * perColumn));
    }

    /**
     * The WF forms: straightened to 1054 x 705. The top half is cut in `parts` equal columns (int width): the last
     * holds the 4-digit student number, the one before it the 2-digit exam code, `shift` cells right; the bottom
     * half holds `parts` columns of ten answers. Cells are column width * 14 / divisor, grids centred.
     */
    private static Form wf(String code, Class<? extends Activity> screen, int parts, double divisor, int shift) {
        int part = 1054 / parts;
        double cell = part * 14 / divisor, left = (part - 4 * cell) / 2, top = (352 - 10 * cell) / 2;
        return new Form(code, screen, 1054, 705, marks(810), "0427", "35", (sheet, sbd, made, answers) -> {
            sheet.digits((parts - 1) * part + left, top, cell, sbd)
                    .digits((parts - 2) * part + left + shift * cell, top, cell, made);
            for (int c = 0; c * 10 < answers.length(); c++) {
                Rect r = new Rect(new Point(c * 1054.0 / parts, 352), new Point((c + 1) * 1054.0 / parts, 705));
                double size = r.width * 14 / divisor;
                sheet.answers(r.x + (r.width - 4 * size) / 2, r.y + (r.height - 10 * size) / 2, size, 0,
                        column(answers, c, 10));
            }
        });
    }

    static final Form WFZ40 = wf("WFZ40", WFZ40.class, 4, 131.819, 2);
    static final Form WFZ50 = wf("WFZ50", WFZ50.class, 5, 105.4552, 2);
    static final Form WFZ60 = wf("WFZ60", WFZ60.class, 6, 87.879333, 1);
    // WSZ50: like the WF forms in fifths (210), but each grid starts a quarter column plus half a cell in and a
    // tenth of the height plus half a cell down; number and code (2 digits each) two cells further right.
    static final Form WSZ50 = new Form("WSZ50", WSZ50.class, 1054, 705, marks(810), "27", "35",
            (sheet, sbd, made, answers) -> {
                double cell = 210 * 14 / 105.4552, left = 210 / 4.0 + 2.5 * cell, top = 35.2 + cell / 2;
                sheet.digits(840 + left, top, cell, sbd).digits(630 + left, top, cell, made);
                for (int c = 0; c * 10 < answers.length(); c++) {
                    Rect r = new Rect(new Point(c * 1054 / 5.0, 352), new Point((c + 1) * 1054 / 5.0, 705));
                    double size = r.width * 14 / 105.4552;
                    sheet.answers(r.x + r.width / 4.0 + size / 2, r.y + r.height / 10.0 + size / 2, size, 0,
                            column(answers, c, 10));
                }
            });

    /**
     * Form A (WSZ40 = CameraActivity, ESZ40): straightened to 2109 x 705, cells 705 / 6 / 3 = 39 px, sixths of the
     * width (int 351). The screens swap the margins: a grid starts (705 - 10 * 39) / 2 - 6 right of its sixth
     * and (351 - 4 * 39) / 2 + 7 down. The last sixth holds the exam code ending one cell before the 2-digit
     * student number, which starts two cells in; answers are in columns of eight, two cells lower.
     */
    private static Form formA(String code, Class<? extends Activity> screen, String made) {
        return new Form(code, screen, 2109, 705, marks(405), "27", made, (sheet, sbd, m, answers) -> {
            double d = 39, left = 1755 + 151.5, top = 104.5;
            sheet.digits(left + 2 * d, top, d, sbd).digits(left + d - m.length() * d, top, d, m);
            for (int c = 0; c * 8 < answers.length(); c++) {
                Rect r = new Rect(new Point(c * 2109 / 6.0, 0), new Point((c + 1) * 2109 / 6.0, 705));
                sheet.answers(r.x + 151.5, 2 * d + (r.width - 4 * d) / 2 + 7, d, 0, column(answers, c, 8));
            }
        });
    }

    static final Form WSZ40 = formA("WSZ40", CameraActivity.class, "35");
    static final Form ESZ40 = formA("ESZ40", ESZ40.class, "135");

    enum Job {
        READS_KEY, STORES_SCORE, KEY_WITH_BLANKS, UNREADABLE_STUDENT_NUMBER, UNREADABLE_EXAM_CODE, CODE_WITHOUT_KEY
    }

    @Parameters(name = "{0} {1}")
    public static List<Object[]> cases() {
        List<Object[]> cases = new ArrayList<>();
        for (Form form : Arrays.asList(WFZ40, WSZ40, WFZ50, WFZ60, WSZ50, ESZ40)) {
            cases.add(new Object[]{form, Job.READS_KEY});
            cases.add(new Object[]{form, Job.STORES_SCORE});
        }
        cases.add(new Object[]{WFZ40, Job.KEY_WITH_BLANKS});
        cases.add(new Object[]{WFZ50, Job.UNREADABLE_STUDENT_NUMBER});
        cases.add(new Object[]{WFZ60, Job.UNREADABLE_EXAM_CODE});
        cases.add(new Object[]{WSZ40, Job.CODE_WITHOUT_KEY});
        return cases;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Form form;
    private final Job job;
    private final String key;
    private ActivityController<? extends Activity> camera;

    public WScreensTest(Form form, Job job) {
        this.form = form;
        this.job = job;
        int questions = Integer.parseInt(form.code.substring(3));
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < questions; i++) {
            key.append("ABCD".charAt((i * 7 + i / 3) % 4));
        }
        this.key = key.toString();
    }

    @Test
    public void scan() throws Exception {
        // No beep or vibration (SettingActivity's switches): MediaPlayer.create gives null on the host.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SETTING_SOUND", 0).edit().putBoolean("SOUND", false).commit();
        app.getSharedPreferences("SETTING_RUNG", 0).edit().putBoolean("RUNG", false).commit();
        MainActivity tests = open(start("10A1"), 0);
        addTest(tests, form.code, "Toan");
        KiemTraActivity menu = openTest(tests, 0);
        String sbd = form.sbd, made = form.made;
        switch (job) {
            case READS_KEY: {
                Intent review = firstOpened(scanKey(menu, draw("", made, key)));
                assertEquals(ReviewMade.class.getName(), review.getComponent().getClassName());
                assertEquals(made, review.getStringExtra("made"));
                assertEquals(key, review.getStringExtra("key"));
                break;
            }
            case KEY_WITH_BLANKS: {
                // Questions 6 and 36 left blank: they read as Z, and the review is told which they are.
                String blanks = key.substring(0, 5) + " " + key.substring(6, 35) + " " + key.substring(36);
                Intent review = firstOpened(scanKey(menu, draw("", made, blanks)));
                assertEquals(blanks.replace(' ', 'Z'), review.getStringExtra("key"));
                assertEquals("6, 36, ", review.getStringExtra("loi"));
                break;
            }
            case STORES_SCORE: {
                // Questions 1, 12, 23, ... (every eleventh) answered wrong: one in ten, 9.0 of 10.
                StringBuilder answers = new StringBuilder(key);
                for (int i = 0; i < key.length(); i += 11) {
                    answers.setCharAt(i, "BCDA".charAt("ABCD".indexOf(key.charAt(i))));
                }
                Activity screen = grade(menu, draw(sbd, made, answers.toString()));
                await(() -> !stored().isEmpty() && shows(screen, "9.0"));
                ResultRecord record = stored().get(0);
                assertEquals(Arrays.asList(sbd, made, answers.toString(), "9.0"),
                        Arrays.asList(record.sbd, record.made, record.caukhoanh, record.diem));
                assertTrue(shows(screen, sbd));
                break;
            }
            case UNREADABLE_STUDENT_NUMBER:
                assertEquals(activity_loi_SBD.class.getName(),
                        firstOpened(grade(menu, draw(sbd.charAt(0) + " " + sbd.substring(2), made, key)))
                                .getComponent().getClassName());
                assertTrue(stored().isEmpty());
                break;
            case UNREADABLE_EXAM_CODE:
                assertEquals(activity_loi_nhap_made.class.getName(),
                        firstOpened(grade(menu, draw(sbd, made.charAt(0) + " ", key))).getComponent().getClassName());
                assertTrue(stored().isEmpty());
                break;
            case CODE_WITHOUT_KEY: {
                // The key stored is for the form's code; the sheet bears it reversed. A warning quotes the code
                // read, and the sheet is still stored, at 0.
                String other = new StringBuilder(made).reverse().toString();
                grade(menu, draw(sbd, other, key));
                await(() -> alertMessage() != null && !stored().isEmpty());
                assertTrue(alertMessage(), alertMessage().contains(other));
                assertEquals(Arrays.asList(sbd, other, "0.0"),
                        Arrays.asList(stored().get(0).sbd, stored().get(0).made, stored().get(0).diem));
                break;
            }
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

    private SheetPicture draw(String sbd, String made, String answers) {
        SheetPicture sheet = new SheetPicture(1920, 1080, form.marks, form.width, form.height);
        form.drawing.draw(sheet, sbd, made, answers);
        return sheet;
    }

    /** Mode 1: the key screen's scan button, the camera showing the key sheet. */
    private Activity scanKey(KiemTraActivity menu, SheetPicture sheet) {
        click(menu, R.id.dapan_card);
        DapanActivity keys = Robolectric.buildActivity(DapanActivity.class, started(menu, DapanActivity.class))
                .setup().get();
        click(keys, R.id.scan_key_button);
        return scan(keys, started(keys, form.screen), sheet);
    }

    /** Mode 2: a key for the form's exam code stored as the key screens store it, then the menu's scan card. */
    private Activity grade(KiemTraActivity menu, SheetPicture sheet) {
        LopActivity.detailDatabase.insert(1, form.made, key, "HAND", KiemTraActivity.levelId);
        click(menu, R.id.test_card);
        return scan(menu, started(menu, form.screen), sheet);
    }

    /** Opens the screen with the intent `from` sent; the screens started before it are forgotten. */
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
        return LopActivity.childDatabase.getRecordsByBkt(KiemTraActivity.levelId);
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
