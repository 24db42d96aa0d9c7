package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences file "SETTING_TOCDO": TOCDO is the delay, in milliseconds, before the review screen
 * closes itself.
 */
public class SpeedPreferences {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public SpeedPreferences(Context context) {
        preferences = context.getSharedPreferences("SETTING_TOCDO", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
}
