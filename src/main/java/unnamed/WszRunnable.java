/*
 * Runnable that shows WSZ50's exam code dialog for the stored target when it runs.
 */
package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.WSZ50;

public class WszRunnable implements Runnable {
    public final WSZ50 target;

    public WszRunnable(WSZ50 target) {
        this.target = target;
    }

    @Override
    public void run() {
        WSZ50.showExamCodeDialog(this.target);
    }
}
