package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EHZ40;

/**
 * Lets the static EHZ40.showExamCodeDialog run wherever a Runnable is accepted.
 */
public class ScanControllerTask implements Runnable {
    public final EHZ40 activity;

    public ScanControllerTask(EHZ40 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EHZ40.showExamCodeDialog(this.activity);
    }
}
