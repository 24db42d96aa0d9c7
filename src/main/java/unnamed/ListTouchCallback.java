package unnamed;

import android.support.v7.widget.RecyclerView;

import ml.vnedu.exscanner.R;

/**
 * Swiping a class row left or right asks before deleting the class; cancelling puts the row back.
 * Rows are not dragged.
 */
public class ListTouchCallback extends ConfirmSwipeCallback {
    public ListDialogCallback adapter;

    public ListTouchCallback(ListDialogCallback adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        LopItem item = adapter.items.get(position);
        confirmDelete(adapter.activity, R.drawable.alert,
                adapter.activity.getResources().getString(R.string.task_delete_confirm_message) + " " + item.name + "?",
                adapter.activity.getResources().getString(R.string.lblCancel),
                new CancelAndNotifyListener(adapter, position), new ConfirmDeleteListener(adapter.activity, position));
    }
}
