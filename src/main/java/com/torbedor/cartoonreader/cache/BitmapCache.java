/*
 * Bitmap cache bounded by byte size that keeps evicted bitmaps reachable through weak references.
 * Evicted entries move to a weak map. get revives one into the strong cache if it has not been
 * collected and is not recycled.
 */
package com.torbedor.cartoonreader.cache;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 以bitmap字节大小为依据的，bitmap图片缓存
 * */
public class BitmapCache extends SizeLimitedCache<String, Bitmap> implements MemoryCache {
    private HashMap<String, WeakReference<Bitmap>> weakReferences = new HashMap<>();

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Level 60 or above clears everything. Levels 40 to 59 halve the current size, for example
     * from 10 MB to 5 MB. Lower levels do nothing.
     */
    @Override
    public void trimMemory(int level) {
        if (level >= 60) {
            clearMemory();
        } else if (level >= 40) {
            int trimSize = getCurrentSize() / 2;
            trimToSize(trimSize);
        }
    }

    /**
     * A weak entry is removed on lookup whether or not its bitmap survives.
     */
    @Override
    public synchronized Bitmap get(String key) {
        Bitmap bitmap = super.get(key);
        if (bitmap == null) {
            WeakReference<Bitmap> weakRef = weakReferences.get(key);
            if (weakRef != null) {
                bitmap = weakRef.get();
                weakReferences.remove(key);

                if (bitmap != null) {
                    if (bitmap.isRecycled()) {
                        bitmap = null;
                    } else {
                        put(key, bitmap);
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * 得到bitmap的大小--即字节大小
     */
    @Override
    protected int sizeOf(Bitmap value) {
        return value.getByteCount();
    }

    @Override
    protected void onEntryEvicted(String key, Bitmap value) {
        super.onEntryEvicted(key, value);
        weakReferences.put(key, new WeakReference<>(value));
    }
}
