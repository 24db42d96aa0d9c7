package unnamed;

import android.support.v7.widget.RecyclerView;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.MainActivity;

/**
 * Swiping a test row left or right asks before deleting the test (ClassDeleteListener);
 * cancelling puts the row back (DeleteCancelListener). Rows are not dragged.
 */
public class TouchCallback extends ConfirmSwipeCallback {
    public TestAdapter adapter;

    public TouchCallback(TestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        MainActivity activity = adapter.context;
        ClassInfo test = adapter.items.get(position);
        confirmDelete(activity, R.drawable.ic_help,
                activity.getResources().getString(R.string.exit_dailog_message) + " " + test.name + "?",
                activity.getResources().getString(R.string.exit_dialog_text_no),
                new DeleteCancelListener(activity, position), new ClassDeleteListener(activity, position));
    }
}
