package ml.vnedu.exscanner.KeyDapAn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.CurrentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DapAn_ReviewTest {

    @Test
    public void showsAKeysPictureWithItsKeyAndGoesBack() throws Exception {
        String path = CurrentTest.picture(".hinhcuatao/contest7/MaDe123/123--.jpeg", 30, 40).getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DapAn_Review.class)
                .putExtra("path", path).putExtra("textKey", "ABCD");
        DapAn_Review screen = Robolectric.buildActivity(DapAn_Review.class, intent).setup().get();

        ImageView picture = screen.findViewById(R.id.key_image);
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
        assertEquals("ABCD", ((TextView) screen.findViewById(R.id.key_text)).getText().toString());
        screen.findViewById(R.id.back_button_review).performClick();
        assertTrue(screen.isFinishing());
    }
}
