/*
 * A dialog button listener that cancels the dialog it was clicked in; the activity passed to the
 * constructor is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.EHZ50;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(final EHZ50 answerSheetScanActivity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
