package unnamed;

import android.content.Context;

/**
 * Holds AlertDialog.Builder under the name the screens use.
 */
public class AlertDialogBuilder {

    private AlertDialogBuilder() {
    }

    public static class Builder extends android.support.v7.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
