package unnamed;

import android.content.DialogInterface;

import ml.vnedu.exscanner.SMajor.Cam.WFZ50;

/**
 * OK button of WFZ50's "no answer key for this exam code" dialog: it only cancels the dialog, so scanning goes on.
 */
public class ExamCodeErrorClickListener implements DialogInterface.OnClickListener {

    public ExamCodeErrorClickListener(WFZ50 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
