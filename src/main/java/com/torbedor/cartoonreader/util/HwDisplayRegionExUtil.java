/*
 * Queries a vendor display-region class through reflection and caches the results per area code.
 * measureDisplayRegion must run first: it loads the class, obtains a region object from the window
 * insets, then fills one map with safe-inset rects and another with lists of unusable rects. The
 * getters only read those maps and return null when nothing matching was cached. Keys are the
 * integers passed to the reflected methods and are read back through enum ordinals, so enum order
 * must match those codes.
 */
package com.torbedor.cartoonreader.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;

import com.torbedor.utils.LOG;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 华为刘海屏sdk尺寸工具类，通过反射调用 HwDisplayRegionEx
 */
public final class HwDisplayRegionExUtil {

    /**
     * 显示区域类型
     */
    public enum DisplayAreaType {
        /**
         * 所有的缺口区域和圆角区域集合
         */
        DISPLAY_AREA_TYPE_UNION,
        /**
         * 圆角区域集合
         */
        DISPLAY_AREA_TYPE_ROUND_CORNER,
        /**
         * 侧边缺口区域集合
         */
        DISPLAY_AREA_TYPE_SIDE,
        /**
         * 中间缺口区域集合
         */
        DISPLAY_AREA_TYPE_CUTOUT
    }

    /**
     * 不可用区域类型
     */
    public enum DisplayRegionType {
        /**
         * 左上区域
         */
        LEFT_TOP,
        /**
         * 右上区域
         */
        LEFT_RIGHT,
        /**
         * 左下区域
         */
        RIGHT_BOTTOM,
        /**
         * 右下区域
         */
        LEFT_BOTTOM
    }

    /**
     * Bounds are never loaded for code 0, so DISPLAY_AREA_TYPE_UNION always yields null from
     * getNotSafeRegionRect.
     */
    private Map<Integer, List<Rect>> mBoundsMap;
    private Map<Integer, Rect> mSafeInsetsMap;

    /**
     * The class is loaded once and reused, while the region instance is replaced on every
     * measurement.
     */
    private Class mRegionExClass;
    private Object mRegionExInstance;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization handles concurrent first calls.
     */
    private static class InstanceHolder {
        private static HwDisplayRegionExUtil instance = new HwDisplayRegionExUtil();
    }

    public static HwDisplayRegionExUtil getInstance() {
        return InstanceHolder.instance;
    }

    private HwDisplayRegionExUtil() {
        mSafeInsetsMap = new HashMap<>();
        mBoundsMap = new HashMap<>();
    }

    /**
     * 获取不可用显示区域。
     * 返回 areaType 下序号为 regionType.ordinal() 的无法显示的区域。
     *
     * @param areaType   非法缺口区域或 类型
     * @param regionType 位置区域
     */
    public Rect getNotSafeRegionRect(DisplayAreaType areaType, DisplayRegionType regionType) {
        if (areaType == null || regionType == null || mBoundsMap == null || mBoundsMap.isEmpty())
            return null;

        // For example, DISPLAY_AREA_TYPE_SIDE with RIGHT_BOTTOM reads index 2 of the list under
        // key 2, and gets null if that list holds two rects or fewer.
        int areaKey = areaType.ordinal();
        int regionKey = regionType.ordinal();

        if (!mBoundsMap.containsKey(areaKey))
            return null;

        List<Rect> rectList = mBoundsMap.get(areaKey);
        if (rectList == null || rectList.isEmpty() || rectList.size() <= regionKey)
            return null;

        return rectList.get(regionKey);
    }

    /**
     * 获取安全区域
     */
    public Rect getSafeRegionRect(DisplayAreaType areaType) {
        if (areaType == null || mSafeInsetsMap == null || mSafeInsetsMap.isEmpty())
            return null;

        int areaKey = areaType.ordinal();
        if (!mSafeInsetsMap.containsKey(areaKey))
            return null;

        return mSafeInsetsMap.get(areaKey);
    }

    /**
     * 测量刘海屏尺寸
     *
     * @param insets 窗口的 insets
     */
    public void measureDisplayRegion(WindowInsets insets) {
        // WindowInsets exists from API 20, so on older devices nothing is measured and the maps
        // stay empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                if (mRegionExClass == null) {
                    mRegionExClass = Class.forName("com.huawei.android.view.HwDisplayRegionEx");
                }
                Method getDisplayRegion = mRegionExClass.getMethod("getDisplayRegion", WindowInsets.class);
                // The method is invoked with the class object in the receiver position. Any
                // failure is only logged, and loading below still runs whenever the class itself
                // was found.
                mRegionExInstance = getDisplayRegion.invoke(mRegionExClass, insets);
            } catch (Exception e) {
                LOG.e(e);
            }
            if (mRegionExClass == null) return;

            // safeInsets
            for (int i = 0; i <= 3; i++) {
                loadSafeInsets(i);
            }
            // bounds
            for (int i = 1; i <= 3; i++) {
                loadBounds(i);
            }
        }
    }

    /**
     * Each code is fetched and stored on its own, so one failing code leaves the others cached; a
     * null result is stored as is.
     */
    private void loadSafeInsets(int areaType) {
        try {
            Class[] safeParamTypes = new Class[]{int.class};
            Rect safeInsetsRect = (Rect) mRegionExClass.getMethod("getSafeInsets", safeParamTypes).invoke(mRegionExInstance, areaType);
            mSafeInsetsMap.put(areaType, safeInsetsRect);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadBounds(int areaType) {
        try {
            Class[] boundsParamTypes = new Class[]{int.class};
            List<Rect> list = (List<Rect>) mRegionExClass.getMethod("getBounds", boundsParamTypes).invoke(mRegionExInstance, areaType);
            // Null or empty lists are not stored, so any earlier entry for that code stays in
            // place.
            if (list == null || list.isEmpty()) return;
            mBoundsMap.put(areaType, list);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
