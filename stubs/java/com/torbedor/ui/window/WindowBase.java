// Stands in for the host app's WindowBase: a window with a title bar on top and a bottom bar, which slide in and out.
package com.torbedor.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.torbedor.utils.Util;

public class WindowBase extends AbsWindow {
    private static final int ANIMATION_MS = 250;
    public boolean isImmersive;
    protected boolean animing;
    protected boolean mIsScreenPortrait;
    protected LayoutInflater mInflater;
    protected ViewGroup mTitleBarLayout;
    protected ViewGroup mButtomLayout;
    private boolean animationEnabled;
    private boolean closing;
    private boolean touchOutside;
    protected Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animing = false;
            if (closing) {
                closeWithoutAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public WindowBase(Context context) {
        super(context);
        init();
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mIsScreenPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        mTitleBarLayout = bar();
        mButtomLayout = bar();
    }

    @Override
    public void build(int windowId) {
        super.build(windowId);
        addView(mTitleBarLayout, new LayoutParams(-1, -2, Gravity.TOP));
        addView(mButtomLayout, new LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    private LinearLayout bar() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        return bar;
    }

    public void addTitleBar(View view, ViewGroup.LayoutParams params) {
        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            view.setMinimumHeight(Util.dipToPixel2(48));
        }
        mTitleBarLayout.addView(view, params);
    }

    /** Zone 0 puts the view on top of the bottom bar; other zones append it below what is there. */
    public void addButtom(View view, int zone) {
        if (zone == 0) {
            mButtomLayout.addView(view, 0);
        } else {
            mButtomLayout.addView(view);
        }
    }

    public void addButtonShadow(int zone) {
        View shadow = new View(getContext());
        shadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x22000000, 0}));
        shadow.setLayoutParams(new LinearLayout.LayoutParams(-1, Util.dipToPixel2(4)));
        addButtom(shadow, zone);
    }

    public View getTopView() {
        return mTitleBarLayout;
    }

    public void enableAnimation() {
        animationEnabled = true;
    }

    @Override
    public void onOpen() {
        if (animationEnabled) {
            onEnterAnimation();
        }
        super.onOpen();
    }

    public void onEnterAnimation() {
        animing = true;
        mButtomLayout.startAnimation(slide(1, 0));
        onStartTitleAnimation(slide(-1, 0));
    }

    public void onCloseAnimation() {
        animing = true;
        mButtomLayout.startAnimation(slide(0, 1));
        onCloseTitleAnimation(slide(0, -1));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_MS);
        animation.setFillAfter(toY != 0);
        animation.setAnimationListener(mAnimationListener);
        return animation;
    }

    public void onStartTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    public void onCloseTitleAnimation(Animation animation) {
        animation.setFillAfter(true);
        mTitleBarLayout.startAnimation(animation);
    }

    @Override
    public void close() {
        if (!animationEnabled || mButtomLayout == null) {
            closeWithoutAnimation();
            return;
        }
        if (closing || isClosed()) {
            return;
        }
        if (animing) {
            mTitleBarLayout.clearAnimation();
            mButtomLayout.clearAnimation();
            animing = false;
        }
        closing = true;
        onCloseAnimation();
        reportCloseStart();
    }

    /** Hit test in this window's coordinates: true when the point lies on a visible bar. */
    protected boolean contains(float x, float y) {
        return onBar(mTitleBarLayout, x, y) || onBar(mButtomLayout, x, y);
    }

    private static boolean onBar(View bar, float x, float y) {
        return bar != null && bar.getVisibility() == VISIBLE && x >= bar.getLeft() && x < bar.getRight()
                && y >= bar.getTop() && y < bar.getBottom();
    }

    /** A touch that starts outside the bars is consumed, and its release closes the window. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchOutside = !contains(event.getX(), event.getY());
        }
        if (!touchOutside) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            close();
        }
        return true;
    }

    @Override
    public void resetByMultiWindow(boolean inMultiWindow) {
        if (mTitleBarLayout != null) {
            mTitleBarLayout.setPadding(0, inMultiWindow || !isImmersive ? 0 : Util.getStatusBarHeight(), 0, 0);
        }
    }
}
