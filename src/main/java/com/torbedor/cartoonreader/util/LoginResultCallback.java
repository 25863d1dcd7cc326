/*
 * Receives the result of the login started by the Login command. Only success acts: it reloads the
 * fee web view with the shop URL from ChapterUnlockManager, and start, cancel and error do
 * nothing.
 */
package com.torbedor.cartoonreader.util;

import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYPlatformMedia;

class LoginResultCallback implements ZYAuthorListener {
    final DoCommandTask task;

    LoginResultCallback(DoCommandTask task) {
        this.task = task;
    }

    @Override
    public void onStart(ZYPlatformMedia media) {

    }

    @Override
    public void onCancel(ZYPlatformMedia media) {

    }

    @Override
    public void onError(ZYPlatformMedia media, int loginError, Throwable err) {

    }

    @Override
    public void onSucceed(ZYPlatformMedia media, int type, ZYUserInfo info) {
        task.feeJsInterface.webView.loadUrl(task.feeJsInterface.chapterUnlockManager.buildShopUrl());
    }
}
