/*
 * Holds the state of one open cartoon book: the BookItem record created in the constructor, the
 * chapter (paint) list, the current read position and the last page title. loadCartoon starts a
 * CartoonPaintListThread, and its result reaches paintListListener, which fills paintList and
 * updates the record. Until then paintList is null, so getChapterToalSize returns 0 and getPaint
 * returns null. openPaint checks a chapter number and hands head loading to CartoonHeadParser;
 * pages are queued on CartoonPageLoader through toPostion, and toPostionCace prefetches ahead of
 * the reader. close stops both workers, winds down downloads, saves the head cache and empties the
 * static CoreCache, an access-ordered cache of at most two CartoonCartReader instances.
 */
package com.torbedor.cartoonreader.reader;

import android.text.TextUtils;

import com.torbedor.cartoonreader.JNI.CartoonCartReader;
import com.torbedor.cartoonreader.download.CartoonPaint;
import com.torbedor.cartoonreader.download.DownloadHeadManager;
import com.torbedor.cartoonreader.download.DownloadTaskManager;
import com.torbedor.cartoonreader.download.ParserPaints;
import com.torbedor.cartoonreader.download.PaintHeadCache;
import com.torbedor.cartoonreader.listener.PaintListListener;
import com.torbedor.cartoonreader.util.CartoonPaintListThread;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.ChapterUnlockManager;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;
import com.torbedor.utils.STR;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;
import com.torbedor.utils.threadpool.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍生命周期管理
 */
public class CartoonBookSession {

    /**
     * Parsed with Integer.parseInt in deleteBookByShelf and isAddedBK, so it must be numeric there
     * or those calls throw NumberFormatException.
     */
    private String bookId;

    private CartoonHeadParser headParser;

    public CartoonPageLoader pageLoader;
    /**
     * Position i holds chapter number i + 1, as getPaintName shows; null until the listener first
     * delivers a list.
     */
    private List<CartoonPaint> paintList;

    /**
     * Only updateReadPosition sets these two indices.
     */
    public int readPaintIndex;
    public int readPageIndex;
    /**
     * Stored by setPaintInfo and copied into bookItem by updateAddBKStatus and updateBookItem.
     */
    private String lastPageTitle;

    /**
     * code selects the handling. 2 stores the list and posts 910009. 3 and 4 also pass the
     * chapters to ChapterUnlockManager and post 910008. Any other value is ignored.
     */
    private final PaintListListener paintListListener = new PaintListListener() {
        @Override
        public void onEventCartoonPaintList(int code, ParserPaints res, String errMsg) {
            switch (code) {
                case 2:
                    applyPaints(res);
                    CommonUtil.sendMessage(910009, res);
                    break;
                case 3:
                case 4:
                    applyPaints(res);
                    ChapterUnlockManager.instance().setCartoonChapters(res.getPaints());
                    CommonUtil.sendMessage(910008, res);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * save, loadCartoon, updateAddBKStatus and applyPaints dereference bookItem without a check,
     * so they need CartoonUtil.insert to have returned a record.
     */
    public CartoonBookSession(String bookId, int bookSrc, int fromShelf) {
        this.bookId = bookId;
        headParser = new CartoonHeadParser();
        pageLoader = new CartoonPageLoader();
        bookItem = CartoonUtil.insert(this.bookId, bookSrc, fromShelf);
    }

    /**
     * Workers stop first, then this book's downloads are paused and quit. CoreCache.closeCart is
     * static and closes every cached reader, not only this book's.
     */
    public void close() {
        if (headParser != null) {
            headParser.quit();
        }

        if (pageLoader != null) {
            pageLoader.quit();
        }

        DownloadTaskManager.getInstance().onPause(String.valueOf(bookId));

        PaintHeadCache.getInstance().save(bookId);
        DownloadTaskManager.getInstance().quit(bookId);
        DownloadHeadManager.getInstance().cancel();
        CoreCache.closeCart();
    }

    /**
     * The database row goes synchronously, while the directory named by bookItem.mBookID is
     * deleted later on a ThreadPool worker.
     */
    public void deleteBookByShelf() {
        DBAdapter.getInstance().deleteBookByBookId(Integer.parseInt(bookId));
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteDirectorySafe(new File(PATH.getCartoonDir(String.valueOf(bookItem.mBookID))));
            }
        });
    }

    public String getBookId() {
        return bookId;
    }

    private BookItem bookItem;

    public BookItem getBookItem() {
        return bookItem;
    }

    public int getBookSrc() {
        return bookItem == null ? -1 : bookItem.mBookSrc;
    }

    /**
     * 0 also means the list has not arrived yet; openPaint then skips its upper-bound check.
     */
    public int getChapterToalSize() {
        return paintList == null ? 0 : paintList.size();
    }

    public long getId() {
        return bookItem == null ? -1 : bookItem.mID;
    }

    public int getPageId() {
        return getPageId(getReadPostion());
    }

    public CartoonPaint getPaint(int idx) {
        int size = paintList == null ? 0 : paintList.size();
        if (idx < 0 || idx >= size) {
            return null;
        } else {
            return paintList.get(idx);
        }
    }

    public int getPaintId() {
        return getPaintId(getReadPostion());
    }

    /**
     * chapterId is 1-based; for chapter 1, index 0 is read, and an unknown chapter gives an empty
     * string.
     */
    public String getPaintName(int chapterId) {
        CartoonPaint cp = getPaint(chapterId - 1);
        return cp == null ? "" : cp.mPaintName;
    }

    public String getReadPostion() {
        return bookItem == null ? "" : bookItem.mReadPosition;
    }

    /**
     * Reads a fresh row from the database instead of the in-memory bookItem.
     */
    public boolean isAddedBK() {
        BookItem bi = DBAdapter.getInstance().queryBookById(Integer.parseInt(bookId));
        if (bi == null)
            return false;
        return bi.mIsOperateADDBK == 1;
    }

    /**
     * Positions compare as (chapter, page) pairs: chapter first, then page. Cloud 3,1 against
     * local 2,9 gives true; equal positions give false; an empty cloud position gives true.
     */
    public boolean isGoCloudPostion(String cloudPostion) {
        if (STR.isEmptyNull(cloudPostion))
            return true;
        int[] cloudCoord = CartoonUtil.getReadPaint(cloudPostion);
        int[] localCoord = CartoonUtil.getReadPaint(getReadPostion());
        if (cloudCoord[0] > localCoord[0]
                || (cloudCoord[0] == localCoord[0] && cloudCoord[1] > localCoord[1])) {
            return true;
        }
        return false;
    }

    public boolean isOverStatus() {
        return bookItem != null && bookItem.mBookOverStatus == 1;
    }

    public void loadCartoon() {
        // The third option is true only when the record reports new chapters; the list arrives
        // later through paintListListener.
        CartoonPaintListThread.PaintListOptions options = new CartoonPaintListThread.PaintListOptions(true, true, bookItem.mNewChapCount > 0, bookId);
        CartoonPaintListThread thread = new CartoonPaintListThread(options);
        thread.setCartoonPaintListListener(paintListListener);
        thread.start();
    }

    public void onReOpen() {
        if (pageLoader != null) {
            pageLoader.clear();
        }
    }

    /**
     * A chapter below 1 posts 910020 and one above a known total posts 910019, both carrying
     * isOverStatus and only when isSendMessage allows fromType. Example: 30 chapters, chapterId 31
     * posts 910019 and no head is loaded.
     */
    public void openPaint(String path, int chapterId, int pageId, int fromType) {
        if (chapterId < 1) {
            if (CartoonUtil.isSendMessage(fromType)) {
                CommonUtil.sendMessage(910020, isOverStatus());
            }
            return;
        }
        int totalChapterNum = getChapterToalSize();
        if (totalChapterNum != 0 && chapterId > totalChapterNum) {
            if (CartoonUtil.isSendMessage(fromType)) {
                CommonUtil.sendMessage(910019, isOverStatus());
            }
            return;
        }
        // 加载页头
        headParser.loadPaintHead(path, PATH.getCartoonPaintHeadPath(bookId, String.valueOf(chapterId)), bookId, chapterId, pageId, fromType);
    }

    /**
     * Clears the new-chapter count before writing the record.
     */
    public void save() {
        bookItem.mNewChapCount = 0;
        CartoonUtil.updateBook(bookItem);
    }

    public void setPaintInfo(String lastPagetitle) {
        this.lastPageTitle = lastPagetitle;
    }

    public void toPostion(CartoonPaintHead.CartoonPage paint, int fromType) {
        // A page without a head is dropped here and never reaches the loader.
        if (pageLoader == null || paint == null || paint.head == null) return;
        pageLoader.add(paint, bookId, fromType);
    }

    /**
     * Keys of pages already handed to toPostion. Each full toPostionCace pass replaces it with the
     * keys of its own window, so pages that fall out can be queued again later.
     */
    private ArrayList<String> cachedPageKeys = new ArrayList<String>();

    /**
     * Queues the 5 pages after currentPageId. Example: 10 pages, currentPageId 7. Pages 8 to 10
     * are queued here, then 13-11=2 pages (1..2) from the next chapter.
     */
    public void toPostionCace(CartoonPaintHead currentPage, String bookId, int currentPaintId, int currentPageId) {
        // 预加载当前页之后的5页,本章不足时从下一章补齐
        LOG.I("LOG", "PostionCache:" + currentPaintId + "  " + currentPageId);
        if (currentPage == null)
            return;

        int index = currentPageId + 1;
        int end = index + 5;

        int nextPaintId = currentPaintId + 1;
        ArrayList<String> list = new ArrayList<String>();
        // 本章后面的页
        for (; index < end; index++) {
            CartoonPaintHead.CartoonPage cartoonPageItem = currentPage.getOwnPage(index);
            if (cartoonPageItem == null) {
                break;
            }
            String pageCacheKey = CartoonUtil.getPageCacheKey(bookId, currentPaintId, cartoonPageItem.pageId);
            list.add(pageCacheKey);
            if (!cachedPageKeys.contains(pageCacheKey)) {
                cachedPageKeys.add(pageCacheKey);
                toPostion(cartoonPageItem, 10);
            }
        }

        // Turns the loop counter into the number of pages still missing; 0 when all five came from
        // this chapter.
        index = end - index;
        String path = "";
        CartoonPaintHead nextPage;
        if (index > 0) {
            path = PATH.getPaintPath(bookId, String.valueOf(nextPaintId));

            for (int i = 1; i <= index; i++) {
                String pageCacheKey = CartoonUtil.getPageCacheKey(bookId, nextPaintId, i);
                if (cachedPageKeys.contains(pageCacheKey)) {
                    list.add(pageCacheKey);
                    continue;
                }

                // If the next chapter's head is missing and may be cached, loading it from page i
                // is requested. The loop then stops, since later pages need the same head. The
                // key is recorded only once its page is queued: a head already on its way drops
                // the request, and the next pass queues the page from the head in memory.
                nextPage = DownloadHeadManager.getInstance().getCartoonHead(PATH.getCartoonPaintHeadPath(bookId, String.valueOf(nextPaintId)));
                // When canCache is false nothing is requested, and the following pages meet the
                // same missing head.
                if (nextPage == null) {
                    if (DownloadHeadManager.getInstance().canCache(bookId, nextPaintId)) {
                        openPaint(path, nextPaintId, i, 10);
                        break;
                    }
                } else {
                    CartoonPaintHead.CartoonPage cartoonPageItem = nextPage.getOwnPage(i);
                    if (cartoonPageItem == null || cartoonPageItem.head == null) {
                        // Returning here leaves cachedPageKeys as it was before this call.
                        return;
                    }
                    list.add(pageCacheKey);
                    cachedPageKeys.add(pageCacheKey);
                    toPostion(cartoonPageItem, 10);
                }
            }
        }
        cachedPageKeys = list;
    }

    /**
     * The flag and title change in memory; the database is written only when update is true.
     */
    public void updateAddBKStatus(boolean update) {
        // 1.更新书籍信息 ；
        bookItem.mIsOperateADDBK = 1;
        bookItem.mLastPageTitle = lastPageTitle;
        if (update)
            DBAdapter.getInstance().updateBook(bookItem);
    }

    public void updateBookItem() {
        if (bookItem != null) {
            bookItem.mLastPageTitle = lastPageTitle;
        }
        DBAdapter.getInstance().updateBook(bookItem);
    }

    /**
     * Keeps the indices in fields and lets CartoonUtil.convertReadPosition apply them to bookItem.
     */
    public void updateReadPosition(int paintId, int pageId) {
        this.readPaintIndex = paintId;
        this.readPageIndex = pageId;
        CartoonUtil.convertReadPosition(bookItem, paintId, pageId);
    }

    /**
     * -1 when no position is stored; otherwise the second element of the parsed position.
     */
    public int getPageId(String readPostion) {
        if (STR.isEmptyNull(readPostion))
            return -1;
        return CartoonUtil.getReadPaint(readPostion)[1];
    }

    /**
     * -1 when no position is stored; otherwise the first element of the parsed position.
     */
    public int getPaintId(String readPostion) {
        if (STR.isEmptyNull(readPostion))
            return -1;
        return CartoonUtil.getReadPaint(readPostion)[0];
    }

    /**
     * 更新书籍信息。
     */
    private void applyPaints(ParserPaints paints) {
        // A null result leaves everything unchanged. Name and author are overwritten only by
        // non-empty values, and the total only by a positive count. Over status becomes 1 only for
        // "Y"; null or "N" gives 0.
        if (paints == null) {
            return;
        }
        paintList = paints.getPaints();
        if (!STR.isEmptyNull(paints.mCartoonName))
            bookItem.mName = paints.mCartoonName;
        if (!STR.isEmptyNull(paints.mCartoonAuthor))
            bookItem.mAuthor = paints.mCartoonAuthor;
        bookItem.mBookOverStatus = (paints.mCartoonStatus != null && paints.mCartoonStatus
                .equals("Y")) ? 1 : 0;
        if (paints.mCartoonTotalPaint > 0)
            bookItem.mTotalChapters = paints.mCartoonTotalPaint;
        CartoonUtil.updateBook(bookItem);
    }

    /**
     * Static, so every session shares these readers.
     */
    public static class CoreCache {

        /**
         * The third argument turns on access order: get and put move an entry to the end, so the
         * first entry is the least recently used.
         */
        private static Map<String, CartoonCartReader> cores = new LinkedHashMap<String, CartoonCartReader>(0, 1.0f, true);

        /**
         * Evicts from the front until at most maxSize remain. Evicted readers are closed as they
         * leave.
         */
        private static void trimCache(Map<String, CartoonCartReader> cache, int maxSize) {
            // A null map or negative maxSize does nothing. Called from putCore while the lock is
            // already held, which Java's reentrant monitors allow.
            if (cache == null || maxSize < 0)
                return;
            while (true) {
                synchronized (cores) {
                    if (cache.size() <= maxSize) {
                        break;
                    }
                    // 按访问顺序排列,第一个即最久未使用的
                    Map.Entry<String, CartoonCartReader> deleteItem = cache.entrySet().iterator().next();
                    if (deleteItem != null) {
                        CartoonCartReader evicted = cache.remove(deleteItem.getKey());
                        if (evicted != null) {
                            evicted.closeCart();
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        /**
         * Closes every reader, then empties the map.
         */
        public static void closeCart() {
            synchronized (cores) {
                for (CartoonCartReader cache : cores.values()) {
                    if (cache != null) {
                        cache.closeCart();
                    }
                }
                cores.clear();
            }
        }

        public static final String coreKey(String bookPath, int paintId, boolean needCacheBookName) {
            return CartoonUtil.getCoreKey(bookPath, paintId, needCacheBookName);
        }

        /**
         * An empty key returns null. A successful get also counts as an access and moves the key
         * to the end.
         */
        public static final CartoonCartReader getCore(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            synchronized (cores) {
                return cores.get(key);
            }
        }

        /**
         * 缓存最多保留2个
         */
        public static final void putCore(String key, CartoonCartReader core) {
            // A null core is ignored and leaves any existing entry for the key. Example: put A, B,
            // then C evicts and closes A, unless A was read through getCore after B was added.
            synchronized (cores) {
                if (null != core) {
                    cores.put(key, core);
                    trimCache(cores, 2);
                }
            }
        }

    }

}
