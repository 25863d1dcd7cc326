/*
 * Reports either a failed load or a loaded page and whether it was the last one.
 */
package com.torbedor.cartoonreader.pushbook;

import com.torbedor.cartoonreader.bean.PushBookInfo;

import java.util.List;

public interface LoadMoreCallback {

    public void onLoadMoreFailure(int code, String msg);

    public void onLoadMoreSuccess(List<PushBookInfo> data, boolean isLast);
}
