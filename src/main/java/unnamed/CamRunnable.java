/*
 * A Runnable that, when run, calls EFZ32.showErrorDialog with the EFZ32 instance given at
 * construction.
 */
package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EFZ32;

public class CamRunnable implements Runnable {
    public final EFZ32 camera;

    public CamRunnable(EFZ32 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        EFZ32.showErrorDialog(camera);
    }
}
