/*
 * Opens the private preferences file once and keeps a single editor for it. Changes made through
 * editor take effect only after the caller commits or applies them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The onboarding flag: "IsFirstTimeLaunch" in the private "LaunchPreferences" file.
 */
public class LaunchPreferences {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public LaunchPreferences(Context context) {
        this.preferences = context.getSharedPreferences("LaunchPreferences", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }
}
