package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EHZ50;

/**
 * Shows EHZ50's "no answer key for this exam code" dialog from a Runnable posted to the UI thread.
 */
public class ScanErrorTask implements Runnable {
    public final EHZ50 activity;

    public ScanErrorTask(EHZ50 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EHZ50.showErrorDialog(this.activity);
    }
}
