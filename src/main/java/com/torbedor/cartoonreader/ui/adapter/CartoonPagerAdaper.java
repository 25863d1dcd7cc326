/*
 * Keeps an ordered list of comic pages for a ViewPager and builds one view per position. The list
 * may be framed by a head placeholder (page id Integer.MIN_VALUE) and a tail placeholder
 * (Integer.MAX_VALUE). Callers fill it through addHeadAndTail or setData, then addPrePaint,
 * addNextPaint and addAdPage, which insert inside the placeholders. instantiateItem picks a view
 * by the page head's mChapName: "ad" pages (when an ad listener is set) wrap a cached or
 * listener-supplied ad view, and "push_book" pages wrap a recommendation view. Other pages use a
 * pooled CartoonPageView that loads the neighbouring chapter for a placeholder or draws the real
 * page. destroyItem returns CartoonPageViews to the pool, and setPrimaryItem tracks which page
 * view is marked visible.
 */
package com.torbedor.cartoonreader.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.listener.AdListener;
import com.torbedor.cartoonreader.pushbook.ItemActionListener;
import com.torbedor.cartoonreader.pushbook.PushBookController;
import com.torbedor.cartoonreader.reader.CartoonBookSession;
import com.torbedor.cartoonreader.reader.CartoonPaintHead.CartoonPage;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.view.CartoonPageView;
import com.torbedor.cartoonreader.view.HeightRelativeLayout;
import com.torbedor.cartoonreader.view.TrackedHeightRelativeLayout;
import com.torbedor.ireadercartoon.plugin.PluginRely;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

public class CartoonPagerAdaper extends PagerAdapter implements AdapterDataControler  {
    /**
     * Page view last marked visible by setPrimaryItem; null before the first call or when the
     * primary item is not a CartoonPageView.
     */
    private CartoonPageView currentPageView;
    private List<CartoonPage> pages;
    private Context           context;
    /**
     * Both placeholders are created once and reused by addHeadAndTail; code finds them only by
     * their sentinel pageId.
     */
    private CartoonPage       headPlaceholder;
    private CartoonPage       tailPlaceholder;
    private CartoonBookSession cartoonReader;
    private AdListener        adActionListener;
    private PushBookController pushBookController;
    /**
     * Pool of detached CartoonPageViews: destroyItem pushes to the front and instantiateItem polls
     * from the front, so the most recently released view is reused first.
     */
    private LinkedList<View> recycledViews      = new LinkedList<View>();
    private CartoonPageView.ReloadListener reloadListener;
    private Observable loadingAnimObservable;

    /**
     * Ad views keyed by the book id carried in an ad page's mChapID, reused across instantiations
     * of that page.
     */
    private HashMap<Integer, View> adViews = new HashMap<Integer, View>();
    /**
     * Wrapper layouts of built ad pages, keyed by adapter position.
     */
    private HashMap<Integer, View> adContainers = new HashMap<Integer, View>();

    /**
     * The page list starts empty, so the add methods do nothing until addHeadAndTail or setData
     * gives it entries.
     */
    public CartoonPagerAdaper(Context context, CartoonBookSession cartoonReader,CartoonPageView.ReloadListener reloadListener) {
        super();
        this.context = context;
        this.reloadListener = reloadListener;
        this.cartoonReader = cartoonReader;
        pages = new ArrayList<CartoonPage>();
        headPlaceholder = new CartoonPage(null);
        headPlaceholder.pageId = Integer.MIN_VALUE;
        tailPlaceholder = new CartoonPage(null);
        tailPlaceholder.pageId = Integer.MAX_VALUE;
    }

    /**
     * 加后一页的数据
     */
    @Override
    public void addNextPaint(List<CartoonPage> paint) {
        if(paint==null){
            return;
        }
        if(pages!=null && pages.size() > 0){
            // Inserting before the tail keeps the placeholder last, e.g. [head, p1, tail] plus
            // [p2, p3] gives [head, p1, p2, p3, tail].
            if(pages.get(pages.size() - 1).pageId ==  Integer.MAX_VALUE){
                pages.addAll(pages.size() - 1, paint);
            }else{
                pages.addAll(paint);
            }
        }
    }

    @Override
    public void addPrePaint(List<CartoonPage> paint) {
        if(paint != null){
            // Nothing is added while the list is empty, as in addNextPaint.
            if(pages!=null && pages.size() > 0){
                CartoonPage head = pages.get(0);
                if(head != null){
                    if(head.pageId == Integer.MIN_VALUE){
                        // Inserting after the head keeps the placeholder first, e.g. [head, p5,
                        // tail] plus [p3, p4] gives [head, p3, p4, p5, tail]; a null first entry
                        // means nothing is added.
                        pages.addAll(1, paint);
                    }else{
                        pages.addAll(0, paint);
                    }
                }
            }
        }
    }

    /**
     * 加广告数据
     */
    @Override
    public void addAdPage(CartoonPage page, int index) {
        if (pages != null) {
            // The index goes straight to List.add, so it must lie between 0 and the list size or
            // the list throws IndexOutOfBoundsException.
            pages.add(index, page);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //释放View
        View view = (View) object;
        // The view is detached before pooling so a reused view has no parent when instantiateItem
        // adds it again.
        container.removeView(view);

        // Ad and push-book wrappers are not pooled; a new wrapper is built each time such a page
        // is instantiated.
        if (view instanceof CartoonPageView) {
            // 放入View池中，留待复用
            recycledViews.push(view);
        }
    }

    @Override
    public CartoonPage get(int position) {
        int size = getSize();
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < size) {
            return pages.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Counts the placeholders too, and matches getSize.
        return pages == null ? 0 : pages.size();
    }

    public CartoonPageView getCurrentPageView() {
        return currentPageView;
    }

    @Override
    public List<CartoonPage> getData() {
        // Returns the adapter's own list, so changes a caller makes to it change what the pager
        // shows.
        return pages;
    }

    @Override
    public int getFirstChapterId() {
        if (pages != null && pages.size() > 0) {
            CartoonPage page = pages.get(0);
            if (page != null) {
                // Skips the head placeholder; a list of just [head, tail] then lands on the tail
                // and returns -1, as do an ad page and a page without a head.
                if (page.pageId == Integer.MIN_VALUE && pages.size() > 1) {
                    page = pages.get(1);
                }
                if (page.pageId != Integer.MIN_VALUE
                        && page.pageId != Integer.MAX_VALUE
                        && page.head != null
                        && !"ad".equals(page.head.mChapName)) {
                    return page.head.mChapID;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemPosition(Object object) {
        // instantiateItem tags each view with the page found at its position; after
        // notifyDataSetChanged the ViewPager destroys and rebuilds views whose page is no longer
        // in the list.
        CartoonPage tag = (CartoonPage) ((View) object).getTag();
        if (!pages.contains(tag)) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public int getLastChapterId() {
        if (pages != null && pages.size() > 0) {
            CartoonPage page = pages.get(pages.size() - 1);
            if (page != null) {
                // Skips the tail placeholder; no check on mChapName is made here, so a trailing ad
                // page returns its mChapID.
                if (page.pageId == Integer.MAX_VALUE && pages.size() > 1) {
                    page = pages.get(pages.size() - 2);
                }
                if (page.pageId != Integer.MIN_VALUE && page.pageId != Integer.MAX_VALUE && page.head != null) {
                    return page.head.mChapID;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSize() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int indexOfPage(int chapterId, int page) {
        if (pages != null && pages.size() > 0) {
            int size = pages.size();
            // Linear scan over every entry, placeholders included; placeholders never match
            // because their pageId is a sentinel.
            for (int i = 0; i < size; i++) {
                CartoonPage p = pages.get(i);
                // Ad pages reuse mChapID for a book id, and the recommendation card the page id
                // after the first page, so both are excluded; the first matching index wins.
                if (p.pageId == page && p.head != null && p.head.mChapID == chapterId && !"ad".equals(p.head.mChapName)
                        && !"push_book".equals(p.head.mChapName)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final  int position) {

        // poll gives null when the pool is empty, and a new CartoonPageView is then created.
        View view = recycledViews.poll();
        ViewGroup rel = null;
        if(view instanceof CartoonPageView){
            rel = (ViewGroup) view;
        }
        if (null == rel) {
            rel = new CartoonPageView(context);
        }
        CartoonPage page = pages.get(position);
        // The tag is set before the branches below; the ad and push-book branches replace rel with
        // a new layout.
        rel.setTag(page);
        if(page != null && page.head != null && "ad".equals(page.head.mChapName) && adActionListener != null){
            //广告页
            rel = new HeightRelativeLayout(context);
            int bookId = page.head.mChapID;
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayoutParams.addRule(RelativeLayout.END_OF);
            rel.setLayoutParams(relativeLayoutParams);
            rel.setBackgroundColor(Color.parseColor("#2E2F34"));
            View adView = null;
            // Reuses the ad view cached for this book id; otherwise the listener builds one.
            if (adViews.containsKey(bookId) && adViews.get(bookId) != null) {
                adView = adViews.get(bookId);
            }else {
                adView = adActionListener.getAdView(1, bookId);
            }
            // A view can have only one parent, so a cached ad view still held by an earlier
            // wrapper is detached from it first; otherwise addView would throw
            // IllegalStateException.
            if (null != adView && null != adView.getParent() && adView.getParent() instanceof HeightRelativeLayout) {
                HeightRelativeLayout frame = (HeightRelativeLayout) adView.getParent();
                frame.removeAllViews();
            }
            if (null != adView) {
                rel.addView(adView);
                adContainers.put(position, rel);
                // The ad view's existing params must be RelativeLayout.LayoutParams; they are
                // reused, centred and sized to wrap content.
                RelativeLayout.LayoutParams adViewParam = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                adViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                adViewParam.addRule(RelativeLayout.END_OF);
                adViewParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                adViewParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                adView.setLayoutParams(adViewParam);
                // Exposure is reported every time this ad page is instantiated, not only the first
                // time.
                adActionListener.onAdExpose(pages.get(position).head != null ? pages.get(position).head.mChapID : -1);
                // The flag is set on the page object and the view is cached by book id, so later
                // instantiations reuse it until removeCacheAdView or clearAdView.
                pages.get(position).adExposed = true;
                adViews.put(bookId, adView);
            }

        } else if (page != null && page.head != null && "push_book".equals(page.head.mChapName)) {
            // 推书页
            rel = new TrackedHeightRelativeLayout(context);
            int bookId = page.head.mChapID;
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rel.setLayoutParams(relativeLayoutParams);
            rel.setBackgroundColor(Color.parseColor("#2E2F34"));
            // Tapping a book opens its details; the "more" action opens a fragment on the top
            // activity with the values packed below.
            View vPushBookView = pushBookController.getView(false, bookId, new ItemActionListener() {
                @Override
                public void onClick(int book_id) {
                    PluginRely.openBookDetails(String.valueOf(book_id));
                }

                @Override
                public void onMoreClick(boolean is_section, String request_id, int current_page, String book_id) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_section", is_section);
                    // String.valueOf turns a null request id into the text "null".
                    bundle.putString("request_id", String.valueOf(request_id));
                    bundle.putString("book_id", book_id);
                    bundle.putInt("current_page", current_page);
                    LOG.E("PushBook", "ActivityCartoon # onMoreClick()  is_section:" + is_section + "   request_id:" + request_id + "   current_page:" + current_page);
                    com.torbedor.iReader.plugin.PluginRely.startActivityOrFragment(ActivityStack.getInstance().getTopActivity(), "plugin://pluginwebdiff_ctreader/PushBookFragment", bundle);
                }
            });
            if (null == vPushBookView) {
                LOG.E("CartoonPagerAdaper", "CartoonListAdapter # handlePushBookView()    null == view");
                return rel;
            }
            // Clears the wrapper before adding the recommendation view as its only child.
            rel.removeAllViews();
            rel.addView(vPushBookView);
        } else {
            // The cast holds because rel here is still the pooled or newly created
            // CartoonPageView.
            CartoonPageView pageView = (CartoonPageView) rel;

            pageView.setReloadListener(reloadListener);
            if (loadingAnimObservable != null) {
                // java.util.Observable ignores an observer already registered, so a reused view is
                // not added twice.
                loadingAnimObservable.addObserver(pageView);
            }
            if(page != null && page.head != null && adActionListener != null && page.isEnd){
                //章节末页，尚未通知时通知章节结束
                if(!page.chapterEndNotified) {
                    adActionListener.onChapterEnd(page.head.mBookId, page.head.mChapID);
                    page.chapterEndNotified = true;
                }
            }
            pageView.setTag(R.id.tag_key, page);

            // The head placeholder loads the chapter before the first real one, e.g. first chapter
            // 12 loads 11; an empty list gives -1, so it loads -2.
            if (page.pageId == Integer.MIN_VALUE) {
                int firstChapterId = getFirstChapterId();
                pageView.loadChapter(firstChapterId - 1, true);
                container.addView(rel);
                // Placeholders return early and skip the reader position update and visibility
                // reset.
                return rel;
            } else if (page.pageId == Integer.MAX_VALUE) {
                int lastRealChapterId = getLastChapterId();
                // The tail placeholder loads the chapter after the last real one, e.g. 12 loads
                // 13; with no real page it loads 0.
                pageView.loadChapter(lastRealChapterId + 1, true);
                container.addView(rel);
                return rel;
            } else {
                pageView.loadPage(page);
                cartoonReader.toPostion(page, 11);
                // Each new page view starts hidden; setPrimaryItem marks the current one visible.
                pageView.updateVisibleOnScreen(false);
            }
        }
        container.addView(rel);

        return rel;
    }

    /**
     * 判断View是否就是该页对象
     */
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key object, so identity is enough.
        return (view == object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Reloads a view that still shows a loading page with the page now at its position, and
     * returns true when that view showed the tail placeholder so the caller reloads data.
     */
    public boolean refreshPage(int position, Object object) {
        if (object == null) return false;
        boolean needReLoad = false;
        if (object instanceof CartoonPageView) {
            CartoonPageView view = (CartoonPageView) object;

            CartoonPage loadedPage = (CartoonPage) view
                    .getTag(R.id.tag_key);

            if (CartoonUtil.isLoadingPage(loadedPage)) {
                final int count = getCount();
                // The last position is left alone, e.g. with a count of 5 only positions 0 to 3
                // are refreshed.
                if (position >= 0 && position < count - 1) {
                    CartoonPage page = pages.get(position);
                    if (page != null && page.head != null) {
                        view.loadPage(page);
                        view.setTag(R.id.tag_key, page);
                        cartoonReader.toPostion(page, 11);
                    }
                }

                if (loadedPage != null && loadedPage.pageId == Integer.MAX_VALUE) {
                    // 最后一个加载页不需要更新，需要重新加载数据
                    needReLoad = true;
                }
            }
        }

        return needReLoad;
    }

    @Override
    public void removeCacheAdView(int bookId) {
        // Dropping the cached view makes the next instantiation of that book's ad page ask the
        // listener again.
        if (adViews != null && !adViews.isEmpty()) {
            if (adViews.containsKey(bookId)) {
                adViews.remove(bookId);
            }
        }
    }

    @Override
    public void removeHead() {
        if (pages != null && pages.size() > 0) {
            CartoonPage page = pages.get(0);
            // Only a head placeholder is removed; a real first page stays.
            if (page.pageId == Integer.MIN_VALUE) {
                pages.remove(0);
            }
        }
    }

    @Override
    public void removeTail() {
        if (pages != null && pages.size() > 0) {
            CartoonPage page = pages.get(pages.size() - 1);
            // Only a tail placeholder is removed; a real last page stays.
            if (page.pageId == Integer.MAX_VALUE) {
                pages.remove(pages.size() - 1);
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        CartoonPageView newPageView = null;
        if (object instanceof CartoonPageView) {
            newPageView = (CartoonPageView) object;
        }
        // 清除前面的焦点，显示当前的焦点
        if (newPageView != currentPageView) {
            // Visibility changes are sent only while the container is shown, but currentPageView
            // is updated either way.
            if (currentPageView != null && container.isShown()) {
                currentPageView.updateVisibleOnScreen(false);
            }
            if (newPageView != null && container.isShown()) {
                newPageView.updateVisibleOnScreen(true);
            }
            currentPageView = newPageView;
        }
    }

    public void setAdActionListener(AdListener adActionListener) {
        this.adActionListener = adActionListener;
    }

    public void setCartoonReader(CartoonBookSession cartoonReader) {
        // Replaces the session that instantiateItem and refreshPage report page positions to.
        this.cartoonReader = cartoonReader;
    }

    @Override
    public void setData(List<CartoonPage> page) {
        if (page == null) {
            return;
        }
        // Adopts the caller's list itself rather than a copy; a null list is ignored and the old
        // one kept.
        pages = page;
    }

    public void setLoadingAnimObservable(Observable mLoadingAnimObservable) {
        loadingAnimObservable = mLoadingAnimObservable;
    }

    public void setPushBookController(PushBookController pushBookController) {
        this.pushBookController = pushBookController;
    }

    @Override
    public void addHeadAndTail() {
        if (pages == null) {
            pages = new ArrayList<CartoonPage>();
        }

        // Leaves exactly [head, tail]; reusing the same placeholder objects keeps getItemPosition
        // reporting them unchanged.
        pages.clear();
        pages.add(headPlaceholder);
        pages.add(tailPlaceholder);
    }

    @Override
    public void clearData() {
        if (pages != null && pages.size() > 0) {
            // Also removes the placeholders, so the add methods do nothing until addHeadAndTail
            // runs again.
            pages.clear();
        }
    }

    @Override
    public void clearAdView() {
        if (adViews != null && !adViews.isEmpty()) {
            // Only the cache is cleared; ad views already in wrappers stay attached to them.
            adViews.clear();
        }
    }
}
