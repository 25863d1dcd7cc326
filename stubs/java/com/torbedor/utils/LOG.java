// Stands in for the host app's LOG: writes to android.util.Log.
package com.torbedor.utils;

import android.util.Log;

public final class LOG {
    private LOG() {
    }

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(Throwable tr) {
        Log.e("LOG", String.valueOf(tr.getMessage()), tr);
    }
}
