package unnamed;

import java.util.List;

/**
 * Pairs integer fractions with float values in two parallel arrays of equal length.
 */
public final class KeyframeSet {
    public final int[] fractions;
    public final float[] values;

    public KeyframeSet(List<Integer> fractionList, List<Float> valueList) {
        // Sizes follow fractionList, so valueList needs at least that many entries; any extra
        // entries are ignored, and a null element fails on unboxing.
        this.fractions = new int[fractionList.size()];
        this.values = new float[this.fractions.length];
        for (int i = 0; i < this.fractions.length; i++) {
            this.fractions[i] = fractionList.get(i).intValue();
            this.values[i] = valueList.get(i).floatValue();
        }
    }

    public KeyframeSet(int start, int end) {
        this.fractions = new int[]{start, end};
        // Two points map start to 0 and end to 1; the three-point form adds 0.5 at the centre.
        this.values = new float[]{0.0f, 1.0f};
    }

    public KeyframeSet(int start, int center, int end) {
        this.fractions = new int[]{start, center, end};
        this.values = new float[]{0.0f, 0.5f, 1.0f};
    }
}
