package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.ZPH30;

/**
 * Posted with runOnUiThread by ZPH30 when no answer key matches the exam code: shows its error dialog.
 */
public class NotFoundRunnable implements Runnable {
    public final ZPH30 activity;

    public NotFoundRunnable(ZPH30 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ZPH30.showErrorDialog(this.activity);
    }
}
