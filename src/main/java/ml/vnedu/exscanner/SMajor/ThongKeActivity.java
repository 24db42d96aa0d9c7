/*
 * Draws a pie chart of how many graded tests of the QuizPrefs contest id fall into five categories
 * counted by ScoreStore. onCreate resets labels and số to five empty slots and fills each slot
 * whose count is positive. It then calls drawChart, which pairs số[i] with labels[i] as pie
 * entries. Tapping a slice opens BaiDaChamActivity in mode 1 for that slice.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;

import unnamed.QuizPrefs;
import unnamed.ScoreStore;

public class ThongKeActivity extends AppCompatActivity {
    public PieChart pieChart;
    /**
     * Five counts in fixed category order, starting as zeros; a category with no tests keeps 0 and
     * an empty label.
     */
    public List<Integer> số = new ArrayList<>();
    /**
     * labels is static while số belongs to the instance. Each onCreate clears it and appends five
     * labels, and drawChart pairs số[i] with labels[i], so only the first five labels are set or read.
     */
    public static List<String> labels = new ArrayList<>();
    public QuizPrefs sessionManager;
    public int id;
    /**
     * Taken from LopActivity when available, otherwise a new ScoreStore on the application
     * context.
     */
    public ScoreStore baiDaChamDbHelper;

    public final void drawChart() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Loops over the size of số, so labels must hold at least as many entries as số.
        for (int i = 0; i < số.size(); i++) {
            PieEntry entry = new PieEntry(số.get(i), labels.get(i));
            entries.add(entry);
        }
        // The dataset label joins the ltk string, the test name, the Lop string and the class from
        // QuizPrefs with spaces.
        PieDataSet datas = new PieDataSet(entries, getResources().getString(R.string.ltk) + " " + sessionManager.getTenBai() + " " + getResources().getString(R.string.Lop) + " " + sessionManager.getLop());
        datas.setValueTextSize(Utils.convertDpToPixel(18f));
        datas.setSliceSpace(2f);
        datas.setColors(ColorTemplate.COLORFUL_COLORS);
        PieData data = new PieData(datas);
        pieChart = (PieChart) findViewById(R.id.piechart);
        pieChart.setCenterText("www.grading.example");
        pieChart.setCenterTextColor(getResources().getColor(R.color.colorAccent));
        pieChart.setCenterTextSize(16);
        Description description = new Description();
        description.setText(getResources().getString(R.string.thongbaochamlai));
        description.setTextSize(16);
        pieChart.setDescription(description);
        pieChart.setEntryLabelTextSize(14);
        pieChart.setData(data);
        pieChart.invalidate();

        // Tapping a slice opens the graded tests of that category
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                final Intent i = new Intent(ThongKeActivity.this, BaiDaChamActivity.class);
                i.putExtra("mode", 1);
                // The highlight's x, truncated to an int, is passed as "hs" together with
                // mode 1.
                i.putExtra("hs", (int) highlight.getX());
                ThongKeActivity.this.startActivity(i);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thong_ke_pie);
        // Five placeholders per list give the fixed slots 0 to 4 that the count checks below
        // overwrite by index.
        labels.clear();
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        số.add(0);
        số.add(0);
        số.add(0);
        số.add(0);
        số.add(0);
        sessionManager = new QuizPrefs(this);
        id = sessionManager.getId();
        sessionManager.getMaxScore();
        sessionManager.getSocau();
        sessionManager.getForm();
        sessionManager.getHeso();
        try {
            baiDaChamDbHelper = LopActivity.childDatabase;
            if (baiDaChamDbHelper == null) {
                baiDaChamDbHelper = new ScoreStore(getApplicationContext());
            }
        } catch (Exception e) {
            baiDaChamDbHelper = new ScoreStore(getApplicationContext());
        }

        // Each count is queried twice, once for the check and once for the value. A zero leaves
        // the placeholder, so counts 3, 0, 2, 0, 1 give labels [xs, "", tb, "", yk] and số [3, 0,
        // 2, 0, 1].
        if (baiDaChamDbHelper.countExcellent(id) > 0) {
            labels.set(0, this.getResources().getString(R.string.xs));
            số.set(0, baiDaChamDbHelper.countExcellent(id));
        }
        if (baiDaChamDbHelper.countGood(id) > 0) {
            labels.set(1, this.getResources().getString(R.string.lg));
            số.set(1, baiDaChamDbHelper.countGood(id));
        }
        if (baiDaChamDbHelper.countAverage(id) > 0) {
            labels.set(2, this.getResources().getString(R.string.tb));
            số.set(2, baiDaChamDbHelper.countAverage(id));
        }
        if (baiDaChamDbHelper.countPoor(id) > 0) {
            labels.set(3, this.getResources().getString(R.string.k));
            số.set(3, baiDaChamDbHelper.countPoor(id));
        }
        if (baiDaChamDbHelper.countWeak(id) > 0) {
            labels.set(4, this.getResources().getString(R.string.yk));
            số.set(4, baiDaChamDbHelper.countWeak(id));
        }

        // If drawing throws, the retry adds a sixth empty label and inserts 0 at the front of số,
        // shifting every count one slot up: [3, 0, 2, 0, 1] becomes [0, 3, 0, 2, 0, 1] against
        // labels [xs, "", tb, "", yk, ""].
        try {
            drawChart();
        } catch (Exception e) {
            labels.add("");
            số.add(0, 0);
            drawChart();
        }
    }
}
