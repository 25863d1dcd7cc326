/*
 * A SeekBar with custom drawing: a track, an optional background, thumbnails or labels at both
 * ends, a position dot, a halo around the thumb, and a page number on the thumb. onDraw moves the
 * canvas origin to the center of the padded content area, so the track, background and end-item
 * helpers work in coordinates centered on zero. It then restores the canvas and draws the dot and
 * halo in view coordinates. The framework then draws the progress and thumb, and the number goes
 * on top. End items hide when progress nears their side. Touch handling can require a drag to
 * start on the thumb.
 */
package com.torbedor.cartoonreader.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.util.CommonUtil;

public class IreaderSeekBar extends SeekBar {

	Drawable trackDrawable;
	boolean justDownThumb = false;
	int touchSlop;

	/**
	 * Subtracted from the background height, so the background is slightly thinner than the thumb.
	 */
	int verticalInset = CommonUtil.dipToPixel(getContext(), 2);
	Paint bgPaint;
	protected Paint textPaint;
	/**
	 * Added to progress for the thumb label; for example, progress 4 with min 1 shows "5".
	 */
	private int min;// 加上此值后显示当前阅读页码
	boolean needDrawBg = false;
	private Paint circlePaint;//画位置圆点
	boolean showThumbNum;//显示当前页码
	Drawable thumbDrawable;
	private String thumbShowText;//代替页码显示在滑块上的文字
	/**
	 * When positive, replaces the thumb's intrinsic height as the background height.
	 */
	private int thumbBgSize;//背景高度

	/***需要显示的前缩略图**/
	private Drawable leftDrawable;
	/***需要显示的后缩略图***/
	private Drawable rightDrawable;
	private String leftText;
	private String rightText;
	//缩略图左右的间距
	private int horizontalPadding = CommonUtil.dipToPixel(getContext(), 6);
	/**
	 * Reused by drawThumbNum so no Rect is allocated on each frame.
	 */
	private Rect textBounds = new Rect();
	/**
	 * Percent of the view width for the dot; 0 or less means the default spot.
	 */
	private int position;
	private boolean showPositionDot;//是否画位置圆点

	public IreaderSeekBar(Context context) {
		super(context);
		initPaints(context);
	}
	private void initPaints(Context context){
		trackDrawable = getResources().getDrawable(R.drawable.bg_shape_seekbar_progress);
		// touchSlop widens the area that counts as the thumb in onTouchEvent.
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//设置阅读界面seekbar的背景
		bgPaint.setColor(0xffEBEBEB);
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(CommonUtil.dipToPixel(getContext(), 10));
			textPaint.setColor(0xff6B6B6B);
		}
		if (circlePaint==null){
			circlePaint=new Paint();
			//设置位置圆点的颜色
			circlePaint.setAntiAlias(true);
			// 0xff alpha * 0.15 = 38.25, truncated to 38.
			circlePaint.setColor(getAlphaColor(0xff6B6B6B, 0.15f));
			circlePaint.setStrokeWidth(CommonUtil.dipToPixel(getContext(), 1));
			circlePaint.setStyle(Paint.Style.STROKE);
		}
	}

	public IreaderSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public IreaderSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * 画进度条背景
	 */
	private void drawBackground(Canvas canvas) {
		int bgHeight = thumbDrawable.getIntrinsicHeight();
		if(thumbBgSize>0){
			bgHeight=thumbBgSize;
		}
		// Unary minus binds before >>, so for a content width of 300, bgHeight 40 and inset 4 the
		// rect is (-150, -18, 150, 18) with corner radius 20; for an odd width such as 301 the
		// left edge is -151 while the right edge is 150.
		RectF rectF = new RectF(-(getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, -(bgHeight - verticalInset) >> 1, (getWidth() - getPaddingLeft() - getPaddingRight())>>1,
				(bgHeight - verticalInset) >> 1);
		canvas.drawRoundRect(rectF, bgHeight / 2, bgHeight / 2, bgPaint);
	}

	/**
	 * 左侧缩略图
	 * @param canvas
	 */
	private void drawLeftDrawable(Canvas canvas) {
		if(leftDrawable != null){
			int left = -((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1);
			left += horizontalPadding;
			leftDrawable.setBounds(left, -leftDrawable.getIntrinsicHeight() >> 1, left + leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight() >> 1);
			// The image shows only when progress is above 5%: with max 100, progress 5 gives 0.05
			// and stays hidden, while progress 6 shows it.
			float progress = getProgress() * 1.0f / getMax();
			if(progress > 0.05f){
				leftDrawable.draw(canvas);
			}
		}
	}

	private void drawLeftText(Canvas canvas) {
		if (TextUtils.isEmpty(leftText)) {
			return;
		}
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Centers the text on y = 0; for example, a top of -12 and a bottom of 3 give 6 - 1.5 =
		// 4.5, cast to 4.
		int baseline = (int) (-fontMetrics.top / 2 - fontMetrics.bottom / 2);
		int left = -((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1);
		left += horizontalPadding;
		float progress = getProgress() * 1.0f / getMax();
		if(progress > 0.05f){
			canvas.drawText(leftText, left, baseline, textPaint);
		}

	}

	/**
	 * 画位置圆点
	 * @param canvas
	 */
	private void drawPositionDot(Canvas canvas){
		if (circlePaint!=null&&showPositionDot){
			float cx,radius;
			if(position> 0) {
				// Uses the full view width, not the content width; for example, width 400 and
				// position 50 give cx 200. The dot itself always has a 3dp radius, and radius only
				// shifts its center left.
				cx =getWidth()* (position/ 100f);
				radius =CommonUtil.dipToPixel(getContext(), 3) / 2f;
			}else{
				//未设置位置时画在默认位置
				cx=getWidth()*0.75f;
				radius=CommonUtil.dipToPixel(getContext(), 15);
			}
			canvas.drawCircle(cx-radius, getHeight()>>1, CommonUtil.dipToPixel(getContext(), 3), circlePaint);
		}
	}

	/***
	 * 右侧缩略图
	 * @param canvas
	 */
	private void drawRightDrawable(Canvas canvas) {
		if(rightDrawable !=null){
			int right = (getWidth() - getPaddingLeft() - getPaddingRight()) >> 1;
			right -= horizontalPadding;
			rightDrawable.setBounds(right - rightDrawable.getIntrinsicWidth(), -rightDrawable.getIntrinsicHeight() >> 1, right,
					rightDrawable.getIntrinsicHeight() >> 1);
			float progress = getProgress() * 1.0f / getMax();
			// Shown only below 95% progress, mirroring the 5% rule on the left.
			if(progress < 0.95f){
				rightDrawable.draw(canvas);
			}
		}
	}

	private void drawRightText(Canvas canvas) {
		if (TextUtils.isEmpty(rightText)) {
			return;
		}
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		int baseline = (int) (-fontMetrics.top / 2 - fontMetrics.bottom / 2);
		int right = (getWidth() - getPaddingLeft() - getPaddingRight()) >> 1;
		right -= horizontalPadding;
		float progress = getProgress() * 1.0f / getMax();
		if(progress < 0.95f){
			canvas.drawText(rightText, right - textPaint.getTextSize(), baseline, textPaint);
		}
	}

	/**
	 * 设置透明度的
	 * @param color
	 * @param alpha
	 * @return
	 */
	public static int getAlphaColor(int color, float alpha) {
		// Only the alpha is scaled; the color channels are kept.
		int a = (int) (Color.alpha(color) * alpha);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return Color.argb(a, r, g, b);
	}

	private void drawThumbNum(Canvas canvas) {
		if (thumbDrawable == null||!showThumbNum) {
			return;
		}
		// A non-empty thumbShowText replaces the number.
		String thumbName = "" + (getProgress() + min);
		if(!TextUtils.isEmpty(thumbShowText)){
			thumbName=thumbShowText;
		}
		textPaint.getTextBounds(thumbName, 0, thumbName.length(), textBounds);
		int textWidth = textBounds.width();
		int extraleft=0;
		if (position<=0){
			// When no custom dot position is set, the text moves right by half of this value,
			// because the sum is halved below.
			extraleft=CommonUtil.dipToPixel(getContext(), 6);//给滑动圆点留出位置
		}
		// The sum is an int, so the halving truncates; for example, a 40px thumb with 15px text
		// gives 12, not 12.5.
		float left = (thumbDrawable.getIntrinsicWidth() + extraleft-textWidth) / 2;
		// The baseline is set half the text height below the view center, so the text sits
		// vertically centered.
		canvas.drawText(thumbName, left + thumbDrawable.getBounds().left, getHeight() / 2f + textBounds.height() / 2f, textPaint);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// The second translate moves the origin from the padded top-left corner to the center of
		// the content.
		canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, (getHeight() - getPaddingTop() - getPaddingBottom()) >> 1);
		trackDrawable.setBounds(-(getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, -(getHeight() - getPaddingTop() - getPaddingBottom()) >> 1, (getWidth() - getPaddingLeft() - getPaddingRight()) >> 1, (getHeight() - getPaddingTop() - getPaddingBottom()) >> 1);
		trackDrawable.draw(canvas);

		if (needDrawBg) {
			drawBackground(canvas);
		}
		drawLeftDrawable(canvas);
		drawRightDrawable(canvas);
		drawLeftText(canvas);
		drawRightText(canvas);
		canvas.restore();

		// The dot and halo are drawn after the restore, in plain view coordinates, and before
		// super so they sit under the thumb.
		drawPositionDot(canvas);
		drawThumbHalo(canvas);
		super.onDraw(canvas);
		// Drawn last so the label lies over the thumb.
		drawThumbNum(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (justDownThumb&&event.getAction()==MotionEvent.ACTION_DOWN&&thumbDrawable!=null) {
			// A touch-down outside the thumb bounds, widened by touchSlop on each side and shifted
			// by the thumb offset, is refused. For example, with bounds 100–140, slop 8 and offset
			// 0, a down at 150 is refused and one at 145 is accepted.
			if (x > thumbDrawable.getBounds().right + touchSlop + getThumbOffset()) {
				return false;
			} else if (x < thumbDrawable.getBounds().left - touchSlop + getThumbOffset()) {
				return false;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置进度条滑到的背景颜色
	 * @param color 背景颜色
	 */
	public void setBGColor(int color) {
		bgPaint.setColor(color);
		invalidate();
	}

	public void setDrawLeftRightPadding(int padding) {
		this.horizontalPadding = padding;
	}

	public void setIsJustDownThumb(boolean justDownThumb) {
		this.justDownThumb = justDownThumb;
	}

	public void setLeftDrawable(Drawable leftDrawable) {
		this.leftDrawable = leftDrawable;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	@Override
	public void setMin(int min) {
		this.min = min;
	}

	/**
	 * 可以当前显示进度的背景色
	 * @param needDrawBG 是否需要背景
	 */
	public void setNeedDrawBG(boolean needDrawBG) {
		needDrawBg = needDrawBG;
	}
	public void setNeedShowThumbNum(boolean show){
		showThumbNum=show;
	}

	/**
	 * 设置位置圆点所在的位置（百分比）
	 * @param position 不大于0时使用默认位置
	 */
	public void setPositionCertain(int position) {
		// resetColors also puts the background back to its default gray and changes the text to
		// #FF222222, discarding any setBGColor value.
		this.position = position;
		resetColors();
	}

	public void setRightDrawable(Drawable rightDrawable) {
		this.rightDrawable = rightDrawable;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	@Override
	public void setThumb(Drawable thumb) {
		// This may run inside the superclass constructor; thumbDrawable has no initializer, so a
		// value stored then survives field initialization. A null thumb is stored but not passed
		// on.
		thumbDrawable = thumb;
		if(thumbDrawable != null){
			super.setThumb(thumb);
		}
	}

	public void setThumbBgSize(int bgSize){
		this.thumbBgSize=bgSize;
	}

	public void setThumbShow(String showContent) {
		thumbShowText=showContent;
	}

	/**
	 * 画滑动圆圈
	 */
	void drawThumbHalo(Canvas canvas) {
		if (thumbDrawable == null || bgPaint == null) {
			return;
		}
		final int saveCount = canvas.save();

		Drawable thumbBgDrawable = getResources().getDrawable(R.drawable.ic_read_thumb_shadow);
		// The halo grows by one sixth of the thumb width on each side; for example, a 36px thumb
		// gets 6px added all round.
		int size = thumbDrawable.getIntrinsicWidth() / 6;
		// The same shift the framework applies before drawing the thumb, so the thumb's bounds
		// line up here.
		canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
		thumbBgDrawable.setBounds(thumbDrawable.getBounds().left - size, thumbDrawable.getBounds().top - size, thumbDrawable.getBounds().right + size,
				thumbDrawable.getBounds().bottom + size);
		thumbBgDrawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
	public void needPosition(boolean isShowPosition) {
		showPositionDot=isShowPosition;
	}

	private void resetColors() {
		if (bgPaint!=null){
			bgPaint.setColor(0xffEBEBEB);
		}
		if (textPaint!=null){
			textPaint.setColor(Color.parseColor("#FF222222"));
		}
		if (circlePaint!=null){
			circlePaint.setColor(getAlphaColor(0xff6B6B6B, 0.15f));
		}
	}
}
