package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EHX120;

/**
 * Posted to the UI thread when the exam code read has no answer key: shows EHX120's dialog.
 */
public class WrongCodeDialogRunnable implements Runnable {
    public final EHX120 activity;

    public WrongCodeDialogRunnable(EHX120 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EHX120.showWrongCodeDialog(activity);
    }
}
