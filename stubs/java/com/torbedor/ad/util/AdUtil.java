// Stands in for the host ad plug-in's switch lookup: every named position is on.
package com.torbedor.ad.util;

import android.text.TextUtils;

import com.torbedor.ad.proxy.AdProxy;

public class AdUtil {

    public static boolean isSwitchAd(AdProxy proxy, String pos) {
        return proxy != null && !TextUtils.isEmpty(pos);
    }
}
