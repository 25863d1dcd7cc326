package com.torbedor.cartoonreader.util;

import com.torbedor.cartoonreader.config.ReadConfig;

/**
 * Paddings that keep menus clear of the system bars.
 */
public class PaddingUtil {

    /**
     * The left system window inset that ActivityCartoon stores in ReadConfig.
     */
    public static int getLeftPadding() {
        return ReadConfig.windowInsetLeft;
    }
}
