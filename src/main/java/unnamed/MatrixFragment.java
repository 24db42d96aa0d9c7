package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ml.vnedu.exscanner.R;

/**
 * The statistics "matrix" tab: one row per question of the current test, counting over its graded
 * sheets how many marked A, B, C, D and E, and how many answered it right against the key of their
 * exam code (a key answer R counts every sheet right). A row opens the sheets that answered it right
 * (ResultsOpenListener).
 */
public class MatrixFragment extends TestStatsFragment {

    public interface OnFragmentInteractionListener {
    }

    public MatrixFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matrix, container, false);
        TableLayout table = view.findViewById(R.id.matrix_table);
        loadTest();
        AnswerSheetScanner scanner = new AnswerSheetScanner();
        String letters = "ABCDE";

        addRow(table, getString(R.string.matrix_question), "A", "B", "C", "D", "E", getString(R.string.matrix_right));
        for (int q = 0; q < prefs.getSocau(); q++) {
            int[] chosen = new int[letters.length()];
            ScanResult right = new ScanResult();
            for (ResultRecord result : results) {
                if (result.caukhoanh == null || q >= result.caukhoanh.length()) {
                    continue;
                }
                char answer = result.caukhoanh.charAt(q);
                String marked = scanner.decodeAnswer(answer);
                for (int c = 0; c < letters.length(); c++) {
                    if (marked.indexOf(letters.charAt(c)) >= 0) {
                        chosen[c]++;
                    }
                }
                for (ContestItem key : keys) {
                    if (key.made != null && key.made.equals(result.made) && key.key != null && q < key.key.length()) {
                        if (key.key.charAt(q) == 'R' || key.key.charAt(q) == answer) {
                            right.rightWrong.add(result);
                        }
                        break;
                    }
                }
            }
            addRow(table, String.valueOf(q + 1), "" + chosen[0], "" + chosen[1], "" + chosen[2], "" + chosen[3],
                    "" + chosen[4], right.rightWrong.size() + "/" + results.size())
                    .setOnClickListener(new ResultsOpenListener(new ClickHandler(getContext()), right));
        }
        return view;
    }

    public final TableRow addRow(TableLayout table, String... cells) {
        TableRow row = new TableRow(getContext());
        for (String cell : cells) {
            TextView text = new TextView(getContext());
            text.setText(cell);
            text.setPadding(16, 8, 16, 8);
            row.addView(text);
        }
        table.addView(row);
        return row;
    }
}
