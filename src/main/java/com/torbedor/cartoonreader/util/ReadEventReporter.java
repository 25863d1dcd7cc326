/*
 * Builds analytics events for the reader screen and sends each one through
 * SensorEventUtil.trackEvent. Every method creates a fresh JSONObject with a point id, the reader
 * page label and a bookInfo array holding one book_id object, then adds its own fields. Every
 * method catches any exception, so a failed report never reaches the caller. Two volatile flags
 * stop the first-picture events after their first call.
 */
package com.torbedor.cartoonreader.util;

import android.text.TextUtils;

import com.torbedor.cartoonreader.fee.FeeManager;
import com.torbedor.utils.LOG;
import com.torbedor.utils.event.SensorEventUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadEventReporter {
    /**
     * Set by the first trackTortaZoFirstPicShow call; no method in this class clears it.
     */
    public static volatile boolean tortaZoFirstPicReported;
    /**
     * Plays the same role for trackBKFirstPicShow.
     */
    public static volatile boolean bkFirstPicReported;

    /**
     * Sends task_read_landing with point 2069, the page type and the caller's from value.
     */
    public static void trackTortaZoEnterReadPage(String book_id, String from) {
        try {
            JSONObject object = new JSONObject();
            object.put("pointId", "2069");
            object.put("page", "阅读器");
            object.put("page_type", "read");

            JSONArray array = new JSONArray();
            JSONObject objectBook = new JSONObject();
            objectBook.put("book_id", book_id);
            array.put(objectBook);
            object.put("bookInfo", array);
            object.put("from", from);
            SensorEventUtil.trackEvent("task_read_landing", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void reportUnlockChapterExposeEvent(String pointId, String position, String bookId, String chapterId) {
        try {
            JSONObject event = new JSONObject();
            // With org.json, putting a null pointId or position removes that key, so the field is
            // simply absent from the event.
            event.put("pointId", pointId);
            event.put("page", "阅读器");
            event.put("position", position);
            // Only the two ad position labels add a business_type, ad_download or ad_video; any
            // other position is sent without one.
            if (!TextUtils.isEmpty(position)) {
                if (position.equals("下载广告")) {
                    event.put("business_type", "ad_download");
                } else if (position.equals("激励视频")) {
                    event.put("business_type", "ad_video");
                }
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // String.valueOf keeps a String as it is, except null becomes the text "null", so
            // bookInfo always carries a book_id.
            jsonObject.put("book_id", String.valueOf(bookId));
            jsonArray.put(jsonObject);
            event.put("bookInfo", jsonArray);
            event.put("cid", String.valueOf(chapterId));

            SensorEventUtil.trackEvent("get_read_content", event);
            LOG.D("章节解锁", "Event 名称  : get_read_content   " + "\n" + event.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUnlockChapterClickButton(String pointId, String position, boolean is_autobuy, String bookId, String chapterId) {
        try {
            JSONObject event = new JSONObject();
            event.put("pointId", pointId);
            event.put("page", "阅读器");
            event.put("position", position);
            // is_autobuy is sent as the text "1" or "0", the same form the BuryPoint command uses.
            event.put("is_autobuy", is_autobuy ? "1" : "0");
            if (!TextUtils.isEmpty(position)) {
                if (position.equals("下载广告")) {
                    event.put("business_type", "ad_download");
                } else if (position.equals("激励视频")) {
                    event.put("business_type", "ad_video");
                }
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // Appending "" turns a null id into "null" instead of dropping the field.
            jsonObject.put("book_id", bookId + "");
            jsonArray.put(jsonObject);
            event.put("bookInfo", jsonArray);
            event.put("cid", chapterId + "");

            SensorEventUtil.trackEvent("click_read_content", event);
            LOG.D("章节解锁", "Event 名称  : click_read_content   " + "\n" + event.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUnlockChapterHitResult(int hitResult, String bookId, String chapterId) {
        try {
            JSONObject event = new JSONObject();
            // The point id is fixed at 2074; hitResult is sent as text, e.g. 3 becomes "3".
            event.put("pointId", "2074");
            event.put("page", "阅读器");
            event.put("page_type", "read");
            event.put("hitResult", hitResult + "");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_id", bookId + "");
            jsonArray.put(jsonObject);
            event.put("bookInfo", jsonArray);
            event.put("cid", chapterId + "");
            SensorEventUtil.trackEvent("ad_unlockchapter_hitresult", event);
            LOG.D("章节解锁", "Event 名称  : ad_unlockchapter_hitresult   " + "\n" + event.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEnterReadPage(String book_id, int chapter_id) {
        try {
            JSONObject object = new JSONObject();
            object.put("pointId", "2017");
            object.put("page", "阅读器");
            object.put("page_key", book_id);
            object.put("page_type", "read");
            // book_id must be a decimal int: for "abc" parseInt throws NumberFormatException, the
            // catch logs it and no enter_read_page event is sent.
            object.put("is_autobuy", FeeManager.isAutoOrderStatus(Integer.parseInt(book_id)) ? "1" : "0");
            JSONArray array = new JSONArray();
            JSONObject objectBook = new JSONObject();
            objectBook.put("book_id", book_id);
            array.put(objectBook);
            object.put("bookInfo", array);
            object.put("cid", String.valueOf(chapter_id));
            SensorEventUtil.trackEvent("enter_read_page", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackLeaveReadPage(String book_id, long readTime, String readChapterNum, String cid, String picIndex, boolean locked) {
        try {
            JSONObject object = new JSONObject();
            object.put("pointId", "2018");
            object.put("page", "阅读器");
            object.put("page_key", book_id);
            object.put("page_type", "read");
            JSONArray array = new JSONArray();
            JSONObject objectBook = new JSONObject();
            objectBook.put("book_id", book_id);
            array.put(objectBook);
            object.put("bookInfo", array);
            object.put("read_chapter_num", readChapterNum);
            // readtime is sent as text, while is_unlock below is a JSON boolean, the inverse of
            // locked.
            object.put("readtime", String.valueOf(readTime));
            object.put("cid", cid);
            object.put("pic_index", picIndex);
            object.put("is_unlock", !locked);
            SensorEventUtil.trackEvent("leave_read_page", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackTortaZoFirstPicShow(String book_id, long duration) {
        // The flag is set before the event is built, so even a failed build counts as the one
        // report.
        if (tortaZoFirstPicReported) return;
        tortaZoFirstPicReported = true;
        try {
            JSONObject object = new JSONObject();
            object.put("pointId", "2279");
            object.put("position", "landing_book_content");
            // duration stays a JSON number, unlike the id fields sent as text.
            object.put("duration", duration);
            object.put("page", "阅读器");
            object.put("page_type", "read");

            JSONArray array = new JSONArray();
            JSONObject objectBook = new JSONObject();
            objectBook.put("book_id", book_id);
            array.put(objectBook);
            object.put("bookInfo", array);
            // Shares the get_read_content event name with the unlock exposure event; point 2279
            // and the position tell them apart.
            SensorEventUtil.trackEvent("get_read_content", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends task_read_bk_landing with point 2375; unlike the first-picture event it has no
     * once-only guard.
     */
    public static void trackBKEnterReadPage(String book_id) {
        try {
            JSONObject object = new JSONObject();
            object.put("pointId", "2375");
            object.put("page", "阅读器");
            object.put("page_type", "read");

            JSONArray array = new JSONArray();
            JSONObject objectBook = new JSONObject();
            objectBook.put("book_id", book_id);
            array.put(objectBook);
            object.put("bookInfo", array);
            SensorEventUtil.trackEvent("task_read_bk_landing", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackBKFirstPicShow(String book_id, long duration) {
        // Uses the same once-only pattern as trackTortaZoFirstPicShow, guarded by
        // bkFirstPicReported.
        if (bkFirstPicReported) return;
        bkFirstPicReported = true;
        try {
            JSONObject object = new JSONObject();
            object.put("pointId", "2388");
            object.put("position", "bk_book_content");
            object.put("duration", duration);
            object.put("page", "阅读器");
            object.put("page_type", "read");

            JSONArray array = new JSONArray();
            JSONObject objectBook = new JSONObject();
            objectBook.put("book_id", book_id);
            array.put(objectBook);
            object.put("bookInfo", array);
            // Point 2388 and position bk_book_content set this apart from the other
            // get_read_content events.
            SensorEventUtil.trackEvent("get_read_content", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports a purchase-button click; it shares click_read_content with
     * reportUnlockChapterClickButton but fixes point 2068 and business_type pay.
     */
    public static void trackClickBuyButton(String book_id, int chapter_id, String position, boolean autoBuy) {
        try {
            JSONObject object = new JSONObject();
            object.put("pointId", "2068");
            object.put("page", "阅读器");
            object.put("page_key", book_id);
            object.put("page_type", "read");
            object.put("position", position);
            JSONArray array = new JSONArray();
            JSONObject objectBook = new JSONObject();
            objectBook.put("book_id", book_id);
            array.put(objectBook);
            object.put("bookInfo", array);
            object.put("cid", String.valueOf(chapter_id));
            object.put("is_autobuy", autoBuy ? "1" : "0");
            object.put("business_type", "pay");
            SensorEventUtil.trackEvent("click_read_content", object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
