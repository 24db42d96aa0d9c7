/*
 * Checks the key list: which test's keys it shows, the edit screen a tap opens, delete by swipe
 * with confirmation, the scan button and its result, and the buttons some forms hide. openKeys()
 * and shownKeys() are package helpers that the editor and review tests use as well. Each test sets
 * up the current test with CurrentTest.open before opening the screen.
 */
package ml.vnedu.exscanner.KeyDapAn;

import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.Cam.SheetCameraActivity;
import ml.vnedu.exscanner.testing.CurrentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.DetailDatabase;

@RunWith(RobolectricTestRunner.class)
public class DapanActivityTest {

    /** Opens the key list as KiemTraActivity's dapan_card does (no extras). */
    static DapanActivity openKeys() {
        DapanActivity screen = Robolectric.setupActivity(DapanActivity.class);
        // idle() runs pending main-looper work so the rows are loaded before anything reads them.
        idle();
        return screen;
    }

    /** The listed exam codes, then their keys. */
    static String shownKeys(DapanActivity screen) {
        // Concatenates the two column lists, as in "[101, 102][ABCD, ZZZZ]".
        return rows(screen.recyclerView, R.id.key_row_made) + "" + rows(screen.recyclerView, R.id.key_row_key);
    }

    @Test
    public void listsTheTestsKeysAndATapOpensOneForEditing() {
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 4, 0);
        keys.insert(1, "101", "ABCD", "HAND", 7);
        // Its last argument is 8, so this row belongs to another test and is not listed.
        keys.insert(2, "999", "DDDD", "HAND", 8);
        keys.insert(3, "102", "ZZZZ", "ByHand", 7);
        DapanActivity screen = openKeys();
        assertEquals("[101, 102][ABCD, ZZZZ]", shownKeys(screen));

        // Row 1 is exam code 102; the tap shows its key in a toast and starts the editor for
        // result with request code 11 and the code and key as extras.
        screen.recyclerView.getChildAt(1).performClick();
        assertEquals("Answer key : ZZZZ", lastToast());
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Activity_Key_Hand.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(11, edit.requestCode);
        assertEquals("102 ZZZZ", edit.intent.getStringExtra("made") + " " + edit.intent.getStringExtra("key"));
    }

    @Test
    public void swipingAKeyDeletesItOnlyAfterConfirming() {
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 4, 0);
        keys.insert(1, "101", "ABCD", "HAND", 7);
        keys.insert(2, "102", "BBBB", "HAND", 7);
        DapanActivity screen = openKeys();

        // The swipe only asks first; the message names the exam code, and the negative button
        // keeps both rows.
        swipe(screen.recyclerView, 0);
        assertEquals(screen.getString(R.string.key_delete_message, "101"), alertMessage());
        clickAlert(Dialog.BUTTON_NEGATIVE);
        assertEquals(2, keys.getKeys(7).size());

        swipe(screen.recyclerView, 0);
        clickAlert(Dialog.BUTTON_POSITIVE);
        // The main looper gets a second so the delete and the list refresh can finish before the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, keys.getKeys(7).size());
        assertEquals("[102][BBBB]", shownKeys(screen));
    }

    /** Drags row `index` of the list sideways by most of its width, as a finger does. */
    private static void swipe(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        // The drag runs along the row's vertical centre and starts at 10% of its width.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.1f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart advance 8% each, reaching 90% of the width; the up event lands
            // at that same 90% at 110 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
                    x + step * row.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP,
                x + row.getWidth() * 0.8f, y, 0));
        // The time lets the swipe animation settle and the dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void scanButtonOpensTheFormsScanScreenInMode1AndItsKeyIsListedAfter() {
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 4, 0);
        DapanActivity screen = openKeys();
        click(screen, R.id.scan_key_button);
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SheetCameraActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Mode 1 and request code 1999 are what the list sends to the scan screen.
        assertEquals(1, scan.intent.getIntExtra("Mode", 0));
        assertEquals(1999, scan.requestCode);

        // The row stands in for what the scan would save; receiving RESULT_OK makes the list
        // reload and show it.
        keys.insert(1, "101", "ABCD", "/sdcard/key.jpeg", 7);
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
        assertEquals("[101][ABCD]", shownKeys(screen));
    }

    @Test
    public void philippineFormsOnlyScanTheirKeys() {
        // On the ZPH40 form only scanning is offered, so the hand-entry and import buttons are
        // gone.
        CurrentTest.open("ZPH40", 7, 40, 0);
        DapanActivity screen = openKeys();
        assertEquals(View.GONE, screen.findViewById(R.id.hand_key_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.import_key_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scan_key_button).getVisibility());
    }
}
