/*
 * Sends one fee HTTP request for a paint id and routes the answer by type. Type 9 forwards the raw
 * response as message 600. Types 10 and 11 parse the JSON and report the outcome to
 * DownloadHeadManager.onFeeStatus. For type 11 a response can instead start an auto-order through
 * ChapterUnlockManager, or be stored in FeeManager as a CartoonParserFee and posted as message
 * 600. FeeManager creates, starts, cancels and completes these objects.
 */
package com.torbedor.cartoonreader.fee;

import com.torbedor.cartoonreader.bean.CartoonParserFee;
import com.torbedor.cartoonreader.download.DownloadHeadManager;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.cartoonreader.util.ChapterUnlockManager;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;

import org.json.JSONObject;

public class FeeRequest {
    /**
     * Types 9, 10 and 11 are handled; for any other type the request is sent but its result is
     * ignored.
     */
    private int feeType;
    private HttpChannel channel;
    private String response;
    private String url;
    private String paintId;

    /**
     * The download side is cancelled only for types 9, 10 and 11.
     */
    public void cancel() {
        if (channel != null)
            channel.cancel();
        if (feeType == 9
                || feeType == 11
                || feeType == 10) {
            DownloadHeadManager.getInstance().cancel(paintId);
        }
    }

    public int getType() {
        return feeType;
    }

    /**
     * Can run again on the same object, for example from refreshOrder; cancelling the old channel
     * keeps one request in flight.
     */
    public void start(String url, String paintId, int type) {

        LOG.E("111111111", "tmd", new Throwable());

        if (channel != null)
            channel.cancel();
        this.url = url;
        this.paintId = paintId;
        this.feeType = type;

        channel = new HttpChannel();
        LOG.E("111111111", "执行计费请求 " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object msgObj) {
                // msgType 0 is a failure and 5 is a response; all other events are ignored.
                switch (msgType) {
                    // 请求失败
                    case 0:

                        LOG.E("111111111", "执行计费请求 失败 " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));

                        // Types 9, 10 and 11 all report failure with an empty url; other types
                        // report nothing.
                        switch (feeType) {
                            case 9:
                                DownloadHeadManager.getInstance().
                                        onFeeStatus("", paintId, false);
                                break;
                            case 11:
                            case 10:
                                DownloadHeadManager.getInstance().
                                        onFeeStatus("", paintId, false);
                                break;
                        }
                        break;

                    // 收到响应
                    case 5:

                        LOG.E("111111111", "执行计费请求 成功 " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));

                        response = (String) msgObj;
                        dispatchResult(response);
                        break;
                }
            }
        });
        channel.getUrlString(url);
    }

    /**
     * Type 9 hands off the raw text; types 10 and 11 are parsed here.
     */
    private void dispatchResult(String response) {
        switch (feeType) {
            case 9:
                CommonUtil.sendMessage(600, response);
                break;
            case 11:
            case 10:
                handleFeeResponse(response, feeType);
                break;
        }
    }

    /**
     * On success the order response goes through the same parsing; refreshOrder restarts this
     * request with its saved url, id and type.
     */
    private void autoOrder(String bookIdStr, int chapId, final int type) {
        ChapterUnlockManager.instance().tryToOrder(new ChapterUnlockManager.AutoOrderCallback() {
            @Override
            public void autoOrderSuccess(String feeResponse) {
                handleFeeResponse(feeResponse, type);
            }

            @Override
            public void autoOrderFailed() {
                DownloadHeadManager.getInstance().onFeeStatus("", paintId, false);
            }

            @Override
            public void addBookShelf() {
                //自动订购无需加书架
            }

            @Override
            public void refreshOrder() {
                start(url, paintId, feeType);
            }
        }, chapId, bookIdStr);
    }

    private void handleFeeResponse(String feeResponse, int type) {
        try {
            JSONObject jsonObj = new JSONObject(feeResponse);
            int code = jsonObj.optInt("code");
            // For type 11 this shows a notice that the book is off sale and reports failure. For
            // type 10 it returns without any status report.
            if (code == 54000) {
                if (type == 11) {
                    ToastUtil.showShort("书籍已下架，暂不可继续购买");
                    DownloadHeadManager.getInstance().
                            onFeeStatus("", paintId, false);
                }
                return;
            }
            JSONObject jsonBody = jsonObj.optJSONObject("body");
            // A response without a body counts as failure.
            if (jsonBody == null) {
                DownloadHeadManager.getInstance().onFeeStatus("", paintId, false);
                return;
            }

            // On success this chapter url, with the app's parameters appended, goes to the
            // download side.
            String chapter_url = URL.appendURLParam(jsonBody.optString("chapter_url"));
            int status = jsonBody.optInt("status");
            // Set for every response that has a body, before its status is checked.
            DownloadHeadManager.getInstance().setMaxFeePaintId(paintId);
            boolean autoOrderByOperate = FeeManager.isAutoOrderByOperate(jsonBody.optInt("book_id"));

            String bookId = jsonBody.optString("book_id");
            int chapterId = jsonBody.optInt("chapter_id");
            // 状态 0、1 视为计费成功
            if (status == 0 || status == 1) {
                // FeeManager drops the request and any parsed fee first; then the download side
                // gets the url.
                FeeManager.getInstance().onSuccess(paintId);
                DownloadHeadManager.getInstance().onFeeStatus(chapter_url, paintId, true);
            } else if (type == 11 && status == 3 && autoOrderByOperate) {
                autoOrder(bookId, chapterId, type);
            } else if (type == 11) {
                // The fee data is stored under the paint id, so getParserFee returns it while this
                // id is current. Type 10 with other statuses reports nothing.
                CartoonParserFee feeBean = new CartoonParserFee(feeResponse);
                FeeManager.getInstance().addParserFee(paintId, feeBean);
                CommonUtil.sendMessage(600, feeResponse);
            }
        } catch (Exception e) {
            // Any parse error is reported as failure.
            DownloadHeadManager.getInstance().onFeeStatus("", paintId, false);
        }
    }

    /**
     * Called by FeeManager when a fee completes; it has no body.
     */
    public void onSuccess() {
    }

}
