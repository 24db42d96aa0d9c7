package unnamed;

import android.view.View;
import android.widget.TextView;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;
import ml.vnedu.exscanner.R;

/**
 * Single-answer mode: marks the answer at index as the given letter and repaints the row so that
 * only the given cell (0 to 5) is highlighted. ColumnClickU0, V0, Y0 and Z0 pass their cell and
 * letter.
 */
public abstract class ColumnClickSingle implements View.OnClickListener {
    public final int index;
    public final KeyAnswerAdapter.AnswerViewHolder holder;
    public final int column;
    public final char answer;

    protected ColumnClickSingle(int index, KeyAnswerAdapter.AnswerViewHolder holder, int column, char answer) {
        this.index = index;
        this.holder = holder;
        this.column = column;
        this.answer = answer;
    }

    @Override
    public void onClick(View view) {
        if (this.index != -1) {
            TextView[] cells = {holder.indexView, holder.cell0, holder.cell1, holder.cell2, holder.cell3, holder.cell4, holder.cell5};
            for (TextView cell : cells) {
                cell.setBackgroundResource(cell == cells[column + 1] ? R.color.cell_select : android.R.color.white);
            }
            Activity_Key_Hand.items.get(this.index).answer = answer;
        }
    }
}
