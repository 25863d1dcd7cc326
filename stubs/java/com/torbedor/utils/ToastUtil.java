// Stands in for the host app's ToastUtil: shows toasts from any thread, on the main thread.
package com.torbedor.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.torbedor.base.APP;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void showShort(String msg) {
        show(msg, false);
    }

    public static void showShort(int resId) {
        show(APP.getString(resId), false);
    }

    public static void centerShow(String msg) {
        show(msg, true);
    }

    private static void show(final String msg, final boolean center) {
        HandlerUtil.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(APP.getAppContext(), msg, Toast.LENGTH_SHORT);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }
}
