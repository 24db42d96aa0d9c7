/*
 * Binds a list of KeyAnswer rows to a RecyclerView as an answer-key grid, where each row shows the
 * question number and clickable answer cells. Both the painting and the click listeners depend on
 * the static Activity_Key_Hand.mode. In mode 0 the row's single answer character picks one
 * highlighted cell. Otherwise, the static answerGrid flags at the row's position highlight any
 * number of the first five cells. The mode is read once when a holder is created and again on
 * every bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ml.vnedu.exscanner.KeyDapAn.Activity_Key_Hand;
import ml.vnedu.exscanner.R;

public class KeyAnswerAdapter extends RecyclerView.Adapter<KeyAnswerAdapter.AnswerViewHolder> {
    /**
     * Starts as an immutable empty list, so the count is zero until the constructor replaces it
     * with the caller's list, which is stored by reference.
     */
    public List<KeyAnswer> answers = Collections.emptyList();
    /**
     * Null unless set from outside; it is handed to each holder at creation, so setting it later
     * does not reach existing holders, and a non-null value must be a ClickTarget because the row
     * click casts it.
     */
    public ItemClickListener clickListener;

    public KeyAnswerAdapter(List<KeyAnswer> answers) {
        String key = Activity_Key_Hand.key;
        this.answers = answers;
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        View view = inflater.inflate(R.layout.answerrow, parent, false);
        return new AnswerViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, final int position) {
        // The same position indexes both answers and answerGrid, so in grid mode answerGrid needs
        // at least as many rows as the answer list.
        KeyAnswer answer = answers.get(position);
        holder.indexView.setText(String.valueOf(answer.number));

        // Mode 0 marks a single choice per question; otherwise each column is marked on its own.
        if (Activity_Key_Hand.mode == 0) {
            // Each branch paints exactly one view with cell_select and resets the other six to
            // white, since holders are recycled and may carry an earlier row's highlight: A→cell0,
            // B→cell1, C→cell2, D→cell3, E→cell4, R→cell5, Z→the number view. Any other character
            // matches no branch and leaves the backgrounds the holder already had.
            if (answer.answer == 'A') {
                holder.cell0.setBackgroundResource(R.color.cell_select);
                holder.cell1.setBackgroundResource(android.R.color.white);
                holder.cell2.setBackgroundResource(android.R.color.white);
                holder.cell3.setBackgroundResource(android.R.color.white);
                holder.cell4.setBackgroundResource(android.R.color.white);
                holder.indexView.setBackgroundResource(android.R.color.white);
                holder.cell5.setBackgroundResource(android.R.color.white);
            } else if (answer.answer == 'B') {
                holder.cell1.setBackgroundResource(R.color.cell_select);
                holder.cell0.setBackgroundResource(android.R.color.white);
                holder.cell2.setBackgroundResource(android.R.color.white);
                holder.cell3.setBackgroundResource(android.R.color.white);
                holder.cell4.setBackgroundResource(android.R.color.white);
                holder.indexView.setBackgroundResource(android.R.color.white);
                holder.cell5.setBackgroundResource(android.R.color.white);
            } else if (answer.answer == 'C') {
                holder.cell2.setBackgroundResource(R.color.cell_select);
                holder.cell1.setBackgroundResource(android.R.color.white);
                holder.cell0.setBackgroundResource(android.R.color.white);
                holder.cell3.setBackgroundResource(android.R.color.white);
                holder.cell4.setBackgroundResource(android.R.color.white);
                holder.indexView.setBackgroundResource(android.R.color.white);
                holder.cell5.setBackgroundResource(android.R.color.white);
            } else if (answer.answer == 'D') {
                holder.cell3.setBackgroundResource(R.color.cell_select);
                holder.cell1.setBackgroundResource(android.R.color.white);
                holder.cell2.setBackgroundResource(android.R.color.white);
                holder.cell0.setBackgroundResource(android.R.color.white);
                holder.cell4.setBackgroundResource(android.R.color.white);
                holder.indexView.setBackgroundResource(android.R.color.white);
                holder.cell5.setBackgroundResource(android.R.color.white);
            } else if (answer.answer == 'R') {
                holder.cell3.setBackgroundResource(android.R.color.white);
                holder.cell1.setBackgroundResource(android.R.color.white);
                holder.cell2.setBackgroundResource(android.R.color.white);
                holder.cell0.setBackgroundResource(android.R.color.white);
                holder.cell4.setBackgroundResource(android.R.color.white);
                holder.indexView.setBackgroundResource(android.R.color.white);
                holder.cell5.setBackgroundResource(R.color.cell_select);
            } else if (answer.answer == 'E') {
                holder.cell3.setBackgroundResource(android.R.color.white);
                holder.cell1.setBackgroundResource(android.R.color.white);
                holder.cell2.setBackgroundResource(android.R.color.white);
                holder.cell0.setBackgroundResource(android.R.color.white);
                holder.indexView.setBackgroundResource(android.R.color.white);
                holder.cell5.setBackgroundResource(android.R.color.white);
                holder.cell4.setBackgroundResource(R.color.cell_select);
            } else if (answer.answer == 'Z') {
                holder.indexView.setBackgroundResource(R.color.cell_select);
                holder.cell0.setBackgroundResource(android.R.color.white);
                holder.cell1.setBackgroundResource(android.R.color.white);
                holder.cell2.setBackgroundResource(android.R.color.white);
                holder.cell3.setBackgroundResource(android.R.color.white);
                holder.cell5.setBackgroundResource(android.R.color.white);
                holder.cell4.setBackgroundResource(android.R.color.white);
            }
        } else {
            // Each of the first five columns is set from its own flag in both the true and false
            // cases, so a recycled holder is fully repainted; for example flags
            // {true,false,true,false,false} select cell0 and cell2. cell5 and the number view are
            // not touched here.
            if (Activity_Key_Hand.answerGrid[position][0])
                holder.cell0.setBackgroundResource(R.color.cell_select);
            else
                holder.cell0.setBackgroundResource(android.R.color.white);
            if (Activity_Key_Hand.answerGrid[position][1])
                holder.cell1.setBackgroundResource(R.color.cell_select);
            else
                holder.cell1.setBackgroundResource(android.R.color.white);
            if (Activity_Key_Hand.answerGrid[position][2])
                holder.cell2.setBackgroundResource(R.color.cell_select);
            else
                holder.cell2.setBackgroundResource(android.R.color.white);
            if (Activity_Key_Hand.answerGrid[position][3])
                holder.cell3.setBackgroundResource(R.color.cell_select);
            else
                holder.cell3.setBackgroundResource(android.R.color.white);
            if (Activity_Key_Hand.answerGrid[position][4])
                holder.cell4.setBackgroundResource(R.color.cell_select);
            else
                holder.cell4.setBackgroundResource(android.R.color.white);
        }

        // Listeners are rebuilt on every bind with this adapter, the current position and the
        // holder, so a recycled holder does not keep a listener for the row it showed before; in
        // mode 0 each of the six cells gets its own listener type.
        if (Activity_Key_Hand.mode == 0) {
            holder.cell0.setOnClickListener(new ColumnClickU0(this, position, holder));
            holder.cell1.setOnClickListener(new ColumnClickV0(this, position, holder));
            holder.cell2.setOnClickListener(new ColorSelectListener(this, position, holder));
            holder.cell3.setOnClickListener(new ColorResetClickListener(this, position, holder));
            holder.cell5.setOnClickListener(new ColumnClickZ0(this, position, holder));
            holder.cell4.setOnClickListener(new ColumnClickY0(this, position, holder));
        } else {
            // cell5 gets no listener here, matching the holder hiding it when mode is 1.
            holder.cell0.setOnClickListener(new ColumnClickU1(this, position, holder));
            holder.cell1.setOnClickListener(new ColumnClickV1(this, position, holder));
            holder.cell2.setOnClickListener(new ColumnClickW1(this, position, holder));
            holder.cell3.setOnClickListener(new ColumnClickX1(this, position, holder));
            holder.cell4.setOnClickListener(new ColumnClickY1(this, position, holder));
        }

    }

    @Override
    public int getItemCount() {
        // Tracks the list passed in, so the adapter must be notified after that list changes.
        return answers.size();
    }

    /**
     * Caches the views of one answerrow layout; cell0 to cell5 come from colA, colB, colC, colD,
     * colR and colZZ.
     */
    public static class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView indexView, cell0, cell1, cell2, cell3, cell4, cell5;
        public LinearLayout row;

        public AnswerViewHolder(View answerView, final ItemClickListener listener) {
            super(answerView);
            indexView = (TextView) answerView.findViewById(R.id.indexnum);
            cell0 = (TextView) answerView.findViewById(R.id.colA);
            cell1 = (TextView) answerView.findViewById(R.id.colB);
            cell2 = (TextView) answerView.findViewById(R.id.colC);
            cell3 = (TextView) answerView.findViewById(R.id.colD);
            cell4 = (TextView) answerView.findViewById(R.id.colR);
            cell5 = (TextView) answerView.findViewById(R.id.colZZ);
            row = (LinearLayout) answerView.findViewById(R.id.answerrow);

            // Checked only once per holder, at creation. In mode 1 the last column is made
            // INVISIBLE rather than GONE, so it keeps its space, and the row's weight total
            // becomes 5.
            if (Activity_Key_Hand.mode == 1) {
                cell5.setVisibility(View.INVISIBLE);
                row.setWeightSum(5);
            }

            answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the
                        // holder has no valid position, such as during a pending layout or after
                        // removal, so the toast is skipped then.
                        int index = getAdapterPosition();
                        if (index != -1) {
                            // The cast to ClickTarget supplies the activity, so any other
                            // ItemClickListener implementation throws ClassCastException on a row
                            // tap.
                            Activity_Key_Hand.showItemToast(((ClickTarget) listener).activity, index);
                        }
                    }
                }
            });
        }

    }

    /**
     * Declares no methods; the holder only checks it for null and casts it to ClickTarget.
     */
    public interface ItemClickListener {}
}
