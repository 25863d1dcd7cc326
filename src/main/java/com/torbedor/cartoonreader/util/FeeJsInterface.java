/*
 * Serves as the bridge object for the fee web page. Its one JavaScript method receives a JSON
 * command and posts it as a DoCommandTask, which does the work. It holds the unlock manager, web
 * view and fee data that tasks and callbacks read.
 */
package com.torbedor.cartoonreader.util;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torbedor.base.web.BaseWebView;
import com.torbedor.base.web.IJavascriptAction;
import com.torbedor.cartoonreader.bean.CartoonParserFee;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;

class FeeJsInterface implements IJavascriptAction {

    final ChapterUnlockManager chapterUnlockManager;
    final BaseWebView webView;
    final CartoonParserFee fee;

    FeeJsInterface(ChapterUnlockManager chapterUnlockManager, BaseWebView webView, CartoonParserFee fee) {
        this.chapterUnlockManager = chapterUnlockManager;
        this.webView = webView;
        this.fee = fee;
    }

    @JavascriptInterface
    public void do_command(String command) {
        LOG.E("FeeUtils", "FeeJavascriptInterface # do_command() : " + command);

        if (TextUtils.isEmpty(command)) {
            return;
        }
        // JavascriptInterface methods run on a WebView background thread, so the command is handed
        // to the handler instead of running here.
        HandlerUtil.getCurrHandler().post(new DoCommandTask(this, command));
    }
}
