package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.ZPH50;

/**
 * Shows ZPH50's "no answer key for this exam code" dialog from a Runnable posted to the UI thread.
 */
public class NoKeyFoundTask implements Runnable {
    public final ZPH50 activity;

    public NoKeyFoundTask(ZPH50 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ZPH50.showErrorDialog(this.activity);
    }
}
