/*
 * Schedules and runs head-loading jobs for cartoon chapters on one background thread.
 * loadPaintHead builds a ParseTask and posts it through the current handler. The posted step keeps
 * at most one task per cache path in pendingByPath and feeds a priority queue ordered by
 * ParseTask.compareTo. ParserThread takes tasks one at a time and does one of three things: parses
 * a local epub header, reuses a head the download manager already holds, or starts a download and
 * blocks on the shared HEAD_LOCK until it is ready. A task's path leaves pendingByPath once the
 * thread is done with it. quit() ends the loop by setting a flag, waking the lock and queueing an
 * empty task.
 */
package com.torbedor.cartoonreader.reader;

import androidx.collection.ArrayMap;

import com.torbedor.cartoonreader.JNI.CartoonCartReader;
import com.torbedor.cartoonreader.download.CartoonHeadResult;
import com.torbedor.cartoonreader.download.DownloadHeadManager;
import com.torbedor.cartoonreader.download.HeadDownloadTask;
import com.torbedor.cartoonreader.download.PageDownloadTask;
import com.torbedor.cartoonreader.drm.DRMPaths;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.network.URL;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;
import com.torbedor.utils.STR;
import com.torbedor.utils.ZYUrlParamUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class CartoonHeadParser {

    /**
     * Holds the paths of tasks that are queued or being worked on, so each cache path is handled
     * once at a time. Check-then-act steps also lock on this map, because separate calls on a
     * ConcurrentHashMap do not make a containsKey followed by a put atomic.
     */
    private final ConcurrentHashMap<String, ParseTask> pendingByPath = new ConcurrentHashMap<>();
    /**
     * Ordered by ParseTask.compareTo. take() hands out the least element first, and it blocks the
     * parser thread while the queue is empty.
     */
    private final PriorityBlockingQueue<ParseTask> taskQueue = new PriorityBlockingQueue<>();
    /**
     * Static, so every parser instance shares one lock. The thread waits on it while a head
     * download runs, and quit() notifies it.
     */
    private static final PageDownloadTask.PageLocker HEAD_LOCK = new PageDownloadTask.PageLocker();
    private final ParserThread parserThread;
    /**
     * The parser thread reads this between tasks and after an interrupt to decide whether to leave
     * its loop.
     */
    private boolean quitting;

    /**
     * The parser thread starts here, so it is already waiting on the queue before the first task
     * is scheduled.
     */
    CartoonHeadParser() {
        LOG.E("111111111", "tmd ---CartoonParserHead----" + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
        this.parserThread = new ParserThread();
        this.parserThread.start();
    }

    /**
     * Order matters here. The flag is set first so that a woken wait or the next take() sees it.
     * notifyAll frees a thread blocked in a download wait, and the empty task unblocks take() on
     * an empty queue once the handler runs the post.
     */
    public void quit() {
        this.quitting = true;
        try {
            synchronized (HEAD_LOCK) {
                HEAD_LOCK.notifyAll();
            }
        } catch (Exception e) {
        }
        schedule(new ParseTask("", 0, 0, "", -1,""));

        // Pending paths are dropped at once, while the queue keeps whatever tasks it still holds.
        clearPending();
    }

    private void clearPending() {
        synchronized (pendingByPath) {
            pendingByPath.clear();
        }
    }

    private boolean addIfAbsent(final ParseTask task) {
        synchronized (pendingByPath) {
            if (!pendingByPath.containsKey(task.path)) {
                LOG.I("LOG", "PaintId:" + task.chapterId + " Path:" + task.path);
                pendingByPath.put(task.path, task);
                return true;
            }
        }
        return false;
    }



    /**
     * cacheFile becomes the task's path, which is the de-duplication key, while epubUrl is the
     * file tested for a local parse.
     */
    protected void loadPaintHead(String epubUrl, String cacheFile, String bookId, int chapterId, int pageNo, int sendType) {
        final ParseTask task = new ParseTask(bookId, chapterId, pageNo, epubUrl, sendType,cacheFile);
        LOG.E("111111111", "第三步--------  " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
        schedule(task);
    }

    private void schedule(final ParseTask task) {
        LOG.E("111111111", "第三部和第四不中肩" + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
        // A path that is already pending is checked 20 ms later, and a new one at once. The
        // runnable checks the map again because it may change before the post runs.
        long delay = pendingByPath.containsKey(task.path) ? 20 : 0;
        HandlerUtil.getCurrHandler().postDelayed(new Runnable() {
            public void run() {
                synchronized (pendingByPath) {
                    LOG.E("111111111", "第四步pfndsklafdklsfj--------  " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
                    if (pendingByPath.containsKey(task.path)) {
                        ParseTask parseTask = pendingByPath.get(task.path);
                        // A task whose path is already pending is never queued twice. It only
                        // passes its sendType to the pending task, and only when that type differs
                        // and CartoonUtil.isSendMessage accepts it. A task still in the queue is
                        // taken out while its sort keys change and put back, so it moves up.
                        if (!(task.sendType == parseTask.sendType || !CartoonUtil.isSendMessage(task.sendType))) {
                            // remove returns false when the thread has already taken the task. In
                            // that case the task is not put back, so a task in progress is never
                            // queued again.
                            boolean queued = taskQueue.remove(parseTask);
                            parseTask.sendType = task.sendType;
                            // A fresh createTime makes this the newest task, so among tasks of the
                            // same message class it is taken first.
                            parseTask.refreshTime();
                            if (queued) {
                                taskQueue.add(parseTask);
                            }
                            return;
                        }
                        return;
                    }
                    LOG.E("111111111", "第四步ppppp--------  " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
                    // The entry is added under the same monitor, which this thread may enter again
                    // because synchronized is reentrant.
                    if (!addIfAbsent(task)) {
                        return;
                    }
                    LOG.E("111111111", "第四步--------  " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
                    // This is reached only for a path that was not pending, so each path has at
                    // most one task in the queue.
                    taskQueue.add(task);
                }
            }
        }, delay);
    }

    private void removePending(String path) {
        synchronized (pendingByPath) {
            if (pendingByPath.containsKey(path)) {
                pendingByPath.remove(path);
            }
        }
    }

    private class ParserThread extends Thread {
        private ParserThread() {
            super("---Cartoon HeadWork Thread");
        }

        /**
         * Reads the header through the native reader from epubUrl, parses it, and posts the result
         * as message 910012 with the task's sendType at that moment.
         */
        private void parseLocalHead(ParseTask task) {
            CartoonPaintHead paintHead = CartoonUtil.parseHeader(CartoonCartReader.getEpubHeader(task.epubUrl));
            CommonUtil.sendMessage(910012, new CartoonHeadResult(task.sendType, task, paintHead));
        }

        @Override
        public void run() {
            // Declared outside the loop so that the finally block and the cleanup after the loop
            // can reach the most recent task.
            ParseTask parseTask = null;
            while (!quitting) {
                try {
                    parseTask = taskQueue.take();
                    LOG.E("111111111", "take ------ " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
                    // Called for every task taken, before any download that the wait below depends
                    // on.
                    HEAD_LOCK.prepare();
                    if (parseTask == null) {
                        continue;
                    }
                    // Tasks that fail this test do no work; their path is only removed in finally.
                    if (!STR.isEmptyNull(parseTask.bookId) || parseTask.chapterId != 0) {
                        PATH.getCartoonPaintHeadPath(parseTask.bookId, String.valueOf(parseTask.chapterId));
                        // A chapter listed in the manager's pendingIds is treated as a retry. It
                        // skips both the local file and any head the manager holds, and always
                        // downloads.
                        boolean isRetryDown = DownloadHeadManager.getInstance().pendingIds.contains(parseTask.chapterId);
                        // continue still runs finally, so the path is removed after a local parse
                        // too.
                        if (FileUtil.isExist(parseTask.epubUrl) && !isRetryDown) {
                            parseLocalHead(parseTask);
                            continue;
                        }
                        String header = URL.appendURLParam(URL.URL_BASE_PHP + "/trade/cartoon/order/fee");
                        // The request carries the book id, chapter id, user name and a sign
                        // parameter, all from buildParams.
                        header = ZYUrlParamUtil.appendUrlQuery(header, buildParams(parseTask.bookId, parseTask.chapterId));
                        final HeadDownloadTask headDownloadTask = new HeadDownloadTask(header, parseTask);
                        final CartoonPaintHead paintHead = DownloadHeadManager.getInstance().onParserCartoonHead(parseTask.path);
                        // With a usable head and no retry, no download is started and the result
                        // is sent straight away.
                        if (paintHead == null || isRetryDown) {
                            headDownloadTask.setHeadLocker(HEAD_LOCK);
                            DownloadHeadManager.getInstance().add(headDownloadTask);
                            LOG.E("111111111", "开始开始开始开始" + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
                            DownloadHeadManager.getInstance().start(parseTask.path);
                            // The thread blocks here until the download side marks the lock ready
                            // and notifies it, or until quit() notifies it. So this thread starts
                            // the next task only after that.
                            synchronized (HEAD_LOCK) {
                                if (!HEAD_LOCK.ready) {
                                    HEAD_LOCK.wait();
                                }
                            }
                        } else {
                            DownloadHeadManager.getInstance().sendHeadResult(parseTask.sendType, parseTask, paintHead);
                        }
                    }
                    if (quitting) {
                        return;
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the thread only while quitting; otherwise the loop goes on
                    // to the next take().
                    if (quitting) {
                        return;
                    }
                } finally {
                    // the task is done (or failed), so its path may be queued again
                    if (parseTask != null) {
                        removePending(parseTask.path);
                    }
                }
            }
            // finally has already removed this path, and removing an absent path has no effect.
            if (parseTask != null) {
                removePending(parseTask.path);
            }
        }
    }

    /**
     * addSignParam runs after the three values are in the map, so they are present when it adds
     * the sign parameter.
     */
    private Map<String, String> buildParams(String bookId, int chapterId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("book_id", bookId);
        params.put("chapter_id", String.valueOf(chapterId));
        params.put("usr", ZYLoginUtil.getUserName());
        ZYUrlParamUtil.addSignParam(params);
        return params;
    }

    /**
     * The unit of work in the queue. Its public fields stay writable after queuing, and schedule()
     * changes sendType and createTime on a task that is already pending.
     */
    public static class ParseTask implements Comparable<ParseTask> {
        public String bookId;
        public int chapterId;
        public int pageNo;
        public int sendType;
        public String epubUrl;
        public String path;
        private long createTime;

        /**
         * A non-empty bookId must be a decimal integer, or Integer.parseInt throws
         * NumberFormatException from this constructor.
         */
        public ParseTask(String bookId, int chapterId, int pageNo,String epubUrl, int sendType,String path) {
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.pageNo = pageNo;
            this.epubUrl = epubUrl;
            if (!STR.isEmptyNull(bookId)) {
                 DRMPaths.getDRMTokenDownloadPath(Integer.parseInt(bookId),chapterId);
            }
            this.sendType = sendType;
            this.path = path;
            refreshTime();
        }

        private void refreshTime() {
            this.createTime = System.currentTimeMillis();
        }

        /**
         * A task whose sendType sends messages comes before one whose type does not; otherwise the
         * newer task comes first.
         */
        public int compareTo(ParseTask another) {
            // Returning 1 puts this task after the other one, and take() serves the smaller side
            // first.
            int i = 1;
            if (CartoonUtil.isSendMessage(another.sendType) != CartoonUtil.isSendMessage(this.sendType)) {
                if (!CartoonUtil.isSendMessage(another.sendType)) {
                    i = -1;
                }
                return i;
            } else if (another.createTime > this.createTime) {
                return 1;
            } else if (another.createTime < this.createTime) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
