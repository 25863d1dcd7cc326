// Stands in for the host app's OnLoadMoreListener: asked for more content after a pull-up at the end.
package com.torbedor.ui.smartrefresh.listener;

import com.torbedor.ui.smartrefresh.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
