// Stands in for the host billing SDK's payment callback.
package com.torbedor.login.fee;

import com.torbedor.login.open.config.ZYPlatformMedia;

public interface ZYPayListener {
    void onSucceed(ZYPlatformMedia media);

    void onError(ZYPlatformMedia media, String code, String msg);
}
