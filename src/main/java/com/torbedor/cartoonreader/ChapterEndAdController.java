/*
 * Wraps an ad position manager for the chapter-end ad slot of the reader. The static factory
 * builds an AdProxy and returns a manager only when the CHAPTEREND ad switch is on, and null
 * otherwise. initAdData must run first to store that manager. Until then, and after onDestroy,
 * every other method does nothing or returns null. onDestroy releases the manager and drops the
 * activity.
 */
package com.torbedor.cartoonreader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.ad.idriver.IAdPosManager;
import com.torbedor.ad.proxy.AdProxy;
import com.torbedor.ad.util.AdUtil;
import com.torbedor.plugin.module.idriver.Callback;
import com.torbedor.plugin.module.proxy.ProxyFactory;
import com.torbedor.utils.LOG;

public class ChapterEndAdController {
    private Activity mActivity;
    private IAdPosManager mAdManager;

    public ChapterEndAdController(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns null when AdUtil reports the CHAPTEREND switch as off, so callers must null-check
     * the result.
     */
    public static IAdPosManager getChapterEndAdManager(Activity activity, Bundle bundle, Handler handler) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        return !AdUtil.isSwitchAd(adProxy, "CHAPTEREND") ? null : adProxy.getAdPosManager(activity, "CHAPTEREND", bundle, handler);
    }

    /**
     * Delegates with the activity passed in, not the stored one, and returns null when no manager
     * is held.
     */
    public View getAdView(Activity activity, Bundle bundle) {
        if (this.mAdManager != null) {
            return this.mAdManager.getAdView(activity, bundle);
        }
        return null;
    }

    public void initAdData(Bundle bundle, Handler handler) {
        this.mAdManager = getChapterEndAdManager(this.mActivity, bundle, handler);
    }


    public void loadChapterEndAd() {
        LOG.E("test---", "间隔超过30分钟---，开始请求广告");
        LOG.E("test---", "mChapterEndAdManager != null" + (this.mAdManager != null));
        // Both checks matter after onDestroy, because it nulls the manager and the activity.
        if (this.mAdManager != null && this.mActivity != null) {
            this.mAdManager.loadAd(this.mActivity, null);
        }
    }


    public void onDestroy() {
        if (this.mAdManager != null) {
            this.mAdManager.onDestroy();
            this.mAdManager = null;
        }
        this.mActivity = null;
    }


    public void showChapterEndAd() {
        if (this.mAdManager != null && this.mActivity != null) {
            this.mAdManager.onAdShow(this.mActivity, null);
        }
    }

    public void transactChapterEndAd(Bundle bundle, Callback callback) {
        if (this.mAdManager != null) {
            this.mAdManager.transact(bundle, callback);
        }
    }
}
