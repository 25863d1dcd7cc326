/*
 * Produces theme colours and drawables for the reader's views: fixed gray text, background and
 * button colours, alpha-scaled variants, colour-filtered icons, rounded shape backgrounds, and
 * switch thumb and track drawables. customTextColor and customBgColor are shared static overrides
 * in which 0 means unset, and some setters use them only when they are nonzero. Alpha scaling is
 * done in one place, getAlphaColor, which many helpers reach directly or through getThemeColor.
 * The shape helpers build GradientDrawable instances and wrap them in StateListDrawable or
 * LayerDrawable where a selected or checked state needs its own look.
 */
package com.torbedor.cartoonreader.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.config.ReadConfigHolder;

public class ThemeUtil {

    /**
     * 0 means no override, and setTextColor(TextView, int, float) then uses the colour it is
     * passed.
     */
    public static int customTextColor = 0;
    /**
     * 0 means no custom background. setBackground(View, float) then leaves the view unchanged, and
     * SystemBarUtil falls back to a colour resource.
     */
    public static int customBgColor = 0;

    public static int getThemeColor() {
        return getThemeColor(1);
    }

    public static int getThemeBgColor() {
        return 0xfff7f7f7;
    }

    public static int getThemeBtnBgColor() {
        return 0xffebebeb;
    }

    /**
     * percent scales only the alpha of the opaque gray: 1 keeps it opaque and 0.5 gives alpha 127.
     */
    public static int getThemeColor(float percent) {
        return getAlphaColor(0xff6b6b6b, percent);
    }

    /**
     * Multiplies the colour's alpha by percent and truncates, keeping red, green and blue as they
     * are; for example, alpha 255 at 0.4 gives 102. Only values of percent from 0 to 1 keep the
     * alpha within 0 to 255.
     */
    public static int getAlphaColor(int color, float percent) {
        return Color.argb((int) (Color.alpha(color) * percent),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    public static void setTextColor(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(getThemeColor());
    }

    public static void setTextColor(TextView textView, float percent) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(getThemeColor(percent));
    }

    /**
     * A nonzero customTextColor takes the place of the colour passed in, and percent scales the
     * alpha either way.
     */
    public static void setTextColor(TextView textView, int color, float percent) {
        if (customTextColor == 0) {
            textView.setTextColor(getAlphaColor(color, percent));
        } else {
            textView.setTextColor(getAlphaColor(customTextColor, percent));
        }
    }

    /**
     * With isStroke, the background becomes a transparent rounded box with a 1 dp outline in the
     * theme colour and 14 dp corners, replacing any existing background. The text then gets the
     * full theme colour.
     */
    public static void setTextColor(TextView textView, boolean isStroke) {
        if (textView == null) {
            return;
        }
        if (isStroke) {
            textView.setBackground(getShapeDrawable(
                    0,
                    getThemeColor(),
                    CommonUtil.dipToPixel2(1),
                    CommonUtil.dipToPixel2(14)));
        }

        setTextColor(textView);
    }

    public static void setImageDrawable(ImageView imageView) {
        setImageDrawable(imageView, 1);
    }

    public static void setImageDrawableColor(ImageView imageView, int color) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        setColorDrawable(drawable, color);
    }

    public static void setImageDrawable(ImageView imageView, float percent) {
        if (imageView == null) {
            return;
        }
        setColorDrawable(imageView.getDrawable(), percent);
    }

    public static Drawable setColorDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // mutate() keeps the colour filter from reaching other users of the same drawable state,
        // such as other views loaded from the same resource. SRC_IN keeps the drawable's shape and
        // replaces its colours with the filter colour.
        drawable = drawable.mutate();
        drawable.setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable setColorDrawable(Drawable drawable, float percent) {
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setColorFilter(getThemeColor(percent), PorterDuff.Mode.SRC_IN);

        return drawable;
    }

    public static Drawable setColorDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable getSwitchThumb(Context context) {
        return getSwitchThumb(context, false);
    }

    public static void setBackground(View view) {
        if (view == null) {
            return;
        }
        view.setBackgroundColor(getThemeBgColor());
    }

    /**
     * Does nothing unless a custom background colour is set; unlike setBackground(View), it never
     * applies the default theme background.
     */
    public static void setBackground(View view, float percent) {
        if (customBgColor != 0) {
            if (view != null) {
                view.setBackgroundColor(getAlphaColor(customBgColor, percent));
            }
        }
    }

    /**
     * Scales the alpha of color first, then builds the same two-state rounded shape as
     * getShapeDrawable(int).
     */
    public static Drawable getShapeDrawable(int color, float percent) {
        return getShapeDrawable(getAlphaColor(color, percent));
    }

    public static Drawable getShapeDrawable() {
        return getShapeDrawable(getThemeBtnBgColor());
    }

    /**
     * Both states share this fill, with zero-width strokes and 33 dp corners.
     */
    public static Drawable getShapeDrawable(int color) {
        return getShapeDrawable(color, getThemeColor(), 0, 0, 0, CommonUtil.dipToPixel2(33));
    }

    /**
     * The selected entry is added first because StateListDrawable picks the first entry whose
     * states match, and the empty state set matches everything. Both states use selectBkColor as
     * their fill, and unSelectBkColor serves as the stroke colour of the unselected state.
     */
    public static Drawable getShapeDrawable(int selectBkColor, int selectStrokeColor, int unSelectBkColor, int selectStrokeWidth, int unSelectStrokeWidth, float radius) {
        GradientDrawable bkSelect = new GradientDrawable();
        bkSelect.setColor(selectBkColor);
        bkSelect.setStroke(selectStrokeWidth, selectStrokeColor);
        bkSelect.setCornerRadius(radius);

        GradientDrawable bkUnselect = new GradientDrawable();
        bkUnselect.setColor(selectBkColor);
        bkUnselect.setStroke(unSelectStrokeWidth, unSelectBkColor);
        bkUnselect.setCornerRadius(radius);

        StateListDrawable bk = new StateListDrawable();
        bk.addState(new int[]{android.R.attr.state_selected}, bkSelect);
        bk.addState(new int[]{}, bkUnselect);

        return bk;
    }

    /**
     * Builds a single rounded rectangle with no per-state variants, unlike the StateListDrawable
     * overload above.
     */
    public static Drawable getShapeDrawable(int color, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable drawableselect = new GradientDrawable();
        drawableselect.setColor(color);
        drawableselect.setStroke(strokeWidth, strokeColor);
        drawableselect.setCornerRadius(radius);
        return drawableselect;
    }

    public static void setShapeBackground(View view) {
        setShapeBackground(view, 1);
    }

    public static void setShapeBackground(View view, float percent) {
        if (view == null) {
            return;
        }

        // The fill is the button gray with its alpha scaled by percent, the outline is 1 px in a
        // fixed stroke colour, and the corner radius comes from the dp_2 dimen.
        view.setBackgroundDrawable(getShapeDrawable(getAlphaColor(getThemeBtnBgColor(), percent),
                0x0d222222,
                0x0d222222,
                1,
                1,
                view.getContext().getResources().getDimensionPixelSize(R.dimen.dp_2)));
    }

    public static Drawable getSwitchThumb(Context context, boolean isDark) {
        return getSwitchThumb(context, isDark, CommonUtil.dipToPixel2(20));
    }

    /**
     * The thumb is a size-by-size oval with a 1 px outline whose colour depends on night mode,
     * covered by a second oval inset by 1 px. The checked and unchecked states get separate
     * LayerDrawable wrappers around the same two layer drawables.
     */
    public static Drawable getSwitchThumb(Context context, boolean isDark, int size) {
        StateListDrawable drawable = new StateListDrawable();
        int circleColor = ThemeUtil.getThemeBgColor();
        boolean isNightMode = ReadConfigHolder.getInstance().getReadConfig().isNightMode();
        GradientDrawable stateDrawable = new GradientDrawable();
        stateDrawable.setStroke(1, isNightMode ? 0x0D000000 : 0x19000000);
        stateDrawable.setBounds(0, 0, size, size);
        stateDrawable.setColor(circleColor);
        stateDrawable.setSize(size, size);
        stateDrawable.setShape(GradientDrawable.OVAL);

        GradientDrawable shadowDrawable = new GradientDrawable();
        shadowDrawable.setColor(0x59FFFFFF);
        shadowDrawable.setShape(GradientDrawable.OVAL);
        shadowDrawable.setBounds(1, 1, size - 1, size - 1);
        shadowDrawable.setSize(size, size);

        Drawable[] layerDrawable = new Drawable[2];
        layerDrawable[0] = stateDrawable;
        layerDrawable[1] = shadowDrawable;
        LayerDrawable checkedDrawable = new LayerDrawable(layerDrawable);
        LayerDrawable uncheckDrawable = new LayerDrawable(layerDrawable);
        int[] defaultState = new int[0];
        drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        drawable.addState(defaultState, uncheckDrawable);
        return drawable;
    }

    /**
     * Checked shows a fixed fill and unchecked shows the button gray, both with an 8 dp outline in
     * the skin_c9c9c9 colour, a size of 34 by 14 dp and a 36 dp corner radius. The checked entry
     * is added first so it wins when the checked state is set.
     */
    public static Drawable getSwitchTrack(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable drawableTemp = new GradientDrawable();
        int strokeSize = CommonUtil.dipToPixel2(8);
        int radius = CommonUtil.dipToPixel2(36);
        int trackWidth = CommonUtil.dipToPixel2(34);
        int trackHeight = CommonUtil.dipToPixel2(14);
        drawableTemp.setColor(0x80E8554D);
        drawableTemp.setStroke(strokeSize, context.getResources().getColor(R.color.skin_c9c9c9));
        drawableTemp.setSize(trackWidth, trackHeight);
        drawableTemp.setShape(GradientDrawable.RECTANGLE);
        drawableTemp.setCornerRadius(radius);

        GradientDrawable stateDrawable = new GradientDrawable();
        stateDrawable.setColor(ThemeUtil.getThemeBtnBgColor());
        stateDrawable.setStroke(strokeSize, context.getResources().getColor(R.color.skin_c9c9c9));
        stateDrawable.setShape(GradientDrawable.RECTANGLE);
        stateDrawable.setCornerRadius(radius);
        stateDrawable.setSize(trackWidth, trackHeight);
        stateDrawable.setBounds(0, 0, radius, trackHeight);

        int[] defaultState = new int[0];
        drawable.addState(new int[]{android.R.attr.state_checked}, drawableTemp);
        drawable.addState(defaultState, stateDrawable);
        return drawable;
    }

    /**
     * The status bar tint uses the theme's fixed background colour, which
     * SystemBarUtil.getReadColorSystemBar passes to the tint manager.
     */
    public static int getStatusBarTintColor() {
        return getThemeBgColor();
    }
}
