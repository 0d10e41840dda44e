// Stand-in for AChartEngine's GraphicalView: draws the dataset's series as lines and points, with axes, grid, labels and legend as the renderer says; pans along x when allowed.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Unlike the library's view, this one draws no chart or axis titles, has no zoom buttons and
 * cannot zoom.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left, top, right, bottom, lastX;
    private double xMin, xMax, yMin, yMax;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    // The axis range the renderer sets, or else the range of the data.
    private void range() {
        double dxMin = Double.MAX_VALUE, dxMax = -Double.MAX_VALUE, dyMin = Double.MAX_VALUE, dyMax = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                dxMin = Math.min(dxMin, s.getX(k));
                dxMax = Math.max(dxMax, s.getX(k));
                dyMin = Math.min(dyMin, s.getY(k));
                dyMax = Math.max(dyMax, s.getY(k));
            }
        }
        xMin = Double.isNaN(renderer.getXAxisMin()) ? dxMin : renderer.getXAxisMin();
        xMax = Double.isNaN(renderer.getXAxisMax()) ? dxMax : renderer.getXAxisMax();
        yMin = Double.isNaN(renderer.getYAxisMin()) ? dyMin : renderer.getYAxisMin();
        yMax = Double.isNaN(renderer.getYAxisMax()) ? dyMax : renderer.getYAxisMax();
        if (!(xMax > xMin)) {
            xMin = xMin == Double.MAX_VALUE ? 0 : xMin;
            xMax = xMin + 1;
        }
        if (!(yMax > yMin)) {
            yMin = yMin == Double.MAX_VALUE ? 0 : yMin;
            yMax = yMin + 1;
        }
    }

    private float px(double x) { return (float) (left + (x - xMin) / (xMax - xMin) * (right - left)); }
    private float py(double y) { return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top)); }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins();
        float legend = renderer.isShowLegend() ? renderer.getLegendTextSize() * 2 : 0;
        left = m[1]; top = m[0]; right = getWidth() - m[3]; bottom = getHeight() - m[2] - legend;
        range();
        canvas.drawColor(renderer.getMarginsColor());
        paint.setStrokeWidth(1);
        if (renderer.isShowGrid()) {
            paint.setColor(Color.argb(75, 200, 200, 200));
            for (Double x : renderer.getTextLabels().keySet()) canvas.drawLine(px(x), top, px(x), bottom, paint);
            for (int i = 0; i <= renderer.getYLabels(); i++) {
                float y = top + (bottom - top) * i / Math.max(1, renderer.getYLabels());
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (renderer.isShowLabels()) {
            paint.setTextSize(renderer.getLabelsTextSize());
            paint.setColor(renderer.getLabelsColor());
            paint.setTextAlign(renderer.getXLabelsAlign());
            for (Map.Entry<Double, String> e : renderer.getTextLabels().entrySet()) {
                if (e.getKey() >= xMin && e.getKey() <= xMax) {
                    canvas.drawText(e.getValue(), px(e.getKey()), bottom + renderer.getLabelsTextSize(), paint);
                }
            }
            for (int i = 1; i <= renderer.getXLabels(); i++) {
                double x = xMin + (xMax - xMin) * i / renderer.getXLabels();
                canvas.drawText(String.valueOf(Math.round(x)), px(x), bottom + renderer.getLabelsTextSize(), paint);
            }
            paint.setColor(renderer.getYLabelsColor(0));
            paint.setTextAlign(renderer.getYLabelsAlign());
            for (int i = 0; i <= renderer.getYLabels(); i++) {
                double y = yMin + (yMax - yMin) * i / Math.max(1, renderer.getYLabels());
                canvas.drawText(String.valueOf(Math.round(y)), left - 4, py(y), paint);
            }
        }
        canvas.save();
        canvas.clipRect(left - renderer.getPointSize(), top - renderer.getPointSize(), right + renderer.getPointSize(), bottom + renderer.getPointSize());
        for (int i = 0; i < dataset.getSeriesCount(); i++) drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i));
        canvas.restore();
        if (renderer.isShowLegend()) {
            paint.setTextSize(renderer.getLegendTextSize());
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left, y = getHeight() - renderer.getLegendTextSize() / 2;
            for (int i = 0; i < dataset.getSeriesCount(); i++) {
                paint.setColor(renderer.getSeriesRendererAt(i).getColor());
                canvas.drawLine(x, y - renderer.getLegendTextSize() / 3, x + 30, y - renderer.getLegendTextSize() / 3, paint);
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(dataset.getSeriesAt(i).getTitle(), x + 36, y, paint);
                x += 50 + paint.measureText(dataset.getSeriesAt(i).getTitle());
            }
        }
    }

    private void drawSeries(Canvas canvas, XYSeries s, SimpleSeriesRenderer r) {
        boolean fill = r instanceof XYSeriesRenderer && ((XYSeriesRenderer) r).isFillPoints();
        paint.setColor(r.getColor());
        paint.setStrokeWidth(r instanceof XYSeriesRenderer ? ((XYSeriesRenderer) r).getLineWidth() : 1);
        for (int k = 1; k < s.getItemCount(); k++) {
            canvas.drawLine(px(s.getX(k - 1)), py(s.getY(k - 1)), px(s.getX(k)), py(s.getY(k)), paint);
        }
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(r instanceof XYSeriesRenderer ? ((XYSeriesRenderer) r).getPointStrokeWidth() : 1);
        for (int k = 0; k < s.getItemCount(); k++) {
            // Each point is a circle whatever the series' point style is, whereas the library
            // draws the shape of that style.
            canvas.drawCircle(px(s.getX(k)), py(s.getY(k)), renderer.getPointSize(), paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only x panning is done here, and panY and the zoom settings are ignored, whereas the
        // library also pans along y and zooms by pinch when those are enabled.
        if (!renderer.isPanXEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && right > left) {
            double dx = (lastX - event.getX()) / (right - left) * (xMax - xMin);
            renderer.setXAxisMin(xMin + dx);
            renderer.setXAxisMax(xMax + dx);
            invalidate();
        }
        lastX = event.getX();
        return true;
    }
}
