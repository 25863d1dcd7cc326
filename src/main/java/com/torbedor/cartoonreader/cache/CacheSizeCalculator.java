/*
 * Picks a memory cache size in bytes as the smaller of a screen-based size and a tier set by the
 * app's memory class. The Builder supplies the number of screens and multipliers checked to lie in
 * range. build runs the whole calculation once, in the constructor.
 */
package com.torbedor.cartoonreader.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

public final class CacheSizeCalculator {
    private final int mCacheSize;

    CacheSizeCalculator(Context context, ActivityManager activityManager, float memoryCacheScreens,
                        float maxSizeMultiplier, float lowMemoryMaxSizeMultiplier) {
        int tierSize = computeCacheSize(activityManager);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Assumes 4 bytes per pixel. Example: 1080x1920 with one screen gives 8,294,400 bytes.
        // With a 192 MB memory class the tier is 2,097,152 bytes, so that smaller value is chosen.
        int screenSize = Math.round(displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * memoryCacheScreens);

        if (screenSize <= tierSize) {
            mCacheSize = screenSize;
        } else {
            mCacheSize = tierSize;
        }
    }

    /**
     * Converts the memory class from megabytes to bytes and maps it to a tier: under 64 MB gives
     * 512 KB, under 128 MB gives 1 MB, under 256 MB gives 2 MB, and anything larger gives 3 MB.
     */
    private int computeCacheSize(ActivityManager activityManager) {
        int memoryClass = 1024 * 1024 * Math.min(activityManager.getMemoryClass(), Integer.MAX_VALUE);

        if (memoryClass < 1024 * 1024 * 64) {
            return 1024 * 512;
        }
        if (memoryClass < 1024 * 1024 * 128) {
            return 1024 * 1024;
        }
        if (memoryClass < 1024 * 1024 * 256) {
            return 2048 * 1024;
        }
        return 3072 * 1024;
    }

    public int getMemoryCacheSize() {
        return mCacheSize;
    }

    public static final class Builder {

        private final Context mContext;
        private final ActivityManager mActivityManager;
        private float mMemoryCacheScreens = 1;
        private float mMaxSizeMultiplier = 0.4f;
        private float mLowMemoryMaxSizeMultiplier = 0.33f;

        /**
         * Defaults are one screen and multipliers of 0.4 and 0.33.
         */
        public Builder(Context context) {
            mContext = context;
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        public CacheSizeCalculator build() {
            return new CacheSizeCalculator(mContext, mActivityManager, mMemoryCacheScreens, mMaxSizeMultiplier,
                    mLowMemoryMaxSizeMultiplier);
        }

        /**
         * Both multiplier setters accept values from 0 to 1 inclusive and throw for anything
         * outside that range.
         */
        public Builder setLowMemoryMaxSizeMultiplier(float lowMemoryMaxSizeMultiplier) {
            if (lowMemoryMaxSizeMultiplier < 0 || lowMemoryMaxSizeMultiplier > 1) {
                throw new IllegalArgumentException("maxSizeMultiplier 必须在0到1之间");
            }
            mLowMemoryMaxSizeMultiplier = lowMemoryMaxSizeMultiplier;
            return this;
        }

        public Builder setMaxSizeMultiplier(float maxSizeMultiplier) {
            if (maxSizeMultiplier < 0 || maxSizeMultiplier > 1) {
                throw new IllegalArgumentException("maxSizeMultiplier 必须在0到1之间");
            }
            mMaxSizeMultiplier = maxSizeMultiplier;
            return this;
        }

        /**
         * Rejects only negative values. A value of 0 makes the screen-based size 0, which then
         * wins the minimum.
         */
        public Builder setMemoryCacheScreens(float memoryCacheScreens) {
            if (memoryCacheScreens < 0) {
                throw new IllegalArgumentException("memoryCacheScreens 必须大于0");
            }
            mMemoryCacheScreens = memoryCacheScreens;
            return this;
        }
    }
}
