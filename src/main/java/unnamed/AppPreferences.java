package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * HomeActivity's settings in the private "AppPreferences" file; "sec" holds the expiry in epoch
 * milliseconds.
 */
public class AppPreferences {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        this.preferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }
}
