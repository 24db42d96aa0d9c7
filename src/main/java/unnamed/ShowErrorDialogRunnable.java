package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.CameraScanActivity5;

/**
 * Wraps CameraScanActivity5.showErrorDialog so it can be posted or scheduled as a Runnable.
 */
public class ShowErrorDialogRunnable implements Runnable {
    public final CameraScanActivity5 helper;

    public ShowErrorDialogRunnable(CameraScanActivity5 helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        CameraScanActivity5.showErrorDialog(helper);
    }
}
