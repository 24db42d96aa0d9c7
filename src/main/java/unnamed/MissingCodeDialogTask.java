package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.AnswerScanActivity;

/**
 * Posted to the UI thread when the exam code read has no answer key: shows AnswerScanActivity's dialog.
 */
public class MissingCodeDialogTask implements Runnable {
    public final AnswerScanActivity activity;

    public MissingCodeDialogTask(AnswerScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AnswerScanActivity.showErrorDialog(activity);
    }
}
