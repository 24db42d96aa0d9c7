package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fades views by animating their transition alpha. captureStartValues records a view's current
 * transition alpha, and onDisappear reads it back and fades from there to 0. createFadeAnimator
 * builds the ObjectAnimator plus the listeners that restore alpha and layer state afterwards.
 */
public class FadeTransition extends VisibilityTransition {
    public final Animator createFadeAnimator(View view, float startApha, float endApha) {
        // Equal alphas need no animation, so null is returned and nothing is set on the view.
        if (startApha == endApha) {
            return null;
        } else {
            // The start alpha must be applied first, because ofFloat with a single value treats it
            // as the end and reads the start from the view's current property.
            ViewUtils.IMPL.setTransitionAlpha(view, startApha);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, ViewUtils.TRANSITION_ALPHA, new float[]{endApha});
            FadeAnimatorListener listener = new FadeAnimatorListener(view);
            fadeAnimator.addListener(listener);
            // Each call adds one listener that, when the whole transition ends, resets transition
            // alpha to 1, clears the saved alpha, and removes itself.
            this.addListener((TransitionListener)(new TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ViewUtils.IMPL.setTransitionAlpha(view, 1.0F);
                    ViewUtils.IMPL.clearNonTransitionAlpha(view);
                    transition.removeListener(this);
                }
            }));
            return fadeAnimator;
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
        transitionValues.values.put("android:fade:transitionAlpha", ViewUtils.getTransitionAlpha(transitionValues.view));
    }

    public FadeTransition(int fadingMode) {
        // A mask of -4 keeps every bit above the lowest two, so 0 to 3 pass. A mode of 5 gives 5 &
        // -4 = 4 and is rejected.
        if ((fadingMode & -4) != 0) {
            throw new IllegalArgumentException("Only MODE_IN and MODE_OUT flags are allowed");
        } else {
            this.mode = fadingMode;
        }
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        ViewUtils.IMPL.saveNonTransitionAlpha(view);
        // Without a captured value the fade starts from 1. A captured 0.6 gives a fade from 0.6 to
        // 0, while a captured 0 makes createFadeAnimator return null.
        float startAlpha = 1.0F;
        if (startValues != null) {
            Float startValue = (Float)startValues.values.get("android:fade:transitionAlpha");
            if (startValue != null) {
                startAlpha = startValue;
            }
        }
        return this.createFadeAnimator(view, startAlpha, 0.0F);
    }

    public static class FadeAnimatorListener extends AnimatorListenerAdapter {
        public final View view;
        public boolean layerChanged = false;

        public FadeAnimatorListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // A hardware layer (type 2) is added only for views with overlapping rendering and no
            // layer yet. layerChanged lets onAnimationEnd undo only a layer set here.
            if (ViewCompat.hasOverlappingRendering(this.view) && this.view.getLayerType() == 0) {
                this.layerChanged = true;
                this.view.setLayerType(2, null);
            }

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            ViewUtils.IMPL.setTransitionAlpha(this.view, 1.0F);
            if (this.layerChanged) {
                this.view.setLayerType(0, null);
            }

        }
    }
}
