/*
 * Tests the pie chart of score bands. It is reached the way the app reaches it: test menu, then
 * the statistics card, then the chart button. The test checks each slice's count and label, then
 * taps a slice and checks the band list that tap opens. touch sends one MotionEvent at a point of
 * the chart.
 */
package ml.vnedu.exscanner.SMajor;

import static java.util.Arrays.asList;
import static ml.vnedu.exscanner.testing.Screens.click;
import static ml.vnedu.exscanner.testing.Screens.idle;
import static ml.vnedu.exscanner.testing.Screens.rows;
import static ml.vnedu.exscanner.testing.Screens.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.testing.CurrentTest;
import ml.vnedu.exscanner.testing.GradedSheets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThongKeActivityTest {

    private static void touch(ThongKeActivity screen, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        screen.pieChart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void chartHoldsTheBandCountsAndASliceOpensItsBand() throws Exception {
        // Test 7 needs an answer key, because without one the statistics card only shows a toast
        // and opens nothing.
        CurrentTest.open("WFZ40", 7, 4, 0).insert(1, "101", "ABCD", "ByHand", 7);
        // Sheets 000 to 005 get these scores. The expected slices imply Excellent {9, 8}, Good {7,
        // 7.5}, Average {5.5}, none in the fourth band, and Weak {1}.
        String[] scores = {"9", "7", "8", "5.5", "1", "7.5"};
        for (int i = 0; i < scores.length; i++) {
            GradedSheets.store(7, "00" + i, "101", "ABCD", scores[i], 100);
        }
        // A sheet under test 8 must not count toward test 7's slices.
        GradedSheets.store(8, "009", "101", "ABCD", "4", 100);
        // Statistics from the test's menu; the chart button of its text tab.
        KiemTraActivity menu = Robolectric.buildActivity(KiemTraActivity.class).setup().get();
        click(menu, R.id.stats_card);
        ThongKe stats = Robolectric.buildActivity(ThongKe.class, started(menu, ThongKe.class)).setup().get();
        click(stats, R.id.open_chart);
        ThongKeActivity screen = Robolectric.buildActivity(ThongKeActivity.class,
                started(stats, ThongKeActivity.class)).setup().get();
        idle();

        List<String> slices = new ArrayList<>();
        for (PieEntry e : screen.pieChart.getData().getDataSet().getValues()) {
            // A slice with value 0 is recorded without its label, which gives the bare "0".
            slices.add((int) e.getValue() + (e.getValue() > 0 ? " " + e.getLabel() : ""));
        }
        assertEquals(asList("2 Excellent", "2 Good", "1 Average", "0", "1 Weak"), slices);

        // Slices run clockwise from the top: Excellent 0-120 degrees, Good 120-240, so straight
        // below the centre is Good.
        float cx = screen.pieChart.getWidth() / 2f, cy = screen.pieChart.getHeight() / 2f;
        // Moving down 60% of the smaller half-size keeps the point inside the disc, on the Good
        // slice.
        float below = cy + Math.min(cx, cy) * 0.6f;
        touch(screen, MotionEvent.ACTION_DOWN, cx, below);
        // A down and an up at the same point count as a tap on the slice.
        touch(screen, MotionEvent.ACTION_UP, cx, below);
        Intent band = started(screen, BaiDaChamActivity.class);
        assertEquals(1, band.getIntExtra("mode", 0));
        // The Good slice opens the list with mode 1 and hs 1.
        assertEquals(1, band.getIntExtra("hs", -1));

        BaiDaChamActivity list = Robolectric.buildActivity(BaiDaChamActivity.class, band).setup().get();
        // The Good band lists sheet 001 (score 7) and sheet 005 (score 7.5).
        assertEquals(asList("001", "005"), rows(list.recyclerView, R.id.article_title));
    }
}
