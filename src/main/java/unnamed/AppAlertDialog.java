package unnamed;

import android.content.Context;

/**
 * Holds AlertDialog.Builder under the name testview3 uses.
 */
public class AppAlertDialog {

    private AppAlertDialog() {
    }

    public static class Builder extends android.support.v7.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
