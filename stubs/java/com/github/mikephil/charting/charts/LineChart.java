// Stand-in for MPAndroidChart 2.2's LineChart: a View that keeps its data and settings and draws the data sets as plain lines and points, with axes, labels, legend and the marker of a tapped value.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

public class LineChart extends View {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private MarkerView markerView;
    private Highlight highlight;
    private String description = "Description", noDataTextDescription;
    private boolean drawGridBackground = true, touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float yMin, yMax, phaseX = 1f;
    private float left, top, right, bottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setGridBackgroundColor(int color) { gridBackgroundColor = color; }
    public void setDescription(String desc) { description = desc; }
    public void setNoDataTextDescription(String desc) { noDataTextDescription = desc; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    /**
     * Drag, scale and pinch-zoom settings are only stored and never read, so this stub cannot pan
     * or zoom, unlike MPAndroidChart's chart.
     */
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setMarkerView(MarkerView v) { markerView = v; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        notifyDataSetChanged();
    }

    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    // Works out the value range again after the data changed.
    public void notifyDataSetChanged() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int k = 0; k < set.getEntryCount(); k++) {
                yMin = Math.min(yMin, set.getEntryForIndex(k).getVal());
                yMax = Math.max(yMax, set.getEntryForIndex(k).getVal());
            }
        }
        float space = yMax > yMin ? (yMax - yMin) * 0.1f : 1f;
        yMin -= space;
        yMax += space;
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                // The easing argument is ignored, and every animation uses this quartic
                // ease-in-out; MPAndroidChart picks the curve from the given EasingOption.
                return t < 0.5f ? 8 * t * t * t * t : 1 - 8 * (t - 1) * (t - 1) * (t - 1) * (t - 1);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private boolean isEmpty() {
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            if (data.getDataSetByIndex(i).getEntryCount() > 0) return false;
        }
        return true;
    }

    private int xCount() {
        int n = data.getXVals() == null ? 0 : data.getXVals().size();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int k = 0; k < set.getEntryCount(); k++) n = Math.max(n, set.getEntryForIndex(k).getXIndex() + 1);
        }
        return n;
    }

    private float px(int xIndex) {
        int n = xCount();
        return n <= 1 ? (left + right) / 2 : left + (right - left) * xIndex / (n - 1);
    }

    private float py(float val) {
        return bottom - (val - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(10 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        if (isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + 14 * dp, paint);
            }
            return;
        }
        DecimalFormat format = new DecimalFormat("#.#");
        float text = 14 * dp, labelWidth = paint.measureText(format.format(yMax)) + 6 * dp;
        left = 8 * dp + (axisLeft.isEnabled() ? labelWidth : 0);
        right = getWidth() - 8 * dp - (axisRight.isEnabled() ? labelWidth : 0);
        top = 8 * dp + (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.TOP ? text : 0);
        bottom = getHeight() - 8 * dp - (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? text : 0)
                - (legend.isEnabled() ? text : 0);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawYAxis(canvas, axisLeft, left, Paint.Align.RIGHT, format);
        drawYAxis(canvas, axisRight, right, Paint.Align.LEFT, format);
        drawXAxis(canvas);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, data.getDataSetByIndex(i), format);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * dp);
        if (description != null && description.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 8 * dp, getHeight() - 4 * dp, paint);
        }
        if (legend.isEnabled()) drawLegend(canvas);
        if (markerView != null && highlight != null && highlight.getDataSetIndex() < data.getDataSetCount()) {
            ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                if (e.getXIndex() == highlight.getXIndex()) {
                    markerView.refreshContent(e, highlight);
                    markerView.draw(canvas, px(e.getXIndex()), py(e.getVal()));
                }
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, DecimalFormat format) {
        if (!axis.isEnabled()) return;
        paint.setStrokeWidth(dp);
        for (int i = 0; i < 6; i++) {
            float val = yMin + (yMax - yMin) * i / 5, y = py(val);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(align);
            canvas.drawText(format.format(val), align == Paint.Align.RIGHT ? x - 4 * dp : x + 4 * dp, y + 4 * dp, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = atBottom ? bottom : top;
        int n = xCount(), step = 1;
        float widest = 0;
        for (int i = 0; data.getXVals() != null && i < data.getXVals().size(); i++) {
            widest = Math.max(widest, paint.measureText(data.getXVals().get(i)) + 4 * dp);
        }
        while (n > 1 && step < n && widest * n / step > right - left) step++;
        paint.setStrokeWidth(dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i += step) {
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(px(i), top, px(i), bottom, paint);
            }
            if (data.getXVals() != null && i < data.getXVals().size()) {
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(data.getXVals().get(i), px(i), atBottom ? y + 12 * dp : y - 4 * dp, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, DecimalFormat format) {
        int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * dp);
        for (int k = 1; k < shown; k++) {
            Entry a = set.getEntryForIndex(k - 1), b = set.getEntryForIndex(k);
            canvas.drawLine(px(a.getXIndex()), py(a.getVal()), px(b.getXIndex()), py(b.getVal()), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize() * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k < shown; k++) {
            Entry e = set.getEntryForIndex(k);
            paint.setColor(set.getCircleColor(k));
            canvas.drawCircle(px(e.getXIndex()), py(e.getVal()), set.getCircleRadius() * dp, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                canvas.drawText(format.format(e.getVal()), px(e.getXIndex()), py(e.getVal()) - set.getCircleRadius() * dp - 2 * dp, paint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        float x = left, y = getHeight() - 8 * dp;
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStrokeWidth(3 * dp);
                canvas.drawLine(x, y - 4 * dp, x + 8 * dp, y - 4 * dp, paint);
            } else {
                canvas.drawRect(x, y - 8 * dp, x + 8 * dp, y, paint);
            }
            paint.setColor(legend.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x + 12 * dp, y, paint);
            x += 24 * dp + paint.measureText(label);
        }
    }

    // A touch selects the value nearest to it; the marker shows it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || isEmpty()) {
            return super.onTouchEvent(event);
        }
        float best = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                float d = Math.abs(px(e.getXIndex()) - event.getX()) + Math.abs(py(e.getVal()) - event.getY()) / 10;
                if (d < best) {
                    best = d;
                    highlight = new Highlight(e.getXIndex(), i);
                }
            }
        }
        invalidate();
        return true;
    }
}
