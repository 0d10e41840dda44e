/*
 * Filters touches before SeekBar sees them. A gesture counts as a tap until the finger moves
 * horizontally past the touch slop; after that it counts as a drag, and a banned kind is consumed
 * here. passed records whether SeekBar already got this gesture's ACTION_DOWN. If a tap that was
 * let through becomes a banned drag, SeekBar gets a synthetic ACTION_CANCEL to end its press.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

/**
 * 可以禁止用户改变进度的SeekBar：banClick禁止点按跳到某处，banDrag禁止拖动；
 * 进度仍可由setProgress设置
 */
public class BanSeekBar extends SeekBar {

    private boolean banClick = false;
    private boolean banDrag = false;
    /**
     * Once set, this stays true until the next ACTION_DOWN, so moving back near downX does not
     * turn the gesture into a tap again.
     */
    private boolean dragged;
    /** 本次手势的ACTION_DOWN已交给了SeekBar */
    private boolean passed;
    private float downX;
    private int touchSlop;

    public BanSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void banClick(boolean ban) {
        banClick = ban;
    }

    public void banDrag(boolean ban) {
        banDrag = ban;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = false;
            passed = false;
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragged = true;
        }
        // 被禁止的手势吞掉，不交给SeekBar；SeekBar已经按下的就取消掉
        if ((dragged && banDrag) || (!dragged && banClick)) {
            if (passed) {
                passed = false;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            // Returning true keeps the rest of the gesture coming to this view, so every later
            // event is still checked.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            passed = true;
        }
        return super.onTouchEvent(event);
    }
}
