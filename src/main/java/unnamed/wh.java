package unnamed;

import com.github.mikephil.charting.highlight.Highlight;

/**
 * MPAndroidChart's Highlight under its obfuscated name; {@code a} is its x, the slice index.
 */
public class wh extends Highlight {
    public float a;

    public wh(Highlight highlight) {
        super(highlight.getX(), highlight.getY(), highlight.getDataSetIndex());
        this.a = highlight.getX();
    }
}
