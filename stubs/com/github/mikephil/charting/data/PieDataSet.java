// Stand-in for MPAndroidChart's PieDataSet (not served here): the slices' entries, label, colours,
// value text size and the space between slices.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private List<PieEntry> values;
    private String label;
    private List<Integer> colors = new ArrayList<>();
    private float valueTextSize = Utils.convertDpToPixel(17f);
    private float sliceSpace = 0f;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values == null ? new ArrayList<PieEntry>() : values;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int... colors) {
        this.colors = ColorTemplate.createColors(colors);
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getColor(int index) {
        List<Integer> list = getColors();
        return list.get(index % list.size());
    }

    public void setValueTextSize(float size) {
        valueTextSize = Utils.convertDpToPixel(size);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setSliceSpace(float spaceDp) {
        sliceSpace = Utils.convertDpToPixel(Math.max(0f, Math.min(20f, spaceDp)));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
