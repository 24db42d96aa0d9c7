package unnamed;

import com.github.mikephil.charting.data.Entry;

/**
 * MPAndroidChart's Entry under its obfuscated name.
 */
public class mh extends Entry {
    public mh(Entry entry) {
        super(entry.getX(), entry.getY());
    }
}
