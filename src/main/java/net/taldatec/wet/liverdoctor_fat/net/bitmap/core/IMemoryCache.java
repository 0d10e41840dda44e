/*
 * Contract for an in-memory bitmap cache keyed by string, with single-key get, put and remove plus
 * a full clear.
 */
package net.taldatec.wet.liverdoctor_fat.net.bitmap.core;

import android.graphics.Bitmap;

public interface IMemoryCache {
    public Bitmap get(String key);

    public void put(String key, Bitmap value);

    public void remove(String key);

    /**
     * clear all the bitmaps
     */
    public void evictAll();
}
