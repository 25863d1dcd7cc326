// Stands in for the host app's ContextUtils: the application context.
package com.torbedor.utils;

import android.content.Context;

import com.torbedor.base.APP;

public final class ContextUtils {
    private ContextUtils() {
    }

    public static Context getContext() {
        return APP.getAppContext();
    }
}
