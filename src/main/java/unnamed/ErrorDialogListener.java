package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.AnswerScanActivity;

/**
 * OK button of AnswerScanActivity's "no answer key" dialog: it only cancels the dialog.
 */
public class ErrorDialogListener implements DialogInterface.OnClickListener {

    public ErrorDialogListener(AnswerScanActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
