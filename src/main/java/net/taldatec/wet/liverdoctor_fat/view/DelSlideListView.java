/*
 * ListView wired to DelSlideHelper. Interception asks the helper first, and touches go through the
 * helper with ListView's own onTouchEvent as the fallback. setWith changes the reveal width in dp.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 行可左滑露出删除按钮的ListView。行里要有一个ScrollLinerLayout(行根或其中一层)，
 * 左滑时它被拉开setWith给的宽度；单击仍走OnItemClickListener。
 * 放在ScrollView里时按全部内容的高度显示。
 */
public class DelSlideListView extends ListView {

    private DelSlideHelper slide;

    public DelSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slide = new DelSlideHelper(this);
    }

    public void setWith(int with) {
        slide.with = with;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Under UNSPECIFIED, as inside a ScrollView, the height becomes AT_MOST a very large
            // value, so ListView measures every row and reports their total. The shift keeps the
            // size clear of MeasureSpec's mode bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
