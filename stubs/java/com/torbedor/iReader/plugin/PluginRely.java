// Stands in for the host app's plug-in router (iReader PluginRely): display width, and opening a plug-in page.
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torbedor.base.APP;

import java.util.HashMap;
import java.util.Map;

public final class PluginRely {
    /** Fragment simple names that a "plugin://<plugin>/<name>" address can name, and their classes. */
    private static final Map<String, String> FRAGMENTS = new HashMap<>();

    static {
        FRAGMENTS.put("PushBookFragment", "com.torbedor.cartoonreader.pushbook.PushBookFragment");
    }

    private PluginRely() {
    }

    public static int getDisplayWidth() {
        return APP.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static void startActivityOrFragment(Activity activity, String url, Bundle args) {
        String fragment = FRAGMENTS.get(Uri.parse(url).getLastPathSegment());
        if (fragment == null) {
            throw new IllegalArgumentException("no plug-in page at " + url);
        }
        Context context = activity != null ? activity : APP.getAppContext();
        Intent intent = new Intent(context, PluginFragmentActivity.class);
        intent.putExtra(PluginFragmentActivity.EXTRA_FRAGMENT, fragment);
        intent.putExtra(PluginFragmentActivity.EXTRA_ARGS, args);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
