// Stands in for the host app's APP: static access to the application, its resources and the current activity.
package com.torbedor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.torbedor.utils.HandlerUtil;

import java.lang.ref.WeakReference;

public final class APP {
    private static Context sContext;
    private static WeakReference<Activity> sCurrActivity = new WeakReference<>(null);

    private APP() {
    }

    static void init(Context app) {
        sContext = app;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Activity getCurrActivity() {
        return sCurrActivity.get();
    }

    public static void setCurrActivity(Activity activity) {
        sCurrActivity = new WeakReference<>(activity);
    }

    public static Handler getCurrHandler() {
        return HandlerUtil.getCurrHandler();
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }
}
