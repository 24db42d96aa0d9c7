package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.ZPH40;

/**
 * Posted with runOnUiThread by ZPH40 when no answer key matches the exam code: shows its error dialog.
 */
public class ErrorRunnable implements Runnable {
    public final ZPH40 activity;

    public ErrorRunnable(ZPH40 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ZPH40.showErrorDialog(this.activity);
    }
}
