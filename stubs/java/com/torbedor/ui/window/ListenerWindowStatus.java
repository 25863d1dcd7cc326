// Stands in for the host app's ListenerWindowStatus: a window's opened and closed states.
package com.torbedor.ui.window;

public interface ListenerWindowStatus {
    void onOpened(int windowId);

    void onClosed(int windowId);
}
