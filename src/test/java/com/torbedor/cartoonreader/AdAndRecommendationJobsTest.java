/*
 * Robolectric tests that drive the reader opened through ReaderHost for book 1001 through three
 * flows. The first is an ad page inserted into a chapter in both scroll and page mode. The second
 * is the recommendation card with its details and "more" links. The third is the paged
 * recommendation list recovering after the content server was stopped. The helpers find pages by
 * predicate, send a raw tap, pop the next started activity's intent and switch the reading mode
 * through the menu. ReaderHost.runUntil with a condition that never holds simply lets the loopers
 * run for the given time.
 */
package com.torbedor.cartoonreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.base.web.H5Activity;
import com.torbedor.cartoonreader.pushbook.PushBookController;
import com.torbedor.cartoonreader.reader.CartoonPaintHead.CartoonPage;
import com.torbedor.cartoonreader.ui.adapter.AdapterDataControler;
import com.torbedor.cartoonreader.view.CartoonListView;
import com.torbedor.cartoonreader.view.CartoonViewPager;
import com.torbedor.iReader.plugin.PluginFragmentActivity;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.server.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads inside chapters and the recommendation cards and list, from the reader the host opens. */
public class AdAndRecommendationJobsTest extends ReaderTest {

    /**
     * Only pages that have a head are tested, so predicates may read p.head directly. A result of
     * -1 means no page matched, which the tests use to assert that an ad page is gone.
     */
    private static int find(List<CartoonPage> pages, Predicate<CartoonPage> which) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).head != null && which.test(pages.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(View view) {
        // Sends a down then an up at (1,1) so the view's own touch handling runs, unlike
        // performClick; the recommendation card's items are opened this way.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static Intent nextStarted() {
        // Each call consumes one start, so calls must follow the actions in the order they started
        // activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The menu's flip-mode button switches the reading mode, as the user does. */
    private static void flip(ReaderHost host, String mode) {
        View decor = host.activity.getWindow().getDecorView();
        // If the mode button is not in the decor yet, the two numbers are sent as a message to the
        // activity's handler before the button is looked up again.
        if (decor.findViewWithTag(mode) == null) {
            host.activity.getHandler().obtainMessage(910021, 910023).sendToTarget();
        }
        ReaderHost.runUntil(() -> false, 1000);
        decor.findViewWithTag(mode).performClick();
        ReaderHost.runUntil(() -> false, 500);
    }

    private static View touchable(View root, String text) {
        for (View v : root.getTouchables()) {
            // contentEquals compares the TextView's CharSequence text, which need not be a String.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void adPageInsideALongChapterIsShownRemovedOnCloseAndStrippedOnModeSwitch() {
        ReaderHost host = new ReaderHost("1001", 2, 1);
        assertTrue(host.waitForFirstPage());
        CartoonListView list = host.activity.findViewById(R.id.cartoon_content_lv);
        List<CartoonPage> pages = ((AdapterDataControler) list.getAdapter()).getData();
        // Moves the strip to the page flagged adAtMiddle; the wait that follows polls until a page
        // with hasAd appears in the same data list.
        list.setSelection(find(pages, p -> p.adAtMiddle));
        assertTrue(ReaderHost.runUntil(() -> find(pages, p -> p.hasAd) >= 0, 5000));
        // The inserted ad page must belong to chapter 2, the chapter being scrolled.
        assertEquals(2, pages.get(find(pages, p -> p.hasAd)).head.mChapID);
        list.setSelection(find(pages, p -> p.hasAd));
        ReaderHost.runUntil(() -> false, 300);
        assertTrue(touchable(list, "广告").isShown());
        // Clicking that view must remove the ad page from the data; the wait below confirms this
        // by find returning -1.
        touchable(list, "广告").performClick();
        assertTrue(ReaderHost.runUntil(() -> find(pages, p -> p.hasAd) < 0, 3000));

        // In page mode the middle page asks again; switching back to the strip leaves the ad page behind.
        flip(host, "左右翻页");
        CartoonViewPager pager = host.activity.findViewById(R.id.cartoon_content_vp);
        List<CartoonPage> paged = ((AdapterDataControler) pager.getAdapter()).getData();
        // Moving to the page after and then back makes the pager select the middle page anew.
        pager.setCurrentItem(find(paged, p -> p.adAtMiddle) + 1, false);
        pager.setCurrentItem(find(paged, p -> p.adAtMiddle), false);
        assertTrue(ReaderHost.runUntil(() -> find(paged, p -> p.hasAd) >= 0, 5000));
        // the ad page shown, left and shown again: the pager's page holds the ad itself each time
        for (int i = 0; i < 2; i++) {
            pager.setCurrentItem(find(paged, p -> p.hasAd), false);
            ReaderHost.runUntil(() -> false, 300);
            assertSame(pager, touchable(pager, "广告").getParent().getParent());
            // Leaving for chapter 2's page 1 takes the pager off the ad page before the next round
            // returns to it.
            pager.setCurrentItem(find(paged, p -> p.head.mChapID == 2 && p.pageId == 1), false);
            ReaderHost.runUntil(() -> false, 300);
        }
        // back on the chapter's first page, before the ad page: the strip opens on that same page
        pager.setCurrentItem(find(paged, p -> p.head.mChapID == 2 && p.pageId == 1), false);
        flip(host, "上下翻页");
        assertEquals(View.VISIBLE, list.getVisibility());
        AdapterDataControler strip = (AdapterDataControler) list.getAdapter();
        // find returns -1 here, meaning the strip's data holds no ad page after the switch.
        assertEquals(-1, find(strip.getData(), p -> p.hasAd));
        CartoonPage shown = strip.get(list.getFirstVisiblePosition());
        // Compared as one "chapter/page" string, so a failure shows both numbers together.
        assertEquals("2/1", shown.head.mChapID + "/" + shown.pageId);
    }

    @Test
    public void recommendationCardLeavesOutTheBookAndOpensDetailsAndTheList() throws Exception {
        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        CartoonListView list = host.activity.findViewById(R.id.cartoon_content_lv);
        List<CartoonPage> pages = ((AdapterDataControler) list.getAdapter()).getData();
        // The push_book page appears only once the recommendations have answered, hence the long
        // wait.
        assertTrue(ReaderHost.runUntil(() -> find(pages, p -> "push_book".equals(p.head.mChapName)) >= 0, 10000));
        list.setSelection(find(pages, p -> "push_book".equals(p.head.mChapName)));
        ReaderHost.runUntil(() -> false, 300);
        ViewGroup card = host.activity.findViewById(R.id.lpbv_book_container);
        // Exactly three book views are expected, in the order checked below, none of them the book
        // being read.
        assertEquals(3, card.getChildCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            names.append(((TextView) card.getChildAt(i).findViewById(R.id.lpbvi_book_name)).getText()).append(',');
        }
        assertEquals("长巷灯影,雾港来信,铁翼少年,", names.toString());

        // The second item is expected to open book 1003, as the URL check below confirms.
        tap(card.getChildAt(1));
        Intent details = nextStarted();
        assertEquals(H5Activity.class.getName(), details.getComponent().getClassName());
        String url = details.getStringExtra("url");
        // The URL is passed as the assertion message, so a mismatch prints it.
        assertTrue(url, url.startsWith(com.torbedor.network.URL.URL_BASE_PHP + "/bookstore/cartoon/detail?") && url.endsWith("&book_id=1003"));
        // Fetching the URL from the test server shows that the details page really names the
        // tapped book.
        try (InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("雾港来信"));
        }

        host.activity.findViewById(R.id.lpbv_more_area).performClick();
        Intent more = nextStarted();
        Bundle args = more.getBundleExtra("plugin_args");
        assertTrue(args.getBoolean("is_section"));
        assertEquals("s1", args.getString("request_id"));
        assertEquals("1001", args.getString("book_id"));

        // A controller released while its first answers are on their way takes them without failing.
        PushBookController released = new PushBookController();
        // Releasing right after init leaves the first requests in flight; isHasNotify turning true
        // shows their answers were still taken.
        released.init("1001", () -> { });
        released.release();
        assertTrue(ReaderHost.runUntil(released::isHasNotify, 10000));
    }

    @Test
    public void recommendationListPagesRetriesAfterFailureAndOpensDetails() {
        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        Bundle args = new Bundle();
        args.putBoolean("is_section", true);
        args.putString("request_id", "s1");
        args.putInt("current_page", 1);
        args.putString("book_id", "1001");
        PluginRely.startActivityOrFragment(host.activity, "plugin://pluginwebdiff_ctreader/PushBookFragment", args);
        // The intent started for the list screen is taken here and later used to build
        // PluginFragmentActivity directly.
        Intent intent = nextStarted();
        int pageSize = PushBookController.PAGE_SIZE;
        // PAGE_SIZE is a shared static, so it is saved first and restored in finally. A small page
        // size means the pull gesture below has another page to load.
        PushBookController.PAGE_SIZE = 2;
        // With the server stopped, the first list request fails, producing the toast and the retry
        // text.
        ContentServer.stop();
        try {
            Activity screen = Robolectric.buildActivity(PluginFragmentActivity.class, intent).setup().get();
            assertTrue(ReaderHost.runUntil(() -> ShadowToast.showedToast("请求失败"), 10000));
            // The server is back before the retry view is clicked, so the retried request can
            // succeed.
            ReaderHost.startServer();
            for (View v : screen.getWindow().getDecorView().getTouchables()) {
                if (v instanceof TextView && "加载失败，点击重试".contentEquals(((TextView) v).getText())) {
                    v.performClick();
                }
            }
            RecyclerView books = screen.findViewById(R.id.push_book_recycler_view);
            assertTrue(ReaderHost.runUntil(() -> books.getAdapter().getItemCount() == 1, 10000));
            View refresh = screen.findViewById(R.id.push_book_refresh_layout);
            // Dragging from y 400 to y 100 over the refresh layout makes the list load the next
            // page; the item count rising from 1 to 4 shows the load happened.
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
            assertTrue(ReaderHost.runUntil(() -> books.getAdapter().getItemCount() == 4, 10000));
            // The item at position 2 is expected to open book 1004.
            books.findViewHolderForAdapterPosition(2).itemView.performClick();
            assertTrue(nextStarted().getStringExtra("url").endsWith("&book_id=1004"));
            // The header's back button must finish the screen.
            screen.findViewById(R.id.push_book_header_left_btn_black).performClick();
            assertTrue(screen.isFinishing());
        } finally {
            // Restored even when an assertion fails, so other tests see the original page size and
            // a running server.
            PushBookController.PAGE_SIZE = pageSize;
            ReaderHost.startServer();
        }
    }
}
