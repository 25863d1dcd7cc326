// Stands in for the host app's NetwarnConfirm: whether the user has agreed to the privacy dialog (stored; agreed unless set otherwise).
package com.torbedor.utils;

import com.torbedor.utils.db.SPHelper;

public final class NetwarnConfirm {
    private static final String KEY = "privacy_dialog_agreed";

    private NetwarnConfirm() {
    }

    public static boolean isAgreePrivacyDialog() {
        return SPHelper.getInstance().getBoolean(KEY, true);
    }

    public static void setAgreePrivacyDialog(boolean agreed) {
        SPHelper.getInstance().setBoolean(KEY, agreed);
    }
}
