/*
 * Base activity for the cartoon reader screens. When it has no parent activity it records itself
 * as the current activity. It passes itself to CommonUtil.setHandler in onCreate and again in
 * onResume, builds the toolbar in onPostCreate, and sets up a transparent status bar when the
 * status-bar mode allows it. For subclasses whose isReadingPage returns true, a global layout
 * listener on the decor view does three things: it moves the getBottomView views up to the
 * navigation bar background, moves the getTopView views down below the status bar background, and
 * then calls onSystemBarsLayout. onResume also runs that listener by hand, after caching the menu
 * heights. The brightness helpers either apply the read configuration's day or night values or
 * return control to the system.
 */
package com.torbedor.cartoonreader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.torbedor.base.APP;
import com.torbedor.base.ActivityBase;
import com.torbedor.cartoonreader.config.ReadConfigHolder;
import com.torbedor.cartoonreader.dialog.CustomAlertDialog;
import com.torbedor.cartoonreader.dialog.DialogDismissListener;
import com.torbedor.cartoonreader.toolbar.ToolbarCallback;
import com.torbedor.cartoonreader.toolbar.ToolbarCreator;
import com.torbedor.cartoonreader.toolbar.ZYToolbar;
import com.torbedor.cartoonreader.ui.window.IMenu;
import com.torbedor.cartoonreader.ui.window.WindowControl;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.datadispense.read.ReadPluginUtils;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.LOG;
import com.torbedor.utils.Util;
import com.torbedor.utils.statusbar.StatusBarUtil;

import java.util.ArrayList;

public class ActivityCartoonBase extends ActivityBase implements ToolbarCallback, Handler.Callback {
    protected ZYToolbar toolbar;
    protected WindowControl windowControl;
    protected CustomAlertDialog alertDialogController;
    /**
     * Bound to the main looper with this activity as callback, so its messages reach
     * handleMessage, which subclasses override.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Creates the dialog controller lazily and reuses it until it is dismissed. The dismiss
     * listener clears the field, so the next call builds a fresh controller.
     */
    public CustomAlertDialog getAlertDialogController() {
        if (null == alertDialogController) {
            alertDialogController = new CustomAlertDialog();
            alertDialogController.setDismissListener(new DialogDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog, Object payload) {
                    if (null != alertDialogController) {
                        alertDialogController.dismiss();
                        alertDialogController = null;
                    }
                }
            });
        }
        return alertDialogController;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs first in onCreate. An activity hosted inside a parent activity is not recorded as the
     * current one, but it still gets a window control.
     */
    protected void setupActivity() {
        // 表示是最顶层Activity
        if (getParent() == null) {
            APP.setCurrActivity(this);
        }
        ensureWindowControl();
    }

    /**
     * Creates the window control only once; later calls keep the existing instance.
     */
    protected void ensureWindowControl() {
        if (windowControl == null) {
            windowControl = new WindowControl(this);
        }
    }

    /**
     * Subclasses return false to opt out. isTransparentStatusBarAble then reports false whatever
     * the status-bar type is.
     */
    protected boolean canUseTransparentStatusBar() {
        return true;
    }

    /**
     * On R and later, hides the status bar through the insets controller, and does nothing when
     * there is no controller. Earlier versions only clear the force-not-fullscreen flag.
     */
    public void hideSystemStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * On R and later, shows the status bar and makes the window draw a transparent bar background
     * instead of a translucent one. Earlier versions set the force-not-fullscreen flag instead.
     */
    public void showSystemStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.show(WindowInsets.Type.statusBars());
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * 是否能实现全屏沉浸式
     */
    public final boolean isTransparentStatusBarAble() {
        // While the recorded status-bar type is still 0, setStatusBarMode runs before the type is
        // checked below.
        if (StatusBarUtil.mCurrentStatusBarType == 0) {
            StatusBarUtil.setStatusBarMode(this, true);
        }

        // Types 0 and 1 give false. For example, type 2 gives true only if
        // canUseTransparentStatusBar also returns true.
        if (!canUseTransparentStatusBar() || StatusBarUtil.mCurrentStatusBarType < 2) {
            return false;
        }
        return true;
    }

    /**
     * 创建并初始化标题栏
     */
    protected void initToolbar() {
        // Called from onPostCreate, so it runs after the subclass onCreate has finished. Init and
        // theme are applied only when the creator returned a toolbar; otherwise the toolbar field
        // stays null.
        ToolbarCreator toolbarCreator = new ToolbarCreator();
        toolbar = toolbarCreator.createActivityToolbar(this, this);
        if (toolbar != null) {
            toolbarCreator.initToolbar(isTransparentStatusBarAble());
            toolbar.setTheme();
        }

    }

    /**
     * Returns null here, which makes the layout listener skip the status-bar pass. Reading pages
     * return the views to be kept below the status bar.
     */
    public ArrayList<View> getTopView() {
        return null;
    }

    /**
     * Returns null here, which makes the layout listener skip the navigation-bar pass. Reading
     * pages return the views to be kept above the navigation bar.
     */
    public ArrayList<View> getBottomView() {
        return null;
    }

    /**
     * Decides whether onCreate attaches the layout listener and onDestroy removes it. It must give
     * the same answer both times, because onDestroy reads decorView without a null check.
     */
    public boolean isReadingPage() {
        return false;
    }

    /**
     * Set only for reading pages. The layout listener returns at once while it is null.
     */
    private ViewGroup decorView;
    private ViewTreeObserver treeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        // onResume repeats this call, so the activity that resumed most recently is the last one
        // passed to CommonUtil.
        setHandler(this);

        if (isReadingPage()) {
            decorView = (ViewGroup) getWindow().getDecorView();
            treeObserver = decorView.getViewTreeObserver();
            if (treeObserver != null) {
                // Taken before the window is attached, this observer merges into the window's on
                // attach and dies, so onDestroy asks the decor view for its observer again.
                treeObserver.addOnGlobalLayoutListener(globalLayoutListener);
            }
        }

        // The check may already apply the status-bar mode when the type is 0. If it passes, the
        // base status bar is initialised with the cover colour and the mode is applied again.
        if (isTransparentStatusBarAble()) {
            StatusBarUtil.initBaseStatusBar(this, 0, StatusBarUtil.getStatusBarCoverColor());
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the current reading book on every destroy, including screens that are not reading
        // pages.
        ReadPluginUtils.setCurrentReadingBook(null);

        if (isReadingPage()) {
            // Removing a listener from an observer that is no longer alive throws, so the decor
            // view's current observer is checked first.
            treeObserver = decorView.getViewTreeObserver();
            if (treeObserver != null && treeObserver.isAlive()) {
                treeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
            }
        }
    }

    @Override
    public void assembleToolbar() {

    }

    @Override
    public void onNavigationClick(View view) {
        // A tap on the toolbar's navigation icon behaves like the back key.
        onBackPressed();
    }


    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Consumes nothing. Subclasses return true for the codes they handle and pass the rest
        // here.
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initToolbar();
    }


    /**
     * Runs on every global layout of the decor view and from onResume. Each pass moves the bottom
     * views first, then the top views, then notifies subclasses.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (decorView == null) {
                return;
            }
            // Both bar background views are looked up on every pass, because either one may be
            // absent.
            View navView = decorView.findViewById(android.R.id.navigationBarBackground);
            ArrayList<View> bottomViews = getBottomView();
            if (navView != null && bottomViews != null) {//更改导航栏
                for (int i = 0; i < bottomViews.size(); i++) {
                    View bottom = bottomViews.get(i);
                    if (bottom == null) {
                        continue;
                    }
                    int bottomBefore = bottom.getBottom();
                    Rect rect = null;
                    try {
                        // On P and earlier, the decor view's mFrameOffsets rect is read by
                        // reflection. A failure is only logged and leaves rect null.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            rect = (Rect) Util.getField(decorView, "mFrameOffsets");
                        }
                    } catch (Exception e) {
                        LOG.E("log", e.getMessage());
                    }
                    // The target is the decor view's bottom when the frame offsets show no bottom
                    // inset or the navigation background is not visible; otherwise it is the
                    // navigation background's top. The target is then capped at the parent's
                    // bottom. Example: with the nav bar visible and no offsets read, nav top 2214
                    // and parent bottom 2300 give 2214.
                    int pos = (rect != null && rect.bottom == 0) || navView.getVisibility() != View.VISIBLE ? decorView.getBottom() : navView.getTop();
                    int navViewTop = Math.min(pos, ((View) bottom.getParent()).getBottom());// 在父布局内尺寸为准

                    // A view is left where it is when either its bottom or the target is 0.
                    if (bottomBefore == 0 || navViewTop == 0) {
                        continue;
                    }
                    // Moves the view by the difference. Example: bottom 2340 and target 2214 move
                    // it up 126 px.
                    bottom.offsetTopAndBottom(navViewTop - bottomBefore);
                }
            }

            View statusBarView = decorView.findViewById(android.R.id.statusBarBackground);
            ArrayList<View> topViews = getTopView();
            // Top views are moved only while the status bar background is visible.
            if (statusBarView != null && statusBarView.getVisibility() == View.VISIBLE) {//更改状态栏
                if (topViews != null) {
                    Rect temp = new Rect();
                    for (int i = 0; i < topViews.size(); i++) {
                        View top = topViews.get(i);
                        if (top == null) {
                            continue;
                        }
                        top.getGlobalVisibleRect(temp);
                        int topBefore = temp.top;
                        int statusBarBottom = statusBarView.getBottom();
                        // Uses the on-screen top and only ever moves the view down. Example: a
                        // status bar bottom of 72 with top 0 gives an offset of 72, while top 100
                        // gives 0.
                        top.offsetTopAndBottom(Math.max(statusBarBottom, topBefore) - topBefore);
                    }
                }

            }

            // Called after both passes, even when neither bar background exists.
            onSystemBarsLayout(decorView);

        }
    };

    /**
     * 状态栏、导航栏相关视图调整完成后回调
     */
    protected void onSystemBarsLayout(View decorView) {

    }

    public void setHandler(ActivityCartoonBase activity) {
        CommonUtil.setHandler(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHandler(this);
        // Caches the menu heights first, then runs the listener directly so the bar offsets are
        // reapplied even when no layout pass follows. Screens that are not reading pages have a
        // null decorView, so the listener returns at once.
        updateMenuHeights();
        if (globalLayoutListener != null) {
            globalLayoutListener.onGlobalLayout();
        }
    }

    private void updateMenuHeights() {
        try {
            // Heights are computed only while MENU_HEAD_HEI is 0, so a status bar height of 0
            // causes a retry on the next resume. An exception is only logged and leaves both
            // values as they were.
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
    }


    /**
     * 判断是否有虚拟底部导航
     */
    public boolean phoneHasNav() {
        //一般的内容显示区域，这个ID在任何Layout中都是存在的
        View decorView = getWindow().getDecorView();
        // Compares the content view's screen top plus its bottom with the real display height; any
        // gap counts as a navigation bar. Example: screen height 2340, content at y 0 with bottom
        // 2214 gives true. Without a content view the answer comes from DeviceInfor.
        View contentView = decorView.findViewById(android.R.id.content);
        if (null != contentView) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point screenSize = new Point();
            display.getRealSize(screenSize);
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);
            return location[1] + contentView.getBottom() != screenSize.y;
        }
        return DeviceInfor.hasNavigationBar(this);
    }

    /**
     * Night mode uses the night fields and day mode the day fields. Automatic brightness hands
     * control to the system; otherwise the stored value is floored at 0.03, so a stored 0.01
     * becomes 0.03 and 0.5 stays 0.5.
     */
    public void setBrightnessToConfig() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (ReadConfigHolder.getInstance().getReadConfig().isNightMode()) {
            lp.screenBrightness = ReadConfigHolder.getInstance().getReadConfig().neightAutoBrightness ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(ReadConfigHolder.getInstance().getReadConfig().neightBrightness, 0.03f);
        } else {
            lp.screenBrightness = ReadConfigHolder.getInstance().getReadConfig().autoBrightness ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(ReadConfigHolder.getInstance().getReadConfig().brightness, 0.03f);
        }

        window.setAttributes(lp);
    }

    public void setBrightnessToSystem() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Removes the window's brightness override so the system setting applies again.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }
}
