package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sound setting of the scan screens, in the "SETTING_SOUND" preferences: whether a scored sheet plays a
 * sound. Sibling of RungSettings (vibration).
 */
public class SoundSetting {
    public Context context;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public int mode = 0;

    public SoundSetting(Context c) {
        context = c;
        prefs = context.getSharedPreferences("SETTING_SOUND", mode);
        editor = prefs.edit();
    }

    public boolean isEnabled() {
        // Defaults to true when SOUND was never stored, so it starts enabled.
        return prefs.getBoolean("SOUND", true);
    }

    public boolean isSoundEnabled() {
        return isEnabled();
    }

    public boolean isSoundOn() {
        return isEnabled();
    }
}
