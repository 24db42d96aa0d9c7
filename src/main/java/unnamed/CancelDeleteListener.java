package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.LopActivity;

/**
 * Cancel of the delete-class dialog: closes it and redraws the row it was opened for.
 */
public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public final LopActivity activity;
    public final int position;

    public CancelDeleteListener(LopActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.adapter.notifyItemChanged(position);
    }
}
