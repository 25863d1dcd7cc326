/*
 * Loads a book's chapter list on a background thread, first from the cached list file and then, if
 * forceRefresh is set or the cache is unusable, from the server. run parses the local file and
 * reports it with event 3. requestPaintList reports event 1 and downloads into a sibling file
 * ending in .o. The HTTP callback hands that file to mergeDownloadedList, which reports event 4 on
 * success or event 2 on failure. The local list is kept in a field so the download can ask only
 * for later chapters and append to them.
 */
package com.torbedor.cartoonreader.util;

import com.torbedor.cartoonreader.download.CartoonPaint;
import com.torbedor.cartoonreader.download.ParserPaints;
import com.torbedor.cartoonreader.listener.PaintListListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnHttpExceptionListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonPaintListThread extends Thread {

    /**
     * Chapter list loaded from disk. It is null when the local load failed, and then the request
     * and merge start from an empty list.
     */
    private ParserPaints parserPaints;
    /**
     * Timestamp of the local list, copied onto the downloaded list during the merge.
     */
    private long timeStamp;
    /**
     * The download always lands in the temporary path first and only replaces the real list file
     * by rename, so a failed download leaves the cached list file untouched.
     */
    private String paintListPath, tempPaintListPath;
    private PaintListOptions options;
    private HttpChannel httpChannel;
    private PaintListListener paintListener;

    public CartoonPaintListThread(PaintListOptions options) {
        super("---CartoonPaintListThread---");
        paintListPath = PATH.getPaintListPath(options.bookId);
        tempPaintListPath = paintListPath + ".o";
        this.options = options;
    }

    @Override
    public void run() {
        try {
            String txt = CartoonUtil.read(paintListPath);
            parserPaints = CartoonUtil.onParserList(txt);
            // A list with no chapters is treated as corrupt: it is logged, the cached file is
            // deleted and the list is fetched again.
            if (parserPaints.getSize() == 0) {
                throw new NullPointerException("--List is NUll--");
            }
            timeStamp = parserPaints.timeStamp;
            // paintListener must be set before start, because run and the request path call it
            // without a null check.
            paintListener.onEventCartoonPaintList(3, parserPaints, "");
        } catch (Exception e) {
            LOG.e(e);
            // Clearing the list makes the finally block request the list from chapter 1 with
            // version 0.
            parserPaints = null;
            // 本地章节目录似乎有问题，删除文件
            FileUtil.deleteFileSafe(new File(paintListPath));
        } finally {
            // A network request runs only when forceRefresh is set or the local list could not be
            // loaded. Otherwise the event-3 local result is final.
            if (options.forceRefresh) {
                requestPaintList();
                return;
            } else if (parserPaints == null) {
                requestPaintList();
                return;
            }
        }
    }

    public void setCartoonPaintListListener(PaintListListener paintListener) {
        this.paintListener = paintListener;
    }

    private void requestPaintList() {
        // Event 1 is sent before any network work and carries the local list, which may be null.
        paintListener.onEventCartoonPaintList(1, parserPaints, "");
        FileUtil.deleteFileSafe(new File(tempPaintListPath));
        if (httpChannel != null) {
            httpChannel.cancel();
        }
        FileUtil.delete(tempPaintListPath);
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                switch (event) {
                    // Event 7 with a written temp file means data arrived; without the file it
                    // falls through to case 0 and is reported as a failure.
                    case 7:
                        // 这里回来的时候，肯定是Hs返回了有效数据
                        if (FileUtil.isExist(tempPaintListPath)) {
                            mergeDownloadedList(tempPaintListPath);
                            break;
                        }
                    case 0:
                        // 当Hs没有返回可用数据时候，我们没有写Hs数据，所以不用删除path
                        if (!options.suppressNotify) {
                            paintListener.onEventCartoonPaintList(2, parserPaints, "");
                        }
                        break;
                } // end of switch
            }  // end of onHttpEvent
        });
        httpChannel.setOnHttpExceptionListener(new OnHttpExceptionListener() {
            @Override
            public boolean onHttpException(AbsHttpChannel httpChannel, Throwable t) {
                return false;
            }
        });
        String url = buildPaintListUrl(parserPaints);
        httpChannel.getUrlFile(url, tempPaintListPath);
    }

    private String buildPaintListUrl(ParserPaints parserPaints) {
        final List<CartoonPaint> paints = parserPaints == null ? null : parserPaints.getPaints();

        StringBuilder sb = new StringBuilder(URL.URL_BASE_PHP);
        final String APISuffix = "/zybook3/u/p/api.php";
        final String method = "?Act=ComicChapter";
        sb.append(APISuffix + method);

        int version = parserPaints == null ? 0 : parserPaints.mVersion;
        // Next chapter id to fetch is one past the last local chapter: a last id of 42 gives
        // sid=43, and no local chapters gives 1.
        int sid = paints != null && paints.size() > 0 ? (paints.get(paints.size() - 1).mPaintId + 1) : 1;

        sb.append("&bid=").append(options.bookId).append("&sid=").append(sid).append("&vs=").append(version);

        String url = sb.toString();
        // With appendTimestamp the fixed timestamp is added before the URL passes through
        // URL.appendURLParam.
        url = URL.appendURLParam(options.appendTimestamp ? url + "&timestamp=" + CommonUtil.getFixedTimeStamp() : url);
        return url;
    }

    private void mergeDownloadedList(final String path) {
        // Version 0 stands in when no local list exists, so a downloaded version-0 list is still
        // rewritten but gets nothing prepended.
        int currentVersion = parserPaints == null ? 0 : parserPaints.mVersion;
        try {
            String res = CartoonUtil.read(path);
            ParserPaints pps = CartoonUtil.onParserList(res);
            pps.timeStamp = timeStamp;
            // On equal versions the local chapters are inserted ahead of the downloaded ones and
            // the combined list is serialized back over the temp file. On a version change the
            // downloaded file is kept unchanged.
            if (currentVersion == pps.mVersion) {
                List<CartoonPaint> list = parserPaints == null ? null : parserPaints.getPaints();
                if (list != null && !list.isEmpty()) {
                    pps.add(0, list);
                }
                String s = CartoonPaintListThread.toJson(pps);
                FileUtil.writeFile(s.getBytes("UTF-8"), path);
            }
            // The rename runs only after parsing and any rewrite succeeded, so paintListPath only
            // receives a list that parsed.
            FileUtil.rename(path, paintListPath);
            paintListener.onEventCartoonPaintList(4, pps, "");
        } catch (Exception e) {
            LOG.e(e);
            // A temp file that fails to parse or write is discarded, and the cached list keeps its
            // previous content.
            FileUtil.deleteFileSafe(new File(tempPaintListPath));
            if (!options.suppressNotify) {
                paintListener.onEventCartoonPaintList(2, parserPaints, "");
            }
        }
    }

    /**
     * Writes the attr, freecp and chapters sections. A free chapter appears in chapters and also
     * has its id listed in freecp.
     */
    public static String toJson(ParserPaints pps) throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject attr = new JSONObject();
        JSONArray fcp = new JSONArray();
        JSONArray pl = new JSONArray();

        attr.put("bookId", pps.mCartoonId);
        attr.put("totalcp", pps.mCartoonTotalPaint);
        attr.put("author", pps.mCartoonAuthor);
        attr.put("cs", pps.mCartoonStatus);
        attr.put("version", pps.mVersion);
        attr.put("bookName", pps.mCartoonName);
        attr.put("timestamp", pps.timeStamp);

        for (int i = 0, j = pps.getPaints().size(); i < j; i++) {
            CartoonPaint paint = pps.getPaints().get(i);
            JSONObject jo = new JSONObject();
            jo.put("id", paint.mPaintId);
            jo.put("chapterName", paint.mPaintName);
            jo.put("size", paint.mPaintSize);
            if (paint.isFree) {
                fcp.put(paint.mPaintId);
            }
            pl.put(jo);
        }

        root.put("attr", attr);
        root.put("freecp", fcp);
        root.put("chapters", pl);
        return root.toString();
    }

    /**
     * forceRefresh fetches the list from the network even after a good local load.
     */
    public static class PaintListOptions {
        public boolean forceRefresh;
        /**
         * Hides only the event 2 failure reports; events 1, 3 and 4 are still sent.
         */
        public boolean suppressNotify;
        public boolean appendTimestamp;
        public String bookId;

        public PaintListOptions(boolean forceRefresh, boolean suppressNotify, boolean appendTimestamp, String bookId) {
            this.forceRefresh = forceRefresh;
            this.suppressNotify = suppressNotify;
            this.appendTimestamp = appendTimestamp;
            this.bookId = bookId;
        }

        public PaintListOptions(boolean forceRefresh, boolean suppressNotify, String bookId) {
            this(forceRefresh, suppressNotify, false, bookId);
        }
    }
}
