/*
 * Turns parallel arrays into achartengine objects for line charts. buildRenderer makes one series
 * renderer per color, and buildDataset makes one XYSeries per title. Series i in the dataset is
 * drawn by renderer i, so both calls should get arrays of matching length.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 折线图的基类：按颜色、点大小、点样式建renderer，按标题和x、y值建数据集
 */
public abstract class AbstractDemoChart {

    /**
     * 每条线一个XYSeriesRenderer，颜色、点样式和点的描边宽度取对应下标的值
     */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, float[] pointSize, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // The shared point size is the largest pointSize entry; for example {3, 5, 4} gives 5, and
        // an empty colors array leaves it at 0.
        float size = 0;
        // The loop runs over colors, so styles and pointSize need at least colors.length entries.
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            r.setPointStrokeWidth(pointSize[i]);
            renderer.addSeriesRenderer(r);
            size = Math.max(size, pointSize[i]);
        }
        renderer.setPointSize(size);
        return renderer;
    }

    /**
     * 第i条线由titles[i]、xValues.get(i)、yValues.get(i)组成，点数取x的个数
     */
    protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] x = xValues.get(i);
            double[] y = yValues.get(i);
            // Each y array must be at least as long as its x array; any extra y values are
            // ignored.
            for (int k = 0; k < x.length; k++) {
                series.add(x[k], y[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
