// Stands in for the host billing SDK: every payment answers unpaid.
package com.torbedor.login.fee;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.login.open.config.ZYPlatformMedia;

import java.util.HashMap;

public class ZYPayUtil {
    public static void pay(Activity activity, String bookId, String chapterId, String from, String source, String page, ZYPayListener listener) {
        answer(listener);
    }

    public static void pay(Activity activity, HashMap<String, String> extra, ZYPayListener listener) {
        answer(listener);
    }

    private static void answer(ZYPayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(ZYPlatformMedia.LOCAL, "-1", "unpaid"));
    }
}
