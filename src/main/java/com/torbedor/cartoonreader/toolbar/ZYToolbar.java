/*
 * Toolbar that can extend under the status bar. setImmersive adds top padding equal to the status
 * bar height and grows a fixed layout height by the same amount. dispatchDraw then paints a cover
 * strip over that area when coverEnabled and immersive are set and StatusBarUtil asks for it.
 * inflateMenu lets every menu item show as an action with text. setColorFilter tints the back
 * arrow, the menu icons and the text children in one colour, and setTheme reapplies the cover
 * colour, a dark tint and a themed background.
 */
package com.torbedor.cartoonreader.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torbedor.cartoonreader.R;
import com.torbedor.utils.Util;
import com.torbedor.utils.statusbar.StatusBarUtil;

public class ZYToolbar extends Toolbar {

    /**
     * Its colour comes from StatusBarUtil and is read again in setTheme.
     */
    private Paint coverPaint;
    private boolean immersive;

    private int statusBarHeight;
    /**
     * Starts true and is never changed inside this class.
     */
    private boolean coverEnabled = true;
    private Drawable navigationIconDrawable;

    public ZYToolbar(Context context) {
        super(context);
        initView(context, null);
    }

    public ZYToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ZYToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        coverPaint = new Paint();
        coverPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        setTitleTextAppearance(getContext(), R.style.toolbarText);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (coverEnabled && immersive && StatusBarUtil.needDrawStatusBarCover()) {
            // Drawn after the children, so the strip from the top down to statusBarHeight sits
            // over them.
            canvas.drawRect(0, 0, getRight(), statusBarHeight, coverPaint);
        }
    }

    /**
     * 菜单项在空间允许时带文字显示在ActionBar上
     */
    @Override
    public void inflateMenu(int resId) {
        super.inflateMenu(resId);

        Menu menu = getMenu();
        int itemSize = menu.size();
        for (int i = 0; i < itemSize; i++) {
            MenuItem childItem = menu.getItem(i);
            childItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    /**
     * 设置整个toolbar的颜色
     *
     * @param color
     */
    public void setColorFilter(int color) {
        // Replaces whatever navigation icon was set with the back arrow before tinting it.
        setNavigationIcon(R.drawable.icon_go_back_to_left_arrow);
        navigationIconDrawable = getNavigationIcon();
        if (navigationIconDrawable != null){
            // mutate gives this icon its own state, so the tint does not spread to other users of
            // the same drawable.
            navigationIconDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        setTitleTextColor(color);

        // menu
        MenuItem actionItem;
        // Only items already inflated are tinted, so call this after inflateMenu.
        if (getMenu() != null && getMenu().size() > 0) {
            for (int i = 0; i < getMenu().size(); i++) {
                actionItem = getMenu().getItem(i);
                Drawable icon = actionItem.getIcon();
                if (icon != null) {
                    icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // Only direct TextView children, such as the title view, are recoloured.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != null && child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void setImmersive(boolean immersive) {
        // Returning on an unchanged value stops the height adjustment from being applied twice.
        if (this.immersive == immersive)
            return;
        this.immersive = immersive;

        // Needs layout params, so call after the view has them. A fixed height grows by the status
        // bar height and shrinks back by the same; WRAP_CONTENT and MATCH_PARENT stay as they are.
        ViewGroup.LayoutParams lp = getLayoutParams();
        int oldStatusBarHeight = statusBarHeight;

        if (this.immersive) {
            statusBarHeight = Util.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
        if (lp.height >= 0) {
            lp.height += statusBarHeight - oldStatusBarHeight;
        }
        // Left, right and bottom padding are reset to 0.
        setPadding(0, statusBarHeight, 0, 0);
    }

    public void setTheme() {
        coverPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        // Runs setColorFilter, so it also resets the navigation icon to the back arrow.
        setColorFilter(getResources().getColor(R.color.color_FF222222));
        setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_window_background));
        invalidate();
    }

}
