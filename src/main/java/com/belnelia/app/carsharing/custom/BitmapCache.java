/*
 * Keeps Volley's decoded images in memory, evicting the least recently used ones first.
 */
package com.belnelia.app.carsharing.custom;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache, in memory: the most recently used pictures up to 4 MB.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Size is counted in bytes, not entries. A 1000×1000 ARGB_8888 bitmap takes 4,000,000
            // of the 4,194,304 allowed.
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
