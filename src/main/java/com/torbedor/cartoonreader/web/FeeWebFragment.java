/*
 * Web fragment that, after the base class registers its own JavaScript interfaces, also exposes an
 * IJavascriptAction to page scripts. The action is registered only if it is set, and a web view
 * exists, when addJavascriptInterface runs; a later setIJavascriptAction call does not register it
 * by itself.
 */
package com.torbedor.cartoonreader.web;

import android.annotation.SuppressLint;

import com.torbedor.base.web.BaseWebFragment;
import com.torbedor.base.web.BaseWebView;
import com.torbedor.base.web.IJavascriptAction;

public class FeeWebFragment extends BaseWebFragment {
    private IJavascriptAction javascriptAction;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void addJavascriptInterface() {
        super.addJavascriptInterface();

        BaseWebView webView = super.webView;
        if (webView != null && javascriptAction != null) {
            // Page scripts reach the object as TorbeDorJS.
            webView.addJavascriptInterface(javascriptAction, "TorbeDorJS");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setIJavascriptAction(IJavascriptAction javascriptAction) {
        this.javascriptAction = javascriptAction;
    }
}
