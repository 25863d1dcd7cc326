// Stands in for the host app's SmartRefreshLayout: a pull-to-refresh / pull-to-load-more container.
package com.torbedor.ui.smartrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.torbedor.ui.smartrefresh.api.RefreshLayout;
import com.torbedor.ui.smartrefresh.listener.OnLoadMoreListener;
import com.torbedor.ui.smartrefresh.listener.OnRefreshListener;

/**
 * Holds one scrolling child. A pull-up at its end, or reaching its end with auto load-more, asks the load-more
 * listener; a pull-down at its start asks the refresh listener.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final float triggerDistance;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollDrag = true;
    private boolean loading;
    private boolean refreshing;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (enableAutoLoadMore && y > oldY && !v.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void loadMore() {
        if (enableLoadMore && !loading && !refreshing && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    private boolean canDrag(float dy) {
        View content = content();
        if (content == null || loading || refreshing) {
            return false;
        }
        if (dy < 0) {
            return !content.canScrollVertically(1) && (enableLoadMore || enableOverScrollDrag);
        }
        return !content.canScrollVertically(-1) && (enableRefresh || enableOverScrollDrag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            return Math.abs(dy) > touchSlop && canDrag(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(dy / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.animate().translationY(0).start();
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    break;
                }
                if (dy / 2 <= -triggerDistance) {
                    loadMore();
                } else if (dy / 2 >= triggerDistance && enableRefresh && !loading && !refreshing && refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, delayed);
        return this;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }
}
