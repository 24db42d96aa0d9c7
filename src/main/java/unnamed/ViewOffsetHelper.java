package unnamed;

import android.view.View;

public class ViewOffsetHelper {

  public final View view;

  public int topOffset;
  public int leftOffset;

  public int targetTop;
  public int targetLeft;

  public ViewOffsetHelper(View view) {
    this.view = view;
  }

  public final void applyOffsets() {
    // Passes the distance to the target minus the offset already applied. Example: top 100,
    // topOffset 10, targetTop 30 gives 30 - 90 = -60.
    d9.d(view, targetTop - (view.getTop() - topOffset));
    d9.c(view, targetLeft - (view.getLeft() - leftOffset));
  }
}
