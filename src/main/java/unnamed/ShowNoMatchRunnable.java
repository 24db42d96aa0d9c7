package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EFZ120;

/**
 * Posted to the UI thread when the exam code read has no answer key: shows EFZ120's dialog.
 */
public class ShowNoMatchRunnable implements Runnable {
    public final EFZ120 activity;

    public ShowNoMatchRunnable(EFZ120 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EFZ120.showMadeNotFound(activity);
    }
}
