package unnamed;

import android.content.Context;

/**
 * The owner of a clickable result view: the click listeners start screens from its context.
 */
public class ClickHandler {
    public final Context context;

    public ClickHandler(Context context) {
        this.context = context;
    }
}
