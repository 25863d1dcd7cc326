/*
 * Holds a chapter's head data and its ordered list of pages, with page access synchronized on the
 * list itself. A page belongs to a head through its head field, so the list can also carry pages
 * of another head. The own-page methods leave those pages out by comparing references. Read type 2
 * marks line mode; changeReaderTypeToLine sets it and isCartoonLine tests it.
 */
package com.torbedor.cartoonreader.reader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CartoonPaintHead implements Serializable {

    public String mBookId;
    public String mBookName;
    public String mChapName;
    public int mChapID;
    public String mEpubURL;
    public int mSize;
    public int mReadType;
    public int mOpenType;
    public ConcurrentHashMap<Integer, Integer> mChapteDanmuCounts;
    public long mFetchChapterDanmuInfoTime;  //记录每章节的弹幕总数的拉取时间

    /**
     * Every method here synchronizes on the list itself.
     */
    public List<CartoonPage> mPages = new ArrayList<>();

    public CartoonPaintHead() {
    }

    /**
     * A pageId already in the list makes this a no-op, so the first page added with that id stays.
     * With ids 1 and 2 present, adding another 2 leaves the size at 2.
     */
    public void addPage(CartoonPage page) {
        synchronized (mPages) {
            int size = mPages.size();
            for (int i = 0; i < size; i++) {
                CartoonPage cartoonPage = mPages.get(i);
                if (cartoonPage.pageId == page.pageId) {
                    return;
                }
            }
            mPages.add(page);
        }
    }

    public void changeReaderTypeToLine(){
        mReadType = 2;
    }

    /**
     * Hands out the live list, not a copy. Changes made through it skip the duplicate check in
     * addPage, and the lock covers only the return itself.
     */
    public List<CartoonPage> getPages() {
        synchronized (mPages) {
            return mPages;
        }
    }

    public int getPageSize() {
        synchronized (mPages) {
            return mPages.size();
        }
    }

    /**
     * An index out of range gives null rather than an exception. With 3 pages, index 3 and index
     * -1 both give null.
     */
    public CartoonPage getPage(int index) {
        synchronized (mPages) {
            if (index >= mPages.size() || index < 0) {
                return null;
            } else {
                return mPages.get(index);
            }
        }
    }

    /**
     * The chapter's own pages leave out a push-book page inserted among them, which has a head of
     * its own.
     */
    public int getOwnPageSize() {
        // Counts by reference to this head. With 10 pages, one of which belongs to another head,
        // the result is 9.
        int size = 0;
        synchronized (mPages) {
            for (CartoonPage page : mPages) {
                size += page.head == this ? 1 : 0;
            }
        }
        return size;
    }

    /**
     * The chapter's own page with this 1-based id, or null.
     */
    public CartoonPage getOwnPage(int pageId) {
        synchronized (mPages) {
            for (CartoonPage page : mPages) {
                // Compares pageId, not list position, so a page inserted before it does not change
                // the result.
                if (page.head == this && page.pageId == pageId) {
                    return page;
                }
            }
        }
        return null;
    }

    public boolean isCartoonLine() {
        return mReadType == 2;
    }

    public static class CartoonPage implements Serializable {
        /**
         * The owning head, which may differ from the head whose list holds the page.
         */
        public CartoonPaintHead head;
        public int pageIndex;
        public int pageId;
        public int height;
        public int width;
        public int offsetX;
        public int offsetY;
        public boolean isLoading;
        public boolean isCached;
        public boolean isLocked;
        public String imageName;     //保存的名称
        public String imagePath;
        public boolean hasAd;
        public int status;
        public boolean isEnd;
        public int lineWidth;
        public int size;
        public int startOffset;
        public int endOffset;
        public boolean isChapterStart;
        public boolean chapterEndNotified;
        public boolean adAtMiddle;
        public boolean adExposed;

        public CartoonPage(CartoonPaintHead head) {
            this.head = head;
        }

        /**
         * True once lineWidth reaches 2000: 1999 gives false, and 2000 gives true.
         */
        public boolean hasCartoonLine(){
            return (lineWidth >= 2000);
        }

        /**
         * Always returns 1000, whatever the page's own size.
         */
        public int getLinesHei(){
            return 1000;
        }
    }
}
