/*
 * Builds a single-series AChartEngine line chart whose legend title is the public type string.
 * Callers set xValue, xVal, yValue and type, then call execute. The y-axis floor comes from min,
 * while the y-axis top is computed from the largest value in yValue. Unlike PhaseReportChart,
 * horizontal panning is enabled, so points past the initial x range of -1 to 10 can be dragged
 * into view.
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
public class PhaseReportChart2 extends AbstractDemoChart {
    /**
     * The defaults give a one-point chart at x = 1 with value 0.
     */
    public double[] xValue = new double[]{1};
    public String[] xVal = new String[]{""};
    public double[] yValue = new double[]{0};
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
     * min is passed straight to the renderer as the y-axis floor.
     */
    public int max=100;
    public int min=-1;
    /**
     * Becomes the only series title, shown in the legend.
     */
    public String type="";
    /**
     * Executes the chart demo.
     *
     * @param context the context
     * @return the chart view
     */
    public View execute(Context context) {
        String[] titles = new String[]{type};
        List<double[]> x = new ArrayList<double[]>();
        for (int i = 0; i < titles.length; i++) {
            if(xValue==null){
                x.add(new double[]{0});
            }else{
                x.add(xValue);
            }
        }
        List<double[]> values = new ArrayList<double[]>();
        if(yValue==null){
            values.add(new double[]{0});
        }else{
            values.add(yValue);
        }

        // One colour, style and point size each, matching the single title.
        int[] colors = new int[]{context.getResources().getColor(R.color.status_blue)};
        PointStyle[] styles = new PointStyle[]{ PointStyle.CIRCLE };
        float[] pointSize=new float[]{3};
        XYMultipleSeriesRenderer renderer = buildRenderer(colors, pointSize,
                styles);
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
                    .setFillPoints(true);
        }

        // xVal needs at least xValue.length entries. Label i is placed at x = i, not at xValue[i].
        for (int i = 0; i < xValue.length; i++) {
            renderer.addTextLabel(i, xVal[i]);
        }

        renderer.setShowLabels(true);//显示x、y轴上的点的值
        renderer.setYLabelsColor(0, 0);
        renderer.setShowLegend(true);//是否显示图例

        renderer.setXAxisMin(-1);
        renderer.setXAxisMax(10);
        renderer.setYAxisMin(min);
        // max is recomputed from the data here, so a value the caller set beforehand is
        // overwritten. An empty yValue gives 0, and each value is truncated to int.
        max= yValue.length > 0 ? (int) yValue[0] : 0;
        // Keeps the truncated largest value. For example, yValue {62.5, 80.9, 75} starts at 62,
        // rises to 80 at 80.9, and stays 80.
        for (int i = 0; i < yValue.length; i++) {
            if(max<yValue[i]){
                max= (int) yValue[i];
            }
        }
        // Adds a tenth using integer division, so a peak of 80 gives a top of 80 + 8 = 88. A peak
        // of 0, as with empty or all-zero data, falls back to a top of 100.
        if(max!=0){
            renderer.setYAxisMax(max+(max/10));
        }else{
            renderer.setYAxisMax(100);
        }

        renderer.setAxesColor(Color.WHITE);
        renderer.setLabelsColor(Color.WHITE);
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
        // Horizontal-only panning, while zoom stays off.
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);//是否允许放大缩小
        renderer.setZoomButtonsVisible(false);
        renderer.setFitLegend(true);

        View view = ChartFactory.getLineChartView(context, buildDataset(titles, x, values), renderer);

        return view;
    }

}
