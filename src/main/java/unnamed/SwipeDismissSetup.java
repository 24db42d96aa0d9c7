/*
 * Configures a non-null SwipeDismissBehavior to fade out from 10% to 60% of the view width and to
 * accept only start-to-end swipes (0).
 */
package unnamed;

import android.support.design.widget.SwipeDismissBehavior;

public class SwipeDismissSetup {
    public SwipeDismissSetup(SwipeDismissBehavior<?> swipe) {
        if (swipe == null) {
            throw new NullPointerException();
        }
        swipe.setStartAlphaSwipeDistance(0.1f);
        swipe.setEndAlphaSwipeDistance(0.6f);
        swipe.setSwipeDirection(0);
    }
}
