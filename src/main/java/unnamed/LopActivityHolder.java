/*
 * Keeps a reference to a LopActivity so the activity can be passed wherever a
 * ListDialogCallback.LopCallback is expected.
 */
package unnamed;

import ml.vnedu.exscanner.SMajor.LopActivity;

public class LopActivityHolder
  implements  ListDialogCallback.LopCallback{

  public final LopActivity activity;

  public LopActivityHolder(LopActivity activity) {
    this.activity = activity;

  }
}
