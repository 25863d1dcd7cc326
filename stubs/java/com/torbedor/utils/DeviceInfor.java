// Stands in for the host app's DeviceInfor: device brand and display facts.
package com.torbedor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.torbedor.base.APP;

public final class DeviceInfor {
    public static String mBrand = Build.BRAND;

    private DeviceInfor() {
    }

    public static int DisplayWidth() {
        return DisplayWidth(APP.getAppContext());
    }

    public static int DisplayHeight() {
        return DisplayHeight(APP.getAppContext());
    }

    public static int DisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int DisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen resolution, as the cover service takes it. */
    public static String getLCDType() {
        return DisplayWidth() + "x" + DisplayHeight();
    }

    public static boolean hasNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static boolean isCanImmersive(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !activity.isInMultiWindowMode();
    }
}
