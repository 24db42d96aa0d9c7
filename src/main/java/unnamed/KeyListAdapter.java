/*
 * Binds a list of ContestItem rows, each an exam code and its key, into key_row views for a
 * RecyclerView. The list is kept, not copied, so the caller's changes show after a notify. Taps go
 * to DapanActivity.openItem only while clickListener is set, and reach the activity by casting
 * that listener to DapanActivityCallback. Long presses start DapAn_Review with the row's picture
 * path and key as extras.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ml.vnedu.exscanner.KeyDapAn.DapAn_Review;
import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.R;

/**
 * Lists the answer keys of the current test, one row per exam code with its key. A row click goes
 * to DapanActivity.openItem through the DapanActivityCallback set as clickListener; a long press
 * shows the key's stored picture with its key (DapAn_Review).
 */
public class KeyListAdapter extends RecyclerView.Adapter<KeyListAdapter.KeyViewHolder> {
    public List<ContestItem> items;
    public DapanActivity activity;
    /**
     * When set, this must be a DapanActivityCallback, because the row tap casts it to that type to
     * reach its activity.
     */
    public Listener clickListener;

    public KeyListAdapter(List<ContestItem> items, DapanActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.key_row, parent, false);
        return new KeyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        ContestItem item = items.get(position);
        holder.made.setText(item.made);
        holder.key.setText(item.key);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class KeyViewHolder extends RecyclerView.ViewHolder {
        public TextView made, key;

        public KeyViewHolder(View itemView) {
            super(itemView);
            made = (TextView) itemView.findViewById(R.id.key_row_made);
            key = (TextView) itemView.findViewById(R.id.key_row_key);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or
                    // before layout, so such taps are ignored instead of indexing the list.
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        DapanActivity.openItem(((DapanActivityCallback) clickListener).activity, position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    // Uses the adapter's own activity rather than clickListener, so long presses
                    // work even when no click listener was set.
                    Intent intent = new Intent(activity, DapAn_Review.class);
                    intent.putExtra("path", items.get(position).path);
                    intent.putExtra("textKey", items.get(position).key);
                    activity.startActivity(intent);
                    return true;
                }
            });
        }
    }

    /**
     * Marker only: the tap handler reaches the activity through the DapanActivityCallback cast,
     * not through this interface.
     */
    public interface Listener {}
}
