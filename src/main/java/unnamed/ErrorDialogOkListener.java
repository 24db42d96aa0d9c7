package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.ESZ40;

/**
 * OK button of ESZ40's "no answer key for this exam code" dialog: it only cancels the dialog, so scanning goes
 * on. The activity argument is not kept.
 */
public class ErrorDialogOkListener extends DialogOkListener {

    public ErrorDialogOkListener(ESZ40 activity) {
        super(activity);
    }
}
