package unnamed;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;

/**
 * Row-click target of the key grid: KeyAnswerAdapter casts its listener to this class and shows
 * the row's answer on the activity it holds.
 */
public class ClickTarget implements KeyAnswerAdapter.ItemClickListener {
    public final Activity_Key_Hand activity;

    public ClickTarget(Activity_Key_Hand activity) {
        this.activity = activity;
    }
}
