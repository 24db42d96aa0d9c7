/*
 * When run, calls EHZ32.showErrorDialog with the EHZ32 given at construction, so the dialog can be
 * shown from a posted task.
 */
package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EHZ32;

public class ShowErrorDialogRunnable implements Runnable {
    public final EHZ32 helper;

    public ShowErrorDialogRunnable(EHZ32 helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        EHZ32.showErrorDialog(helper);
    }
}
