package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Runs a ViewAction on a fixed view when the animator it listens to ends.
 */
public class AnimationEndViewAction extends AnimatorListenerAdapter {
    public final ViewAction action;
    public AnimationEndViewAction(VisibilityTransition transition, ViewAction viewAction, View view) {
        action = viewAction;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, so the action runs in that case too.
        action.perform(view);
    }
    public final View view;
}
