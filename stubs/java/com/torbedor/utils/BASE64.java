// Stands in for the host app's BASE64 helper.
package com.torbedor.utils;

import android.util.Base64;

public final class BASE64 {
    private BASE64() {
    }

    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
