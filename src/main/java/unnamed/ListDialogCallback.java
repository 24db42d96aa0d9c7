package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.LopActivity;

/**
 * The RecyclerView adapter of LopActivity's class list. It shares the list it is given, so
 * LopActivity's changes to that list show after a notify. Tapping or long-pressing a row selects it
 * (LopActivity.selectedPosition) and opens the activity's context menu of class actions, through
 * the listeners LopActivityCallback (tap) and LopActivityHolder (long press).
 */
public class ListDialogCallback extends RecyclerView.Adapter<ListDialogCallback.LopViewHolder> {
    public ArrayList<LopItem> items;
    public LopActivity activity;
    public Listener lopCallback;
    public LopCallback holderCallback;
    /** Stands for the adapter's private observable: notifyChanged() redraws every row. */
    public final Observable mObservable = new Observable();

    public ListDialogCallback(List<LopItem> items, LopActivity activity) {
        this.items = items instanceof ArrayList ? (ArrayList<LopItem>) items : new ArrayList<>(items);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_row, parent, false);
        return new LopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LopViewHolder holder, int position) {
        LopItem item = items.get(position);
        holder.name.setText(item.name);
        holder.cid.setText("ID: " + item.id);
    }

    /** Redraws one row, e.g. a row swiped away whose delete was cancelled. */
    public void onItemSelected(int position) {
        notifyItemChanged(position);
    }

    /** Tap listener; LopActivityCallback carries the activity. */
    public interface Listener {
    }

    /** Long-press listener; LopActivityHolder carries the activity. */
    public interface LopCallback {
    }

    public class Observable {
        public void notifyChanged() {
            notifyDataSetChanged();
        }
    }

    public class LopViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView cid;

        public LopViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.lop_name);
            cid = (TextView) itemView.findViewById(R.id.lop_cid);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lopCallback != null) {
                        showActions(((LopActivityCallback) lopCallback).activity, v);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (holderCallback == null) {
                        return false;
                    }
                    showActions(((LopActivityHolder) holderCallback).activity, v);
                    return true;
                }
            });
        }

        /** Selects this row and opens the class actions (LopActivity's context menu). */
        public void showActions(LopActivity lopActivity, View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            lopActivity.selectedPosition = position;
            lopActivity.registerForContextMenu(v);
            lopActivity.openContextMenu(v);
        }
    }
}
