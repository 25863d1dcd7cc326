/*
 * A centered TextView that paints a rounded-rectangle chip behind its text. Each setter stores one
 * style value and invalidates the view. onDraw reads those values to fill or outline a rectangle
 * inset by the border padding, and only then lets TextView draw the text over it. The outline is 1
 * dp wide.
 */
package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.cartoonreader.util.CommonUtil;

/**
 * A flip-mode chip of the reader menu: filled with its color when selected, outlined otherwise.
 */
public class FlipModeButton extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int type;
    private boolean isSelect;
    private int color;
    private int borderPadding;

    public FlipModeButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The stroke width affects only the outlined, unselected style.
        paint.setStrokeWidth(CommonUtil.dipToPixel2(context, 1));
    }

    /**
     * Type 4 draws a pill; other types round the corners by the border padding.
     */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setBorderPadding(int borderPadding) {
        this.borderPadding = borderPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        paint.setStyle(isSelect ? Paint.Style.FILL : Paint.Style.STROKE);
        rect.set(borderPadding, borderPadding, getWidth() - borderPadding, getHeight() - borderPadding);
        // For a 100 x 40 view with padding 4 the rectangle is 92 x 32, so type 4 uses radius 16
        // for fully round ends and every other type uses radius 4.
        float radius = type == 4 ? rect.height() / 2 : borderPadding;
        canvas.drawRoundRect(rect, radius, radius, paint);
        // super runs last, so the text lies on top of the chip.
        super.onDraw(canvas);
    }
}
