package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.ZPH60;

/**
 * Shows ZPH60's "no answer key for this exam code" dialog from a Runnable posted to the UI thread.
 */
public class MissingContestRunnable implements Runnable {
    public final ZPH60 activity;

    public MissingContestRunnable(ZPH60 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ZPH60.showErrorDialog(this.activity);
    }
}
