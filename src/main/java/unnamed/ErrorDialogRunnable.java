package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.SheetCameraActivity;

/**
 * Posted to the UI thread when the exam code read has no answer key: shows SheetCameraActivity's dialog.
 */
public class ErrorDialogRunnable implements Runnable {
    public final SheetCameraActivity activity;

    public ErrorDialogRunnable(SheetCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SheetCameraActivity.showErrorDialog(activity);
    }
}
