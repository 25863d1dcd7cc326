/*
 * Lays out its children in a single row spread evenly across the width. Each child is measured at
 * the size its layout params request. Children are then placed left to right from the left
 * padding, with equal gaps sharing the leftover width, and each one is centered vertically.
 */
package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PopFontStyleLayout extends ViewGroup {

	public PopFontStyleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopFontStyleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopFontStyleLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int groupCount = getChildCount();
		int freeWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		// Subtracts every child's measured width from the content width to get the space left for
		// gaps.
		for (int i = 0; i < groupCount; i++) {
			int childWidth = getChildAt(i).getMeasuredWidth();
			freeWidth -= childWidth;
		}

		int eachSpace = 0;
		if (groupCount > 1) {
			// For example, a content width of 300 with three children of width 60 leaves 120,
			// giving a gap of 60. Leftover space that goes negative makes children overlap. A
			// single child gets no gap and sits at the left padding.
			eachSpace = freeWidth / (groupCount - 1);
		}

		int startX = getPaddingLeft();
		for (int i = 0; i < groupCount; i++) {
			// The shift binds more loosely than the plus and minus, so top is (H − h) >> 1 and
			// bottom is (H + h) >> 1, centering the child on the full height with the top padding
			// ignored.
			getChildAt(i).layout(startX, getMeasuredHeight() - getChildAt(i).getMeasuredHeight() >> 1,
					startX + getChildAt(i).getMeasuredWidth(), getMeasuredHeight() + getChildAt(i).getMeasuredHeight() >> 1);
			startX += getChildAt(i).getMeasuredWidth() + eachSpace;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// 将MeasureSpec转化成MeasureWidthSpec并且不去掉父view的padding值。
			int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, getChildAt(i).getLayoutParams().width);
			// Unlike the width spec, the height spec subtracts the vertical padding.
			int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), getChildAt(i).getLayoutParams().height);
			getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}

}
