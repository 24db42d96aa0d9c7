package unnamed;

import android.view.View;
import android.widget.TextView;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;
import ml.vnedu.exscanner.R;

/**
 * Multiple-answer mode: toggles the answer in the given column of answerGrid (0 to 4, A to E) of the
 * question at index and repaints that column's cell to match. ColumnClickU1 to Y1 pass their column.
 */
public abstract class ColumnClickMulti implements View.OnClickListener {
    public final int index;
    public final KeyAnswerAdapter.AnswerViewHolder holder;
    public final int column;

    protected ColumnClickMulti(int index, KeyAnswerAdapter.AnswerViewHolder holder, int column) {
        this.index = index;
        this.holder = holder;
        this.column = column;
    }

    @Override
    public void onClick(View view) {
        if (this.index != -1) {
            boolean checked = !Activity_Key_Hand.answerGrid[this.index][column];
            Activity_Key_Hand.answerGrid[this.index][column] = checked;
            TextView[] cells = {holder.cell0, holder.cell1, holder.cell2, holder.cell3, holder.cell4};
            cells[column].setBackgroundResource(checked ? R.color.cell_select : android.R.color.white);
        }
    }
}
