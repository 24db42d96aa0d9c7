/*
 * Runnable that shows EFX120's code-error dialog for the stored target when it runs.
 */
package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.EFX120;

public class EfxRunnable implements Runnable {
    public final EFX120 target;

    public EfxRunnable(EFX120 target) {
        this.target = target;
    }

    @Override
    public void run() {
        EFX120.showCodeErrorDialog(this.target);
    }
}
