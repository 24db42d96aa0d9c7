package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK button of the "no answer key for this exam code" dialog of EHZ40 and CameraActivity: it only
 * cancels the dialog. The activity argument is not kept.
 */
public class ExamCodeDialogListener implements DialogInterface.OnClickListener {

    public ExamCodeDialogListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
