/*
 * Wraps a host view's ViewOverlay, fetched once when constructed, for use as an OverlayHost.
 */
package unnamed;

import android.view.View;
import android.view.ViewOverlay;

public class OverlayWrapper implements OverlayHost {

    public final ViewOverlay overlay;

    public OverlayWrapper(View hostView) {
        overlay = hostView.getOverlay();
    }
}
