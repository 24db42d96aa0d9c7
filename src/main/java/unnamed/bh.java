package unnamed;

import com.github.mikephil.charting.components.Description;

/**
 * MPAndroidChart's Description under its obfuscated name: the field {@code g} is its text and
 * {@code a(float)} sets the text size.
 */
public class bh extends Description {
    public String g = super.getText();

    public void a(float size) {
        setTextSize(size);
    }

    @Override
    public String getText() {
        return g;
    }
}
