package unnamed;

import android.view.View;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;
import ml.vnedu.exscanner.R;

/**
 * Multiple-answer mode: toggles answer D (column 3 of answerGrid) of the question at index and
 * repaints cell3 to match.
 */
public class ColumnClickX1 implements View.OnClickListener {
    public final int index;
    public final KeyAnswerAdapter.AnswerViewHolder holder;

    public ColumnClickX1(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.index != -1) {
            boolean checked = !Activity_Key_Hand.answerGrid[this.index][3];
            Activity_Key_Hand.answerGrid[this.index][3] = checked;
            this.holder.cell3.setBackgroundColor(checked ? R.color.cell_select : android.R.color.white);
        }
    }
}
