/*
 * Headless fragment added to an activity under a fixed tag so that the activity's lifecycle
 * reaches a lifecycle registry. Each fragment callback forwards its phase through dispatch to
 * whatever lifecycle the activity exposes. When callbacks is set, onStart and onResume also
 * advance the started and resumed counters of the AppLifecycleOwner behind it.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class LifecycleFragment extends Fragment {
    /**
     * Must be an AppLifecycleOwner.InitListener when set, because onStart and onResume cast it to
     * that type.
     */
    public LifecycleCallbacks callbacks;

    public interface LifecycleCallbacks {
    }

    public static void inject(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        // Adds the fragment at most once per activity.
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new LifecycleFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Runs the commit immediately, so get() finds the fragment straight away.
            manager.executePendingTransactions();
        }
    }

    public static LifecycleFragment get(Activity activity) {
        return (LifecycleFragment) activity.getFragmentManager().findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatch(ComponentLifecycle.Phase.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.callbacks != null) {
            AppLifecycleOwner owner = ((AppLifecycleOwner.InitListener) this.callbacks).outer;
            owner.startedCounter++;
            // Only the first start after a stop has been sent emits ON_START on the owner's
            // registry.
            if (owner.startedCounter == 1 && owner.stopSent) {
                owner.registry.handleEvent(ComponentLifecycle.Phase.ON_START);
                owner.stopSent = false;
            }
        }
        dispatch(ComponentLifecycle.Phase.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.callbacks != null) {
            AppLifecycleOwner owner = ((AppLifecycleOwner.InitListener) this.callbacks).outer;
            owner.resumedCounter++;
            // On the first resume, a pause that was already sent is answered with ON_RESUME;
            // otherwise the owner's pending delayed pause runnable is removed from its handler.
            if (owner.resumedCounter == 1) {
                if (owner.pauseSent) {
                    owner.registry.handleEvent(ComponentLifecycle.Phase.ON_RESUME);
                    owner.pauseSent = false;
                } else {
                    owner.handler.removeCallbacks(owner.delayedPauseRunnable);
                }
            }
        }
        dispatch(ComponentLifecycle.Phase.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatch(ComponentLifecycle.Phase.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatch(ComponentLifecycle.Phase.ON_STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatch(ComponentLifecycle.Phase.ON_DESTROY);
        // Cleared after the final dispatch, so the destroyed fragment no longer reaches the owner.
        this.callbacks = null;
    }

    public final void dispatch(ComponentLifecycle.Phase event) {
        Activity activity = getActivity();
        // Prefers a RegistryOwner's lifecycle; otherwise only a LifecycleTracker behind a
        // LifecycleHolder receives the event, and any other activity, or none, gets nothing.
        if (activity instanceof RegistryOwner) {
            ((RegistryOwner) activity).getLifecycle().handleEvent(event);
        } else if (activity instanceof LifecycleHolder) {
            ComponentLifecycle lifecycle = ((LifecycleHolder) activity).getLifecycle();
            if (lifecycle instanceof LifecycleTracker) {
                ((LifecycleTracker) lifecycle).handleEvent(event);
            }
        }
    }
}
