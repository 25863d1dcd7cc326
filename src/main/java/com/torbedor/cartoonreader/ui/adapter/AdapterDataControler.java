/*
 * Declares the operations for a list of cartoon pages that grows at both ends by chapter. Pages
 * can be added before or after, markers can be added or removed at the head and tail, ad pages can
 * be inserted, and pages can be looked up by chapter id and page number.
 */
package com.torbedor.cartoonreader.ui.adapter;

import com.torbedor.cartoonreader.reader.CartoonPaintHead;

import java.util.List;

public interface AdapterDataControler {
    /**
     * The head and tail ids sit at the two ends of the int range.
     */
    public static final int HEAD_LOADING_ID = Integer.MIN_VALUE;
    public static final int TAIL_LOADING_ID = Integer.MAX_VALUE;

    void addNextPaint(List<CartoonPaintHead.CartoonPage> data);

    void addPrePaint(List<CartoonPaintHead.CartoonPage> data);

    int indexOfPage(int paintId, int pageNumber);

    void removeTail();

    void setData(List<CartoonPaintHead.CartoonPage> data);

    int getSize();

    List<CartoonPaintHead.CartoonPage> getData();

    int getFirstChapterId();

    int getLastChapterId();

    CartoonPaintHead.CartoonPage get(int index);

    void clearData();

    void addHeadAndTail();

    void removeHead();

    void addAdPage(CartoonPaintHead.CartoonPage cartoonPage, int position);

    void removeCacheAdView(int chapterId);

    void clearAdView();
}
