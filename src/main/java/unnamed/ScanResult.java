package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of graded results to show together (the right/wrong list ResultsOpenListener opens in
 * BaiDaChamActivity).
 */
public class ScanResult {
    public List<ResultRecord> rightWrong = new ArrayList<>();
}
