package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.ReviewMade;

/**
 * OK on ReviewMade's scan-error dialog: closes the dialog and leaves the screen open (its save
 * button is hidden, so only back remains).
 */
public class ReviewMadeDialogListener implements DialogInterface.OnClickListener {
    public ReviewMade activity;

    public ReviewMadeDialogListener(ReviewMade activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
