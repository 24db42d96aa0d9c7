package unnamed;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.List;

/**
 * MPAndroidChart's ColorTemplate under its obfuscated name: the field {@code a} is its palette
 * and {@code a(int[])} makes the colour list.
 */
public class zi {
    public static final int[] a = ColorTemplate.COLORFUL_COLORS;

    public static List<Integer> a(int[] colors) {
        return ColorTemplate.createColors(colors);
    }
}
