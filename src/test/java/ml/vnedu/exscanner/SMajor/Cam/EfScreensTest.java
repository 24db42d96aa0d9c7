package ml.vnedu.exscanner.SMajor.Cam;

import static ml.vnedu.exscanner.testing.ScanFlow.await;
import static ml.vnedu.exscanner.testing.ScanFlow.keys;
import static ml.vnedu.exscanner.testing.ScanFlow.opened;
import static ml.vnedu.exscanner.testing.ScanFlow.stored;
import static ml.vnedu.exscanner.testing.ScanFlow.testMenu;
import static ml.vnedu.exscanner.testing.Screens.alertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;
import ml.vnedu.exscanner.testing.ScanFlow;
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
import org.robolectric.android.controller.ActivityController;

import unnamed.ResultRecord;

/**
 * The scan screens of the EF forms (3-digit exam code, 4-digit student number), reached as the app reaches them: a
 * test of the form's code, its menu's scan card (Mode 2) or its key screen's scan button (Mode 1), and a camera that
 * sees a sheet drawn from the screen's own geometry. Each screen reads a key and grades a sheet; each kind of error
 * is shown on one of them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EfScreensTest {
    /** Draws a sheet's student number, exam code and answers in the straightened picture of a form. */
    interface Drawing {
        void draw(SheetPicture sheet, String sbd, String made, String answers);
    }

    /** A form: its code, screen, answer letters, the straightened sheet, where its marks stand, how it is drawn. */
    static final class Form {
        final String code, letters;
        final Class<? extends Activity> screen;
        final int width, height;
        final Point[] marks;
        final Drawing drawing;

        Form(String code, Class<? extends Activity> screen, String letters, int width, int height, Point[] marks,
             Drawing drawing) {
            this.code = code;
            this.screen = screen;
            this.letters = letters;
            this.width = width;
            this.height = height;
            this.marks = marks;
            this.drawing = drawing;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    // Corner marks in the 1920 x 1080 frame, near the inner edge of the 270 px corner cells the screens search
    // (right cells from x 1215, lower ones from y 810; EFZ32's lower ones from y 405), spaced as the sheet.
    private static final Point TL = new Point(255, 255), TR = new Point(1230, 255);
    private static final Point BL = new Point(255, 905), BR = new Point(1230, 905);
    private static final Point MID_L = new Point(255, 581), MID_R = new Point(1230, 581);

    /** A grid of 4 columns by 10 rows centred in part, cell part.width * 14 / div: {left, top, cell}. */
    private static double[] grid(Rect part, double div) {
        double cell = part.width * 14 / div;
        return new double[]{part.x + (part.width - 4 * cell) / 2, part.y + (part.height - 10 * cell) / 2, cell};
    }

    /** Group g of the answers, n to a group. */
    private static String group(String answers, int g, int n) {
        return answers.substring(Math.min(answers.length(), g * n), Math.min(answers.length(), (g + 1) * n));
    }

    /**
     * Straightened to 1054 x 705 and cut in `parts` columns (1054 / parts px): in the top half the last holds the
     * student number, the one before the exam code (`shift` cells right); the bottom half, columns of ten answers.
     */
    private static Form wide(String code, Class<? extends Activity> screen, int parts, double div, int shift) {
        int part = 1054 / parts;
        return new Form(code, screen, "ABCD", 1054, 705, new Point[]{TL, TR, BL, BR}, (sheet, sbd, made, answers) -> {
            double[] s = grid(new Rect(part * (parts - 1), 0, part, 352), div);
            double[] m = grid(new Rect(part * (parts - 2), 0, part, 352), div);
            sheet.digits(s[0], s[1], s[2], sbd).digits(m[0] + shift * m[2], m[1], m[2], made);
            for (int c = 0; c * 10 < answers.length(); c++) {
                double[] a = grid(new Rect(new Point(c * 1054.0 / parts, 352), new Point((c + 1) * 1054.0 / parts, 705)), div);
                sheet.answers(a[0], a[1], a[2], 0, group(answers, c, 10));
            }
        });
    }

    /**
     * Turned a quarter clockwise from the frame and straightened to 1054 x 1411, read in quarters (263 px wide):
     * the top quarter holds the exam code (from x 527, one cell right) and the student number (from x 789); then
     * three bands of four blocks of ten answers.
     */
    private static Form tall(String code, Class<? extends Activity> screen, String letters) {
        return new Form(code, screen, letters, 1054, 1411, new Point[]{BL, TL, BR, TR}, (sheet, sbd, made, answers) -> {
            double[] s = grid(new Rect(789, 0, 263, 352), 131.819), m = grid(new Rect(527, 0, 263, 352), 131.819);
            sheet.digits(s[0], s[1], s[2], sbd).digits(m[0] + m[2], m[1], m[2], made);
            for (int b = 0; b * 10 < answers.length(); b++) {
                int top = 1411 * (b / 4 + 1) / 4;
                double[] a = grid(new Rect(263 * (b % 4), top, 263, 1411 * (b / 4 + 2) / 4 - top), 131.819);
                sheet.answers(a[0], a[1], a[2], 0, group(answers, b, 10));
            }
        });
    }

    static final Form EFX = tall("EFX120", EFX120.class, "ABCDE");
    static final Form EFZ120_FORM = tall("EFZ120", EFZ120.class, "ABCD");
    static final Form EFZ40 = wide("EFZ40", SheetCameraActivity.class, 4, 131.819, 1);
    static final Form EFZ50_FORM = wide("EFZ50", EFZ50.class, 5, 105.4552, 1);
    static final Form EFZ60 = wide("EFZ60", AnswerScanActivity.class, 6, 87.879333, 0);
    // EFZ32: form A, lower marks at mid-height, straightened to 2109 x 705 and read in sixths (351 px) with a 39 px
    // cell. A grid's top is (sixth width - 4 cells) / 2 + 7, its left the sixth's x + (705 - 10 cells) / 2 - 6: the
    // student number in the last sixth, the exam code at 4 times the second sixth's x; answers in columns of eight,
    // two cells lower.
    static final Form EFZ32_FORM = new Form("EFZ32", EFZ32.class, "ABCD", 2109, 705,
            new Point[]{TL, TR, MID_L, MID_R}, (sheet, sbd, made, answers) -> {
                sheet.digits(1755 + 151.5, 104.5, 39, sbd).digits(351 * 4 + 151.5, 104.5, 39, made);
                for (int c = 0; c * 8 < answers.length(); c++) {
                    int x = (int) (c * 351.5), w = (int) ((c + 1) * 351.5) - x;
                    sheet.answers(x + 151.5, 85 + (w - 156) / 2.0, 39, 0, group(answers, c, 8));
                }
            });

    enum Job { READS_KEY, STORES_SCORE, UNREADABLE_STUDENT_NUMBER, UNREADABLE_EXAM_CODE, CODE_WITHOUT_KEY }

    @Parameters(name = "{0} {1}")
    public static List<Object[]> cases() {
        List<Object[]> cases = new ArrayList<>();
        for (Form form : Arrays.asList(EFX, EFZ120_FORM, EFZ32_FORM, EFZ40, EFZ50_FORM, EFZ60)) {
            cases.add(new Object[]{form, Job.READS_KEY});
            cases.add(new Object[]{form, Job.STORES_SCORE});
        }
        cases.add(new Object[]{EFZ32_FORM, Job.UNREADABLE_STUDENT_NUMBER});
        cases.add(new Object[]{EFZ60, Job.UNREADABLE_EXAM_CODE});
        cases.add(new Object[]{EFZ120_FORM, Job.CODE_WITHOUT_KEY});
        return cases;
    }

    private static final String SBD = "0427", MADE = "135";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Form form;
    private final Job job;
    private final int questions;
    private final String key;
    private ActivityController<? extends Activity> camera;

    public EfScreensTest(Form form, Job job) {
        this.form = form;
        this.job = job;
        questions = Integer.parseInt(form.code.substring(3));
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < questions; i++) {
            key.append(form.letters.charAt((i * 7 + i / 3) % form.letters.length()));
        }
        this.key = key.toString();
    }

    @Test
    public void scan() throws Exception {
        KiemTraActivity menu = testMenu(form.code, questions);
        switch (job) {
            case READS_KEY: {
                // The last question left blank: read as 'Z' and listed for ReviewMade.
                String drawn = key.substring(0, questions - 1) + " ";
                Intent review = firstOpened(scan(drawn, "", MADE, keys(menu, null, null), R.id.scan_key_button));
                assertEquals(ReviewMade.class.getName(), review.getComponent().getClassName());
                assertEquals(Arrays.asList(MADE, key.substring(0, questions - 1) + "Z", questions + ", "), Arrays.asList(
                        review.getStringExtra("made"), review.getStringExtra("key"), review.getStringExtra("loi")));
                break;
            }
            case STORES_SCORE: {
                // Every 4th answer differs from the key; the rest earn 10 points over all questions.
                StringBuilder answers = new StringBuilder(key);
                for (int i = 0; i < questions; i += 4) {
                    answers.setCharAt(i, form.letters.charAt((form.letters.indexOf(key.charAt(i)) + 1) % form.letters.length()));
                }
                String score = String.valueOf(Math.round(1000.0 * (questions - (questions + 3) / 4) / questions) / 100.0);
                Activity screen = grade(menu, SBD, MADE, answers.toString());
                await(() -> !stored().isEmpty() && shows(screen, score));
                ResultRecord record = stored().get(0);
                assertEquals(Arrays.asList(SBD, MADE, answers.toString(), score),
                        Arrays.asList(record.sbd, record.made, record.caukhoanh, record.diem));
                assertTrue(shows(screen, SBD));
                break;
            }
            case UNREADABLE_STUDENT_NUMBER:
                assertEquals(activity_loi_SBD.class.getName(),
                        firstOpened(grade(menu, "04 7", MADE, key)).getComponent().getClassName());
                assertTrue(stored().isEmpty());
                break;
            case UNREADABLE_EXAM_CODE:
                assertEquals(activity_loi_nhap_made.class.getName(),
                        firstOpened(grade(menu, SBD, "1 5", key)).getComponent().getClassName());
                assertTrue(stored().isEmpty());
                break;
            case CODE_WITHOUT_KEY:
                // The key stored is for MADE; the sheet says 531: a dialog quotes the code, the sheet is kept at 0.
                grade(menu, SBD, "531", key);
                await(() -> alertMessage() != null && !stored().isEmpty());
                assertTrue(alertMessage(), alertMessage().contains("531"));
                assertEquals(Arrays.asList(SBD, "531", "0.0"),
                        Arrays.asList(stored().get(0).sbd, stored().get(0).made, stored().get(0).diem));
                break;
            default:
                throw new AssertionError(job);
        }
    }

    @After
    public void stopCamera() {
        if (camera != null && !camera.get().isDestroyed()) {
            camera.pause().stop().destroy();
        }
    }

    /** The camera sees the sheet drawn; the screen opens from button of from. */
    private Activity scan(String answers, String sbd, String made, Activity from, int button) {
        SheetPicture sheet = new SheetPicture(1920, 1080, form.marks, form.width, form.height);
        form.drawing.draw(sheet, sbd, made, answers);
        sheet.camera(tmp.getRoot());
        camera = ScanFlow.open(from, button, form.screen);
        return camera.get();
    }

    /** Mode 2: the key for MADE entered on the key screen, then the menu's scan card. */
    private Activity grade(KiemTraActivity menu, String sbd, String made, String answers) {
        keys(menu, MADE, key);
        return scan(answers, sbd, made, menu, R.id.test_card);
    }

    /** The first screen the scan screen opened (it scans on and may open it again). */
    private Intent firstOpened(Activity screen) throws InterruptedException {
        List<Intent> all = opened(camera);
        return all.get(all.size() - 1);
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
