package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the RUNG flag from the SETTING_RUNG preferences file, opened with mode 0 (private). The
 * constructor opens the file and its editor once.
 */
public class RungSettings {
    public Context context;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public int mode = 0;


    public RungSettings(Context c) {
        context = c;
        prefs = context.getSharedPreferences("SETTING_RUNG", mode);
        editor = prefs.edit();
    }

    public boolean isRungEnabled() {
        // A missing key counts as true.
        return prefs.getBoolean("RUNG", true);
    }

    /**
     * isRung, isEnabled and isVibrationOn all return this same stored flag.
     */
    public boolean isRung() {
        return isRungEnabled();
    }

    public boolean isEnabled() {
        return isRungEnabled();
    }

    public boolean isVibrationOn() {
        return isRungEnabled();
    }

    // -- more members above --
}
