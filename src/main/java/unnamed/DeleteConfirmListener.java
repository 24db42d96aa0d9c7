package unnamed;

import android.content.DialogInterface;

/**
 * The OK button of the swipe-to-delete dialog: deletes the swiped result from the BaiDaCham table
 * and removes its row from the list.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ResultAdapter adapter;
    public final int position;

    public DeleteConfirmListener(ResultAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResultRecord record = adapter.items.get(position);
        new ScoreStore(adapter.context).deleteById(record.id);
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
