/*
 * When the shared read config is in night mode, draws a 60% black overlay on top of this layout's
 * children. The overlay is a plain rectangle by default. After setRxRy gives it a nonzero radius,
 * it is a rounded rectangle.
 */
package com.torbedor.cartoonreader.view.night;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.cartoonreader.config.ReadConfigHolder;

public class NightShadowLinearLayout extends LinearLayout {
    private Boolean lastNightMode = null;

    private Paint paint;
    private RectF bounds;
    private float rx, ry;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (ReadConfigHolder.getInstance().getReadConfig().nightMode) {
            bounds.set(0, 0, getWidth(), getHeight());
            // With both radii at zero (the default) a plain rectangle is drawn; any nonzero value
            // rounds the corners, with rx as the horizontal radius and ry as the vertical one.
            if (rx == 0 && ry == 0) {
                canvas.drawRect(bounds, paint);
            } else {
                canvas.drawRoundRect(bounds, rx, ry, paint);
            }
        }
        if (lastNightMode != Boolean.valueOf(ReadConfigHolder.getInstance().getReadConfig().nightMode)) {
            lastNightMode = ReadConfigHolder.getInstance().getReadConfig().nightMode;
        }
    }

    /**
     * Radii are in pixels and take effect on the next draw; this method does not invalidate.
     */
    public void setRxRy(float rx, float ry) {
        this.rx = rx;
        this.ry = ry;
        if (paint != null) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

    }


    private void init() {
        lastNightMode = null;
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // 255 * 0.6 = 153 gives a 60% black overlay.
        paint.setColor(Color.argb(Math.round(255 * 0.6f), Color.red(0), Color.green(0), Color.blue(0)));
        bounds = new RectF();
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowLinearLayout(Context context) {
        super(context);
        init();
    }

}
