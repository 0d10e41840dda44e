/*
 * Builds an AChartEngine line chart view with two series, "体重" and "体脂率", drawn in blue and orange
 * against one shared set of x positions. Callers set the public arrays and bounds, then call
 * execute. xValue gives the x positions, yValue and yValue2 the two series, xVal one text label
 * per x position, and min and max a fixed y range. The dataset and renderer come from buildDataset
 * and buildRenderer in AbstractDemoChart.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Line chart demo.
 */
public class PhaseReportChart extends AbstractDemoChart {
    /**
     * The defaults give a one-point chart at x = 1 with both series at 0, so execute can run
     * before any data is set.
     */
    public double[] xValue = new double[]{1};
    public String[] xVal = new String[]{""};
    public double[] yValue = new double[]{0};
    public double[] yValue2 = new double[]{0};
    public String getName() {
        return "折线图";
    }

    /**
     * Returns the chart description.
     *
     * @return the chart description
     */
    public String getDesc() {
        return "折线图描绘";
    }
    /**
     * Fixed y-axis bounds passed straight to the renderer. Unlike PhaseReportChart2, max is not
     * derived from the data.
     */
    public int max=150;
    public int min=-1;
    /**
     * Executes the chart demo.
     *
     * @param context the context
     * @return the chart view
     */
    public View execute(Context context) {
        String[] titles = new String[]{"体重","体脂率"};
        List<double[]> x = new ArrayList<double[]>();
        // Both series are plotted against the same xValue array.
        for (int i = 0; i < titles.length; i++) {
            x.add(xValue);
        }
        List<double[]> values = new ArrayList<double[]>();
        values.add(yValue);
        values.add(yValue2);

        // colors, styles and pointSize are per-series arrays, each with one entry per title in the
        // same order.
        int[] colors = new int[]{ context.getResources().getColor(R.color.status_blue), context.getResources().getColor(R.color.status_orange)};
        PointStyle[] styles = new PointStyle[]{ PointStyle.CIRCLE, PointStyle.CIRCLE };
        float[] pointSize=new float[]{3,3};
        XYMultipleSeriesRenderer renderer = buildRenderer(colors, pointSize,
                styles);
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
                    .setFillPoints(true);
        }

        // xVal needs at least xValue.length entries. Label i is placed at x = i, not at xValue[i],
        // so the labels line up only when the x positions run 0, 1, 2 and onward.
        for (int i = 0; i < xValue.length; i++) {
            renderer.addTextLabel(i, xVal[i]);
        }

        renderer.setShowLabels(true);//显示x、y轴上的点的值
        // Colour 0 for y-label scale 0 is fully transparent, so the y tick numbers are not drawn.
        renderer.setYLabelsColor(0, 0);
        renderer.setShowLegend(true);//是否显示图例

        // The visible x range is -1 to 10, and with panning and zoom both turned off below, points
        // with x above 10 fall outside the view.
        renderer.setXAxisMin(-1);
        renderer.setXAxisMax(10);
        renderer.setYAxisMin(min);
        renderer.setYAxisMax(max);
        renderer.setAxesColor(Color.WHITE);
        renderer.setLabelsColor(Color.WHITE);
        // Zero numeric x labels, so only the text labels added above appear along the x axis.
        renderer.setXLabels(0);
        renderer.setYLabels(10);
        renderer.setLegendTextSize(30f);
        renderer.setXLabelsAlign(Paint.Align.LEFT);//设置刻度线与X轴坐标文本的对齐方式
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setLabelsTextSize(30f);//设置轴线上标标签的字体大小
        renderer.setAxisTitleTextSize(30f);//设置坐标轴标题的字体大小
        renderer.setMarginsColor(context.getResources().getColor(R.color.white));//设置四面的背景颜色
        renderer.setShowGrid(true);//是否显示每个方格
        renderer.setShowAxes(true);//是否显示坐标轴
        renderer.setZoomButtonsVisible(true);//是否显示放大缩小旋转视图按钮
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);//是否允许放大缩小
        // This later call wins over the earlier true, so no zoom buttons show.
        renderer.setZoomButtonsVisible(false);
        renderer.setFitLegend(true);

        View view = ChartFactory.getLineChartView(context, buildDataset(titles, x, values), renderer);

        return view;
    }

}
