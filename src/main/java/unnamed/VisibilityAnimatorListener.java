package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ties one animator to an AnimatedVisibilityController. On start it makes the target visible and
 * records the animator with animState 1. On end it clears both and, unless cancelled, sets the
 * final visibility and notifies the listener.
 */
public class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    public boolean canceled;
    public final AnimatedVisibilityController.VisibilityChangeListener listener;
    public final AnimatedVisibilityController host;
    public final boolean visible;

    public VisibilityAnimatorListener(AnimatedVisibilityController host, boolean visible, AnimatedVisibilityController.VisibilityChangeListener listener) {
        this.host = host;
        this.visible = visible;
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        host.animState = 0;
        host.currentAnimator = null;
        if (!canceled) {
            // A visible value of true gives 8 (GONE), and false gives 4 (INVISIBLE).
            host.target.setInternalVisibility(visible ? 8 : 4, visible);
            if (listener != null) {
                // A non-null listener must be a VisibilityChangeHandler, or this cast throws
                // ClassCastException.
                VisibilityChangeHandler handler = (VisibilityChangeHandler) listener;
                handler.onHidden();
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        host.target.setInternalVisibility(0, visible);
        host.animState = 1;
        host.currentAnimator = animation;
        // Clearing canceled here lets a reused listener finish normally after an earlier cancel.
        canceled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }
}
