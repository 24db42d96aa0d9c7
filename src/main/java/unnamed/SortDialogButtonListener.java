package unnamed;

import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;

/**
 * The sort dialog's student-number button: sorts the shown list by student number (as text) and
 * shows it again, like the menu's atoz item.
 */
public class SortDialogButtonListener extends ResultSortListener {

    public SortDialogButtonListener(BaiDaChamActivity activity) {
        super(activity);
    }

    @Override
    public int compare(ResultRecord r1, ResultRecord r2) {
        return r1.studentNumber.compareTo(r2.studentNumber);
    }
}
