/*
 * A ProgressBar forced into indeterminate mode that tints its spinner from the optional
 * progress_color layout attribute. Without that attribute the default tint stays.
 */
package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.torbedor.cartoonreader.R;

/**
 * Indeterminate circular loading spinner, drawn in the layout's progress_color.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialProgressBar);
        // The hasValue check keeps the default tint when the attribute is absent, instead of
        // tinting with the fallback 0.
        if (a.hasValue(R.styleable.MaterialProgressBar_progress_color)) {
            setIndeterminateTintList(ColorStateList.valueOf(a.getColor(R.styleable.MaterialProgressBar_progress_color, 0)));
        }
        // The TypedArray is recycled once it has been read.
        a.recycle();
    }
}
