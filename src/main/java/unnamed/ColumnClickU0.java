package unnamed;

import android.view.View;
import android.widget.TextView;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;
import ml.vnedu.exscanner.R;

/**
 * Single-answer mode: marks the answer at index as 'A' and repaints the row
 * so that only cell0 is highlighted.
 */
public class ColumnClickU0 implements View.OnClickListener {
    public final int index;
    public final KeyAnswerAdapter.AnswerViewHolder holder;

    public ColumnClickU0(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.index != -1) {
            TextView[] cells = {holder.indexView, holder.cell0, holder.cell1, holder.cell2, holder.cell3, holder.cell4, holder.cell5};
            for (TextView cell : cells) {
                cell.setBackgroundColor(cell == holder.cell0 ? R.color.cell_select : android.R.color.white);
            }
            Activity_Key_Hand.items.get(this.index).answer = 'A';
        }
    }
}
