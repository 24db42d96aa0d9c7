package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The support library's AlertDialog under the name BaiDaChamActivity and WFZ50 use. Its Builder
 * also answers to the short names: a() creates, b() shows, b(text, listener) sets the positive
 * button and a(text, listener) the negative one.
 */
public class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder extends android.support.v7.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public android.support.v7.app.AlertDialog a() {
            return create();
        }

        public android.support.v7.app.AlertDialog b() {
            return show();
        }

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }
    }
}
