package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.WFZ40;

/**
 * OK button of WFZ40's "no answer key for this exam code" dialog: it only cancels the dialog, so scanning goes on.
 * The activity argument is not kept.
 */
public class ExamCodeWarningListener extends DialogOkListener {

    public ExamCodeWarningListener(WFZ40 activity) {
        super(activity);
    }
}
