// Stands in for the host sign-in SDK's login callback.
package com.torbedor.login.open.callback;

import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.config.ZYPlatformMedia;

public interface ZYAuthorListener {
    void onStart(ZYPlatformMedia media);

    void onCancel(ZYPlatformMedia media);

    void onError(ZYPlatformMedia media, int code, Throwable err);

    void onSucceed(ZYPlatformMedia media, int type, ZYUserInfo info);
}
