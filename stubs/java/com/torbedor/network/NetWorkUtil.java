// Stands in for the host's network state helper, read live from ConnectivityManager.
package com.torbedor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torbedor.base.APP;

public class NetWorkUtil {

    /** -1 no network, 3 wifi (or ethernet), 0 mobile. */
    public static int getNetType() {
        return getNetType(APP.getAppContext());
    }

    public static int getNetType(Context context) {
        NetworkCapabilities caps = capabilities(context);
        if (caps == null) {
            return -1;
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? 3 : 0;
    }

    public static int getNetTypeImmediately(Context context) {
        return getNetType(context);
    }

    /** -1 none, 1 WIFI, 2 2G, 3 3G, 4 4G, 5 5G. */
    public static int getNetType2(Context context) {
        int type = getNetType(context);
        if (type != 0) {
            return type == 3 ? 1 : -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(cm.getActiveNetwork());
        switch (info == null ? 0 : info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return 4;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            default:
                return 2;
        }
    }

    public static boolean isNetworkConnected() {
        return getNetType() != -1;
    }

    private static NetworkCapabilities capabilities(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }
}
