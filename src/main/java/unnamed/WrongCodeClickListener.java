package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EHX120;

/**
 * OK button of EHX120's "wrong exam code" dialog: it only cancels the dialog.
 * The activity argument is not kept.
 */
public class WrongCodeClickListener extends DialogOkListener {

    public WrongCodeClickListener(EHX120 activity) {
        super(activity);
    }
}
