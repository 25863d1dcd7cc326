/*
 * Runs the paywall panel shown when a cartoon chapter is locked. It binds the panel's views from a
 * root view, loads the book cover and a shop web page, and drives a reward-ad flow through an ad
 * position manager. Every ad request is a Bundle keyed by "transact_command", and one shared
 * callback handles the replies. The expected order is setActivity (which creates the ad manager),
 * then initData, then preloadAd: the init reply decides whether an ad loads, and the ad-type reply
 * picks a download ad or a rewarded video. It also places chapter orders over HTTP, logging in
 * first if needed, and fetches batch chapter prices that feed the download-ad label and the ad
 * side.
 */
package com.torbedor.cartoonreader.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import com.torbedor.ad.idriver.IAdPosManager;
import com.torbedor.base.APP;
import com.torbedor.base.ActivityBase;
import com.torbedor.base.web.BaseWebView;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.bean.CartoonParserFee;
import com.torbedor.cartoonreader.dialog.DialogEventListener;
import com.torbedor.cartoonreader.download.CartoonPaint;
import com.torbedor.cartoonreader.fee.FeeManager;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.plugin.module.idriver.Callback;
import com.torbedor.ui.widget.ProgressTextView;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.Util;
import com.torbedor.utils.ViewUtil;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.ZYUrlParamUtil;
import com.torbedor.utils.glide.ZyImageLoader;
import com.torbedor.utils.glide.ZyImageLoaderListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * instance() lazily builds one shared object, but the constructor is public too, so callers can
 * also make their own instances; state lives in fields and is not reset between books except by
 * onDestroy and releaseAd.
 */
public class ChapterUnlockManager {
    private View payTip;
    private ImageView coverView;
    private View rootView;
    /**
     * Package-private book id, set by initData and read by URL building, event reports and ad
     * bundles; it is cast to int when passed to FeeManager.
     */
    long bookId;
    private long chapterId;
    private TextView rewardText;
    private FrameLayout videoLayout;
    private FrameLayout appLayout;
    private ProgressTextView progressText;
    private View actionBar;
    private LinearLayout bottomLayout;
    private View adView;
    private RelativeLayout adContainer;
    /**
     * Built lazily by getAdCallback and reused for every transact, so all ad replies reach the
     * same switch; onDestroy clears it, which also stops a running countdown's onFinish from
     * sending the reward.
     */
    private Callback adCallback;
    private IAdPosManager adPosManager;
    /**
     * Fifteen-second reward countdown created when the download helper starts counting down;
     * cancelled on destroy, on release, or when download progress arrives during the count.
     */
    private CountDownTimer rewardTimer;
    /**
     * Mirrors the activity lifecycle via onPause and onResume; while true, reward toasts are
     * queued and a finished countdown defers its reward instead of sending it.
     */
    private boolean activityPaused;
    /**
     * Set when the countdown finishes while paused; onResume sends the reward once, if the app is
     * installed by then, and clears it.
     */
    private boolean delayRewardChapters;
    /**
     * Chapter counts sent back in the init reply; both stay 0 until that reply arrives, so labels
     * built earlier show 0.
     */
    private int appSendChapterNum;
    private int videoSendChapterNum;
    /**
     * Ad type from the "command_response_ad" reply; it chooses the download or video layout and
     * gates the pending toast in onResume.
     */
    private int adType;
    AppCompatActivity activity;
    private FeeActionListener feeActionListener;
    /**
     * Price from the batch-price response, used in the download labels; it stays at its last value
     * if a request fails.
     */
    private int unlockPrice;
    /**
     * Holds the latest reward toast that arrived while paused; a newer one overwrites it, and
     * onResume shows it only for an installed download ad or a video ad.
     */
    private String pendingToast;
    /**
     * Download task state for the download ad; it is replaced each time showDownloadAd runs and
     * nulled on destroy or release, so every use is null-checked.
     */
    private RewardTaskState downloadHelper;

    /**
     * Guards requestOrder against overlapping requests; it is cleared on the main handler once the
     * request fails or returns.
     */
    private boolean orderInProgress;
    private List<CartoonPaint> cartoonChapters;
    /**
     * When true, a successful order or closeDialog also turns on auto-order for the book in
     * FeeManager.
     */
    boolean userAutoBuy;

    /**
     * volatile so that the double-checked locking in instance() never publishes a half-built
     * object to another thread.
     */
    private static volatile ChapterUnlockManager sInstance;

    public ChapterUnlockManager() {
    }

    /**
     * Receiver for the panel's charge, buy and close actions; it is stored by setFeeActionListener
     * and dropped in onDestroy.
     */
    public interface FeeActionListener {
        void onChargeClick();

        void onBuyClick();

        void onCloseClick();
    }

    /**
     * Builds the cover URL by appending the id and then "&p5=" with the LCD type, e.g. bookId 42
     * gives URL_COVER_DOWNLOAD + "42&p5=" + the type; id 0 gives an empty string with no suffix.
     */
    public static String getBookImageUrl(long bookId) {
        String url = "";
        if (bookId == 0) {
            url = "";
        } else {
            url = URL.URL_COVER_DOWNLOAD + bookId;
        }
        if (!TextUtils.isEmpty(url)) {
            url += "&p5=" + DeviceInfor.getLCDType();
        }
        return url;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static ChapterUnlockManager instance() {
        if (sInstance == null) {
            synchronized (ChapterUnlockManager.class) {
                if (sInstance == null) {
                    sInstance = new ChapterUnlockManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Passes no callback, so it only records auto-order when userAutoBuy is set and never triggers
     * addBookShelf.
     */
    public void closeDialog(int bookId) {
        applyAutoOrder(bookId, null);
    }

    public List<CartoonPaint> getCartoonChapters() {
        return cartoonChapters;
    }

    /**
     * Builds the manager once from the current activity; later calls keep the existing manager
     * even if the activity has changed, until onDestroy or releaseAd nulls it.
     */
    public void initAdManager() {
        if (adPosManager == null) {
            adPosManager = AdHelper.getUnlockChapterAdManager(activity);
        }
    }

    /**
     * Must run before any ad reply is handled, because the show and label methods use the views
     * bound here. showCover gets the id from the parameter, not the field.
     */
    public void initData(CartoonParserFee cartoonParserFee, View rootView) {
        this.rootView = rootView;
        rewardText = rootView.findViewById(R.id.fee_button_ad_task_tv);
        videoLayout = rootView.findViewById(R.id.fee_button_ad_task_fl);
        actionBar = rootView.findViewById(R.id.fee_button_ad_task_container);
        appLayout = rootView.findViewById(R.id.fee_button_app_task_fl);
        progressText = rootView.findViewById(R.id.fee_button_app_task_tv);
        bottomLayout = rootView.findViewById(R.id.fee_button_container_ll);
        payTip = rootView.findViewById(R.id.pfil_video_ad_tip_root);
        adContainer = rootView.findViewById(R.id.pfil_ad_container);

        coverView = rootView.findViewById(R.id.iv_cover);
        coverView.setAlpha(0.85f);
        showCover(cartoonParserFee.mBookId);

        this.bookId = cartoonParserFee.mBookId;
        this.chapterId = cartoonParserFee.mChapterId;

        // buildShopUrl reads the bookId and chapterId fields, so it has to come after the two
        // assignments above or the URL would carry stale ids.
        String url = buildShopUrl();
        BaseWebView webView = rootView.findViewById(R.id.fl_web);
        webView.loadUrl(url);
        // The page can call into this manager through the object exposed under the name
        // "TorbeDorJS", which is also given the web view and the fee data.
        webView.addJavascriptInterface(new FeeJsInterface(this, webView, cartoonParserFee), "TorbeDorJS");
    }

    public boolean isActivityPause() {
        return activityPaused;
    }

    public boolean isDelayRewardChapters() {
        return delayRewardChapters;
    }

    public boolean isUserAutoBuy() {
        return userAutoBuy;
    }

    /**
     * Cancelling the timer here keeps onFinish from firing after teardown; nulling the activity
     * and callback also fails the guard onFinish checks before sending a reward.
     */
    public void onDestroy() {
        activity = null;
        feeActionListener = null;
        adCallback = null;
        if (adPosManager != null) {
            adPosManager.onDestroy();
            adPosManager = null;
        }
        if (rewardTimer != null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
        downloadHelper = null;
        setDelayRewardChapters(false);
    }

    /**
     * Tells the ad side to pause, then raises the paused flag that toasts and the countdown check.
     */
    public void onPause() {
        if (adPosManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_ad_pause");
            adPosManager.transact(bundle, null);
        }
        setActivityPause(true);
    }

    /**
     * Resumes the ad side first, then runs the download checks while activityPaused is still true,
     * and clears it only just before the deferred reward may be sent.
     */
    public void onResume() {
        sendAdResume();

        // Downloaded but not yet installed means the user probably left for the installer; the
        // delayed runnable checks all three conditions again after 800 ms, so no toast appears if
        // the install finished or the user paused again.
        if (isAppDownloaded() && !RewardTaskState.showQuick() && activity != null && APP.getCurrHandler() != null) {
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !isActivityPause() && isAppDownloaded()) {
                        ToastUtil.showShort("安装未完成，奖励暂未发放 !");
                    }
                }
            }, 800);
        }
        if (!TextUtils.isEmpty(pendingToast) && (isAppInstalledAndFree() || isVideoAdType()) && !RewardTaskState.showQuick()) {
            ToastUtil.showShort(pendingToast);
            pendingToast = null;
        }

        // Records the resume time on the download helper, only for download ads.
        if (downloadHelper != null && adType == AdHelper.AD_TYPE_DOWNLOAD) {
            downloadHelper.setResumeTimeTmp(System.currentTimeMillis());
        }
        setActivityPause(false);
        // Sends the reward that onFinish deferred while paused, but only if the app is installed
        // by now, and clears the flag so that it is sent once.
        if (isDelayRewardChapters() && downloadHelper != null && downloadHelper.isAPPInstalled()) {
            setDelayRewardChapters(false);
            sendRewardChapters();
        }
    }

    /**
     * Unlike loadRewardAd, this sends "param_preload_only" as true and takes its ids as strings,
     * not from the fields.
     */
    public void preLoadAd(String bookId, String chapterId) {
        if (adPosManager != null) {
            LOG.D("章节解锁", "》》》》》》》》》》》》 预加载广告 《《《《《《《《《《《《 ");

            Bundle bndInit = new Bundle();
            bndInit.putString("param_book_id", bookId);
            bndInit.putString("param_chapter_id", chapterId);
            bndInit.putBoolean("param_preload_only", true);
            adPosManager.loadAd(activity, bndInit);
        }
    }

    /*预加载广告*/
    public void preloadAd() {
        if (activity != null) {
            sendInitAdData();
        }
    }

    /**
     * Must be called before initData and preloadAd, because it is what creates the ad manager they
     * use.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
        initAdManager();
    }

    public void setFeeActionListener(FeeActionListener feeActionListener) {
        this.feeActionListener = feeActionListener;
    }

    public void setActivityPause(boolean activityPaused) {
        this.activityPaused = activityPaused;
    }

    public void setCartoonChapters(List<CartoonPaint> cartoonChapters) {
        this.cartoonChapters = cartoonChapters;
    }

    public void setDelayRewardChapters(boolean delayRewardChapters) {
        this.delayRewardChapters = delayRewardChapters;
    }

    /**
     * A failed load is ignored, so the cover keeps whatever it showed before; the image is
     * requested at the full display size.
     */
    public void showCover(long bookId) {
        String imageUrl = getBookImageUrl(bookId);
        ZyImageLoader.getInstance().get(imageUrl, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                coverView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception error, String url, Drawable errorDrawable) {
            }
        }, DeviceInfor.DisplayWidth(), DeviceInfor.DisplayHeight());
    }

    /**
     * Only an ActivityCartoon has the alert controller; events 12 and 13 release the ad manager,
     * event 1 and any other value do nothing.
     */
    public void showRetryDialog() {
        if (activity instanceof ActivityCartoon) {
            ((ActivityCartoon) activity).getAlertDialogController().setListenerResult(new DialogEventListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    switch (what) {
                        case 1:
                            break;

                        case 12:
                        case 13:
                            releaseAd();
                            break;
                    }
                }
            });
            ((ActivityCartoon) activity).getAlertDialogController().showDialog(activity, APP.getString(R.string.cartoon_tips), APP.getString(R.string.retry_to_download_task), APP.getString(R.string.btn_cancel), APP.getString(R.string.tip_retry), true, true);
        }
    }

    /**
     * If not logged in, it logs in from the top activity; on success it calls refreshOrder instead
     * of ordering, so the caller must call again to buy, while cancel and error both report
     * failure.
     */
    public void tryToOrder(final AutoOrderCallback callback, final int chapterId, final String bookId) {
        if (ZYLoginUtil.isLogin()) {
            requestOrder(callback, chapterId, bookId);
        } else {
            ZYLoginUtil.login(ActivityStack.getInstance().getTopActivity(), new ZYAuthorListener() {
                @Override
                public void onCancel(ZYPlatformMedia zyPlatformMedia) {
                    callback.autoOrderFailed();
                }

                @Override
                public void onError(ZYPlatformMedia zyPlatformMedia, int i, Throwable throwable) {
                    callback.autoOrderFailed();
                }

                @Override
                public void onStart(ZYPlatformMedia zyPlatformMedia) {
                }

                @Override
                public void onSucceed(ZYPlatformMedia zyPlatformMedia, int i, ZYUserInfo zyUserInfo) {
                    callback.refreshOrder();
                }
            });
        }
    }

    /**
     * Removes the ad view from any old parent first, because a view that still has a parent cannot
     * be added to another container.
     */
    private void showDownloadAd() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        ViewUtil.showView(bottomLayout);
        ViewUtil.goneView(payTip);
        // A fresh helper per shown ad resets the download progress; its listener starts the reward
        // countdown.
        downloadHelper = new RewardTaskState();
        downloadHelper.setUnlockChapterDownloadAdListener(createDownloadListener());

        refreshAdState(adType, bookId, chapterId, true);

        // Assumes adPosManager is non-null, which holds because this runs only from an ad reply;
        // the view goes in at index 0, so it sits beneath the other children of the container.
        adView = adPosManager.getAdView(activity, null);
        if (adView != null && adView.getParent() == null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL); //居中显示
            lp.topMargin = Util.dipToPixel2(12);
            lp.rightMargin = Util.dipToPixel2(25);
            lp.leftMargin = Util.dipToPixel2(25);
            adContainer.addView(adView, 0, lp);
        }
        sendExposeAd();
        ReadEventReporter.reportUnlockChapterExposeEvent("2098", "下载广告", String.valueOf(bookId), String.valueOf(chapterId));

        // Colours are ARGB: 0xA6FFFFFF is white at alpha 0xA6 (166 of 255, about 65 %) and
        // 0xFFFE8312 is an opaque orange.
        progressText.setBgColor(0xA6FFFFFF);
        progressText.setProgressColor(0xFFFE8312);
        progressText.setProgressTextColor(Color.WHITE);
        progressText.setRadius(CommonUtil.dipToPixel2(20));
        progressText.setInstallShowFullStyle(true);

        progressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rapid repeat taps are dropped, and a net type of -1 is treated as offline, which
                // shows a toast and sends no click.
                if (Util.inQuickClick()) {
                    return;
                }
                if (NetWorkUtil.getNetType() == -1) {
                    ToastUtil.showShort("网络不可用，请稍后再试!");
                    return;
                }
                sendClickAd();
            }
        });
    }

    /**
     * Shows payTip as well as the bottom row, unlike the download ad, which hides it.
     */
    private void showRewardVideo() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        ViewUtil.showView(bottomLayout, payTip);

        if (rewardText != null) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_reward_video);
            drawable.setBounds(0, 1, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            rewardText.setCompoundDrawables(drawable, null, null, null);
            rewardText.setCompoundDrawablePadding(12);
            // The label uses videoSendChapterNum from the init reply, e.g. 3 gives "看视频白看3话".
            rewardText.setText("看视频白看" + videoSendChapterNum + "话");
        }

        // refreshText is false, so the price request that follows does not overwrite this video
        // label.
        refreshAdState(adType, bookId, chapterId, false);
        ReadEventReporter.reportUnlockChapterExposeEvent("2099", "激励视频", String.valueOf(bookId), String.valueOf(chapterId));
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Util.inQuickClick()) {
                    return;
                }
                if (NetWorkUtil.getNetType() == -1) {
                    ToastUtil.showShort("网络不可用，请稍后再试!");
                    return;
                }
                sendClickAd();
                ReadEventReporter.reportUnlockChapterClickButton("2096", "激励视频", isUserAutoBuy(), String.valueOf(bookId), String.valueOf(chapterId));
            }
        });
    }

    private boolean isAppDownloaded() {
        return downloadHelper != null && downloadHelper.isAppDownloaded();
    }

    private boolean isAppDownloading() {
        return downloadHelper != null && downloadHelper.isAppDownloading();
    }

    private boolean isAppInstalledAndFree() {
        return downloadHelper != null && downloadHelper.isAppInstalled() && adType == AdHelper.AD_TYPE_DOWNLOAD;
    }

    private boolean isVideoAdType() {
        return adType == AdHelper.AD_TYPE_VIDEO;
    }

    /**
     * With a manager it requests a real load (preload flag false) for the current ids; without one
     * it just hides the reward text.
     */
    private void loadRewardAd() {
        if (adPosManager != null) {
            Bundle bndInit = new Bundle();
            bndInit.putString("param_book_id", String.valueOf(bookId));
            bndInit.putString("param_chapter_id", String.valueOf(chapterId));
            bndInit.putBoolean("param_preload_only", false);
            adPosManager.loadAd(activity, bndInit);
        } else {
            if (rewardText != null) {
                rewardText.setVisibility(View.GONE);
            }
        }
    }

    private void sendClickAd() {
        if (adPosManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_click_ad");
            transactToAd(bundle);
        }
    }

    private void sendExposeAd() {
        if (adPosManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_expose_ad");
            // Sends whether the book is already on auto-order, using the id narrowed to int.
            bundle.putBoolean("param_is_audio_buy", FeeManager.isAutoOrderStatus((int) bookId));
            transactToAd(bundle);
        }
    }

    private void sendAdResume() {
        if (adPosManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_ad_resume");
            adPosManager.transact(bundle, null);
        }
    }

    /**
     * Has no manager check of its own; transactToAd drops the bundle when the manager is null.
     */
    private void sendRewardChapters() {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_reward_chapters");
        bundle.putString("param_book_id", String.valueOf(bookId));
        bundle.putString("param_chapter_id", String.valueOf(chapterId));
        transactToAd(bundle);
    }

    /**
     * Cancels only while the helper is still in its countdown stage.
     */
    private void cancelRewardTimer() {
        if (rewardTimer != null && downloadHelper.isCountDown()) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
    }

    /**
     * 2 shows the ad row and 1 hides it; any other value leaves the visibility unchanged.
     */
    private void applyTaskState(int state) {
        if (state == 2) {
            setBottomVisibility(View.VISIBLE);
        } else if (state == 1) {
            setBottomVisibility(View.GONE);
        }
    }

    private RewardTaskState.RewardCountDownListener createDownloadListener() {
        return new RewardTaskState.RewardCountDownListener() {
            @Override
            public void onBeginRewardCountDown() {
                // 15 s total with 1 s ticks, so the label counts down from 15 and the bar fills
                // over the same span.
                rewardTimer = new CountDownTimer(15 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds up so the label never shows 0 before onFinish, e.g. 9,500 ms left
                        // gives ceil(9.5) = 10, so the text reads 10s and progress is (15 − 10) /
                        // 15 ≈ 0.33; skipped while downloading so download text wins.
                        int remainSeconds = (int) Math.ceil((millisUntilFinished) / 1000.0f);

                        if (progressText != null && !isAppDownloading()) {
                            progressText.setText("领奖倒计时" + remainSeconds + "s");
                            progressText.setProgress((15 - remainSeconds) / 15.0f);
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Needs a live activity, callback and manager; if paused it only sets the
                        // deferred flag, otherwise it sends the reward while the helper is still
                        // counting down.
                        if (activity != null && adCallback != null && adPosManager != null) {
                            if (isActivityPause()) {
                                setDelayRewardChapters(true);
                            } else {
                                if (downloadHelper != null && downloadHelper.isCountDown()) {
                                    sendRewardChapters();
                                }
                            }
                        }
                        // The helper moves to stage 5 whether or not the reward was sent or
                        // deferred.
                        if (downloadHelper != null) {
                            downloadHelper.setProcess(5);
                        }
                    }
                };
                rewardTimer.start();
            }
        };
    }

    /**
     * Shows the preparing text only from the idle stage, records the click time, and raises the
     * stage to 1 only from 0 or 1, so a later stage such as 2 or 4 is never lowered.
     */
    private void showPreparing() {
        if (downloadHelper == null) {
            return;
        }
        if (downloadHelper.isIdleStatus()) {
            if (progressText != null) {
                progressText.setText("准备中...");
            }

        }
        downloadHelper.setStartClickTimeTmp(System.currentTimeMillis());

        if (downloadHelper.getProcess() <= 1) {
            downloadHelper.setProcess(1);
        }
    }

    /**
     * With no manager it reports hit result 3 and hides the ad row, because no reply will ever
     * come.
     */
    private void sendInitAdData() {
        if (adPosManager == null) {
            ReadEventReporter.reportUnlockChapterHitResult(3, String.valueOf(bookId), String.valueOf(chapterId));
            setBottomVisibility(View.GONE);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_init_ad_data");
        bundle.putString("param_book_id", String.valueOf(bookId));
        bundle.putString("param_chapter_id", String.valueOf(chapterId));
        // A null or empty chapter list is sent as a count of 0.
        bundle.putInt("param_chapter_count", cartoonChapters == null || cartoonChapters.isEmpty() ? 0 : cartoonChapters.size());
        bundle.putBoolean("param_fee_dialog_open", true);
        transactToAd(bundle);
    }

    /**
     * Drops the ad manager, the download helper and the countdown; ads stay disabled until
     * setActivity builds a new manager.
     */
    private void releaseAd() {
        if (adPosManager != null) {
            adPosManager.onDestroy();
            adPosManager = null;
        }
        downloadHelper = null;
        if (rewardTimer != null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
    }

    /**
     * Replies may arrive more than once, so each branch only updates fields and views from the
     * bundle it gets.
     */
    private Callback getAdCallback() {
        if (adCallback == null) {
            adCallback = new Callback() {
                @Override
                public void onReply(Bundle extras, Object... objects) {
                    if (extras == null) return;
                    String command = extras.getString("transact_command");
                    if (TextUtils.isEmpty(command)) return;

                    switch (command) {
                        case "command_init_ad_data":
                            // The two chapter counts are stored before branching, so labels built
                            // after loadRewardAd's response see them.
                            boolean hasTask = extras.getBoolean("param_has_task_count", false);
                            appSendChapterNum = extras.getInt("param_app_send_chapter_num", 0);
                            videoSendChapterNum = extras.getInt("param_video_send_chapter_num", 0);
                            if (hasTask) {
                                applyTaskState(2);

                                ReadEventReporter.reportUnlockChapterHitResult(6, String.valueOf(bookId), String.valueOf(chapterId));
                                loadRewardAd();
                            } else {
                                ReadEventReporter.reportUnlockChapterHitResult(4, String.valueOf(bookId), String.valueOf(chapterId));
                                applyTaskState(1);
                            }
                            break;
                        case "command_response_ad":
                            // A type matching none of the three constants leaves the layout
                            // unchanged.
                            adType = extras.getInt("param_ad_type");
                            if (adType == AdHelper.AD_TYPE_DOWNLOAD) {
                                showDownloadAd();
                            } else if (adType == AdHelper.AD_TYPE_VIDEO) {
                                showRewardVideo();
                            } else if (adType == AdHelper.AD_TYPE_INVALID) {
                                ViewUtil.goneView(bottomLayout);
                                if (rewardText != null) {
                                    rewardText.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case "command_app_download_update":
                            int downloadState = extras.getInt("param_app_download_update");
                            handleDownloadUpdate(downloadState);
                            break;
                        case "command_app_download_progress":
                            int rate = extras.getInt("param_app_download_progress");
                            if (progressText != null) {
                                // Only positive rates are applied, and they stop any running
                                // countdown. E.g. rate 37 gives progress 0.37, the text "下载37%"
                                // and stage 2; at 100 the stage becomes 4 and the text is replaced
                                // by the waiting-to-install message.
                                if (rate > 0) {
                                    cancelRewardTimer();
                                    progressText.setProgress(rate * 0.01f);
                                    progressText.setText(String.format("下载%d%%", rate));
                                    if (downloadHelper != null) {
                                        downloadHelper.setProcess(2);
                                    }

                                    if (rate == 100 && downloadHelper != null) {
                                        downloadHelper.setProcess(4);
                                        progressText.setText("等待安装....");
                                    }

                                }
                            }
                            break;
                        case "command_click_ad_view_update_button":
                            showPreparing();

                            ReadEventReporter.reportUnlockChapterClickButton("2095", "下载广告", isUserAutoBuy(), String.valueOf(bookId), String.valueOf(chapterId));
                            break;
                        case "command_show_loading":
                            // The loader is shown only on a live ActivityBase, and the reward text
                            // stays unclickable until "command_hide_loading" arrives.
                            if (activity instanceof ActivityBase && !activity.isFinishing() && !activity.isDestroyed()) {
                                ((ActivityBase) activity).showLoading();
                            }
                            if (rewardText != null) {
                                rewardText.setClickable(false);
                            }
                            break;
                        case "command_hide_loading":
                            if (activity instanceof ActivityBase) {
                                ((ActivityBase) activity).hideLoading();
                            }
                            if (rewardText != null) {
                                rewardText.setClickable(true);
                            }
                            break;
                        case "command_reward_result_toast":
                            String success = extras.getString("param_reward_result_toast");
                            // While paused the toast is kept in pendingToast for onResume instead
                            // of being shown off-screen.
                            if (!TextUtils.isEmpty(success)) {
                                if (!isActivityPause()) {
                                    ToastUtil.showShort(success);
                                } else {
                                    pendingToast = success;
                                }
                            }
                            break;
                    }
                }
            };
        }
        return adCallback;
    }


    public void dismissDialog() {

    }

    /**
     * Appends the ids as extra query pairs, e.g. bookId 42 and chapterId 7 add
     * "&book_id=42&chapter_id=7".
     */
    final String buildShopUrl() {
        String url = URL.appendURLParam(ZYPlatformUtil.getShopUrl());
        url = url + "&book_id=" + bookId + "&chapter_id=" + chapterId;

        LOG.E("http", url);

        return url;
    }

    /**
     * A second call while a request is pending returns at once without calling the callback.
     */
    private void requestOrder(final AutoOrderCallback callback, final int chapterId, final String bookId) {
        if (orderInProgress) {
            return;
        }
        orderInProgress = true;
        StringBuffer strBuf = new StringBuffer();
        // The query gets the book, chapter, user and signature parameters from buildOrderParams.
        strBuf.append(URL.appendURLParam(URL.URL_BASE_PHP + "/trade/cartoon/order/buy"));
        String url = ZYUrlParamUtil.appendUrlQuery(strBuf.toString(), buildOrderParams(bookId, chapterId));
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                switch (eventType) {
                    case 0: {
                        CommonUtil.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                orderInProgress = false;
                                if (callback != null) {
                                    callback.autoOrderFailed();
                                }
                            }
                        });
                        break;
                    }
                    case 5: {
                        CommonUtil.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                orderInProgress = false;
                                String json = String.valueOf(data);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int result = jsonObject.optInt("code");
                                    String msg = jsonObject.optString("msg");
                                    // Code 0 means the purchase went through: auto-order is
                                    // applied before autoOrderSuccess gets the raw JSON; a bookId
                                    // that is not numeric throws, and the catch below reports
                                    // failure.
                                    if (result == 0) {
                                        final int bookIdInt = Integer.parseInt(bookId);
                                        applyAutoOrder(bookIdInt, callback);
                                        if (callback != null) {
                                            callback.autoOrderSuccess(json);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.autoOrderFailed();
                                        }
                                        // Any other code reports failure and toasts the server
                                        // message.
                                        ToastUtil.showShort(msg);
                                    }
                                } catch (Exception e) {
                                    LOG.e(e);
                                    if (callback != null) {
                                        callback.autoOrderFailed();
                                    }
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });

        ch.getUrlString(url);
    }

    /**
     * The fallback text is built up front from unlockPrice and appSendChapterNum, e.g. 50 and 3
     * give "安装应用送你50代金券,白看3话".
     */
    private void handleDownloadUpdate(int downloadState) {
        String failReason = "安装应用送你" + unlockPrice + "代金券," + "白看" + appSendChapterNum + "话";
        switch (downloadState) {
            // Installed moves the helper to stage 5 and returns with no text change.
            case AdHelper.DOWNLOAD_STATUS_INSTALLED:
                if (downloadHelper != null) {
                    downloadHelper.setProcess(5);
                }
                return;
            case AdHelper.DOWNLOAD_STATUS_PAUSE:
            case AdHelper.DOWNLOAD_STATUS_FAIL:
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressText != null) {
                            progressText.setText(failReason);
                        }
                    }
                });
                // Pause and failure both restore the fallback text, but only failure toasts and
                // marks the helper as failed.
                if (downloadState == AdHelper.DOWNLOAD_STATUS_FAIL) {
                    ToastUtil.showShort("下载未完成，奖励暂未发放 !");
                    setDownloadFailed(true);
                }
                break;
            case AdHelper.DOWNLOAD_STATUS_DOWNLOADED:
                if (progressText != null) {
                    progressText.setText("等待安装...");
                }
                if (downloadHelper != null) {
                    downloadHelper.setProcess(4);
                }
                // A finished download clears any earlier failure mark so the reward check can
                // proceed.
                setDownloadFailed(false);
                break;
        }

    }


    /**
     * Does nothing unless userAutoBuy is set; then it records auto-order for the book, refreshes
     * FeeManager's current book and, if a callback was given, asks it to add the book to the
     * shelf.
     */
    private void applyAutoOrder(int bookId, AutoOrderCallback callback) {
        if (userAutoBuy) {
            FeeManager.getInstance().setAutoOrderBookID(bookId, true);
            FeeManager.getInstance().updateCurrAutoOrderBook();
            if (callback != null) {
                callback.addBookShelf();
            }
        }
    }

    /**
     * The signature is added last, after book, chapter and user are in the map.
     */
    private Map<String, String> buildOrderParams(String bookId, int chapterId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("book_id", bookId);
        params.put("chapter_id", String.valueOf(chapterId));
        params.put("usr", ZYLoginUtil.getUserName());
        ZYUrlParamUtil.addSignParam(params);

        return params;
    }

    /**
     * Download ads show the app layout and price appSendChapterNum chapters; every other type
     * shows the video layout and uses videoSendChapterNum.
     */
    private void refreshAdState(int type, long bookId, long chapterId, boolean refreshText) {
        int chapterNum;
        if (type == AdHelper.AD_TYPE_DOWNLOAD) {
            chapterNum = appSendChapterNum;
            if (appLayout != null) {
                appLayout.setVisibility(View.VISIBLE);
            }
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }
        } else {
            chapterNum = videoSendChapterNum;
            if (appLayout != null) {
                appLayout.setVisibility(View.GONE);
            }
            if (videoLayout != null) {
                videoLayout.setVisibility(View.VISIBLE);
            }
        }
        fetchChapterPrice(type, String.valueOf(bookId), String.valueOf(chapterId), chapterNum, refreshText);
    }

    /**
     * Both rows are null-checked because this can run from sendInitAdData before initData has
     * bound the views.
     */
    private void setBottomVisibility(int visibility) {
        if (actionBar != null) {
            actionBar.setVisibility(visibility);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visibility);
        }
    }


    /**
     * Every reply goes to the one shared callback, and bundles are dropped silently when the
     * manager is gone.
     */
    private void transactToAd(Bundle bundle) {
        if (bundle != null && adPosManager != null) {
            adPosManager.transact(bundle, getAdCallback());
        }
    }

    private void setDownloadFailed(boolean downloadFailed) {
        if (downloadHelper != null) {
            downloadHelper.setDownloadFail(downloadFailed);
        }
    }

    /**
     * Asks for the price of num chapters starting at chapterId, e.g. chapter 7 and num 3 send
     * start=7 and size=3.
     */
    private void fetchChapterPrice(final int type, final String bookId, String chapterId, int num, final boolean showPrice) {
        StringBuffer url = new StringBuffer();
        url.append(URL.appendURLParam(URL.URL_BASE_PHP + "/bookstore/cartoon/chapter/batch/price"));

        Map<String, String> params = new HashMap<>();

        params.put("usr", ZYLoginUtil.getUserName());
        params.put("book_id", bookId);
        params.put("start", String.valueOf(chapterId));
        params.put("size", String.valueOf(num));

        ZYUrlParamUtil.addSignParam(params);

        String query = ZYUrlParamUtil.appendUrlQuery(url.toString(), params);

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                switch (eventType) {
                    // On failure (event 0) the label falls back to the price-free text, and the ad
                    // side is told the price is "0", on the main handler like the success branch.
                    case 0: {
                        CommonUtil.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressText != null && showPrice) {
                                    if (type == AdHelper.AD_TYPE_DOWNLOAD && downloadHelper != null && !downloadHelper.isAppDownloading()) {
                                        String priceString = "安装应用白看" + appSendChapterNum + "话";
                                        progressText.setText(priceString);
                                    }
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("transact_command", "command_ad_chapter_price");
                                bundle.putString("param_get_chapter_price", "0");

                                transactToAd(bundle);
                            }
                        });
                        break;
                    }
                    case 5: {
                        CommonUtil.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Also clears the order guard, though only requestOrder sets it.
                                orderInProgress = false;
                                String json = String.valueOf(data);

                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int code = jsonObject.optInt("code");
                                    // A non-zero code changes nothing and sends no price to the ad
                                    // side; parse errors are swallowed the same way.
                                    if (code == 0) {
                                        JSONObject object = jsonObject.getJSONObject("body");
                                        unlockPrice = object.getInt("price");

                                        if (progressText != null && showPrice) {
                                            if (downloadHelper != null && !downloadHelper.isAppDownloading()) {
                                                String priceString = "";
                                                // For non-download types priceString stays empty, so
                                                // when showPrice is set the label is cleared.
                                                if (type == AdHelper.AD_TYPE_DOWNLOAD) {
                                                    priceString = "安装应用送" + unlockPrice + "漫豆,白看" + appSendChapterNum + "话";
                                                }
                                                progressText.setText(priceString);
                                            }
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("transact_command", "command_ad_chapter_price");
                                        // Sends the price as a decimal string, e.g. 50 becomes
                                        // "50".
                                        bundle.putString("param_get_chapter_price", "" + unlockPrice);

                                        transactToAd(bundle);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });
        ch.getUrlString(query);
    }

    /**
     * Results of tryToOrder and requestOrder; refreshOrder follows a login that succeeded and
     * addBookShelf follows a successful auto-order.
     */
    public interface AutoOrderCallback {
        void autoOrderSuccess(String autoOrderParams);

        void autoOrderFailed();

        void refreshOrder();

        void addBookShelf();
    }
}
