/*
 * Passes the callback unchanged to the support library's ItemTouchHelper; it adds no behaviour.
 */
package unnamed;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Stand-in name: android.support.v7.widget.helper.ItemTouchHelper.
 */
public class TouchHelper extends ItemTouchHelper {
    public TouchHelper(ItemTouchHelper.Callback callback) {
        super(callback);
    }
}
