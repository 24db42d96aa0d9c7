package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.testview3;

/**
 * Posted to the UI thread when the exam code read has no answer key: shows testview3's dialog.
 */
public class ErrorDialogRunnable2 implements Runnable {
    public final testview3 activity;

    public ErrorDialogRunnable2(testview3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        testview3.showErrorDialog(activity);
    }
}
