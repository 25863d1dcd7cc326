/*
 * Fetches recommended comic books over HTTPS in two ways: a page of books for a section or a tag,
 * and the recommendation type for one book. Each public method creates an HttpsChannel with its
 * own listener, adds the visitor id and a signature to its query parameters, and issues a GET. The
 * listener parses the JSON with fastjson and reports through the matching callback. A volatile
 * flag for each request kind blocks a second call of that kind until the listener receives any
 * event, and a blocked call returns without invoking its callback. Both paths route failures
 * through helpers that take the code and message from the response text.
 */
package com.torbedor.cartoonreader.pushbook;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.cartoonreader.bean.PushBookInfo;
import com.torbedor.cartoonreader.bean.PushBookRecTypeResponse;
import com.torbedor.cartoonreader.bean.PushBookResponse;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpsChannel;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYUrlParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PushBookModel extends BaseModel {

    /**
     * Set when getRecType starts a request and cleared at the top of its listener, so only one
     * recommendation-type request runs at a time.
     */
    private volatile boolean isRecTypeLoading;
    /**
     * Same guard for getBookInfo, independent of the recommendation-type flag.
     */
    private volatile boolean isBookInfoLoading;

    /**
     * 加载推荐书籍列表内容
     */
    public void getBookInfo(String bookId, boolean isSection, String sectionOrTag, int page, int size, BookInfoCallback callback) {
        // A null callback, or a request already running, ends the call silently, and the caller
        // gets neither success nor failure.
        if (null == callback || isBookInfoLoading) {
            return;
        }
        isBookInfoLoading = true;
        HttpsChannel mChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int type, Object obj) {
                // Cleared before the switch, so any event type frees the next call, including
                // types other than 0 and 5 that notify nobody.
                isBookInfoLoading = false;
                switch (type) {
                    // 请求出错
                    case 0:
                        notifyBookInfoFailure(obj, callback);
                        break;

                    // 请求成功
                    case 5:
                        if (obj instanceof String) {
                            String result = (String) obj;
                            LOG.E("PushBook", "PushBookModel # getBookInfo() result: " + result);
                            PushBookResponse response = JSON.parseObject(result, PushBookResponse.class);
                            // Success needs code 0 and a non-null body. Anything else, including
                            // unparsable text, falls through to notifyBookInfoFailure with the raw
                            // result.
                            if (null != response && 0 == response.code && null != response.body) {
                                List<PushBookInfo> bookInfoList = response.body.list;
                                // Items are decorated only when both list and page are present;
                                // otherwise the body still goes to onSucceed unchanged.
                                if (null != bookInfoList && null != response.body.page) {
                                    Iterator<PushBookInfo> iterator = bookInfoList.iterator();
                                    while (iterator.hasNext()) {
                                        PushBookInfo info = iterator.next();
                                        if (null == info) {
                                            continue;
                                        }
                                        // The page's total_record and the requested page number
                                        // are copied onto every item. The view factory later reads
                                        // current_page from the first item when the More area is
                                        // clicked.
                                        info.total_record = response.body.page.total_record;
                                        info.current_page = page;
                                        if (null == info.tags) {
                                            info.tags = new ArrayList<>();
                                        }
                                        // These two fixed tags are appended after any tags from
                                        // the server. The horizontal item shows at most two
                                        // non-empty tags, so they appear only when fewer than two
                                        // came back.
                                        info.tags.add("热门");
                                        info.tags.add("精选");

                                        // 去掉找到的书籍
                                        if (!TextUtils.isEmpty(bookId) && bookId.equalsIgnoreCase(String.valueOf(info.id))) {
                                            iterator.remove();
                                        }
                                    }
                                }
                                callback.onSucceed(response.body);
                                return;
                            }
                        }
                        notifyBookInfoFailure(obj, callback);
                        break;

                    default:
                        break;
                }
            }
        });

        // isSection picks both the endpoint path and the parameter name: section_id for sections,
        // tag otherwise.
        String urlBuilder = URL.appendURLParam(
                URL.URL_BASE_PHP + (isSection ? "/bookstore/cartoon/section/book" : "/bookstore/cartoon/tag/book"));
        HashMap<String, String> params = new HashMap<>();
        params.put("usr", ZYLoginUtil.getVisitorId());
        if (isSection) {
            params.put("section_id", sectionOrTag);
        } else {
            params.put("tag", sectionOrTag);
        }
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        // Called after every other parameter is in the map and before the query string is
        // appended.
        ZYUrlParamUtil.addSignParam(params);
        urlBuilder = ZYUrlParamUtil.appendUrlQuery(urlBuilder, params);
        mChannel.getUrlString(urlBuilder);
    }

    /**
     * 根据bookId加载该书籍的推荐类型
     */
    public void getRecType(String bookId, RecTypeCallback callback) {
        if (null == callback || isRecTypeLoading) {
            return;
        }
        isRecTypeLoading = true;
        HttpsChannel mChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int type, Object obj) {
                isRecTypeLoading = false;
                switch (type) {
                    // 请求出错
                    case 0:
                        notifyRecTypeFailure(obj, callback);
                        break;

                    // 请求成功
                    case 5:
                        if (obj instanceof String) {
                            String result = (String) obj;
                            LOG.E("PushBook", "PushBookModel # getRecType() result: " + result);
                            PushBookRecTypeResponse response = JSON.parseObject(result, PushBookRecTypeResponse.class);
                            // Same success rule as the book list: code 0 and a non-null body,
                            // otherwise notifyRecTypeFailure.
                            if (null != response && 0 == response.code && null != response.body) {
                                callback.onSucceed(response.body);
                                return;
                            }
                        }
                        notifyRecTypeFailure(obj, callback);
                        break;

                    default:
                        break;
                }
            }
        });

        String urlBuilder = URL.appendURLParam(URL.URL_BASE_PHP + "/bookstore/cartoon/chapter/tail_recommend");
        HashMap<String, String> params = new HashMap<>();
        // bookId is sent as the book_id parameter.
        params.put("book_id", bookId);
        params.put("usr", ZYLoginUtil.getVisitorId());
        ZYUrlParamUtil.addSignParam(params);
        urlBuilder = ZYUrlParamUtil.appendUrlQuery(urlBuilder, params);
        mChannel.getUrlString(urlBuilder);
    }

    /**
     * When the event object is a String, the code and message come from the inherited parseCode
     * and parseMessage; otherwise the fallback is -1 with a fixed message.
     */
    private void notifyRecTypeFailure(Object obj, RecTypeCallback callback) {
        if (obj instanceof String) {
            String result = (String) obj;
            callback.onFailure(parseCode(result), parseMessage(result));
        } else {
            callback.onFailure(-1, "请求失败");
        }
    }

    /**
     * Same failure mapping as notifyRecTypeFailure, for the book-list callback.
     */
    private void notifyBookInfoFailure(Object obj, BookInfoCallback callback) {
        if (obj instanceof String) {
            String result = (String) obj;
            callback.onFailure(parseCode(result), parseMessage(result));
        } else {
            callback.onFailure(-1, "请求失败");
        }
    }

    /**
     * 加载推荐书籍内容
     */
    public interface BookInfoCallback {
        void onSucceed(PushBookResponse.Body response);
        /**
         * Receives -1 and a fixed message when the failed event carried no String.
         */
        void onFailure(int code, String msg);
    }

    /**
     * 加载推荐类型
     */
    public interface RecTypeCallback {
        void onSucceed(PushBookRecTypeResponse.Body response);
        void onFailure(int code, String msg);
    }
}
