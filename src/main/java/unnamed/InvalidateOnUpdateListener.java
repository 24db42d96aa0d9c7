/*
 * On every animation frame, invalidates the stored view so it redraws with the current animated
 * values; the behavior passed in isn't kept.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.support.design.transformation.FabTransformationBehavior;
import android.view.View;

public class InvalidateOnUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public InvalidateOnUpdateListener(FabTransformationBehavior behavior, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.invalidate();
    }
}
