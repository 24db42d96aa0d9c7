package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.ESZ40;

/**
 * Posted with runOnUiThread by ESZ40 when no answer key matches the exam code: shows its error dialog.
 */
public class ScoreNotFoundRunnable implements Runnable {
    public final ESZ40 activity;

    public ScoreNotFoundRunnable(ESZ40 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ESZ40.showErrorDialog(this.activity);
    }
}
