/*
 * Draws the adapter's labels in a column, the current item centred between two lines, and steps
 * the current item with vertical drags. currentItem and offset together form the scroll position:
 * touch moves offset and trades each half item of travel for a step of currentItem, while drawing
 * places each label at the centre plus its distance in items plus offset. Release drops the
 * offset.
 */
package net.taldatec.wet.liverdoctor_fat.wheeltime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮：竖直显示WheelAdapter的各项，当前项在正中两条线之间，上下拖动换项
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int currentItem = 0;
    /** 拖动中当前项离正中的偏移 */
    private float offset = 0;
    private float lastY;
    private float itemHeight;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = 40 * getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(0xFF1E88E5);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * A new adapter may change the measured width, hence requestLayout as well as invalidate.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        offset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认宽度够放最长的项，高度显示5项
        int width = adapter == null ? 0 : (int) (textPaint.measureText("0") * (adapter.getMaximumLength() + 2));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (itemHeight * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (adapter == null) {
            return;
        }
        // Half the rows that fit, plus one so labels partly scrolled in at the edges are still
        // drawn. Example: 200dp high with 40dp items gives 5 / 2 + 1 = 3, so i runs from -3 to 3.
        int count = (int) (getHeight() / itemHeight) / 2 + 1;
        for (int i = -count; i <= count; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // 正中的项最清楚，越往外越淡
            float scale = Math.max(0, 1 - Math.abs(y - centerY) / (getHeight() / 2f));
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? 0xFF333333 : 0xFF999999);
            // setAlpha must follow setColor, which also sets alpha. Example: scale 1 at the centre
            // gives alpha 255, scale 0 at the top or bottom edge gives 60.
            textPaint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 偏移超过半项就换到相邻的项
                while (offset > itemHeight / 2 && currentItem > 0) {
                    // Example with itemHeight 40: offset 25 > 20, so the previous item becomes
                    // current and offset turns -15, leaving every label where it was drawn.
                    currentItem--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                    currentItem++;
                    offset += itemHeight;
                }
                // At the first or last item the loops cannot step, so the clamp stops the drag
                // half an item past the end.
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                break;
        }
        // Every event is consumed while an adapter is set, so MOVE and UP keep arriving.
        return true;
    }
}
