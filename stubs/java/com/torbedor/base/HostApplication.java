// Stands in for the host app's Application (the manifest names it): hands its context to APP, tracks activities and
// tells the reader of each network change (message 910026).
package com.torbedor.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.utils.ActivityStack;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        APP.init(this);
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CommonUtil.sendMessage(910026, null);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
