/*
 * In night mode, lays a half-transparent black mask over this layout's children. The mask is
 * clipped to a shape whose two left corners are rounded by 200dp in pixels and whose right corners
 * stay square. Night mode is read from the shared read config on every draw, so a mode change
 * shows only after the view redraws.
 */
package com.torbedor.cartoonreader.view.night;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.cartoonreader.config.ReadConfigHolder;
import com.torbedor.cartoonreader.util.CommonUtil;

public class NightAddShelfLayout extends LinearLayout {

    private Paint paint;
    private float[] radii;
    private RectF bounds;
    private int cornerRadius = CommonUtil.dipToPixel2(200);

    public NightAddShelfLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightAddShelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightAddShelfLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);                   //抗锯齿
        paint.setFilterBitmap(true);//设置过滤
        // 255 * 0.5 = 127.5 rounds to 128; the color channels of 0 are all 0, so the mask is 50%
        // black.
        int alpha = Math.round(255 * 0.5f);
        int r = Color.red(0);
        int g = Color.green(0);
        int b = Color.blue(0);
        paint.setColor(Color.argb(alpha, r, g, b));//遮罩层：设置颜色


        bounds = new RectF();
        // Radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the left corners are rounded.
        radii = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};   //  四个圆角
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the mask ends up on top of them.
        super.dispatchDraw(canvas);

        if (ReadConfigHolder.getInstance().getReadConfig().nightMode) {
            // Bounds are refreshed from the current size on each draw, so a resize is picked up.
            bounds.set(0, 0, getWidth(), getHeight());
            Path path = new Path();

            path.addRoundRect(bounds, radii, Path.Direction.CW);

            canvas.drawPath(path, paint);
        }
    }
}
