package ml.vnedu.exscanner.SMajor.Cam;

import static ml.vnedu.exscanner.testing.ScanFlow.testMenu;
import static ml.vnedu.exscanner.testing.SheetPicture.grid;
import static ml.vnedu.exscanner.testing.SheetPicture.inner;
import static ml.vnedu.exscanner.testing.SheetPicture.turned;

import android.app.Activity;

import ml.vnedu.exscanner.SMajor.activity_loi_SBD;
import ml.vnedu.exscanner.SMajor.activity_loi_nhap_made;
import ml.vnedu.exscanner.testing.ScanFlow;
import ml.vnedu.exscanner.testing.ScanFlow.Form;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EH scan screens reached as the app reaches them: the test chosen in STATE (QuizPrefs, as MainActivity writes
 * it), its menu's scan card (Mode 2) or its key screen's scan button (Mode 1), and a camera that sees a sheet drawn
 * from the screen's own geometry. The marks stand near the inner edges of the corner squares the screens search
 * (SheetPicture.inner); grids are centred in their part (SheetPicture.grid), moved right by a number of cells.
 */
@RunWith(RobolectricTestRunner.class)
public class EhScreensTest {
    private static final String MADE = "132";

    /** 1054 x 705, upper half: exam code in the next-to-last part, student number in the last; answers below. */
    private static Form wide(Class<? extends Activity> screen, String code, int parts, double div, double madeShift) {
        double part = 1054.0 / parts, half = 352;
        return new Form(code, screen, "ABCD", 1054, 705, inner(905), "024613", MADE, (sheet, sbd, made, answers) ->
                sheet.digits(grid(part * (parts - 1), 0, part, half, div), -2, sbd)
                        .digits(grid(part * (parts - 2), 0, part, half, div), madeShift, made)
                        .blocks(answers, 10, k -> grid(k * part, half, part, 705 - half, div)));
    }

    /** 1054 x 1411, turned a quarter clockwise from the frame: top quarter holds code and number, then 3 x 4 blocks. */
    private static Form tall(Class<? extends Activity> screen, String code, String letters) {
        double q = 1054 / 4.0, r = 1411 / 4.0;
        return new Form(code, screen, letters, 1054, 1411, turned(inner(905)), "024613", MADE,
                (sheet, sbd, made, answers) -> sheet.digits(grid(3 * q, 0, q, r, 131.819), -2, sbd)
                        .digits(grid(2 * q, 0, q, r, 131.819), 1, made)
                        .blocks(answers, 10, k -> grid(k % 4 * q, (k / 4 + 1) * r, q, r, 131.819)));
    }

    private static final Form EHX120_SHEET = tall(EHX120.class, "EHX120", "ABCDE");
    private static final Form EHZ120_SHEET = tall(CameraScanActivity4.class, "EHZ120", "ABCD");
    private static final Form EHZ40_SHEET = wide(EHZ40.class, "EHZ40", 4, 131.819, 1);
    private static final Form EHZ50_SHEET = wide(EHZ50.class, "EHZ50", 5, 105.4552, 0);
    private static final Form EHZ60_SHEET = wide(EHZ60.class, "EHZ60", 6, 87.87933333333332, -1);
    // Form A: lower marks at mid-height, 2109 x 705 read in sixths with a 39 px cell (min(705 / 6, ..) / 3); a
    // 12-digit number read from 7.5 cells left of the last sixth; no exam code ("Default").
    private static final Form EHZ32_SHEET = new Form("EHZ32", EHZ32.class, "ABCD", 2109, 705, inner(581),
            "024613579135", "Default", (sheet, sbd, made, answers) -> sheet.digits(1755 + 151.5 - 7.5 * 39, 143.5, 39, sbd)
                    .blocks(answers, 10, k -> new double[]{(int) (k * 351.5) + 171, 143.5, 39}));

    @Rule
    public ScanFlow.Camera camera = new ScanFlow.Camera();

    /** Mode 1: the key drawn, its last question left blank, comes back in ReviewMade with that question listed. */
    private void readsKey(Form f) throws Exception {
        camera.readsKey(testMenu(f, null), f);
    }

    /** Mode 2: every 4th answer differs from the key; the row stored and the screen show what the rest earn. */
    private void gradesSheet(Form f, String score) throws Exception {
        camera.grades(testMenu(f, f.key()), f, 4, score);
    }

    @Test
    public void ehx120ReadsAKey() throws Exception {
        readsKey(EHX120_SHEET);
    }

    @Test
    public void ehx120GradesASheet() throws Exception {
        gradesSheet(EHX120_SHEET, "7.5");
    }

    @Test
    public void ehz32ReadsAKey() throws Exception {
        readsKey(EHZ32_SHEET);
    }

    @Test
    public void ehz32GradesASheet() throws Exception {
        gradesSheet(EHZ32_SHEET, "7.5");
    }

    @Test
    public void ehz40ReadsAKey() throws Exception {
        readsKey(EHZ40_SHEET);
    }

    @Test
    public void ehz40GradesASheet() throws Exception {
        gradesSheet(EHZ40_SHEET, "7.5");
    }

    @Test
    public void ehz50ReadsAKey() throws Exception {
        readsKey(EHZ50_SHEET);
    }

    @Test
    public void ehz50GradesASheet() throws Exception {
        gradesSheet(EHZ50_SHEET, "7.4");
    }

    @Test
    public void ehz60ReadsAKey() throws Exception {
        readsKey(EHZ60_SHEET);
    }

    @Test
    public void ehz60GradesASheet() throws Exception {
        gradesSheet(EHZ60_SHEET, "7.5");
    }

    @Test
    public void ehz120ReadsAKey() throws Exception {
        readsKey(EHZ120_SHEET);
    }

    @Test
    public void ehz120GradesASheet() throws Exception {
        gradesSheet(EHZ120_SHEET, "7.5");
    }

    @Test
    public void unreadableStudentNumberOpensItsErrorScreen() throws Exception {
        Form f = EHZ32_SHEET;
        String key = f.key();
        camera.refuses(testMenu(f, key), f, f.picture("02461357 135", MADE, key), activity_loi_SBD.class);
    }

    @Test
    public void unreadableExamCodeOpensItsErrorScreen() throws Exception {
        Form f = EHZ120_SHEET;
        String key = f.key();
        camera.refuses(testMenu(f, key), f, f.picture("024613", "1 2", key), activity_loi_nhap_made.class);
    }

    @Test
    public void examCodeWithNoKeyIsReported() throws Exception {
        Form f = EHX120_SHEET;
        String key = f.key();
        camera.warns(testMenu(f, key), f, f.picture("024613", "321", key), "321");
    }
}
