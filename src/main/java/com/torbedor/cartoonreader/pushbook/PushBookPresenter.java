/*
 * Drives paging of recommended books for one section or tag: loadMore asks PushBookModel for the
 * current page and forwards the result to the attached view. Model callbacks post their work
 * through the handler from HandlerUtil.getCurrHandler(). Each posted task checks the view again,
 * because detachView may clear it before the task runs. The page counter advances after each
 * successful response, and totalPages is refreshed from that response.
 */
package com.torbedor.cartoonreader.pushbook;

import com.torbedor.cartoonreader.bean.PushBookInfo;
import com.torbedor.cartoonreader.bean.PushBookResponse;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;

import java.util.List;

public class PushBookPresenter {

    /**
     * Starts at 1 and is replaced by total_page from every successful response. It is compared
     * with the page just loaded to detect the last page.
     */
    private int totalPages = 1;
    private int currentPage;
    private PushBookModel model;
    private LoadMoreCallback view;
    private boolean isSectionMode;
    private String sectionOrTagId;

    public PushBookPresenter(LoadMoreCallback view, boolean isSectionMode, String sectionOrTagId, int currentPage) {
        attachView(view);
        this.isSectionMode = isSectionMode;
        this.sectionOrTagId = sectionOrTagId;
        this.currentPage = currentPage;

        model = new PushBookModel();
    }

    public void attachView(LoadMoreCallback view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadMore(String bookId) {
        model.getBookInfo(bookId, isSectionMode, sectionOrTagId, currentPage, PushBookController.PAGE_SIZE, new PushBookModel.BookInfoCallback() {
            @Override
            public void onSucceed(PushBookResponse.Body body) {
                LOG.E("PushBookPresenter", "PushBookPresenter # loadMore()   onSucceed");
                // Returning here also skips the currentPage++ below, so the next call requests the
                // same page again.
                if (null == body || null == body.page || null == view) {
                    return;
                }
                totalPages = body.page.total_page;
                // Captured before currentPage++ so the posted task reports the page that was
                // actually loaded.
                final int page = currentPage;
                final List<PushBookInfo> list = body.list;
                if (null == list || list.size() <= 0) {
                    HandlerUtil.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null == view) {
                                return;
                            }
                            view.onLoadMoreFailure(-1, "未知原因");
                        }
                    });
                } else {
                    HandlerUtil.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null == view) {
                                return;
                            }
                            // For example, with page 3 and total_page 3 a placeholder with id -999
                            // is appended and onLoadMoreSuccess gets true. body.list is the same
                            // list object handed to the view, so the placeholder reaches it.
                            if (page >= totalPages) {
                                // 末尾占位项
                                PushBookInfo info = new PushBookInfo();
                                info.id = -999;
                                body.list.add(info);
                            }
                            view.onLoadMoreSuccess(list, page >= totalPages);
                        }
                    });
                }
                // Also runs when the list was empty and reported as a failure, so the next call
                // moves on to the following page.
                currentPage++;
            }

            @Override
            public void onFailure(final int code, final String msg) {
                LOG.E("PushBookPresenter", "PushBookPresenter # loadMore()   onFailure");
                HandlerUtil.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == view) {
                            return;
                        }
                        view.onLoadMoreFailure(code, msg);
                    }
                });
            }
        });
    }
}
