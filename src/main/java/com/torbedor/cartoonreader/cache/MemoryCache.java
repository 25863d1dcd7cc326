/*
 * Contract for a bitmap memory cache keyed by string, with full clearing and trimming by level.
 */
package com.torbedor.cartoonreader.cache;

import android.graphics.Bitmap;

public interface MemoryCache {
    Bitmap get(String keyhash);

    Bitmap put(String keyhash, Bitmap bitmap);

    Bitmap remove(String keyhash);

    void clearMemory();

    void trimMemory(int level);
}
