package com.torbedor.cartoonreader.toolbar;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torbedor.cartoonreader.R;

/**
 * Finds the ZYToolbar of an activity's content view (the common_topbar_layout include) and
 * connects its navigation and menu clicks to the screen's ToolbarCallback.
 */
public class ToolbarCreator {
    private ZYToolbar toolbar;
    private ToolbarCallback callback;

    /**
     * Returns null when the content view holds no toolbar.
     */
    public ZYToolbar createActivityToolbar(Activity host, final ToolbarCallback cb) {
        View view = host.findViewById(R.id.toolbar_layout_id);
        if (!(view instanceof ZYToolbar)) {
            return null;
        }
        toolbar = (ZYToolbar) view;
        callback = cb;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onNavigationClick(v);
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return cb.onToolMenuItemClick(item);
            }
        });
        return toolbar;
    }

    /**
     * assembleToolbar runs here, after the host has stored the toolbar that createActivityToolbar
     * returned.
     */
    public void initToolbar(boolean immersive) {
        toolbar.setImmersive(immersive);
        callback.assembleToolbar();
    }
}
