// Stands in for the host app's HandlerUtil: the main-thread handler.
package com.torbedor.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HandlerUtil() {
    }

    public static Handler getCurrHandler() {
        return MAIN;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
