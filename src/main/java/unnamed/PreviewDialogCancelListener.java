package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.ZPH60;

/**
 * Dialog button handler for ZPH60 that cancels the dialog on any click, regardless of the button
 * id.
 */
public class PreviewDialogCancelListener implements DialogInterface.OnClickListener {
    public PreviewDialogCancelListener(ZPH60 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
