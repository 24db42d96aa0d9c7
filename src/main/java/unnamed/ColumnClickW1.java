package unnamed;

import android.view.View;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;
import ml.vnedu.exscanner.R;

/**
 * Multiple-answer mode: toggles answer C (column 2 of answerGrid) of the question at index and
 * repaints cell2 to match.
 */
public class ColumnClickW1 implements View.OnClickListener {
    public final int index;
    public final KeyAnswerAdapter.AnswerViewHolder holder;

    public ColumnClickW1(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.index != -1) {
            boolean checked = !Activity_Key_Hand.answerGrid[this.index][2];
            Activity_Key_Hand.answerGrid[this.index][2] = checked;
            this.holder.cell2.setBackgroundColor(checked ? R.color.cell_select : android.R.color.white);
        }
    }
}
