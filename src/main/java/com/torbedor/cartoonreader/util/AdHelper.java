/*
 * Collects string constants for ad positions, a command key, command names and parameter keys,
 * plus int codes for ad type and download status. Each of the two static methods creates an
 * AdProxy through ProxyFactory and asks AdUtil.isSwitchAd whether a position is switched on.
 * getUnlockChapterAdManager then returns that position's manager, while isSupportPos returns only
 * the flag. No state is kept between calls.
 */
package com.torbedor.cartoonreader.util;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.ad.idriver.IAdPosManager;
import com.torbedor.ad.proxy.AdProxy;
import com.torbedor.ad.util.AdUtil;
import com.torbedor.plugin.module.proxy.ProxyFactory;

public class AdHelper {
    /**
     * Position names are the strings handed to AdUtil.isSwitchAd and getAdPosManager; only the
     * download-app position is looked up inside this class.
     */
    public static final String POS_REWARD_VIDEO_BOOK_NEW = "REWARD_VIDEO_BOOK_NEW";
    public static final String POS_DOWNLOAD_APP_BOOK_NEW = "DOWNLOAD_APP_BOOK_NEW";
    public static final String POS_CHAPTER_END = "CHAPTEREND";

    public static final String COMMAND = "transact_command";

    public static final String COMMAND_LOAD_AD = "command_load_ad";
    public static final String PARAM_AD_TYPE = "param_ad_type";
    public static final String PARAM_LOAD_AD_RESULT = "param_load_ad_result";
    public static final String COMMAND_RESPONSE_AD = "command_response_ad";
    public static final String COMMAND_EXPOSE_AD = "command_expose_ad";
    public static final String COMMAND_HIDE_LOADING = "command_hide_loading";
    public static final String COMMAND_AD_CHAPTER_PRICE = "command_ad_chapter_price";
    public static final String COMMAND_APP_DOWNLOAD_PROGRESS = "command_app_download_progress";
    public static final String COMMAND_APP_DOWNLOAD_UPDATE = "command_app_download_update";
    public static final String COMMAND_CLICK_AD_VIEW_UPDATE = "command_click_ad_view_update_button";
    public static final String COMMAND_INIT_AD_DATA = "command_init_ad_data";
    public static final String COMMAND_REWARD_CHAPTERS = "command_reward_chapters";
    public static final String COMMAND_SHOW_LOADING = "command_show_loading";
    public static final String COMMAND_REWARD_RESULT_TOAST = "command_reward_result_toast";
    public static final String COMMAND_CLOSE_AD = "command_close_ad";
    public static final String COMMAND_AD_PAUSE = "command_ad_pause";
    public static final String COMMAND_AD_RESUME = "command_ad_resume";
    public static final String COMMAND_CLICK_AD = "command_click_ad";

    public static final String PARAM_GET_CHAPTERS_PRICE = "param_get_chapter_price";
    public static final String PARAM_APP_DOWNLOAD_PROGRESS = "param_app_download_progress";
    public static final String PARAM_APP_DOWNLOAD_UPDATE = "param_app_download_update";
    public static final String PARAM_REWARD_RESULT_TOAST = "param_reward_result_toast";
    public static final String PARAM_FEE_DIALOG_OPEN = "param_fee_dialog_open";
    public static final String PARAM_HAS_TASK_COUNT = "param_has_task_count";
    public static final String PARAM_AD_REWARD_CHAPTER_NUM = "param_ad_reward_chapter_num";
    public static final String PARAM_PRELOAD_ONLY = "param_preload_only";
    public static final String PARAM_APP_SEND_CHAPTERS = "param_app_send_chapter_num";
    public static final String PARAM_VIDEO_SEND_CHAPTERS = "param_video_send_chapter_num";
    public static final String PARAM_BOOK_ID = "param_book_id";
    public static final String PARAM_CHAPTER_ID = "param_chapter_id";
    public static final String PARAM_CHAPTER_COUNT = "param_chapter_count";
    /**
     * PAINT_ID and PARAM_CHAPTER_PAINT_ID hold the same string, so the two are interchangeable
     * wherever keys are compared by value.
     */
    public static final String PAINT_ID = "paint_id";
    public static final String PARAM_CHAPTER_PAINT_ID = "paint_id";
    public static final String PARAM_SLIDE_DIRECTION = "param_slide_direction";
    public static final String PARAM_IS_AUDIO_BUY = "param_is_audio_buy";

    public static final String ACTION_UNLOCK_CHAPTER_DOWNLOAD_APP_REWARD_RECEIVED = "action_unlock_chapter_download_app_reward_received";

    /**
     * AD_TYPE_INVALID (-1) lies outside the two valid codes 0 and 1.
     */
    public static final int AD_TYPE_DOWNLOAD = 0;
    public static final int AD_TYPE_VIDEO = 1;
    public static final int AD_TYPE_INVALID = -1;

    /**
     * Six status codes, numbered 0 to 5 without gaps.
     */
    public static final int DOWNLOAD_STATUS_IDLE = 0;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOADED = 2;
    public static final int DOWNLOAD_STATUS_PAUSE = 3;
    public static final int DOWNLOAD_STATUS_INSTALLED = 4;
    public static final int DOWNLOAD_STATUS_FAIL = 5;

    /**
     * Creates a fresh proxy on every call and returns null when the download-app position is
     * switched off, so callers must handle a null manager. The two trailing arguments to
     * getAdPosManager are always passed as null.
     */
    public static IAdPosManager getUnlockChapterAdManager(Activity activity) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        boolean isSwitch = AdUtil.isSwitchAd(proxy, POS_DOWNLOAD_APP_BOOK_NEW);
        if (isSwitch) {
            return proxy.getAdPosManager(activity, POS_DOWNLOAD_APP_BOOK_NEW, null, null);
        }
        return null;
    }

    /**
     * A null or empty position returns false before any proxy is created; TextUtils.isEmpty covers
     * both cases. Otherwise the result is exactly what AdUtil.isSwitchAd reports for that
     * position.
     */
    public static boolean isSupportPos(String pos) {
        if (TextUtils.isEmpty(pos)) {
            return false;
        }
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);

        boolean isSwitch = AdUtil.isSwitchAd(proxy, pos);
        if (isSwitch) {
            return true;
        }
        return false;
    }
}
