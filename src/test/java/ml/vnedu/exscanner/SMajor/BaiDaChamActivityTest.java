/*
 * Checks the graded-sheets list of the current test. Before each test, test 7 becomes current and
 * four graded sheets are stored, one of them for test 8. open() builds the screen from an intent
 * and idles so the rows are bound; students() reads the student-number column. The tests cover the
 * default order, a score-band filter, the sort menu and its dialog, and swipe-to-delete, confirmed
 * or cancelled, including whether the change survives reopening the screen. swipe() is
 * package-visible so other tests can reuse it.
 */
package ml.vnedu.exscanner.SMajor;

import static java.util.Arrays.asList;
import static ml.vnedu.exscanner.testing.Screens.alertMessage;
import static ml.vnedu.exscanner.testing.Screens.clickAlert;
import static ml.vnedu.exscanner.testing.Screens.idle;
import static ml.vnedu.exscanner.testing.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.GradedSheets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiDaChamActivityTest {

    /**
     * Each test assigns this field again, and swipe tests reopen it to check what was stored.
     */
    private BaiDaChamActivity screen;

    @Before
    public void gradeThreeSheets() throws Exception {
        CurrentTest.open("WFZ40", 7, 10, 0);
        GradedSheets.store(7, "002", "102", "ABCDABCDAB", "6.5", 110);
        GradedSheets.store(7, "003", "101", "ABCDABCDAA", "8", 120);
        // This sheet is stored for test 8 and never appears in test 7's list.
        GradedSheets.store(8, "009", "101", "ABCDABCDAB", "7", 130);
        GradedSheets.store(7, "001", "103", "ABCDABCDAC", "7.25", 140);
    }

    /** The screen as the test menu's graded-sheets card opens it, or with the extras given. */
    static BaiDaChamActivity open(Intent intent) {
        BaiDaChamActivity screen = Robolectric.buildActivity(BaiDaChamActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    static Intent fromTestMenu() {
        return new Intent(RuntimeEnvironment.getApplication(), BaiDaChamActivity.class);
    }

    private static List<String> students(BaiDaChamActivity screen) {
        return rows(screen.recyclerView, R.id.article_title);
    }

    @Test
    public void listsTheSheetsOfTheCurrentTest() {
        screen = open(fromTestMenu());
        // The default order follows the order the sheets were stored, so 001, stored last, comes
        // last.
        assertEquals(asList("002", "003", "001"), students(screen));
        assertEquals(asList("102", "101", "103"), rows(screen.recyclerView, R.id.article_subinfo));
        assertEquals(asList("6.5", "8", "7.25"), rows(screen.recyclerView, R.id.article_extra));
    }

    @Test
    public void pieSliceListsOneScoreBand() {
        // The band is 6.5 to 8: 002 at 6.5 and 001 at 7.25 are listed, and 003 at 8 is left out,
        // so the upper bound is excluded.
        screen = open(fromTestMenu().putExtra("mode", 1).putExtra("hs", 1));
        assertEquals(asList("002", "001"), students(screen));
        assertEquals(screen.getString(R.string.ds) + " (6.5 - 8)", screen.summaryView.getText().toString());
    }

    @Test
    public void sortsByStudentNumberAndExamCodeThenReloads() {
        screen = open(fromTestMenu());
        // atoz sorts by student number in ascending order.
        shadowOf(screen).clickMenuItem(R.id.atoz);
        assertEquals(asList("001", "002", "003"), students(screen));
        // dateitem2 orders by exam code, so 101, 102 and 103 give 003, 002, 001.
        shadowOf(screen).clickMenuItem(R.id.dateitem2);
        assertEquals(asList("003", "002", "001"), students(screen));
        // dateitem3 goes back to storage order.
        shadowOf(screen).clickMenuItem(R.id.dateitem3);
        assertEquals(asList("002", "003", "001"), students(screen));
    }

    @Test
    public void sortDialogButtons() {
        screen = open(fromTestMenu());
        shadowOf(screen).clickMenuItem(R.id.dateitem);
        // In the sort dialog, the positive button sorts by student number and the negative button
        // by exam code.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("001", "002", "003"), students(screen));
        shadowOf(screen).clickMenuItem(R.id.dateitem);
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList("003", "002", "001"), students(screen));
    }

    @Test
    public void swipeAndConfirmDeletesTheResult() {
        screen = open(fromTestMenu());
        // Row 1 is student 003, whose number ends the confirmation message.
        swipe(screen.recyclerView, 1);
        assertEquals(screen.getString(R.string.m_sure_to_del) + " 003?", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        assertEquals(asList("002", "001"), students(screen));
        // A freshly opened screen also lacks 003, so the delete reached storage.
        screen = open(fromTestMenu());
        assertEquals(asList("002", "001"), students(screen));
    }

    @Test
    public void swipeThenCancelKeepsTheResult() {
        screen = open(fromTestMenu());
        swipe(screen.recyclerView, 1);
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        // The looper gets a second so the swiped row can slide back after cancelling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(asList("002", "003", "001"), students(screen));
        View row = screen.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        // A translation of zero shows the row is back in place rather than left offset.
        assertEquals(0f, row.getTranslationX(), 0f);
        assertEquals(asList("002", "003", "001"), students(open(fromTestMenu())));
    }

    /** Drags row `position` to the right across most of the list, as a finger swipes it away. */
    static void swipe(RecyclerView list, int position) {
        // Idling first ensures the view holders exist before they are looked up by position.
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The finger moves from x 10 in ten 25 px steps 20 ms apart, reaching x 260; the up
            // event ends the 250 px drag at 220 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 25, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 260, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
