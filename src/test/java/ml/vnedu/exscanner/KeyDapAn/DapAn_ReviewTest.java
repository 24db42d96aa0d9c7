/*
 * A long press on a key-list row opens DapAn_Review for that key, which shows the key's stored
 * picture and its letters. The test stores a key whose path is a 30 x 40 picture, long-presses its
 * row, builds the review screen from the intent the list started, and checks the picture, the text
 * and the back button.
 */
package ml.vnedu.exscanner.KeyDapAn;

import static ml.vnedu.exscanner.testing.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.CurrentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DapAn_ReviewTest {

    @Test
    public void aLongPressOnAKeyShowsItsPictureWithItsKeyAndGoesBack() throws Exception {
        // A scanned key as ReviewMade stores it: its path is the key sheet's picture.
        String path = CurrentTest.picture(".hinhcuatao/contest7/MaDe123/123--.jpeg", 30, 40).getPath();
        // The path column holds the picture's file path, and this key belongs to test 7.
        CurrentTest.open("EFZ40", 7, 4, 0).insert(1, "123", "ABCD", path, 7);
        DapanActivity keys = DapanActivityTest.openKeys();
        keys.recyclerView.getChildAt(0).performLongClick();
        // started() fetches the intent the list launched, so the review screen gets the same
        // extras as in the app.
        DapAn_Review screen = Robolectric.buildActivity(DapAn_Review.class, started(keys, DapAn_Review.class)).setup().get();

        ImageView picture = screen.findViewById(R.id.key_image);
        // The bitmap keeps the picture's 40 px height.
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
        assertEquals("ABCD", ((TextView) screen.findViewById(R.id.key_text)).getText().toString());
        screen.findViewById(R.id.back_button_review).performClick();
        assertTrue(screen.isFinishing());
    }
}
