/*
 * List-dialog listener that only holds a reference to its LopActivity.
 */
package unnamed;

import ml.vnedu.exscanner.SMajor.LopActivity;

public class LopActivityCallback implements ListDialogCallback.Listener {
    public final LopActivity activity;

    public LopActivityCallback(LopActivity activity) {
        this.activity = activity;
    }
}
