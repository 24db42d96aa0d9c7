package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EFZ50;

/**
 * Posted to the UI thread when the exam code read has no answer key: shows EFZ50's dialog.
 */
public class MissingStudentDialog implements Runnable {
    public final EFZ50 activity;

    public MissingStudentDialog(EFZ50 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EFZ50.showMissingExamCodeDialog(activity);
    }
}
