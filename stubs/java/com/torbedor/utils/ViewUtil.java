// Stands in for the host app's ViewUtil: shows or hides views.
package com.torbedor.utils;

import android.view.View;

public final class ViewUtil {
    private ViewUtil() {
    }

    public static void showView(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void goneView(View... views) {
        setVisibility(View.GONE, views);
    }

    private static void setVisibility(int visibility, View[] views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }
}
