package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.WFZ50;

/**
 * OK button of WFZ50's "no answer key for this exam code" dialog: it only cancels the dialog, so scanning goes on.
 * The activity argument is not kept.
 */
public class ExamCodeErrorClickListener extends DialogOkListener {

    public ExamCodeErrorClickListener(WFZ50 activity) {
        super(activity);
    }
}
