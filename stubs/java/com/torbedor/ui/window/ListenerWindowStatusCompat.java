// Stands in for the host app's window status listener that also hears when a close animation starts.
package com.torbedor.ui.window;

public interface ListenerWindowStatusCompat extends ListenerWindowStatus {
    void onStartClose(int windowId);
}
