/*
 * Follows presses to separate taps from drags and long presses, and counts quick repeated presses
 * as runs. A short, still press that starts a run is posted as a delayed 910021 message carrying
 * the screen region it hit. The next press removes that message, so a quick second press becomes
 * part of a double tap instead. When the second press of a pair is released within the interval
 * and near the pair's first press, the double-click listener fires.
 */
package com.torbedor.cartoonreader.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.cartoonreader.view.DoubleClickListener;

/**
 * 触摸点击手势检测类（可识别单击、双击）
 */
public class CartoonGestureDetector {

    /** 用户操作点(大于阈值的moveDistance认为是滑动) */
    private int touchSlop;
    /** 单击的矩形区域 */
    private Rect clickRect;
    /** 按下坐标-x */
    private int downX;
    /** 按下坐标-y */
    private int downY;
    /** 手指离按下点的最远距离 */
    private int moveDistance;
    /** 按下时刻 */
    private long downTime;
    /** 延时单击事件 */
    private boolean clickPending;
    /** 长按最大时长 */
    private long longPressTimeout;
    /** 视图宽-px */
    private int viewWidth;
    /** 视图高-px */
    private int viewHeight;
    /** 点击次数 */
    private int clickCount;
    /** 双击第一次点击时刻 */
    private long lastClickTime;
    /** 第一次点击位置-x */
    private int firstClickX;
    /** 第一次点击位置-y */
    private int firstClickY;
    /** 双击间隔时长 */
    private long doubleClickInterval;
    /** 双击最大位移 */
    private int doubleClickSlop;
    /** 是否是出售状态 */
    private boolean saleView;

    // 双击事件
    private DoubleClickListener doubleClickListener;


    /**
     * doubleClickInterval is compared with uptime milliseconds. maxDoubleClickDistance is a pixel
     * limit applied to each axis separately.
     */
    public CartoonGestureDetector(int touchSlop, long doubleClickInterval, int maxDoubleClickDistance) {
        this.touchSlop = touchSlop;

        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        clickRect = new Rect();
        this.doubleClickInterval = doubleClickInterval;
        this.doubleClickSlop = maxDoubleClickDistance;
    }

    /**
     * 取消延时！！！
     */
    public void cancleClick() {
        // Only clears the pending flag, so the next release posts no tap. A tap already posted
        // stays queued; removeClick removes it.
        clickPending = false;
    }


    /**
     * Needs to be called before taps are classified, because the centre rect starts empty. In
     * portrait 1080x2340 the rect is left 360, right 720, top 585, bottom 1755. Landscape uses the
     * middle half horizontally and runs from one third down to the bottom.
     */
    public void initReadMode(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        if (viewWidth < viewHeight) {
            clickRect.left = viewWidth / 3;
            clickRect.right = viewWidth - viewWidth / 3;
            clickRect.top = viewHeight / 4;
            clickRect.bottom = viewHeight - viewHeight / 4;
        } else {
            clickRect.left = viewWidth / 4;
            clickRect.right = viewWidth - viewWidth / 4;
            clickRect.top = viewHeight / 3;
            clickRect.bottom = viewHeight;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean isDoubleClick = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new press removes any tap still waiting out its delay.
                removeClick();
                downX = (int) event.getX();
                downY = (int) event.getY();
                clickPending = true;

                long time = SystemClock.uptimeMillis();
                // 判断是否在一定时间内多次点击
                if (time - downTime > doubleClickInterval || moveDistance > touchSlop) {
                    lastClickTime = time;
                    clickCount = 1;
                    firstClickX = downX;
                    firstClickY = downY;
                } else {
                    // An even count before the increment makes this press the first of a new pair.
                    // For example, the third press restarts the timing and position from itself.
                    if (clickCount % 2 == 0) {
                        lastClickTime = time;
                        firstClickX = downX;
                        firstClickY = downY;
                    }
                    clickCount++;

                    isDoubleClick = true;
                }

                // 记录按下时刻
                downTime = time;
                // 每次按下时将距离清零
                moveDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Keeps the farthest distance from the press point. Example: three moves each 5 px
                // from the press give 5.
                moveDistance = Math.max(moveDistance, (int) Math.hypot(event.getX() - downX, event.getY() - downY));
                break;
            case MotionEvent.ACTION_UP:
                if (clickPending) {
                    int currentX = (int) event.getX();
                    int currentY = (int) event.getY();
                    if (moveDistance > touchSlop) {
                        clickPending = false;
                    }
                    // 不是滑动，且不是长按的单击行为
                    if (clickPending && SystemClock.uptimeMillis() - downTime < longPressTimeout) {
                        // Only the first press of a run posts a tap, and only when it stayed
                        // within touchSlop and was released before the long-press timeout.
                        if (clickCount == 1) {// 单击过滤
                            dispatchDelayedClick(currentX, currentY);// 模拟单击
                        }
                    }
                }

                // 满足双击最大间隔与双击次数
                if ((SystemClock.uptimeMillis() - lastClickTime) < doubleClickInterval && clickCount % 2 == 0) {
                    int currentX = (int) event.getX();
                    int currentY = (int) event.getY();
                    if (Math.abs(firstClickX - currentX) < doubleClickSlop && Math.abs(firstClickY - currentY) < doubleClickSlop) {
                        if (doubleClickListener != null) {
                            doubleClickListener.onDoubleClick(currentX, currentY);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clickPending = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 多指触摸屏幕事件
                clickPending = false;
                break;
        }
        // True for any press that continues a run, false for every other event.
        return isDoubleClick;
    }

    /**
     * 按点击区域延时发送单击消息
     */
    private void dispatchDelayedClick(int x, int y) {
        int action = 910022;
        // In portrait, the centre rect, or anywhere while saleView is set, gives 910023. The left
        // strip gives 910022 and the right strip 910024, and the middle column splits at the
        // rect's top. Example at 1080x2340: x 100 gives 910022, and x 500, y 2000 gives 910024.
        if (viewWidth < viewHeight) {
            if (clickRect.contains(x, y) || saleView) {
                action = 910023;
            } else if (x < clickRect.left) {
                action = 910022;
            } else if (x < clickRect.right) {
                if (y < clickRect.top) {
                    action = 910022;
                } else {
                    action = 910024;
                }
            } else {
                action = 910024;
            }
        } else {
            // Landscape ignores saleView and splits everything outside the rect at the rect's top.
            if (clickRect.contains(x, y)) {
                action = 910023;
            } else {
                if (y < clickRect.top) {
                    action = 910022;
                } else {
                    action = 910024;
                }
            }
        }
        // Waits 150 ms, so a press inside that window removes the tap before it is delivered.
        CommonUtil.sendMessageDelay(910021, action, 150L);
    }

    public void removeClick() {
        CommonUtil.removeMessage(910021);
    }

    public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    public void setSaleView(boolean saleView) {
        this.saleView = saleView;
    }
}
