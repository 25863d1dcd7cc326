/*
 * Helper code for the cartoon reader: it keeps shelf records in the database, launches
 * ActivityCartoon, parses chapter-list and chapter-header JSON, and builds cache keys and paths.
 * The reading position lives in BookItem.mReadPosition as a "$##window-page##$" string, which
 * convertReadPosition writes and getReadPaint reads back. The insert overloads and updateOrInsert
 * look up a book by its numeric id. When no record exists they create one through
 * insertCartoon2DB, and in every case they set CartoonUtils' first-open flag to match. parseHeader
 * turns a chapter header into a list of pages, and cuts tall "line" images into slices 1000 units
 * high so the reader can page through them.
 */
package com.torbedor.cartoonreader.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.torbedor.base.APP;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.download.CartoonHeadResult;
import com.torbedor.cartoonreader.download.CartoonPaint;
import com.torbedor.cartoonreader.download.PaintTask;
import com.torbedor.cartoonreader.download.ParserPaints;
import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.network.URL;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;
import com.torbedor.utils.STR;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.cache.VolleyLoader;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonUtil {
    /**
     * Created lazily by getDecodeOptions and shared: every caller gets the same instance, so a
     * change made by one caller is seen by all the others.
     */
    private static BitmapFactory.Options sDecodeOptions;
    /**
     * Volatile, so a write made on one thread is visible to reads on other threads.
     */
    public static volatile boolean sReady = false;

    /**
     * Unlike insert, an existing record is refreshed here: its name is overwritten with bookName,
     * even when that is null, and updateBook stamps new read and update times. A bookId that is
     * not numeric makes parseInt throw NumberFormatException.
     */
    public static final BookItem updateOrInsert(String bookId, int windowId, int pageId, String bookName) {
        BookItem item = DBAdapter.getInstance().queryBookById(Integer.parseInt(bookId));
        if (item == null) {
            item = new BookItem(PATH.getPaintPath(bookId, String.valueOf(windowId)));
            item.mBookID = Integer.parseInt(bookId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            convertReadPosition(item, windowId, pageId);
            item.mName = bookName;
            item.mID = insertCartoon2DB(item);
            CartoonUtils.setFirstOpenBook(true);
        } else {
            CartoonUtils.setFirstOpenBook(false);
            item.mName = bookName;
            updateBook(item);
        }
        return item;
    }

    public static final BookItem insert(String bookId, int windowId, int pageId) {
        return insert(bookId, windowId, pageId, null);
    }

    public static final BookItem insert(String bookId, int windowId, int pageId, String bookName) {
        return insert(bookId, windowId, pageId, bookName, 0);

    }

    /**
     * Returns null for a null or empty id. Otherwise it returns the stored record unchanged, or
     * creates and inserts a new one. A non-numeric id throws NumberFormatException from parseInt.
     */
    public static final BookItem insert(String bookId, int windowId, int pageId, String bookName, int bookSrc) {
        if (STR.isEmptyNull(bookId)) {
            return null;
        }

        BookItem item = DBAdapter.getInstance().queryBookById(Integer.parseInt(bookId));
        if (item == null) {
            item = new BookItem(PATH.getPaintPath(bookId, String.valueOf(windowId)));
            // When the name is empty, mName keeps whatever the BookItem constructor set.
            if (!STR.isEmpty(bookName)) {
                item.mName = bookName;
            }
            item.mBookID = Integer.parseInt(bookId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            item.mBookSrc = bookSrc;
            item.mAutoOrder = -1;
            convertReadPosition(item, windowId, pageId);
            item.mID = insertCartoon2DB(item);

            // 新插入书架条目时下载封面图片
            String url = URL.URL_BASE_PHP + "/zyapi/bookshelf/getCoverPic?bookId=" + bookId;
            url = URL.appendURLParam(url);
            // The cover is fetched only when this runs on the main thread. On any other thread the
            // record is still created, but no cover download is started.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 主线程时才执行
                String coverName = PATH.getCoverPathName(PATH.getPaintPath(bookId, String.valueOf(windowId)));
                // The cover file name comes from the same paint path used to build the record, so
                // an existing cover is not downloaded again.
                if (!FileUtil.isExist(coverName)) {
                    VolleyLoader.getInstance().get(url, coverName, null);
                }
            }
            CartoonUtils.setFirstOpenBook(true);
        } else {
            // An existing record is returned as stored, with no name or time changes, unlike
            // updateOrInsert.
            CartoonUtils.setFirstOpenBook(false);
        }
        return item;
    }

    /**
     * Opens without keepTop, with request code 0 (a plain start) and startShelef false.
     */
    public static final void openCartoon(int bookId, int windowId, int pageId) {
        openCartoon(bookId, windowId, pageId, false, false);
    }

    public static final void openCartoon(int bookId, int windowId, int pageId, boolean keepTop, boolean isStartShelef) {
        openCartoon(bookId, windowId, pageId, keepTop, 0, isStartShelef);
    }

    public static final void openCartoon(int bookId, int windowId, int pageId, int requestCode) {
        openCartoon(bookId, windowId, pageId, false, requestCode, false);
    }

    /**
     * A windowId below 1 is raised to 1 before the zero check, so only bookId 0 or pageId 0 shows
     * the error toast. A negative pageId passes the check and is then raised to 1. Example: (5,
     * -3, -2) opens window 1, page 1, while (5, 2, 0) shows the toast and returns.
     */
    public static final void openCartoon(int bookId, int windowId, int pageId, boolean keepTop, int requestCode, boolean isStartShelef) {
        if (windowId < 1) {
            windowId = 1;
        }

        if (bookId == 0 || windowId == 0 || pageId == 0) {
            ToastUtil.showShort(R.string.book_open_error);
            return;
        }

        if (pageId < 1) {
            pageId = 1;
        }

        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityCartoon.class);
        intent.putExtra("cartoonId", String.valueOf(bookId));
        intent.putExtra("paintId", windowId);
        intent.putExtra("pageId", pageId);
        intent.putExtra("startShelef", isStartShelef);
        // SINGLE_TOP is added only when keepTop is false. CLEAR_TOP is always added, so an
        // existing reader on the stack is brought forward and the activities above it are closed.
        if (!keepTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 starts the activity through the application; any other value starts it
        // for a result from the top activity, so that activity receives the result.
        if (requestCode == 0) {
            APP.startActivity(intent);
        } else {
            ActivityStack.getInstance().getTopActivity().startActivityForResult(intent, requestCode);
        }
    }

    /**
     * True only for type 2.
     */
    public static final boolean isResCartoon(int type) {
        return 2 == type;
    }

    public static final BookItem getBookItem(int bookId) {
        return DBAdapter.getInstance().queryBookById(bookId);
    }

    /**
     * Returns -1 for null without touching the database. Otherwise it sets fixed size and type
     * values on the item, then returns the id that DBAdapter.insertBook gives back.
     */
    public static final long insertCartoon2DB(BookItem item) {
        if (item == null) {
            return -1;
        }
        item.mDownTotalSize = 4369;
        item.mType = 5;
        return DBAdapter.getInstance().insertBook(item);
    }

    /**
     * The stored mAutoOrder is copied onto the incoming item, so an update keeps the shelf order.
     * If no record is stored, the item's own order value is written.
     */
    public static final void updateBook(BookItem book) {
        if (book == null) {
            return;
        }

        book.mReadTime = System.currentTimeMillis();
        book.mLastUpdateDate = System.currentTimeMillis();
        BookItem bookItem = getBookItem(book.mBookID);
        if (bookItem != null) {
            book.mAutoOrder = bookItem.mAutoOrder;
        }
        DBAdapter.getInstance().updateBook(book);
    }

    /**
     * Expects the "$##window-page##$" form written by convertReadPosition. A null or malformed
     * position yields {1,1}. If only the page part fails to parse, the window is kept and the page
     * stays 1.
     */
    public static final int[] getReadPaint(String position) {
        int[] readPaint = new int[2];
        readPaint[0] = 1; // windowId初始值
        readPaint[1] = 1; // pageId初始值
        try {
            // The text between the first "$##" and the first "##$" is split on "-". For example
            // "$##3-12##${...}" gives "3-12", which becomes {3, 12}.
            position = position.substring(position.indexOf("$##") + 3, position.indexOf("##$"));
            String[] intIds = position.split("-");
            readPaint[0] = Integer.parseInt(intIds[0]);// windowId
            readPaint[1] = Integer.parseInt(intIds[1]);// pageId
        } catch (Exception e) {
            LOG.E("Book_Cartoon", "convertOpenPosition(): convert error");
        }
        return readPaint;
    }

    public static final void convertReadPosition(BookItem item, int windowId, int pageId) {
        // Window 3, page 12 gives "$##3-12##${\"modelIndexSupport\":0}". getReadPaint ignores the
        // JSON after the closing marker.
        item.mReadPosition = "$##" + windowId + "-" + pageId + "##${\"modelIndexSupport\":0}";
    }

    /**
     * True only for protocol types 9 and 11.
     */
    public static final boolean isSendMessage(int protocolType) {
        return 11 == protocolType || protocolType == 9;
    }

    /**
     * PageCache_cartoonId_paintId_pageId
     *
     * @param cartoonId
     * @param paintId
     * @param pageId
     * @return 缓存key值
     */
    public static String getPageCacheKey(String cartoonId, int paintId, int pageId) {
        // For example ("42", 3, 7) gives "PageCache_42_3_7".
        return "PageCache_" + cartoonId + "_" + paintId + "_" + pageId;

    }

    /**
     * Core_cartoonId_paintId_isThumbNail
     *
     * @param cartoonId
     * @param paintId
     * @param isThumbNail 是否是缩略图
     * @return 缓存key值
     */
    public static String getCoreKey(String cartoonId, int paintId, boolean isThumbNail) {
        // The boolean is printed as "true" or "false", so the thumbnail and full-size entries for
        // the same chapter get different keys.
        return "Core_" + cartoonId + "_" + paintId + "_" + isThumbNail;

    }

    /**
     * Counts the chapters in the locally stored list file and returns 0 on any JSON or IO error. A
     * missing file makes read return "", and new JSONObject("") throws JSONException, so that case
     * also returns 0.
     */
    public static final int getMaxChapId(String cartoonId) {
        String path = PATH.getPaintListPath(cartoonId);
        int chapId = 0;
        try {
            chapId = onParserList(read(path)).getSize();
        } catch (JSONException e) {
            LOG.e(e);
        } catch (IOException e) {
            LOG.e(e);
        }
        return chapId;
    }

    /**
     * Reads the whole file and decodes it as UTF-8, returning "" when the file does not exist.
     * Both streams are closed in the finally block even if reading throws.
     */
    public final static String read(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            in = new BufferedInputStream(new FileInputStream(file));
            final int BUFFER_SIZE = 4096;
            byte[] buffer = new byte[BUFFER_SIZE];
            int size = 0;
            while ((size = in.read(buffer, 0, BUFFER_SIZE)) > 0) {
                out.write(buffer, 0, size);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            FileUtil.close(in);
            FileUtil.close(out);
        }
    }

    /**
     * A missing "attr" object, or a missing bookId, bookName, totalcp, author, cs or version
     * inside it, throws JSONException. The timestamp defaults to 0. "freecp" and "chapters" are
     * optional. Each chapter needs "id" and "chapterName", and its "size" defaults to 0.
     */
    public static final ParserPaints onParserList(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONObject attr = obj.getJSONObject("attr");
        JSONArray freeArray = obj.optJSONArray("freecp");

        String bookId = attr.getString("bookId");
        String bookName = attr.getString("bookName");
        int totalCP = attr.getInt("totalcp");
        String author = attr.getString("author");
        String cartoonStatus = attr.getString("cs");
        int version = attr.getInt("version");
        long tm = attr.optLong("timestamp");
        int freeSize;
        if (freeArray == null) {
            freeSize = 0;
        } else {
            freeSize = freeArray.length();
        }
        List<Integer> freeList = new ArrayList<Integer>(freeSize);
        for (int i = 0; i < freeSize; i++) {
            freeList.add(freeArray.getInt(i));
        }
        ParserPaints paints = new ParserPaints();
        paints.mVersion = version;
        paints.mCartoonId = bookId;
        paints.mCartoonAuthor = author;
        paints.mCartoonName = bookName;
        paints.mCartoonTotalPaint = totalCP;
        paints.mCartoonStatus = cartoonStatus;
        paints.timeStamp = tm;
        JSONArray jsonarr = obj.optJSONArray("chapters");
        int size = jsonarr == null ? 0 : jsonarr.length();
        for (int i = 0; i < size; i++) {
            JSONObject cp = jsonarr.getJSONObject(i);
            int paintId = cp.getInt("id");
            String chapterTitle = cp.getString("chapterName");
            int pages = cp.optInt("size");
            CartoonPaint paint = new CartoonPaint(bookId, paintId, chapterTitle, pages);
            // A chapter is marked free when its id appears in the freecp list; contains does a
            // linear scan for each chapter.
            paint.isFree = freeList.contains(paintId);
            paints.add(paint);
        }
        return paints;
    }

    /**
     * Returns null for empty input or on any JSONException. The required keys are bookID,
     * bookName, chapID, chapName and pageList, plus index, type, url, width and height on each
     * page. mPages is set only when at least one page was produced.
     */
    public static final CartoonPaintHead parseHeader(String json) {
        CartoonPaintHead head = null;
        if (STR.isEmpty(json)) {
            return head;
        }

        String bookId = null;
        String bookName = null;
        int chapID;
        String chapName = null;
        String epubURL = null;
        int readType;
        int openType;

        try {
            JSONObject obj = new JSONObject(json);
            head = new CartoonPaintHead();
            bookId = obj.getString("bookID");
            bookName = obj.getString("bookName");
            chapID = obj.getInt("chapID");
            chapName = obj.getString("chapName");
            epubURL = obj.optString("epubURL");
            readType = obj.optInt("readType");
            openType = obj.optInt("openType");
            head.mBookId = bookId;
            head.mBookName = bookName;
            head.mChapID = chapID;
            head.mChapName = chapName;
            head.mEpubURL = epubURL;
            head.mReadType = readType;
            head.mOpenType = openType;
            JSONArray pageArray = obj.getJSONArray("pageList");
            if (pageArray.length() > 0) {
                List<CartoonPaintHead.CartoonPage> pages = new ArrayList<CartoonPaintHead.CartoonPage>();
                int arrlen = pageArray.length();
                // Running count of pages emitted so far. It gives book pages and line slices
                // consecutive ids starting at 1 across the whole chapter.
                int pageId = 0;
                for (int i = 0; i < arrlen; i++) {
                    CartoonPaintHead.CartoonPage page = new CartoonPaintHead.CartoonPage(head);
                    JSONObject pageObj = pageArray.getJSONObject(i);
                    page.pageId = pageObj.getInt("index");
                    page.imageName = pageObj.getString("type");
                    page.imagePath = pageObj.getString("url");
                    page.width = pageObj.getInt("width");
                    // The server "height" is stored in lineWidth, so an unsplit page spans offsets
                    // 0 to its full height.
                    page.lineWidth = pageObj.getInt("height");
                    page.size = pageObj.optInt("size");// 优化是否存在的处理，避免异常
                    page.head = head;
                    page.pageIndex = page.pageId;
                    page.startOffset = 0;
                    page.endOffset = page.lineWidth;
                    // One line page switches the whole head to line mode. Book-style pages added
                    // before it stay in the list as they are.
                    if (page.hasCartoonLine()) {
                        // 设置成行漫
                        head.changeReaderTypeToLine();
                    }

                    // 行漫按每1000切分成多个页面
                    if (page.hasCartoonLine()) {
                        // Trace: a height of 2500 gives lines = 2 and lineSpace = 500. With pageId
                        // at 0, the slices get ids 1, 2 and 3, covering offsets 0–1000, 1000–2000
                        // and 2000–2500. pageId then ends at 3, and every slice keeps the server
                        // index in pageIndex.
                        int lineSpace = page.lineWidth % 1000;
                        int lines = page.lineWidth / 1000;
                        int line;
                        for (line = 0; line < lines; line++) {
                            CartoonPaintHead.CartoonPage linePage = new CartoonPaintHead.CartoonPage(head);
                            linePage.imageName = page.imageName;
                            linePage.width = page.width;
                            linePage.imagePath = page.imagePath;
                            linePage.pageIndex = page.pageId;
                            linePage.lineWidth = 1000;
                            linePage.pageId = pageId + line + 1;
                            linePage.startOffset = line * 1000;
                            linePage.endOffset = linePage.startOffset + 1000;
                            linePage.size = page.size;
                            linePage.head = head;
                            pages.add(linePage);
                        }
                        // After the loop, line equals lines, so the remainder slice starts exactly
                        // where the full slices end. A height under 1000 produces only this slice;
                        // a height that is an exact multiple of 1000 produces no remainder slice.
                        if (lineSpace != 0) {
                            CartoonPaintHead.CartoonPage linePage = new CartoonPaintHead.CartoonPage(head);
                            linePage.imageName = page.imageName;
                            linePage.width = page.width;
                            linePage.imagePath = page.imagePath;
                            linePage.pageIndex = page.pageId;
                            linePage.pageId = pageId + line + 1;
                            linePage.lineWidth = lineSpace;
                            linePage.startOffset = line * 1000;
                            linePage.endOffset = linePage.startOffset + lineSpace;
                            linePage.size = page.size;
                            linePage.head = head;
                            pages.add(linePage);
                            pageId++;
                        }
                        // Together with the increment for the remainder, this moves pageId forward
                        // by the number of slices emitted.
                        pageId += lines;
                    } else {// 书本式
                        // In book mode the server index is replaced by a running 1-based counter,
                        // while pageIndex keeps the server value.
                        page.pageId = ++pageId;
                        pages.add(page);
                    }

                }
                if (pages.size() > 0) {
                    head.mPages = pages;
                }
            }
        } catch (JSONException e) {
            // A partly filled head is discarded, so callers get either a complete head or null.
            head = null;
            LOG.E("CartoonLoader", "parseHeader()---json parse exception");
        }
        return head;
    }

    /**
     * Opens the header's chapter at page 1. mBookId must be numeric, or parseInt throws.
     */
    public static final void openCartoon(CartoonHeadResult result) {
        if (result == null || result.mHead == null) {
            ToastUtil.showShort(R.string.book_open_error);
            return;
        }
        openCartoon(Integer.parseInt(result.mHead.mBookId), result.mHead.mChapID, 1, false, 0, false);
    }

    /**
     * Sorts in place by ascending paintId; null or a list of fewer than two elements is left as
     * is. Integer.compare avoids the overflow that subtracting the ids could cause.
     */
    public static final void sortPaintTasker(ArrayList<PaintTask> array) {
        if (null == array || array.size() < 2) {
            return;
        }

        Collections.sort(array, new Comparator<PaintTask>() {

            @Override
            public int compare(PaintTask left, PaintTask right) {
                return Integer.compare(left.paintId, right.paintId);
            }
        });
    }

    /**
     * For example ("42", 3) gives "42_3".
     */
    public static String getCacheKey(String id, int position) {
        return id + "_" + position;
    }

    /**
     * RGB_565 uses 2 bytes per pixel and has no alpha channel, so it needs half the memory of
     * ARGB_8888.
     */
    public static BitmapFactory.Options getDecodeOptions() {
        if (null == sDecodeOptions) {
            sDecodeOptions = new BitmapFactory.Options();
            sDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        return sDecodeOptions;
    }

    /**
     * 获取当前连接的网络类型名称
     *
     * @return WIFI、2G、3G、4G、5G 或无网络时的提示文字
     */
    public static String getNetworkType() {
        // "2G" is also the result for any code not listed. -1 maps to the localized "network
        // invalid" text.
        String netType = "2G";
        int type = NetWorkUtil.getNetType2(ActivityStack.getInstance().getTopActivity());
        switch (type) {
            case 1:
                netType = "WIFI";
                break;
            case 2:
                netType = "2G";
                break;
            case 3:
                netType = "3G";
                break;
            case 4:
                netType = "4G";
                break;
            case 5:
                netType = "5G";
                break;
            case -1:
                netType = APP.getString(R.string.cartoon_net_invalid);
                break;
        }

        return netType;
    }

    /**
     * 加载中的页面页码为 Integer.MIN_VALUE 或 Integer.MAX_VALUE，
     * 正常的页面页码从1开始
     *
     * @param page
     * @return 是否为加载中的页面
     */
    public static final boolean isLoadingPage(CartoonPaintHead.CartoonPage page) {
        // A null page also counts as loading.
        return (page == null || page.pageId == Integer.MIN_VALUE || page.pageId == Integer.MAX_VALUE);
    }

    public static final String getSharePath(String imageUrl) {
        // The image URL is appended directly after the prefix, so its text becomes part of the
        // file name as it stands.
        return PATH.getCacheDir() + "Share_Cartoon_Pic" + imageUrl;
    }

    /**
     * Packs the bitmap into a row-major byte array, 4 bytes per pixel, ordered B, G, R, A from the
     * ARGB int that getPixel returns. The loops walk column by column, but the index (y * width +
     * x) * 4 is row-major. Example: 0x80FF0010 becomes the bytes 0x10, 0x00, 0xFF, 0x80.
     */
    public static byte[] getBGRA(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        byte[] pixels = new byte[width * height * 4];
        int pix;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // 获取ARGB的值
                pix = bmp.getPixel(x, y);
                int tempindex = (y * width + x) * 4;
                pixels[tempindex] = (byte) (pix & 0xFF);
                // b
                pixels[tempindex + 1] = (byte) (pix >> 8 & 0xFF);
                // g
                pixels[tempindex + 2] = (byte) (pix >> 16 & 0xFF);
                // r
                pixels[tempindex + 3] = (byte) (pix >> 24 & 0xFF);
                // a
            }
        }
        return pixels;
    }

}
