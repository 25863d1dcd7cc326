/*
 * Displays a cartoon book one chapter after another, either page by page in a CartoonViewPager or
 * as a continuous CartoonListView, and keeps the reading position, shelf state and progress in the
 * CartoonBookSession held in reader. Chapters are requested through openPaint, and the results
 * come back as Handler messages to handleMessage: chapter heads go to onHeadLoaded and page
 * bitmaps go to onPageDownloaded. When no pages are loaded yet, onHeadLoaded picks the read mode;
 * for later heads it prepends or appends the pages and repositions through notifyPosition. Scroll
 * and page listeners move the read position and open the neighbouring chapter when an edge of the
 * loaded data is shown, until onFirstPageReached or onLastPageReached sets the flags that stop
 * this. A menu window built on each opening handles chapter jumps, seeking, night mode, brightness
 * and mode switches, while lifecycle methods save progress, report reading time and manage
 * receivers.
 */
package com.torbedor.cartoonreader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.base.APP;
import com.torbedor.base.web.H5Activity;
import com.torbedor.cartoonreader.ChapterEndAdController;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.bean.CartoonParserFee;
import com.torbedor.cartoonreader.bean.MenuItem;
import com.torbedor.cartoonreader.config.ReadConfig;
import com.torbedor.cartoonreader.config.ReadConfigFacade;
import com.torbedor.cartoonreader.config.ReadConfigHolder;
import com.torbedor.cartoonreader.dialog.CustomAlertDialog;
import com.torbedor.cartoonreader.dialog.DialogEventListener;
import com.torbedor.cartoonreader.download.CartoonDownloadResult;
import com.torbedor.cartoonreader.download.CartoonHeadResult;
import com.torbedor.cartoonreader.download.CartoonPaint;
import com.torbedor.cartoonreader.download.DownloadHeadManager;
import com.torbedor.cartoonreader.fee.FeeManager;
import com.torbedor.cartoonreader.listener.AdListener;
import com.torbedor.cartoonreader.pushbook.InsertHelper;
import com.torbedor.cartoonreader.pushbook.PushBookController;
import com.torbedor.cartoonreader.pushbook.PushBookViewFactory;
import com.torbedor.cartoonreader.pushbook.SuccessCallback;
import com.torbedor.cartoonreader.reader.CartoonBookSession;
import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.reader.CartoonPaintHead.CartoonPage;
import com.torbedor.cartoonreader.ui.adapter.AdapterDataControler;
import com.torbedor.cartoonreader.ui.adapter.CartoonListAdapter;
import com.torbedor.cartoonreader.ui.adapter.CartoonPagerAdaper;
import com.torbedor.cartoonreader.ui.window.IMenu;
import com.torbedor.cartoonreader.ui.window.IWindowMenu;
import com.torbedor.cartoonreader.ui.window.ListenerBrightAndFlip;
import com.torbedor.cartoonreader.ui.window.ListenerMenuBar;
import com.torbedor.cartoonreader.ui.window.WindowCartoonRead;
import com.torbedor.cartoonreader.ui.window.WindowUtil;
import com.torbedor.cartoonreader.util.AutoBookStatus;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.CartoonUtils;
import com.torbedor.cartoonreader.util.ChapterUnlockManager;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.cartoonreader.util.DisplayCutoutUtil;
import com.torbedor.cartoonreader.util.EmuiUtils;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.cartoonreader.util.HwDisplayRegionExUtil;
import com.torbedor.cartoonreader.util.ReadEventReporter;
import com.torbedor.cartoonreader.util.ReadProgressUtil;
import com.torbedor.cartoonreader.util.SystemBarUtil;
import com.torbedor.cartoonreader.view.CartoonInfoView;
import com.torbedor.cartoonreader.view.CartoonListView;
import com.torbedor.cartoonreader.view.CartoonPageView;
import com.torbedor.cartoonreader.view.CartoonViewPager;
import com.torbedor.cartoonreader.view.OverScrollListener;
import com.torbedor.cartoonreader.view.night.NightShadowFrameLayout;
import com.torbedor.cartoonreader.view.seekbar.OnChangeSeekListener;
import com.torbedor.datadispense.bean.BookInfoBean;
import com.torbedor.datadispense.read.ReadPluginUtils;
import com.torbedor.ireadercartoon.plugin.PluginRely;
import com.torbedor.ireadercartoon.tortazo.BKManager;
import com.torbedor.ireadercartoon.tortazo.TortaZoManager;
import com.torbedor.login.fee.ZYPayListener;
import com.torbedor.login.fee.ZYPayUtil;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.network.URL;
import com.torbedor.plugin.module.idriver.Callback;
import com.torbedor.ui.window.ListenerWindowStatus;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.LOG;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.PATH;
import com.torbedor.utils.STR;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.Util;
import com.torbedor.utils.dao.catooon.CartoonDBAdapter;
import com.torbedor.utils.dao.catooon.CartoonOpenType;
import com.torbedor.utils.db.SPHelper;
import com.torbedor.utils.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements AdListener so the adapters can ask this activity for ad views through getAdView and
 * report exposure and chapter ends through onAdExpose and onChapterEnd.
 */
public class ActivityCartoon extends ActivityCartoonBase implements AdListener {

    /**
     * 启动时间
     */
    public static long START_TIME = 0;
    /**
     * Chapter names for which tryToInsertPushBook inserts no push-book page. The set is static and
     * is filled once, by the static block below.
     */
    private static final Set<String> previewChapterNames = new HashSet<>();

    static {
        previewChapterNames.add("\u9884\u7ae0");   // 预章
        previewChapterNames.add("\u9884\u544a");   // 预告
    }
    
    /**
     * Becomes true through the reward broadcast, the menu's add-to-shelf item, an order callback
     * or a session that reports the book as added. Once it is true, shouldAskAddToShelf returns
     * false and finish exits without the shelf dialog.
     */
    private boolean addedToShelf;
    /**
     * The open book session. openCartoon replaces it when a different book id arrives. Many
     * handlers dereference it without a null check, so they rely on initFromExtras having created
     * it first.
     */
    private CartoonBookSession reader;
    /**
     * Rebuilt by toggleMenu on every opening and set back to null by the window's onClosed
     * listener, which is why every use is guarded by a null check.
     */
    private WindowCartoonRead readWindow;
    /**
     * Set from FeeManager when message 600 arrives. executeBuy reads its ids without a check,
     * while pay, refreshCurrentPage and updateChapterInfo do nothing with it or fall back when it
     * is null.
     */
    private CartoonParserFee parserFee;
    /**
     * Obtained again by setupFullScreen on each resume in which no menu is showing, and passed to
     * SystemBarUtil whenever the bars are switched on or off.
     */
    private SystemBarTintManager systemBarManager;

    /**
     * Length in milliseconds of the last visible session. onPause computes it just before
     * reporting it.
     */
    private long readDuration;
    /**
     * Start time of the current visible session, where 0 means none is running. onResume sets it
     * only when it is 0, and onPause reports the session and resets it to 0, so one session is
     * reported once.
     */
    private long openTimeMillis;
    /**
     * Reference time for the first-picture durations. It is set at the end of onCreate and again
     * in onNewIntent.
     */
    private long activityStartTime;

    /**
     * Label shown in the info bar. updateNetworkTypeInfo blanks it when it is empty or when
     * privacy has not been agreed.
     */
    private String networkType;
    private boolean privacyAgreed;

    private CartoonInfoView infoView;
    public CartoonPageView mIVRefresh;
    private CartoonListView listView;
    private CartoonViewPager viewPager;
    private CartoonListAdapter listAdapter;
    private CartoonPagerAdaper pagerAdapter;

    /**
     * Loaded chapter heads keyed by chapter id. onHeadLoaded fills it, the menu's Pre and Next
     * buttons check it to choose between jumping to a cached chapter and loading one, and
     * resetAdapters clears it for a new book.
     */
    private SparseArray<CartoonPaintHead> paintHeadCache;

    /**
     * A fresh receiver is created and registered in each onResume and unregistered in onPause, so
     * it only updates the clock and battery while the reader is in the foreground.
     */
    private BroadcastReceiver timeBatteryReceiver;
    private NightShadowFrameLayout nightShadowLayout;
    private ReadConfigFacade brightnessConfig;
    private boolean nightMode;
    /**
     * isSeeking and isMenuNavigating are set by the menu's seek bar and its chapter buttons and
     * cleared when the menu closes. While either is set, the scroll and page listeners skip
     * loading adjacent chapters.
     */
    private boolean isSeeking;
    private boolean isMenuNavigating;
    /**
     * The edge flags are set once the reader reports that there is no chapter beyond the loaded
     * data. From then on the edge placeholders are gone, edge loading stops and overscrolling only
     * shows a toast; openCartoon clears both flags.
     */
    private boolean isLastPageReached;
    private boolean isFirstPageReached;
    /**
     * Set by the first touch scroll of the list and never cleared, so the list's idle-state
     * handling only runs after the user has scrolled once.
     */
    private boolean userScrolling;
    private boolean fromTortaZo;
    private boolean fromBK;

    /**
     * Mode passed to the last switchReadMode call, 1 for the pager and 2 for the list, and -1
     * before the first call. The ad callback uses it to pick the adapter that receives or loses an
     * ad page.
     */
    private int lastReadMode = -1;

    /**
     * Static, so the one-second limit on the last-chapter toast holds across instances of this
     * activity.
     */
    private static long lastOverScrollToastTime = -1;
    /**
     * Set when the menu's Pre or Next button has to load a chapter that is not cached, and
     * consumed by message 600.
     */
    private boolean pendingPageLoad;
    /**
     * Lets the page-load error toast of message 910016 show only once per activity instance.
     */
    private boolean firstDownloadToastPending = true;
    private int readType;
    /**
     * Open mode of the current book, -1 until the first head is loaded. changeReadMode sets it to
     * 0 for the pager and 1 for the list, and saveOpenType stores it as the custom open type.
     */
    private int openMode = -1;
    private int initialOpenType;
    /**
     * Limits the cloud progress lookup to the first 910008 message after onCreate. openCartoon
     * does not clear it, so a book opened through onNewIntent is not looked up again.
     */
    private boolean hasLoadedReadProgress;
    /**
     * pushBookDataManager records which chapters already hold an inserted page, and
     * pushBookManager fetches the push-book data. Both are created once by initPushBook and shared
     * with the adapters.
     */
    private InsertHelper pushBookDataManager;
    private PushBookController pushBookManager;

    /**
     * Shared by the pager and the list and called when the user drags past either end of the
     * loaded data.
     */
    private final OverScrollListener overScrollListener = new OverScrollListener() {
        @Override
        public void overScrollFirstPage() {
            // At a known first chapter only a toast is shown. In page mode the previous chapter is
            // opened; in list mode nothing happens here, because the list's idle-state handler
            // loads it instead.
            if (isFirstPageReached) {
                ToastUtil.showShort(R.string.tip_already_first_chapter);
            } else if (CartoonUtils.isReadModeByPage(openMode)) {
                openPaint(reader.getPaintId() - 1, 11);
            }
        }

        @Override
        public void overScrollLastPage() {
            if (isLastPageReached) {
                // 一秒内不重复提示
                long elapsed = System.currentTimeMillis() - lastOverScrollToastTime;
                // A gap of 0 or less covers the initial -1 timestamp and a clock set backwards.
                // For example, a toast at 5000 followed by an overscroll at 5600 gives 600 and is
                // suppressed, while one at 6000 gives 1000 and shows again.
                if (elapsed <= 0L || elapsed >= 1000L) {
                    ToastUtil.showShort(R.string.cartoon_read_lastest_chapter);
                    lastOverScrollToastTime = System.currentTimeMillis();
                }
            } else if (CartoonUtils.isReadModeByPage(openMode)) {
                openPaint(reader.getPaintId() + 1, 11);
            }
        }
    };

    /**
     * Registers the fee dialog's buy, charge and close handlers on the shared ChapterUnlockManager
     * as soon as the activity object is built, before onCreate runs.
     */
    public ActivityCartoon() {
        ChapterUnlockManager.instance().setFeeActionListener(new ChapterUnlockManager.FeeActionListener() {
            @Override
            public void onBuyClick() {
                executeBuy();
            }

            @Override
            public void onChargeClick() {
                charge();
            }

            @Override
            public void onCloseClick() {
                // Closing the unlock dialog only toggles the menu while the loading view is
                // showing its cover background.
                if (mIVRefresh != null && mIVRefresh.isShowCoverBg()) {
                    toggleMenu();
                }
            }
        });
    }

    /**
     * Advances one step. In page mode it calls the pager's pageLeft; in list mode it scrolls down
     * by half the list's height over 200 ms without a touch event.
     */
    private void scrollPageDown() {
        if (CartoonUtils.isReadModeByPage(openMode)) {
            if (viewPager != null) {
                viewPager.pageLeft();
            }
        } else {
            if (listView != null) {
                listView.smoothScrollByWithoutTouch(listView.getHeight() / 2, 200);
            }
        }
    }

    /**
     * Dismisses the menu when it can be closed. Otherwise, when it may open, it builds and wires a
     * new WindowCartoonRead, then shows it on a later turn of the main handler through the posted
     * Runnable.
     */
    private void toggleMenu() {
        if (super.windowControl.canCloseMenu()) {
            super.windowControl.dismiss(WindowUtil.ID_WINDOW_MENU);
        } else if (super.windowControl.canOpenMenu()) {
            readWindow = new WindowCartoonRead(this);
            initReadWindow();
            setupReadWindowListeners();
            CommonUtil.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    windowControl.show(WindowUtil.ID_WINDOW_MENU, readWindow);
                }
            });
        }
    }

    /**
     * Receives the in-process reward broadcast, marks the book as on the shelf, closes the unlock
     * dialog and reloads the current chapter.
     */
    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if ("action_unlock_chapter_download_app_reward_received".equals(intent.getAction())) {
                    addedToShelf = true;
                    if (!TextUtils.isEmpty(intent.getStringExtra("param_book_id"))) {
                        // The book id extra must parse as a decimal int or parseInt throws; an
                        // empty or missing extra closes the dialog with 0 instead.
                        ChapterUnlockManager.instance().closeDialog(Integer.parseInt(intent.getStringExtra("param_book_id")));
                    } else {
                        ChapterUnlockManager.instance().closeDialog(0);
                    }
                    refreshCurrentPage();
                }
            }
        }
    };

    /**
     * Registered through LocalBroadcastManager in onCreate, so only broadcasts from this process
     * reach it. unregisterRewardReceiver removes it in onDestroy.
     */
    private void registerRewardReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("action_unlock_chapter_download_app_reward_received");
        LocalBroadcastManager.getInstance(this).registerReceiver(rewardReceiver, intent);
    }

    /**
     * Sends the ad controller an init command carrying the current chapter id, then asks it to
     * load the chapter-end ad. The result comes back to getAdCallback as command_load_ad. This
     * does nothing after destroyAdManager has run.
     */
    private void requestChapterEndAd() {
        if (adManager != null) {
            Bundle data = new Bundle();
            // 初始化广告
            data.putString("transact_command", "command_init_ad_data");
            data.putInt("paint_id", reader.getPaintId());
            transactChapterEndAd(data);
            adManager.loadChapterEndAd();
        }
    }

    /**
     * Called when window focus returns. If a window is showing, it reopens the navigation bar and
     * lets the window control re-lay itself for multi-window mode.
     */
    private void resetMultiWindowMenu() {
        if (super.windowControl != null && super.windowControl.hasShowWindow()) {
            SystemBarUtil.openNavigationBar(this);
            super.windowControl.resetByMultiWindow(true);
        }
    }

    /**
     * Reload hooks shared by both adapters and the loading view. Without a network connection they
     * only show a toast, but they still retry. With a connection they also refresh the push-book
     * info before reopening.
     */
    private final CartoonPageView.ReloadListener reloadListener = new CartoonPageView.ReloadListener() {
        @Override
        public void onReloadChapter(int chapterId) {
            if (NetWorkUtil.getNetTypeImmediately(ActivityCartoon.this) == -1) {   // 当前无网络
                ToastUtil.showShort(R.string.booklist_nonet_toast);
            } else {
                if (pushBookManager != null) {
                    pushBookManager.getBookInfo();
                }
            }
            openPaint(chapterId, 11);
        }

        @Override
        public void onReloadPage(CartoonPage page) {
            if (NetWorkUtil.getNetTypeImmediately(ActivityCartoon.this) == -1) {
                ToastUtil.showShort(R.string.booklist_nonet_toast);
            } else {
                if (pushBookManager != null) {
                    pushBookManager.getBookInfo();
                }
            }
            // The network-tips flag is cleared before repositioning so that the page load may show
            // its network tip again.
            reader.pageLoader.clearNetTipsFlag();
            reader.toPostion(page, 11);
        }
    };

    /**
     * Stores this book's open modes in the database; onHeadLoaded reads them back the next time a
     * book starts with no pages loaded. The screen mode is always written as 1.
     */
    private void saveOpenType() {
        CartoonOpenType type = new CartoonOpenType();
        type.mBookId = reader.getBookId();
        type.mInitialOpenType = initialOpenType;
        type.mCustomOpenType = openMode;
        type.mReadType = readType;
        type.mScreenMode = 1;
        CartoonDBAdapter.getInstance().insertOpenModeAC(type);
    }

    private void showNetworkAlertDialog() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.cartoon_window_net_alert, null);
        CommonUtil.applyAlertDialogCenterMargin(view);
        CheckBox accCheckBox = view.findViewById(R.id.delete_source_checkbox);
        // The checkbox's selected state is the inverse of the stored setting, so checking it turns
        // the network alert off.
        accCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                CartoonUtils.setNetworkAlertEnable(!v.isSelected());
            }
        });
        getAlertDialogController().setListenerResult(new DialogEventListener() {
            @Override
            public void onEvent(int what, Object msg) {
                // Only dialog result 11 lets the page loader use the network; any other result,
                // including a dismissal, passes false.
                boolean canLoad = what == 11;
                reader.pageLoader.loadNet(canLoad);
            }
        });
        getAlertDialogController().showDialog(this, view, "", R.array.cartoon_net_alert, true, false);
    }

    /**
     * Walks the visible page views from the last to the first. For each page view it updates the
     * info bar, and it shows the sale view on the first loading page that belongs to the fee
     * chapter. When children exist but none matches, nothing shows a sale view. The loading view
     * is used only when there is no container or the container is empty.
     */
    private void showSaleViewOnLoadingPage() {
        ViewGroup container = getPageContainer();
        if (container != null) {
            int count = container.getChildCount();
            if (count > 0) {
                for (int i = count - 1; i >= 0; i--) {
                    if (container.getChildAt(i) instanceof CartoonPageView) {
                        CartoonPageView cartoonPage = (CartoonPageView) container.getChildAt(i);
                        CartoonPage page = (CartoonPage) cartoonPage.getTag(R.id.tag_key);
                        updateChapterInfo(page);
                        if (CartoonUtil.isLoadingPage(page) && cartoonPage.getChapterId() == parserFee.mChapterId) {
                            cartoonPage.showSaleView(reader, parserFee);
                            break;
                        }
                    }
                }
            } else {
                showSaleView(mIVRefresh);
            }
        } else {
            showSaleView(mIVRefresh);
        }
    }

    /**
     * Reports the time from activityStartTime to the first shown picture for books opened from the
     * BK source, but only while the reporter's flag is still false. It returns early when no
     * session exists.
     */
    private void trackBKFirstPic() {
        if (reader == null) {
            return;
        }

        if (fromBK && !ReadEventReporter.bkFirstPicReported) {
            // 从布客进来，记录首次出图
            long duration = System.currentTimeMillis() - activityStartTime;
            LOG.E("111111111", "tracer", new Throwable());
            LOG.E("111111111", "trackBKFirstPicShow ==== " + (System.currentTimeMillis() - START_TIME));
            ReadEventReporter.trackBKFirstPicShow(reader.getBookId(), duration);
        }
    }

    /**
     * The same first-picture report for books opened from the TortaZo source, gated by its own
     * reporter flag.
     */
    private void trackTortaZoFirstPic() {
        if (reader == null) {
            return;
        }

        if (fromTortaZo && !ReadEventReporter.tortaZoFirstPicReported) {
            // 从投放进来，记录首次出图
            long duration = System.currentTimeMillis() - activityStartTime;
            ReadEventReporter.trackTortaZoFirstPicShow(reader.getBookId(), duration);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The exception is caught and logged, so an unmatched onPause cannot crash.
     */
    private void unregisterTimeBatteryReceiver() {
        try {
            unregisterReceiver(timeBatteryReceiver);
            timeBatteryReceiver = null;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void unregisterRewardReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rewardReceiver);
    }

    /**
     * When the current chapter's file exists on disk, the info bar shows the offline label and the
     * network type is ignored. Otherwise it shows networkType, blanked when empty or when privacy
     * has not been agreed.
     */
    private void updateNetworkTypeInfo() {
        if (reader == null) {
            return;
        }
        final String paintPath = PATH.getPaintPath(String.valueOf(reader.getBookId()), String.valueOf(reader.getPaintId()));
        if (FileUtil.isExist(paintPath)) {
            infoView.updateNetworkType(APP.getString(R.string.chapter_read_offline));
            return;
        }
        if (STR.isEmpty(networkType) || !privacyAgreed) {
            networkType = "";
        }
        if (infoView != null) {
            infoView.updateNetworkType(networkType);
        }
    }

    /**
     * When no shelf question will be asked on exit, the book is marked as added to the shelf right
     * away, unless the session already reports it.
     */
    private void updateAddBKStatusIfNeeded() {
        if (!shouldAskAddToShelf() && reader != null && !reader.isAddedBK()) {
            reader.updateAddBKStatus(true);
        }
    }

    /**
     * Time of the last progress upload. saveReadProgress uses it to run at most once in 500 ms,
     * and exitReader updates it without checking it.
     */
    private long lastProgressUploadTime;

    private void saveReadProgress() {
        // Two calls 300 ms apart upload only once; the second is skipped because its gap is not
        // over 500 ms.
        if (reader != null && System.currentTimeMillis() - lastProgressUploadTime > 500) {
            lastProgressUploadTime = System.currentTimeMillis();
            // 上传阅读进度
            String bookId = reader.getBookId();
            int paintId = reader.getPaintId();
            String paintName = reader.getPaintName(reader.getPaintId());
            String curStr = reader.getReadPostion();
            ReadProgressUtil.uploadReadProgress(bookId, paintId, paintName, curStr);
            reader.save();
        }
    }
    
    /**
     * The LinkedHashSet keeps ids in first-visit order and ignores repeats, and negative ids are
     * dropped. onPause joins the set into the leave report and then clears it.
     */
    public void appendChapter(int chapterId) {
        if (chapterId >= 0 && readChapterIds != null) {
            readChapterIds.add(String.valueOf(chapterId));
        }
    }

    @Override
    protected boolean canUseTransparentStatusBar() {
        return false;
    }

    @Override
    public boolean isReadingPage() {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back pressed while the menu is showing closes the menu without animation, finishes 100
        // ms later and consumes the key. Other keys go to the window control first, then to the
        // default dispatch.
        if (super.windowControl.isShowing(WindowUtil.ID_WINDOW_MENU) && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            super.windowControl.dismissWithoutAnimation(WindowUtil.ID_WINDOW_MENU);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
            return true;
        }

        return super.windowControl.dispatchKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Tries to order the fee chapter from parserFee, which must be set. Both success callbacks
     * reload the current chapter, and a failure clicks the loading view's refresh button after 200
     * ms.
     */
    public void executeBuy() {
        ChapterUnlockManager.instance().tryToOrder(new ChapterUnlockManager.AutoOrderCallback() {
            @Override
            public void refreshOrder() {
                refreshCurrentPage();
            }

            @Override
            public void autoOrderSuccess(String bookId) {
                refreshCurrentPage();
            }

            @Override
            public void autoOrderFailed() {
                if (getHandler() != null) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mIVRefresh != null) {
                                mIVRefresh.performRefreshClick();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void addBookShelf() {
                addedToShelf = true;
            }
        }, parserFee.mChapterId, String.valueOf(parserFee.mBookId));
    }

    /**
     * Clears the static reader state, then saves, uploads progress and closes the session in that
     * order, because close comes last. It finishes through super.finish, so the shelf dialog in
     * this class's finish is not shown again.
     */
    public void exitReader() {
        FeeManager.getInstance().removeCurr();
        CartoonUtils.setFromWeb(false);
        CartoonUtils.setWholeBookPayed(false);
        AutoBookStatus.getInstance().clearAll();
        // Leaving always saves, uploads and closes, even right after saveReadProgress ran.
        if (reader != null) {
            lastProgressUploadTime = System.currentTimeMillis();

            // 上传阅读进度
            String bookId = reader.getBookId();
            int paintId = reader.getPaintId();
            String paintName = reader.getPaintName(reader.getPaintId());
            String curStr = reader.getReadPostion();
            ReadProgressUtil.uploadReadProgress(bookId, paintId, paintName, curStr);
            reader.save();
            reader.close();
        }
        ChapterUnlockManager.instance().onDestroy();
        loadingAnimObservable.deleteObservers();
        DownloadHeadManager.getInstance().pendingIds.clear();
        super.finish();
    }

    @Override
    public void finish() {
        // Books opened from the TortaZo or BK source send a local broadcast on every finish
        // attempt, even when the shelf dialog then keeps the reader open.
        if (fromTortaZo || fromBK) {
            Intent intent = new Intent("toufangcomeback");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // The shelf dialog delays exiting. Result 1 returns without exiting, 11 keeps the book on
        // the shelf, and 12 or 13 delete it from the shelf. Every result other than 1 ends in
        // exitReader.
        if (shouldAskAddToShelf()) {
            getAlertDialogController().setListenerResult(new DialogEventListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    if (what == 1) {
                        return;
                    }
                    switch (what) {
                        case 11:
                            if (reader != null && infoView != null) {
                                reader.setPaintInfo(infoView.getPaintName());
                                reader.updateAddBKStatus(true);
                            }
                            break;
                        case 12:
                        case 13:
                            if (reader != null) {
                                reader.deleteBookByShelf();
                            }
                            break;
                        default:
                            break;
                    }
                    exitReader();
                }
            });
            getAlertDialogController().showDialog(this, APP.getString(R.string.wether_add_shelf),
                    APP.getString(R.string.add_to_bookshelf), true, true);
        } else {
            // Without a dialog, the chapter name and book item are saved and the reader exits at
            // once.
            if (reader != null && infoView != null) {
                reader.setPaintInfo(infoView.getPaintName());
                reader.updateBookItem();
            }
            exitReader();
        }
    }

    @Override
    public View getAdView(int action, int paintId) {
        return createAdView(action, paintId);
    }

    /**
     * Returns null rather than an empty list when there is no menu window or it has no bottom
     * view.
     */
    @Override
    public ArrayList<View> getBottomView() {
        ArrayList<View> list = new ArrayList<View>();
        if (readWindow != null && readWindow.getBottomView() != null) {
            list.add(readWindow.getBottomView());
        }
        return list.size() == 0 ? null : list;
    }

    /**
     * Returns -1 until switchReadMode moves between two different modes, after which it returns 0.
     * isReadModeChange tests for that 0.
     */
    public int getReadModelChange() {
        return readModelChange;
    }

    private int readModelChange = -1;

    public boolean isReadModeChange() {
        return getReadModelChange() == 0;
    }

    /**
     * Handles the reader's message codes and returns true for each one it knows; any other code
     * goes to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        LOG.E("ActivityCartoon", "handleMessage " + msg.what);
        boolean handled = true;
        switch (msg.what) {
            case 412: {
                retryOpenPaint(msg);
                break;
            }

            case 600: {
                // Marks the chapter as loaded for the leave report and takes the fee data. When
                // none is available, the loading view shows its error state.
                int paintId = reader.getPaintId();
                chapterLoadedMap.put(paintId, true);
                parserFee = FeeManager.getInstance().getParserFee();
                if (parserFee != null) {
                    // After a menu Pre or Next button started this load, the view moves to the
                    // last item of the loaded data and the chapter after the current one is
                    // opened. Otherwise the sale view is shown on the chapter's loading page.
                    if (pendingPageLoad) {
                        pendingPageLoad = false;
                        if (getDataController() != null) {
                            List<CartoonPage> list = getDataController().getData();
                            if (list != null) {
                                if (openMode == 0) {
                                    if (viewPager != null) {
                                        viewPager.setCurrentItem(list.size() - 1, false);
                                    }
                                } else {
                                    if (listView != null) {
                                        listView.setSelection(list.size() - 1);
                                    }
                                }
                                openPaint(reader.getPaintId() + 1, 11);
                            }
                        }

                    } else {
                        showSaleViewOnLoadingPage();
                    }
                } else {
                    if (mIVRefresh != null) {
                        mIVRefresh.loadError();
                    }
                }
                break;
            }

            case 90061: {
                ToastUtil.showShort(R.string.book_parse_error);
                finish();
                break;
            }

            case 910008:
            case 910011: {
                // Only 910008, and only once, starts the cloud progress lookup; both codes
                // recompute the last free chapter.
                if (reader != null && 910008 == msg.what && !hasLoadedReadProgress) {
                    hasLoadedReadProgress = true;
                    loadReadProgress();
                }
                findLastFreeChapter();
                break;
            }

            case 910009: {
                ToastUtil.showShort(R.string.chapterlist_update_fail);
                break;
            }

            case 910012:
            case 910017:
            case 910018: {
                CartoonHeadResult result = (CartoonHeadResult) msg.obj;
                onHeadLoaded(result);
                // 910017 and 910018 restore a saved page, or for a silent preload the page it asked
                // for: the chapter's own page with that 1-based id, so an inserted card is skipped.
                if (910012 != msg.what) {
                    // 跳转恢复指定位置
                    int paintId = reader.getPaintId();
                    // Removing the chapter makes onPause report it as not loaded for the first
                    // time until message 600 marks it again.
                    chapterLoadedMap.remove(paintId);
                    int pageNo = CartoonUtil.isSendMessage(result.mFeeType) ? reader.readPageIndex : result.mTask.pageNo;
                    // The size check keeps pageNo within the head's pages; for example, 20 pages
                    // with a saved page 21 skip the jump.
                    if (result.mHead != null && result.mHead.mPages != null && !result.mHead.mPages.isEmpty() && result.mHead.mPages.size() >= pageNo) {
                        reader.pageLoader.clearNetTipsFlag();
                        CartoonPage page = result.mHead.getOwnPage(pageNo);
                        if (page != null) {
                            reader.toPostion(page, result.mFeeType);
                        }
                    }
                }
                // Only 910018 adds the no-network toast after placing the head.
                if (910018 == msg.what && NetWorkUtil.getNetTypeImmediately(ContextUtils.getContext()) == -1) {
                    ToastUtil.showShort(getResources().getString(R.string.booklist_nonet_toast));
                }
                break;
            }

            case 910015: {
                LOG.E("111111111", "收到消息 ==== " + (System.currentTimeMillis() - START_TIME));
                onPageDownloaded((CartoonDownloadResult) msg.obj);
                break;
            }

            case 910016: {
                // The page error toast shows only for the first failed page; the result is still
                // handed to onPageDownloaded so the view updates.
                if (firstDownloadToastPending) {
                    ToastUtil.showShort(R.string.chapter_page_load_error);
                    firstDownloadToastPending = false;
                }
                onPageDownloaded((CartoonDownloadResult) msg.obj);
                break;
            }

            case 910019: {
                // The message object must be a Boolean, because unboxing a null throws.
                boolean needCharge = (Boolean) msg.obj;
                onLastPageReached(needCharge);
                break;
            }

            case 910020: {
                onFirstPageReached();
                break;
            }

            case 910021: {
                Object obj = msg.obj;
                // A null object becomes gesture 0, which handleGesture ignores.
                handleGesture(obj == null ? 0 : (Integer) obj);
                break;
            }

            case 910025:
                showNetworkAlertDialog();
                break;

            case 910026:
                refreshOnNetworkChange();
                break;

            default:
                handled = false;
                break;
        }

        return handled || super.handleMessage(msg);
    }

    @Override
    public void onAdExpose(int paintId) {
        showChapterEndAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onChapterEnd(String bookId, int chapterId) {
        // Ad preloading only happens at the end of the last free chapter; lastFreeChapterId stays
        // -1 until findLastFreeChapter finds a free-to-paid boundary.
        LOG.D("章节解锁", "已经滑动到 " + "第" + chapterId + "章节章尾页");
        if (chapterId == lastFreeChapterId) {
            // 当前章为最后一章免费章节，需要请求章节解锁广告
            LOG.D("章节解锁", "本章为目录页中最后一章免费章节，需要请求章节解锁广告 ");
            ChapterUnlockManager.instance().preLoadAd(bookId, String.valueOf(chapterId));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustInfoViewPadding();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cutout mode is set on the window before super.onCreate and setContentView.
        DisplayCutoutUtil.setDisplayCutoutShortEdges(getWindow());
        super.onCreate(savedInstanceState);
        START_TIME = System.currentTimeMillis();
        setContentView(R.layout.browser_cartoon);
        LOG.E("111111111", "第一步4--------  " + (System.currentTimeMillis() - START_TIME));
        // Clears the static head and download results left over from an earlier reader, so that
        // onResume does not replay them.
        CartoonUtils.setHeadResultForBatch(null);
        LOG.E("111111111", "第一步5--------  " + (System.currentTimeMillis() - START_TIME));
        CartoonUtils.clearLstDownloadResult();
        LOG.E("111111111", "第一步3--------  " + (System.currentTimeMillis() - START_TIME));
        CartoonUtils.setNetworkAlertEnable(false);

        paintHeadCache = new SparseArray<CartoonPaintHead>();
        hasLoadedReadProgress = false;

        brightnessConfig = new ReadConfigFacade();
        // initViews must run before initFromExtras, because openCartoon, which runs from there,
        // uses mIVRefresh and infoView.
        initViews();
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no book to open, so the activity finishes before creating a
        // session.
        if (bundle == null) {
            finish();
            return;
        }
        LOG.E("111111111", "第一步 1--------  " + (System.currentTimeMillis() - START_TIME));
        initFromExtras(bundle);
        registerRewardReceiver();
        ChapterUnlockManager.instance().setActivity(this);
        // The ad controller is created after the book opens. Ad requests made before this point
        // find adManager null and are skipped.
        adManager = new ChapterEndAdController(this);
        adManager.initAdData(null, getHandler());
        activityStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Returns the window brightness to the system value and releases the receiver, the dialog
        // and the ad controller before the base class is destroyed.
        setBrightnessToSystem();
        FeeManager.getInstance().clearPk();
        unregisterRewardReceiver();
        ChapterUnlockManager.instance().dismissDialog();
        destroyAdManager();
        ReadPluginUtils.setCurrentReadingBook(null);
        super.onDestroy();
    }

    /**
     * Opens another book in the same activity. It reads the same extras as initFromExtras, except
     * that it ignores the url extra and does not change the from-web flag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CartoonUtil.sReady = false;
        activityStartTime = System.currentTimeMillis();
        fromTortaZo = false;
        setHandler(this);
        setupActivity();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        String cartoonId = bundle.getString("cartoonId");
        fromTortaZo = bundle.getBoolean("isFromTF", false);
        fromBK = bundle.getBoolean("isFromBK", false);
        String campaignId = bundle.getString("campaignId", null);
        int paintId;
        int pageId;
        // A cartoonPosition string takes precedence. Otherwise the ids are read directly and
        // raised to at least 1; for example, paintId 0 and pageId -3 become 1 and 1.
        if (!TextUtils.isEmpty(bundle.getString("cartoonPosition"))) {
            int[] ids = CartoonUtil.getReadPaint(bundle.getString("cartoonPosition"));
            paintId = ids[0];
            pageId = ids[1];
        } else {
            paintId = bundle.getInt("paintId");
            pageId = bundle.getInt("pageId");
            paintId = paintId < 1 ? 1 : paintId;
            pageId = pageId >= 1 ? pageId : 1;
        }
        if (fromTortaZo) {
            TortaZoManager.getInstance().setHasOpen();
            ReadEventReporter.trackTortaZoEnterReadPage(cartoonId, campaignId);
        } else if (fromBK) {
            BKManager.setOpenBK();
            ReadEventReporter.trackBKEnterReadPage(cartoonId);
        }
        FeeManager.getInstance().onExcuteLock();
        // openCartoon returns early for a missing id. For the same id it reuses the session; for
        // another id it replaces it.
        openCartoon(cartoonId, paintId, pageId);
    }

    @Override
    protected void onPause() {
        // Stops the page loading animations while the reader is hidden; onResume restarts them.
        loadingAnimObservable.notifyObservers(false);
        ChapterUnlockManager.instance().onPause();
        super.onPause();
        unregisterTimeBatteryReceiver();
        if (reader != null) {
            reader.save();
            // Reports the visible session once. For example, a resume at 10000 and a pause at
            // 70000 report 60000 ms together with the joined chapter ids. The first-time flag is
            // false unless message 600 marked the current chapter.
            if (openTimeMillis > 0) {
                readDuration = System.currentTimeMillis() - openTimeMillis;
                openTimeMillis = 0;
                Boolean loaded = chapterLoadedMap.get(reader.getPaintId());
                boolean isFirstTime = loaded == null ? false : loaded;
                // 上报离开阅读器信息
                ReadEventReporter.trackLeaveReadPage(reader.getBookId(), readDuration, getReadChapterIds(), String.valueOf(reader.getPaintId()),
                        String.valueOf(reader.getPageId()), isFirstTime);
                readChapterIds.clear();
            }
        }
    }

    /**
     * Restarts animations, the clock and battery receiver, full screen mode and brightness, then
     * replays results that CartoonUtils still holds.
     */
    @Override
    protected void onResume() {
        LOG.E("ReaderTrace", "onResume------");
        adjustInfoViewPadding();
        loadingAnimObservable.notifyObservers(true);
        ChapterUnlockManager.instance().onResume();
        super.onResume();
        SystemBarUtil.closeNavigationBar(this);
        networkType = CartoonUtil.getNetworkType();
        updateNetworkTypeInfo();
        registerTimeBatteryReceiver();
        setupFullScreen();

        // 亮度
        setBrightnessToConfig();

        // A head result left in the static holder is applied as if it had just arrived, then
        // cleared so it is applied only once.
        CartoonHeadResult headResult = CartoonUtils.getHeadResultForBatch();
        if (headResult != null) {
            onHeadLoaded(headResult);
            CartoonUtils.setHeadResultForBatch(null);
        }

        // 显示已经下载成功的当前格子图
        List<CartoonDownloadResult> lstDownloadResult = CartoonUtils.getLstDownloadResult();
        // Only the download for the current chapter and page is shown. The whole list is then
        // cleared, so other pages wait for their normal downloads.
        if (lstDownloadResult != null && lstDownloadResult.size() > 0) {
            for (CartoonDownloadResult result : lstDownloadResult) {
                if (result != null && result.mPaintId == reader.getPaintId() && result.mPageId == reader.getPageId()) {
                    onPageDownloaded(result);
                    break;
                }
            }
            CartoonUtils.clearLstDownloadResult();
        }

        readDuration = 0;
        // Keeps an already running session's start time. onPause resets it to 0, so each visible
        // period starts again.
        if (openTimeMillis == 0) {
            openTimeMillis = System.currentTimeMillis();
        }
        if (reader != null) {
            // A session that reports the book as added sets addedToShelf, then resets its own flag
            // to false.
            if (reader.isAddedBK()) {
                addedToShelf = true;
                reader.updateAddBKStatus(false);
            }
            appendChapter(reader.getPaintId());
            ReadEventReporter.trackEnterReadPage(reader.getBookId(), reader.getPaintId());
        }
        // Refreshed on every resume, so an agreement given on another screen takes effect on
        // return.
        privacyAgreed = NetwarnConfirm.isAgreePrivacyDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the chapter name from the info bar and the book item, then uploads progress,
        // subject to the 500 ms limit.
        if (reader != null && infoView != null) {
            reader.setPaintInfo(infoView.getPaintName());
            reader.updateBookItem();
        }
        saveReadProgress();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus restores the multi-window menu layout, and losing it saves the session.
        if (hasFocus) {
            resetMultiWindowMenu();
        }
        if (reader != null) {
            if (!hasFocus) {
                reader.save();
            }
        }
    }

    /**
     * Sets the info bar text without changing its visibility; it does nothing before initViews.
     */
    public void onlyUpdateChapterInfo(String titleName) {
        if (infoView == null) {
            return;
        }

        infoView.updateChapterPosition(titleName);
    }

    public void refreshCurrentPage() {
        // Reloading needs the fee chapter id, so it does nothing until message 600 has set
        // parserFee.
        if (reloadListener != null && parserFee != null) {
            reloadListener.onReloadChapter(parserFee.mChapterId);
        }
    }

    public void setReadModelChange(int readModelChange) {
        this.readModelChange = readModelChange;
    }

    public void setStatusLightMode() {
        StatusBarUtil.setStatusBarLightMode(getWindow(), true);
    }

    /**
     * Flips night mode, then updates the system bars, the stored config, the open menu and the
     * shadow animation, and finally reapplies the brightness so the night or day value is used.
     */
    private void toggleNightMode() {
        nightMode = !nightMode;
        SystemBarUtil.setSystemBarEnabled(systemBarManager, true, nightMode);
        brightnessConfig.enableNightMode(nightMode);
        if (readWindow != null) {
            readWindow.refreshWhenNightChanged();
        }
        nightShadowLayout.startNightAnim(nightMode);


        if (readWindow != null) {
            readWindow.setNightCheck(nightMode);
        }
        setBrightnessToConfig();
    }

    private void openReport() {
        if (reader != null) {
            String bookName = reader.getBookItem().mName;
            String paintName = reader.getPaintName(reader.getPaintId());
            String paintId = String.valueOf(reader.getPaintId());

            // The parameters are sorted into the query string. Both cid and page carry the chapter
            // id.
            Map map = new HashMap<>();
            map.put("bid", reader.getBookId());
            map.put("bname", bookName);
            map.put("btype", "2");
            map.put("cid", paintId);
            map.put("cname", paintName);
            map.put("page", paintId);
            H5Activity.startToH5(this, URL.appendURLParam(URL.URL_BASE_PHP + "/zybk/client/report"), "举报", true, Util.getSortedParamStr(map));
        }
    }

    /**
     * Refreshes the network label. When the connection type is 3 and a visible, non-loading page
     * has no bitmap, it notifies the current adapter so that pages are rebound.
     */
    private void refreshOnNetworkChange() {
        int netType = NetWorkUtil.getNetTypeImmediately(getApplicationContext());
        networkType = CartoonUtil.getNetworkType();
        updateNetworkTypeInfo();
        if (netType == 3) {
            int wifiCount = 0;
            ViewGroup container = getPageContainer();
            if (container != null) {
                int count = container.getChildCount();
                if (count > 0) {
                    for (int i = count - 1; i >= 0; i--) {
                        if (container.getChildAt(i) instanceof CartoonPageView) {
                            CartoonPageView cartoonPage = (CartoonPageView) container.getChildAt(i);
                            CartoonPage page = (CartoonPage) cartoonPage.getTag(R.id.tag_key);
                            // The loop stops at the first such page, so the count is at most 1 and
                            // acts as a yes-or-no flag.
                            if (!CartoonUtil.isLoadingPage(page) && cartoonPage.getPageBitmap() == null) {
                                wifiCount++;
                                break;
                            }
                        }
                    }
                }
            }

            if (wifiCount > 0) {
                if (CartoonUtils.isReadModeByPage(openMode)) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Moves back one step, with the pager's pageRight or by scrolling the list up half its height
     * over 200 ms.
     */
    private void scrollPageUp() {
        if (CartoonUtils.isReadModeByPage(openMode)) {
            if (viewPager != null) {
                viewPager.pageRight();
            }
        } else {
            if (listView != null) {
                listView.smoothScrollByWithoutTouch(-listView.getHeight() / 2, 200);
            }
        }
    }

    /**
     * Acts only when cutout support is enabled. The info bar's left padding clears the rounded
     * corner. When CommonUtil's device check passes, after layout it is replaced by 12 dp without
     * a navigation bar, or by none with one.
     */
    private void adjustInfoViewPadding() {
        if (!DisplayCutoutUtil.cutoutEnabled) {
            return;
        }
        if (infoView != null) {
            infoView.setPadding(getRoundCornerPadding(), 0, 0, 0);
            if (!CommonUtil.isVivoPhone()) {
                return;
            }
            infoView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                    if (!phoneHasNav()) {
                        infoView.setPadding(CommonUtil.dipToPixel2(12), 0, 0, 0);
                    } else {
                        infoView.setPadding(0, 0, 0, 0);
                    }
                    infoView.setLayoutParams(layoutParams);
                }
            });

        }
    }

    /**
     * The toast shows on every call, but the head placeholder is removed only once. The view then
     * moves back one item to stay on the same page; for example, item 3 becomes item 2, and item 0
     * stays 0.
     */
    private void onFirstPageReached() {
        ToastUtil.showShort(R.string.tip_already_first_chapter);
        if (isFirstPageReached) {
            return;
        }
        AdapterDataControler adapter = getDataController();
        if (adapter != null) {
            adapter.removeHead();
            if (CartoonUtils.isReadModeByPage(openMode)) {
                int item = Math.max(viewPager.getCurrentItem() - 1, 0);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(item);
            } else {
                int position = Math.max(listView.getFirstVisiblePosition() - 1, 0);
                listView.setSelection(position);
            }
        }
        isFirstPageReached = true;
    }

    /**
     * Clears the cached heads and both adapters' data, binds them to the current session and sets
     * them on their views again, so a new book starts from empty data.
     */
    private void resetAdapters() {
        if (paintHeadCache != null) {
            paintHeadCache.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearData();
            pagerAdapter.setCartoonReader(reader);
            viewPager.setAdapter(pagerAdapter);
        }
        if (listAdapter != null) {
            listAdapter.clearData();
            listAdapter.setCartoonReader(reader);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Asks for the saved cloud progress of this book and passes it to showCloudProgressDialog;
     * nothing happens for an empty book id.
     */
    private void loadReadProgress() {
        String bookId = reader == null ? "" : reader.getBookId();
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        ReadProgressUtil.getReadProgress(reader.getBookId(), new ReadProgressUtil.ProgressCallback() {
            @Override
            public void onGetProgress(String position, String name) {
                showCloudProgressDialog(position, name);
            }
        });
    }

    /**
     * Built once and reused for every ad transaction. Replies are ignored when the bundle or
     * command is missing, or when they are for a chapter other than the current one.
     */
    private Callback getAdCallback() {
        if (adCallback == null) {
            adCallback = new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle == null) {
                        return;
                    }
                    String transactCommand = bundle.getString("transact_command");

                    int paintId = bundle.getInt("paint_id");
                    LOG.D("章尾广告", " 从广告插件返回的 paintId : " + paintId + "  mCartoonReader.getPaintId() : " + reader.getPaintId());

                    if (TextUtils.isEmpty(transactCommand)) {
                        return;
                    }
                    switch (transactCommand) {
                        case "command_load_ad":
                            // Result 0 inserts an ad page into the data of the adapter matching
                            // lastReadMode, where 2 is the list and any other value is the pager,
                            // and refreshes it; any other result only logs.
                            int retData = bundle.getInt("param_load_ad_result");    // 0 表示加载广告成功  非0 表示失败
                            if (retData == 0 && paintId == reader.getPaintId()) {
                                if (lastReadMode == 2) {
                                    // 插入广告
                                    List<CartoonPage> data = pushBookDataManager.insertData(paintId, "ad", listAdapter.getData());
                                    listAdapter.setData(data);
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    // 插入广告
                                    List<CartoonPage> data = pushBookDataManager.insertData(paintId, "ad", pagerAdapter.getData());
                                    pagerAdapter.setData(data);
                                    pagerAdapter.notifyDataSetChanged();
                                }
                            } else {
                                LOG.D("ActivityCartoon", "本次广告没有填充，加载失败！");
                            }
                            break;
                        case "command_close_ad":
                            if (paintId == reader.getPaintId()) {
                                if (lastReadMode == 2) {
                                    // Closing an ad removes its page. The returned position is
                                    // then restored after the data change, posted in both modes so
                                    // it applies after the refresh.
                                    int listPosition = pushBookDataManager.deleteData(paintId, listAdapter.getData());
                                    listAdapter.notifyDataSetChanged();
                                    listView.postSetSelection(listPosition);
                                } else {
                                    final int finalPosition = pushBookDataManager.deleteData(paintId, pagerAdapter.getData());
                                    pagerAdapter.notifyDataSetChanged();
                                    viewPager.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewPager.setCurrentItem(finalPosition, false);
                                        }
                                    });
                                }
                            }
                            break;
                    }
                }
            };
        }
        return adCallback;
    }

    /**
     * In page mode the pager adapter is the source of the data, otherwise the list adapter. Either
     * may be null before the first switchReadMode.
     */
    private AdapterDataControler getDataController() {
        if (CartoonUtils.isReadModeByPage(openMode)) {
            return pagerAdapter;
        } else {
            return listAdapter;
        }
    }

    /**
     * Joins the visited chapter ids with commas in visit order; for example, the set {3, 4, 7}
     * gives "3,4,7", and an empty set gives "".
     */
    private String getReadChapterIds() {
        final int len = readChapterIds.size();
        if (len == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String[] ids = new String[len];
        ids = readChapterIds.toArray(ids);
        String id;
        for (int i = 0; i < len; i++) {
            id = ids[i];
            if (i != 0) {
                builder.append(",");
            }
            builder.append(id);
        }
        return builder.toString();
    }

    /**
     * Finds the first free chapter followed by a paid one. For example, free flags [true, true,
     * false] select the second chapter. Lists of two chapters or fewer, or with no such boundary,
     * leave the previous value.
     */
    private void findLastFreeChapter() {
        List<CartoonPaint> chapters = ChapterUnlockManager.instance().getCartoonChapters();
        if (chapters == null || chapters.size() <= 2) {
            return;
        }
        for (int i = 1; i < chapters.size(); i++) {
            CartoonPaint chapter = chapters.get(i);
            CartoonPaint preChapter = chapters.get(i - 1);
            if (preChapter != null && chapter != null) {
                if (preChapter.isFree && !chapter.isFree) {
                    LOG.D("章节解锁", "找到免费章节最后一章 " + "章节id " + preChapter.mPaintId);
                    lastFreeChapterId = preChapter.mPaintId;
                    return;
                }
            }
        }
    }

    /**
     * -1 until findLastFreeChapter finds a boundary. onChapterEnd compares against it.
     */
    private int lastFreeChapterId = -1;

    /**
     * The view holding the visible page views in the current mode, null before switchReadMode has
     * looked it up.
     */
    private ViewGroup getPageContainer() {
        if (CartoonUtils.isReadModeByPage(openMode)) {
            return viewPager;
        } else {
            return listView;
        }
    }

    /**
     * Needs a network connection. A user who is not logged in is sent to login, after which the
     * current download is cancelled and the chapter reloaded; a logged-in user goes straight to
     * pay.
     */
    private void charge() {
        if (NetWorkUtil.getNetTypeImmediately(this) == -1) {
            ToastUtil.showShort(R.string.booklist_nonet_toast);
            return;
        }
        if (!ZYLoginUtil.isLogin()) {
            ZYLoginUtil.login(this, new ZYAuthorListener() {
                @Override
                public void onCancel(ZYPlatformMedia zyPlatformMedia) {
                    ToastUtil.showShort(getResources().getString(R.string.login_cancel));
                }

                @Override
                public void onError(ZYPlatformMedia zyPlatformMedia, int i, Throwable throwable) {
                    ToastUtil.showShort(getResources().getString(R.string.login_failed));
                }

                @Override
                public void onStart(ZYPlatformMedia zyPlatformMedia) {
                }

                @Override
                public void onSucceed(ZYPlatformMedia zyPlatformMedia, int i, ZYUserInfo zyUserInfo) {
                    DownloadHeadManager.getInstance().cancelCurrent();
                    refreshCurrentPage();
                }
            });

        } else {
            pay();
        }
    }

    /**
     * Does nothing without fee data. Without a session the ids are empty strings. A successful
     * payment runs executeBuy to order the chapter, and errors are ignored.
     */
    private void pay() {
        if (parserFee == null) {
            return;
        }
        String bookId = "";
        String chapterId = "";
        if (reader != null) {
            bookId = reader.getBookId();
            chapterId = reader.getPaintId() + "";
        }
        ZYPayUtil.pay(this, bookId, chapterId, "阅读器", "none", "read", new ZYPayListener() {
            @Override
            public void onSucceed(ZYPlatformMedia zyPlatformMedia) {
                executeBuy();
            }

            @Override
            public void onError(ZYPlatformMedia zyPlatformMedia, String errorCode, String message) {
            }
        });
    }

    private void setupFullScreen() {
        // While a menu is showing, the bars stay visible, so full screen is not applied.
        if (super.windowControl.hasShowMenu()) {
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        systemBarManager = SystemBarUtil.getSystemBar(this, false);
    }

    /**
     * ACTION_TIME_TICK is only delivered to receivers registered at runtime.
     * ACTION_BATTERY_CHANGED is sticky, so the battery level is delivered as soon as the receiver
     * is registered.
     */
    private void registerTimeBatteryReceiver() {
        timeBatteryReceiver = new CartoonDynamicReceiver();
        IntentFilter timeIntentFilter = new IntentFilter();
        timeIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        timeIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(timeBatteryReceiver, timeIntentFilter);
    }

    /**
     * Creates the push-book helpers once and shares the controller with whichever adapters exist.
     * For a session it clears the insert records and starts fetching push-book data for the book.
     */
    private void initPushBook() {
        if (pushBookManager == null) {
            pushBookManager = new PushBookController();
        }
        if (pushBookDataManager == null) {
            pushBookDataManager = new InsertHelper();
        }
        if (listAdapter != null) {
            listAdapter.setPushBookController(pushBookManager);
        }
        if (pagerAdapter != null) {
            pagerAdapter.setPushBookController(pushBookManager);
        }
        if (reader != null) {
            String bookId = reader.getBookId();
            PushBookViewFactory.setCurrentBookId(bookId);
            pushBookDataManager.reset();
            pushBookManager.init(reader.getBookId(), new SuccessCallback() {
                @Override
                public void onSuccess() {
                    // On success, each chapter queued by tryToInsertPushBook gets a push-book page
                    // in the current adapter's data, and the queue is cleared. This is skipped
                    // when the current chapter already has one.
                    int paintId = reader.getPaintId();
                    if (!pushBookDataManager.hasInsertPushBook(paintId)) {
                        if (getDataController() != null) {
                            for (Integer id : pendingPushChapterIds) {
                                pushBookDataManager.insertData(id, "push_book", getDataController().getData());
                            }
                            pendingPushChapterIds.clear();
                            if (getDataController() instanceof CartoonPagerAdaper) {
                                ((CartoonPagerAdaper) getDataController()).notifyDataSetChanged();
                            } else if (getDataController() instanceof CartoonListAdapter) {
                                ((CartoonListAdapter) getDataController()).notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks up the shadow layout, info bar and loading view, and installs the inset listener that
     * records system insets in ReadConfig's static fields.
     */
    private void initViews() {
        nightShadowLayout = findViewById(R.id.layout_cartoon_browser);
        nightShadowLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                boolean padding = false;
                if (insets != null) {
                    // The menu padding is adjusted only when both the left and the right inset
                    // differ from the stored values. Null insets reset all three to 0.
                    if (ReadConfig.windowInsetRight != insets.getSystemWindowInsetRight() && ReadConfig.windowInsetLeft != insets.getSystemWindowInsetLeft()) {
                        padding = true;
                    }
                    ReadConfig.windowInsetRight = insets.getSystemWindowInsetRight();
                    ReadConfig.windowInsetLeft = insets.getSystemWindowInsetLeft();
                    ReadConfig.windowInsetBottom = insets.getSystemWindowInsetBottom();
                } else {
                    ReadConfig.windowInsetRight = 0;
                    ReadConfig.windowInsetLeft = 0;
                    ReadConfig.windowInsetBottom = 0;
                }
                if (readWindow != null) {
                    readWindow.setSystemWindowInsetBottom(ReadConfig.windowInsetBottom);
                }
                if (readWindow != null && padding) {
                    readWindow.adjustPadding();
                }
                // When the EmuiUtils version check passes, the display regions are measured from
                // the insets before the info bar padding is recomputed.
                if (EmuiUtils.isAboveEmui10()) {
                    HwDisplayRegionExUtil.getInstance().measureDisplayRegion(insets);
                    adjustInfoViewPadding();
                }
                return insets;
            }
        });
        infoView = findViewById(R.id.cartoon_bottom_info_layout);
        mIVRefresh = findViewById(R.id.cartoon_loading_error_view);
    }

    /**
     * Prepares a new menu window from the current config. It expects a session, because the
     * progress lookup reads the current chapter id.
     */
    private void initReadWindow() {
        if (!EmuiUtils.islowAndroidSDK8()) {
            SystemBarUtil.openNavigationBar(this);
        }
        SystemBarUtil.setSystemBarEnabled(systemBarManager, true, ReadConfigHolder.getInstance().getReadConfig().isNightMode());
        showSystemStatusBar();
        setStatusLightMode();
        readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
        nightMode = ReadConfigHolder.getInstance().getReadConfig().isNightMode();
        readWindow.isImmersive = DeviceInfor.isCanImmersive(this);
        readWindow.setMenus(IMenu.initCartoonReadMenu());
        readWindow.setIsShowABK(shouldAskAddToShelf());
        readWindow.setNightCheck(nightMode);
        CartoonPaintHead head = paintHeadCache.get(reader.getPaintId());
        // The progress bar is set only when the current chapter's head is cached, using its page
        // count and the current page.
        if (head != null) {
            readWindow.setProgress(head.getPageSize(), 1, reader.getPageId());
        }
        // Brightness is stored as a fraction and shown as a percentage; for example, 0.6 becomes
        // 60.
        float bright = ReadConfigHolder.getInstance().getReadConfig().isNightMode() ? ReadConfigHolder.getInstance().getReadConfig().neightBrightness : ReadConfigHolder.getInstance().getReadConfig().brightness;
        int brightPer = (int) (bright * 100);
        readWindow.initBright(brightPer);
        int flipMode = CartoonUtils.getReadModeByOpenType(openMode);
        readWindow.setReadModeByPage(flipMode == 1);
    }

    private void setupReadWindowListeners() {
        // When the menu closes, the bars are hidden, the navigation state is cleared and
        // readWindow is dropped, so the next toggleMenu builds a new window.
        readWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.setSystemBarEnabled(systemBarManager, false, ReadConfigHolder.getInstance().getReadConfig().isNightMode());
                hideSystemStatusBar();
                // The navigation bar stays open while the second menu window is still shown.
                if (!windowControl.isShowing(WindowUtil.ID_WINDOW_SECOND)) {
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                }
                isMenuNavigating = false;
                isSeeking = false;
                readWindow = null;
            }

            @Override
            public void onOpened(int windowId) {
            }
        });
        readWindow.setPreNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated clicks are ignored.
                if (Util.inQuickClick()) {
                    return;
                }

                String key = (String) v.getTag();
                // Reset returns to the session's saved read position when the current chapter or
                // page differs from it, and is ignored while no head is cached.
                if (key.equalsIgnoreCase("Reset")) {
                    if (paintHeadCache == null || paintHeadCache.size() < 1) {
                        return;
                    }
                    int[] ids = CartoonUtil.getReadPaint(reader.getReadPostion());
                    if (reader.getPaintId() != ids[0] || reader.getPageId() != ids[1]) {
                        notifyPosition(1, ids[0], ids[1], 0);
                    }
                } else if (key.equalsIgnoreCase("Pre")) {
                    // Pre and Next jump to page 1 of a cached neighbouring chapter. Otherwise they
                    // mark a pending load and open that chapter; message 600 then finishes the
                    // move.
                    isMenuNavigating = true;
                    int paintId = reader.getPaintId() - 1;
                    if (paintHeadCache.indexOfKey(paintId) >= 0) {
                        notifyPosition(1, paintId, 1, 0);
                    } else {
                        pendingPageLoad = true;
                        openPaint(paintId, 11);
                    }
                } else if (key.equalsIgnoreCase("Next")) {
                    isMenuNavigating = true;
                    int paintId = reader.getPaintId() + 1;
                    if (paintHeadCache.indexOfKey(paintId) >= 0) {
                        notifyPosition(1, paintId, 1, 0);
                    } else {
                        pendingPageLoad = true;
                        openPaint(paintId, 11);
                    }
                    FeeManager.getInstance().setPk("CLI_chapter_switch", "ReadMenu");
                }
            }
        });
        readWindow.setListenerChangeSeek(new OnChangeSeekListener() {
            @Override
            public void onChangeSeek(float percentValue, float valueList) {
                if (paintHeadCache == null || paintHeadCache.size() < 1) {
                    return;
                }
                isSeeking = true;

                // The seek value is divided by 10000 and truncated to a page; for example, 50000
                // gives page 5. The jump stays within the current chapter.
                int page = (int) (percentValue / 10000.0F);
                notifyPosition(1, reader.getPaintId(), page, 0);
            }
        });
        readWindow.setListenerMenuBar(new ListenerMenuBar() {
            @Override
            public void onMenuBar(int windowMenuId, int menuItemId) {
                switch (menuItemId) {
                    case IMenu.MENU_BAR_BACK: {
                        // Back closes the menu and finishes 200 ms later through this class's
                        // finish, so the shelf dialog may still appear.
                        windowControl.dismiss(windowMenuId);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCartoon.this.finish();
                            }
                        }, 200);
                        break;
                    }

                    case IMenu.MENU_BAR_BOOKDETAIL: {
                        if (reader != null) {
                            windowControl.dismiss(windowMenuId);
                            PluginRely.openBookDetails(reader.getBookId());
                        }
                        break;
                    }

                    case IMenu.MENU_BAR_ADD_BOOKSHELF: {
                        addedToShelf = true;
                        if (reader != null) {
                            reader.updateAddBKStatus(true);
                        }
                        ToastUtil.showShort(APP.getString(R.string.toast_add_bookshelf_success));
                        break;
                    }

                    case IMenu.MENU_BAR_MORE: {
                        openReport();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        readWindow.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem item, View v) {
                if (item == null) {
                    return;
                }
                switch (item.mId) {
                    case IMenu.MENU_ID_READ_MODE: {
                        toggleNightMode();
                        break;
                    }

                    // Opens the chapter list 200 ms after closing the menu, passing the book id,
                    // name and the chapter being read.
                    case IMenu.MENU_ID_READ_MENU: {
                        if (windowControl != null && readWindow != null) {
                            windowControl.dismiss(readWindow.getId());
                        }
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ActivityCartoon.this, ActivityCartoonChapters.class);
                                intent.putExtra("cartoonId", reader.getBookId());
                                intent.putExtra("bookName", reader.getBookItem().mName);
                                intent.putExtra("readingChapterId", reader.getPaintId());
                                startActivity(intent);
                            }
                        }, 200);
                        break;
                    }

                    case IMenu.MENU_ID_READ_SET: {
                        if (windowControl != null && readWindow != null) {
                            windowControl.dismiss(readWindow.getId());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onLongClickItem(MenuItem item, View v) {
            }
        });

        readWindow.setListenerBrightAndFlip(new ListenerBrightAndFlip() {
            @Override
            public void onChangeBright(float brightPer) {
                // The percentage is stored as a fraction in the night or the day field, depending
                // on the current mode; for example, 45 becomes 0.45.
                if (ReadConfigHolder.getInstance().getReadConfig().isNightMode()) {
                    brightnessConfig.neightBrightnessTo(brightPer / 100);
                } else {
                    brightnessConfig.brightnessTo(brightPer / 100);
                }
                setBrightnessToConfig();
            }

            @Override
            public void onFlipModeChange(boolean isPageByPage) {
                changeReadMode(isPageByPage);
            }
        });
    }

    /**
     * Asks about the shelf only for a book not yet added, opened for the first time, opened from
     * the web and not from either the TortaZo or the BK source.
     */
    private boolean shouldAskAddToShelf() {
        return !addedToShelf && CartoonUtils.isFirstOpenBook() && CartoonUtils.isFromWeb() && !fromTortaZo && !fromBK;
    }

    private void showChapterEndAd() {
        if (adManager != null) {
            adManager.showChapterEndAd();
        }
    }

    /**
     * After this call, every ad request and show call does nothing, because adManager is null.
     */
    private void destroyAdManager() {
        if (adManager != null) {
            adManager.onDestroy();
            adManager = null;
        }
    }

    private void transactChapterEndAd(Bundle data) {
        if (adManager != null) {
            adManager.transactChapterEndAd(data, getAdCallback());
        }
    }

    /**
     * Moves the loaded pages from the visible view's adapter to the adapter for the target mode,
     * creating views and adapters on first use. 1 selects the pager and 2 the list; other values
     * only record the mode.
     */
    private void switchReadMode(int readMode) {
        // The change flag is set only when a previous mode exists and differs, so the first call
        // never sets it.
        if (lastReadMode > 0 && readMode != lastReadMode) {
            setReadModelChange(0);
        }
        lastReadMode = readMode;
        if (viewPager == null) {
            viewPager = findViewById(R.id.cartoon_content_vp);
            viewPager.setOverScrollListener(overScrollListener);
        }
        if (listView == null) {
            listView = findViewById(R.id.cartoon_content_lv);
            listView.setOverScrollListener(overScrollListener);
        }
        AdapterDataControler current;
        // The source adapter is the pager's when the pager is visible, otherwise the list's, which
        // may still be null.
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            current = pagerAdapter;
        } else {
            current = listAdapter;
        }
        if (readMode == 1) {
            // Ad pages are stripped from the data before it is handed to the other adapter, and the
            // current page is looked up after that, so only the ad pages before it shift it.
            removeAdPages(current != null ? current.getData() : null);
            int index = current == null ? 0 : current.indexOfPage(reader.getPaintId(), reader.getPageId());
            // The old view loses its listener while hidden, so only the visible view updates the
            // read position.
            listView.setVisibility(View.GONE);
            listView.setOnScrollListener(null);
            viewPager.setVisibility(View.VISIBLE);
            if (pagerAdapter == null) {
                pagerAdapter = new CartoonPagerAdaper(listView.getContext(), reader, reloadListener);
                pagerAdapter.setLoadingAnimObservable(loadingAnimObservable);
                pagerAdapter.setAdActionListener(this);
                pagerAdapter.setPushBookController(pushBookManager);
                viewPager.setAdapter(pagerAdapter);
            }
            viewPager.setOnPageChangeListener(new ViewPagerPageChangeListener());
            pagerAdapter.setData(current != null ? current.getData() : null);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(index, false);
        } else if (readMode == 2) {
            removeAdPages(current != null ? current.getData() : null);
            int index = current == null ? 0 : current.indexOfPage(reader.getPaintId(), reader.getPageId());
            viewPager.setVisibility(View.GONE);
            viewPager.setOnPageChangeListener(null);
            listView.setVisibility(View.VISIBLE);
            if (listAdapter == null) {
                listAdapter = new CartoonListAdapter(viewPager.getContext(), reader, reloadListener);
                listAdapter.setLoadingAnimObservable(loadingAnimObservable);
                listAdapter.setAdActionListener(this);
                listAdapter.setPushBookController(pushBookManager);
                listView.setAdapter(listAdapter);
            }
            listView.setOnScrollListener(new ListScrollListener());
            listAdapter.setData(current != null ? current.getData() : null);
            listAdapter.notifyDataSetChanged();
            // The list position is posted so that it applies after the new data is laid out.
            listView.postSetSelection(index);
        }
    }

    /**
     * Retries a failed chapter only if it is still the one being read; the id is added to the
     * downloader's pending ids before reopening.
     */
    private void retryOpenPaint(Message msg) {
        int paintId = msg.arg1;
        if (reader.readPaintIndex != paintId) {
            return;
        }
        DownloadHeadManager.getInstance().pendingIds.add(paintId);
        openPaint(paintId, 11);
    }

    /**
     * Turns the loading pages of the given chapter into the error state unless a sale view is
     * showing. The loading view is used when the container is empty, or, without a container, only
     * when no head is cached.
     */
    private void refreshLoadingPages(int chapterId) {
        ViewGroup container = getPageContainer();
        if (container != null) {
            int count = container.getChildCount();
            if (count > 0) {
                for (int i = count - 1; i >= 0; i--) {
                    if (container.getChildAt(i) instanceof CartoonPageView) {
                        CartoonPageView cartoonPage = (CartoonPageView) container.getChildAt(i);
                        if (CartoonUtil.isLoadingPage((CartoonPage) cartoonPage.getTag(R.id.tag_key))
                                && cartoonPage.getChapterId() == chapterId && !cartoonPage.isSaleViewShow()) {
                            cartoonPage.loadError();
                        }
                    }
                }
            } else if (!mIVRefresh.isSaleViewShow()) {
                mIVRefresh.loadError();
            }
        } else {
            if (paintHeadCache != null && paintHeadCache.size() < 1 && !mIVRefresh.isSaleViewShow()) {
                mIVRefresh.loadError();
            }
        }
    }

    /**
     * Reads the launch extras and creates the session. Explicit ids mark the book as opened from
     * the web, while a position string clears that mark.
     */
    private void initFromExtras(Bundle bundle) {
        fromTortaZo = false;
        DownloadHeadManager.getInstance().pendingIds.clear();
        String cartoonId = bundle.getString("cartoonId");
        fromTortaZo = bundle.getBoolean("isFromTF", false);
        fromBK = bundle.getBoolean("isFromBK", false);
        String campaignId = bundle.getString("campaignId", null);
        int paintId;
        int pageId;
        if (!TextUtils.isEmpty(bundle.getString("cartoonPosition"))) {
            int[] ids = CartoonUtil.getReadPaint(bundle.getString("cartoonPosition"));
            paintId = ids[0];
            pageId = ids[1];
            CartoonUtils.setFromWeb(false);
        } else {
            paintId = bundle.getInt("paintId");
            pageId = bundle.getInt("pageId");
            if (paintId < 1) {
                paintId = 1;
            }
            // Missing or invalid ids are raised to 1; for example, pageId 0 becomes 1.
            if (pageId < 1) {
                pageId = 1;
            }
            CartoonUtils.setFromWeb(true);
        }
        if (fromTortaZo) {
            TortaZoManager.getInstance().setHasOpen();
            ReadEventReporter.trackTortaZoEnterReadPage(cartoonId, campaignId);
        } else if (fromBK) {
            BKManager.setOpenBK();
            ReadEventReporter.trackBKEnterReadPage(cartoonId);
        }
        // A url extra overrides the book id with its book_id query parameter and starts from
        // chapter 1, page 1.
        if (!TextUtils.isEmpty(bundle.getString("url"))) {
            Uri uri = Uri.parse(bundle.getString("url"));
            cartoonId = uri.getQueryParameter("book_id");
            uri.getQueryParameter("pos");
            paintId = 1;
            pageId = 1;
        }
        // Without a book id the reader shows an error toast and finishes before any session
        // exists.
        if (STR.isEmptyNull(cartoonId)) {
            ToastUtil.showShort(R.string.book_open_error);
            finish();
            return;
        }
        reader = new CartoonBookSession(cartoonId, paintId, pageId);
        // For BK launches, the predata comparison runs once per stored preference flag. The book
        // id must parse as an int.
        if (fromBK && !SPHelper.getInstance().getBoolean("predata_install_compare", false)) {
            PluginRely.comparePreData(Integer.parseInt(reader.getBookId()));
            SPHelper.getInstance().setBoolean("predata_install_compare", true);
        }
        // The book is loaded only while CartoonUtil's ready flag is false.
        if (!CartoonUtil.sReady) {
            CartoonUtil.sReady = false;
            reader.loadCartoon();
            reader.pageLoader.enableReadNetTips();
            openCartoon(cartoonId, paintId, pageId);
        }
    }

    /**
     * Chapter ids marked as loaded by message 600 and cleared by openCartoon. onPause reads it to
     * tell whether the current chapter has loaded.
     */
    private ConcurrentHashMap<Integer, Boolean> chapterLoadedMap = new ConcurrentHashMap<>();

    /**
     * Drives the list mode. It tracks the first visible page as the read position, requests
     * mid-chapter ads and loads neighbouring chapters when the list stops at an edge.
     */
    private class ListScrollListener implements CartoonListView.OnScrollListener {
        @Override
        public void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A chapter whose marked middle page becomes first visible requests an ad once,
            // recorded in adShownChapters. It requests again after 30 minutes (1,800,000 ms) if
            // the reader is still in that chapter.
            final CartoonPage page = (CartoonPage) listAdapter.getItem(firstVisibleItem);
            if (ActivityCartoon.this.adShownChapters != null && page != null && page.head != null
                    && !ActivityCartoon.this.adShownChapters.containsKey(page.head.mChapID) && page.adAtMiddle) {
                final int chapterId = page.head.mChapID;
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (chapterId == reader.getPaintId()) {
                            ActivityCartoon.this.requestChapterEndAd();
                        }
                    }
                }, 30 * 60 * 1000);

                LOG.D("章尾广告", "onScroll 请求广告  》》》》》》》 paintid : " + chapterId + " mCartoonReader.getPaintId()  : " + reader.getPaintId());
                ActivityCartoon.this.requestChapterEndAd();
                ActivityCartoon.this.adShownChapters.put(chapterId, true);
            }
            if (page == null || page.head == null) {
                return;
            }
            // The position is updated only when it changes, or on every scroll while the menu is
            // navigating or seeking.
            if (reader.readPaintIndex != page.head.mChapID || reader.readPageIndex != page.pageId || isMenuNavigating || isSeeking) {
                reader.updateReadPosition(page.head.mChapID, page.pageId);
                appendChapter(page.head.mChapID);
                ActivityCartoon.this.updateChapterInfo(page);
            }
        }

        @Override
        public void onScrollStateChanged(AdapterView view, int scrollState) {
            switch (scrollState) {
                // State 0 is handled only after a user scroll. It picks the page being read, then
                // checks whether the list rests at either end of the loaded data.
                case 0:
                    if (userScrolling) {
                        loadingAnimObservable.notifyObservers(true);
                        int firstVisible = listView.getFirstVisiblePosition();
                        int visibleCount = listView.getChildCount();
                        int totalCount = listAdapter.getCount();
                        int lastVisible = visibleCount + firstVisible - 1;
                        int currentPaintId = reader.getPaintId();
                        updateNetworkTypeInfo();
                        // Indexes outside the adapter, a missing page or a missing first child
                        // stop the handling for this state change.
                        if (firstVisible < 0 || firstVisible >= totalCount || lastVisible < 0 || lastVisible >= totalCount) {
                            break;
                        }
                        CartoonPage firstPage = (CartoonPage) listAdapter.getItem(firstVisible);
                        CartoonPage lastPage = (CartoonPage) listAdapter.getItem(lastVisible);
                        if (firstPage == null || lastPage == null) {
                            break;
                        }
                        View firstPageView = view.getChildAt(0);
                        if (firstPageView == null) {
                            break;
                        }
                        // When the first child's bottom is above the middle of the list, the next
                        // item counts as read; for example, with a height of 1000 and a bottom of
                        // 400, firstVisible + 1 is used.
                        int readFirst = firstPageView.getBottom() < view.getHeight() / 2 ? (firstVisible + 1) : firstVisible;
                        CartoonPage readPage = (CartoonPage) listAdapter.getItem(readFirst);
                        if (readPage != null && readPage.head != null) {
                            updateChapterInfo(readPage);
                            reader.updateReadPosition(readPage.head.mChapID, readPage.pageId);
                            appendChapter(readPage.head.mChapID);
                        }
                        // While the menu is navigating or seeking, the position is still recorded,
                        // but no chapter is loaded.
                        if (isMenuNavigating || isSeeking) {
                            break;
                        }

                        ViewGroup lastView = (ViewGroup) view.getChildAt(view.getChildCount() - 1);
                        if (!isFirstPageReached && firstPageView.getTop() == 0) {
                            int firstPageId = firstPage.pageId;
                            // && binds tighter than ||, so the Integer.MIN_VALUE page id alone is
                            // enough; otherwise both the page id and the chapter id must match the
                            // first item of the data.
                            if (firstPageId == Integer.MIN_VALUE || firstPageId == listAdapter.getData().get(0).pageId
                                    && firstPage.head.mChapID == listAdapter.getData().get(0).head.mChapID) {
                                openPaint(currentPaintId - 1, 11);
                                return;
                            }
                        }
                        // The list must end exactly at the window's bottom on the last data item.
                        // The Integer.MAX_VALUE page id or a matching chapter id confirms that
                        // item.
                        if (!isLastPageReached && lastView.getBottom() == getWindow().getDecorView().getBottom() && lastPage.pageId == listAdapter.getData().get(listAdapter.getData().size() - 1).pageId
                                && (lastPage.pageId == Integer.MAX_VALUE || lastPage.head.mChapID == listAdapter.getData().get(listAdapter.getData().size() - 1).head.mChapID)) {
                            if (view.getChildCount() > 0) {
                                ViewGroup lastViewNew = (ViewGroup) view.getChildAt(view.getChildCount() - 1);
                                if (lastViewNew != null && lastViewNew.getTop() < view.getHeight() && lastViewNew instanceof CartoonPageView) {
                                    // No next chapter is opened while that last page shows its
                                    // sale view.
                                    if (!((CartoonPageView) lastViewNew).isSaleViewShow()) {
                                        openPaint(currentPaintId + 1, 11);
                                    }
                                }
                            } else {
                                openPaint(currentPaintId + 1, 11);
                            }
                            updateChapterInfo(lastPage);
                        }
                    }
                    break;
                case 1:
                    // State 1 fetches the push-book info if it has not arrived yet and keeps the
                    // animations running, while state 2 pauses them.
                    if (pushBookManager != null && !pushBookManager.isHasNotify()) {
                        pushBookManager.getBookInfo();
                    }
                    loadingAnimObservable.notifyObservers(true);
                    break;
                case 2:
                    loadingAnimObservable.notifyObservers(false);
                    break;
            }
        }

        @Override
        public void onTouchScroll() {
            userScrolling = true;
        }
    }

    /**
     * Drives page mode. Each selected page becomes the read position, mid-chapter ads are
     * requested and the neighbouring chapter opens at either end of the loaded data.
     */
    private class ViewPagerPageChangeListener implements CartoonViewPager.PageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            if (pushBookManager != null && !pushBookManager.isHasNotify()) {
                pushBookManager.getBookInfo();
            }
            CartoonPage page = pagerAdapter.get(position);
            if (page == null) {
                return;
            }
            // A marked middle page requests its chapter's ad once. It requests again after 30
            // minutes if the reader is still in that chapter.
            if (ActivityCartoon.this.adShownChapters != null && page.head != null
                    && !ActivityCartoon.this.adShownChapters.containsKey(page.head.mChapID) && page.adAtMiddle) {
                final int chapterId = page.head.mChapID;
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LOG.E("test---", "间隔超过30分钟---，当前章节id没变" + ",paintid ==" + chapterId + "------" + reader.getPaintId());
                        if (chapterId == reader.getPaintId()) {
                            ActivityCartoon.this.requestChapterEndAd();
                        }
                    }
                }, 30 * 60 * 1000);
                ActivityCartoon.this.requestChapterEndAd();
                ActivityCartoon.this.adShownChapters.put(page.head.mChapID, true);
            }
            if (page.head != null) {
                reader.updateReadPosition(page.head.mChapID, page.pageId);
                appendChapter(page.head.mChapID);
                ActivityCartoon.this.updateChapterInfo(page);
                updateNetworkTypeInfo();
            }
            // Menu navigation and seeking record the position but do not load chapters.
            if (isMenuNavigating || isSeeking) {
                return;
            }
            // The first item loads the previous chapter, compared by page id only. The last item
            // loads the next chapter unless it is an ad page.
            if (!isFirstPageReached && page.pageId == pagerAdapter.getData().get(0).pageId) {
                openPaint(reader.getPaintId() - 1, 11);
            } else if (!isLastPageReached && page.pageId == pagerAdapter.getData().get(pagerAdapter.getData().size() - 1).pageId &&
                    !pagerAdapter.getData().get(pagerAdapter.getData().size() - 1).hasAd) {
                openPaint(reader.getPaintId() + 1, 11);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 2 pauses the loading animations, while states 0 and 1 run them.
            switch (state) {
                case 2:
                    loadingAnimObservable.notifyObservers(false);
                    break;
                case 0:
                case 1:
                    loadingAnimObservable.notifyObservers(true);
                    break;
            }

        }
    }

    /**
     * Switches modes only when the mode actually changes and readType supports the target, setting
     * openMode to 0 for the pager and 1 for the list. The open type is saved on every call,
     * changed or not.
     */
    private void changeReadMode(boolean isPageByPage) {
        if (isPageByPage) {
            if (!CartoonUtils.isReadModeByPage(openMode) && CartoonUtils.isSupportReadMode(readType, 1)) {
                openMode = 0;
                switchReadMode(1);
                CartoonUtils.changeReadMode(readType, 1);
            }
        } else {
            if (CartoonUtils.isReadModeByPage(openMode) && CartoonUtils.isSupportReadMode(readType, 2)) {
                openMode = 1;
                switchReadMode(2);
                CartoonUtils.changeReadMode(readType, 2);
            }
        }
        saveOpenType();
    }

    /**
     * Locks the fee manager, then opens the chapter's file path from page 1 with the given open
     * type.
     */
    private void openPaint(int paintId, int openType) {
        String paintPath = PATH.getPaintPath(reader.getBookId(), String.valueOf(paintId));
        FeeManager.getInstance().onExcuteLock();
        LOG.E("111111111", "第二步--------  " + (System.currentTimeMillis() - START_TIME));
        reader.openPaint(paintPath, paintId, 1, openType);
    }

    /**
     * Starts reading a book at the given chapter and page. It resets the loaded map, the edge
     * flags, the push book and the adapters, then shows the loading view and opens the chapter. An
     * empty id does nothing.
     */
    private void openCartoon(String cartoonId, int paintId, int pageId) {
        if (TextUtils.isEmpty(cartoonId)) {
            return;
        }
        chapterLoadedMap.clear();
        initPushBook();

        BookInfoBean bookInfoBean = new BookInfoBean();
        bookInfoBean.bookId = cartoonId;
        ReadPluginUtils.setCurrentReadingBook(bookInfoBean);

        privacyAgreed = NetwarnConfirm.isAgreePrivacyDialog();
        isFirstPageReached = false;
        isLastPageReached = false;
        updateChapterInfo((CartoonPage) null);

        // Another book closes and replaces the session; the same book reuses it through onReOpen.
        if (!cartoonId.equals(reader.getBookId())) {
            reader.close();
            reader = new CartoonBookSession(cartoonId, paintId, pageId);
            reader.loadCartoon();
            reader.pageLoader.enableReadNetTips();
        } else {
            reader.onReOpen();
        }
        resetAdapters();
        // The chapter id is raised to at least 1 before it becomes the read position.
        paintId = paintId >= 1 ? paintId : 1;
        reader.updateReadPosition(paintId, pageId);
        mIVRefresh.setVisibility(View.VISIBLE);
        mIVRefresh.loadChapter(reader.getPaintId(), true);
        mIVRefresh.setReloadListener(reloadListener);
        LOG.E("111111111", "第一步--------  " + (System.currentTimeMillis() - START_TIME));
        openPaint(reader.getPaintId(), 11);
        updateAddBKStatusIfNeeded();
    }

    /**
     * Shows the charge toast on every call, but removes the tail placeholder only once.
     */
    private void onLastPageReached(boolean needCharge) {
        if (needCharge) {
            ToastUtil.showShort(R.string.cartoon_read_over);
        }

        if (isLastPageReached) {
            return;
        }

        AdapterDataControler adapter = getDataController();
        if (adapter != null) {
            adapter.removeTail();

            if (CartoonUtils.isReadModeByPage(openMode)) {
                int curIndex = viewPager.getCurrentItem();
                // The current item is kept within the shrunk data; for example, item 10 of 10
                // remaining items becomes 9.
                curIndex = curIndex >= adapter.getSize() ? adapter.getSize() - 1 : curIndex;
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(curIndex);
            } else {
                listView.getFirstVisiblePosition();
                listAdapter.notifyDataSetChanged();
            }
        }
        isLastPageReached = true;
    }

    /**
     * 获取广告view
     */
    private View createAdView(int slideDirection, int paintId) {
        if (adManager != null) {
            // Direction -1 never gets an ad view, and no view is returned without an ad
            // controller.
            if (slideDirection == -1) {
                return null;
            } else {
                Bundle data = new Bundle();
                data.putInt("param_slide_direction", slideDirection);
                data.putInt("paint_id", paintId);
                return adManager.getAdView(this, data);
            }
        }
        return null;
    }

    /**
     * Removes the ad pages from the given list in place, so the adapter holding that list loses
     * them too. It also clears the ad bookkeeping and both adapters' ad views, so that ads can be
     * requested again. It returns the number removed.
     */
    private int removeAdPages(List<CartoonPage> cartoonPages) {
        int deleteNum = 0;
        if (cartoonPages != null && !cartoonPages.isEmpty()) {
            Iterator<CartoonPage> iterator = cartoonPages.iterator();
            while (iterator.hasNext()) {
                CartoonPage cartoonPage = iterator.next();
                if (cartoonPage.hasAd) {
                    iterator.remove();
                    deleteNum++;
                }
            }
        }
        if (adPositions != null && !adPositions.isEmpty()) {
            adPositions.clear();
        }
        if (adShownChapters != null && !adShownChapters.isEmpty()) {
            adShownChapters.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearAdView();
        }
        if (listAdapter != null) {
            listAdapter.clearAdView();
        }
        return deleteNum;
    }

    private Callback adCallback;
    private ChapterEndAdController adManager;
    private Set<String> readChapterIds = new LinkedHashSet<>();

    /**
     * Results for another book are ignored. The matching visible view gets the bitmap, and the
     * session is told about the page along with its cached head, which may be null.
     */
    private void onPageDownloaded(CartoonDownloadResult event) {
        if (!event.mCartoonId.equals(reader.getBookId())) {
            return;
        }

        updatePageBitmap(event.mBitmap, event.mPaintId, event.mPageId);
        CartoonPaintHead head = paintHeadCache.get(event.mPaintId);
        reader.toPostionCace(head, event.mCartoonId, event.mPaintId, event.mPageId);
    }

    /**
     * Places a chapter head's pages into the data and repositions the view. A head without pages
     * only puts that chapter's loading pages into the error state.
     */
    private void onHeadLoaded(CartoonHeadResult result) {
        CartoonPaintHead header = result.mHead;
        if (header != null && header.mPages != null && header.mPages.size() > 0) {
            AdapterDataControler adapter = getDataController();
            // The pages are marked for chapter start, end and middle ad before any push-book page
            // is inserted.
            markAdPages(header.mPages);
            tryToInsertPushBook(header);           // 尝试在当前展现的章节插入push_book

            int paintId = 0, action = 1;
            // With no pages loaded, the mode is chosen. If a saved row exists and the head's open
            // type equals 1, the saved custom mode and read type are used; in every other case
            // openMode becomes 1.
            if (adapter == null || adapter.getSize() == 0) {
                initialOpenType = header.mOpenType;
                initialOpenType = 1;
                readType = header.isCartoonLine() ? 0 : header.mReadType;
                CartoonOpenType type = CartoonDBAdapter.getInstance().queryCartoonOpenType(header.mBookId, true);
                if (type != null) {
                    if (initialOpenType != header.mOpenType) {
                        initialOpenType = header.mOpenType;
                        initialOpenType = 1;
                        openMode = initialOpenType;
                    } else {
                        initialOpenType = type.mInitialOpenType;
                        initialOpenType = 1;
                        openMode = type.mCustomOpenType;
                        readType = type.mReadType;
                    }
                } else {
                    openMode = initialOpenType;
                }
                switchReadMode(CartoonUtils.getReadModeByOpenType(openMode));
                // switchReadMode runs before this line, so a -1 mode is only replaced after the
                // views are set up.
                openMode = openMode == -1 ? initialOpenType : openMode;
                saveOpenType();
                adapter = getDataController();
            }

            if (result.mHead.isCartoonLine()) {
                listView.setDividerHeight(0);
            }
            if (mIVRefresh.getVisibility() != View.GONE) {
                mIVRefresh.setVisibility(View.GONE);
            }

            List<CartoonPage> cartoonPages = header.mPages;
            // Cached by chapter id so that the menu can jump to the chapter and downloads can find
            // its head.
            paintHeadCache.put(header.mChapID, header);
            if (adapter == null) {
                if (result.mTask != null) {
                    refreshLoadingPages(result.mTask.chapterId);
                }
            } else {
                int pageId;
                int offset;
                // The first chapter gets head and tail placeholders. Chapter 1 drops the head and
                // sets the first-page flag at once, because nothing comes before it.
                if (adapter.getSize() == 0) {
                    adapter.addHeadAndTail();
                    if (header.mChapID == 1) {
                        adapter.removeHead();
                        isFirstPageReached = true;
                        offset = 0;
                    } else {
                        offset = 1;
                    }
                    adapter.addPrePaint(cartoonPages);
                    paintId = reader.getPaintId();
                    pageId = reader.getPageId();
                    updateChapterInfo(adapter.get(adapter.indexOfPage(paintId, pageId)));
                    action = 2;
                } else if (adapter.getFirstChapterId() == header.mChapID + 1) {
                    adapter.addPrePaint(cartoonPages);
                    // A menu jump with a fee type for which isSendMessage is true moves to that
                    // chapter's page 1. Otherwise the current item shifts by the number of pages
                    // added.
                    if (isMenuNavigating && CartoonUtil.isSendMessage(result.mFeeType)) {
                        paintId = header.mChapID;
                        pageId = 1;
                    } else {
                        action = 2;
                        paintId = reader.getPaintId();
                        pageId = reader.getPageId();
                    }
                    offset = cartoonPages.size();
                } else if (adapter.getLastChapterId() + 1 == header.mChapID) {
                    adapter.addNextPaint(cartoonPages);
                    if (isMenuNavigating && CartoonUtil.isSendMessage(result.mFeeType)) {
                        action = 1;
                        paintId = header.mChapID;
                        pageId = 1;
                    } else {
                        action = 3;
                        paintId = reader.getPaintId();
                        pageId = reader.getPageId();
                    }
                    offset = cartoonPages.size();
                } else {
                    // A head that is not adjacent to the loaded range gets action 0, which
                    // notifyPosition ignores.
                    action = 0;
                    pageId = 0;
                    offset = 0;
                }
                notifyPosition(action, paintId, pageId, offset);
            }
        } else {
            if (result.mTask != null) {
                refreshLoadingPages(result.mTask.chapterId);
            }
        }
        updateNetworkTypeInfo();
    }

    /**
     * Chapters waiting for a push-book page. A copy-on-write set allows the success callback to
     * iterate it while entries are added.
     */
    private Set<Integer> pendingPushChapterIds = new CopyOnWriteArraySet<>();

    private void tryToInsertPushBook(CartoonPaintHead header) {
        LOG.E("ActivityCartoon", "ActivityCartoon #  tryToInsertPushBook()  ");
        if (null == header || null == header.mPages) {
            LOG.E("ActivityCartoon", "ActivityCartoon #  tryToInsertPushBook()  null == header || null == header.mPages");
            return;
        }
        // Chapters with fewer than 5 pages and chapters named in previewChapterNames get no
        // push-book page.
        if (header.mPages.size() < 5) {
            LOG.E("ActivityCartoon", "ActivityCartoon #  tryToInsertPushBook()  header.mPages.size() < 5");
            return;
        }
        LOG.E("ActivityCartoon", "ActivityCartoon #  tryToInsertPushBook()  当前章节格数 : " + header.mPages.size());
        CartoonPage cartoonPage = header.mPages.get(0);
        if (null == cartoonPage || null == cartoonPage.head) {
            return;
        }
        if (pushBookManager != null) {
            pushBookManager.setBookName(cartoonPage.head.mBookName);
        }
        if (previewChapterNames.contains(cartoonPage.head.mChapName)) {
            // 预章、预告不插入推书
            LOG.E("ActivityCartoon", "ActivityCartoon #  tryToInsertPushBook()  这是预章 : " + cartoonPage.head.mChapName);
            return;
        }
        int chapId = cartoonPage.head.mChapID;
        // The chapter is queued first, so the init callback can insert later. It is inserted at
        // once only when the push-book data has arrived and the chapter has none yet.
        pendingPushChapterIds.add(chapId);
        if (pushBookManager != null && pushBookManager.isHasNotify()) {
            LOG.E("ActivityCartoon", "ActivityCartoon #  tryToInsertPushBook()  可以插入数据");
            if (!pushBookDataManager.hasInsertPushBook(chapId)) {
                pushBookDataManager.insertData(chapId, "push_book", header.mPages);
            }
        }
    }

    /**
     * Updates the info bar from the view's page, then shows the sale view for the current fee
     * data.
     */
    private void showSaleView(CartoonPageView pageView) {
        if (pageView == null) {
            return;
        }
        updateChapterInfo((CartoonPage) pageView.getTag(R.id.tag_key));
        pageView.showSaleView(reader, parserFee);
    }

    /**
     * Sets the bitmap on the first visible view that matches both the page and the chapter. Only a
     * non-null bitmap triggers the first-picture reports.
     */
    private void updatePageBitmap(Bitmap bitmap, int chapterId, int pageId) {
        ViewGroup container = getPageContainer();
        if (container != null) {
            int count = container.getChildCount();
            CartoonPage page;
            for (int i = count - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof CartoonPageView) {
                    CartoonPageView refreshView = (CartoonPageView) container.getChildAt(i);
                    page = (CartoonPage) refreshView.getTag(R.id.tag_key);
                    if (page != null && page.pageId == pageId && page.head.mChapID == chapterId) {
                        refreshView.setImageBitmap(bitmap);
                        if (bitmap != null) {
                            // 首次出图埋点
                            trackTortaZoFirstPic();
                            trackBKFirstPic();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies a position change after the data changed. 1 jumps to a page, 2 keeps the current
     * place after pages were added before it, 3 only refreshes and any other action does nothing.
     */
    private void notifyPosition(int action, int paintId, int pageId, int noCartoonNumbers) {
        switch (action) {
            case 1: {
                AdapterDataControler adapter = getDataController();
                int pos = adapter.indexOfPage(paintId, pageId);
                if (CartoonUtils.isReadModeByPage(openMode)) {
                    // When the target is already the current pager item, the pager first moves to
                    // the saved read position and then back to the target.
                    if (pos == viewPager.getCurrentItem()) {
                        String curStr = reader.getReadPostion();
                        int readPos = adapter.indexOfPage(reader.getPaintId(curStr), reader.getPageId(curStr));
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(readPos, false);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(pos, false);
                } else {
                    listAdapter.notifyDataSetChanged();
                    listView.postSetSelection(pos);
                }
                // The jump also becomes the read position and a visited chapter.
                reader.updateReadPosition(paintId, pageId);
                appendChapter(paintId);
                break;
            }
            case 2: {
                // Item 0 is treated as "no position yet", and the page's place in the adapter,
                // which already holds the new pages, is used instead. Any other item moves by the
                // pages added before it. A page not found gives item 0.
                int index = getDataController().indexOfPage(paintId, pageId);
                if (CartoonUtils.isReadModeByPage(openMode)) {
                    int pos = viewPager.getCurrentItem();
                    // For example, on item 4 with 12 pages prepended, the pager moves to item 16;
                    // on item 0 it moves to the looked-up index.
                    pos = pos == 0 ? index : pos + noCartoonNumbers;
                    pos = pos < 0 ? 0 : pos;

                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(pos, false);
                } else {
                    int pos = listView.getFirstVisiblePosition();
                    pos = pos == 0 ? index : pos + noCartoonNumbers;
                    pos = pos < 0 ? 0 : pos;

                    listAdapter.notifyDataSetChanged();
                    listView.postSetSelection(pos);
                }
                break;
            }
            case 3: {
                if (CartoonUtils.isReadModeByPage(openMode)) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Offers to jump to the cloud position only when nothing else covers the reader. Another child
     * in the content root or any window showing cancels the offer.
     */
    private void showCloudProgressDialog(String position, String chapterName) {
        final View rootContent = (View) nightShadowLayout.getParent();
        int child = 1;
        if (rootContent instanceof ViewGroup) {
            child = ((ViewGroup) rootContent).getChildCount();
        }
        if (child > 1 || windowControl != null && windowControl.hasShowWindow()) {
            return;
        }
        if (TextUtils.isEmpty(position)) {
            return;
        }

        final String msg = getString(R.string.cloud_load_book_sys);
        final int[] localIds = CartoonUtil.getReadPaint(position);

        // The session decides whether the cloud position is worth offering. The message combines
        // the chapter name with its page number, localIds[1].
        if (reader.isGoCloudPostion(position)) {
            String positionStr = chapterName + String.format(getString(R.string.cartoon_read_bookmark_page), localIds[1]);
            Spanned goMsg = Html.fromHtml(String.format(msg, STR.isEmpty(positionStr) ? APP.getString(R.string.chap_name_none) : positionStr));
            getAlertDialogController().setListenerResult(new DialogEventListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                    switch (what) {
                        case 1:
                            break;
                        // Accepting reopens the same book at the cloud chapter and page through
                        // openCartoon.
                        case 11:
                            if (reader != null) {
                                openCartoon(reader.getBookId(), localIds[0], localIds[1]);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            ViewGroup contentView = CustomAlertDialog.getDefaultContent("", new SpannableStringBuilder(goMsg));
            getAlertDialogController().showDialog(ActivityCartoon.this, contentView, getString(R.string.syc_read_progress), false, false);
        }
    }

    /**
     * Maps gesture codes to paging down, toggling the menu or paging up; other codes are ignored.
     */
    private void handleGesture(int what) {
        switch (what) {
            case 910022:
                scrollPageDown();
                break;
            case 910023:
                toggleMenu();
                break;
            case 910024:
                scrollPageUp();
                break;
            default:
                break;
        }
    }

    /**
     * Ad and push-book pages hide the info bar. Others show "name (page/total)", for example "Name
     * (3/20)", where the total counts the chapter's own pages. Without a page, the fee chapter
     * name or an empty title is shown, and visibility is left unchanged.
     */
    private void updateChapterInfo(CartoonPage page) {
        if (page != null && page.head != null) {
            if ("ad".equals(page.head.mChapName) || "push_book".equals(page.head.mChapName)) {
                infoView.setVisibility(View.GONE);
            } else {
                String infoName = page.head.mChapName + " (" + page.pageId + "/" + page.head.getOwnPageSize() + ")";
                infoView.updateChapterPosition(infoName);
                infoView.setVisibility(View.VISIBLE);
            }
        } else if (parserFee != null && !TextUtils.isEmpty(parserFee.mChapterName)) {
            String title = parserFee.mChapterName;
            infoView.updateChapterPosition(title);
        } else {
            infoView.updateChapterPosition("");
        }
    }

    /**
     * Updates the info bar's clock on each minute tick and its battery on each battery change.
     */
    private class CartoonDynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                infoView.updateInforTime();
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Missing extras default to level 0 and scale 100.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                infoView.updateInforBattery(level, scale);
            }
        }
    }

    /**
     * Cleared by removeAdPages.
     */
    private HashMap<Integer, Integer> adPositions = new HashMap<Integer, Integer>();
    private HashMap<Integer, Boolean> adShownChapters = new HashMap<Integer, Boolean>();   // paintid 是否请求过广告

    /**
     * Used only when the EmuiUtils version check passes and a left-bottom rounded-corner rect
     * exists. The padding is the rect's right edge plus 10 dp; otherwise it is 0.
     */
    private int getRoundCornerPadding() {
        if (EmuiUtils.isAboveEmui10()) {
            Rect notSafeRect = HwDisplayRegionExUtil.getInstance().getNotSafeRegionRect(HwDisplayRegionExUtil.DisplayAreaType.DISPLAY_AREA_TYPE_ROUND_CORNER, HwDisplayRegionExUtil.DisplayRegionType.LEFT_BOTTOM);
            if (notSafeRect != null) {
                return notSafeRect.right + CommonUtil.dipToPixel2(10);
            }
        }
        return 0;
    }

    /**
     * Marks each chapter's first and last page and, for chapters over 5 pages, the page at 40
     * percent of the chapter for a mid-chapter ad. For example, 20 pages mark index 8, and 6 pages
     * mark index round(2.4) = 2.
     */
    private void markAdPages(List<CartoonPage> cartoonPages) {
        if (cartoonPages != null && !cartoonPages.isEmpty()) {
            int listSize = cartoonPages.size();
            float coefficient = 0.4f;
            int adPosition = Math.round(listSize * coefficient);
            LOG.D("章尾广告", "章节id  : " + cartoonPages.get(0).head.mChapID + " 滑动到第 " + adPosition + " 格开始请求广告");

            cartoonPages.get(0).isChapterStart = true;
            cartoonPages.get(listSize - 1).isEnd = true;

            if (cartoonPages.size() > 5) {
                if (adPosition > 0 && adPosition < listSize) {
                    cartoonPages.get(adPosition).adAtMiddle = true;
                }
            }
        }
    }

    /**
     * Shared by both adapters and notified with true to run and false to pause the loading
     * animations, following lifecycle and scroll state.
     */
    private final LoadingAnimObserable loadingAnimObservable = new LoadingAnimObserable();

    public static class LoadingAnimObserable extends Observable {

        @Override
        public void notifyObservers(Object data) {
            // java.util.Observable.notifyObservers notifies no one unless the changed flag is set,
            // so it is set on every call.
            setChanged();
            super.notifyObservers(data);
        }
    }

}
