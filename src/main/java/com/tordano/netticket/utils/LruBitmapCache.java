/*
 * Volley image cache keyed by URL, sized in kilobytes. The limit is maxMemory/1024/8 and each
 * bitmap costs getByteCount/1024, so with 256 MB of max memory the cache holds 32768 KB before it
 * evicts the least recently used entries.
 */
package com.tordano.netticket.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片的内存缓存,大小为可用内存的八分之一
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
