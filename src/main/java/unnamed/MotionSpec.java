/*
 * Maps animated property names to their delay, duration, interpolator and repeat settings, built
 * from animator resources. fromTypedArray resolves an attribute to a resource ID, and fromResource
 * inflates it and unwraps a set. fromAnimators then turns each ObjectAnimator into an AnimTiming
 * keyed by property name, and getTiming reads those entries back.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MotionSpec {
    public final ArrayMap<String, AnimTiming> timings = new ArrayMap<>();

    public static MotionSpec fromAnimators(List<Animator> animators) {
        TimeInterpolator interpolator;
        MotionSpec spec = new MotionSpec();
        int size = animators.size();
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            if (animator instanceof ObjectAnimator) {
                ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                String propertyName = objectAnimator.getPropertyName();
                long delay = objectAnimator.getStartDelay();
                long duration = objectAnimator.getDuration();
                interpolator = objectAnimator.getInterpolator();
                // Null and the three platform interpolator kinds, subclasses included, are swapped
                // for the shared Interpolators instances; any other interpolator is kept as is.
                if ((interpolator instanceof AccelerateDecelerateInterpolator) || interpolator == null) {
                    interpolator = Interpolators.ACCELERATE_DECELERATE;
                } else if (interpolator instanceof AccelerateInterpolator) {
                    interpolator = Interpolators.ACCELERATE;
                } else if (interpolator instanceof DecelerateInterpolator) {
                    interpolator = Interpolators.DECELERATE;
                }
                AnimTiming timing = new AnimTiming(delay, duration, interpolator);
                timing.repeatCount = objectAnimator.getRepeatCount();
                timing.repeatMode = objectAnimator.getRepeatMode();
                spec.timings.put(propertyName, timing);
            } else {
                // Any animator that isn't an ObjectAnimator aborts the whole conversion.
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            }
        }
        return spec;
    }

    public AnimTiming getTiming(String propertyName) {
        // Throws IllegalArgumentException when the property has no timing.
        boolean hasTiming = this.timings.get(propertyName) != null;
        if (hasTiming) {
            return this.timings.get(propertyName);
        }
        throw new IllegalArgumentException();
    }

    public static MotionSpec fromResource(Context context, int id) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            if (animator instanceof AnimatorSet) {
                // Only the set's direct children are used, so a nested AnimatorSet child fails the
                // ObjectAnimator check; that exception is caught below and turns into null.
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            }
            if (animator == null) {
                return null;
            }
            List<Animator> animatorList = new ArrayList<>();
            animatorList.add(animator);
            return fromAnimators(animatorList);
        } catch (Exception e) {
            Log.w("MotionSpec", StringUtils.builder("Can't load animation resource ID #0x").append(Integer.toHexString(id)).toString(), e);
            return null;
        }
    }

    public static MotionSpec fromTypedArray(Context context, TypedArray array, int index) {
        // A missing attribute or a resource ID of 0 gives null.
        if (!array.hasValue(index)) {
            return null;
        }
        int resourceId = array.getResourceId(index, 0);
        if (resourceId != 0) {
            return fromResource(context, resourceId);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equal only to another object of exactly this class whose timings are equal.
        if (!(o == null || MotionSpec.class != o.getClass())) {
            return this.timings.equals(((MotionSpec) o).timings);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.timings.hashCode();
    }

    @Override
    public String toString() {
        return "\n" + MotionSpec.class.getName() + '{' + Integer.toHexString(System.identityHashCode(this)) + " timings: " + this.timings + "}\n";
    }
}
