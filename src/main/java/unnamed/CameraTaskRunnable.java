package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.WFZ40;

/**
 * When run, calls WFZ40.showExamCodeWarning with the held activity.
 */
public class CameraTaskRunnable implements Runnable {
    public final WFZ40 activity;

    public CameraTaskRunnable(WFZ40 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WFZ40.showExamCodeWarning(activity);
    }
}
