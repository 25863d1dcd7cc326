/*
 * Feeds a list view with the pages of a cartoon reader, held in one list that mixes regular pages,
 * ad cards and recommendation cards, optionally framed by a head sentinel (page id
 * Integer.MIN_VALUE) and a tail sentinel (Integer.MAX_VALUE). Callers start a list with
 * addHeadAndTail, splice chapters in with addPrePaint and addNextPaint, which insert inside the
 * sentinels, and drop a sentinel with removeHead or removeTail. getItemViewType sorts each entry
 * by its head's chapter name, and getView builds or recycles the matching container and binds it.
 * Ad views are cached per chapter id so rebinding reuses one view.
 */
package com.torbedor.cartoonreader.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.listener.AdListener;
import com.torbedor.cartoonreader.pushbook.ItemActionListener;
import com.torbedor.cartoonreader.pushbook.PushBookController;
import com.torbedor.cartoonreader.reader.CartoonBookSession;
import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.reader.CartoonPaintHead.CartoonPage;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.cartoonreader.view.CartoonPageView;
import com.torbedor.cartoonreader.view.HeightRelativeLayout;
import com.torbedor.cartoonreader.view.TrackedHeightRelativeLayout;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class CartoonListAdapter extends BaseAdapter implements AdapterDataControler {

    /**
     * Row types must stay in 0..getViewTypeCount()-1, because BaseAdapter recycles convertViews
     * per type index.
     */
    private static final int TYPE_PUSH_BOOK = 2;
    private static final int TYPE_AD = 1;
    private static final int TYPE_NORMAL = 0;
    private Context context;

    /**
     * Read once at construction and used only to size ad rows whose view tag is 3.
     */
    private int screenWidth;
    private List<CartoonPaintHead.CartoonPage> pageData;
    private CartoonBookSession cartoonReader;

    private CartoonPageView.ReloadListener reloadListener;
    private Observable loadingAnimObservable;
    private AdListener adActionListener;
    private PushBookController pushBookController ;

    // 广告view缓存
    private HashMap<Integer, View> adViewCache = new HashMap<Integer, View>();


    /**
     * The sentinels are built here but enter the list only through addHeadAndTail; they have no
     * head, so indexOfPage never matches them.
     */
    public CartoonListAdapter(
            Context context,
            CartoonBookSession cartoonReader,
            CartoonPageView.ReloadListener reloadListener) {
        this.context = context;
        this.cartoonReader = cartoonReader;
        this.reloadListener = reloadListener;
        pageData = new ArrayList<CartoonPage>();
        screenWidth = PluginRely.getDisplayWidth();
        tailPage = new CartoonPage(null);
        tailPage.pageId = Integer.MAX_VALUE;
        headPage = new CartoonPage(null);
        headPage.pageId = Integer.MIN_VALUE;
    }

    @Override
    public void addNextPaint(List<CartoonPage> pages) {
        // Does nothing on an empty list, so addHeadAndTail or a non-empty setData must come first;
        // for example [head, p1, p2, tail] plus [p3] becomes [head, p1, p2, p3, tail].
        if (pages != null && pageData != null && pageData.size() > 0) {
            if (pageData.get(pageData.size() - 1).pageId == Integer.MAX_VALUE) {
                pageData.addAll(pageData.size() - 1, pages);
            } else {
                pageData.addAll(pages);
            }
        }
    }

    @Override
    public void removeTail() {
        // Removes only a trailing sentinel, so a second call is a no-op; afterwards addNextPaint
        // appends at the very end.
        if (pageData != null && pageData.size() > 0) {
            if (pageData.get(pageData.size() - 1).pageId == Integer.MAX_VALUE) {
                pageData.remove(pageData.size() - 1);
            }
        }
    }

    @Override
    public void addPrePaint(List<CartoonPage> pages) {
        // Inserting at index 1 keeps the head sentinel first: [head, p3, tail] plus [p1, p2]
        // becomes [head, p1, p2, p3, tail].
        if (pages != null && pageData != null && pageData.size() > 0) {
            if (pageData.get(0).pageId == Integer.MIN_VALUE) {
                pageData.addAll(1, pages);
            } else {
                pageData.addAll(0, pages);
            }
        }
    }

    @Override
    public void removeHead() {
        if (pageData != null && pageData.size() > 0) {
            if (pageData.get(0).pageId == Integer.MIN_VALUE) {
                pageData.remove(0);
            }
        }
    }

    @Override
    public void clearData() {
        // Leaves the list empty with no sentinels, so addPrePaint and addNextPaint ignore input
        // until addHeadAndTail runs again.
        if (pageData != null && pageData.size() > 0) {
            pageData.clear();
        }
    }

    @Override
    public void removeCacheAdView(int chapterId) {
        // After removal the next ad row bound for this chapter asks the listener for a fresh view.
        if (adViewCache != null && !adViewCache.isEmpty()) {
            if ( adViewCache.containsKey(chapterId)) {
                adViewCache.remove(chapterId);
            }
        }
    }

    @Override
    public void clearAdView() {
        if (adViewCache != null && !adViewCache.isEmpty()) {
            adViewCache.clear();
        }
    }

    @Override
    public void addAdPage(CartoonPage adPage, int position) {
        // The position counts the head sentinel and any earlier cards; an index past the list size
        // makes ArrayList.add throw IndexOutOfBoundsException.
        if (pageData != null) {
            pageData.add(position, adPage);
        }
    }

    private CartoonPage tailPage;
    private CartoonPage headPage;

    @Override
    public void addHeadAndTail() {
        // Discards all pages and restarts at [head, tail], reusing the same two sentinel objects
        // on every call.
        if (pageData == null) {
            pageData = new ArrayList<CartoonPage>();
        }
        pageData.clear();
        pageData.add(headPage);
        pageData.add(tailPage);

    }

    @Override
    public int indexOfPage(int chapterId, int pageId) {
        if (pageData != null && pageData.size() > 0) {
            for (int i = 0, size = pageData.size(); i < size; i++) {
                CartoonPage page = pageData.get(i);
                // The sentinels have no head, so they never match here. The recommendation card
                // shares its chapter id and the page id after the first page, and is left out.
                if (page.pageId == pageId && page.head != null
                        && page.head.mChapID == chapterId && !"push_book".equals(page.head.mChapName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void setData(List<CartoonPage> pageData) {
        // A null list is ignored; otherwise the caller's list is kept by reference, so later
        // splices change that list too.
        if (pageData == null) {
            return;
        }
        this.pageData = pageData;
    }

    @Override
    public CartoonPage get(int pageIdx) {
        // Out-of-range indexes yield null instead of throwing.
        if (pageIdx >= 0 && pageIdx < getSize()) {
            return pageData.get(pageIdx);
        }
        return null;
    }

    @Override
    public List<CartoonPage> getData() {
        return pageData;
    }

    @Override
    public int getSize() {
        return pageData == null ? 0 : pageData.size();
    }

    @Override
    public int getCount() {
        return getSize();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return pageData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_NORMAL) {
            CartoonPageView pageView = null;
            // The instanceof check also covers a null convertView, and replaces a recycled view of
            // another class.
            if (!(convertView instanceof CartoonPageView)) {
                convertView = new CartoonPageView(context);
            }
            pageView = (CartoonPageView) convertView;
            bindPageView(pageView, position, parent);
        } else if (type == TYPE_AD) {
            HeightRelativeLayout itemView = null;
            if (!(convertView instanceof HeightRelativeLayout)) {
                convertView = new HeightRelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
                convertView.setBackgroundColor(Color.parseColor("#2E2F34"));
            }
            itemView = (HeightRelativeLayout) convertView;
            // For position 0, getItemViewType(-1) fails its range check and returns TYPE_NORMAL,
            // so the tag becomes "false"; the tag records whether the row above is a
            // recommendation card.
            if (position > -1 && position < getCount()) {
                if (getItemViewType(position - 1) == TYPE_PUSH_BOOK) {
                    itemView.setTag(R.id.cartoon_ad_view_padding, "true");
                } else {
                    itemView.setTag(R.id.cartoon_ad_view_padding, "false");
                }
            }
            bindAdView(itemView, position);
        } else if (type == TYPE_PUSH_BOOK) {
            TrackedHeightRelativeLayout itemView;
            if (!(convertView instanceof TrackedHeightRelativeLayout)) {
                convertView = new TrackedHeightRelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
                convertView.setBackgroundColor(Color.parseColor("#2E2F34"));
            }
            itemView = (TrackedHeightRelativeLayout) convertView;
            bindPushBook(itemView, position);

        }

        return convertView;
    }


    private void bindPageView(CartoonPageView cartoonPageView, int position,
                              ViewGroup parent) {
        // Runs on every bind; java.util.Observable ignores an observer already added, so recycled
        // views are not registered twice.
        cartoonPageView.setReloadListener(reloadListener);
        cartoonPageView.setGestureEnable(false);
        if (loadingAnimObservable != null) {
            loadingAnimObservable.addObserver(cartoonPageView);
        }
        CartoonPage cartoonPage = pageData.get(position);
        if (cartoonPage != null) {
            CartoonPaintHead head = cartoonPage.head;
            if (head != null) {
                // The flag makes onChapterEnd fire once per page object; it is set only when a
                // listener exists, so a page bound before a listener is set is still reported on a
                // later bind.
                if (cartoonPage.isEnd && !cartoonPage.chapterEndNotified) {
                    if (adActionListener != null) {
                        adActionListener.onChapterEnd(head.mBookId,
                                head.mChapID);
                        cartoonPage.chapterEndNotified = true;
                    }
                }
            }
        }

        ViewGroup.LayoutParams params = cartoonPageView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            cartoonPageView.setLayoutParams(params);
        }
        cartoonPageView.setTag(R.id.tag_key, cartoonPage);
        // The head sentinel loads the chapter before the first real one and fills the parent's
        // height, or the display height when no parent is passed.
        if (cartoonPage.pageId == Integer.MIN_VALUE) {
            cartoonPageView.loadChapter(getFirstChapterId() - 1, true);
            params.width = DeviceInfor.DisplayWidth(context);
            if (parent != null) {
                params.height = parent.getHeight();
            } else {
                params.height = DeviceInfor.DisplayHeight(context);
            }
        } else if (cartoonPage.pageId == Integer.MAX_VALUE) {
            // The tail sentinel likewise loads the chapter after the last real one at full height.
            cartoonPageView.loadChapter(getLastChapterId() + 1, true);
            params.width = DeviceInfor.DisplayWidth(context);
            if (parent != null) {
                params.height = parent.getHeight();
            } else {
                params.height = DeviceInfor.DisplayHeight(context);
            }
        } else {
            // A real page takes its height from its lineWidth field before the page is loaded and
            // handed to the session.
            params.width = cartoonPage.width;
            params.height = cartoonPage.lineWidth;
            cartoonPageView.loadPage(cartoonPage);
            cartoonReader.toPostion(cartoonPage, 11);
        }
    }

    private void bindAdView(HeightRelativeLayout itemView, int position) {
        if (adActionListener == null) {
            return;
        }
        View adView = null;
        // Ad rows are typed only when head is non-null, so this dereference relies on
        // getItemViewType having chosen TYPE_AD.
        int chapterId = pageData.get(position).head.mChapID;
        if (adViewCache.containsKey(chapterId)
                && adViewCache.get(chapterId) != null) {
            adView = adViewCache.get(chapterId);
        } else {
            // On a cache miss the listener builds the view; a null result hides the row below.
            adView = adActionListener.getAdView(2, chapterId);
        }
        if (itemView.getChildCount() > 0) {
            itemView.removeAllViews();
        }
        // A cached view may still sit in another recycled row; Android throws
        // IllegalStateException when adding a child that already has a parent, so it is detached
        // first.
        if (adView != null && adView.getParent() != null
                && adView.getParent() instanceof HeightRelativeLayout) {
            HeightRelativeLayout lastView = (HeightRelativeLayout) adView
                    .getParent();
            lastView.removeAllViews();
        }
        if (adView != null) {
            int adType = -1;
            // The view's tag, when present, must be an Integer; without a tag adType stays -1 and
            // the 365dp height is used.
            if (adView.getTag()!=null) {
                adType = ((Integer)adView.getTag()).intValue();
            }
            // Height is computed once and stored on the page, so later binds keep it; for example
            // with screenWidth 1080 and dipToPixel2(170) giving 510, a type-3 ad gets 1590.
            if (pageData.get(position).height == 0) {
                pageData.get(position).height = adType==3?(screenWidth + CommonUtil.dipToPixel2(170)) : CommonUtil.dipToPixel2(365);
            }
            itemView.setViewHeight(pageData.get(position).height);
            itemView.setVisibility(View.VISIBLE);
            itemView.addView(adView);

            // cache
            adViewCache.put(chapterId, adView);
            itemView.requestLayout();

            // 广告曝光回调
            adActionListener.onAdExpose(chapterId);
            pageData.get(position).adExposed = true;
        } else {
            // With no view the row collapses to GONE and keeps no stale ad, since children were
            // removed above.
            itemView.setVisibility(View.GONE);
            itemView.requestLayout();
        }
    }

    private void bindPushBook(TrackedHeightRelativeLayout parent,
                              int position) {
        // pushBookController must be set before a recommendation row is bound; the card's chapter
        // id is passed as the last chapter id.
        if (parent == null) {
            return;
        }
        CartoonPage page = pageData.get(position);
        if (page != null && page.head != null) {
            int lastChapterId = page.head.mChapID ;
            View view = pushBookController.getView(true, lastChapterId, new ItemActionListener() {
                @Override
                public void onClick(int id) {
                    // The clicked book id is converted to a String for the details screen.
                    com.torbedor.ireadercartoon.plugin.PluginRely.openBookDetails(String.valueOf(id));
                }

                @Override
                public void onMoreClick(boolean isSection, String requestId, int currentPage,String bookId) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_section", isSection);
                    // String.valueOf turns a null requestId into the text "null" rather than
                    // leaving the key empty.
                    bundle.putString("request_id", String.valueOf(requestId));
                    bundle.putInt("current_page", currentPage);
                    bundle.putString("book_id",bookId);
                    LOG.E("PushBook","ActivityCartoon # onMoreClick()  is_section:" + isSection + "   request_id:"
                            + requestId + "   current_page:" + currentPage);
                    PluginRely.startActivityOrFragment(ActivityStack.getInstance().getTopActivity(),
                            "plugin://pluginwebdiff_ctreader/PushBookFragment",bundle);
                }
            });
            // On a null view the recycled container keeps whatever children it had.
            if (view == null) {
                LOG.E("CartoonListAdapter", "CartoonListAdapter # handlePushBookView()    null == view");
                return;
            }
            parent.removeAllViews();
            LOG.E("CartoonListAdapter", "CartoonListAdapter # handlePushBookView()    添加章尾推书View  height：" + view.getHeight());
            // The card height is fixed at 270dp regardless of the view's own measured height,
            // which is usually 0 before layout.
            parent.setViewHeight(CommonUtil.dipToPixel2(270));
            parent.addView(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ad is tested before recommendation; out-of-range positions, null pages and headless
        // pages, including both sentinels, fall through to TYPE_NORMAL.
        if (position >= 0 && position < getCount() && pageData.get(position) != null && pageData.get(position).head != null
                && "ad".equals(pageData.get(position).head.mChapName)) {
            LOG.E("CartoonListAdapter", "CartoonListAdapter # getItemViewType   TYPE_AD   " + position);
            return TYPE_AD;
        } else if ( position >= 0 && position < getCount() && pageData.get(position) != null && pageData.get(position).head != null
                && "push_book".equals(pageData.get(position).head.mChapName)) {
            LOG.E("CartoonListAdapter", "CartoonListAdapter # getItemViewType   TYPE_PUSH_BOOK   " + position);
            return TYPE_PUSH_BOOK;
        }
        LOG.E("CartoonListAdapter", "CartoonListAdapter # getItemViewType   TYPE_NORMAL   " + position);

        return TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct row types returned above.
        return 3;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getFirstChapterId() {
        if (pageData != null && pageData.size() > 0) {
            CartoonPage page = pageData.get(0);
            if (page != null) {
                if (page.pageId == Integer.MIN_VALUE && pageData.size() > 1) {
                    page = pageData.get(1);
                }
                if (page.pageId != Integer.MIN_VALUE
                        && page.pageId != Integer.MAX_VALUE && page.head != null
                        && !"ad".equals(page.head.mChapName)) {
                    return page.head.mChapID;
                }
            }
        }
        return -1;
    }

    @Override
    public int getLastChapterId() {
        if (pageData != null && pageData.size() > 0) {
            CartoonPage page = pageData.get(pageData.size() - 1);
            if (page != null) {
                if (page.pageId == Integer.MAX_VALUE && pageData.size() > 1) {
                    page = pageData.get(pageData.size() - 2);
                }
                if (page.pageId != Integer.MIN_VALUE
                        && page.pageId != Integer.MAX_VALUE && page.head != null) {
                    return page.head.mChapID;
                }
            }

        }
        return -1;
    }

    /**
     * Only binds after this call use the new session.
     */
    public void setCartoonReader(CartoonBookSession cartoonReader) {
        this.cartoonReader = cartoonReader;
    }

    public void setLoadingAnimObservable(Observable loadingAnimObservable) {
        // Only page views bound after this call are registered as observers.
        this.loadingAnimObservable = loadingAnimObservable;
    }

    public void setAdActionListener(AdListener adActionListener) {
        // Until set, ad rows bind no view and chapter ends are not reported.
        this.adActionListener = adActionListener;
    }

    public void setPushBookController(PushBookController pushBookController) {
        this.pushBookController = pushBookController;
    }

}
