package unnamed;

import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;

/**
 * The sort dialog's exam-code button: sorts the shown list by exam code (as text) and shows it
 * again, like the menu's dateitem2 item.
 */
public class SortDialogOtherButtonListener extends ResultSortListener {

    public SortDialogOtherButtonListener(BaiDaChamActivity activity) {
        super(activity);
    }

    @Override
    public int compare(ResultRecord r1, ResultRecord r2) {
        return r1.examCode.compareTo(r2.examCode);
    }
}
