/*
 * Wheel picker drawn by hand over a list of strings. Together, selected and offset decide what
 * sits at the center. onDraw lays out rows around selected, shifted by offset. onTouchEvent moves
 * offset with the finger and steps selected each time the drag passes half a row. On release the
 * offset snaps back to zero and the listener receives the centered string.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动选择器：选中项在正中，越远的项字越小越淡；上下拖动换项，松手时回调选中的文字
 */
public class PickerScrollView extends View {

    private List<String> data = new ArrayList<String>();
    private int selected = 0;
    /** 拖动中选中项离正中的偏移 */
    private float offset = 0;
    private float lastY;
    private float itemHeight;
    private float maxTextSize;
    private float minTextSize;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener listener;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text sizes follow the user's font scale through scaledDensity, while row height uses
        // plain density, so 40dp is 80px at density 2.
        float density = getResources().getDisplayMetrics().scaledDensity;
        itemHeight = 40 * getResources().getDisplayMetrics().density;
        maxTextSize = 20 * density;
        minTextSize = 14 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF333333);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> data) {
        // The list is kept by reference and the selection restarts at the first item.
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        selected = index;
        offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Rows to draw on each side of center. A height of 200 with rows of 80 gives 2 after the
        // int cast, then 2/2 + 1 = 2, so the five rows from -2 to 2 cover the view plus the drag
        // offset.
        int count = (int) (getHeight() / itemHeight) / 2 + 1;
        for (int i = -count; i <= count; i++) {
            int index = selected + i;
            // Slots before the first item or after the last one stay blank.
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // 离正中越远越小越淡，两行以外最小最淡
            float scale = Math.max(0, 1 - Math.abs(y - centerY) / (itemHeight * 2));
            paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
            paint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centers the glyphs on y, since ascent is
            // negative.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a parent ScrollView from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 偏移超过半行就换到相邻的项
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                // 首尾项不再往外拖
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Leftover offset is dropped, which snaps the centered row into place. The
                // listener is called on every release, even when the selection did not change, and
                // never when the list is empty.
                offset = 0;
                invalidate();
                if (listener != null && selected < data.size()) {
                    listener.onSelect(data.get(selected));
                }
                break;
        }
        // Always consuming keeps MOVE and UP events coming to this view.
        return true;
    }

    public interface onSelectListener {
        void onSelect(String pickers);
    }
}
