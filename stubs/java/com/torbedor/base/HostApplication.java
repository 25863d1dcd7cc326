// Stands in for the host app's Application (the manifest names it): hands its context to APP and tracks activities.
package com.torbedor.base;

import android.app.Application;

import com.torbedor.utils.ActivityStack;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        APP.init(this);
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
    }
}
