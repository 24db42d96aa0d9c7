/*
 * Groups child transitions into one transition that runs them either all at once or one after
 * another. Settings made on the set, such as duration, interpolator, propagation, path motion and
 * epicenter callback, are pushed to the current children and recorded in flags, so addChild can
 * copy them to children added later. start attaches a shared ChildTransitionListener that turns
 * the first child start into the set's start and the last child end, counted by pendingCount, into
 * the set's end. Value capture and animator creation are passed to each child that accepts the
 * view.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionSet extends Transition {

  // children still running in the current run
  public int pendingCount;
  /**
   * List order is the play order for sequential runs and the index used by getChildAt.
   */
  public ArrayList<Transition> children = new ArrayList<Transition>();
  /**
   * true for ordering 0 (all at once), false for ordering 1 (one after another).
   */
  public boolean playTogether = true;
  /**
   * Set by the first child start in a run and cleared when the last child ends, so the set reports
   * its start once per run.
   */
  public boolean started = false;
  // bits of the settings made on this set: 1 interpolator, 2 propagation, 4 path motion, 8 epicenter callback
  public int flags = 0;

  public TransitionSet() {
  }

  public TransitionSet addChild(Transition transition) {
    children.add(transition);
    transition.parent = this;
    // A negative duration means unset and is not copied to the child.
    if (duration >= 0) {
      transition.setDuration(duration);
    }
    if ((flags & 1) != 0) {
    transition.setInterpolator(interpolator);
    }
    if ((flags & 2) != 0) {
      transition.setPropagation(propagation);
    }
    if ((flags & 4) != 0) {
    transition.setPathMotion(pathMotion);
    }
    if ((flags & 8) != 0) {
    transition.setEpicenterCallback(epicenterCallback);
    }
    return this;
  }
  public TransitionSet setOrdering(int ordering) {
    switch (ordering) {
      case 0:
        playTogether = true;
        break;
      case 1:
        playTogether = false;
        break;
      default:
        // Only 0 and 1 are accepted; any other value throws and leaves playTogether unchanged.
        throw new AndroidRuntimeException("Invalid parameter for TransitionSet " +
            "ordering: " + ordering);
    }
    return this;
  }

  @Override
  public void start() {
    // With no children there is nothing to wait for, so start and end are reported immediately.
    if (children.isEmpty()) {
      notifyStart();
      notifyEnd();
      return;
    }
    ChildTransitionListener listener = new ChildTransitionListener(this);
    for (Transition child : children) {
      child.addListener(listener);
    }
    // Set after the listeners are attached and before any child starts, so a child that ends at
    // once is still counted down from the full size.
    pendingCount = children.size();
    if (!playTogether) {
      // each child starts when the one before it has ended
      for (int i = 1; i < children.size(); ++i) {
        final Transition previous = children.get(i - 1);
        final Transition next = children.get(i);
        previous.addListener(new ListenerCallbackAdapter() {
          @Override
          public void onTransitionEnd(Transition transition) {
            next.start();
            // Removing this one-shot listener stops chaining listeners from piling up on the child
            // across repeated starts.
            transition.removeListener(this);
          }
        });
      }
      Transition first = children.get(0);
      if (first != null) {
        first.start();
      }
    } else {
      for (Transition child : children) {
        child.start();
      }
    }
  }

  @Override
  public Transition removeTarget(View target) {
    for (int i = 0; i < children.size(); ++i) {
      children.get(i).removeTarget(target);
    }
    // Children drop the target first, then the set's own target list does.
    targets.remove(target);
    return this;
  }


  @Override
  public void pauseTarget(View target) {
    super.pauseTarget(target);
    int numChildren = children.size();
    for (int i = 0; i < numChildren; ++i) {
      children.get(i).pauseTarget(target);
    }
  }

  @Override
  public Transition clone() {
    // A fresh list filled with cloned children keeps the clone from sharing children with this
    // set. addChild sets each cloned child's parent to the new set and reapplies the flagged
    // settings.
    TransitionSet clone = (TransitionSet) super.clone();
    clone.children = new ArrayList<Transition>();
    int numChildren = children.size();
    for (int i = 0; i < numChildren; ++i) {
      clone.addChild(children.get(i).clone());
    }
    return clone;
  }

  @Override
  public Transition setStartDelay(long startDelay) {
    // Only the set's own delay is stored here; createAnimators adds it to the children.
    super.startDelay = (startDelay);
    return this;
  }

  @Override
  public Transition removeListener(Transition.ListenerCallback listener) {
    super.removeListener(listener);
    return this;
  }

  @Override
  public void capturePropagationValues(TransitionValues transitionValues) {
    int numChildren = children.size();
    for (int i = 0; i < numChildren; ++i) {
      children.get(i).capturePropagationValues(transitionValues);
    }
  }

  public Transition getChildAt(int index) {
    if (index >= 0 && index < children.size()) {
      return children.get(index);
    }
    return null;
  }

  @Override
  public Transition setInterpolator(TimeInterpolator interpolator) {
    flags |= 1;
    ArrayList<Transition> list = children;
    if (list != null) {
      int numChildren = list.size();
      for (int i = 0; i < numChildren; ++i) {
        children.get(i).setInterpolator(interpolator);
      }
    }
    this.interpolator = interpolator;
    return this;
  }

  @Override
  public void resumeTarget(View target) {
    super.resumeTarget(target);
    int numChildren = children.size();
    for (int i = 0; i < numChildren; ++i) {
      children.get(i).resumeTarget(target);
    }
  }

  @Override
  public Transition addTarget(View target) {
    for (int i = 0; i < children.size(); ++i) {
      children.get(i).addTarget(target);
    }
    targets.add(target);
    return this;
  }

  @Override
  public Transition addListener(Transition.ListenerCallback listener) {
    super.addListener(listener);
    return this;
  }

  @Override
  public Transition setDuration(long duration) {
    this.duration = duration;
    // A negative duration is stored on the set but not pushed down, so the children keep their own
    // durations.
    if (duration >= 0) {
      int numChildren = children.size();
      for (int i = 0; i < numChildren; ++i) {
        children.get(i).setDuration(duration);
      }
    }
    return this;
  }

  @Override
  public String toString(String indent) {
    String result = super.toString(indent);
    for (int i = 0; i < children.size(); ++i) {
      // Each child is printed on its own line, indented two spaces more than the set, so nested
      // sets print as a tree.
      result = result + "\n" + children.get(i).toString(indent + "  ");
    }
    return result;
  }

  @Override
  public void captureStartValues(TransitionValues transitionValues) {
    // A view the set itself rejects is offered to no child. Each accepting child captures into the
    // same TransitionValues and is recorded in targetedTransitions.
    if (isValidTarget(transitionValues.view)) {
      for (Transition child : children) {
        if (child.isValidTarget(transitionValues.view)) {
          child.captureStartValues(transitionValues);
          transitionValues.targetedTransitions.add(child);
        }
      }
    }
  }

  @Override
  public void captureEndValues(TransitionValues transitionValues) {
    if (isValidTarget(transitionValues.view)) {
      for (Transition child : children) {
        if (child.isValidTarget(transitionValues.view)) {
          child.captureEndValues(transitionValues);
          transitionValues.targetedTransitions.add(child);
        }
      }
    }
  }

  @Override
  public void createAnimators(ViewGroup sceneRoot,
      TransitionValuesMaps startValues, TransitionValuesMaps endValues,
      ArrayList<TransitionValues> startValuesList,
      ArrayList<TransitionValues> endValuesList) {
    long delay = startDelay;
    int numChildren = children.size();
    for (int i = 0; i < numChildren; ++i) {
      Transition child = children.get(i);
      // the set's start delay is added to every child when playing together, else only to the first
      if (delay > 0 && (playTogether || i == 0)) {
        // Example: a set delay of 100 and a child delay of 50 give the child 150; a child with
        // delay 0 gets 100.
        long childDelay = child.startDelay;
        if (childDelay > 0) {
          child.setStartDelay(childDelay + delay);
        } else {
          child.setStartDelay(delay);
        }
      }
      child.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
    }
  }

  @Override
  public void setPathMotion(PathMotion motion) {
    // A null motion makes the set use DEFAULT_PATH_MOTION, while the children receive null as
    // given.
    if (motion == null) {
      pathMotion = Transition.DEFAULT_PATH_MOTION;
    } else {
      pathMotion = motion;
    }
    flags |= 4;
    for (int i = 0; i < children.size(); ++i) {
      children.get(i).setPathMotion(motion);
    }
  }

  @Override
  public void setEpicenterCallback(Transition.EpicenterCallback callback) {
    epicenterCallback = callback;
    flags |= 8;
    int numChildren = children.size();
    for (int i = 0; i < numChildren; ++i) {
      children.get(i).setEpicenterCallback(callback);
    }
  }

  @Override
  public void setPropagation(TransitionPropagation transitionPropagation) {
    propagation = transitionPropagation;
    flags |= 2;
    int numChildren = children.size();
    for (int i = 0; i < numChildren; ++i) {
      children.get(i).setPropagation(transitionPropagation);
    }
  }

  public static class ChildTransitionListener extends ListenerCallbackAdapter {
    public TransitionSet set;

    public ChildTransitionListener(TransitionSet set) {
      this.set = set;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
      TransitionSet owner = set;
      // Decrements once per child end; when the last child ends, the whole set ends and started is
      // cleared for the next run.
      if (--owner.pendingCount == 0) {
        owner.started = false;
        owner.notifyEnd();
      }
      // Removed from each child as it ends, so the next start attaches a fresh listener without
      // duplicates.
      transition.removeListener(this);
    }

    @Override
    public void onTransitionStart(Transition transition) {
      TransitionSet owner = set;
      // Only the first child to start in a run reports the set's start.
      if (!owner.started) {
        owner.notifyStart();
        set.started = true;
      }
    }
  }
  
}
