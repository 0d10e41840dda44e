/*
 * Callback contract for showing a bitmap once loading succeeds, with a display config, or a bitmap
 * when it fails.
 */
package net.taldatec.wet.liverdoctor_fat.net.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import net.taldatec.wet.liverdoctor_fat.net.bitmap.core.BitmapDisplayConfig;

/**
 * 图片加载完成或失败时的显示接口
 */
public interface Displayer{

    public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config);

    public void loadFailDisplay(View imageView, Bitmap bitmap);

}
