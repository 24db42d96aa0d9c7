/*
 * Opens each of three error screens the scanners start, then checks the message it shows and that
 * its back button closes it.
 */
package ml.vnedu.exscanner.SMajor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import ml.vnedu.exscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorScreensTest {

    /**
     * Reads the shown text from the view given by id, clicks the back view, and requires the
     * activity to be finishing afterwards.
     */
    private static void assertShowsAndGoesBack(Activity screen, int text, String shown, int back) {
        assertEquals(shown, ((TextView) screen.findViewById(text)).getText().toString());
        screen.findViewById(back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unreadableStudentNumberScreen() {
        Activity screen = Robolectric.setupActivity(activity_loi_SBD.class);
        assertShowsAndGoesBack(screen, R.id.txtDelete, screen.getString(R.string.loi_sbd), R.id.back1);
    }

    @Test
    public void examCodeWithoutKeyScreen() {
        Activity screen = Robolectric.setupActivity(activity_loi_nhap_made.class);
        assertShowsAndGoesBack(screen, R.id.txtDeleteMade, screen.getString(R.string.loi_made), R.id.back2);
    }

    @Test
    public void unansweredKeyQuestionsScreen() {
        // This screen shows the cau extra after a fixed prefix, so the expected text is that
        // prefix plus the extra unchanged. The other two screens show only a string resource and
        // need no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorNhapDapAn.class).putExtra("cau", "3 7");
        Activity screen = Robolectric.buildActivity(ErrorNhapDapAn.class, intent).setup().get();
        assertShowsAndGoesBack(screen, R.id.errcau, "Xem lại câu: 3 7", R.id.imb2);
    }
}
