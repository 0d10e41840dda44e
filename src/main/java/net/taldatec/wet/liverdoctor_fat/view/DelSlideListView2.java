package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 带下拉刷新、加载更多，且行可左滑露出删除按钮的XListView(滑动方式同DelSlideListView)。
 * 行里要有一个ScrollLinerLayout(行根或其中一层)，左滑时它被拉开setWith给的宽度(默认60dp)。
 */
public class DelSlideListView2 extends XListView {

    /** 可拉开的宽度，单位dp */
    private int with = 60;
    private int touchSlop;
    private float downX, downY;
    private int startScroll;
    private boolean swiping = false;
    /** 当前手指下的行 */
    private ScrollLinerLayout current;
    /** 已拉开的行 */
    private ScrollLinerLayout opened;

    public DelSlideListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setWith(int with) {
        this.with = with;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                current = position == INVALID_POSITION ? null : findRow(getChildAt(position - getFirstVisiblePosition()));
                // 按到别的行时收起已拉开的行
                if (opened != null && opened != current) {
                    opened.scrollTo(0, 0);
                    opened = null;
                }
                startScroll = current == null ? 0 : current.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalMove(ev)) {
                    startSwipe();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalMove(ev)) {
                    startSwipe();
                    // 取消列表自己的按下状态，松手时不再算作点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int max = (int) (with * getResources().getDisplayMetrics().density);
                    int scroll = startScroll + (int) (downX - ev.getX());
                    current.scrollTo(Math.max(0, Math.min(max, scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // 拉开超过一半就完全打开，否则收回
                    int max = (int) (with * getResources().getDisplayMetrics().density);
                    if (current.getScrollX() > max / 2) {
                        current.scrollTo(max, 0);
                        opened = current;
                    } else {
                        current.scrollTo(0, 0);
                        opened = null;
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalMove(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return current != null && dx > touchSlop && dx > dy;
    }

    private void startSwipe() {
        swiping = true;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /** 行根本身或其中的第一个ScrollLinerLayout */
    private ScrollLinerLayout findRow(View view) {
        if (view instanceof ScrollLinerLayout) {
            return (ScrollLinerLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ScrollLinerLayout row = findRow(((ViewGroup) view).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
