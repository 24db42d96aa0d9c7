package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.AnswerScanActivity;

/**
 * OK button of AnswerScanActivity's "no answer key" dialog: it only cancels the dialog.
 * The activity argument is not kept.
 */
public class ErrorDialogListener extends DialogOkListener {

    public ErrorDialogListener(AnswerScanActivity activity) {
        super(activity);
    }
}
