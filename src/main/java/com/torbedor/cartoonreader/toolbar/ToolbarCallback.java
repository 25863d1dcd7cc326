/*
 * Callbacks a host implements to build a toolbar and handle navigation and menu clicks.
 */
package com.torbedor.cartoonreader.toolbar;

import android.view.MenuItem;
import android.view.View;

public interface ToolbarCallback {

    public void assembleToolbar();

    public void onNavigationClick(View v);

    public boolean onToolMenuItemClick(MenuItem item);

}
