package ml.vnedu.exscanner.SMajor.Cam;

import static ml.vnedu.exscanner.testing.Classes.*;
import static ml.vnedu.exscanner.testing.SheetPicture.corners;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import ml.vnedu.exscanner.SMajor.KiemTraActivity;
import ml.vnedu.exscanner.SMajor.LopActivity;
import ml.vnedu.exscanner.SMajor.MainActivity;
import ml.vnedu.exscanner.SMajor.ReviewMade;
import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;
import ml.vnedu.exscanner.testing.ScanFlow;
import ml.vnedu.exscanner.testing.ScanFlow.Form;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/**
 * The scan screens of the WF, WS and ES forms, reached as the app reaches them (a class, a test of the form's
 * code, its menu), with a camera that sees a sheet drawn from each screen's own geometry. Each screen reads a key
 * (Mode 1, from the key screen) and grades a sheet (Mode 2, from the menu); each kind of error is shown on one.
 * The marks stand at the centres of the corner squares the screens search (SheetPicture.corners).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WScreensTest {
    /** The WF forms (ScanFlow.wide): the 4-digit student number, the 2-digit exam code `shift` cells right. */
    private static Form wf(String code, Class<? extends Activity> screen, int parts, double divisor, int shift) {
        return new Form(code, screen, "ABCD", 1054, 705, corners(810), "0427", "35",
                ScanFlow.wide(parts, divisor, 0, shift));
    }

    static final Form WFZ40 = wf("WFZ40", WFZ40.class, 4, 131.819, 2);
    static final Form WFZ50 = wf("WFZ50", WFZ50.class, 5, 105.4552, 2);
    static final Form WFZ60 = wf("WFZ60", WFZ60.class, 6, 87.879333, 1);
    // WSZ50: like the WF forms in fifths (210), but each grid starts a quarter column plus half a cell in and a
    // tenth of the height plus half a cell down; number and code (2 digits each) two cells further right.
    static final Form WSZ50 = new Form("WSZ50", WSZ50.class, "ABCD", 1054, 705, corners(810), "27", "35",
            (sheet, sbd, made, answers) -> {
                double cell = 210 * 14 / 105.4552, left = 210 / 4.0 + 2.5 * cell, top = 35.2 + cell / 2;
                sheet.digits(840 + left, top, cell, sbd).digits(630 + left, top, cell, made).blocks(answers, 10, c -> {
                    Rect r = new Rect(new Point(c * 1054 / 5.0, 352), new Point((c + 1) * 1054 / 5.0, 705));
                    double size = r.width * 14 / 105.4552;
                    return new double[]{r.x + r.width / 4.0 + size / 2, r.y + r.height / 10.0 + size / 2, size};
                });
            });

    /**
     * Form A (WSZ40 = CameraActivity, ESZ40): straightened to 2109 x 705, cells 705 / 6 / 3 = 39 px, sixths of the
     * width (int 351). The screens swap the margins: a grid starts (705 - 10 * 39) / 2 - 6 right of its sixth
     * and (351 - 4 * 39) / 2 + 7 down. The last sixth holds the exam code ending one cell before the 2-digit
     * student number, which starts two cells in; answers are in columns of eight, two cells lower.
     */
    private static Form formA(String code, Class<? extends Activity> screen, String made) {
        return new Form(code, screen, "ABCD", 2109, 705, corners(405), "27", made, (sheet, sbd, m, answers) -> {
            double d = 39, left = 1755 + 151.5, top = 104.5;
            sheet.digits(left + 2 * d, top, d, sbd).digits(left + d - m.length() * d, top, d, m).blocks(answers, 8, c -> {
                Rect r = new Rect(new Point(c * 2109 / 6.0, 0), new Point((c + 1) * 2109 / 6.0, 705));
                return new double[]{r.x + 151.5, 2 * d + (r.width - 4 * d) / 2 + 7, d};
            });
        });
    }

    static final Form WSZ40 = formA("WSZ40", CameraActivity.class, "35");
    static final Form ESZ40 = formA("ESZ40", ESZ40.class, "135");

    enum Job {
        READS_KEY, STORES_SCORE, KEY_WITH_BLANKS, UNREADABLE_STUDENT_NUMBER, UNREADABLE_EXAM_CODE, CODE_WITHOUT_KEY
    }

    @Parameters(name = "{0} {1}")
    public static List<Object[]> cases() {
        List<Object[]> cases = ScanFlow.cases(Arrays.asList(WFZ40, WSZ40, WFZ50, WFZ60, WSZ50, ESZ40),
                Job.READS_KEY, Job.STORES_SCORE);
        cases.add(new Object[]{WFZ40, Job.KEY_WITH_BLANKS});
        cases.add(new Object[]{WFZ50, Job.UNREADABLE_STUDENT_NUMBER});
        cases.add(new Object[]{WFZ60, Job.UNREADABLE_EXAM_CODE});
        cases.add(new Object[]{WSZ40, Job.CODE_WITHOUT_KEY});
        return cases;
    }

    @Rule
    public ScanFlow.Camera camera = new ScanFlow.Camera();
    private final Form form;
    private final Job job;

    public WScreensTest(Form form, Job job) {
        this.form = form;
        this.job = job;
    }

    @Test
    public void scan() throws Exception {
        MainActivity tests = open(start("10A1"), 0);
        addTest(tests, form.code, "Toan");
        KiemTraActivity menu = openTest(tests, 0);
        String sbd = form.sbd, made = form.made, key = form.key();
        switch (job) {
            case READS_KEY: {
                Intent review = camera.scanKey(menu, form, key);
                assertEquals(ReviewMade.class.getName(), review.getComponent().getClassName());
                assertEquals(made, review.getStringExtra("made"));
                assertEquals(key, review.getStringExtra("key"));
                break;
            }
            case KEY_WITH_BLANKS: {
                // Questions 6 and 36 left blank: they read as Z, and the review is told which they are.
                String blanks = key.substring(0, 5) + " " + key.substring(6, 35) + " " + key.substring(36);
                Intent review = camera.scanKey(menu, form, blanks);
                assertEquals(blanks.replace(' ', 'Z'), review.getStringExtra("key"));
                assertEquals("6, 36, ", review.getStringExtra("loi"));
                break;
            }
            case STORES_SCORE:
                // Questions 1, 12, 23, ... (every eleventh) answered wrong: one in ten, 9.0 of 10.
                camera.grades(keyed(menu), form, 11, "9.0");
                break;
            case UNREADABLE_STUDENT_NUMBER:
                camera.refuses(keyed(menu), form, form.picture(sbd.charAt(0) + " " + sbd.substring(2), made, key),
                        activity_loi_SBD.class);
                break;
            case UNREADABLE_EXAM_CODE:
                camera.refuses(keyed(menu), form, form.picture(sbd, made.charAt(0) + " ", key),
                        activity_loi_nhap_made.class);
                break;
            case CODE_WITHOUT_KEY: {
                // The key stored is for the form's code; the sheet bears it reversed. A warning quotes the code
                // read, and the sheet is not graded.
                String other = new StringBuilder(made).reverse().toString();
                camera.warns(keyed(menu), form, form.picture(sbd, other, key), other);
                break;
            }
            default:
                throw new AssertionError(job);
        }
    }

    /** Mode 2's menu: a key for the form's exam code stored as the key screens store it. */
    private KiemTraActivity keyed(KiemTraActivity menu) {
        LopActivity.detailDatabase.insert(1, form.made, form.key(), "HAND", KiemTraActivity.levelId);
        return menu;
    }
}
