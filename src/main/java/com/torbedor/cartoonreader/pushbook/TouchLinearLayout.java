/*
 * LinearLayout that reports a tap only when the finger lifts close to where it went down. The down
 * position is stored, and on lift the movement on each axis is compared with the system touch
 * slop. The callback runs only if neither axis moved further. onTouchEvent returns true for every
 * event, so the layout receives the whole gesture once it gets the down event.
 */
package com.torbedor.cartoonreader.pushbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class TouchLinearLayout extends LinearLayout {

    public interface ClickListener {
        public void onClick();
    }

    private float downX;

    private float upX;

    private float downY;

    private float upY;

    private ClickListener clickCallback;

    public TouchLinearLayout(Context context) {
        super(context);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A move counts only above the slop on either axis, e.g. with a slop of 8 px, a 5 px sideways
     * and 9 px vertical lift counts as moved.
     */
    protected boolean isMoved() {
        int threshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(upX - downX) > threshold || Math.abs(upY - downY) > threshold;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                if (!isMoved() && clickCallback != null) {
                    clickCallback.onClick();
                }
                break;
        }
        // Returning true also claims move and cancel events, although only down and up are
        // handled.
        return true;
    }

    public void setClickCallback(ClickListener callback) {
        this.clickCallback = callback;
    }
}
