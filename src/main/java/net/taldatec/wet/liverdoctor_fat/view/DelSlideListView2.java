/*
 * XListView with the same swipe-to-reveal wiring. The helper intercepts or handles horizontal
 * swipes first and passes all other events to XListView's own handlers.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带下拉刷新、加载更多，且行可左滑露出删除按钮的XListView(滑动方式同DelSlideListView)。
 * 行里要有一个ScrollLinerLayout(行根或其中一层)，左滑时它被拉开setWith给的宽度(默认60dp)。
 */
public class DelSlideListView2 extends XListView {

    private DelSlideHelper slide;

    public DelSlideListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        slide = new DelSlideHelper(this);
    }

    /**
     * The width is in dp; it takes effect from the next swipe, because maxScroll reads it each
     * time.
     */
    public void setWith(int with) {
        slide.with = with;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slide.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slide.onTouchEvent(ev, super::onTouchEvent);
    }
}
