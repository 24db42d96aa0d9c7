package unnamed;

import android.app.Activity;

/**
 * OK button of the "no answer key for this exam code" dialog of EHZ40 and CameraActivity: it only
 * cancels the dialog. The activity argument is not kept.
 */
public class ExamCodeDialogListener extends DialogOkListener {

    public ExamCodeDialogListener(Activity activity) {
        super(activity);
    }
}
