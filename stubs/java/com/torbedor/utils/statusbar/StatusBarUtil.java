// Stands in for the host app's StatusBarUtil: status bar colour, transparency and icon mode.
package com.torbedor.utils.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarUtil {
    /** 0 unknown, 1 no transparent bar, 2 transparent bar with light icons only, 3 icons can also turn dark. */
    public static int mCurrentStatusBarType;

    private StatusBarUtil() {
    }

    public static void setStatusBarMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCurrentStatusBarType = 3;
            setStatusBarLightMode(activity.getWindow(), dark);
        } else {
            mCurrentStatusBarType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 2 : 1;
        }
    }

    /** Lays the content under a status bar of the given colour; extraUiFlags are added to the system UI flags. */
    public static void initBaseStatusBar(Activity activity, int extraUiFlags, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | extraUiFlags);
    }

    /** A dark veil behind light status-bar icons, needed when the icons cannot turn dark. */
    public static int getStatusBarCoverColor() {
        return needDrawStatusBarCover() ? 0x33000000 : Color.TRANSPARENT;
    }

    public static boolean needDrawStatusBarCover() {
        return mCurrentStatusBarType == 2;
    }

    public static void setStatusBarLightMode(Window window, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
