/*
 * Displays one bitmap that can be panned, pinch-zoomed, double-tap-zoomed and flung, drawing the
 * visible part itself instead of through ImageView while gestures are enabled. All placement lives
 * in the inner ZoomScroller as a scale plus a pan offset from the view centre; updateRects turns
 * that into displayRect, which onDraw, canPan, fling and the touch code all read. Touch input goes
 * first to CartoonGestureDetector, which reports double taps back through onDoubleClick. Drags
 * apply pan deltas at once, while flings and zooms start timed animations that computeScroll
 * advances frame by frame. A scale of 0 means unset and is replaced by the fit-to-width scale on
 * the next draw.
 */
package com.torbedor.cartoonreader.view;

import com.torbedor.cartoonreader.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.torbedor.cartoonreader.ui.CartoonGestureDetector;

public class ZoomImageView extends ImageView implements DoubleClickListener {
	/**
	 * Holds the current pan and scale and animates them: update either applies deltas at once or
	 * records a start state plus target deltas, and computeOffset interpolates between the two by
	 * elapsed time.
	 */
	private class ZoomScroller {
		private float deltaScale;
		private int duration;
		private float durationScale;
		/**
		 * Starts true so the first animateZoom or fling is not blocked, since both run only when
		 * isFinished is true.
		 */
		private boolean finished = true;
		private Interpolator interpolator;
		/**
		 * Display pixels per bitmap pixel; 0 means not yet fitted, and onDraw fills it in.
		 */
		private float scale;
		private float startScale;
		private long startTime;
		/**
		 * Offset in view pixels of the image centre from the view centre, as applied by
		 * updateRects.
		 */
		private int panX;
		private int panY;
		private float deltaX;
		private float deltaY;
		private int startX;
		private int startY;

		public ZoomScroller(Interpolator interpolator) {
			this.interpolator = interpolator;
		}

		/**
		 * Jumps straight to the animation's end values, whereas forceFinish stops wherever the
		 * last frame left them.
		 */
		public void abort() {
			panX = (int) (startX + deltaX);
			panY = (int) (startY + deltaY);
			scale = startScale + deltaScale;
			finished = true;
		}

		/**
		 * Returns false once idle. Otherwise it moves pan and scale to the interpolated point for
		 * the elapsed time; on the first frame past duration it snaps to the exact end values and
		 * still returns true, so one last redraw shows them.
		 */
		public boolean computeOffset() {
			if (finished) {
				return false;
			}
			int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
			if (timePassed < duration) {
				// durationScale is 1/duration, so 200 ms into a 400 ms run gives 0.5 before
				// interpolation; the overshoot interpolator can return more than 1, carrying the
				// image past its target before it settles.
				float sc = interpolator.getInterpolation(timePassed * durationScale);
				panX = startX + Math.round(deltaX * sc);
				panY = startY + Math.round(deltaY * sc);
				scale = startScale + sc * deltaScale;
			} else {
				panX = (int) (startX + deltaX);
				panY = (int) (startY + deltaY);
				scale = startScale + deltaScale;
				finished = true;
			}
			return true;
		}

		public final void forceFinish() {
			finished = true;
		}

		public int getPanX() {
			return panX;
		}

		public int getPanY() {
			return panY;
		}

		public float getScale() {
			return scale;
		}

		public final boolean isFinished() {
			return finished;
		}

		/**
		 * Zeroing scale makes onDraw recompute the fit-to-width scale on the next frame, and zero
		 * pan puts the image back in the centre.
		 */
		public void reset() {
			panX = 0;
			panY = 0;
			scale = 0f;
		}

		public void setInterpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
		}

		public void setPanX(int panX) {
			this.panX = panX;
		}

		public void setPanY(int panY) {
			this.panY = panY;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}

		/**
		 * The arguments are deltas, not targets. With duration 0 they are added at once and any
		 * running animation is marked finished. Otherwise the current values become the start and
		 * the deltas are spread over duration ms, so scale 1 with a delta of 0.5 ends at 1.5.
		 */
		public void update(int panX, int panY, float scale, int duration) {
			if (duration == 0) {
				finished = true;
				this.panX += panX;
				this.panY += panY;
				this.scale += scale;
			} else {
				finished = false;
				this.duration = duration;
				startTime = AnimationUtils.currentAnimationTimeMillis();
				startX = this.panX;
				startY = this.panY;
				startScale = this.scale;
				deltaX = panX;
				deltaY = panY;
				deltaScale = scale;
				durationScale = 1.0f / this.duration;
			}
		}
	}

	// Touch modes
	private static final int TOUCH_MODE_NONE = 0;
	/**
	 * DRAG means a finger is down but has not left the touch slop; FREE_DRAG means moves now pan
	 * the image; SCALE means two fingers are pinching.
	 */
	private static final int TOUCH_MODE_DRAG = 1;
	private static final int TOUCH_MODE_FREE_DRAG = 3;
	private static final int TOUCH_MODE_SCALE = 4;

	/**
	 * Milliseconds for double-tap zoom animations; fling uses its own durations.
	 */
	private static final int ANIM_DURATION = 400;

	private Bitmap bitmap;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Float twin of displayRect, recomputed alongside it in updateRects but without integer
	 * rounding.
	 */
	protected RectF bitmapBoundsF = new RectF();
	/**
	 * onDraw puts the bitmap region to read in dstRect (in bitmap pixels after scaling) and the
	 * on-screen area it fills in srcRect; drawBitmap receives them in that order.
	 */
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	/**
	 * Where the whole scaled bitmap sits in view coordinates; it may extend past the view on any
	 * side.
	 */
	private Rect displayRect = new Rect();
	private VelocityTracker velocityTracker;
	private int viewWidth;
	private int viewHeight;
	private int bitmapWidth;
	private int bitmapHeight;

	private int touchMode = TOUCH_MODE_NONE;

	private boolean freePan;
	private int parentWidth;
	/**
	 * Multiple of the fit-to-width scale that fling caps the zoom at; pinching can exceed it until
	 * the fingers lift.
	 */
	private float maxScale = 3;

	private int touchSlop;
	private int lastTouchX;
	private int lastTouchY;
	/**
	 * Zoom anchor in view coordinates, set by a double tap or at pinch start, and reused by fling
	 * when capping the zoom at maxScale.
	 */
	private int focusX;
	private int focusY;
	private float pinchStartDistance;
	private float pinchStartScale;
	/**
	 * fling multiplies the release velocity by both factors, 0.2 × 0.8 = 0.16, to get its glide
	 * distance.
	 */
	private float flingDamping = 0.2F;
	private float flingDecay = 0.8F;

	private Interpolator decelerateInterpolator = new DecelerateInterpolator();
	private Interpolator overshootInterpolator = new OvershootInterpolator();

	private ZoomScroller scroller = new ZoomScroller(decelerateInterpolator);

	private CartoonGestureDetector gestureDetector;
	public boolean gestureEnable = true;
	private boolean visibleOnScreen = true;
	private boolean paused;

	public ZoomImageView(Context context) {
		super(context);
		initGestureDetector();
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestureDetector();
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGestureDetector();
	}

	/**
	 * Only two targets act: exactly the fit-to-width scale, which animates back to that scale and
	 * recentres the image, or the literal 1.5, which animates to 1.5 times the fit scale while
	 * keeping the focus point fixed. Any other value, a running animation or a missing bitmap does
	 * nothing.
	 */
	private void animateZoom(float targetScale) {
		if (scroller.isFinished() && bitmap != null) {
			// Refresh displayRect from the scroller first, since both branches measure from its
			// centre.
			updateRects();

			scroller.setInterpolator(decelerateInterpolator);

			int panX = 0, panY = 0;
			float scale = 0f;

			float originScale = (float) viewWidth / bitmapWidth;
			float doubleScale = originScale * 1.5f;
			float curScale = scroller.getScale();
			if (targetScale == originScale) {
				scale = originScale - curScale;
				panX = viewWidth / 2 - displayRect.centerX();
				panY = viewHeight / 2 - displayRect.centerY();
			} else if (targetScale == 1.5f) {
				scale = doubleScale - curScale;
				// Keeps the focus point fixed: the pan is (1 − new/current) times the focus's
				// offset from the image centre. With current 1, new 1.5 and the focus 100 px left
				// of centre, remainScale is −0.5 and panX is 50, so the point that moves to 150 px
				// left of the new centre lands where it was.
				float remainScale = 1 - doubleScale / curScale;
				panX = (int) (remainScale * (focusX - displayRect.centerX()));
				panY = (int) (remainScale * (focusY - displayRect.centerY()));
			}

			// When already at the target, no zero-length animation is started.
			if (panX != 0 || panY != 0 || scale != 0f) {
				scroller.update(panX, panY, scale, ANIM_DURATION);
				invalidate();
			}
		}
	}

	/**
	 * Decides whether a drag of (deltaX, deltaY) should move the image or be left to the parent.
	 * It returns false when the whole image fits in the view. A drag counts as horizontal when
	 * |dx|·2 ≥ |dy| and is refused if the edge it would pull inward is already at or inside the
	 * view; a more vertical drag is refused only when both that vertical edge and the horizontal
	 * edge in the drag's x direction are blocked. dx 30, dy 10 with the left edge at 0 returns
	 * false.
	 */
	private boolean canPan(int deltaX, int deltaY) {
		if (displayRect.left >= 0 && displayRect.right <= getWidth() && displayRect.top >= 0 && displayRect.bottom <= getHeight()) {
			return false;
		}

		if (Math.abs(deltaX) * 2 >= Math.abs(deltaY)) {
			if (deltaX > 0 && displayRect.left >= 0) {
				return false;
			} else if (deltaX < 0 && displayRect.right <= viewWidth) {
				return false;
			}
		} else if (deltaY > 0) {
			if (displayRect.top >= 0 && ((deltaX > 0 && displayRect.left >= 0) || (deltaX < 0 && displayRect.right <= viewWidth))) {
				return false;
			}
		} else if (displayRect.bottom <= getHeight() && ((deltaX > 0 && displayRect.left >= 0) || (deltaX < 0 && displayRect.right <= viewWidth))) {
			return false;
		}

		return true;
	}

	/**
	 * Settles the image after a release and does nothing while an animation runs. A scale below
	 * fit-width animates back to fit and centred; above the cap it animates down around the focus
	 * point. Otherwise the image glides with the velocity and then pins its edges: an edge already
	 * inside the view snaps back, a glide that would cross an edge stops there with the overshoot
	 * interpolator, and an image shorter than the view is centred vertically.
	 */
	private void fling(float velocityX, float velocityY) {
		if (scroller.isFinished() && bitmap != null) {
			int panX = 0, panY = 0, duration = 400;
			float scale = 0f;

			updateRects();

			scroller.setInterpolator(decelerateInterpolator);

			float originScale = (float) viewWidth / bitmapWidth;
			// This local cap is an absolute scale, the field times the fit scale; a field of 3 and
			// a fit of 0.5 give 1.5.
			float maxScale = this.maxScale * originScale;
			float curScale = scroller.getScale();
			if (curScale < originScale) {
				panX = viewWidth / 2 - displayRect.centerX();
				panY = viewHeight / 2 - displayRect.centerY();
				scale = originScale - curScale;
			} else if (curScale > maxScale) {
				scale = maxScale - curScale;
				float remainScale = 1 - maxScale / curScale;
				panX = (int) (remainScale * (focusX - displayRect.centerX()));
				panY = (int) (remainScale * (focusY - displayRect.centerY()));
			} else {
				// The glide is 0.16 of the px/s velocity, which is truncated to int first; 2000
				// px/s gives 320 px.
				panX = (int) ((int) velocityX * flingDamping * flingDecay);
				panY = (int) ((int) velocityY * flingDamping * flingDecay);
				// Duration grows with the horizontal distance as atan(|panX|/1000)·1400/π: 320 px
				// gives about 138 ms, which is raised to the 200 ms floor, and very long glides
				// approach 700 ms. Only panX feeds this.
				duration = (int) ((float) Math.atan(Math.abs(panX * 0.001)) * 1400.0F / 3.1415925F);
				if (duration < 200) {
					duration = 200;
				}

				// These edge checks use the pre-glide displayRect; the first matching case
				// replaces the glide on that axis with a move to the nearest edge.
				if (displayRect.left > 0) {
					panX = -displayRect.left;
					duration = 400;
				} else if (displayRect.left <= 0 && displayRect.left + panX > 0) {
					panX = -displayRect.left;
					scroller.setInterpolator(overshootInterpolator);
					duration = 400;
				} else if (displayRect.right >= viewWidth && displayRect.right + panX < viewWidth) {
					panX = viewWidth - displayRect.right;
					scroller.setInterpolator(overshootInterpolator);
					duration = 400;
				} else if (displayRect.right < viewWidth) {
					panX = viewWidth - displayRect.right;
					duration = 400;
				}

				// An image shorter than the view is centred vertically instead of pinned; the
				// offset is measured from its current top.
				if (displayRect.height() < viewHeight) {
					panY = viewHeight / 2 - displayRect.height() / 2 - displayRect.top;
					duration = 400;
				} else {
					if (displayRect.top > 0) {
						panY = -displayRect.top;
						duration = 400;
					} else if (displayRect.top <= 0 && displayRect.top + panY > 0) {
						panY = -displayRect.top;
						duration = 400;
						scroller.setInterpolator(overshootInterpolator);
					} else if (displayRect.bottom >= viewHeight && displayRect.bottom + panY < viewHeight) {
						panY = viewHeight - displayRect.bottom;
						duration = 400;
						scroller.setInterpolator(overshootInterpolator);
					} else if (displayRect.bottom < viewHeight) {
						panY = viewHeight - displayRect.bottom;
						duration = 400;
					}
				}
			}

			if (panX != 0 || panY != 0 || scale != 0f) {
				scroller.update(panX, panY, scale, duration);
				invalidate();
			}
		}
	}

	/**
	 * All three constructors call this. The detector gets the platform touch slop, double-tap
	 * timeout and double-tap slop, and reports double taps back to onDoubleClick; touchSlop is
	 * also kept for the drag threshold in onTouchEvent.
	 */
	private void initGestureDetector() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		gestureDetector = new CartoonGestureDetector(touchSlop, ViewConfiguration.getDoubleTapTimeout(), ViewConfiguration.get(getContext()).getScaledDoubleTapSlop());
		gestureDetector.setDoubleClickListener(this);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeOffset()) {
			invalidate();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isGestureEnable() {
		return gestureEnable;
	}

	public boolean isVisible() {
		return visibleOnScreen;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void onConfigChanged() {
		paused = false;
		requestLayout();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Clearing the scale makes the next draw refit the image to the new width and centre it.
		scroller.reset();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onDoubleClick(int x, int y) {
		if (gestureEnable && bitmap != null) {
			focusX = x;
			focusY = y;
			float originScale = (float) viewWidth / bitmapWidth;
			if (scroller.getScale() != originScale) {
				animateZoom(originScale);
			} else {
				animateZoom(1.5f);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (gestureEnable && bitmap != null) {
			// Nothing can be placed until onLayout has cached a non-zero size.
			if (viewWidth == 0 || viewHeight == 0) {
				return;
			}

			if (scroller.getScale() == 0) {
				scroller.setScale((float) viewWidth / bitmapWidth);
			}

			updateRects();

			// When the image starts inside the view, the screen span begins at its left edge and
			// the bitmap span at 0. Otherwise the screen span begins at 0 and the bitmap span is
			// shifted by how far the image hangs off the left.
			if (displayRect.left > 0) {
				dstRect.right = Math.min(viewWidth - displayRect.left, displayRect.width());
				dstRect.left = 0;
				srcRect.left = displayRect.left;
			} else {
				// At scale 2, with displayRect left −100 and right 700 in a 600-wide view, the
				// screen span is 0..600 and the bitmap span is 100..700 display pixels, which
				// becomes 50..350 after the division below.
				dstRect.right = Math.min(viewWidth, displayRect.right) - displayRect.left;
				dstRect.left = -displayRect.left;
				srcRect.left = 0;
			}
			srcRect.right = Math.min(viewWidth, displayRect.right);

			if (displayRect.top > 0) {
				dstRect.top = 0;
				dstRect.bottom = Math.min(viewHeight - displayRect.top, displayRect.height());
				srcRect.top = displayRect.top;
			} else {
				dstRect.top = -displayRect.top;
				dstRect.bottom = Math.min(viewHeight, displayRect.bottom) - displayRect.top;
				srcRect.top = 0;
			}
			srcRect.bottom = Math.min(viewHeight, displayRect.bottom);

			// dstRect was built in display pixels; dividing by the scale turns it into bitmap
			// pixels before drawBitmap reads that region into srcRect on screen.
			scale(dstRect, 1f / scroller.getScale());
			canvas.drawBitmap(bitmap, dstRect, srcRect, paint);
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getWidth() == 0) {
			return;
		}
		viewWidth = getWidth();
		viewHeight = getHeight();
		if (getParent() != null && getParent().getParent() != null && viewWidth != 0) {
			parentWidth = ((View) getParent().getParent()).getWidth();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		gestureDetector.initReadMode(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!gestureEnable) {
			return false;
		}
		boolean scaleTouch = gestureDetector.onTouchEvent(event);
		if (bitmap == null) {
			return true;
		}

		int action = event.getAction();

		int curX = 0;
		int curY = 0;
		int pointerIndex = 0;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCH_MODE_DRAG;
			lastTouchX = (int) event.getX();
			lastTouchY = (int) event.getY();
			// A running animation is stopped where it stands unless the detector returned true for
			// this event.
			if (!scaleTouch) {
				scroller.forceFinish();
			}
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);

			// If the whole image lies inside the view, the parent stays free to intercept;
			// otherwise it is asked not to, so this view keeps the drag.
			if (displayRect.left >= 0 && displayRect.right <= this.getWidth() && displayRect.top >= 0 && displayRect.bottom <= this.getHeight()) {
				return true;
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchMode = TOUCH_MODE_NONE;
			getParent().requestDisallowInterceptTouchEvent(false);
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Pixels per second, the unit fling's 0.16 factor is applied to.
				velocityTracker.computeCurrentVelocity(1000);
				fling(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = TOUCH_MODE_SCALE;
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchX = (int) event.getX();
			lastTouchY = (int) event.getY();
			int x1 = (int) event.getX(1);
			int y1 = (int) event.getY(1);
			// The focus is the midpoint of the first two pointers; the start distance and start
			// scale are the baseline that each move's pinch ratio multiplies.
			focusX = (lastTouchX + x1) / 2;
			focusY = (lastTouchY + y1) / 2;
			int deltaX = x1 - lastTouchX;
			int deltaY = y1 - lastTouchY;
			pinchStartDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			pinchStartScale = scroller.getScale();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Index of the lifting pointer. The other of the first two becomes the drag anchor so
			// the next move does not jump, and fling(0, 0) then applies only scale and edge
			// corrections.
			pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (pointerIndex == 0) {
				lastTouchX = (int) event.getX(1);
				lastTouchY = (int) event.getY(1);
			} else if (pointerIndex == 1) {
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
			}
			fling(0, 0);
			touchMode = TOUCH_MODE_FREE_DRAG;
			return true;
		case MotionEvent.ACTION_MOVE:
			curX = (int) event.getX();
			curY = (int) event.getY();
			switch (touchMode) {
			case TOUCH_MODE_DRAG:
				// A move within ±touchSlop of the down point counts as still. The first move
				// outside only switches the mode, and because lastTouch is not updated, the next
				// move pans the full distance from the down point.
				if (curX >= (lastTouchX - touchSlop) && curX <= (lastTouchX + touchSlop) && curY >= (lastTouchY - touchSlop) && curY <= (lastTouchY + touchSlop)) {
					break;
				}
				touchMode = TOUCH_MODE_FREE_DRAG;
				break;
			case TOUCH_MODE_FREE_DRAG:
				deltaX = curX - lastTouchX;
				deltaY = curY - lastTouchY;
				// While an animation runs, moves are consumed without panning; lastTouch stays
				// put, so the first move afterwards applies the whole distance covered meanwhile.
				if (!scroller.isFinished()) {
					return true;
				}
				if (canPan(deltaX, deltaY)) {
					// Unless freePan is set, the delta is clamped: an axis smaller than the view
					// is centred, and a larger axis may not pull its edge inside the view. A top
					// at −30 with deltaY 50 becomes deltaY 30, stopping the top at 0.
					if (!freePan) {
						if (displayRect.height() < viewHeight) {
							deltaY = viewHeight / 2 - displayRect.centerY();
						} else {
							if (displayRect.top + deltaY > 0) {
								deltaY = -displayRect.top;
							}
							if (displayRect.bottom + deltaY < viewHeight) {
								deltaY = viewHeight - displayRect.bottom;
							}
						}
						if (displayRect.width() < viewWidth) {
							deltaX = viewWidth / 2 - displayRect.centerX();
						} else {
							if (displayRect.left + deltaX > 0) {
								deltaX = -displayRect.left;
							}
							if (displayRect.right + deltaX < viewWidth) {
								deltaX = viewWidth - displayRect.right;
							}
						}
					}

					scroller.update(deltaX, deltaY, 0f, 0);
					lastTouchX = curX;
					lastTouchY = curY;
					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
					}
					invalidate();
				} else {
					// A blocked drag is handed back to the parent.
					getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
				break;
			case TOUCH_MODE_SCALE:
				if (event.getPointerCount() > 1) {
					int x2 = (int) event.getX(1);
					int y2 = (int) event.getY(1);
					deltaX = x2 - curX;
					deltaY = y2 - curY;
					float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
					float curScale = scroller.getScale();
					// If the fingers started 200 px apart at scale 1 and are now 300 apart,
					// finalScale is 1.5. The pan keeps the focus fixed: scaleChange is 0.5, and a
					// centre 100 px right of the focus gives panX 50.
					float finalScale = pinchStartScale * distance / pinchStartDistance;
					float scaleChange = finalScale / curScale - 1;
					int panX = (int) (scaleChange * (displayRect.centerX() - focusX));
					int panY = (int) (scaleChange * (displayRect.centerY() - focusY));
					scroller.update(panX, panY, finalScale - curScale, 0);
					invalidate();
				}
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Scales all four edges about the origin, adding 0.5 before the int cast so non-negative
	 * values round to nearest; a factor of exactly 1 leaves the rect untouched.
	 */
	public void scale(Rect rect, float scale) {
		if (scale != 1.0f) {
			rect.left = (int) (scale * rect.left + 0.5f);
			rect.top = (int) (scale * rect.top + 0.5f);
			rect.right = (int) (scale * rect.right + 0.5f);
			rect.bottom = (int) (scale * rect.bottom + 0.5f);
		}
	}

	/**
	 * Pans at once by the given distances with no clamping; any running animation is marked
	 * finished but keeps the values it has reached.
	 */
	public void scroll(int distanceX, int distanceY) {
		scroller.update(distanceX, distanceY, 0f, 0);
		invalidate();
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
	}

	// Layout requests are ignored
	@Override
	@SuppressLint("MissingSuperCall")
	public void requestLayout() {
	}

	public void setGestureEnable(boolean enable) {
		gestureEnable = enable;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		if (bitmap != null) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}

		if (bitmap != null && !gestureEnable) {
			setBackgroundResource(R.color.bookcomment_editline);
		} else {
			setBackgroundResource(R.color.transparent);
		}
		if (!gestureEnable) {
			super.setImageBitmap(bitmap);
			return;
		}
		scroller.reset();
		invalidate();
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setSaleViewVisible(boolean visible) {
		if (gestureDetector != null) {
			gestureDetector.setSaleView(visible);
		}
	}

	/**
	 * Sets the absolute display scale with no animation or clamping; 0 makes the next draw refit.
	 */
	public void setScale(float scale) {
		scroller.setScale(scale);
		invalidate();
	}

	/**
	 * paused becomes true whenever either flag is true.
	 */
	public void updatePauseState(boolean onPause1, boolean onPause2) {
		if (paused != (onPause1 || onPause2)) {
			paused = onPause1 || onPause2;
		}
	}

	public void updateVisibleOnScreen(boolean visibleOnScreen) {
		if (this.visibleOnScreen != visibleOnScreen) {
			this.visibleOnScreen = visibleOnScreen;
		}
	}

	/**
	 * Same as the Rect version, but without rounding.
	 */
	public void scale(RectF bounds, float scale) {
		if (scale != 1.0f) {
			bounds.left = scale * bounds.left;
			bounds.top = scale * bounds.top;
			bounds.right = scale * bounds.right;
			bounds.bottom = scale * bounds.bottom;
		}
	}

	/**
	 * Derives displayRect from the scroller: the bitmap size times the scale, centred in the view,
	 * then shifted by the pan. A 400×800 bitmap at scale 2 in an 800×1200 view becomes 800×1600
	 * with its top at −200; a pan of (0, 200) brings the top to 0. bitmapBoundsF repeats the same
	 * steps in floats.
	 */
	private void updateRects() {
		displayRect.set(0, 0, bitmapWidth, bitmapHeight);
		scale(displayRect, scroller.getScale());
		displayRect.offset(viewWidth / 2 - displayRect.centerX(), viewHeight / 2 - displayRect.centerY());
		displayRect.offset(scroller.getPanX(), scroller.getPanY());

		bitmapBoundsF.set(0, 0, bitmapWidth, bitmapHeight);
		scale(bitmapBoundsF, scroller.getScale());
		bitmapBoundsF.offset(viewWidth / 2 - bitmapBoundsF.centerX(), viewHeight / 2 - bitmapBoundsF.centerY());
		bitmapBoundsF.offset(scroller.getPanX(), scroller.getPanY());
	}

}
