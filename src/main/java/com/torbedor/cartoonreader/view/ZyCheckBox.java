/*
 * CheckBox that replaces the button drawable with fee_checkbox_check, sized to its minimum
 * dimensions, when a device check matches; otherwise the caller's drawable passes through
 * unchanged.
 */
package com.torbedor.cartoonreader.view;

import com.torbedor.cartoonreader.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.torbedor.utils.Util;

public class ZyCheckBox extends CheckBox
{

    public ZyCheckBox(Context context)
    {
        super(context);
    }

    public ZyCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ZyCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setButtonDrawable(Drawable drawable)
    {
        // The Util brand check or an exact, case-insensitive Build.BOARD match selects the
        // replacement, and the caller's drawable is then ignored. setBounds gives it an explicit
        // size from its minimum width and height before the base class receives it.
        if (Util.isBrandAndLowerAndroid50("sony") || Build.BOARD.equalsIgnoreCase("Lenovo A3860"))
        {
            // cartoon_addmark_check
            drawable = getResources().getDrawable(R.drawable.fee_checkbox_check);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        super.setButtonDrawable(drawable);
    }

}
