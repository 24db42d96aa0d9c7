// Stand-in for MPAndroidChart's PieData (not served here): the pie's one data set.
package com.github.mikephil.charting.data;

public class PieData {
    private PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public int getEntryCount() {
        return dataSet.getEntryCount();
    }

    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : dataSet.getValues()) {
            sum += e.getValue();
        }
        return sum;
    }
}
