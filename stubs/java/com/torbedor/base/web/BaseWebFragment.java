// Stands in for the host app's BaseWebFragment: a fragment showing a BaseWebView that loads the "url" argument.
package com.torbedor.base.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.base.FragmentBase;

public class BaseWebFragment extends FragmentBase {
    protected BaseWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new BaseWebView(requireContext());
        addJavascriptInterface();
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    protected void addJavascriptInterface() {
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
