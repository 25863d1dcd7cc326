/*
 * Runs the cartoon reader end to end through ReaderHost, which opens ActivityCartoon for a book,
 * chapter and page, then lets each test wait on conditions, feed touches and read the bottom info
 * text. Each test checks what the reader leaves behind: the shelf row in DBAdapter, the chapter
 * list, head and page files under PATH, the stored open type and read settings, and the latest
 * toast. Tests that need a given display mode call storeOpenType before the host opens or reopens
 * the book.
 */
package com.torbedor.cartoonreader;

import android.content.Intent;
import android.view.View;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.utils.PATH;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import com.torbedor.cartoonreader.bean.MenuItem;
import com.torbedor.cartoonreader.config.ReadConfig;
import com.torbedor.cartoonreader.ui.adapter.AdapterDataControler;
import com.torbedor.cartoonreader.view.CartoonListView;
import com.torbedor.cartoonreader.view.CartoonViewPager;
import com.torbedor.network.URL;
import com.torbedor.utils.dao.catooon.CartoonDBAdapter;
import com.torbedor.utils.dao.catooon.CartoonOpenType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reading jobs, each run from the reader opened the way the host opens it. */
public class ReadingJobsTest extends ReaderTest {
    @Test
    public void opensBookShowsFirstPagesAndKeepsShelfRow() {
        // An empty cartoonId must be refused: the activity finishes at once and shows the
        // book_open_error toast.
        ActivityCartoon refused = Robolectric.buildActivity(ActivityCartoon.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class).putExtra("cartoonId", "")).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.book_open_error), ShadowToast.getTextOfLatestToast());
        // An intent with no extras at all is refused the same way.
        assertTrue(Robolectric.buildActivity(ActivityCartoon.class).setup().get().isFinishing());

        // Opens book 1001 at chapter 1, page 1; the later intent("1001", 3, 2) lands on chapter 3
        // page 2, which shows the argument order.
        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        // The info text reads as chapter name followed by (page/total).
        assertTrue(host.infoText(), host.infoText().startsWith("第1话 启航 (1/"));
        BookItem book = DBAdapter.getInstance().queryBookById(1001);
        assertEquals(5, book.mType);
        // The read position stores chapter and page wrapped in the $## and ##$ markers that
        // CartoonUtil.getReadPaint parses.
        assertTrue(book.mReadPosition, book.mReadPosition.startsWith("$##1-1##$"));

        // once the recommendation card and the preloaded next chapter have come, the host opens page 2 of chapter 3,
        // in the strip and then in pages mode: the card after the chapter's first page is passed over
        AdapterDataControler strip = (AdapterDataControler) ((CartoonListView) host.activity.findViewById(R.id.cartoon_content_lv)).getAdapter();
        // Both the push_book card and at least one page of chapter 2 must be in the strip
        // adapter's data, within 10 s, before jumping.
        assertTrue(ReaderHost.runUntil(() -> strip.getData().stream().anyMatch(p -> p.head != null && "push_book".equals(p.head.mChapName))
                && strip.getData().stream().anyMatch(p -> p.head != null && p.head.mChapID == 2), 10000));
        for (int pages = 0; pages < 2; pages++) {
            // The first pass stores custom type 1, so the book reopens in the strip; the second
            // stores 0, so it reopens in pages mode.
            storeOpenType(1 - pages);
            host.controller.newIntent(ReaderHost.intent("1001", 3, 2));
            assertTrue(host.describe(), ReaderHost.runUntil(() -> host.infoText().equals("第3话 灯塔 (2/5)"), 5000));
            // A condition that never holds makes runUntil spend its full 1000 ms, so a late jump
            // away from page 2 would show in the checks below.
            ReaderHost.runUntil(() -> false, 1000);
            // The pager is visible only in the second, pages-mode pass.
            assertEquals(pages == 1, ((View) host.activity.findViewById(R.id.cartoon_content_vp)).isShown());
            assertTrue(host.describe(), host.infoText().equals("第3话 灯塔 (2/5)") && host.activity.findViewById(R.id.cartoon_bottom_info_chapter_tv).isShown()
                    && !host.activity.getString(R.string.chapter_page_load_error).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void chapterListIsStoredAndFillsTheShelfRow() {
        // Opens at chapter 2, so the info text and the stored list can both be checked.
        ReaderHost host = new ReaderHost("1001", 2, 1);
        assertTrue(host.waitForFirstPage());
        // The shelf row only gets 6 chapters once the chapter list has been fetched and stored.
        assertTrue(ReaderHost.runUntil(() -> DBAdapter.getInstance().queryBookById(1001).mTotalChapters == 6, 5000));
        BookItem book = DBAdapter.getInstance().queryBookById(1001);
        assertEquals("星海旅人", book.mName);
        assertEquals("林一舟", book.mAuthor);
        assertTrue(new File(PATH.getPaintListPath("1001")).length() > 0);
        assertTrue(host.infoText().startsWith("第2话"));
    }

    @Test
    public void readsHeadAndPagesFromLocalChapterPackage() throws Exception {
        // The local server has to be running before the package is fetched from URL_BASE_PHP.
        ReaderHost.startServer();
        try (InputStream in = new java.net.URL(URL.URL_BASE_PHP + "/cartoon/chapter/package?book_id=1001&chapter_id=2").openStream()) {
            // Chapter 2's package is placed where the reader looks for it, so the chapter opens
            // from the file.
            Files.copy(in, new File(PATH.getPaintPath("1001", "2")).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ReaderHost host = new ReaderHost("1001", 2, 1);
        assertTrue(host.waitForFirstPage());
        assertTrue(host.infoText(), host.infoText().startsWith("第2话 暗礁 (1/"));
        // Reading from the package writes neither a separate head file nor page files for chapter
        // 2.
        assertFalse(new File(PATH.getCartoonPaintHeadPath("1001", "2")).exists());
        assertFalse(new File(PATH.getPaintPagePath("1001", "2", "1")).exists());
        assertEquals(host.activity.getString(R.string.chapter_read_offline),
                ((android.widget.TextView) host.activity.findViewById(R.id.cartoon_bottom_info_network_tv)).getText().toString());
    }

    @Test
    public void downloadsCachesAndPreloadsPages() {
        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        // Opening chapter 1 over the network caches its head file.
        assertTrue(new File(PATH.getCartoonPaintHeadPath("1001", "1")).exists());
        // the first page and the five after it are fetched ahead of reading, into the next chapter
        assertTrue(ReaderHost.runUntil(() -> java.util.stream.IntStream.rangeClosed(1, 5).allMatch(
                page -> new File(PATH.getPaintPagePath("1001", "1", String.valueOf(page))).length() > 0)
                && new File(PATH.getCartoonPaintHeadPath("1001", "2")).exists(), 10000));
    }

    @Test
    public void verticalStripRunsAcrossChaptersWithEdgeToast() {
        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        String firstChapter = host.activity.getString(R.string.tip_already_first_chapter);
        // The downward drag is repeated on each poll until the first-chapter toast appears, within
        // 10 s.
        assertTrue(ReaderHost.runUntil(() -> firstChapter.equals(ShadowToast.getTextOfLatestToast())
                || host.touchFalse(160, 100, 160, 200, 160, 300, 160, 400), 10000));
        // Dragging upward, from y 400 to 100, moves the strip on until chapter 2's info text
        // shows.
        assertTrue(ReaderHost.runUntil(() -> host.infoText().startsWith("第2话") || host.touchFalse(160, 400, 160, 300, 160, 200, 160, 100), 20000));
    }

    /** Stores book 1001's open type as the reader saves it: custom type 0 opens in pages mode, 1 in the strip. */
    private static void storeOpenType(int customOpenType) {
        CartoonOpenType type = new CartoonOpenType();
        type.mBookId = "1001";
        // Every row this helper stores has initial open type 1; only the custom type changes.
        type.mInitialOpenType = 1;
        type.mCustomOpenType = customOpenType;
        CartoonDBAdapter.getInstance().insertOpenModeAC(type);
    }

    @Test
    public void horizontalPagesTurnOnTap() {
        // Pages mode is stored before the book opens, so the pager is shown from the start.
        storeOpenType(0);
        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        CartoonViewPager pager = host.activity.findViewById(R.id.cartoon_content_vp);
        assertTrue(pager.isShown());
        int first = pager.getCurrentItem();
        // A tap near the left edge, at x 20, advances the pager by one item.
        host.tap(20, 235);
        assertEquals(first + 1, pager.getCurrentItem());
        // the recommendation card may come between the first two pages: swipe on
        assertTrue(ReaderHost.runUntil(() -> host.infoText().contains("(2/") || host.touchFalse(250, 235, 150, 235, 50, 235), 5000));
        int second = pager.getCurrentItem();
        // A tap near the right edge, at x 300, goes back one item.
        host.tap(300, 235);
        assertEquals(second - 1, pager.getCurrentItem());
    }

    @Test
    public void modeSwitchIsSavedPerBookAndInSettings() {
        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        // A centre tap brings up the menu, looked up below by that fixed view id.
        host.tap(160, 235);
        assertTrue(ReaderHost.runUntil(() -> host.activity.getWindow().findViewById(900000000) != null, 3000));
        // Chooses the menu entry whose MenuItem tag has mId 1, then the option tagged with the
        // mode label.
        host.click(ReaderHost.find(host.activity.getWindow().findViewById(900000000),
                v -> v.getTag() instanceof MenuItem && ((MenuItem) v.getTag()).mId == 1));
        host.click(host.activity.getWindow().getDecorView().findViewWithTag("左右翻页"));
        assertTrue(ReaderHost.runUntil(() -> ((View) host.activity.findViewById(R.id.cartoon_content_vp)).isShown(), 3000));
        // The per-book choice is saved as custom type 0, the pages-mode value.
        assertEquals(0, CartoonDBAdapter.getInstance().queryCartoonOpenType("1001", false).mCustomOpenType);
        // The mode sits in the low two bits of ComicReadMode, so the value is masked with 3 before
        // comparing.
        assertEquals(1, host.activity.getSharedPreferences("ReadSetting", 0).getInt("ComicReadMode", 0) & 3);
        assertEquals(1, ReadConfig.load().comicReadMode & 3); // as a restart loads the settings again
    }

    @Test
    public void tapsToggleMenuAndDoubleTapZooms() throws Exception {
        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        // the finger rests 5 px off its press point through four moves: still a tap
        host.touch(160, 235, 165, 235, 165, 235, 165, 235, 165, 235, 165, 235);
        // Frames are run before waiting, so the press is handled as a finished single tap before
        // the menu is checked.
        host.frames(400);
        assertTrue(ReaderHost.runUntil(() -> host.activity.getWindow().findViewById(900000000) != null, 3000));
        host.tap(160, 235);
        assertTrue(ReaderHost.runUntil(() -> host.activity.getWindow().findViewById(900000000) == null, 3000));
        CartoonListView list = host.activity.findViewById(R.id.cartoon_content_lv);
        // scale is private to CartoonListView, so it is read through reflection.
        Field scale = CartoonListView.class.getDeclaredField("scale");
        scale.setAccessible(true);
        // Two quick press-and-release touches at the same point make a double tap, which must zoom
        // to 1.5 and leave the menu closed.
        host.touch(160, 235, 160, 235);
        host.touch(160, 235, 160, 235);
        assertTrue(ReaderHost.runUntil(() -> host.screen() != null && getFloat(scale, list) == 1.5f, 3000));
        assertTrue(host.activity.getWindow().findViewById(900000000) == null);
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError, so the read can be used
     * inside the runUntil lambda.
     */
    private static float getFloat(Field field, Object target) {
        try {
            return field.getFloat(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
