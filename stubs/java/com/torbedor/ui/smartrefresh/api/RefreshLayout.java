// Stands in for the host app's RefreshLayout: a container that refreshes on pull-down and loads more on pull-up.
package com.torbedor.ui.smartrefresh.api;

public interface RefreshLayout {
    RefreshLayout finishLoadMore();

    RefreshLayout finishRefresh(int delayed);

    boolean isLoading();

    boolean isRefreshing();
}
