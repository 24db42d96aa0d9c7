/*
 * Checks that re-grading reads each stored sheet picture of a test again and scores it against the
 * keys stored now, not the ones it was first graded with. The setup stores two graded sheets with
 * their old scores, draws their pictures, then replaces their keys. The tests run re-grade from
 * the graded-sheets screen's menu, read the new scores back from the results database, and watch
 * the screen close itself.
 */
package ml.vnedu.exscanner.SMajor;

import static java.util.Arrays.asList;
import static ml.vnedu.exscanner.testing.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.Classes;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.GradedSheets;
import ml.vnedu.exscanner.testing.SheetPicture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ResultRecord;

@RunWith(RobolectricTestRunner.class)
public class ChamLaiBaiActivityTest {

    /**
     * The stored sheet picture as the re-grader reads a WFZ40 sheet (here 600 x 800): question q in row q % 10
     * of column q / 10 of the lower half; a column is a quarter of the width with four bubbles of
     * width / 4 * 14 / 131.819 centred in it.
     */
    private static void drawStoredSheet(String sbd, String answers) {
        // The picture's corners are its own corners and no marks are drawn, so the straightened
        // sheet is the picture itself. Each column is 150 px and each cell 150 * 14 / 131.819 ≈
        // 15.9, so the bubbles start about 43 px in and the ten rows about 520 px down, centred in
        // the lower half.
        int w = 600, h = 800;
        double column = w / 4.0, cell = column * 14 / 131.819;
        Point[] corners = {new Point(0, 0), new Point(w - 1, 0), new Point(0, h - 1), new Point(w - 1, h - 1)};
        SheetPicture sheet = new SheetPicture(w, h, corners, w, h).markSize(0)
                .answers((column - cell * 4) / 2, h / 2.0 + (h / 2.0 - cell * 10) / 2, cell, 0, answers);
        Imgcodecs.imwrite(Classes.ext(GradedSheets.folder(7, sbd) + "/cloneOG.jpeg").getPath(), sheet.frame());
    }

    /** Scores as stored, "sbd:score", in store order. */
    private static List<String> scores() {
        List<String> scores = new ArrayList<>();
        for (ResultRecord r : LopActivity.childDatabase.getResults(7)) {
            scores.add(r.sbd + ":" + r.score);
        }
        return scores;
    }

    /** Test 7 (WFZ40, 10 questions, max 10) with two graded sheets; its keys as they stand now: exam 11's was mended. */
    @Before
    public void gradedThenKeyMended() throws Exception {
        CurrentTest.open("WFZ40", 7, 10, 0);
        LopActivity.quizDao.addTest(7, "WFZ40", "Test 7", 40, 10, 10f, 0, 1, 1, 0);
        GradedSheets.store(7, "001", "11", "ABCDDCBAAB", "8.0", 110);
        GradedSheets.store(7, "002", "12", "DCBADCBAAA", "5.0", 110);
        drawStoredSheet("001", "ABCDDCBAAB");
        drawStoredSheet("002", "DCBADCBAAA");
        // Exam 11's current key differs from sheet 001 in questions 5 to 8, and exam 12's differs
        // from sheet 002 in questions 9 and 10. Re-grading must therefore turn 8.0 into 6.0 and
        // 5.0 into 8.0.
        LopActivity.detailDatabase.insert(1, "11", "ABCDABCDAB", "HAND", 7);
        LopActivity.detailDatabase.insert(2, "12", "DCBADCBADC", "HAND", 7);
        Robolectric.buildActivity(KiemTraActivity.class).setup();
    }

    /** Re-grade, as the graded-sheets screen's menu starts it. */
    private static ChamLaiBaiActivity regrade() {
        BaiDaChamActivity sheets = BaiDaChamActivityTest.open(BaiDaChamActivityTest.fromTestMenu());
        shadowOf(sheets).clickMenuItem(R.id.regrade);
        // Builds the re-grade screen from the intent the menu click started; the tests read its
        // results as soon as setup returns.
        return Robolectric.buildActivity(ChamLaiBaiActivity.class, started(sheets, ChamLaiBaiActivity.class)).setup().get();
    }

    @Test
    public void regradesEverySheetAgainstTheCurrentKeys() throws Exception {
        ChamLaiBaiActivity screen = regrade();

        assertEquals(asList("001:6.0", "002:8.0"), scores());
        // Re-grading writes a new picture, clone--.jpeg, beside the stored one, at the stored
        // picture's 600 px width.
        assertEquals(600, ImageIO.read(Classes.ext(GradedSheets.folder(7, "001") + "/clone--.jpeg")).getWidth());
        assertEquals(screen.getString(R.string.regrade_done), screen.progressText.getText().toString());
        assertEquals("100.0%", screen.scoreText.getText().toString());
        // Both sheets are counted: progress 2, shown as 100.0%.
        assertEquals(2, screen.progressBar.getProgress());
        // The screen closes itself three seconds after it finishes: it is still open at 2900 ms
        // and finishing at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSheetScannedWithoutAKeyDoesNotStopTheOthers() throws Exception {
        // Stored with score 0 and no answers.
        GradedSheets.store(7, "003", "13", null, "0", 110);
        // Exam 13 has no key, yet its picture still holds answers; the sheet scores 0.0 while 001
        // and 002 are re-graded as before.
        drawStoredSheet("003", "AAAAAAAAAA");
        regrade();

        assertEquals(asList("001:6.0", "002:8.0", "003:0.0"), scores());
    }
}
