// Stands in for the host app's H5Activity: a plain activity showing a web page, optionally under a title bar.
package com.torbedor.base.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

public class H5Activity extends Activity {
    private BaseWebView webView;

    public static void startToH5(Activity activity, String url, String title, boolean showTitle, String params) {
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showTitle", showTitle);
        intent.putExtra("params", params);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (intent.getBooleanExtra("showTitle", false)) {
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView, new LinearLayout.LayoutParams(-1, (int) (48 * getResources().getDisplayMetrics().density)));
        }
        webView = new BaseWebView(this);
        root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        String url = intent.getStringExtra("url");
        String params = intent.getStringExtra("params");
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, params.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
