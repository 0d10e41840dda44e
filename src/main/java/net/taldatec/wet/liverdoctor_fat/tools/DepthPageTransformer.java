/*
 * Maps a page's offset from the centre to alpha, translation and scale.
 */
package net.taldatec.wet.liverdoctor_fat.tools;

import android.view.View;

/**
 * ViewPager翻页的景深效果：左边的页面照常滑出，右边的页面淡入并从75%放大到原大小。
 * support-v4 r7的ViewPager还没有PageTransformer接口，所以这是一个普通类，
 * 由ViewPager（NoMovePager）在滚动时对每个页面调用transformPage。
 */
public class DepthPageTransformer {

    private static final float MIN_SCALE = 0.75f;

    /**
     * @param position 页面相对当前位置：0为当前页，-1为左边一页，1为右边一页
     */
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Pages more than one page width away are hidden.
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            view.setAlpha(1 - position);
            // Shifting by minus the page's own offset keeps it in place while it fades and
            // shrinks; at 0.5, alpha is 0.5, the shift is half a width left and the scale is 0.75
            // + 0.25 × 0.5 = 0.875.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0);
        }
    }

}
