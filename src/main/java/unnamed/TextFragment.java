/*
 * Builds one text block from the current test's preferences, answer keys and graded results,
 * finding the highest, lowest and mean score in a single pass. The per-band counts come from
 * ScoreStore. loadTest fills every field read here, which is why it runs before anything else in
 * onCreateView.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.ThongKeActivity;

/**
 * The statistics "text" tab: the current test's figures as text: name, class, questions, its
 * answer keys, the number of graded sheets, the highest, lowest and average score and the number
 * of sheets in each score band. Its button opens the same bands as a pie chart (ThongKeActivity).
 */
public class TextFragment extends TestStatsFragment {

    public interface OnFragmentInteractionListener {
    }

    public TextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        TextView text = view.findViewById(R.id.stats_text);
        loadTest();

        StringBuilder codes = new StringBuilder();
        for (ContestItem key : keys) {
            // The separator goes in only once something is written, so codes A and B give "A, B",
            // and no keys give an empty string.
            codes.append(codes.length() > 0 ? ", " : "").append(key.made);
        }
        float max = 0, min = 0, sum = 0;
        for (int i = 0; i < results.size(); i++) {
            // Each diem string is parsed as a float; a non-numeric value throws
            // NumberFormatException.
            float score = Float.valueOf(results.get(i).diem);
            // The first score seeds both max and min, so negative or all-equal scores come out
            // right. Example: scores 6.5, 8 and 4 give max 8, min 4, sum 18.5 and average about
            // 6.17.
            max = i == 0 ? score : Math.max(max, score);
            min = i == 0 ? score : Math.min(min, score);
            sum += score;
        }
        // With no sheets, max, min and average all stay 0 and nothing is divided by zero.
        float average = results.isEmpty() ? 0 : sum / results.size();

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.stats_test, prefs.getTenBai())).append('\n');
        sb.append(getString(R.string.stats_class, prefs.getLop())).append('\n');
        sb.append(getString(R.string.stats_questions, prefs.getSocau())).append('\n');
        sb.append(getString(R.string.stats_keys, keys.size(), codes.toString())).append('\n');
        sb.append(getString(R.string.stats_sheets, results.size())).append('\n');
        sb.append(getString(R.string.stats_highest, max)).append('\n');
        sb.append(getString(R.string.stats_lowest, min)).append('\n');
        sb.append(getString(R.string.stats_average, average)).append('\n');
        // Each band count is a separate ScoreStore query on id, not a count over the results list
        // loaded above.
        sb.append(getString(R.string.xs)).append(": ").append(scores.countExcellent(id)).append('\n');
        sb.append(getString(R.string.lg)).append(": ").append(scores.countGood(id)).append('\n');
        sb.append(getString(R.string.tb)).append(": ").append(scores.countAverage(id)).append('\n');
        sb.append(getString(R.string.k)).append(": ").append(scores.countPoor(id)).append('\n');
        sb.append(getString(R.string.yk)).append(": ").append(scores.countWeak(id));
        text.setText(sb.toString());
        view.findViewById(R.id.open_chart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ThongKeActivity.class));
            }
        });
        return view;
    }
}
