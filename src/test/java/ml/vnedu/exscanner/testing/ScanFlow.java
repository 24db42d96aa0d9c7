package ml.vnedu.exscanner.testing;

import static ml.vnedu.exscanner.testing.SheetPicture.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.MainActivity;
import ml.vnedu.exscanner.SMajor.Cam.RectPreview;
import ml.vnedu.exscanner.SMajor.ReviewMade;

import org.junit.rules.TemporaryFolder;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.ResultRecord;

/**
 * The way to a scan screen as the app goes, for the scan-screen tests:
 * <pre>
 *   &#64;Rule public ScanFlow.Camera camera = new ScanFlow.Camera();   // stops the screen after the test
 *   KiemTraActivity menu = ScanFlow.testMenu("EFZ50", 50);     // class, test with that form code, its menu
 *   DapanActivity keys = ScanFlow.keys(menu, "132", KEY);      // key of exam code 132 entered by hand
 *   camera.scan(picture, menu, R.id.test_card, EFZ50.class);   // Mode 2 (keys, R.id.scan_key_button: Mode 1)
 *   ScanFlow.await(() -> !ScanFlow.stored().isEmpty());        // frames come on a background thread
 *   Intent next = camera.first();                              // or opened(): screens it opened, camera stopped
 * </pre>
 * A {@link Form} draws a form's sheets; the Camera's jobs (readsKey, grades, refuses, warns) run a whole scan.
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

    /** The menu of a new test of f's form, with this key entered by hand under f's exam code (none if null). */
    public static KiemTraActivity testMenu(Form f, String key) {
        KiemTraActivity menu = testMenu(f.code, f.questions());
        if (key != null) {
            keys(menu, f.made, key);
        }
        return menu;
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

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The graded sheets stored for the current test. */
    public static List<ResultRecord> stored() {
        return LopActivity.childDatabase.getRecordsByBkt(KiemTraActivity.levelId);
    }

    /** Parameters of a parameterized test: {form, job} for each form with each of the jobs, form by form. */
    public static List<Object[]> cases(List<Form> forms, Object... jobs) {
        List<Object[]> cases = new ArrayList<>();
        for (Form form : forms) {
            for (Object job : jobs) {
                cases.add(new Object[]{form, job});
            }
        }
        return cases;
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

    /** Draws a sheet's student number, exam code and answers in the straightened picture of a form. */
    public interface Drawing {
        void draw(SheetPicture sheet, String sbd, String made, String answers);
    }

    /**
     * A sheet straightened to 1054 x 705 and cut in `parts` columns (1054 / parts px), grids of cell width * 14 / div
     * centred: in the top half the last holds the student number, the one before the exam code (each moved right by
     * its shift in cells); the bottom half, columns of ten answers.
     */
    public static Drawing wide(int parts, double div, int sbdShift, int madeShift) {
        int part = 1054 / parts;
        return (sheet, sbd, made, answers) -> sheet.digits(grid(part * (parts - 1), 0, part, 352, div), sbdShift, sbd)
                .digits(grid(part * (parts - 2), 0, part, 352, div), madeShift, made).blocks(answers, 10, c ->
                        grid(new Rect(new Point(c * 1054.0 / parts, 352), new Point((c + 1) * 1054.0 / parts, 705)), div));
    }

    /**
     * A form: its code (questions = its digits), screen, answer letters, straightened sheet, where its marks stand in
     * the frame, the student number and exam code its sheets bear ("Default" where the form has none), its drawing.
     */
    public static final class Form {
        public final String code, letters, sbd, made;
        public final Class<? extends Activity> screen;
        final int width, height;
        final Point[] marks;
        final Drawing drawing;

        public Form(String code, Class<? extends Activity> screen, String letters, int width, int height, Point[] marks,
                String sbd, String made, Drawing drawing) {
            this.code = code;
            this.screen = screen;
            this.letters = letters;
            this.width = width;
            this.height = height;
            this.marks = marks;
            this.sbd = sbd;
            this.made = made;
            this.drawing = drawing;
        }

        public int questions() {
            return Integer.parseInt(code.substring(3));
        }

        /** The key: question i answered letters[(7 i + i / 3) % letters]. */
        public String key() {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < questions(); i++) {
                key.append(letters.charAt((i * 7 + i / 3) % letters.length()));
            }
            return key.toString();
        }

        /** The key with questions 1, 1 + every, 1 + 2 every, ... answered with the next letter. */
        public String wrong(int every) {
            char[] answers = key().toCharArray();
            for (int i = 0; i < answers.length; i += every) {
                answers[i] = letters.charAt((letters.indexOf(answers[i]) + 1) % letters.length());
            }
            return new String(answers);
        }

        /** What the 1920 x 1080 camera sees of a sheet bearing sbd, made and answers. */
        public SheetPicture picture(String sbd, String made, String answers) {
            SheetPicture sheet = new SheetPicture(1920, 1080, marks, width, height);
            drawing.draw(sheet, sbd, made, answers);
            return sheet;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    /** The scan screen under test, its camera's picture in a temporary folder; the screen is stopped after the test. */
    public static final class Camera extends TemporaryFolder {
        private ActivityController<? extends Activity> controller;

        /** The camera sees picture; clicks button on from and opens the scan screen it starts (it must be screen). */
        public <T extends Activity> T scan(SheetPicture picture, Activity from, int button, Class<T> screen) {
            picture.camera(getRoot());
            // Robolectric's MediaPlayer only plays media it is told of (else create() gives null): know them all.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
            from.findViewById(button).performClick();
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            shadowOf(from).clearNextStartedActivities(); // screens started before it are forgotten
            ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
            controller = opened;
            // The framing overlay stands over the camera view.
            assertTrue(opened.get().findViewById(R.id.rect_preview) instanceof RectPreview);
            return opened.get();
        }

        /**
         * Waits until the screen opens another one, stops its camera (destroys it) and returns every screen it opened,
         * newest first: it scans on, so it may open the same one several times.
         */
        public List<Intent> opened() throws InterruptedException {
            Activity screen = controller.get();
            await(() -> shadowOf(screen).peekNextStartedActivity() != null);
            stop();
            List<Intent> all = new ArrayList<>();
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                all.add(next);
            }
            return all;
        }

        /** The first screen the scan screen opened (camera stopped). */
        public Intent first() throws InterruptedException {
            List<Intent> all = opened();
            return all.get(all.size() - 1);
        }

        /** Mode 1 from the menu's key screen, the camera seeing f's key sheet of these answers: what it opened first. */
        public Intent scanKey(KiemTraActivity menu, Form f, String answers) throws InterruptedException {
            scan(f.picture("", f.made, answers), keys(menu, null, null), R.id.scan_key_button, f.screen);
            return first();
        }

        /**
         * Mode 1: f's key sheet, its last question blank, comes back in ReviewMade with f's exam code, that question
         * read as Z and listed.
         */
        public void readsKey(KiemTraActivity menu, Form f) throws InterruptedException {
            String key = f.key().substring(0, f.questions() - 1);
            Intent review = scanKey(menu, f, key + " ");
            assertEquals(ReviewMade.class.getName(), review.getComponent().getClassName());
            assertEquals(Arrays.asList(f.made, key + "Z", f.questions() + ", "), Arrays.asList(
                    review.getStringExtra("made"), review.getStringExtra("key"), review.getStringExtra("loi")));
        }

        /**
         * Mode 2 from the menu (its key stored): f's sheet with every `every`-th answer wrong is stored with its
         * marked picture and score, and the screen shows the score and student number.
         */
        public void grades(KiemTraActivity menu, Form f, int every, String score) throws InterruptedException {
            String answers = f.wrong(every);
            Activity screen = scan(f.picture(f.sbd, f.made, answers), menu, R.id.test_card, f.screen);
            await(() -> !stored().isEmpty() && new File(stored().get(0).bktPath).exists());
            ResultRecord record = stored().get(0);
            assertEquals(Arrays.asList(f.sbd, f.made, answers, score),
                    Arrays.asList(record.sbd, record.made, record.caukhoanh, record.diem));
            await(() -> shows(screen, score));
            assertTrue(shows(screen, f.sbd));
        }

        /** Mode 2: f's sheet scanned from the menu opens the error screen error first, and nothing is stored. */
        public void refuses(KiemTraActivity menu, Form f, SheetPicture sheet, Class<?> error)
                throws InterruptedException {
            scan(sheet, menu, R.id.test_card, f.screen);
            assertEquals(error.getName(), first().getComponent().getClassName());
            assertTrue(stored().isEmpty());
        }

        /**
         * Mode 2: f's sheet scanned from the menu brings up a warning that quotes code, set off by spaces, and nothing
         * is stored.
         */
        public void warns(KiemTraActivity menu, Form f, SheetPicture sheet, String code) throws InterruptedException {
            scan(sheet, menu, R.id.test_card, f.screen);
            await(() -> Screens.alertMessage() != null);
            assertTrue(Screens.alertMessage(), Screens.alertMessage().contains(" " + code + " "));
            stop();
            assertTrue(stored().isEmpty());
        }

        private void stop() {
            if (controller != null && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }

        @Override
        protected void after() {
            stop();
            super.after();
        }
    }
}
