package unnamed;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * MPAndroidChart's PieDataSet under its obfuscated name: the field {@code n} is its value text
 * size, {@code a_3} its colour list and {@code a(float)} sets the space between slices.
 */
public class oh extends PieDataSet {
    public float n;
    public List<Integer> a_3;

    public oh(List<? extends PieEntry> entries, String label) {
        super(new ArrayList<PieEntry>(entries), label);
        this.n = super.getValueTextSize();
        this.a_3 = super.getColors();
    }

    public void a(float space) {
        setSliceSpace(space);
    }

    @Override
    public float getValueTextSize() {
        return n;
    }

    @Override
    public List<Integer> getColors() {
        return a_3;
    }
}
