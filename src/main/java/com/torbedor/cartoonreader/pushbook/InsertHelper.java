/*
 * Splices marker pages for ads and push-book recommendations into a chapter's page list, and later
 * removes ad pages once they have been shown. insertData finds the page that starts the given
 * chapter and inserts a marker page right after it. Two maps keyed by chapter id record each
 * insertion, so a chapter gets at most one page of each kind until reset clears them. deleteData
 * removes the exposed ad page and its map entry, which lets a later insertData add a new ad. The
 * lists passed in are changed in place.
 */
package com.torbedor.cartoonreader.pushbook;

import android.text.TextUtils;

import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.utils.LOG;

import java.util.HashMap;
import java.util.List;

public class InsertHelper {

    /**
     * Maps a chapter id to the list index of the ad page inserted for it; a key being present
     * blocks a second ad for that chapter.
     */
    private HashMap<Integer, Integer> adPositions;

    /**
     * Maps a chapter id to the index of its push-book page; hasInsertPushBook reads only whether
     * the key exists.
     */
    private HashMap<Integer, Integer> pushBookPositions;

    public InsertHelper() {
        adPositions = new HashMap<>();
        pushBookPositions = new HashMap<>();
    }

    /**
     * 删除
     * @param chapterId
     * @param paints
     */
    public int deleteData(int chapterId, List<CartoonPaintHead.CartoonPage> paints) {
        // The loop does not stop at the first match, so the last matching page wins; newPageid is
        // the index before it, e.g. an ad page at 5 gives 4.
        int removePageId = -1;
        int newPageid = -1;

        for (int i = 0; i < paints.size(); i++) {
            if (paints.get(i).head != null && paints.get(i).head.mChapID == chapterId
                    && !TextUtils.isEmpty(paints.get(i).head.mChapName)
                    && paints.get(i).head.mChapName.equals("ad") && paints.get(i).hasAd
                    && paints.get(i).adExposed) {
                removePageId = i;
                newPageid = i - 1;
            }
        }

        if (-1 == removePageId) {
            return -1;
        }

        // Walks backwards so a removal cannot shift indices still to be visited; only the index
        // found above can be removed.
        for (int i = paints.size() - 1; i >= 0; i--) {
            if (i == removePageId && paints.get(i).hasAd && paints.get(i).adExposed) {
                paints.remove(i);
            }
        }
        if (adPositions != null && !adPositions.isEmpty()) {
            adPositions.remove(chapterId);
        }
        // The returned index lets the caller step back to the page before the removed ad; -1 means
        // nothing was removed.
        return newPageid;
    }

    public boolean hasInsertPushBook(int chapterId){
        boolean hasInsert = pushBookPositions.containsKey(chapterId);
        LOG.E("PushBook","InsertHelper # hasInsertPushBook()  hasInsert: "+hasInsert);
        return hasInsert;
    }
    /**
     * 插入
     * @param chapterId
     * @param paints
     * @return
     */
    public List<CartoonPaintHead.CartoonPage> insertData(int chapterId, String type,
        List<CartoonPaintHead.CartoonPage> paints) {
        // A null return means nothing was inserted, both here and when the chapter has no start
        // page, so callers must not expect an empty list.
        if (paints == null) {
            LOG.E("PushBook","InsertHelper # insertData()  null == data");
            return null;
        }
        int insertId = -1;

        for (int ii = 0; ii < paints.size(); ii++) {
            CartoonPaintHead.CartoonPage paint = paints.get(ii);
            if (paint.head != null && paint.head.mChapID == chapterId && paint.isChapterStart) {
                insertId = ii;
                break;
            }
        }
        if (insertId == -1) {
            LOG.E("PushBook","InsertHelper # insertData()  insertPosition == -1");
            return null;
        }

        if ("ad".equalsIgnoreCase(type)) {
            int tempChap = paints.get(insertId).head.mChapID;
            if (adPositions != null && !adPositions.containsKey(tempChap)) {
                CartoonPaintHead mHead = new CartoonPaintHead();
                mHead.mChapName = "ad";
                mHead.mChapID = tempChap;
                CartoonPaintHead.CartoonPage adPage = new CartoonPaintHead.CartoonPage(mHead);
                adPage.hasAd = true;
                // The ad goes directly after the chapter-start page, e.g. a start page at 3 puts
                // the ad at 4, and 4 is recorded for the chapter.
                int adInsertPosition = insertId + 1;
                paints.add(adInsertPosition, adPage);
                adPositions.put(mHead.mChapID, adInsertPosition);
            }
        } else if ("push_book".equalsIgnoreCase(type)) {
            LOG.E("PushBook","InsertHelper # insertData()  进入推书分支");
            CartoonPaintHead.CartoonPage original = paints.get(insertId);
            int currentChapterId = original.head.mChapID;
            if (!pushBookPositions.containsKey(currentChapterId)) {
                LOG.E("PushBook","InsertHelper # insertData()  开始添加 ---------");
                pushBookPositions.put(currentChapterId, insertId + 1);
                CartoonPaintHead newHead = new CartoonPaintHead();
                newHead.mChapName = "push_book";
                newHead.mChapID = currentChapterId;

                LOG.E("PushBook", "ActivityCartoon # onReceiveHeader() 当前章节ID是：" + currentChapterId);

                newHead.mBookId = original.head.mBookId;
                newHead.mBookName = original.head.mBookName;
                newHead.mReadType = original.head.mReadType;
                newHead.mOpenType = original.head.mOpenType;
                CartoonPaintHead.CartoonPage page = new CartoonPaintHead.CartoonPage(newHead);
                // The new page takes over the chapter-start flag, and its pageId is one above the
                // original's, so later start-page searches find the push-book page first.
                page.isChapterStart = true;

                original.isChapterStart = false;
                page.pageId = original.pageId + 1;
                paints.add(insertId + 1, page);
                LOG.E("PushBook","InsertHelper # insertData()  推书添加成功 ");
                // 检测当前章，有可能有新章节的头，如果有，移除
                if("push_book".equalsIgnoreCase(original.head.mChapName)){
                    paints.remove(original);
                }
            }
        }
        return paints;
    }

    /**
     * The null checks are defensive; the constructor always creates both maps.
     */
    public void reset() {
        if (adPositions != null) {
            adPositions.clear();
        }
        if (pushBookPositions != null){
            pushBookPositions.clear();
        }
    }

}
