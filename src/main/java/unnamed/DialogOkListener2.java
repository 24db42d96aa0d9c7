package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EFX120;

/**
 * OK button of EFX120's "no answer key" dialog: it only cancels the dialog. The activity argument
 * is not kept.
 */
public class DialogOkListener2 extends DialogOkListener {

    public DialogOkListener2(EFX120 activity) {
        super(activity);
    }
}
