// Stands in for the host app's ListenerWindow: told when a window opens and closes.
package com.torbedor.ui.window;

public interface ListenerWindow {
    void onOpen(int id, AbsWindow window);

    void onClose(int id, AbsWindow window);
}
