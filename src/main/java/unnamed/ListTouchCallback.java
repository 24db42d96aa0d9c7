package unnamed;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import ml.vnedu.exscanner.R;

/**
 * Swiping a class row left or right asks before deleting the class; cancelling puts the row back.
 * Rows are not dragged.
 */
public class ListTouchCallback extends ItemTouchHelper.SimpleCallback {
    public ListDialogCallback adapter;

    public ListTouchCallback(ListDialogCallback adapter) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        LopItem item = adapter.items.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setTitle("Delete Permanently");
        builder.setIcon(R.drawable.alert);
        builder.setMessage(adapter.activity.getResources().getString(R.string.task_delete_confirm_message)
                + " " + item.name + "?");
        builder.setCancelable(false);
        builder.setNegativeButton(adapter.activity.getResources().getString(R.string.lblCancel),
                new CancelAndNotifyListener(adapter, position));
        builder.setPositiveButton("OKAY", new ConfirmDeleteListener(adapter.activity, position));
        builder.show();
    }
}
