// Stands in for the host app's FragmentBase: a Fragment with loading, content and retry state views.
package com.torbedor.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragmentBase extends Fragment {
    private View stateLoading;
    private View stateRetry;

    protected void initStateView(FrameLayout container, int loadingLayoutId) {
        stateLoading = LayoutInflater.from(container.getContext()).inflate(loadingLayoutId, container, false);
        TextView retry = new TextView(container.getContext());
        retry.setText("加载失败，点击重试");
        retry.setGravity(Gravity.CENTER);
        retry.setBackgroundColor(Color.WHITE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateViewOnRetryClick();
            }
        });
        stateRetry = retry;
        container.addView(stateLoading, new FrameLayout.LayoutParams(-1, -1));
        container.addView(stateRetry, new FrameLayout.LayoutParams(-1, -1));
        showStateViewContent();
    }

    private void showState(View visible) {
        if (stateLoading == null) {
            return;
        }
        stateLoading.setVisibility(visible == stateLoading ? View.VISIBLE : View.GONE);
        stateRetry.setVisibility(visible == stateRetry ? View.VISIBLE : View.GONE);
    }

    protected void showStateViewLoading() {
        showState(stateLoading);
    }

    protected void showStateViewContent() {
        showState(null);
    }

    protected void showStateViewRetry() {
        showState(stateRetry);
    }

    public void stateViewOnRetryClick() {
        showStateViewLoading();
    }
}
