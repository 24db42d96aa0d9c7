package ml.vnedu.exscanner.SMajor.Cam;

import static ml.vnedu.exscanner.testing.ScanFlow.testMenu;
import static ml.vnedu.exscanner.testing.SheetPicture.grid;
import static ml.vnedu.exscanner.testing.SheetPicture.inner;
import static ml.vnedu.exscanner.testing.SheetPicture.turned;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;
import ml.vnedu.exscanner.testing.ScanFlow;
import ml.vnedu.exscanner.testing.ScanFlow.Form;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/**
 * The scan screens of the EF forms (3-digit exam code, 4-digit student number), reached as the app reaches them: a
 * test of the form's code, its menu's scan card (Mode 2) or its key screen's scan button (Mode 1), and a camera that
 * sees a sheet drawn from the screen's own geometry. Each screen reads a key and grades a sheet; each kind of error
 * is shown on one of them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EfScreensTest {
    private static final String SBD = "0427", MADE = "135";

    /**
     * Turned a quarter clockwise from the frame and straightened to 1054 x 1411, read in quarters (263 px wide):
     * the top quarter holds the exam code (from x 527, one cell right) and the student number (from x 789); then
     * three bands of four blocks of ten answers.
     */
    private static Form tall(String code, Class<? extends Activity> screen, String letters) {
        return new Form(code, screen, letters, 1054, 1411, turned(inner(905)), SBD, MADE, (sheet, sbd, made, answers) ->
                sheet.digits(grid(789, 0, 263, 352, 131.819), 0, sbd).digits(grid(527, 0, 263, 352, 131.819), 1, made)
                        .blocks(answers, 10, b -> {
                            int top = 1411 * (b / 4 + 1) / 4;
                            return grid(263 * (b % 4), top, 263, 1411 * (b / 4 + 2) / 4 - top, 131.819);
                        }));
    }

    private static Form wide(String code, Class<? extends Activity> screen, int parts, double div, int shift) {
        return new Form(code, screen, "ABCD", 1054, 705, inner(905), SBD, MADE, ScanFlow.wide(parts, div, 0, shift));
    }

    static final Form EFX = tall("EFX120", EFX120.class, "ABCDE");
    static final Form EFZ120_FORM = tall("EFZ120", EFZ120.class, "ABCD");
    // Straightened to 1054 x 705 (ScanFlow.wide), the exam code `shift` cells right; marks near the inner edges of
    // the corner squares the screens search.
    static final Form EFZ40 = wide("EFZ40", SheetCameraActivity.class, 4, 131.819, 1);
    static final Form EFZ50_FORM = wide("EFZ50", EFZ50.class, 5, 105.4552, 1);
    static final Form EFZ60 = wide("EFZ60", AnswerScanActivity.class, 6, 87.879333, 0);
    // EFZ32: form A, lower marks at mid-height, straightened to 2109 x 705 and read in sixths (351 px) with a 39 px
    // cell. A grid's top is (sixth width - 4 cells) / 2 + 7, its left the sixth's x + (705 - 10 cells) / 2 - 6: the
    // student number in the last sixth, the exam code at 4 times the second sixth's x; answers in columns of eight,
    // two cells lower.
    static final Form EFZ32_FORM = new Form("EFZ32", EFZ32.class, "ABCD", 2109, 705, inner(581), SBD, MADE,
            (sheet, sbd, made, answers) -> sheet.digits(1755 + 151.5, 104.5, 39, sbd)
                    .digits(351 * 4 + 151.5, 104.5, 39, made).blocks(answers, 8, c -> {
                        int x = (int) (c * 351.5), w = (int) ((c + 1) * 351.5) - x;
                        return new double[]{x + 151.5, 85 + (w - 156) / 2.0, 39};
                    }));

    enum Job { READS_KEY, STORES_SCORE, UNREADABLE_STUDENT_NUMBER, UNREADABLE_EXAM_CODE, CODE_WITHOUT_KEY }

    @Parameters(name = "{0} {1}")
    public static List<Object[]> cases() {
        List<Object[]> cases = ScanFlow.cases(Arrays.asList(EFX, EFZ120_FORM, EFZ32_FORM, EFZ40, EFZ50_FORM, EFZ60),
                Job.READS_KEY, Job.STORES_SCORE);
        cases.add(new Object[]{EFZ32_FORM, Job.UNREADABLE_STUDENT_NUMBER});
        cases.add(new Object[]{EFZ60, Job.UNREADABLE_EXAM_CODE});
        cases.add(new Object[]{EFZ120_FORM, Job.CODE_WITHOUT_KEY});
        return cases;
    }

    @Rule
    public ScanFlow.Camera camera = new ScanFlow.Camera();
    private final Form form;
    private final Job job;

    public EfScreensTest(Form form, Job job) {
        this.form = form;
        this.job = job;
    }

    @Test
    public void scan() throws Exception {
        int questions = form.questions();
        String key = form.key();
        KiemTraActivity menu = testMenu(form, job == Job.READS_KEY ? null : key); // Mode 2: the key for MADE entered
        switch (job) {
            case READS_KEY:
                camera.readsKey(menu, form);
                break;
            case STORES_SCORE:
                // Every 4th answer differs from the key; the rest earn 10 points over all questions.
                camera.grades(menu, form, 4,
                        String.valueOf(Math.round(1000.0 * (questions - (questions + 3) / 4) / questions) / 100.0));
                break;
            case UNREADABLE_STUDENT_NUMBER:
                camera.refuses(menu, form, form.picture("04 7", MADE, key), activity_loi_SBD.class);
                break;
            case UNREADABLE_EXAM_CODE:
                camera.refuses(menu, form, form.picture(SBD, "1 5", key), activity_loi_nhap_made.class);
                break;
            case CODE_WITHOUT_KEY:
                // The key stored is for MADE; the sheet says 531: a dialog quotes the code, the sheet is not graded.
                camera.warns(menu, form, form.picture(SBD, "531", key), "531");
                break;
            default:
                throw new AssertionError(job);
        }
    }
}
