/*
 * Checks the rules under the reading jobs by calling the reader's parts directly, without opening
 * the reader screen. Small helpers build chapter heads as JSON and page lists in memory, and print
 * pages in a compact form so that each expected layout fits in one string. Sink stands in for the
 * activity that receives worker messages, and Cart stands in for a chapter package whose open
 * codes are scripted, so page-loader retries can be counted. Tests that reach the network start
 * ReaderHost's local server first, and the shared singletons (CoreCache, DownloadTaskManager,
 * DownloadHeadManager) are used as the reader uses them.
 */
package com.torbedor.cartoonreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torbedor.cartoonreader.JNI.CartoonCartReader;
import com.torbedor.cartoonreader.cache.BitmapCache;
import com.torbedor.cartoonreader.download.CartoonDownloadResult;
import com.torbedor.cartoonreader.download.DiskCacheThread;
import com.torbedor.cartoonreader.download.DownloadHeadManager;
import com.torbedor.cartoonreader.download.DownloadTaskManager;
import com.torbedor.cartoonreader.download.PageDownloadTask;
import com.torbedor.cartoonreader.download.PaintTask;
import com.torbedor.cartoonreader.download.ParserPaints;
import com.torbedor.cartoonreader.drm.DRMPaths;
import com.torbedor.cartoonreader.pushbook.InsertHelper;
import com.torbedor.cartoonreader.reader.CartoonBookSession;
import com.torbedor.cartoonreader.reader.CartoonHeadParser;
import com.torbedor.cartoonreader.reader.CartoonPageLoader;
import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.reader.CartoonPaintHead.CartoonPage;
import com.torbedor.cartoonreader.toolbar.ZYToolbar;
import com.torbedor.cartoonreader.ui.ActivityCartoonBase;
import com.torbedor.cartoonreader.util.CartoonPaintListThread;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.cartoonreader.view.CartoonListView;
import com.torbedor.cartoonreader.view.ZoomImageView;
import com.torbedor.cartoonreader.view.seekbar.Aliquot;
import com.torbedor.cartoonreader.view.seekbar.Line_SeekBar;
import com.torbedor.network.URL;
import com.torbedor.utils.PATH;
import com.torbedor.utils.dao.BookItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the reading jobs rest on, each through the project's own code. */
public class RulesTest extends ReaderTest {

    /**
     * Builds a head JSON with one page per height, each 400 wide and indexed from 1; head(600)
     * yields a single page entry with index 1 and height 600.
     */
    private static String head(int... heights) {
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < heights.length; i++) {
            pages.append(i == 0 ? "" : ",").append("{\"index\":").append(i + 1).append(",\"type\":\"p.png\",\"url\":\"u\",\"width\":400,\"height\":").append(heights[i]).append('}');
        }
        return "{\"bookID\":\"1\",\"bookName\":\"b\",\"chapID\":1,\"chapName\":\"c\",\"pageList\":[" + pages + "]}";
    }

    /**
     * Prints each page as pageId@pageIndex:startOffset-endOffset, so slicing shows which source
     * image each piece came from.
     */
    private static String pages(CartoonPaintHead head) {
        return head.mPages.stream().map(p -> p.pageId + "@" + p.pageIndex + ":" + p.startOffset + "-" + p.endOffset).collect(Collectors.joining(" "));
    }

    @Test
    public void headParsingNumbersPagesAndSlicesTallOnesInLineMode() throws Exception {
        // Heights 600 and 1999 leave the head in book mode, each page whole.
        CartoonPaintHead book = CartoonUtil.parseHeader(head(600, 1999));
        assertFalse(book.isCartoonLine());
        assertEquals("1@1:0-600 2@2:0-1999", pages(book));
        // Adding a 2500 px page switches to line mode, where every page is cut into 1000 px
        // slices: 2500 gives 0-1000, 1000-2000 and 2000-2500, all with pageIndex 2, while pageId
        // keeps counting slices.
        CartoonPaintHead line = CartoonUtil.parseHeader(head(600, 2500, 2000));
        assertTrue(line.isCartoonLine());
        assertEquals("1@1:0-600 2@2:0-1000 3@2:1000-2000 4@2:2000-2500 5@3:0-1000 6@3:1000-2000", pages(line));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // a head passes between screens serialized
        new ObjectOutputStream(bytes).writeObject(line);
        assertEquals(pages(line), pages((CartoonPaintHead) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()));
        // Truncated JSON, a head without pages and an empty string each parse to null.
        assertNull(CartoonUtil.parseHeader("{\"bookID\":"));
        assertNull(CartoonUtil.parseHeader("{\"bookID\":\"1\"}"));
        assertNull(CartoonUtil.parseHeader(""));
    }

    @Test
    public void readPositionRoundTripsAndFallsBackToFirstPage() {
        BookItem item = new BookItem("x");
        // Chapter 3 page 7 written into the item reads back as [3, 7].
        CartoonUtil.convertReadPosition(item, 3, 7);
        assertArrayEquals(new int[]{3, 7}, CartoonUtil.getReadPaint(item.mReadPosition));
        // Null, or a string without the markers, falls back to chapter 1 page 1; a page that is
        // not a number falls back to page 1 but keeps chapter 4.
        assertArrayEquals(new int[]{1, 1}, CartoonUtil.getReadPaint(null));
        assertArrayEquals(new int[]{1, 1}, CartoonUtil.getReadPaint("3-7"));
        assertArrayEquals(new int[]{4, 1}, CartoonUtil.getReadPaint("$##4-x##$"));
    }

    /**
     * The local names differ from the server's, so the merged list shows where each chapter came
     * from.
     */
    private static final String LOCAL_CHAPTERS = "{\"id\":1,\"chapterName\":\"本地1\"},{\"id\":2,\"chapterName\":\"本地2\"}";

    /** Runs the list thread over a local list of these chapters at this version, refreshing it or not; the list it reports as final. */
    private static String mergedList(int version, String chapters, boolean refresh) throws Exception {
        // Writes the local list file with the given version and chapters before the thread reads
        // it.
        FileUtil.writeFile(("{\"attr\":{\"bookId\":\"1001\",\"bookName\":\"n\",\"totalcp\":2,\"author\":\"a\",\"cs\":\"N\",\"version\":" + version
                + "},\"chapters\":[" + chapters + "]}").getBytes("UTF-8"), PATH.getPaintListPath("1001"));
        AtomicReference<ParserPaints> got = new AtomicReference<>();
        CartoonPaintListThread thread = new CartoonPaintListThread(new CartoonPaintListThread.PaintListOptions(refresh, false, "1001"));
        thread.setCartoonPaintListListener((code, paints, tag) -> {
            // Only code 4 is kept; the thread's other codes are ignored.
            if (code == 4) {
                got.set(paints);
            }
        });
        thread.start();
        assertTrue(ReaderHost.runUntil(() -> got.get() != null, 10000));
        // The list stored on disk must have as many chapters as the one reported, so the file and
        // the report agree.
        ParserPaints stored = CartoonUtil.onParserList(CartoonUtil.read(PATH.getPaintListPath("1001")));
        assertEquals(got.get().getSize(), stored.getSize());
        return stored.getPaints().stream().map(p -> p.mPaintName).collect(Collectors.joining(","));
    }

    @Test
    public void chapterListMergesSameVersionAndReplacesOtherVersion() throws Exception {
        ReaderHost.startServer();
        // At version 1 the local names for chapters 1 and 2 survive and the server's chapters 3 to
        // 6 are appended; at version 2 the server list replaces the local one.
        assertEquals("本地1,本地2,第3话 灯塔,第4话 风暴,第5话 孤岛,第6话 归途", mergedList(1, LOCAL_CHAPTERS, true));
        assertEquals("第1话 启航,第2话 暗礁,第3话 灯塔,第4话 风暴,第5话 孤岛,第6话 归途", mergedList(2, LOCAL_CHAPTERS, true));
        // a local list without chapters is dropped and fetched whole
        assertEquals("第1话 启航,第2话 暗礁,第3话 灯塔,第4话 风暴,第5话 孤岛,第6话 归途", mergedList(1, "", false));
    }

    @Test
    public void bitmapCacheEvictsLeastRecentlyUsedBySize() {
        List<String> evicted = new ArrayList<>();
        // Three 5x5 ARGB bitmaps of 100 bytes each; a capacity of 250 holds two of them.
        Bitmap a = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), b = a.copy(a.getConfig(), true), c = a.copy(a.getConfig(), true);
        int size = a.getByteCount();
        BitmapCache cache = new BitmapCache(size * 5 / 2) {
            @Override
            protected void onEntryEvicted(String key, Bitmap value) {
                evicted.add(key);
                super.onEntryEvicted(key, value);
            }
        };
        cache.put("a", a);
        cache.put("b", b);
        // Reading a makes b the least recently used, so putting c evicts b.
        cache.get("a");
        cache.put("c", c);
        assertEquals(List.of("b"), evicted);
        assertEquals(2 * size, cache.getCurrentSize());
        assertSame(b, cache.get("b")); // back from the weak reference, which pushes out the least recent
        assertEquals(List.of("b", "a"), evicted);
        // After b came back, c is the least recent: level 40 evicts it and leaves one entry, and
        // level 60 empties the cache.
        cache.trimMemory(40);
        assertEquals(List.of("b", "a", "c"), evicted);
        assertEquals(size, cache.getCurrentSize());
        cache.trimMemory(60);
        assertEquals(0, cache.getCurrentSize());
    }

    @Test
    public void preloadQueuesTheFivePagesAfterTheCurrentOneIntoTheNextChapter() {
        ReaderHost.startServer();
        CartoonBookSession session = new CartoonBookSession("1001", 1, 1);
        String nextHead = PATH.getCartoonPaintHeadPath("1001", "2");
        List<String> queued = new ArrayList<>();
        // The real loader is stopped and replaced by one that only records chapter/page for each
        // page added.
        session.pageLoader.quit();
        session.pageLoader = new CartoonPageLoader() {
            @Override
            public PageDownloadTask add(CartoonPage page, String cartoonID, int cartoonPaintFeeType) {
                queued.add(page.head.mChapID + "/" + page.pageId);
                return null;
            }
        };
        // a four-page chapter with the recommendation card after its first page
        CartoonPaintHead current = CartoonUtil.parseHeader(head(600, 600, 600, 600));
        // The first page is marked as the chapter start, so the card is inserted right after it.
        current.mPages.get(0).isChapterStart = true;
        new InsertHelper().insertData(1, "push_book", current.mPages);
        session.toPostionCace(current, "1001", 1, 1); // asks for the next head from its page 1
        session.toPostionCace(current, "1001", 1, 2); // the head is on its way: this request is dropped
        // Waits until the head manager holds chapter 2's head, so the next request can reach into
        // that chapter.
        assertTrue(ReaderHost.runUntil(() -> DownloadHeadManager.getInstance().getCartoonHead(nextHead) != null, 10000));
        session.toPostionCace(current, "1001", 1, 2);
        // From page 2 the current page and the five real pages after it are queued, across into
        // chapter 2, and the card is skipped.
        assertEquals("[1/2, 1/3, 1/4, 2/1, 2/2, 2/3]", queued.toString());
        session.close();
    }

    @Test
    public void headTasksTheReaderAsksForComeBeforePreloadsAndTheNewestFirst() throws Exception {
        PriorityBlockingQueue<CartoonHeadParser.ParseTask> queue = new PriorityBlockingQueue<>();
        for (int chapter = 1; chapter <= 3; chapter++) { // chapter 1 is a preload (10), 2 and 3 are opened (11)
            queue.add(new CartoonHeadParser.ParseTask("", chapter, 1, "", chapter == 1 ? 10 : 11, "p" + chapter));
            // Sleeping 5 ms gives each task a distinct creation time, so newest-first can be seen.
            Thread.sleep(5);
        }
        // Priority 11 comes before 10, and among equal priorities the newer task comes first: 3,
        // then 2, then the preload 1.
        assertEquals("321", "" + queue.take().chapterId + queue.take().chapterId + queue.take().chapterId);
    }

    /**
     * Builds pages 1 to count of one chapter, named c, with only the first marked as the chapter
     * start.
     */
    private static List<CartoonPage> chapter(int chapId, int count) {
        CartoonPaintHead head = new CartoonPaintHead();
        head.mChapID = chapId;
        head.mChapName = "c";
        List<CartoonPage> pages = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            CartoonPage page = new CartoonPage(head);
            page.pageId = i;
            page.isChapterStart = i == 1;
            pages.add(page);
        }
        return pages;
    }

    /**
     * Prints real pages as chapter/page and inserted pages by their chapter name, such as ad or
     * push_book.
     */
    private static String names(List<CartoonPage> pages) {
        return pages.stream().map(p -> "c".equals(p.head.mChapName) ? p.head.mChapID + "/" + p.pageId : p.head.mChapName).collect(Collectors.joining(" "));
    }

    @Test
    public void insertHelperAddsAdAndPushBookPagesOncePerChapter() {
        InsertHelper helper = new InsertHelper();
        List<CartoonPage> list = chapter(4, 2);
        list.addAll(chapter(5, 3));
        // Chapter 6 has no pages in the list, so nothing is inserted and null comes back.
        assertNull(helper.insertData(6, "ad", list));
        helper.insertData(5, "ad", list);
        // A second insert for the same chapter adds nothing; the ad sits after 5/1.
        helper.insertData(5, "ad", list);
        assertEquals("4/1 4/2 5/1 ad 5/2 5/3", names(list));
        assertEquals(-1, helper.deleteData(5, list)); // an ad not yet shown stays
        list.get(3).adExposed = true;
        // Once exposed, the ad is removed and deleteData returns 2.
        assertEquals(2, helper.deleteData(5, list));
        assertEquals("4/1 4/2 5/1 5/2 5/3", names(list));

        helper.insertData(5, "push_book", list);
        helper.insertData(5, "push_book", list);
        assertEquals("4/1 4/2 5/1 push_book 5/2 5/3", names(list));
        // The recommendation page takes the chapter-start flag from 5/1.
        assertTrue(helper.hasInsertPushBook(5) && list.get(3).isChapterStart && !list.get(2).isChapterStart);
        helper.reset();
        assertFalse(helper.hasInsertPushBook(5));
        helper.insertData(5, "push_book", list); // the new recommendation page replaces the old one
        assertEquals("4/1 4/2 5/1 push_book 5/2 5/3", names(list));
    }

    /** Receives what the worker threads post, as the reader would. */
    public static class Sink extends ActivityCartoonBase {
        /**
         * Keyed by paint id, holding the last message code posted for it.
         */
        final Map<Integer, Integer> got = new TreeMap<>();

        @Override
        public boolean handleMessage(Message msg) {
            got.put(((CartoonDownloadResult) msg.obj).mPaintId, msg.what);
            return true;
        }
    }

    /** A chapter package whose open answers the given codes in turn (the last one repeats). */
    static class Cart extends CartoonCartReader {
        final int[] codes;
        int opens;
        boolean closed;

        Cart(String path, int... codes) {
            super(path);
            this.codes = codes;
        }

        @Override
        public int openBook() {
            // Math.min keeps the index on the last code once the list runs out.
            return codes[Math.min(opens++, codes.length - 1)];
        }

        @Override
        public void closeCart() {
            closed = true;
            super.closeCart();
        }
    }

    @Test
    public void pageLoaderFetchesDrmTokenAndRetriesAtMostThreeTimes() throws Exception {
        ReaderHost.startServer();
        Sink sink = Robolectric.buildActivity(Sink.class).setup().get();
        CartoonPageLoader loader = new CartoonPageLoader();
        // chapter, open codes, opens expected, message expected (910015 page shown, 910016 page failed)
        int[][] cases = {{1, 405, 0, 2, 910015}, {2, 406, 3, 910016}, {3, 407, 0, 2, 910015}, {4, 405, 1, 910016}, {5, 408, 1, 910016}};
        List<Cart> carts = new ArrayList<>();
        // Each case writes a one-byte package file, registers a scripted Cart in CoreCache for
        // that chapter, queues page 1 with fee type 11 and waits for the Sink to hear about it.
        for (int[] k : cases) {
            String path = PATH.getPaintPath("1001", String.valueOf(k[0]));
            FileUtil.writeFile(new byte[1], path);
            // The open codes are the entries between the chapter id and the last two expected
            // values; case 1 gives [405, 0].
            Cart cart = new Cart(path, java.util.Arrays.copyOfRange(k, 1, k.length - 2));
            carts.add(cart);
            CartoonBookSession.CoreCache.putCore(CartoonBookSession.CoreCache.coreKey("1001", k[0], false), cart);
            CartoonPaintHead head = new CartoonPaintHead();
            head.mChapID = k[0];
            CartoonPage page = new CartoonPage(head);
            page.pageId = 1;
            loader.add(page, "1001", 11);
            assertTrue(ReaderHost.runUntil(() -> sink.got.containsKey(k[0]), 10000));
            // Compares opens/message as one string; for chapter 2, which answers 406 every time,
            // the loader stops after 3 opens and posts 910016.
            assertEquals("chapter " + k[0], k[k.length - 2] + "/" + k[k.length - 1], cart.opens + "/" + sink.got.get(k[0]));
        }
        // tokens are saved for the readable chapters only (4 is paid, 5 needs none)
        assertTrue(FileUtil.isExist(DRMPaths.getDRMTokenDownloadPath(1001, 1)) && !FileUtil.isExist(DRMPaths.getDRMTokenDownloadPath(1001, 4)));
        // the reader cache keeps the two newest chapter packages and closes each one it lets go
        assertEquals("[true, true, true, false, false]", carts.stream().map(c -> c.closed).collect(Collectors.toList()).toString());
        // Stops the loader's worker so it does not outlive the test.
        loader.quit();
    }

    @Test
    public void pageTasksQueueMessagePagesFirstThenTheNewestAndWebpPagesAreKnownByTheirHeader() throws Exception {
        PriorityQueue<PageDownloadTask> queue = new PriorityQueue<>();
        for (int page = 1; page <= 3; page++) {
            // Page 1 gets priority 0 and pages 2 and 3 get 11; loadDate equals the page number, so
            // a higher page is newer.
            PageDownloadTask task = new PageDownloadTask("u", "1001", 1, page, 3, page == 1 ? 0 : 11, "t");
            task.loadDate = page;
            queue.add(task);
        }
        // Priority 11 tasks come first, newest first, and the priority 0 page comes last.
        assertEquals(3, queue.poll().pageIndex);
        assertEquals(2, queue.poll().pageIndex);
        PageDownloadTask webp = queue.poll();
        // Writes a RIFF/WEBP header at the task's path; bitmapSufixWebp must recognise it from
        // these bytes alone.
        FileUtil.writeFile("RIFF\0\0\0\0WEBPVP8 \0\0".getBytes("ISO-8859-1"), webp.getPath());
        assertTrue(webp.bitmapSufixWebp());
    }

    @Test
    public void diskCacheKeepsTheNewest2000Files() throws Exception {
        File dir = new File(PATH.getCartoonCacheDir());
        dir.mkdirs();
        Random second = new Random(0);
        // 2100 empty files spread over just two modification times; the fixed seed keeps the
        // spread the same on every run.
        for (int i = 0; i < 2100; i++) {
            File file = new File(dir, "f" + i);
            file.createNewFile();
            // many files share a modification time, as pages saved in the same second do
            file.setLastModified(1_700_000_000_000L + second.nextInt(2) * 1000L);
        }
        DiskCacheThread trimmer = new DiskCacheThread();
        trimmer.add(new DiskCacheThread.DiskCacheTask());
        // The task is queued and quit requested before the thread starts, so join only has to wait
        // for that one trim.
        trimmer.quit();
        trimmer.start();
        trimmer.join(20000);
        // Exactly 2000 must remain, even though many files tie on their modification time.
        assertEquals(2000, dir.listFiles().length);
    }

    @Test
    public void paintTaskerRunsOneChapterDownloadAtATimeInChapterOrder() {
        ReaderHost.startServer();
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        // Clears any tasker left for the book, because the manager is a shared singleton.
        manager.quit("1001");
        ArrayList<PaintTask> tasks = new ArrayList<>();
        // Chapters are added out of order, 4, 2, 1, 3, so the run order shows the manager sorts
        // them.
        for (int id : new int[]{4, 2, 1, 3}) {
            tasks.add(manager.build("1001", id, "1001", URL.appendURLParam(URL.URL_BASE_PHP + "/trade/cartoon/order/fee") + "&book_id=1001&chapter_id=" + id));
        }
        manager.add("1001", tasks, 3);
        manager.onStartTaskers("1001");
        List<String> seen = new ArrayList<>();
        // Each change in the four statuses is recorded; waiting ends at 4442, where chapters 1 to
        // 3 are done and 4 is stopped.
        assertTrue(ReaderHost.runUntil(() -> {
            String states = "";
            for (int id = 1; id <= 4; id++) {
                states += manager.getDownLoadInfo("1001", id).downloadStatus;
            }
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(states)) {
                seen.add(states);
            }
            return states.equals("4442");
        }, 20000));
        // chapter statuses 1 to 4 (1 running, 2 stopped, 3 waiting, 4 done): one runs, the next waits its turn
        for (String states : seen) {
            // Done chapters come first, then at most one running or stopped chapter, then waiting
            // ones, so no two run at once and they run in chapter order.
            assertTrue(seen.toString(), states.matches("4*[12]?3*"));
        }
        assertEquals("1333", seen.get(0));
        // Chapter 3's package is saved and chapter 4's is not.
        assertTrue(FileUtil.isExist(PATH.getPaintPath("1001", "3")) && !FileUtil.isExist(PATH.getPaintPath("1001", "4")));
        manager.quit("1001");
    }

    @Test
    public void listViewFillsFromItemZeroAndSmoothScrollsNoFurtherThanAsked() {
        Context context = RuntimeEnvironment.getApplication();
        CartoonListView list = new CartoonListView(context);
        // two pages 10000 px tall at a width of 100, each view tagged with its position
        list.setAdapter(new ArrayAdapter<Integer>(context, 0, List.of(0, 1)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View page = new View(context);
                page.setLayoutParams(new ViewGroup.LayoutParams(100, 10000));
                page.setTag(position);
                return page;
            }
        });
        // Lays the list out exactly 100 wide and 400 tall, so only part of page 0 is in view.
        list.measure(View.MeasureSpec.EXACTLY | 100, View.MeasureSpec.EXACTLY | 400);
        list.layout(0, 0, 100, 400);
        assertEquals(0, list.getChildAt(0).getTag());
        list.smoothScrollByWithoutTouch(-200, 200); // page 1 is not attached: no clamp at the bottom
        // Advancing the clock past the 200 ms duration and drawing lets the scroll run to its end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        list.draw(new Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)));
        // The first child has moved by the full 200 px.
        assertEquals(-200, list.getChildAt(0).getTop());
    }

    @Test
    public void zoomImageSmallerThanTheViewDrawsTheWholeBitmapUnsqueezed() {
        List<Rect> drawn = new ArrayList<>();
        ZoomImageView image = new ZoomImageView(RuntimeEnvironment.getApplication());
        image.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 400, 400);
        image.setScale(0.5f); // shown at 100-300 in both directions
        // The canvas records the source and target rectangles instead of drawing.
        image.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(new Rect(src));
                drawn.add(new Rect(dst));
            }
        });
        // The whole 400x400 bitmap is drawn into the centred 200 px square, with no squeezing.
        assertEquals("[Rect(0, 0 - 400, 400), Rect(100, 100 - 300, 300)]", drawn.toString());
    }

    @Test
    public void seekBarStepsToTheTopOfANegativeRangeAndToolbarHeightFollowsImmersive() {
        Context context = RuntimeEnvironment.getApplication();
        Line_SeekBar bar = new Line_SeekBar(context);
        bar.build(10, -10, 8, new Aliquot(0, 5, 1), new Aliquot(0, 5, 0), false);
        // The bar is built over 10 and -10; one click on its right view lands on 10.
        bar.getRightView().performClick();
        assertEquals(10, bar.getSeekCurrProgress());

        ZYToolbar toolbar = new ZYToolbar(context);
        toolbar.setLayoutParams(new ViewGroup.LayoutParams(-1, 100));
        // Turning immersive on grows a fixed 100 px height, and turning it off restores exactly
        // 100.
        toolbar.setImmersive(true);
        assertTrue(toolbar.getLayoutParams().height > 100);
        toolbar.setImmersive(false);
        assertEquals(100, toolbar.getLayoutParams().height);
        toolbar.setLayoutParams(new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A WRAP_CONTENT height is left as it is when immersive is turned on.
        toolbar.setImmersive(true);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, toolbar.getLayoutParams().height);
    }
}
