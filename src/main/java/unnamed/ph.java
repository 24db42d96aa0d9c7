package unnamed;

import com.github.mikephil.charting.data.PieEntry;

/**
 * MPAndroidChart's PieEntry under its obfuscated name.
 */
public class ph extends PieEntry {
    public ph(float value, String label) {
        super(value, label);
    }
}
