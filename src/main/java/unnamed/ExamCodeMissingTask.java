package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.CameraActivity;

/**
 * When run, shows CameraActivity's "no answer key for this exam code" dialog for the held activity.
 */
public class ExamCodeMissingTask implements Runnable {
    public final CameraActivity activity;

    public ExamCodeMissingTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CameraActivity.showExamCodeDialog(activity);
    }
}
