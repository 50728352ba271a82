/*
 * Maps string ids to bitmaps in memory through soft references, so entries may silently lose their
 * bitmap.
 */
package com.elrinor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Photo Loader Cache
 */
public class ImageCache {
    /**
     * The garbage collector may clear a SoftReference under memory pressure while its key stays in
     * the map.
     */
    private final HashMap<String, SoftReference<Bitmap>> cache;

    public ImageCache(Context context) {
        cache = new HashMap<String, SoftReference<Bitmap>>();
    }
    
    public Bitmap get(String id) {
        SoftReference<Bitmap> bitmapRef = cache.get(id);
        
        if (bitmapRef == null) {
            return null;
        } else {
            Bitmap bitmap = bitmapRef.get();
            // A null here also covers a put with a null bitmap.
            if (bitmap == null) {
                // Collected by the GC, drop the stale entry
                cache.remove(id);
                return null;
            } else {
                return bitmap;
            }
        }
    }
    
    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }
    
    /**
     * A true result can still be followed by a null from get, because the reference may since be
     * cleared.
     */
    public boolean containsKey(String key) {
        return cache.containsKey(key);
    }

    public void clear() {
        cache.clear();
    }
}
