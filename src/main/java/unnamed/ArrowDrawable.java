/*
 * Adds nothing to DrawerArrowDrawable; its one constructor only passes the context on.
 */
package unnamed;

import android.content.Context;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

/**
 * Stand-in name: android.support.v7.graphics.drawable.DrawerArrowDrawable.
 */
public class ArrowDrawable extends DrawerArrowDrawable {
    public ArrowDrawable(Context context) {
        super(context);
    }
}
