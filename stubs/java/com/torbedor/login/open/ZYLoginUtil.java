// Stands in for the host sign-in SDK: one local account, named by the system property cartoonreader.user.
package com.torbedor.login.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYPlatformMedia;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ZYLoginUtil {

    public static String getUserName() {
        return System.getProperty("cartoonreader.user", "reader01");
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserName());
    }

    public static String getUserNameKey() {
        return derive("key");
    }

    public static String getVisitorId() {
        return derive("visitor");
    }

    public static String getZYsid() {
        return derive("sid");
    }

    public static String getZYeid() {
        return derive("eid");
    }

    /** Signs in the local account: onStart, then onSucceed, or onError when no account is named. */
    public static void login(Activity activity, ZYAuthorListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(ZYPlatformMedia.LOCAL);
            if (isLogin()) {
                listener.onSucceed(ZYPlatformMedia.LOCAL, 0, new ZYUserInfo(getUserName()));
            } else {
                listener.onError(ZYPlatformMedia.LOCAL, -1, new IllegalStateException("no local account"));
            }
        });
    }

    private static String derive(String kind) {
        byte[] seed = (kind + ":" + getUserName()).getBytes(StandardCharsets.UTF_8);
        return UUID.nameUUIDFromBytes(seed).toString().replace("-", "");
    }
}
