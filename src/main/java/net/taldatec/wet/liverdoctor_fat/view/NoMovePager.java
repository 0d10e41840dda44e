/*
 * ViewPager that can refuse finger swipes and applies a page transformer by hand. While noScroll
 * is set, both touch hooks return false, so swipes do nothing and only setCurrentItem changes the
 * page. After each scroll step, onPageScrolled passes every child's offset to the stored
 * transformer. When setPageTransformer has turned on custom drawing order, getChildDrawingOrder
 * draws the pages from right to left.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Comparator;

import net.taldatec.wet.liverdoctor_fat.tools.DepthPageTransformer;

/**
 * setNoScroll(true)后不响应手指滑动、只能用setCurrentItem翻页的ViewPager；
 * 另外补上support-v4 r7的ViewPager没有的翻页动画(setPageTransformer)
 */
public class NoMovePager extends ViewPager {

    private boolean noScroll = false;
    private DepthPageTransformer transformer;

    public NoMovePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * @param reverseDrawingOrder true时右边的页面先画，左边的页面盖在上面
     */
    public void setPageTransformer(boolean reverseDrawingOrder, DepthPageTransformer transformer) {
        this.transformer = transformer;
        // The framework consults getChildDrawingOrder only while this is enabled.
        setChildrenDrawingOrderEnabled(reverseDrawingOrder);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short circuit skips the super call, and its drag tracking, while the pager is
        // locked.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (transformer != null) {
            // Page width without padding; each child's position below is measured in these units.
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // 页面相对当前显示位置的偏移，以页宽为单位：0为正中，-1在左，1在右
                float pagePosition = (float) (child.getLeft() - getScrollX() - getPaddingLeft()) / width;
                transformer.transformPage(child, pagePosition);
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // 从右往左画，左边的页面盖在右边的上面
        Integer[] order = new Integer[childCount];
        for (int k = 0; k < childCount; k++) {
            order[k] = k;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Sorts by left edge in descending order, so the first entry of order is the
                // rightmost child.
                return getChildAt(b).getLeft() - getChildAt(a).getLeft();
            }
        });
        // i counts drawing steps, so the last step draws the leftmost page, which ends up on top.
        return order[i];
    }
}
