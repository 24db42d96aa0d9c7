package unnamed;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import ml.vnedu.exscanner.SMajor.MainActivity;

/**
 * Cancel of a delete dialog (a test in MainActivity, a graded sheet in ResultAdapter): closes it
 * and redraws the row it was opened for, so a row swiped away comes back.
 */
public class DeleteCancelListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final RecyclerView.Adapter adapter;
    public final int position;

    public DeleteCancelListener(MainActivity activity, int position) {
        this.activity = activity;
        this.adapter = null;
        this.position = position;
    }

    public DeleteCancelListener(ResultAdapter adapter, int position) {
        this.activity = null;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        RecyclerView.Adapter target = adapter != null ? adapter : activity.adapter;
        target.notifyItemChanged(position);
    }
}
