/*
 * Dialog button listener that only cancels the dialog; the activity passed to its constructor is
 * neither stored nor used.
 */
package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.EFZ32;

public class CancelDialogListener2 implements DialogInterface.OnClickListener {

    public CancelDialogListener2(EFZ32 activity) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
