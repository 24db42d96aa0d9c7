/*
 * Click handler for one answer row. It highlights the third answer cell, resets the other cells
 * and the index cell to white, and records 'C' for that row in the shared Activity_Key_Hand.items
 * list.
 */
package unnamed;

import android.view.View;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;
import ml.vnedu.exscanner.R;

public class ColorSelectListener implements View.OnClickListener {
    public final int index;
    public final KeyAnswerAdapter.AnswerViewHolder holder;

    public ColorSelectListener(KeyAnswerAdapter keyAnswerAdapter, int index, KeyAnswerAdapter.AnswerViewHolder holder) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // An index of -1 makes the click do nothing.
        if (this.index != -1) {
            this.holder.cell2.setBackgroundResource(R.color.cell_select);
            this.holder.cell1.setBackgroundResource(android.R.color.white);
            this.holder.cell0.setBackgroundResource(android.R.color.white);
            this.holder.cell3.setBackgroundResource(android.R.color.white);
            this.holder.indexView.setBackgroundResource(android.R.color.white);
            this.holder.cell5.setBackgroundResource(android.R.color.white);
            this.holder.cell4.setBackgroundResource(android.R.color.white);
            // The index must be valid for Activity_Key_Hand.items, or get throws.
            Activity_Key_Hand.items.get(this.index).answer = 'C';
        }
    }
}
