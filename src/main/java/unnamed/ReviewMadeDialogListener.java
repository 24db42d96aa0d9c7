package unnamed;

import ml.vnedu.exscanner.SMajor.ReviewMade;

/**
 * OK on ReviewMade's scan-error dialog: closes the dialog and leaves the screen open (its save
 * button is hidden, so only back remains). The activity argument is not kept.
 */
public class ReviewMadeDialogListener extends DialogOkListener {

    public ReviewMadeDialogListener(ReviewMade activity) {
        super(activity);
    }
}
