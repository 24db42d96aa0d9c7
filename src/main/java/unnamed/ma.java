package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The support library's AlertDialog under the name the screens use: {@code ma.a} is its Builder,
 * {@code a()} creates the dialog and {@code b()} shows it.
 */
public class ma {
    public static class a extends AlertDialog.Builder {
        public a(Context context) {
            super(context);
        }

        public AlertDialog a() {
            return create();
        }

        public AlertDialog b() {
            return show();
        }
    }
}
