/*
 * Swipe-to-reveal logic driven from a list's intercept and touch methods. On ACTION_DOWN it finds
 * the row under the finger and closes any other open row. A move that is farther horizontally than
 * vertically, and past the slop, starts a swipe. The swipe scrolls that row between 0 and the
 * reveal width, and on release snaps it fully open or shut. Events that are not part of a swipe go
 * to the list's own handling.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.function.Predicate;

/**
 * DelSlideListView和DelSlideListView2共用的左滑删除：行里要有一个ScrollLinerLayout(行根或其中一层)，
 * 左滑时它被拉开with给的宽度，同一时间只有一行是拉开的；单击仍走列表的OnItemClickListener。
 */
class DelSlideHelper {

    /** 可拉开的宽度，单位dp */
    int with = 60;
    private ListView list;
    private int touchSlop;
    private float downX, downY;
    /**
     * The row's scroll offset at ACTION_DOWN, so dragging an already open row continues from its
     * open position.
     */
    private int startScroll;
    private boolean swiping = false;
    /** 当前手指下的行 */
    private ScrollLinerLayout current;
    /** 已拉开的行 */
    private ScrollLinerLayout opened;

    DelSlideHelper(ListView list) {
        this.list = list;
        touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    /**
     * 列表的onInterceptTouchEvent：返回true时由列表自己接手这次横滑，否则交给列表原来的处理
     */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index.
                int position = list.pointToPosition((int) downX, (int) downY);
                current = position == ListView.INVALID_POSITION ? null : findRow(list.getChildAt(position - list.getFirstVisiblePosition()));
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
        return false;
    }

    /**
     * 列表的onTouchEvent，superTouch是列表原来的onTouchEvent：横滑时拉动行，其余的交给superTouch
     */
    boolean onTouchEvent(MotionEvent ev, Predicate<MotionEvent> superTouch) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A swipe can also start here, when no child took the ACTION_DOWN and the list
                // receives the moves directly instead of through onInterceptTouchEvent.
                if (!swiping && isHorizontalMove(ev)) {
                    startSwipe();
                    // 取消列表自己的按下状态，松手时不再算作点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    superTouch.test(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Moving the finger left increases the offset. For example, starting at 0 with
                    // the finger going from 300 to 250 gives 50, which is then clamped to
                    // 0..maxScroll.
                    int scroll = startScroll + (int) (downX - ev.getX());
                    current.scrollTo(Math.max(0, Math.min(maxScroll(), scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // 拉开超过一半就完全打开，否则收回
                    int max = maxScroll();
                    // For example, 60dp at density 2 gives a max of 120, so an offset above 60
                    // opens the row fully.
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
        return superTouch.test(ev);
    }

    /** 可拉开的宽度，单位px */
    private int maxScroll() {
        // For example, 60dp at density 3.0 gives 180px; the result is truncated to an int.
        return (int) (with * list.getResources().getDisplayMetrics().density);
    }

    private boolean isHorizontalMove(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // There must be a row under the finger. The horizontal distance must be past the slop and
        // strictly larger than the vertical one, so an exact diagonal does not count.
        return current != null && dx > touchSlop && dx > dy;
    }

    private void startSwipe() {
        swiping = true;
        // Keeps ancestors such as a ScrollView from intercepting the rest of this gesture.
        list.getParent().requestDisallowInterceptTouchEvent(true);
    }

    /** 行根本身或其中的第一个ScrollLinerLayout */
    private ScrollLinerLayout findRow(View view) {
        // The search is depth-first in child order and returns the first match.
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
