/*
 * Reads and reports a book's reading progress through HTTP requests. getReadProgress sends a
 * signed query carrying the user name and book id. When event 5 arrives, it parses
 * body.read_progress and chapter_name on CommonUtil's handler and calls the callback only if the
 * progress is non-empty. uploadReadProgress sends the chapter, the progress and the session ids,
 * and its listener ignores every event.
 */
package com.torbedor.cartoonreader.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYUrlParamUtil;

import org.json.JSONObject;

public class ReadProgressUtil {
    /**
     * The callback may be null. Nothing is delivered on failure, on an empty or non-string
     * response, when "body" is missing, or when the progress is empty, so the caller gets no error
     * signal.
     */
    public static void getReadProgress(String bookId, final ProgressCallback callback) {
        String url = URL.URL_BASE_PHP + "/usercenter/cartoon/read/progress";
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("usr", ZYLoginUtil.getUserName());
        params.put("book_id", bookId);
        // The sign parameter is added to the map before the map is appended to the URL, so it goes
        // out with the query.
        ZYUrlParamUtil.addSignParam(params);
        url = URL.appendURLParam(url);
        url = ZYUrlParamUtil.appendUrlQuery(url, params);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, final Object arg1) {
                // 5 为请求成功
                if (event == 5) {
                    // Parsing and the callback are posted through CommonUtil's handler instead of
                    // running inside the HTTP listener.
                    CommonUtil.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!(arg1 instanceof String) || TextUtils.isEmpty(String.valueOf(arg1))) {
                                    return;
                                }
                                JSONObject root = new JSONObject((String) arg1);
                                JSONObject body = root.optJSONObject("body");
                                if (null == body) {
                                    return;
                                }
                                String progress = body.optString("read_progress");
                                String chapter_name = body.optString("chapter_name");
                                // chapter_name is "" when the key is absent, because optString
                                // defaults to an empty string.
                                if (!TextUtils.isEmpty(progress) && null != callback) {
                                    callback.onGetProgress(progress, chapter_name);
                                }
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                        }
                    });
                }
            }
        });
        ch.getUrlString(url);
    }

    /**
     * Logs every argument, then sends the request without waiting. Unlike getReadProgress, the
     * parameters go to getUrlString as a separate map rather than into the query string.
     */
    public static void uploadReadProgress(String bookId, int chapterId, String chapterName, String readProgress) {
        LOG.E("CloudProgressUtils", "CloudProgressUtils # uploadReadProgress()  bookId:" + bookId + "   chapterId:" + chapterId + "   chapterName:" + chapterName + "   readProgress:" + readProgress);
        String url = URL.URL_BASE_PHP + "/postal/reading_progress/report";
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", ZYLoginUtil.getUserName());
        params.put("book_id", String.valueOf(bookId));
        params.put("chapter_id", String.valueOf(chapterId));
        params.put("chapter_name", chapterName);
        params.put("read_progress", readProgress);
        params.put("zysid", ZYLoginUtil.getZYsid());
        params.put("zyeid", ZYLoginUtil.getZYeid());
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            // An empty listener: success and failure events alike are dropped.
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object arg1) {
            }
        });
        ch.getUrlString(URL.appendURLParam(url), params);
    }

    /**
     * Called at most once per getReadProgress call, and only with a non-empty progress string.
     */
    public interface ProgressCallback {
        void onGetProgress(String progress, String chapterName);
    }

}
