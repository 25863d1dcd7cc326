/*
 * Reports a payment result to the fee web page by calling the JavaScript function named in
 * callbackName with true on success or false on error; the error code and message are not passed
 * on.
 */
package com.torbedor.cartoonreader.util;

import com.torbedor.login.fee.ZYPayListener;
import com.torbedor.login.open.config.ZYPlatformMedia;

class PayResultCallback implements ZYPayListener {
    final String callbackName;
    final DoCommandTask task;

    PayResultCallback(DoCommandTask task, String callbackName) {
        this.task = task;
        this.callbackName = callbackName;
    }

    @Override
    public void onSucceed(ZYPlatformMedia media) {
        // With an empty callbackName the URL becomes "javascript:(true)".
        String js = "javascript:" + callbackName + "(true)";
        task.feeJsInterface.webView.loadUrl(js);
    }

    @Override
    public void onError(ZYPlatformMedia media, String code, String error) {
        String js = "javascript:" + callbackName + "(false)";
        task.feeJsInterface.webView.loadUrl(js);
    }
}
