package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.WFZ50;

/**
 * When run, shows WFZ50's "no answer key for this exam code" dialog for the held activity.
 */
public class ExamCodeErrorRunnable implements Runnable {
    public final WFZ50 activity;

    public ExamCodeErrorRunnable(WFZ50 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WFZ50.showCameraError(activity);
    }
}
