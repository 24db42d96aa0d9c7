/*
 * Dialog button listener that cancels the dialog; the activity given to its constructor is not
 * kept.
 */
package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.ZPH40;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(ZPH40 activity) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
