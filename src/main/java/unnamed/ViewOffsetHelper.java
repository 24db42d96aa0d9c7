package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewOffsetHelper {

  public final View view;

  public int layoutTop;
  public int layoutLeft;

  public int offsetTop;
  public int offsetLeft;

  public ViewOffsetHelper(View view) {
    this.view = view;
  }

  public final void updateOffsets() {
    // Passes the distance to the target minus the offset already applied. Example: top 100,
    // layoutTop 10, offsetTop 30 gives 30 - 90 = -60.
    ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
    ViewCompat.offsetLeftAndRight(view, offsetLeft - (view.getLeft() - layoutLeft));
  }
}
