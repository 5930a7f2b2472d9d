/*
 * Keeps bitmaps in memory under integer ids counted up from 0, so callers store only the id and
 * later fetch or drop the bitmap by it.
 */
package com.synevik.library;

import android.graphics.Bitmap;

import com.google.android.gms.internal.ads.zzadh;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@zzadh
public final class BitmapMemoryCache {
    private Map<Integer, Bitmap> bitmapCache = new ConcurrentHashMap<>();
    private AtomicInteger nextId = new AtomicInteger(0);

    public final Bitmap getBitmap(Integer id) {
        return this.bitmapCache.get(id);
    }

    /**
     * A null bitmap is logged and never stored; -1 tells the caller that nothing was put.
     */
    public final int putBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            AdLogger.log("Bitmap is null. Skipping putting into the Memory Map.");
            return -1;
        } else {
            // getAndIncrement gives each concurrent put its own id, for example 0, 1, 2 in call
            // order.
            int id = this.nextId.getAndIncrement();
            this.bitmapCache.put(id, bitmap);
            return id;
        }
    }

    public final void removeBitmap(Integer id) {
        this.bitmapCache.remove(id);
    }
}
