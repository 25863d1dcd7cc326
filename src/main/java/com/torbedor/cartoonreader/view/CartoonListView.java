/*
 * Shows adapter items as a vertical strip of pages that can be dragged, flung, smoothly scrolled,
 * pinched and double-tapped to zoom. Touch events pass through dispatchTouchEvent into drag, pinch
 * or release handling, and movements end in scrollContent, which clamps the offset, shifts the
 * children, recycles those far off screen and fills gaps from the adapter. The nested
 * FlingScroller holds the scale, smooth-scroll and fling animations, and dispatchDraw advances
 * them one frame at a time, feeding results back through applyZoom or scrollContent. Children are
 * stacked from scrollOffsetY + firstChildOffset, with firstPosition and headPosition naming the
 * adapter positions of the first and last attached child, and the methods that add or remove
 * children update these fields together.
 */
package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.ui.CartoonGestureDetector;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.LOG;

import java.util.ArrayList;

/**
 * Comic list view backed by an adapter. It supports: 1. double tap to zoom in
 * and out; 2. smooth scrolling up and down; 3. pinch to zoom; 4. fling;
 * 5. overscroll notification at both ends of the list.
 */
public class CartoonListView extends AdapterView<Adapter> implements DoubleClickListener {
    /**
     * Callbacks for scroll progress: onScroll gets the first attached position, the attached child
     * count and the item count; onTouchScroll fires on each drag move; onScrollStateChanged gets a
     * SCROLL_STATE_ value only when the state changes.
     */
    public interface OnScrollListener {
        public void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        public void onTouchScroll();

        public void onScrollStateChanged(AdapterView view, int scrollState);
    }

    /**
     * Drives a timed scale change, a timed smooth scroll and a friction-based fling. The scale and
     * smooth-scroll animations share startTime, scaleDuration and scaleDurationInv, so starting
     * one restarts the clock of the other. Nothing here runs on its own; dispatchDraw polls the
     * compute and update methods on each frame.
     */
    public class FlingScroller {
        /**
         * While set, computeScale returns false and produces no new scale.
         */
        private boolean scaleFinished = true;

        /**
         * With its default factor this maps t to 1 - (1 - t)^2, so the animations move fastest at
         * the start; at half time 75% of the change is done.
         */
        private Interpolator interpolator = new DecelerateInterpolator();

        private long startTime;

        /**
         * Inverse of the duration, so elapsed time becomes a 0..1 fraction with one
         * multiplication.
         */
        private float scaleDurationInv;

        private int scaleDuration;

        protected float startScale;

        /**
         * Absolute animated scale; lastScale keeps the previous frame's value so applyZoom can
         * rescale by their ratio.
         */
        protected float scale;

        protected float lastScale;

        protected float scaleDelta;

        protected boolean smoothFinished = true;

        private int smoothStart;

        private int smoothValue;

        /**
         * Distance moved since the smooth scroll started, not since the last frame; dispatchDraw
         * adds it to scrollBaseY, which is fixed when the scroll begins.
         */
        private int smoothStep;

        private float smoothDelta;

        /**
         * Vertical bounds for flings and scrolling; the infinite defaults mean no limit until
         * updateScrollBounds sees an end of the list attached.
         */
        protected float minPosition = -Float.MAX_VALUE;

        protected float maxPosition = Float.MAX_VALUE;

        /**
         * Fling position in the same units as scrollOffsetX and scrollOffsetY; velX and velY are
         * in pixels per second.
         */
        protected float posX;

        protected float posY;

        protected float velX;

        protected float velY;

        protected long lastUpdateTime = 0L;

        /**
         * Multiplier applied to both velocities at every physics step; update picks it from the
         * vertical speed.
         */
        private float friction = 0.975f;

        /**
         * Moves the scale animation to the current time and reports whether a new scale was
         * produced. Example: startScale 1.0, scaleDelta 0.5, duration 400 ms; at 200 ms the
         * interpolation gives 0.75, so scale becomes 1.375. Past the duration the exact target is
         * set and the animation marked finished, and that last frame still returns true.
         */
        public boolean computeScale() {
            if (scaleFinished) {
                return false;
            }

            int passedTime = (int) (SystemClock.uptimeMillis() - startTime);
            if (passedTime < scaleDuration) {
                float sc = interpolator.getInterpolation(passedTime * scaleDurationInv);
                lastScale = scale;
                scale = startScale + sc * scaleDelta;
            } else {
                lastScale = scale;
                scale = startScale + scaleDelta;
                scaleFinished = true;
            }

            return true;
        }

        /**
         * Advances the smooth scroll like computeScale. Example: smoothDelta 300 over 400 ms gives
         * smoothStep 225 at 200 ms and 300 at the end, where the sum is cast rather than rounded.
         */
        public boolean computeSmoothScroll() {
            if (smoothFinished) {
                return false;
            }

            int passedTime = (int) (SystemClock.uptimeMillis() - startTime);
            if (passedTime < scaleDuration) {
                float sc = interpolator.getInterpolation(passedTime * scaleDurationInv);
                smoothValue = smoothStart + Math.round(sc * smoothDelta);
                smoothStep = smoothValue - smoothStart;
            } else {
                smoothValue = (int) (smoothStart + smoothDelta);
                smoothStep = smoothValue - smoothStart;
                smoothFinished = true;
            }

            return true;
        }

        /**
         * Stops all three animations at once; used before a pinch and on a touch down the gesture
         * detector did not consume.
         */
        public void forceAllFinish() {
            forceScaleFinish();
            forceSmoothScrollFinish();
            forceScrollFinish();
        }

        public void forceScaleFinish() {
            scaleFinished = true;
        }

        /**
         * A fling is stopped by zeroing its velocity, since isScrollFinish only looks at speed.
         */
        public void forceScrollFinish() {
            velY = velX = 0;
        }

        public void forceSmoothScrollFinish() {
            smoothFinished = true;
        }

        public float getPositionX() {
            return posX;
        }

        public float getPositionY() {
            return posY;
        }

        public float getVelocityX() {
            return velX;
        }

        public float getVelocityY() {
            return velY;
        }

        public boolean isAllFinish() {
            return isScaleFinish() && isScrollFinish() && isSmoothScrollFinish();
        }

        public boolean isScaleFinish() {
            return scaleFinished;
        }

        /**
         * A fling counts as finished once both speeds are under 50 pixels per second, so
         * dispatchDraw stops stepping a slow drift instead of running it down to zero.
         */
        public boolean isScrollFinish() {
            return Math.abs(velY) < 50.0f && Math.abs(velX) < 50.0f;
        }

        public boolean isSmoothScrollFinish() {
            return smoothFinished;
        }

        public void setMaxPosition(float position) {
            maxPosition = position;
        }

        public void setMinPosition(float position) {
            minPosition = position;
        }

        /**
         * Seeds a fling; the argument order is x, vx, y, vy, then the time the next update
         * measures from.
         */
        public void setState(float startX, float velocityX, float startY, float velocityY, long lastTime) {
            posX = startX;
            velX = velocityX;
            velY = velocityY;
            posY = startY;
            lastUpdateTime = lastTime;
        }

        /**
         * Steps the fling up to currentTime. The elapsed time is capped at 20 ms so a long pause
         * between frames cannot throw the position far in one step. Friction follows vertical
         * speed: 20000 px/s uses 0.98 and 2000 px/s uses 0.94, so faster flings lose a smaller
         * share per step.
         */
        public void update(long currentTime) {
            int delta = (int) (currentTime - lastUpdateTime);

            // limit the time interval
            if (delta > 20) {
                delta = 20;
            }

            // define new friction
            int velocity = (int) Math.abs(velY);
            if (velocity >= 30000) {
                friction = 0.985f;
            } else if (velocity >= 15000 && velocity < 30000) {
                friction = 0.98f;
            } else if (velocity >= 4000 && velocity < 15000) {
                friction = 0.975f;
            } else {
                friction = 0.94f;
            }

            stepPhysics(delta);
            lastUpdateTime = currentTime;
        }

        /**
         * Starts a scale change by byDelta over duration milliseconds; zero duration applies it at
         * once. Callers set scale to the view's current scale first, because the animation starts
         * from this field.
         */
        public void updateScale(float byDelta, int duration) {
            if (duration == 0) {
                scaleFinished = true;
                lastScale = scale;
                scale = scale + byDelta;
            } else {
                scaleFinished = false;
                scaleDuration = duration;
                startTime = SystemClock.uptimeMillis();
                startScale = scale;
                scaleDelta = byDelta;
                scaleDurationInv = 1.0f / scaleDuration;
            }
        }

        /**
         * Starts a smooth scroll of byDelta pixels from the current smoothValue and resets
         * smoothStep; unlike updateScale there is no zero-duration shortcut.
         */
        public void updateSmoothScroll(int byDelta, int duration) {
            smoothFinished = false;
            scaleDuration = duration;
            startTime = SystemClock.uptimeMillis();
            smoothStart = smoothValue;
            smoothDelta = byDelta;
            smoothStep = 0;
            scaleDurationInv = 1.0f / scaleDuration;
        }

        /**
         * Moves the fling by delta milliseconds: position advances by velocity × delta / 1000,
         * then velocity is multiplied by friction. Example: velY 3000, delta 16, friction 0.94
         * move posY by 48 and leave velY at 2820. Reaching a limit clamps the position and zeroes
         * that axis's velocity, ending the fling there.
         */
        protected void stepPhysics(int delta) {

            // advance the position and apply friction
            posY += velY * delta / 1000;
            velY *= friction;

            posX += (velX * delta) / 1000;
            velX *= friction;

            // limited to the minimum value
            if (posY <= minPosition) {
                posY = minPosition;
                velY = 0;
            }

            // limited to the max value
            if (posY >= maxPosition) {
                posY = maxPosition;
                velY = 0;
            }

            // limited to the max value
            if (posX >= 0) {
                posX = 0;
                velX = 0;
            }

            // limited to the minimum value
            int minX = (int) (getWidth() * (1 - CartoonListView.this.scale));
            if (posX <= minX) {
                posX = minX;
                velX = 0;
            }

        }

    }

    /**
     * Keeps the list in step with the adapter. Bounds are cleared because item count and heights
     * may have changed; updateScrollBounds sets them again on the next scroll.
     */
    class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            scroller.setMaxPosition(Float.MAX_VALUE);
            scroller.setMinPosition(-Float.MAX_VALUE);
            int oldItemCount = itemCount;
            itemCount = adapter.getCount();
            // An empty adapter drops all children on the next layout and restarts from item 0.
            if (itemCount == 0) {
                firstPosition = 0;
                headPosition = -1;
                needsReset = true;
            } else if (firstPosition == 0 || headPosition >= oldItemCount - 1) {
                firstPosition = Math.min(itemCount - 1, Math.max(firstPosition, 0));
                headPosition = firstPosition - 1;
                needsReset = true;
            }
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            scroller.setMaxPosition(Float.MAX_VALUE);
            scroller.setMinPosition(-Float.MAX_VALUE);
            itemCount = adapter.getCount();
            if (itemCount == 0) {
                firstPosition = 0;
                headPosition = -1;
            } else {
                firstPosition = Math.min(itemCount - 1, Math.max(
                        firstPosition, 0));
                headPosition = firstPosition - 1;
            }
            needsReset = true;
            requestLayout();
        }
    }

    /**
     * DOWN lasts until the pointer leaves the touch slop, SCROLL while dragging, ZOOM while two
     * pointers pinch.
     */
    static final int TOUCH_MODE_IDLE = 0;

    static final int TOUCH_MODE_DOWN = 1;

    static final int TOUCH_MODE_SCROLL = 2;

    static final int TOUCH_MODE_ZOOM = 3;

    static final int SCROLL_STATE_IDLE = 0;

    static final int SCROLL_STATE_TOUCH_SCROLL = 1;

    static final int SCROLL_STATE_FLING = 2;

    /**
     * Last reported state; -1 matches no state, so the first report to a listener is not filtered
     * out.
     */
    private int scrollStateValue = -1;

    private CartoonGestureDetector gestureDetector;

    private Adapter adapter;

    private int dividerHeight;

    private int itemCount;

    /**
     * Adapter position of the first attached child.
     */
    private int firstPosition;

    /**
     * Adapter position of the last attached child; firstPosition - 1 when none are attached, since
     * fillDown increments it before fetching.
     */
    private int headPosition;

    private int touchMode = TOUCH_MODE_IDLE;

    private int touchSlop;

    /**
     * Start point of the drag; moved to where the slop was crossed, so the content does not jump
     * by the slop distance.
     */
    private int touchDownX;

    private int touchDownY;

    private VelocityTracker velocityTracker;

    /**
     * Point zooming keeps fixed: the midpoint of the pinch pointers or the double-tap point.
     */
    private int pivotX;

    private int pivotY;

    /**
     * zoomMove scales pinchStartScale by the current pointer distance divided by this start
     * distance.
     */
    private float pinchStartSpan;

    private float pinchStartScale;

    /**
     * Views removed from the layout and handed back to the adapter as convertView; taken from the
     * front, so the oldest is reused first.
     */
    private final ArrayList<View> recycledViews = new ArrayList<View>();

    /**
     * Extra distance below the view that fillDown fills and recycleOffscreen keeps, so pages just
     * below the screen exist before they scroll in.
     */
    private int screenHeight;

    /**
     * Distance from the content origin to the top of the first attached child. It grows when top
     * children are recycled and shrinks when fillUp adds above, so child 0's top minus this value
     * gives the content offset.
     */
    private int firstChildOffset;

    /**
     * Offsets of the content origin in pixels; 0 is unscrolled and scrolling toward later items
     * makes scrollOffsetY negative.
     */
    private int scrollOffsetX;

    private int scrollOffsetY;

    /**
     * Page width relative to the view width; 1 fills the width.
     */
    private float scale;

    private FlingScroller scroller;

    /**
     * Offsets taken when a drag, fling step or smooth scroll starts; scrollContent adds its change
     * arguments to these.
     */
    private int scrollBaseX;

    private int scrollBaseY;

    private AdapterDataObserver dataObserver;

    /**
     * Set by the data observer so the next onLayout removes all children and refills from the old
     * first child's top.
     */
    private boolean needsReset;

    private OnScrollListener scrollListener;

    private OverScrollListener overScrollListener;

    /**
     * While set, move events go only to the children; cleared on each down.
     */
    private boolean disallowIntercept;

    public CartoonListView(Context context) {
        super(context);
        initView(context);
    }

    public CartoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Advances the scale, smooth scroll and fling animations before drawing
     * the children.
     * */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only one animation moves the content per frame: scaling first, a smooth scroll once
        // scaling is done, the fling once both are done. applyZoom and scrollContent end with
        // invalidate, which requests the next frame while an animation runs.
        if (getChildCount() > 0) {
            // 1: scale( pinch )
            if (scroller.computeScale()) {
                // The scroller's scale is absolute, so lastScale is passed along and applyZoom
                // rescales by their ratio.
                applyZoom(scroller.lastScale, scroller.scale);
            }

            // 2: scroll automatically
            if (scroller.isScaleFinish() && scroller.computeSmoothScroll()) {
                // smoothStep is the distance since the smooth scroll began and scrollBaseY was
                // fixed at that moment, so the content lands at the base plus the animated
                // distance.
                scrollContent(0, scroller.smoothStep);
            }

            // 3: fling
            if (scroller.isScaleFinish() && scroller.isSmoothScrollFinish()
                    && !scroller.isScrollFinish()) {

                // The fling position is absolute, so the base is reset to the current content
                // offset each frame; it is subtracted below and added back in scrollContent,
                // leaving the fling position.
                scrollBaseY = getChildAt(0).getTop() - firstChildOffset;

                // update scroller parameter
                scroller.update(SystemClock.uptimeMillis());
                // Refresh using the offset distance
                scrollContent((int) (scroller.getPositionX() - scrollBaseX),
                        (int) scroller.getPositionY() - scrollBaseY);
            }

            // report the idle state once all animations have finished
            if (touchMode == TOUCH_MODE_IDLE || touchMode == TOUCH_MODE_DOWN) {
                // Idle is reported only when no finger drags or pinches and every animation has
                // stopped.
                if (scroller.isScaleFinish() && scroller.isScrollFinish()
                        && scroller.isSmoothScrollFinish()) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Handles every touch itself and returns true. Non-up events go to the gesture detector first
     * and to the children last; an up goes to the children first and reaches the detector only if
     * no child handled it. Exceptions while handling are logged and a non-up event is still passed
     * to the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The handlers below read getChildAt(0), so they need at least one child.
        if (getChildCount() == 0) {
            return super.dispatchTouchEvent(ev);
        }

        try {
            boolean retValue = false;

            if (ev.getAction() != MotionEvent.ACTION_UP) {
                retValue = gestureDetector.onTouchEvent(ev);

            } else {
                // children get the up event first; the detector only sees it if they don't handle it
                if (!super.dispatchTouchEvent(ev)) {
                    gestureDetector.onTouchEvent(ev);
                }
            }

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // retValue is the detector's result for the down; onTouchDown leaves running
                    // animations alone when it is true.
                    onTouchDown(ev, retValue);
                    disallowIntercept = false;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(ev);
                    break;

                case MotionEvent.ACTION_UP:
                    float scrollVelX = 0;
                    float scrollVelY = 0;
                    // Velocity is measured only after a drag; a tap or pinch release starts no
                    // fling.
                    if (touchMode == TOUCH_MODE_SCROLL) {
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);
                        scrollVelX = velocityTracker.getXVelocity();
                        scrollVelY = velocityTracker.getYVelocity();
                    }

                    // report overscroll past the first or last page
                    int diff = Math.abs((int) ev.getY() - touchDownY);
                    if (diff > 50) {// 滑动距离大于50才生效
                        // touchDownY was moved to the slop crossing point, so moveY is the
                        // unclamped offset the drag aimed for. Example: at the top maxPosition is
                        // the current offset, say 0; with scrollBaseY 0 and an 80-pixel downward
                        // drag, moveY is 80 and the first-page callback fires.
                        float moveY = scrollBaseY + (int) ev.getY() - touchDownY;
                        if (moveY >= scroller.maxPosition) {
                            if (overScrollListener != null) {
                                overScrollListener.overScrollFirstPage();
                            }
                        } else if (moveY <= scroller.minPosition) {
                            if (overScrollListener != null) {
                                overScrollListener.overScrollLastPage();
                            }
                        }
                    }

                    onTouchRelease(scrollVelX, scrollVelY);
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Returning here also skips the later dispatch below, so children get the
                    // event once and this view does not scroll.
                    if (disallowIntercept) {
                        return super.dispatchTouchEvent(ev);
                    }

                    if (touchMode == TOUCH_MODE_DOWN) {
                        beginDragIfMoved(ev);

                    } else if (touchMode == TOUCH_MODE_SCROLL) {
                        velocityTracker.addMovement(ev);

                        // Totals from the drag start are added to the offsets saved at touch down,
                        // rather than adding per-move steps.
                        int dx = (int) ev.getX() - touchDownX;
                        int dy = (int) ev.getY() - touchDownY;

                        // scroll child
                        scrollContent(dx, dy);

                        if (scrollListener != null) {
                            scrollListener.onTouchScroll();
                        }

                    } else if (touchMode == TOUCH_MODE_ZOOM) {
                        zoomMove(ev);
                    }
                    break;

                // A cancel ends the gesture with no fling but still brings the scale back into
                // range.
                case MotionEvent.ACTION_CANCEL:
                    onTouchRelease(0, 0);
                    break;

                // A second pointer turns the gesture into a pinch and stops any animations.
                case MotionEvent.ACTION_POINTER_DOWN:
                    startZoom(ev);
                    break;

                // Any other action ends the gesture like a cancel.
                default:
                    onTouchRelease(0, 0);
                    break;
            }
        } catch (Exception e) {
            LOG.e(e);
        }

        if (ev.getAction() != MotionEvent.ACTION_UP) {
            // pass the event on to the children
            super.dispatchTouchEvent(ev);
        }

        return true;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    /**
     * 横竖屏切换的时候，调整位置、重新layout
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // reset scrolling
        scrollOffsetY = 0;
        firstChildOffset = 0;

        // reset position of current page
        if (itemCount <= 0) {
            firstPosition = 0;
            headPosition = -1;
        } else {
            firstPosition = Math.min(itemCount - 1, Math.max(firstPosition, 0));
            headPosition = firstPosition - 1;
        }

        // scroller parameter
        scroller.setMaxPosition(Float.MAX_VALUE);
        scroller.setMinPosition(-Float.MAX_VALUE);

        // recycle child view
        int count = getChildCount();
        // Old children go to the recycle list; fillDown remeasures them when their width no longer
        // matches the scaled width.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                recycledViews.add(view);
            }
        }

        // layout
        removeAllViewsInLayout();
        requestLayout();

        // notify changed
        notifyScroll();
    }

    /**
     * Called by the gesture detector on a double tap; the tap point becomes the fixed point of the
     * zoom animation.
     */
    @Override
    public void onDoubleClick(int x, int y) {

        pivotX = x;
        pivotY = y;

        toggleZoom();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // 1: nothing to lay out without an adapter
        if (adapter == null) {
            return;
        }

        // Normally filling starts at the scroll offset; after a data reset it starts where the
        // first child was, so the content does not jump.
        int offset = scrollOffsetY;

        // 2: rebuild the children after the adapter data changed
        if (needsReset) {
            if (getChildCount() > 0) {
                offset = getChildAt(0).getTop();
            }
            removeAllViewsInLayout();
        }

        // 3: fill child view
        if (getChildCount() == 0) {
            // After each reset headPosition is firstPosition - 1, so filling begins at
            // firstPosition.
            fillDown(offset, 0);

        } else {
            // diff comparing between screen top and top of first view layout
            int layoutDiff = getChildAt(0).getTop() - firstChildOffset;

            // offset between the diff and current position
            int viewDiff = scrollOffsetY - layoutDiff;

            // Remove views that left the screen
            recycleOffscreen(viewDiff);

            // Fill empty area
            fillViews(viewDiff);
        }

        // 4: layout
        layoutChildren();

        invalidate();
        needsReset = false;
    }

    /**
     * The measured size is passed to the gesture detector on every measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        gestureDetector.initReadMode(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Jumps to an adapter position like setSelection, ignoring positions outside the adapter. The
     * listener call is posted to the handler from CommonUtil.getHandler() rather than made at
     * once; setSelection reports right away, while the children were just removed and the visible
     * count given is zero.
     */
    public void postSetSelection(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (position < 0 || position >= count) {
            return;
        }

        // 1: reset the parameter
        scrollOffsetY = 0;
        firstChildOffset = 0;

        // 2: reset position of current page
        firstPosition = position;
        headPosition = position - 1;
        scrollBaseY = 0;

        // 3: scroller parameter
        scroller.setMaxPosition(Float.MAX_VALUE);
        scroller.setMinPosition(-Float.MAX_VALUE);

        // 4: remove child view and refresh
        removeAllViewsInLayout();
        requestLayout();

        CommonUtil.getHandler().post(new Runnable() {

            @Override
            public void run() {
                notifyScroll();
            }
        });
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }

    /**
     * Moves the observer to the new adapter, empties the recycle list of views from the old
     * adapter, and returns to the top at scale 1; the new FlingScroller drops any running
     * animation.
     */
    @Override
    public void setAdapter(Adapter adapter) {

        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;
        recycledViews.clear();
        if (this.adapter != null) {
            dataObserver = new AdapterDataObserver();
            this.adapter.registerDataSetObserver(dataObserver);
            itemCount = adapter.getCount();
        }

        scrollOffsetX = 0;
        scrollOffsetY = 0;
        firstChildOffset = 0;
        firstPosition = 0;
        headPosition = -1;
        scale = 1;
        scrollBaseY = 0;

        // new a scroller
        scroller = new FlingScroller();

        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Split into half above and half below each child that is not a HeightRelativeLayout, applied
     * when it is next attached.
     */
    public void setDividerHeight(int height) {
        dividerHeight = height;
    }

    /**
     * The new listener is told the current position at once.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        notifyScroll();
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    /**
     * Jumps to position by dropping all children so the next layout fills down from that item,
     * with its top at the top edge.
     */
    @Override
    public void setSelection(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (position < 0 || position >= count) {
            return;
        }

        scrollOffsetY = 0;
        firstChildOffset = 0;
        firstPosition = position;
        headPosition = position - 1;
        scrollBaseY = 0;
        scroller.setMaxPosition(Float.MAX_VALUE);
        scroller.setMinPosition(-Float.MAX_VALUE);
        removeAllViewsInLayout();
        requestLayout();

        notifyScroll();
    }

    /**
     * Scrolls by distance pixels over duration milliseconds; positive values move the content down
     * toward earlier items. A running fling is stopped, and a call made while an earlier smooth
     * scroll runs is ignored.
     */
    public void smoothScrollByWithoutTouch(int distance, int duration) {
        if (getChildCount() < 1) {
            return;
        }

        // stop any fling in progress
        scroller.forceScrollFinish();

        // check the state
        if (scroller.isSmoothScrollFinish()) {
            // The base is fixed here because the animation reports distance since its start.
            scrollBaseY = getChildAt(0).getTop() - firstChildOffset;
            scrollBaseX = scrollOffsetX;

            startSmoothScroll(distance, duration);
        }
    }

    /**
     * Switches to the TOUCH_MODE_SCROLL mode once the pointer has moved beyond
     * the touch slop from the down position.
     */
    private boolean beginDragIfMoved(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // The slop is a square around the down point. Example: touchSlop 16 and a down at (100,
        // 200): a move to (110, 215) stays a press, a move to (100, 217) starts a drag.
        if (x >= touchDownX - touchSlop && x <= touchDownX + touchSlop
                && y >= touchDownY - touchSlop && y <= touchDownY + touchSlop) {
            return false;
        }

        touchDownX = (int) ev.getX();
        touchDownY = (int) ev.getY();
        touchMode = TOUCH_MODE_SCROLL;
        return true;
    }

    private void startZoom(MotionEvent ev) {

        scroller.forceAllFinish();

        // update variables for pinching
        int firstX = (int) ev.getX();
        int firstY = (int) ev.getY();
        int secondX = (int) ev.getX(1);
        int secondY = (int) ev.getY(1);

        // Example: pointers at (100, 100) and (400, 500) give pivot (250, 300) and a span of 500.
        pivotX = (firstX + secondX) / 2;
        pivotY = (firstY + secondY) / 2;
        int spanX = secondX - firstX;
        int spanY = secondY - firstY;

        pinchStartSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
        // zoomMove works from ratios to this start scale instead of compounding frame by frame.
        pinchStartScale = scale;

        touchMode = TOUCH_MODE_ZOOM;
    }

    private void startSmoothScroll(int distance, int duration) {

        int firstPosition = this.firstPosition;
        // One past the position of the last attached child; equals itemCount when the last item is
        // attached.
        int lastPosition = firstPosition + getChildCount();
        int height = getHeight();

        // Nothing moves for a zero distance, no items or no children, or when the list already
        // rests against the end it would move toward; in those end cases the overscroll listener
        // learns which end was reached.
        if (distance == 0 || itemCount == 0 || getChildCount() == 0
                || (firstPosition == 0 && getChildAt(0).getTop() == 0 && distance > 0)
                || (lastPosition == itemCount
                        && getChildAt(getChildCount() - 1).getBottom() == height && distance < 0)) {

            if (firstPosition == 0 && getChildAt(0).getTop() == 0 && distance > 0) {
                if (overScrollListener != null) {
                    overScrollListener.overScrollFirstPage();
                }
            } else if (lastPosition == itemCount
                    && getChildAt(getChildCount() - 1).getBottom() == height
                    && distance < 0) {
                if (overScrollListener != null) {
                    overScrollListener.overScrollLastPage();
                }
            }
            return;
        }

        // Only differences from this starting value are used by the animation.
        scroller.smoothValue = getChildAt(0).getTop() - firstChildOffset;

        // The distance is cut so the scroll stops at the end. Example: first child top -100 and
        // distance 300 give 100, stopping the first item at the top edge.
        if (firstPosition == 0 && distance > 0
                && getChildAt(0).getTop() + distance > 0) {

            distance = -getChildAt(0).getTop();

        } else if (lastPosition == itemCount && distance < 0) {

            if ((getChildAt(getChildCount() - 1).getBottom() + distance) < getHeight()) {
                distance = getHeight() - getChildAt(getChildCount() - 1).getBottom();
            }
        }

        scroller.updateSmoothScroll(distance, duration);

        invalidate();
    }

    /**
     * Rescales the children around the pivot point and lays them out again.
     */
    private void applyZoom(float oldScale, float newScale) {

        // Bounds are cleared because the content height changes with scale; scrollContent computes
        // them again.
        scroller.setMaxPosition(Float.MAX_VALUE);
        scroller.setMinPosition(-Float.MAX_VALUE);

        int count = getChildCount();
        if (count < 1) {
            return;
        }

        // Zoom frames are dropped while a fling still moves.
        if (!scroller.isScrollFinish()) {
            return;
        }

        float ratio = newScale / oldScale;

        // offset
        scrollOffsetY = (int) ((scrollOffsetY - pivotY) * ratio + pivotY);
        scrollOffsetX = (int) ((scrollOffsetX - pivotX) * ratio + pivotX);

        // A distance in content pixels, so it scales with the pages.
        firstChildOffset = (int) (firstChildOffset * ratio);

        scale = newScale;

        // Reset their horizontal offset having taken into account
        // the zoom. It offsets the value only when its page is less
        // than the screen so that the image will be displayed in
        // the middle.
        if (newScale < 1.0f) {
            // Example: width 1000 at scale 0.8 leaves 200 pixels, 100 on each side.
            scrollOffsetX = (int) (getWidth() * (1 - newScale) / 2);

        } else {
            // Above scale 1 the offset stays between width × (1 − scale) and 0 so no empty margin
            // shows.
            scrollOffsetX = (int) Math.min(0.0f,
                    Math.max(scrollOffsetX, getWidth() * (1 - newScale)));
        }

        // These checks use the children's positions from before the rescale.
        if (firstPosition == 0) {
            int top = getChildAt(0).getTop();
            if (top > 0) {
                // Modify the vertical offset when the top of first visible
                // child is further down than the screen
                scrollOffsetY -= top;
            }

        } else if (headPosition == adapter.getCount() - 1) {
            int bottom = getChildAt(count - 1).getBottom();
            if (bottom < getHeight()) {
                // Modify the vertical offset when the bottom of last
                // visible child is lower than the screen
                scrollOffsetY += getHeight() - bottom;
            }
        }

        int top = scrollOffsetY + firstChildOffset;

        for (int i = 0, width = (int) (getWidth() * scale); i < getChildCount(); i++) {
            View child = getChildAt(i);

            int height = 0;
            // These two layouts report their own height through getViewHeight, scaled here;
            // without children they get height 0.
            if (child instanceof HeightRelativeLayout) {
                HeightRelativeLayout view = (HeightRelativeLayout) child;
                if (view.getChildCount() != 0) {
                    height = (int) (view.getViewHeight() * scale);
                }

            } else if (child instanceof TrackedHeightRelativeLayout) {
                TrackedHeightRelativeLayout view = (TrackedHeightRelativeLayout) child;
                if (view.getChildCount() != 0) {
                    height = (int) (view.getViewHeight() * scale);
                }
            } else {
                // Other children keep the aspect ratio of their layout params. Example: params 720
                // × 1280 and a scaled width of 1080 give a height of 1920.
                height = width * child.getLayoutParams().height / child.getLayoutParams().width;
            }

            int newWidth = (int) (getWidth() * scale);
            child.measure(MeasureSpec.EXACTLY | newWidth, MeasureSpec.EXACTLY | height);

            child.layout(scrollOffsetX, top, scrollOffsetX + newWidth, top + height);
            top += height;
        }

        // modify the view by offset
        int viewDiff = scrollOffsetY - (getChildAt(0).getTop() - firstChildOffset);

        // Remove views that left the screen
        recycleOffscreen(viewDiff);

        // Fill empty area
        fillViews(viewDiff);

        invalidate();
    }

    /**
     * Starts a gesture: records the down point and the offsets a drag is added to, and obtains the
     * VelocityTracker that onTouchRelease recycles. If any animation is still running, cancleClick
     * is called on the detector.
     */
    private void onTouchDown(MotionEvent ev, boolean consume) {

        touchMode = TOUCH_MODE_DOWN;
        if (!scroller.isAllFinish()) {
            gestureDetector.cancleClick();
        }

        if (!consume) {
            scroller.forceAllFinish();
        }

        // store necessary parameters to determine a scrolling operation in the moving time.
        touchDownX = (int) ev.getX();
        touchDownY = (int) ev.getY();

        scrollBaseY = getChildAt(0).getTop() - firstChildOffset;
        scrollBaseX = scrollOffsetX;

        // new a speed tracker
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    /**
     * Lifting one pinch finger ends the gesture as idle rather than switching to a drag, and the
     * scale is brought back into range.
     */
    private void onPointerUp(MotionEvent ev) {
        touchMode = TOUCH_MODE_IDLE;
        clampScale();
    }

    /**
     * Ends a gesture. A fling starts only if clampScale started no scale animation and there is
     * velocity; it is seeded at the current offsets, stepped once right away, and continued by
     * dispatchDraw.
     */
    private void onTouchRelease(float velX, float velY) {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        touchMode = TOUCH_MODE_IDLE;

        // start zoom up / down
        clampScale();

        // check the state
        if (scroller.isScaleFinish() && (velX != 0 || velY != 0)) {

            scroller.setState(scrollOffsetX, velX, scrollOffsetY, velY, SystemClock.uptimeMillis());

            // reset the parameter
            scrollBaseY = getChildAt(0).getTop() - firstChildOffset;

            // triggers an immediate update and compute the offset for
            // last distance
            scroller.update(SystemClock.uptimeMillis());

            // Fling positions are absolute; subtracting the bases turns them into the changes
            // scrollContent expects.
            int dx = (int) (scroller.getPositionX() - scrollBaseX);
            int dy = (int) scroller.getPositionY() - scrollBaseY;

            scrollContent(dx, dy);
        }
    }

    /**
     * Measures and places every child directly below the previous one, from scrollOffsetY +
     * firstChildOffset, at scrollOffsetX horizontally.
     */
    private void layoutChildren() {
        int count = getChildCount();
        if (count < 1) {
            return;
        }

        int top = scrollOffsetY + firstChildOffset;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int width = (int) (getWidth() * scale);

            int height = 0;
            if (child instanceof HeightRelativeLayout) {
                HeightRelativeLayout view = (HeightRelativeLayout) child;
                if (view.getChildCount() != 0) {
                    height = (int) (view.getViewHeight() * scale);
                }
            } else if (child instanceof TrackedHeightRelativeLayout) {
                TrackedHeightRelativeLayout view = (TrackedHeightRelativeLayout) child;
                if (view.getChildCount() != 0) {
                    height = (int) (view.getViewHeight() * scale);
                }
            } else {
                height = width * child.getLayoutParams().height / child.getLayoutParams().width;
            }
            int left = scrollOffsetX;
            child.measure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
            child.layout(left, top, width + left, top + height);

            top += height;

        }

        // If the pages end above the bottom edge, the gap is passed to scrollContent 100 ms later,
        // whose bounds decide how much applies; skipped during a pinch.
        if (touchMode != TOUCH_MODE_ZOOM && top < getHeight()) {
            final int remaining = getHeight() - top;

            // adjust the scroll when the pages leave a blank area at the bottom
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollContent(0, remaining);
                }
            }, 100);
        }
    }

    /**
     * Example: start span 500, current span 750 and start scale 1 give 1.5. The 0.8 floor applies
     * while pinching; the upper limit of 3 only on release, through clampScale.
     */
    private void zoomMove(MotionEvent ev) {
        int firstX = (int) ev.getX();
        int firstY = (int) ev.getY();
        int secondX = (int) ev.getX(1);
        int secondY = (int) ev.getY(1);

        int spanX = secondX - firstX;
        int spanY = secondY - firstY;

        float spanLength = (float) Math.sqrt(spanX * spanX + spanY * spanY);

        float ratio = spanLength / pinchStartSpan;

        float newScale = pinchStartScale * ratio;

        if (newScale < 0.8F) {
            newScale = 0.8F;
        }

        float oldScale = scale;
        applyZoom(oldScale, newScale);
    }

    /**
     * Appends items below the last child until the filled area reaches the view height plus
     * screenHeight or the adapter runs out. changeY is the next child's top and offset the shift
     * still pending for existing children; each child advances changeY by its height and
     * headPosition by one.
     */
    private void fillDown(int changeY, int offset) {
        while (changeY + offset < getHeight() + screenHeight && headPosition < adapter.getCount() - 1) {
            headPosition++;

            if (headPosition < 0) {
                continue;
            }

            View view = getCachedView();
            // A recycled view sized for another scale counts as new, so attachView remeasures it.
            boolean newView = view == null || view.getWidth() != (int) (getWidth() * scale);

            // get item from the adapter
            view = adapter.getView(headPosition, view, this);
            boolean needsLayout = newView || view.isLayoutRequested();
            attachView(view, 0, needsLayout);

            // Views needing no new layout are just moved into place.
            if (needsLayout) {
                view.layout(scrollOffsetX, changeY + offset, scrollOffsetX + view.getMeasuredWidth(),
                        changeY + offset + view.getMeasuredHeight());
            } else {
                view.offsetLeftAndRight(scrollOffsetX - view.getLeft());
                view.offsetTopAndBottom(changeY + offset - view.getTop());
            }
            changeY += view.getMeasuredHeight();
        }
    }

    /**
     * 回收移出屏幕的子 view，这个方法里面可能改变 firstPosition 的值
     *
     * @param offset 纵向偏移
     */
    private void recycleOffscreen(int offset) {
        int count = getChildCount();
        View child;

        // This method leaves at least one child attached, since fillViews reads the first and last
        // child.
        if (count > 1) {
            child = getChildAt(0);

            // remove the views that are above the screen
            while (child != null && child.getBottom() + offset < 0) {
                removeViewInLayout(child);

                count--;
                recycledViews.add(child);

                firstPosition++;
                // increase the distance between screen top and top of layout
                firstChildOffset += child.getMeasuredHeight();

                child = count > 1 ? getChildAt(0) : null;
            }
        }

        if (count > 1) {
            child = getChildAt(count - 1);
            // Children are kept down to the view height plus screenHeight, as far as fillDown
            // fills.
            while (child != null && child.getTop() + offset > getHeight() + screenHeight) {
                removeViewInLayout(child);
                count--;
                recycledViews.add(child);
                headPosition--;
                child = count > 1 ? getChildAt(count - 1) : null;
            }
        }
    }

    /**
     * visibleItemCount is the attached child count, which includes pages kept below the screen.
     */
    void notifyScroll() {
        if (scrollListener != null) {
            scrollListener.onScroll(this, firstPosition, getChildCount(), itemCount);
        }
    }

    /**
     * The state is stored only when a listener is set, so states reached without one are not
     * remembered.
     */
    void setScrollState(int newState) {
        if (newState != scrollStateValue) {
            if (scrollListener != null) {
                scrollStateValue = newState;
                scrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    private View getCachedView() {
        return recycledViews.size() == 0 ? null : recycledViews.remove(0);
    }

    /**
     * Animates the scale back into the range from 1.0 to 3.0.
     */
    private void clampScale() {
        // scroller.scale is set first because pinching changes only the view's scale and the
        // animation starts from the scroller's copy. Example: a pinch ending at 3.6 animates by
        // -0.6 over 400 ms.
        if (scale < 1.0f) {// less than the page
            // zoom up to the page
            scroller.scale = scale;
            scroller.updateScale(1.0f - scale, 400);
            invalidate();

        } else if (scale > 3.0f) {
            // greater than the maximum scale
            // zoom down to the maximum scale
            scroller.scale = scale;
            scroller.updateScale(3.0f - scale, 400);
            invalidate();
        }
    }

    /**
     * offsetY is the shift the children will still get; filling goes below the last child, then
     * above the first.
     */
    private void fillViews(int offsetY) {
        // Fill down
        fillDown(getChildAt(getChildCount() - 1).getBottom(), offsetY);

        // Fill up
        fillUp(getChildAt(0).getTop(), offsetY);
    }

    private void fillUp(int maxOffset, int offset) {
        // Unlike fillDown it stops at the top edge. Each view added above lowers firstChildOffset
        // by its height, so child 0's top minus firstChildOffset still gives the content offset.
        while (maxOffset + offset > 0 && firstPosition > 0) {
            firstPosition--;

            View view = getCachedView();
            boolean newView = view == null || view.getWidth() != (int) (getWidth() * scale);

            view = adapter.getView(firstPosition, view, this);
            boolean needsLayout = newView || view.isLayoutRequested();
            // Index 1 makes attachView insert at the front of the children.
            attachView(view, 1, needsLayout);

            if (needsLayout) {
                view.layout(scrollOffsetX, maxOffset + offset - view.getMeasuredHeight(), scrollOffsetX
                        + view.getMeasuredWidth(), maxOffset + offset);
            } else {
                view.offsetLeftAndRight(scrollOffsetX - view.getLeft());
                view.offsetTopAndBottom(maxOffset + offset - view.getBottom());
            }

            maxOffset -= view.getMeasuredHeight();
            firstChildOffset -= view.getMeasuredHeight();
        }
    }

    /**
     * A double tap at any scale other than 1 animates back to 1; at exactly 1 it zooms to 1.5,
     * both over 400 ms about the tap point.
     */
    private void toggleZoom() {
        if (scale != 1.0f) {

            scroller.scale = scale;
            // 设置缩放为 1.0f
            scroller.updateScale(1.0f - scale, 400);
            invalidate();

        } else if (scale == 1.0f) {

            scroller.scale = scale;
            // 设置缩放为 1.5f
            scroller.updateScale(0.5f, 400);
            invalidate();
        }
    }

    /**
     * Sets padding, adds the child without requesting a layout, and measures it exactly when
     * needsLayout is set; index 1 prepends, any other value appends.
     */
    private void attachView(View child, int index, boolean needsLayout) {

        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            throw new RuntimeException("child view mast have LayoutParams!!!");
        }

        // Example: a divider of 10 gives 5 pixels above and below; an odd divider loses one pixel
        // to the shift.
        int halfDividerHeight = dividerHeight >> 1;
        if (child instanceof HeightRelativeLayout) {
            if ("true".equalsIgnoreCase((String) child.getTag(R.id.cartoon_ad_view_padding))) {
                // 标记为 true 时顶部不留 padding
                child.setPadding(0, 0, 0, CommonUtil.dipToPixel2(16));
            } else {
                child.setPadding(0, CommonUtil.dipToPixel2(16), 0, CommonUtil.dipToPixel2(16));
            }
        } else {
            child.setPadding(0, halfDividerHeight, 0, halfDividerHeight);
        }

        addViewInLayout(child, index == 1 ? 0 : -1, lp, true);

        if (needsLayout) {
            int height = 0;
            int width = (int) (getWidth() * scale);
            if (child instanceof HeightRelativeLayout) {
                HeightRelativeLayout view = (HeightRelativeLayout) child;
                if (view.getChildCount() != 0) {
                    height = (int) (view.getViewHeight() * scale);
                }
            } else if (child instanceof TrackedHeightRelativeLayout) {
                TrackedHeightRelativeLayout view = (TrackedHeightRelativeLayout) child;
                if (view.getChildCount() != 0) {
                    height = (int) (view.getViewHeight() * scale);
                }
            } else {
                height = (int) (getWidth() * scale * lp.height / lp.width);
            }
            child.measure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
        }
    }

    /**
     * screenHeight is read once at construction. The gesture detector gets the scaled touch slop,
     * the double-tap timeout and the scaled double-tap slop, and reports double taps through
     * onDoubleClick.
     */
    private void initView(Context context) {
        screenHeight = DeviceInfor.DisplayHeight();

        scroller = new FlingScroller();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        gestureDetector = new CartoonGestureDetector(touchSlop, ViewConfiguration
                .getDoubleTapTimeout(), ViewConfiguration.get(getContext()).getScaledDoubleTapSlop());

        gestureDetector.setDoubleClickListener(this);
    }

    /**
     * Offsets its child and checks their bounds of display area.
     *
     * @param changeX horizontal offset from the scroll base
     * @param changeY vertical offset from the scroll base
     */
    private void scrollContent(int changeX, int changeY) {

        // Bounds are refreshed first so the clamp below sees the current ends of the list.
        updateScrollBounds();

        // Scrolling is ignored during a pinch or a running scale animation.
        if (touchMode == TOUCH_MODE_ZOOM) {
            return;
        }

        if (!scroller.isScaleFinish()) {
            return;
        }

        // Horizontal clamp from width − width × scale to 0. Example: width 1000 at scale 2 allows
        // -1000 to 0.
        int scrollX = scrollBaseX + changeX;
        float maxX = getWidth() * scale;
        scrollX = Math.min(
                (int) Math.max(scrollX, getWidth() - maxX), 0);

        int scrollY = scrollBaseY + changeY;

        // Clamp the scrolling
        scrollY = (int) (Math.min(scroller.maxPosition, Math.max(scrollY, scroller.minPosition)));

        // calculate the offset
        int dy = scrollY - scrollOffsetY;
        int dx = scrollX - scrollOffsetX;

        scrollOffsetY = scrollY;
        scrollOffsetX = scrollX;
        // Modify the top/bottom of each view by offset
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);

            if (dx != 0) {
                child.offsetLeftAndRight(dx);
            }

            if (dy != 0) {
                child.offsetTopAndBottom(dy);
            }
        }

        // With no children, filling restarts at the new offset.
        if (getChildCount() == 0) {
            fillDown(scrollOffsetY, 0);
        } else {
            int viewDiff = scrollOffsetY - (getChildAt(0).getTop() - firstChildOffset);

            // Remove views that left the screen
            recycleOffscreen(viewDiff);

            // Fill empty area
            fillViews(viewDiff);
        }

        notifyScroll();

        // A scroll while a finger is down counts as touch scrolling; one made while idle, by a
        // fling, smooth scroll or blank-area correction, is reported as a fling.
        if (touchMode == TOUCH_MODE_ZOOM) {
            // zoom
            setScrollState(SCROLL_STATE_TOUCH_SCROLL);
        } else if (touchMode == TOUCH_MODE_DOWN) {
            // down
            setScrollState(SCROLL_STATE_TOUCH_SCROLL);
        } else if (touchMode == TOUCH_MODE_SCROLL) {
            // scroll
            setScrollState(SCROLL_STATE_TOUCH_SCROLL);
        } else if (touchMode == TOUCH_MODE_IDLE) {
            // idle
            setScrollState(SCROLL_STATE_FLING);
        }

        invalidate();
    }

    /**
     * A limit is set only when that end of the list is attached; otherwise it stays as it was.
     */
    private void updateScrollBounds() {
        if (adapter == null) {
            scroller.setMaxPosition(Float.MAX_VALUE);
            scroller.setMinPosition(-Float.MAX_VALUE);
            return;
        }

        if (firstPosition == 0 && getChildCount() > 0) {
            int viewTopFirst = getChildAt(0).getTop();
            // This equals -firstChildOffset, the offset where the first item's top meets the top
            // edge. Example: firstChildOffset -300 lets the content scroll down to 300.
            int diffFirst = (viewTopFirst - firstChildOffset) - viewTopFirst;
            scroller.setMaxPosition(diffFirst);
        }

        if (firstPosition + getChildCount() == adapter.getCount()) {
            int count = getChildCount();
            if (count > 0) {
                int viewBottomLast = getChildAt(count - 1).getBottom();
                int viewTopFirst = getChildAt(0).getTop() - firstChildOffset;
                int height = getHeight();
                // The offset where the last child's bottom meets the bottom edge. Example: offset
                // -1000, height 1920 and last bottom 2500 give -1580, leaving 580 pixels to
                // scroll.
                scroller.setMinPosition(viewTopFirst + height - viewBottomLast);
            }
        }
    }
}
