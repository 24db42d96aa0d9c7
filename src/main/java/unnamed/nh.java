package unnamed;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * MPAndroidChart's PieData under its obfuscated name.
 */
public class nh extends PieData {
    public nh(PieDataSet dataSet) {
        super(dataSet);
    }
}
