package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK button of the scan screens' "no answer key" dialog (EFZ120, EHZ60, SheetCameraActivity,
 * CameraScanActivity4, ZPH50): it only cancels the dialog. The activity argument is not kept. The
 * other OK buttons that only cancel their dialog extend it under their own names.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {

    public DialogOkListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
