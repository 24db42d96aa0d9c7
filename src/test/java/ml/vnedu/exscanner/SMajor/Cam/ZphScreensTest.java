package ml.vnedu.exscanner.SMajor.Cam;

import static ml.vnedu.exscanner.testing.SheetPicture.corners;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.ScanFlow;
import ml.vnedu.exscanner.testing.ScanFlow.Form;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import unnamed.DetailDatabase;

/**
 * The ZPH scan screens, reached as the app reaches them: the test chosen in STATE (as MainActivity stores it),
 * its "Default" key stored as MainActivity stores it, the menu's scan card (Mode 2) or the key screen's scan
 * button (Mode 1), and a camera that sees a sheet drawn from each screen's own geometry: a 12-digit student ID
 * and columns of ten answers. Each screen reads a key and grades a sheet; each kind of error is shown on one.
 * The marks stand at the centres of the corner squares the screens search (SheetPicture.corners).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ZphScreensTest {
    private static final int TEST = 3;
    private static final String ID = "024613579135";

    /**
     * Form A, 2109 x 705 read in sixths with a 39 px cell: the ID 8.5 cells left of the last sixth's grid, `idTop`
     * down; answer column k from the sixth k's grid, moved by (down[k], right[k]).
     */
    private static Form formA(String code, Class<? extends Activity> screen, double idTop, double[] down, double[] right) {
        return new Form(code, screen, "ABCD", 2109, 705, corners(405), ID, "Default", (sheet, sbd, made, answers) ->
                sheet.digits(1755 + 157.5 - 6 - 8.5 * 39, idTop, 39, sbd).blocks(answers, 10, k -> {
                    Rect r = new Rect(new Point(k * 2109 / 6.0, 0), new Point((k + 1) * 2109 / 6.0, 705));
                    return new double[]{r.x + 157.5 + right[k], (r.width - 4 * 39) / 2.0 + down[k], 39};
                }));
    }

    /** 1054 x 705 in `parts` columns (ScanFlow.wide): the ID 8 cells left of the last top grid, no exam code. */
    private static Form full(String code, Class<? extends Activity> screen, int parts, double divisor) {
        return new Form(code, screen, "ABCD", 1054, 705, corners(810), ID, "Default",
                ScanFlow.wide(parts, divisor, -8, 0));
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
        List<Object[]> cases = ScanFlow.cases(Arrays.asList(ZPH30_FORM, ZPH40_FORM, ZPH50_FORM, ZPH60_FORM),
                Job.READS_KEY, Job.STORES_SCORE);
        cases.add(new Object[]{ZPH50_FORM, Job.UNREADABLE_ID});
        cases.add(new Object[]{ZPH40_FORM, Job.NO_DEFAULT_KEY});
        return cases;
    }

    @Rule
    public ScanFlow.Camera camera = new ScanFlow.Camera();
    private final Form form;
    private final Job job;

    public ZphScreensTest(Form form, Job job) {
        this.form = form;
        this.job = job;
    }

    @Test
    public void scan() throws Exception {
        String key = form.key();
        DetailDatabase keys = CurrentTest.open(form.code, TEST, form.questions(), 0);
        if (job != Job.NO_DEFAULT_KEY) {
            // Stored as MainActivity stores it: one Z a question when the test is added; the key once scanned.
            keys.addAnswerKey(keys.getLastId() + 1, "Default", job == Job.READS_KEY ? key.replaceAll(".", "Z") : key,
                    "Default key", TEST);
        }
        KiemTraActivity menu = Robolectric.buildActivity(KiemTraActivity.class).setup().get();
        switch (job) {
            case READS_KEY:
                // The sheet's last question is left blank.
                camera.readsKey(menu, form);
                break;
            case STORES_SCORE:
                // Question i is answered wrong when i % 11 == 0: one in ten, 9.0 of 10.
                camera.grades(menu, form, 11, "9.0");
                break;
            case UNREADABLE_ID:
                camera.refuses(menu, form, form.picture("02461357913 ", "", key), activity_loi_SBD.class);
                break;
            case NO_DEFAULT_KEY:
                // No Default key stored for the test: the warning quotes the code.
                camera.warns(menu, form, form.picture(ID, "", key), "Default");
                break;
            default:
                throw new AssertionError(job);
        }
    }
}
