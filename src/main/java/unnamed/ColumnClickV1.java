package unnamed;

import android.view.View;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;
import ml.vnedu.exscanner.R;

/**
 * Multiple-answer mode: toggles answer B (column 1 of answerGrid) of the question at index and
 * repaints cell1 to match.
 */
public class ColumnClickV1 implements View.OnClickListener {
    public final int index;
    public final KeyAnswerAdapter.AnswerViewHolder holder;

    public ColumnClickV1(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.index != -1) {
            boolean checked = !Activity_Key_Hand.answerGrid[this.index][1];
            Activity_Key_Hand.answerGrid[this.index][1] = checked;
            this.holder.cell1.setBackgroundColor(checked ? R.color.cell_select : android.R.color.white);
        }
    }
}
