/*
 * Tests the screen that previews a scanned answer key and saves it under the current test.
 * openScanned opens the screen directly with the extras a scan screen sends, and row flattens a
 * stored ContestItem so a single assertion checks its id, made, key and path. The tests cover
 * saving a new made value, replacing an existing one only after a confirm dialog, and a scan error
 * that hides saving and stores nothing.
 */
package ml.vnedu.exscanner.SMajor;

import static ml.vnedu.exscanner.testing.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.CurrentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ContestItem;
import unnamed.DetailDatabase;

/** The screen a scan screen opens in Mode 1 once it has read a key: preview, save or replace. */
@RunWith(RobolectricTestRunner.class)
public class ReviewMadeTest {

    /** Opens the screen with the extras a scan screen sends and lets its preview timer run. */
    private static ReviewMade openScanned(String made, String key, String path, String loi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewMade.class)
                .putExtra("made", made).putExtra("path", path).putExtra("key", key);
        // loi is added only when given, so the screen sees no extra at all, rather than an empty
        // one.
        if (loi != null) {
            intent.putExtra("loi", loi);
        }
        ReviewMade screen = Robolectric.buildActivity(ReviewMade.class, intent).setup().get();
        // idleFor advances the paused main looper, so the timer runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    private static String row(ContestItem item) {
        return item.id + " " + item.made + " " + item.key + " " + item.path;
    }

    @Test
    public void aNewExamCodeIsSavedWithItsPicture() throws Exception {
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 4, 0);
        // This key sits under test 3 and never appears in getKeys(7), but its id of 4 still raises
        // the id given to the next key.
        keys.insert(4, "999", "AAAA", "HAND", 3);
        // The 60×80 picture lets the test prove that the preview shows the file at this path, by
        // checking its width of 60.
        String path = CurrentTest.picture("key123.png", 60, 80).getPath();
        ReviewMade screen = openScanned("123", "ABCD", path, null);
        ImageView preview = screen.findViewById(R.id.img_exampre_matrix);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(60, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        click(screen, R.id.ktmldSaveBtn);
        assertEquals("Tao thanh cong", lastToast());
        assertTrue(screen.isFinishing());
        assertEquals(1, keys.getKeys(7).size());
        // The new key gets id 5, one above the 4 held by the key of test 3, even though test 7 had
        // no keys of its own.
        assertEquals("5 123 ABCD " + path, row(keys.getKeys(7).get(0)));
    }

    @Test
    public void anExistingExamCodeIsReplacedOnlyAfterConfirming() {
        DetailDatabase keys = CurrentTest.open("EFZ40", 7, 4, 0);
        // Test 7 starts with two keys: made 123 with id 2 and made 124 with id 3.
        keys.insert(2, "123", "ZZZZ", "HAND", 7);
        keys.insert(3, "124", "BBBB", "HAND", 7);
        ReviewMade screen = openScanned("123", "ABCD", "/sdcard/123.jpeg", null);

        click(screen, R.id.ktmldSaveBtn);
        assertEquals("Bạn có muốn thay thế?", alertMessage());
        // Declining the dialog leaves row 2 untouched and keeps the screen open, so the user can
        // try again.
        clickAlert(Dialog.BUTTON_NEGATIVE);
        assertEquals("2 123 ZZZZ HAND", row(keys.getKeys(7).get(0)));
        assertFalse(screen.isFinishing());

        click(screen, R.id.ktmldSaveBtn);
        // Confirming replaces the row in place: it keeps id 2, the count stays at 2, and the key
        // and path take the scanned values.
        clickAlert(Dialog.BUTTON_POSITIVE);
        assertEquals("Thay thế thành công", lastToast());
        assertTrue(screen.isFinishing());
        assertEquals(2, keys.getKeys(7).size());
        assertEquals("2 123 ABCD /sdcard/123.jpeg", row(keys.getKeys(7).get(0)));
    }

    @Test
    public void aScanErrorIsShownAndNothingCanBeSaved() {
        DetailDatabase keys = CurrentTest.open("EFX120", 7, 120, 0);
        // The "3 7" passed as loi is appended after the error text in the alert.
        ReviewMade screen = openScanned("123", "ABCD", "/sdcard/123.jpeg", "3 7");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        assertEquals(screen.getString(R.string.thongbaoloiquet) + " 3 7", alertMessage());
        // The alert cannot be cancelled, so only its button dismisses it.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ktmldSaveBtn).getVisibility());
        clickAlert(Dialog.BUTTON_NEGATIVE);
        assertNull(alertMessage());
        click(screen, R.id.ktmldBackBtn);
        assertTrue(screen.isFinishing());
        // Nothing was stored under test 7, because the save button was invisible and only Back
        // could be used.
        assertEquals(0, keys.getKeys(7).size());
    }
}
