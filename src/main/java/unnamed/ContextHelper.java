/*
 * Static-only holder: the private constructor stops instances, and getDrawable hands straight to
 * ContextCompat.getDrawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * ContextCompat under the name SwipeToDeleteCallback uses.
 */
public class ContextHelper {

    private ContextHelper() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
