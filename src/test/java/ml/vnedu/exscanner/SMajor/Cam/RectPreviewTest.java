package ml.vnedu.exscanner.SMajor.Cam;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.QuizPrefs;

/**
 * The overlay the scan screens build when their camera starts: four boxes where the sheet's corner marks go, for
 * the form of the test in STATE. On a 1920 x 1200 display with a 16:9 camera the frame is 1920 x 1080 from y 60,
 * and the boxes are the screens' 270 px search squares: the lower ones at its foot, or mid-height on form A.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1200dp-mdpi")
public class RectPreviewTest {
    @Test
    public void drawsTheMarkerBoxesWhereTheCurrentFormPutsThem() {
        assertEquals(Arrays.asList(60, 330, 870, 1140), edges("ZPH50", 135));
        assertEquals(Arrays.asList(60, 330, 870, 1140), edges("ZPH50", 1350));
        assertEquals(Arrays.asList(60, 330, 465, 735), edges("ZPH30", 135));
        assertEquals(Arrays.asList(60, 330, 465, 735), edges("ZPH30", 1350));
    }

    /** The rows of the box edges the overlay draws across column x, for a test of this form code. */
    private static List<Integer> edges(String code, int x) {
        Context app = RuntimeEnvironment.getApplication();
        new QuizPrefs(app).setCurrentTest("Test 1", code, 1, 30, Integer.parseInt(code.substring(3)), 1, 10f, 0);
        RectPreview.aspectRatio = 1920f / 1080f;
        Bitmap picture = Bitmap.createBitmap(1920, 1200, Bitmap.Config.ARGB_8888);
        new RectPreview(app, null).draw(new Canvas(picture));
        List<Integer> edges = new ArrayList<>();
        for (int y = 0, start = -1; y <= picture.getHeight(); y++) {
            boolean painted = y < picture.getHeight() && Color.alpha(picture.getPixel(x, y)) != 0;
            if (painted && start < 0) {
                start = y;
            } else if (!painted && start >= 0) {
                edges.add((start + y) / 2);
                start = -1;
            }
        }
        return edges;
    }
}
