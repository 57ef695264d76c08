/*
 * Caches bitmaps by string key, weighing each entry in whole kilobytes so the constructor's limit
 * is a kilobyte budget.
 */
package com.dravelio.glasses.home.media.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    public final int sizeOf(String str, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
