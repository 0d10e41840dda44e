// Stand-in for AChartEngine's XYMultipleSeriesRenderer: the settings of one XY chart and the renderers of its series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private final Map<Double, String> textLabels = new LinkedHashMap<Double, String>();
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    private boolean showLabels = true, showLegend = true, showGrid, showAxes = true;
    /**
     * panY, zoomX, zoomY, zoomButtonsVisible and fitLegend are stored but never read by the stub's
     * view, whereas in the library they switch y panning, zooming, zoom buttons and legend
     * fitting.
     */
    private boolean panX = true, panY = true, zoomX = true, zoomY = true, zoomButtonsVisible, fitLegend;
    private int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY, marginsColor;
    private int xLabels = 5, yLabels = 5;
    /**
     * axisTitleTextSize and chartTitleTextSize are only stored, since the stub draws no titles,
     * whereas the library sizes its titles with them.
     */
    private float labelsTextSize = 10, legendTextSize = 12, axisTitleTextSize = 12, chartTitleTextSize = 15, pointSize = 3;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
    private int[] margins = new int[]{20, 30, 10, 20};

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
    public void addTextLabel(double x, String text) { textLabels.put(x, text); }
    public Map<Double, String> getTextLabels() { return textLabels; }

    public void setXAxisMin(double min) { xMin = min; }
    public void setXAxisMax(double max) { xMax = max; }
    public void setYAxisMin(double min) { yMin = min; }
    public void setYAxisMax(double max) { yMax = max; }
    public double getXAxisMin() { return xMin; }
    public double getXAxisMax() { return xMax; }
    public double getYAxisMin() { return yMin; }
    public double getYAxisMax() { return yMax; }

    public void setShowLabels(boolean show) { showLabels = show; }
    public boolean isShowLabels() { return showLabels; }
    public void setShowLegend(boolean show) { showLegend = show; }
    public boolean isShowLegend() { return showLegend; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public boolean isShowGrid() { return showGrid; }
    public void setShowAxes(boolean show) { showAxes = show; }
    public boolean isShowAxes() { return showAxes; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public boolean isPanXEnabled() { return panX; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
    public void setFitLegend(boolean fit) { fitLegend = fit; }

    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public int getLabelsColor() { return labelsColor; }
    /**
     * The scale is ignored and one colour serves every scale, whereas the library keeps a colour
     * per scale.
     */
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
    public int getYLabelsColor(int scale) { return yLabelsColor; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public int[] getMargins() { return margins; }

    public void setXLabels(int count) { xLabels = count; }
    public int getXLabels() { return xLabels; }
    public void setYLabels(int count) { yLabels = count; }
    public int getYLabels() { return yLabels; }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }

    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public float getLegendTextSize() { return legendTextSize; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public void setPointSize(float size) { pointSize = size; }
    public float getPointSize() { return pointSize; }
}
