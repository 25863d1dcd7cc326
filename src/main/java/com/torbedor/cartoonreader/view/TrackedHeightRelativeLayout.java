/*
 * Same shape as HeightRelativeLayout: a RelativeLayout holding a height value that callers set and
 * read back. Neither accessor measures the view or takes part in layout, and the value reads 0
 * until setViewHeight is called.
 */
package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TrackedHeightRelativeLayout extends RelativeLayout
{
    private int viewHeight;

    public TrackedHeightRelativeLayout(Context context)
    {
        super(context);
    }

    public TrackedHeightRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TrackedHeightRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public int getViewHeight()
    {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight_)
    {
        viewHeight = viewHeight_;
    }

}
