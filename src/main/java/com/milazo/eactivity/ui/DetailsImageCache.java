package com.milazo.eactivity.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The event pages' image cache: Volley's ImageLoader keeps its bitmaps in the given LRU cache.
 */
public class DetailsImageCache implements ImageLoader.ImageCache {
    
    private LruCache<String, Bitmap> cache;
    
    public DetailsImageCache(Context context, LruCache<String, Bitmap> cache) {
        this.cache = cache;
    }
    
    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }
    
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
