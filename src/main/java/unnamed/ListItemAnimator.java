package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Stand-in name: android.support.v7.widget.DefaultItemAnimator.
 */
public class ListItemAnimator extends DefaultItemAnimator {
}
