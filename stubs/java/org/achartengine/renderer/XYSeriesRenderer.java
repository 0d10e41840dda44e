// Stand-in for AChartEngine's XYSeriesRenderer: how one line series is drawn (point style, filled points, line width).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    /**
     * The view draws circles whatever style is set, whereas the library draws the chosen shape
     * among several.
     */
    private PointStyle pointStyle = PointStyle.CIRCLE;
    private boolean fillPoints;
    private float lineWidth = 1;
    private float pointStrokeWidth = 1;

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setPointStrokeWidth(float width) {
        pointStrokeWidth = width;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }
}
