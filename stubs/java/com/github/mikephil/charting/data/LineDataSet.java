// Stand-in for MPAndroidChart 2.2's LineDataSet: the entries of one line and how it is drawn (sizes in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> yVals;
    private final String label;
    private int color = Color.rgb(140, 234, 255), circleColor = Color.rgb(140, 234, 255);
    private float lineWidth = 1f, circleRadius = 4f, valueTextSize = 17f;
    private boolean drawValues = true, drawCubic;
    private float[] dashedLine, dashedHighlightLine;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setYVals(List<Entry> yVals) {
        this.yVals = yVals;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawCubic(boolean enabled) {
        drawCubic = enabled;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashedLine = new float[]{lineLength, spaceLength, phase};
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        dashedHighlightLine = new float[]{lineLength, spaceLength, phase};
    }

    /**
     * Keeps the width as given, while MPAndroidChart clamps it to 0.2–10 dp and converts it to
     * pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleRadius = size;
    }

    /**
     * Keeps the size as given, while the library converts it from dp to pixels.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return yVals == null ? 0 : yVals.size(); }
    @Override public Entry getEntryForIndex(int index) { return yVals.get(index); }
    @Override public int getColor() { return color; }
    @Override public int getCircleColor(int index) { return circleColor; }
    @Override public float getLineWidth() { return lineWidth; }
    @Override public float getCircleRadius() { return circleRadius; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    @Override public float getValueTextSize() { return valueTextSize; }
}
