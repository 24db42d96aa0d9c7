/*
 * Tests the statistics screen opened from a test's menu card. While the test has no answer keys,
 * it only shows a toast. With keys, it shows a Matrix tab and a Text tab. The Matrix tab counts
 * each answer per question along with how many sheets got it right, and its rows open the sheets
 * that answered that question right. The Text tab sums up the test's figures. matrix() flattens
 * the table into strings, so a whole tab is compared in one assertion.
 */
package ml.vnedu.exscanner.SMajor;

import static java.util.Arrays.asList;
import static ml.vnedu.exscanner.testing.Screens.click;
import static ml.vnedu.exscanner.testing.Screens.idle;
import static ml.vnedu.exscanner.testing.Screens.lastToast;
import static ml.vnedu.exscanner.testing.Screens.rows;
import static ml.vnedu.exscanner.testing.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.GradedSheets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DetailDatabase;
import unnamed.QuizPrefs;

@RunWith(RobolectricTestRunner.class)
public class ThongKeTest {

    /** The matrix tab's rows, each row's cells joined by spaces. */
    private static List<String> matrix(ThongKe screen) {
        TableLayout table = screen.findViewById(R.id.matrix_table);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(c > 0 ? " " : "").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @Test
    public void statisticsCardShowsTheTestsMatrixAndFigures() throws Exception {
        // Test 7 is opened with four questions, matching the four-letter answers below.
        DetailDatabase keys = CurrentTest.open("WFZ40", 7, 4, 0);
        // The class name LopActivity writes to STATE when the class is opened.
        new QuizPrefs(RuntimeEnvironment.getApplication()).editor.putString("LOP", "12A1").commit();
        // Answers per question; 'Q' marks A and B. Key 101's 'R' counts every sheet right.
        GradedSheets.store(7, "001", "101", "ABCD", "9", 100);
        GradedSheets.store(7, "002", "102", "DCBB", "7", 100);
        GradedSheets.store(7, "003", "101", "ABDQ", "4", 100);
        // This sheet under test 8 is left out, so test 7 counts three sheets.
        GradedSheets.store(8, "009", "101", "AAAA", "2", 100);
        KiemTraActivity menu = Robolectric.buildActivity(KiemTraActivity.class).setup().get();

        click(menu, R.id.stats_card);
        assertEquals("No answer found", lastToast());
        // With no keys, the menu starts no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // getMaxId() + 1 gives each key a fresh id. The DDDD key under test 8 is ignored, so the
        // Text tab shows 2 keys (101, 102).
        keys.insert(keys.getMaxId() + 1, "101", "ABCR", "ByHand", 7);
        keys.insert(keys.getMaxId() + 1, "102", "DCBA", "ByHand", 7);
        keys.insert(keys.getMaxId() + 1, "101", "DDDD", "ByHand", 8);
        click(menu, R.id.stats_card);
        ThongKe screen = Robolectric.buildActivity(ThongKe.class, started(menu, ThongKe.class)).setup().get();
        idle();

        assertEquals(asList("Matrix", "Text"), asList(screen.tabLayout.getTabAt(0).getText().toString(),
                screen.tabLayout.getTabAt(1).getText().toString()));
        // Question 3 as a worked case: the sheets answered C, B and D, giving one each of B, C and
        // D. The keys are C for 101 and B for 102. Sheets 001 and 002 are right and 003 is wrong,
        // which gives 2/3. In question 4, sheet 003's Q adds one to both A and B.
        assertEquals(asList(
                "Question A B C D E Right",
                "1 2 0 0 1 0 3/3",
                "2 0 2 1 0 0 3/3",
                "3 0 1 1 1 0 2/3",
                "4 1 2 0 1 0 2/3"), matrix(screen));
        // A question's row lists the sheets that answered it right.
        ((TableLayout) screen.findViewById(R.id.matrix_table)).getChildAt(3).performClick();
        BaiDaChamActivity right = Robolectric.buildActivity(BaiDaChamActivity.class,
                started(screen, BaiDaChamActivity.class)).setup().get();
        assertEquals(asList("001", "002"), rows(right.recyclerView, R.id.article_title));
        // The list opened from a matrix row hides its summary line.
        assertEquals(View.GONE, right.summaryView.getVisibility());

        screen.tabLayout.getTabAt(1).select();
        idle();
        assertEquals(1, screen.viewPager.getCurrentItem());
        // Test 7's scores are 9, 7 and 4: the highest is 9.00, the lowest 4.00, and the average
        // 20/3 = 6.67. The test 8 score of 2 is not counted.
        assertEquals("Test: Test 7\nClass: 12A1\nQuestions: 4\nAnswer keys: 2 (101, 102)\nGraded sheets: 3\n"
                        + "Highest score: 9.00\nLowest score: 4.00\nAverage score: 6.67\n"
                        + "Excellent: 1\nGood: 1\nAverage: 0\nPoor: 1\nWeak: 0",
                ((TextView) screen.findViewById(R.id.stats_text)).getText().toString());
    }
}
