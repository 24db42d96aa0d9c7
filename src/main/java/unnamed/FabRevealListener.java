/*
 * Shows an overlay drawable on a circular-reveal widget only while an animation runs. The overlay
 * is set when the animator starts and set to null when it ends, so the widget draws without it
 * afterwards.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.support.design.circularreveal.CircularRevealWidget;
import android.support.design.transformation.FabTransformationBehavior;

public class FabRevealListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget host;
    public final Drawable overlay;

    public FabRevealListener(
            FabTransformationBehavior fabTransformationBehavior,
            CircularRevealWidget host,
            Drawable overlay) {
        this.host = host;
        this.overlay = overlay;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        host.setCircularRevealOverlayDrawable(overlay);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs when the animator is cancelled, because a cancelled animator still
        // reports its end.
        host.setCircularRevealOverlayDrawable(null);
    }
}
