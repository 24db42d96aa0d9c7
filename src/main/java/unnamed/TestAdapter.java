/*
 * Binds ClassInfo entries to test_row views and routes taps and long presses through the two
 * listener fields. These fields may be null or set later, since they are read only when an event
 * arrives. The nested Observable forwards full and range refreshes to this adapter.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.MainActivity;

/**
 * The RecyclerView adapter of MainActivity's test list. It shares the list it is given
 * (MainActivity.items), so removals made there show after a notify. A row shows the test's logo,
 * name, form code and question count; tap and long press go to onItemClickListener and
 * onItemLongClickListener with the row's position.
 */
public class TestAdapter extends RecyclerView.Adapter<TestAdapter.TestViewHolder> {
    public ArrayList<ClassInfo> items;
    public MainActivity context;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    /** Both stand for the adapter's private observable. */
    public final Observable a = new Observable();
    public final Observable observable = a;

    public TestAdapter(List<ClassInfo> items, MainActivity context) {
        // An ArrayList argument is kept by reference, so later edits to the caller's list show
        // here after a notify; any other List is copied, and later edits to it are never seen.
        this.items = items instanceof ArrayList ? (ArrayList<ClassInfo>) items : new ArrayList<>(items);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_row, parent, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        ClassInfo test = items.get(position);
        holder.logo.setImageResource(test.logo);
        holder.name.setText(test.name);
        // Code, questionCount and maxScore are joined with " - ", e.g. code 101, 40 questions and
        // max 10 give "101 - 40 - 10".
        holder.info.setText(test.code + " - " + test.questionCount + " - " + test.maxScore);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public class Observable {
        /** notifyChanged: redraws every row. */
        public void a() {
            // notifyDataSetChanged rebinds every visible row, with no per-item animation.
            notifyDataSetChanged();
        }

        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            TestAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    public class TestViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView info;

        public TestViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.test_logo);
            name = (TextView) itemView.findViewById(R.id.test_name);
            info = (TextView) itemView.findViewById(R.id.test_info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, so a row that
                    // moved still reports its current index; NO_POSITION during a pending layout
                    // change drops the click.
                    int position = getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    // The press is consumed only when a listener exists, the position is valid and
                    // the listener returns true; otherwise false leaves it unhandled for the
                    // system.
                    return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                            && onItemLongClickListener.onItemLongClick(v, position);
                }
            });
        }
    }
}
