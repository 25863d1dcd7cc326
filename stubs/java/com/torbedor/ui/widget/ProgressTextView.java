// Stands in for the host app's ProgressTextView: a button-like TextView on a rounded background with a progress fill.
package com.torbedor.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProgressTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final ColorStateList textColors;
    private int bgColor;
    private int progressColor;
    private int progressTextColor;
    private int radius;
    private boolean installShowFullStyle;
    private float progress;

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColors = getTextColors();
        progressTextColor = getCurrentTextColor();
    }

    public void setBgColor(int color) {
        bgColor = color;
        update();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        update();
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
        update();
    }

    public void setRadius(int px) {
        radius = px;
        update();
    }

    /** With the full style, an idle (0) or finished (1) state shows the bar fully filled. */
    public void setInstallShowFullStyle(boolean full) {
        installShowFullStyle = full;
        update();
    }

    public void setProgress(float value) {
        progress = Math.max(0, Math.min(1, value));
        update();
    }

    private float filled() {
        return installShowFullStyle && (progress <= 0 || progress >= 1) ? 1 : progress;
    }

    private void update() {
        if (filled() > 0) {
            setTextColor(progressTextColor);
        } else {
            setTextColor(textColors);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float fillWidth = getWidth() * filled();
        if (fillWidth > 0) {
            canvas.save();
            canvas.clipRect(0, 0, fillWidth, getHeight());
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
