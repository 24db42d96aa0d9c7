package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * The score bands a graded-sheet list can be filtered to, indexed by the "hs" extra:
 * 0 is [8, 10], 1 is [6.5, 8), 2 is [5, 6.5), 3 is [3, 5) and 4 is [0, 3).
 */
public class ScoreRanges {
    public static List<String> labels = Arrays.asList("8 - 10", "6.5 - 8", "5 - 6.5", "3 - 5", "0 - 3");

    private ScoreRanges() {
    }
}
