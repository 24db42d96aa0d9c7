/*
 * Dialog button handler that just cancels the dialog; the activity passed to the constructor isn't
 * kept.
 */
package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.EHZ32;

public class CancelOnClickListener implements DialogInterface.OnClickListener {
    public CancelOnClickListener(EHZ32 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
