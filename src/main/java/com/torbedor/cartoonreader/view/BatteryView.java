/*
 * Draws a battery icon and its charge level. The outline is a one-pixel frame over the left 95% of
 * the width, and a filled terminal nub sits on the right. An inner bar is sized by a 0–100 value.
 * setValue redraws only when that value changes.
 */
package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.cartoonreader.R;

public class BatteryView extends View
{
	private Paint paint;
	private int value;

	public BatteryView(Context context)
	{
		super(context);
		initView(context);
	}

	public BatteryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context)
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.color_A6FCFCFC));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		float left = 0.5f;
		float top = 0.5f;
		// The half-pixel offsets put the one-pixel stroke exactly on pixel rows and columns, so
		// the frame is not blurred across two pixels.
		float right = (int)(0.95f * width) - 0.5f;
		float bottom = height - 0.5f;
		
		canvas.drawRect(left, top, right, bottom, paint);
		
		paint.setStyle(Paint.Style.FILL);
		
		canvas.drawRect((int)(0.95f * width), height/4, width, height/4 + height/2, paint);
		
		// The fill spans the body's inner width, which is 3px in from each side, and no clamping
		// is applied. For example, width 100 gives a body of 95 and an inner width of 89, so value
		// 50 gives (int)44.5 + 3 = 47.
		int fillRight = (int)(((int)(0.95f * width) - 6) * (value / 100.0f)) + 3;
		
		canvas.drawRect(3, 3, fillRight, height - 3, paint);
	}
	
	public void setValue(int value)
	{
		// Skipping equal values avoids needless invalidate calls when the same battery reading
		// arrives again.
		if (this.value != value)
		{
			this.value = value;
			invalidate();
		}
	}
}
