package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.CameraScanActivity2;

public class CamRunnable implements Runnable {
    public final CameraScanActivity2 camera;

    /**
     * Holds the activity so the error dialog can be shown later from a queued Runnable.
     */
    public CamRunnable(CameraScanActivity2 camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        CameraScanActivity2.showErrorDialog(camera);
    }
}
