/*
 * Horizontal row laid out wider than itself. onMeasure gives the first child the row's inner width
 * and lets the others keep their own widths. onLayout places all children side by side, so
 * everything after the first lies past the right edge until the row is scrolled. The row's height
 * is that of its tallest visible child.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可横向滑开的列表行：第一个子View是行的内容，占满整行宽度；其余子View(删除等按钮)
 * 依次排在内容右边、屏幕之外，由DelSlideListView/DelSlideListView2用scrollTo拉出来，
 * scrollTo(0, 0)收回。
 */
public class ScrollLinerLayout extends LinearLayout {

    public ScrollLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row's own width is always the spec size, so trailing children never widen it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingV, child.getLayoutParams().height);
            if (i == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width - paddingH, MeasureSpec.EXACTLY), childHeightSpec);
            } else {
                // An UNSPECIFIED parent spec lets each extra child take its wrap or fixed width
                // without being limited by the row.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width), childHeightSpec);
            }
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Children 100 and 80 tall with 10 padding at top and bottom give 120, which resolveSize
        // then fits to the height spec.
        setMeasuredDimension(width, resolveSize(Math.max(height + paddingV, getSuggestedMinimumHeight()), heightMeasureSpec));
        // 高度为match_parent的子View与行同高
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A match_parent child's first measure had only the parent's limit, not the row's
            // final height, so it is measured again at that exact height.
            if (child.getVisibility() != GONE && child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight() - paddingV, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // 竖直方向居中
            int childTop = top + (contentHeight - child.getMeasuredHeight()) / 2;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            // Widths add up past the right edge. In a 1080-wide row with no padding, a 200-wide
            // button after the content sits at 1080 to 1280 and is revealed by scrollTo(200, 0).
            left += child.getMeasuredWidth();
        }
    }
}
