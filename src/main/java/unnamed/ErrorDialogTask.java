package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.WFZ60;

/**
 * When run, shows WFZ60's "no answer key for this exam code" dialog for the held activity.
 */
public class ErrorDialogTask implements Runnable {
    public final WFZ60 activity;

    public ErrorDialogTask(WFZ60 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WFZ60.showErrorDialog(activity);
    }
}
