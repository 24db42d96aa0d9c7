/*
 * Handles a click on one answer row by marking the fourth answer cell selected and painting the
 * other cells and the index view white. It then stores 'D' as that row's answer in the shared
 * Activity_Key_Hand.items list.
 */
package unnamed;

import ml.vnedu.exscanner.R;
import android.view.View;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;

public class ColorResetClickListener implements View.OnClickListener {
    public final int position;
    public final KeyAnswerAdapter.AnswerViewHolder holder;

    public ColorResetClickListener(KeyAnswerAdapter adapter, int position,
                                   KeyAnswerAdapter.AnswerViewHolder holder) {

        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // A position of -1 leaves both the cells and the list untouched; any other value must be a
        // valid index into items, or get throws.
        if(this.position != -1) {
            this.holder.cell3.setBackgroundResource(R.color.cell_select);
            this.holder.cell1.setBackgroundResource(android.R.color.white);
            this.holder.cell2.setBackgroundResource(android.R.color.white);
            this.holder.cell0.setBackgroundResource(android.R.color.white);
            this.holder.indexView.setBackgroundResource(android.R.color.white);
            this.holder.cell5.setBackgroundResource(android.R.color.white);
            this.holder.cell4. setBackgroundResource(android.R.color.white);
            Activity_Key_Hand.items.get(this.position).answer = 'D';
        }

    }
}
