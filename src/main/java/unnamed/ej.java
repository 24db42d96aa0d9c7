package unnamed;

import com.github.mikephil.charting.utils.Utils;

/**
 * MPAndroidChart's Utils under its obfuscated name: {@code a(float)} converts dp to pixels.
 */
public class ej {
    public static float a(float dp) {
        return Utils.convertDpToPixel(dp);
    }
}
