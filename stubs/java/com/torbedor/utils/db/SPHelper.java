// Stands in for the host app's SPHelper: its SharedPreferences.
package com.torbedor.utils.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.base.APP;

public final class SPHelper {
    private static final SPHelper INSTANCE = new SPHelper();

    private SPHelper() {
    }

    public static SPHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("host_settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
