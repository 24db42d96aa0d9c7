/*
 * Tests the information screen of one test. figuresOfTest builds class 10A1 with the tests Toan
 * and Ly through the real add dialogs, then runs a Runnable that writes keys and sheets straight
 * into LopActivity's static databases. It then opens the chosen test's info card and returns the
 * texts of FIGURES in order. The expected figures show that keys and sheets are counted only for
 * the opened test, and that a test with no data shows zeros.
 */
package ml.vnedu.exscanner.SMajor;

import static ml.vnedu.exscanner.testing.Classes.*;
import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ml.vnedu.exscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThongTinActivityTest {
    /**
     * The order here fixes the positions in the returned list: index 4 is the key count, index 5
     * the sheet count, and index 7 the lowest score.
     */
    private static final int[] FIGURES = {R.id.txtTenBai, R.id.txtSoCau, R.id.txtMade, R.id.txtThang10,
            R.id.txtTotalCorrect, R.id.txtTotal, R.id.txtMAX, R.id.txtMin, R.id.txtTB};

    /** Opens test `row` of a class holding "Toan" (EHZ50, 45 questions, 8.5 points) and "Ly", then its information. */
    private static List<String> figuresOfTest(int row, Runnable stored) {
        MainActivity main = open(start("10A1"), 0);
        addTest(main, "EHZ50", "Toan", "45", d -> type(d, R.id.maxscoreB, "8.5"));
        addTest(main, "EFZ40", "Ly");
        stored.run();
        KiemTraActivity menu = openTest(main, row);
        click(menu, R.id.info_card);
        ThongTinActivity info = Robolectric.buildActivity(ThongTinActivity.class,
                started(menu, ThongTinActivity.class)).setup().get();
        List<String> shown = new ArrayList<>();
        for (int id : FIGURES) {
            shown.add(((TextView) info.findViewById(id)).getText().toString());
        }
        return shown;
    }

    private static void keysAndSheets() {
        // Two keys go to test 1 and one to test 2, so Toan in row 0 shows 2 keys.
        int[] keyTests = {1, 1, 2};
        for (int i = 0; i < keyTests.length; i++) {
            LopActivity.detailDatabase.insert(i + 1, "10" + i, "ABCD", "HAND", keyTests[i]);
        }
        String[] scores = {"7.5", "4", "9.25", "10"};
        for (int i = 0; i < scores.length; i++) {
            // The first three sheets go to test 1: 7.5, 4 and 9.25. The highest is 9.25, the
            // lowest 4.0, and the average 20.75 / 3 = 6.92, shown as 6.9.
            LopActivity.childDatabase.insertRecord(i + 1, scores[i], "00" + i, "100", "ABCD", "p", "n",
                    i < 3 ? 1 : 2, 1, 1);
        }
    }

    @Test
    public void showsTheTestsSettingsKeysAndScoreFigures() {
        assertEquals(Arrays.asList("Toan", "45", "50", "8.5", "2", "3", "9.25", "4.0", "6.9"),
                figuresOfTest(0, ThongTinActivityTest::keysAndSheets));
    }

    @Test
    public void theLowestScoreIsTheLowestSheetsEvenAboveTen() {
        Runnable sheetsOutOfTwenty = () -> {
            LopActivity.childDatabase.insertRecord(1, "15", "001", "100", "ABCD", "p", "n", 1, 1, 1);
            LopActivity.childDatabase.insertRecord(2, "12", "002", "100", "ABCD", "p", "n", 1, 1, 1);
        };
        // With scores 15 and 12, the lowest figure shows 12.0, which is not capped at ten.
        assertEquals("12.0", figuresOfTest(0, sheetsOutOfTwenty).get(7));
    }

    @Test
    public void aTestWithoutKeysOrSheetsShowsZeroFigures() {
        // Ly keeps its form's 40 questions and a maximum score of 10.0. With no keys or sheets,
        // the counts and score figures are zero.
        assertEquals(Arrays.asList("Ly", "40", "40", "10.0", "0", "0", "0.0", "0.0", "0.0"),
                figuresOfTest(1, () -> { }));
    }
}
