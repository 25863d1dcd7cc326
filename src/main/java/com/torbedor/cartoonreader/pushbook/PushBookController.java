/*
 * Fetches recommended books for one book and hands out groups of three for each chapter. init
 * resets state and starts a chain: the recommendation type is requested first, and its success
 * triggers the first page of books, which are appended to cachedBooks. The first page that loads
 * posts onSuccess once through the handler. getView takes three books for a chapter, reusing that
 * chapter's earlier pick, and builds a vertical or horizontal view from them. Taking books moves a
 * cursor forward and prefetches the next page as it nears the end of the cache.
 */
package com.torbedor.cartoonreader.pushbook;

import android.text.TextUtils;
import android.view.View;

import com.torbedor.cartoonreader.bean.PushBookInfo;
import com.torbedor.cartoonreader.bean.PushBookRecTypeResponse;
import com.torbedor.cartoonreader.bean.PushBookResponse;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushBookController {

  /**
   * Number of books requested per page.
   */
  public static int PAGE_SIZE = 18;

  private String bookId;

  private PushBookModel model;

  private SuccessCallback listener;

  private PushBookRecTypeResponse.Body typeBody;

  /**
   * Set after the first successful page; no method here clears it, not even resetState, so later
   * pages do not call onSuccess again.
   */
  private volatile boolean notified;

  /**
   * Volatile because network callbacks write to it while release may set it to null from another
   * call.
   */
  private volatile List<PushBookInfo> cachedBooks;

  // ================== 请求参数 ===================

  private int pageNumber = 1;

  /**
   * Starts at 1 so the first request passes the pageNumber > maxPage check; each response replaces
   * it with the server's total_page.
   */
  private int maxPage = 1;

  /**
   * Index of the last book handed out; -1 means the next pick starts at index 0.
   */
  private int cursor = -1;

  private String bookName = "未知";

  /**
   * Maps a chapter id to the books already shown for it, so revisiting a chapter shows the same
   * three books.
   */
  private HashMap<Integer, List<PushBookInfo>> chapterCache = new HashMap<>();

  public PushBookController() {
    cachedBooks = new ArrayList<>();
  }

  /**
   * The callback is stored even when bookId is empty, but then nothing is reset or requested.
   */
  public void init(String bookId, SuccessCallback callback) {
    LOG.E("PushBook", "PushBookController # init()  booId: " + bookId);
    listener = callback;
    if (TextUtils.isEmpty(bookId)) {
      LOG.E("PushBook", "PushBookController # init()  booId为 null");
      return;
    }
    resetState();
    this.bookId = bookId;
    if (cachedBooks == null) {
      cachedBooks = new ArrayList<>();
    }
    if (model == null) {
      model = new PushBookModel();
    }
    loadRecType();
  }

  public boolean isHasNotify() {
    return notified;
  }

  /**
   * After release, getView returns null and fetched pages are dropped until init creates the list
   * again.
   */
  public void release() {
    if (cachedBooks != null) {
      cachedBooks.clear();
      cachedBooks = null;
    }
  }

  /**
   * 设置书名
   * @param bookName
   */
  public void setBookName(String bookName) {
    this.bookName = bookName;
  }

  // ===========================  拉取逻辑 ====================================

  /**
   * 拉去推荐类型
   */
  private void loadRecType() {
    if (model == null) {
      LOG.E("PushBook", "PushBookController # getType()  null == mPushBookModel");
      return;
    }
    if (TextUtils.isEmpty(bookId)) {
      LOG.E("PushBook", "PushBookController # getType()  null == mBookId");
      return;
    }
    // A failed type request does nothing, so no books load until getBookInfo or init is called
    // again.
    model.getRecType(bookId, new PushBookModel.RecTypeCallback() {
      @Override
      public void onSucceed(PushBookRecTypeResponse.Body res) {
        if (res != null) {
          typeBody = res;
        }
        // 获取推书 ******
        getBookInfo();
      }

      @Override
      public void onFailure(int errorCode, String errorMsg) {

      }
    });
  }

  public void getBookInfo() {
    // 1. 判断推荐类型
    if (typeBody == null) {
      // Without a recommendation type this starts a new type request, whose success calls
      // getBookInfo again.
      loadRecType();
      LOG.E("PushBook", "PushBookController # getBookInfo()  null == mTypeBody");
      return;
    }
    // 2. 判断是否为null
    if (model == null) {
      LOG.E("PushBook", "PushBookController # getBookInfo()  null == mPushBookModel");
      return;
    }
    // 3. 判断是否超过最大页
    if (pageNumber > maxPage) {
      LOG.E("PushBook", "PushBookController # getBookInfo()  mPage > MAX_PAGE");
      return;
    }

    // typeBody.isSection() and getId() are passed on to the view factory with the page number, so
    // the two requests and the views use the same recommendation source.
    model.getBookInfo(bookId, typeBody.isSection(), typeBody.getId(), pageNumber, PAGE_SIZE,
        new PushBookModel.BookInfoCallback() {
          @Override
          public void onSucceed(PushBookResponse.Body res) {
            if (res != null && res.page != null) {
              // pageNumber advances only on a non-null response with page info; on failure the
              // same page is requested again next time.
              maxPage = res.page.total_page;
              pageNumber++;

              // release may have dropped the list while this page was on its way.
              List<PushBookInfo> books = cachedBooks;
              if (books != null && res.list != null && res.list.size() > 0) {
                books.addAll(res.list);
              }
              // 通知
              HandlerUtil.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                  if (notified) {
                    return;
                  }
                  notified = true;
                  if (listener != null) {
                    listener.onSuccess();
                  }
                }
              });
            }
          }

          @Override
          public void onFailure(int code, String msg) {

          }
        });
  }

  private void resetState() {
    pageNumber = 1;
    maxPage = 1;
    cursor = -1;
    bookName = "未知";
    chapterCache.clear();
    typeBody = null;
    if (cachedBooks != null) {
      cachedBooks.clear();
    }
  }

  /**
   * Returns null until at least three books are cached and the type is known, so callers must
   * handle a missing view.
   */
  public View getView(boolean isVertical, int chapterId, ItemActionListener listener) {
    LOG.E("PushBook",
        "PushBookController # getView()  isVertical: " + isVertical + "  chapterId: " + chapterId);
    if (cachedBooks == null || cachedBooks.size() < 3 || typeBody == null) {
      LOG.E("PushBook",
          "PushBookController # getView()  null == mCacheData || mCacheData.size() < 3 || null == "
              + "mTypeBody");
      return null;
    }
    List<PushBookInfo> data = chapterCache.get(chapterId);
    // A missing entry, or one with fewer than three books, is refilled from the shared cache and
    // stored again for this chapter.
    if (data == null || data.size() < 3) {
      data = pickNextBooks();
    }
    if (data == null) {
      LOG.E("PushBook", "PushBookController # getView()  null == data");
    } else {
      LOG.E("PushBook", "PushBookController # getView()  data.size() : " + data.size());
    }
    chapterCache.put(chapterId, data);
    // pageNumber - 1 is the last page loaded, e.g. 1 after the first response, since pageNumber
    // was incremented on success.
    return isVertical ? PushBookViewFactory.createVerticalView(data,bookName,typeBody.isSection(),typeBody.getId(), pageNumber - 1, listener)
            : PushBookViewFactory.createHoriView(data,bookName,typeBody.isSection(), typeBody.getId(), pageNumber - 1, listener);
  }

  /**
   * 挑选三个
   * @return
   */
  private List<PushBookInfo> pickNextBooks() {
    // 1. 初始逻辑判断
    if (cachedBooks == null || cachedBooks.size() <= 0) {
      getBookInfo();
      return null;
    }

    // Prefetches when six or fewer books remain after the cursor, e.g. with 18 cached and the
    // cursor at 12, 12 + 6 >= 18 requests the next page.
    if (cursor + 6 >= cachedBooks.size()) {
      getBookInfo();
    }
    // 2. 开始读取
    List<PushBookInfo> data = new ArrayList<>();
    // Takes three books in a row, wrapping to the start when the end is passed, e.g. with 18 books
    // and the cursor at 16 it takes 17, 0 and 1. The list is never empty here, so the wrap always
    // finds a book.
    do {
      cursor++;
      if (cursor >= cachedBooks.size()) {
        // 越界
        cursor = 0;
      }
      data.add(cachedBooks.get(cursor));
    } while (data.size() < 3);
    return data;
  }
}
