// Stand-in for MPAndroidChart 2.2's ILineDataSet: what a line chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    int getCircleColor(int index);

    float getLineWidth();

    float getCircleRadius();

    boolean isDrawValuesEnabled();

    float getValueTextSize();
}
