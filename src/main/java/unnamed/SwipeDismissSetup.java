package unnamed;

import android.support.design.widget.SwipeDismissBehavior;

public class SwipeDismissSetup {
    /**
     * A null behavior fails here at once with NullPointerException.
     */
    public SwipeDismissSetup(SwipeDismissBehavior<?> swipe) {
        if (swipe == null) {
            throw new NullPointerException();
        }
        swipe.g = SwipeDismissBehavior.a(0.0f, 0.1f, 1.0f);
        swipe.h = SwipeDismissBehavior.a(0.0f, 0.6f, 1.0f);
        swipe.e = 0;
    }
}
