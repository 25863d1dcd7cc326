// Stands in for the host app's OnRefreshListener: asked to refresh after a pull-down.
package com.torbedor.ui.smartrefresh.listener;

import com.torbedor.ui.smartrefresh.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
