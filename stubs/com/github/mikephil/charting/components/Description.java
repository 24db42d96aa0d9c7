// Stand-in for MPAndroidChart's Description (not served here): the text drawn in the chart's corner.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

public class Description {
    private String text = "Description Label";
    private float textSize = Utils.convertDpToPixel(8f);

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextSize(float size) {
        textSize = Utils.convertDpToPixel(Math.max(6f, Math.min(24f, size)));
    }

    public float getTextSize() {
        return textSize;
    }
}
