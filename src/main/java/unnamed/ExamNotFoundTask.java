package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.CameraScanActivity4;

/**
 * Shows CameraScanActivity4's "no answer key for this exam code" dialog from a Runnable posted to the UI thread.
 */
public class ExamNotFoundTask implements Runnable {
    public final CameraScanActivity4 activity;

    public ExamNotFoundTask(CameraScanActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CameraScanActivity4.showErrorDialog(this.activity);
    }
}
