package unnamed;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.MainActivity;

/**
 * Swiping a test row left or right asks before deleting the test (ClassDeleteListener);
 * cancelling puts the row back (DeleteCancelListener). Rows are not dragged.
 */
public class TouchCallback extends ItemTouchHelper.SimpleCallback {
    public TestAdapter adapter;

    public TouchCallback(TestAdapter adapter) {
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
        MainActivity activity = adapter.context;
        ClassInfo test = adapter.items.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Delete Permanently");
        builder.setIcon(R.drawable.ic_help);
        builder.setMessage(activity.getResources().getString(R.string.exit_dailog_message) + " " + test.name + "?");
        builder.setCancelable(false);
        builder.setNegativeButton(activity.getResources().getString(R.string.exit_dialog_text_no),
                new DeleteCancelListener(activity, position));
        builder.setPositiveButton("OKAY", new ClassDeleteListener(activity, position));
        builder.show();
    }
}
