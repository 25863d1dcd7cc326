// Stands in for the host app's AbsWindow: a view laid over the activity, opened and closed with its listeners.
package com.torbedor.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsWindow extends FrameLayout {
    private ListenerWindow listenerWindow;
    private ListenerWindowStatus listenerWindowStatus;
    private boolean animationEnd = true;
    private boolean closed;

    public AbsWindow(Context context) {
        super(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void build(int windowId) {
        setId(windowId);
    }

    public void onOpen() {
        if (listenerWindow != null) {
            listenerWindow.onOpen(getId(), this);
        }
    }

    public void close() {
        closeWithoutAnimation();
    }

    /** Reports that a close animation has started; closeWithoutAnimation reports the end. */
    protected void reportCloseStart() {
        animationEnd = false;
        if (listenerWindow != null) {
            listenerWindow.onClose(getId(), this);
        }
    }

    public void closeWithoutAnimation() {
        if (closed) {
            return;
        }
        closed = true;
        animationEnd = true;
        if (listenerWindow != null) {
            listenerWindow.onClose(getId(), this);
        }
    }

    protected boolean isClosed() {
        return closed;
    }

    public boolean isAnimationEnd() {
        return animationEnd;
    }

    public void setListenerWindow(ListenerWindow listener) {
        listenerWindow = listener;
    }

    public ListenerWindowStatus getListenerWindowStatus() {
        return listenerWindowStatus;
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        listenerWindowStatus = listener;
    }

    public ListenerWindowStatusCompat getListenerWindowStatusCompat() {
        return listenerWindowStatus instanceof ListenerWindowStatusCompat ? (ListenerWindowStatusCompat) listenerWindowStatus : null;
    }

    public void resetByMultiWindow(boolean inMultiWindow) {
    }

    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        resetByMultiWindow(inMultiWindow);
    }
}
