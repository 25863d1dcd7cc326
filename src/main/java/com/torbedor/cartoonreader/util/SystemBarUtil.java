/*
 * Configures status bar and navigation bar appearance for an activity. On KitKat and later, tinted
 * bars come from a SystemBarTintManager created after the window has been made translucent. The
 * get methods return that manager, or null below KitKat or on any error, and callers pass it back
 * to setSystemBarTheme and setSystemBarEnabled. Full screen and navigation visibility are set
 * through the decor view's system UI flags, keeping any light status bar flag that is already set.
 */
package com.torbedor.cartoonreader.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.ui.SystemBarTintManager;

/**
 * 该类负责设置改变状态栏、导航栏颜色
 */
public class SystemBarUtil {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setImmersiveFlag(boolean on, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        win.setAttributes(winParams);
    }


    /**
     * Builds the full flag set from scratch, so any flag not added here is cleared when it is
     * applied. When hidden, the navigation and status bars are hidden in sticky immersive mode.
     * When visible, the bars show while content still lays out behind them, and isDelFocusable
     * additionally forces the window out of full screen.
     */
    public static void setNavVisibility(boolean visible, Activity activity, boolean isDelFocusable) {
        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        if (!visible) {
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newVis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            if (isDelFocusable) {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }

            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        // From M onward, the light status bar bit is carried over from the current flags so that
        // rebuilding them does not change the colour of the status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int value = activity.getWindow().getDecorView().getSystemUiVisibility();
            if ((value & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                newVis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(newVis);
    }

    /**
     * Does nothing below Lollipop, where Window has no navigation bar colour setter.
     */
    public static void setNavigationBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
    }

    // KITKAT以上用SystemBarTintManager管理
    public static SystemBarTintManager getReadColorSystemBar(Activity activity) {
        // Turns status bar tint on to set the theme colour, then turns it off again, leaving
        // setSystemBarEnabled to switch it on later. Any Throwable during setup makes the method
        // return null.
        SystemBarTintManager tintManager = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setImmersiveFlag(true, activity);
                tintManager = new SystemBarTintManager(activity);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setStatusBarTintColor(ThemeUtil.getStatusBarTintColor());
                tintManager.setStatusBarTintEnabled(false);
            }
        } catch (Throwable e) {
            tintManager = null;
        }

        return tintManager;
    }

    // KITKAT以上用SystemBarTintManager管理
    public static SystemBarTintManager getSystemBar(Activity activity, boolean defConfigColor) {
        SystemBarTintManager tintManager = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setImmersiveFlag(true, activity);
                tintManager = new SystemBarTintManager(activity);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);

                // A customBgColor of 0 means no custom colour, so the read_menu_bg colour resource
                // is used instead; setSystemBarTheme applies the same rule.
                if (defConfigColor && ThemeUtil.customBgColor != 0) {
                    tintManager.setStatusBarTintColor(ThemeUtil.customBgColor);
                } else {
                    tintManager.setStatusBarTintResource(R.color.read_menu_bg);
                }
                tintManager.setStatusBarTintEnabled(false);
            }
        } catch (Throwable e) {
            tintManager = null;
        }
        return tintManager;
    }

    public static void setSystemBarTheme(SystemBarTintManager tintManager) {
        if (tintManager != null) {
            if (ThemeUtil.customBgColor == 0) {
                tintManager.setStatusBarTintResource(R.color.read_menu_bg);
            } else {
                tintManager.setStatusBarTintColor(ThemeUtil.customBgColor);
            }
        }
    }

    /**
     * Sets night mode before toggling the status bar tint. A null manager does nothing, and errors
     * thrown by the manager are swallowed.
     */
    public static void setSystemBarEnabled(SystemBarTintManager tb, boolean enable, boolean isNight) {
        if (tb != null) {
            try {
                tb.setIsEnableNight(isNight);
                tb.setStatusBarTintEnabled(enable);
            } catch (Throwable e) {
            }
        }
    }

    public static void setSystemBarNoFull(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImmersiveFlag(false, activity);
        }
    }

    public static void openNavigationBar(Activity activity) {
        setNavVisibility(true, activity, true);
    }

    /**
     * Clears every system UI flag, including the light status bar bit that setNavVisibility
     * preserves.
     */
    public static void closeImmersive(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    /**
     * Hides the bars in sticky immersive mode; the true flag passed along only matters in the
     * visible branch of setNavVisibility.
     */
    public static void closeNavigationBar(Activity activity) {
        setNavVisibility(false, activity, true);
    }
}
