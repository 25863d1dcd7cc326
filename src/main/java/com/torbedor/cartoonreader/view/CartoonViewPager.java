package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The page-mode reader. A drag of more than 50 px past the first or last page is reported to the
 * OverScrollListener, as CartoonListView does in scroll mode.
 */
public class CartoonViewPager extends ViewPager {
    private OverScrollListener overScrollListener;
    private float touchDownX;

    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public CartoonViewPager(Context context) {
        super(context);
    }

    public CartoonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    /**
     * 下一页
     */
    public void pageLeft() {
        setCurrentItem(getCurrentItem() + 1);
    }

    /**
     * 上一页
     */
    public void pageRight() {
        setCurrentItem(getCurrentItem() - 1);
    }

    /**
     * Checked before the pager handles the release, so the item is still the one dragged from.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && overScrollListener != null && getAdapter() != null) {
            float diff = ev.getX() - touchDownX;
            if (diff > 50 && getCurrentItem() == 0) {
                overScrollListener.overScrollFirstPage();
            } else if (diff < -50 && getCurrentItem() == getAdapter().getCount() - 1) {
                overScrollListener.overScrollLastPage();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
