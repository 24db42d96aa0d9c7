/*
 * Confirms and then deletes an answer key when its row in a KeyListAdapter list is swiped. The
 * dialog is not cancelable, so back or an outside tap cannot close it; the row stays swiped away
 * until one of its two buttons runs.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import ml.vnedu.exscanner.KeyDapAn.DapanActivity;
import ml.vnedu.exscanner.R;

/**
 * Swiping an answer key left or right asks for confirmation, then deletes the key from KeyDapAn
 * and from the list; cancelling puts the row back. Dragging is disabled.
 */
public class SwipeDeleteCallback extends ConfirmSwipeCallback {
    public KeyListAdapter adapter;

    public SwipeDeleteCallback(KeyListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read once, before the dialog shows, and both buttons use this captured
        // value, so it must still name the same row when a button is pressed.
        final int position = viewHolder.getAdapterPosition();
        final ContestItem item = adapter.items.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setTitle(R.string.key_delete_title);
        builder.setMessage(adapter.activity.getString(R.string.key_delete_message, item.made));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.key_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                adapter.notifyItemChanged(position);
            }
        });
        builder.setPositiveButton(R.string.key_delete_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The database row goes first, then the list entry, then the notify, so the
                // removal animation matches the list the adapter now reads.
                DapanActivity.db.delete(item.id);
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
        builder.show();
    }
}
