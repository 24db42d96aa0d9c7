package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.EFZ50;

/**
 * Dialog button handler for EFZ50 that cancels the dialog on any click, whatever button id is
 * reported.
 */
public class CameraDialogCancelListener implements DialogInterface.OnClickListener {
    public CameraDialogCancelListener(EFZ50 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
