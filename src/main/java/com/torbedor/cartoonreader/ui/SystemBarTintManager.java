package com.torbedor.cartoonreader.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the area behind a translucent status bar (and a translucent navigation bar, if the window
 * has one) with plain views added to the decor view. At night the tint is darkened.
 */
public class SystemBarTintManager {
    private final View statusBarView;
    private final View navigationBarView;

    public SystemBarTintManager(Activity activity) {
        statusBarView = addTintView(activity, "status_bar_height", Gravity.TOP);
        boolean navTranslucent = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        navigationBarView = navTranslucent ? addTintView(activity, "navigation_bar_height", Gravity.BOTTOM) : null;
    }

    /**
     * A manager made again for the same activity reuses the tint view already in the decor.
     */
    private static View addTintView(Activity activity, String heightName, int gravity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View view = decor.findViewWithTag(heightName);
        if (view == null) {
            Resources res = activity.getResources();
            int id = res.getIdentifier(heightName, "dimen", "android");
            view = new View(activity);
            view.setTag(heightName);
            view.setBackgroundColor(0x99000000);
            view.setVisibility(View.GONE);
            decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, id > 0 ? res.getDimensionPixelSize(id) : 0, gravity));
        }
        return view;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (navigationBarView != null) {
            navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintColor(int color) {
        statusBarView.setBackgroundColor(color);
    }

    public void setStatusBarTintResource(int resId) {
        statusBarView.setBackgroundResource(resId);
    }

    public void setIsEnableNight(boolean night) {
        statusBarView.setForeground(night ? new ColorDrawable(0x80000000) : null);
    }
}
