package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.WFZ40;

/**
 * OK button of WFZ40's "no answer key for this exam code" dialog: it only cancels the dialog, so scanning goes on.
 */
public class ExamCodeWarningListener implements DialogInterface.OnClickListener {

    public ExamCodeWarningListener(WFZ40 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
