/*
 * Callback pair for when a child view is attached to or detached from a window.
 */
package unnamed;

import android.view.View;

public interface ViewAttachListener {

    public void onViewAttachedToWindow(View child);

    public void onViewDetachedFromWindow(View child);
}
