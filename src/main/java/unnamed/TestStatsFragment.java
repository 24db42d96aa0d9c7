package unnamed;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * A tab of the statistics screen (MatrixFragment, TextFragment): loadTest reads the current test
 * (QuizPrefs), its graded sheets and its answer keys for the tab to show.
 */
public abstract class TestStatsFragment extends Fragment {
    public QuizPrefs prefs;
    public int id;
    public ScoreStore scores;
    public List<ResultRecord> results;
    public List<ContestItem> keys;

    public final void loadTest() {
        prefs = new QuizPrefs(getContext());
        id = prefs.getId();
        scores = new ScoreStore(getContext());
        results = scores.getRecordsByBkt(id);
        keys = new DetailDatabase(getContext()).getDetails(id);
    }
}
