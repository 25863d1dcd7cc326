/*
 * Darkens its children with a black overlay while night mode is on, and can fade that overlay in
 * or out. startNightAnim runs a 200 ms ValueAnimator that writes shadowAlpha and posts redraws.
 * While the animating flag is set, dispatchDraw uses shadowAlpha instead of the config's night
 * mode. A token counter lets only the latest animation clear the flag. Separately, onAnimating
 * lets another animation stop child invalidations from travelling upward until it ends; then it
 * schedules a redraw of this view and its first child. setSwitch(false) turns the overlay off
 * entirely.
 */
package com.torbedor.cartoonreader.view.night;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.torbedor.cartoonreader.config.ReadConfigHolder;

public class NightShadowFrameLayout extends FrameLayout implements AnimatingListener, NightAnimatable {

    private Boolean lastNightMode = null;

    private boolean enabled;
    private Paint paint;
    private float shadowAlpha;
    private boolean targetNight = true;
    private boolean animating = false;
    /**
     * Each startNightAnim takes the next value; an animation keeps its own copy to tell whether it
     * is still the latest.
     */
    private int animationToken;
    private boolean suppressInvalidate = false;
    private ValueAnimator nightAnim;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // While animating, the overlay is drawn even if the config says day, so a fade-out can run
        // down to zero.
        if (enabled && (animating || ReadConfigHolder.getInstance().getReadConfig().nightMode)) {
            float argbValue = animating ? shadowAlpha : ReadConfigHolder.getInstance().getReadConfig().nightMode ? 1 : 0;
            // The darkest overlay has alpha 153 (255 * 0.6); for example, shadowAlpha 0.5 gives
            // round(76.5) = 77.
            int alpha = Math.round(255 * argbValue * 0.6f);
            int r = Color.red(0);
            int g = Color.green(0);
            int b = Color.blue(0);
            paint.setColor(Color.argb(alpha, r, g, b));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (lastNightMode != Boolean.valueOf(ReadConfigHolder.getInstance().getReadConfig().nightMode)) {
            lastNightMode = ReadConfigHolder.getInstance().getReadConfig().nightMode;
        }

    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Returning null stops a child's invalidation here, so it does not reach the parent while
        // suppression is on.
        if (suppressInvalidate) {
            return null;
        }
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void onAnimating(boolean isAnimating) {
        // When suppression ends, a redraw is posted for the next frame to show what was skipped.
        suppressInvalidate = isAnimating;
        if (!suppressInvalidate) {
            if (getChildCount() > 0) {
                ViewCompat.postInvalidateOnAnimation(getChildAt(0));
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    public void setSwitch(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public void startNightAnim(final boolean targetNight) {
        final int token = ++animationToken;
        animating = true;
        this.targetNight = targetNight;
        // Stops any view Animation on this layout; the ValueAnimator is handled separately below.
        clearAnimation();
        // A fade still running stops, so it no longer writes shadowAlpha.
        if (nightAnim != null) {
            nightAnim.cancel();
        }
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        nightAnim = anim;
        anim.setDuration(200);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() on the previous animator also delivers onAnimationEnd; the token check
                // keeps that stale callback from clearing animating for the newer fade.
                if (token == animationToken) {
                    animating = false;
                }
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Toward night the alpha rises 0→1, toward day it falls 1→0; for example, an
                // animated value of 0.25 gives 0.75 when leaving night.
                if (NightShadowFrameLayout.this.targetNight) {
                    shadowAlpha = (Float) valueAnimator.getAnimatedValue();
                } else {
                    shadowAlpha = 1 - (Float) valueAnimator.getAnimatedValue();
                }
                // Schedules dispatchDraw so the new shadowAlpha is painted.
                postInvalidate();
            }
        });
        anim.start();
    }

    public NightShadowFrameLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor ends here: the overlay starts enabled, at full strength and not animating.
     */
    private void init() {
        lastNightMode = null;
        enabled = true;

        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(Math.round(255 * 0.6f), Color.red(0), Color.green(0), Color.blue(0)));

        targetNight = true;
        shadowAlpha = 1;
        animating = false;
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

}
