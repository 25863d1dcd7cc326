// Stands in for the host app's STR string helper.
package com.torbedor.utils;

public final class STR {
    private STR() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyNull(String s) {
        return isEmpty(s) || "null".equalsIgnoreCase(s);
    }

    public static String getBookNameNoQuotation(String name) {
        return name == null ? null : name.replaceAll("[《》\"“”]", "");
    }
}
