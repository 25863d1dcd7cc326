package com.torbedor.cartoonreader.util;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the reader draw into the display cutout on its short edges (API 28+).
 */
public class DisplayCutoutUtil {
    /**
     * True once the cutout mode was set.
     */
    public static boolean cutoutEnabled;

    public static void setDisplayCutoutShortEdges(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            cutoutEnabled = true;
        }
    }
}
