package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EHZ60;

/**
 * Shows EHZ60's "no answer key for this exam code" dialog from a Runnable posted to the UI thread.
 */
public class Ehz60Runnable implements Runnable {
    public final EHZ60 activity;

    public Ehz60Runnable(EHZ60 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EHZ60.showErrorDialog(this.activity);
    }
}
