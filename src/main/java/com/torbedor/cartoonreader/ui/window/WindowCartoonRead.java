/*
 * Builds and drives a reader's menu overlay: a title bar, a bottom panel with a chapter-progress
 * slider, previous and next buttons, two panels that expand and collapse (a progress panel, and a
 * settings panel holding a brightness slider and flip-mode buttons), a grid of menu items, and an
 * optional add-to-bookshelf tip. The setters only store values that build reads, so setMenus,
 * setProgress, initBright, setReadModeByPage, setIsShowABK, setNightCheck and the listener setters
 * (setPreNextClickListener among them) must run before build. Click and seek listeners either
 * change local UI state or pass ids and values to the registered callbacks. showLayout moves
 * between panels by animating height and alpha together.
 */
package com.torbedor.cartoonreader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.base.APP;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.bean.MenuItem;
import com.torbedor.cartoonreader.config.ReadConfigHolder;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.cartoonreader.util.PaddingUtil;
import com.torbedor.cartoonreader.util.PopupHelper;
import com.torbedor.cartoonreader.util.ThemeUtil;
import com.torbedor.cartoonreader.view.FlipModeButton;
import com.torbedor.cartoonreader.view.night.NightShadowLinearLayout;
import com.torbedor.cartoonreader.view.seekbar.Aliquot;
import com.torbedor.cartoonreader.view.seekbar.Line_SeekBar;
import com.torbedor.cartoonreader.view.seekbar.OnChangeSeekListener;
import com.torbedor.cartoonreader.view.seekbar.LineSeekListener;
import com.torbedor.ui.window.WindowBase;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class WindowCartoonRead extends WindowBase {
    /**
     * Scale factor applied by setProgress, so the progress slider works in steps 10000 times finer
     * than the caller's units.
     */
    public static final int MAX_PROGRESS_PERCENT = 10000;
    /**
     * Stays -1 until setProgress runs; the progress seek listener later overwrites it with the
     * slider's reported value, already in scaled units.
     */
    public int mCurProgress = -1;
    public int mMaxValue;
    public int mMinValue;
    /**
     * Step size used to build the previous and next Aliquot of both sliders, with the sign giving
     * the direction.
     */
    public int mStep = 1;
    protected View firstPanel;
    RelativeLayout overlayLayout;
    /**
     * -1 until initBright supplies a value; brightSeekListener compares against it to drop
     * repeated values.
     */
    protected int brightness = -1;
    private View bottomLayout;
    private IWindowMenu menuListener;
    private LinearLayout tipLayout;
    private TextView preButton;
    private TextView nextButton;
    private ViewGroup secondPanel;
    private Line_SeekBar progressSeekBar;
    private Line_SeekBar brightSeekBar;
    private ViewGroup flipModeGroup;
    /**
     * Local night flag that drives the read-mode item's label and icon; it is toggled on each tap
     * of that item and is not read back from ReadConfigHolder.
     */
    private boolean nightMode;
    private ArrayList<MenuItem> menus;
    private ListenerBrightAndFlip brightAndFlipListener;
    private ListenerMenuBar menuBarListener;
    private OnChangeSeekListener seekChangeListener;
    private View.OnClickListener preNextClickListener;
    private boolean readModeByPage;
    /**
     * Labels of the flip modes; each label doubles as its button's tag, and the last entry is the
     * one reported as true to onFlipModeChange.
     */
    private final List<String> flipModes = new ArrayList<>();
    private boolean showAbk;
    private ImageView nightModeIcon;
    private TextView nightModeText;
    private LinearLayout bottomRowLayout;
    /**
     * Handles the title-bar views and the bookshelf tip, each tagged in initTitleBar or
     * initTipView with an Integer menu-bar id that is cast back here.
     */
    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns at once when Util.inQuickClick() reports true, so a burst of taps triggers
            // only one action.
            if (Util.inQuickClick()) {
                return;
            }
            int buttonID = (Integer) v.getTag();
            // The more button does not notify right away: it opens the report popup, and only that
            // popup's click forwards MENU_BAR_MORE, using this window's view id.
            if (buttonID == IMenu.MENU_BAR_MORE) {
                PopupHelper.instance().showReport(ActivityStack.getInstance().getTopActivity(),
                        getTopView(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menuBarListener.onMenuBar(getId(), IMenu.MENU_BAR_MORE);
                            }
                        });
                return;
            }
            // Tapping the tip swaps it to the collected state before the id is forwarded, so the
            // listener still learns of the add request.
            if (buttonID == IMenu.MENU_BAR_ADD_BOOKSHELF) {
                dismissTipView();
            }

            if (menuBarListener != null) {
                menuBarListener.onMenuBar(getId(), buttonID);
            }
        }
    };
    /**
     * Handles taps on the grid items, whose tags are the MenuItem objects set in
     * createMenuItemView.
     */
    private final View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                return;
            }
            MenuItem item = (MenuItem) v.getTag();
            // The read-mode item flips nightMode and relabels itself to offer the opposite mode;
            // it relies on the icon at child 0 and the text at child 1 of the item layout, and it
            // still reaches menuListener below.
            if (item.mId == IMenu.MENU_ID_READ_MODE) {
                nightMode = !nightMode;
                ViewGroup clickTarget = (ViewGroup) v;
                ImageView menuIcon = (ImageView) clickTarget.getChildAt(0);
                menuIcon.setImageResource(getReadModeIconId());
                TextView menuText = (TextView) clickTarget.getChildAt(1);
                menuText.setText(nightMode ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
                CommonUtil.setContentDesc(v, nightMode ? "daylight_mode_button" : "night_mode_button");
            } else if (item.mId == IMenu.MENU_ID_READ_PROGRESS) {
                // wasOpen true means the progress panel is showing, so this tap collapses it;
                // otherwise the progress panel expands and the settings panel, if open, collapses.
                boolean wasOpen = (firstPanel.getVisibility() == View.VISIBLE);
                if (wasOpen) {
                    // Both panels are made VISIBLE before an animation that should move them,
                    // because setViewHeightByRatio and setViewAlpha skip views that are not
                    // VISIBLE.
                    firstPanel.setVisibility(View.VISIBLE);
                    secondPanel.setVisibility(View.GONE);
                    showLayout(null, firstPanel, secondPanel, 200);
                } else {
                    if (secondPanel.getVisibility() == View.VISIBLE) {
                        firstPanel.setVisibility(View.VISIBLE);
                        secondPanel.setVisibility(View.VISIBLE);
                        showLayout(firstPanel, secondPanel, null, 200);
                    } else {
                        firstPanel.setVisibility(View.VISIBLE);
                        secondPanel.setVisibility(View.GONE);
                        showLayout(firstPanel, null, secondPanel, 200);
                    }
                }

                // The row (v's parent) is expected to hold the progress item at index 1 and the
                // settings item at index 3; the progress icon shows its selected form only while
                // its panel is opening.
                ImageView othericon = getMenuIcon((ViewGroup) v.getParent(), 1);
                if (othericon != null)
                    othericon.setImageResource(wasOpen ? R.drawable.ic_read_progress : R.drawable.ic_read_progress_s);

                othericon = getMenuIcon((ViewGroup) v.getParent(), 3);
                if (othericon != null)
                    othericon.setImageResource(R.drawable.ic_read_setting);
                // Panel toggles return here, so menuListener never hears about the progress or
                // settings items.
                return;
            } else if (item.mId == IMenu.MENU_ID_READ_SET) {
                // Mirrors the progress case with the panels swapped; the settings panel uses a 300
                // ms animation, the progress panel 200 ms.
                boolean wasOpen = (secondPanel.getVisibility() == View.VISIBLE);
                if (wasOpen) {
                    secondPanel.setVisibility(View.VISIBLE);
                    firstPanel.setVisibility(View.GONE);
                    showLayout(null, firstPanel, secondPanel, 200);
                } else {
                    if (firstPanel.getVisibility() == View.VISIBLE) {
                        secondPanel.setVisibility(View.VISIBLE);
                        firstPanel.setVisibility(View.VISIBLE);
                        // Expanding settings while progress is open passes progress as the third
                        // view, so it collapses in the same animation.
                        showLayout(secondPanel, null, firstPanel, 300);
                    } else {
                        secondPanel.setVisibility(View.VISIBLE);
                        firstPanel.setVisibility(View.GONE);
                        showLayout(secondPanel, firstPanel, null, 300);
                    }
                }

                ImageView flipPageIcon = getMenuIcon((ViewGroup) v.getParent(), 3);
                if (flipPageIcon != null)
                    flipPageIcon.setImageResource(wasOpen ? R.drawable.ic_read_setting : R.drawable.ic_read_setting_s);

                ImageView othericon = getMenuIcon((ViewGroup) v.getParent(), 1);
                if (othericon != null)
                    othericon.setImageResource(R.drawable.ic_read_progress);
                return;
            } else {
                // Any other item closes the window before menuListener.onClickItem is called.
                close();
            }

            if (menuListener != null)
                menuListener.onClickItem(item, v);
        }
    };
    /**
     * Forwards progress changes only from onSeek, storing the value first so mCurProgress always
     * matches what the listener was sent; adjust is ignored.
     */
    private LineSeekListener seekListener = new LineSeekListener() {
        @Override
        public void adjust(View view, int percent, int code) {
        }

        @Override
        public void onSeek(View view, int percent, int code) {
            mCurProgress = percent;
            if (seekChangeListener != null)
                seekChangeListener.onChangeSeek(mCurProgress, code);
        }
    };
    /**
     * Changes the flip mode only when at least two modes exist, marking the tapped button selected
     * and reporting true when its label is the last in flipModes.
     */
    private final View.OnClickListener flipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                return;
            }
            String flipModeStr = (String) v.getTag();
            if (brightAndFlipListener != null && flipModes.size() > 1) {
                selectFlipMode(flipModeStr);
                brightAndFlipListener.onFlipModeChange(flipModes.get(flipModes.size() - 1).equals(flipModeStr));
            }
        }
    };

    /**
     * Brightness uses adjust, not onSeek, and skips values equal to the stored one, so
     * onChangeBright fires only when the level really changes.
     */
    private final LineSeekListener brightSeekListener = new LineSeekListener() {

        @Override
        public void onSeek(View view, int percent, int code) {
        }

        @Override
        public void adjust(View view, int percent, int code) {
            if (brightness == percent)
                return;

            brightness = percent;
            if (brightAndFlipListener != null)
                brightAndFlipListener.onChangeBright(brightness);
        }
    };
    /**
     * Number of menu items per grid row; setCol changes it, and it must be set before build
     * because build divides by it.
     */
    private int columnNum = 4; // 每行几列

    public WindowCartoonRead(final Activity activity) {
        super(activity);
    }

    public WindowCartoonRead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowCartoonRead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isBottomLayoutVisible() {
        return (bottomLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Binds the brightness slider using the stored brightness and mStep, so initBright has to run
     * before build calls this.
     */
    public void initBrightView(ViewGroup bottomLayout) {
        brightSeekBar = bottomLayout.findViewById(R.id.read_bright_adjust_group_id);
        Aliquot preAliquot = new Aliquot(0, 0, 1);
        Aliquot nextAliquot = new Aliquot(0, 0, 0);
        preAliquot.mAliquotValue = -mStep;
        nextAliquot.mAliquotValue = mStep;
        // Called with the same argument order as the progress slider's build(mMaxValue, mMinValue,
        // ...), which puts 100 and 10 in the max and min positions.
        brightSeekBar.build(100, 10, brightness, preAliquot,
                nextAliquot, false);
        brightSeekBar.setListenerSeek(brightSeekListener);
        brightSeekBar.setSplitTrack(false);
        brightSeekBar.setNeedDrawBG(true);
    }

    /**
     * Creates one FlipModeButton per flip-mode label inside the read_Style group, each 118 by 35
     * dp and centered.
     */
    public void initFlipModeView(ViewGroup bottomLayout) {

        // The labels are added only when the list is empty, so calling this again does not
        // duplicate them, though buttons are added again on every call.
        if (flipModes.size() == 0) {
            flipModes.add("上下翻页");
            flipModes.add("左右翻页");
        }

        flipModeGroup = bottomLayout.findViewById(R.id.read_Style);
        FrameLayout.LayoutParams params = null;
        final int itemWidth = CommonUtil.dipToPixel2(getContext(), 118);
        final int itemHeight = CommonUtil.dipToPixel2(getContext(), 35);
        for (int i = 0; i < flipModes.size(); i++) {
            FlipModeButton button = new FlipModeButton(getContext());
            button.setType(4);
            // The selected button comes from readModeByPage: index 1 when it is true, index 0
            // otherwise.
            if (readModeByPage) {
                button.setIsSelect(i == 1);
            } else
                button.setIsSelect(i == 0);
            // Button fill is the theme button color at half alpha in night mode and full alpha
            // otherwise, the same rule refreshFlipModeColors applies.
            button.setColor(ThemeUtil.getAlphaColor(ThemeUtil.getThemeBtnBgColor(),
                    ReadConfigHolder.getInstance().getReadConfig().isNightMode() ? 0.5f : 1.0f));
            button.setBorderPadding(CommonUtil.dipToPixel2(3));
            button.setText(flipModes.get(i));
            button.setTag(flipModes.get(i));
            button.setOnClickListener(flipClickListener);
            params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            params.gravity = Gravity.CENTER;

            flipModeGroup.addView(button, i, params);
        }
    }

    /**
     * Builds all views once from the stored configuration; it reads menus.size() before anything
     * else, so setMenus must have been called.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public void build(int data) {
        super.build(data);
        this.enableAnimation();
        LinearLayout.LayoutParams lineParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParams.weight = 1.0f;
        lineParams.height = (int) getResources().getDimension(R.dimen.menu_setting_lineitem_height_75);
        int menuCount = menus.size();
        // rowNum is the ceiling of menuCount / columnNum; for example 6 items and 4 columns give
        // 1, plus 1 for the remainder, so 2 rows.
        int rowNum = menuCount / columnNum;
        if (menuCount % columnNum != 0)
            rowNum += 1;

        mIsScreenPortrait = true;
        ViewGroup bottomGroup = (ViewGroup) mInflater.inflate(R.layout.pop_adjust_bottom, null);
        bottomGroup.setPadding(PaddingUtil.getLeftPadding(), 0, 0, 0);
        bottomLayout = bottomGroup;
        firstPanel = bottomGroup.findViewById(R.id.pop_adjust_jump3);
        secondPanel = bottomGroup
                .findViewById(R.id.ll_setting);
        // The settings content is inflated into the settings panel before initBrightView and
        // initFlipModeView, which look up their views inside bottomGroup.
        secondPanel.addView(LayoutInflater.from(getContext()).inflate(
                R.layout.pop_adjust_setting, null));
        // Bright and flip views read brightness, mStep and readModeByPage, so initBright,
        // setReadModeByPage and setProgress belong before build.
        initBrightView(bottomGroup);
        initFlipModeView(bottomGroup);
        progressSeekBar = bottomGroup.findViewById(R.id.read_jump_group_id);
        progressSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable));
        progressSeekBar.setSplitTrack(false);
        progressSeekBar.setNeedDrawBG(true);
        Aliquot preAliquot = new Aliquot(0, 0, 1);
        Aliquot nextAliquot = new Aliquot(0, 0, 0);
        preAliquot.mAliquotValue = -mStep;
        nextAliquot.mAliquotValue = mStep;
        // The progress slider takes the values already scaled by setProgress, with mStep giving
        // the size of each previous or next step.
        progressSeekBar.build(mMaxValue, mMinValue, mCurProgress, preAliquot, nextAliquot, false);
        progressSeekBar.setListenerSeek(seekListener);
        nextButton = bottomGroup.findViewById(R.id.read_next_Chap);
        preButton = bottomGroup.findViewById(R.id.read_pre_Chap);
        // The previous and next buttons share one listener and are told apart by the "Pre" and
        // "Next" tags; a listener set after build is never attached.
        nextButton.setOnClickListener(preNextClickListener);
        preButton.setOnClickListener(preNextClickListener);
        preButton.setTag("Pre");
        nextButton.setTag("Next");
        this.addButtonShadow(0);
        this.addButtom(bottomGroup, 1);
        int menuNum = menus.size();
        LinearLayout.LayoutParams lineParam = null;
        for (int i = 0; i < rowNum; i++) {
            // bottomRowLayout is reassigned on each row, so after the loop it holds the last row,
            // which is the only row setReadTheme recolors; with an empty menu list it stays null.
            bottomRowLayout = new NightShadowLinearLayout(getContext());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dipToPixel2(54));
            bottomRowLayout.setLayoutParams(params);

            // One params object with weight 1 and zero width is shared by every item in a row,
            // giving each an equal share of the row width.
            lineParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Row i holds items i * columnNum up to the next row's first, e.g. 6 items with 4
            // columns give rows of 4 and 2.
            for (int j = i * columnNum; j < menuNum && j < (i + 1) * columnNum; j++) {
                View view = createMenuItemView(menus.get(j));
                // Each item view gets its index in menus as its id.
                view.setId(j);
                view.setOnClickListener(menuItemClickListener);
                bottomRowLayout.addView(view, j - i * columnNum, lineParam);
            }
            this.addButtom(bottomRowLayout, 2);
        }
        CommonUtil.setContentDesc(mButtomLayout, "window_bottom_bar");
        CommonUtil.setContentDesc(preButton, "pre_chapter_button");
        CommonUtil.setContentDesc(nextButton, "next_chapter_button");
        // The overlay layer hosts the bookshelf tip, so it is created before initTipView runs.
        overlayLayout = new RelativeLayout(getContext());
        this.addButtom(overlayLayout, 0);
        initTipView();
        // Runs after every view exists, since setReadTheme reads bottomLayout, bottomRowLayout and
        // both chapter buttons without null checks.
        setReadTheme();
        initTitleBar();
    }

    /**
     * Creates the add-to-bookshelf tip only when setIsShowABK(true) was called; otherwise
     * tipLayout stays null and the later tip logic skips itself.
     */
    private void initTipView() {
        if (!showAbk)
            return;

        tipLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pop_addbookshelf, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tip sits against the right edge of the overlay, 32 dp above its bottom, and its
        // Integer tag routes taps through toolbarClickListener.
        params.bottomMargin = CommonUtil.dipToPixel2(32);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        overlayLayout.addView(tipLayout, params);
        tipLayout.setOnClickListener(toolbarClickListener);
        tipLayout.setTag(IMenu.MENU_BAR_ADD_BOOKSHELF);
    }

    /**
     * Turns the tip into its collected state, then after a 1000 ms delay slides it right by its
     * own width over 300 ms, and when the slide ends removes it and clears tipLayout.
     */
    private void dismissTipView() {
        if (tipLayout == null) {
            return;
        }

        // A tip whose text already reads as collected is left alone, so repeated taps do not
        // restart the slide-out.
        if (getResources().getString(R.string.read_collected).equals(
                ((TextView) tipLayout.findViewById(R.id.tv_adbk)).getText().toString()))
            return;

        ((TextView) tipLayout.findViewById(R.id.tv_adbk)).setText(getResources().getString(R.string.read_collected));
        ((ImageView) tipLayout.findViewById(R.id.ic_adbk)).setImageResource(R.drawable.ic_collected);
        ((TextView) tipLayout.findViewById(R.id.tv_adbk)).setTextColor(getResources().getColor(R.color.color_59222222));
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //退出animation动画
                tipLayout.animate().translationXBy(tipLayout.getWidth()).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ((ViewGroup) tipLayout.getParent()).removeView(tipLayout);
                        tipLayout = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
        }, 1000);
    }

    /**
     * Reapplies theme colors, slider heights (20 dp for progress, 24 dp for brightness), thumbs
     * and drawables, and flip-button colors; it expects build to have run.
     */
    public void setReadTheme() {
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.theme_bg_color));
        bottomRowLayout.setBackgroundColor(getResources().getColor(R.color.theme_bg_color));
        preButton.setTextColor(getResources().getColor(R.color.theme_color));
        nextButton.setTextColor(getResources().getColor(R.color.theme_color));
        if (progressSeekBar != null) {
            progressSeekBar.setMaxHeight(CommonUtil.dipToPixel2(20));
            Drawable mSeekDrawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
            progressSeekBar.setProgressDrawable(mSeekDrawable);
            progressSeekBar.setThumb(ThemeUtil.getSwitchThumb(progressSeekBar.getContext(), false, CommonUtil.dipToPixel2(20)));
            progressSeekBar.setBGColor(ThemeUtil.getThemeBtnBgColor());
        }
        if (brightSeekBar != null) {
            brightSeekBar.setMaxHeight(CommonUtil.dipToPixel2(24));
            Drawable mSeekDrawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
            brightSeekBar.setProgressDrawable(mSeekDrawable);
            brightSeekBar.setThumb(ThemeUtil.getSwitchThumb(brightSeekBar.getContext(), false, CommonUtil.dipToPixel2(24)));
            brightSeekBar.setBGColor(ThemeUtil.getThemeBtnBgColor());
            brightSeekBar.setRightDrawable(ThemeUtil.setColorDrawable(getResources().getDrawable(R.drawable.ic_read_item_bright_hight)));
            brightSeekBar.setLeftDrawable(ThemeUtil.setColorDrawable(getResources().getDrawable(R.drawable.ic_read_item_bright_low)));
        }

        refreshFlipModeColors();
    }

    protected void addBottomBackground() {

    }

    public ArrayList<MenuItem> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        this.menus = menus;
    }

    public void setCol(int col) {
        columnNum = col;
    }

    /**
     * Stores the starting brightness; it takes effect only if called before build, since
     * initBrightView reads it once.
     */
    public void initBright(int bright) {
        brightness = bright;
    }

    public void setNightCheck(boolean nightModel) {
        nightMode = nightModel;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        menuListener = listener;
    }

    public void setListenerBrightAndFlip(ListenerBrightAndFlip listener) {
        brightAndFlipListener = listener;
    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        menuBarListener = listener;
    }

    /**
     * Scales every bound by MAX_PROGRESS_PERCENT before build reads them; for example max 20, min
     * 1, current 3 become 200000, 10000 and 30000. Each product must fit in an int, so inputs
     * above 214748 overflow.
     */
    public void setProgress(int mMaxValue, int mMinValue, int mCurProgress) {
        this.mMaxValue = mMaxValue * MAX_PROGRESS_PERCENT;
        this.mMinValue = mMinValue * MAX_PROGRESS_PERCENT;
        this.mCurProgress = mCurProgress * MAX_PROGRESS_PERCENT;
    }

    public void setListenerChangeSeek(OnChangeSeekListener listener) {
        seekChangeListener = listener;
    }

    /**
     * enterResult 0 expands the bottom panel; any other value passes it as the view to collapse,
     * and either way it runs over 300 ms.
     */
    public void showBottomLayout(int enterResult) {
        bottomLayout.setVisibility(View.VISIBLE);
        if (enterResult == 0)
            showLayout(bottomLayout, null, null, 300);
        else {
            showLayout(null, bottomLayout, null, 300);
        }
    }

    /**
     * Animates showView open and the two other views closed, both in height and alpha.
     */
    public void showLayout(final View showView, final View hideView, final View otherHideView, int duration) {
        // Heights are measured once at the start, so each frame scales a fixed natural height
        // rather than one that changes during the animation.
        final int showHeight = measureViewHeight(showView);
        final int hideHeight = measureViewHeight(hideView);
        final int otherHideHeight = measureViewHeight(otherHideView);
        ValueAnimator heightAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                setViewHeightByRatio(showView, value.floatValue(), showHeight);
                setViewHeightByRatio(hideView, 1.0f - value.floatValue(), hideHeight);
                setViewHeightByRatio(otherHideView, 1.0f - value.floatValue(), otherHideHeight);
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the shown view goes back to WRAP_CONTENT so later content changes can
                // resize it, and the hidden views become GONE instead of staying at zero height.
                if (showView != null) {
                    ViewGroup.LayoutParams params = showView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    showView.setLayoutParams(params);
                    showView.setVisibility(View.VISIBLE);
                }
                if (hideView != null)
                    hideView.setVisibility(View.GONE);
                if (otherHideView != null)
                    otherHideView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        heightAnimator.setDuration(duration);
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setViewAlpha(showView, value, true);
                float hideAlpha = 1.0f - value;
                setViewAlpha(hideView, hideAlpha, false);
                setViewAlpha(otherHideView, hideAlpha, false);
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Undoes the background setViewAlpha paints during the animation and restores the
                // parent background to full alpha; NightShadowLinearLayout views keep their own
                // background.
                if (showView != null && !(showView instanceof NightShadowLinearLayout)) {
                    showView.setBackground(null);
                    if (showView.getParent() != null && ((ViewGroup) showView.getParent()).getBackground() != null)
                        ((ViewGroup) showView.getParent()).getBackground().setAlpha(255);
                }
                if (hideView != null && !(hideView instanceof NightShadowLinearLayout))
                    hideView.setBackground(null);
                if (otherHideView != null && !(otherHideView instanceof NightShadowLinearLayout))
                    otherHideView.setBackground(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        alphaAnimator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        // The height and alpha animators share one duration and start together through the
        // AnimatorSet.
        animatorSet.playTogether(heightAnimator, alphaAnimator);
        animatorSet.start();
    }

    @Override
    public void onCloseAnimation() {
        // Returns while animing is true, so a close requested during a running animation is
        // ignored; the same guard applies to onEnterAnimation.
        if (animing)
            return;

        Animation exitAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_out_top);
        super.onCloseAnimation();
        // The slide-out-top animation gets mAnimationListener and is then handed to
        // onCloseTitleAnimation.
        exitAnimation.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(exitAnimation);
    }

    @Override
    public void onEnterAnimation() {
        if (animing)
            return;
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_top);
        super.onEnterAnimation();
        onStartTitleAnimation(enterAnimation);
    }

    /**
     * Returns the icon for the mode the item would switch to: the night icon while in day mode,
     * the day icon while in night mode.
     */
    private int getReadModeIconId() {
        if (!nightMode) {
            return R.drawable.menu_night_icon_p;
        } else {
            return R.drawable.menu_day_icon_p;
        }
    }

    @Override
    protected boolean contains(float x, float y) {
        boolean contains = super.contains(x, y);
        if (contains) {
            // 检测点击位置是否在按钮上，如果是则交给按钮处理
            if (tipLayout != null && y > mButtomLayout.getTop() && y < mButtomLayout.getTop() + tipLayout.getBottom() + CommonUtil.dipToPixel(getContext(), 10)) {
                if (tipLayout.getVisibility() != View.VISIBLE)
                    return false;

                if (x < tipLayout.getLeft())
                    return false;
            }
        }
        return contains;
    }

    public void setIsShowABK(boolean isShow) {
        showAbk = isShow;
    }

    /**
     * Measures with UNSPECIFIED specs in both directions to get the view's natural height whatever
     * its current layout params; a null view measures as 0.
     */
    private int measureViewHeight(View v) {
        if (v == null) {
            return 0;
        }
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    /**
     * Sets the height to totalHeight times ratio, truncated; for example 400 px at ratio 0.25
     * gives 100 px. Null or non-VISIBLE views are left unchanged.
     */
    private void setViewHeightByRatio(View v, float ratio, int totalHeight) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = (int) (totalHeight * ratio);
        v.setLayoutParams(params);
    }

    /**
     * Fades the view; views other than NightShadowLinearLayout also get an opaque light
     * background, and when needSetBackground is true the parent background alpha follows the fade,
     * for example alpha 0.5 gives 127.
     */
    private void setViewAlpha(final View v, final float alpha, boolean needSetBackground) {
        if (v == null || v.getParent() == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if(v instanceof NightShadowLinearLayout) {
            v.setAlpha(alpha);
            if(v.getBackground()!=null)
                v.getBackground().setAlpha(255);
        }else {
            v.setAlpha(alpha);
            v.setBackgroundColor(0xfff7f7f7);
            if (needSetBackground && ((ViewGroup) v.getParent()).getBackground() != null) {
                ((ViewGroup) v.getParent()).getBackground().setAlpha(((int) (255 * alpha)));
            }
        }
    }


    /**
     * Syncs the read-mode item's label and icon with nightMode, using the views createMenuItemView
     * saved; it does nothing before build has created that item.
     */
    public void updateNightMenu() {
        if (nightModeText != null)
            nightModeText.setText(APP.getString(nightMode ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night));

        if (nightModeIcon != null)
            nightModeIcon.setImageResource(getReadModeIconId());
    }

    public void setReadModeByPage(boolean byPage) {
        readModeByPage = byPage;
    }

    /**
     * Redraws the direct children of the title and bottom bars only while those bars are visible,
     * plus the bookshelf tip if it exists.
     */
    public void refreshWhenNightChanged() {
        if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0, count = mTitleBarLayout.getChildCount(); i < count; i++) {
                if (mTitleBarLayout.getChildAt(i) != null) {
                    final View child = mTitleBarLayout.getChildAt(i);
                    child.invalidate();
                }
            }
        }
        if (mButtomLayout != null && mButtomLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0, count = mButtomLayout.getChildCount(); i < count; i++) {
                if (mButtomLayout.getChildAt(i) != null) {
                    final View child = mButtomLayout.getChildAt(i);
                    child.invalidate();
                }
            }
        }

        if(tipLayout!=null)
            tipLayout.invalidate();
    }

    public void setBarPadding(final int padding) {
        // Below API 30 the top padding is set at once; from API 30 it is posted to the title bar's
        // queue and applied only when the bar sits at y 0 and its padding differs.
        if (Build.VERSION.SDK_INT < 30) {
            mTitleBarLayout.setPadding(0, padding, 0, 0);
        } else {
            mTitleBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mTitleBarLayout.getY() == 0) {
                        if (mTitleBarLayout.getPaddingTop() != padding)
                            mTitleBarLayout.setPadding(0, padding, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Inflates one grid item from the MenuItem; for a null item it returns null.
     */
    private View createMenuItemView(MenuItem item) {
        if (item == null)
            return null;

        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.menu_item_defaut, null);
        view.setBackgroundDrawable(null);
        TextView name = view.findViewById(R.id.menu_item_text);
        ImageView icon = view.findViewById(R.id.menu_item_image);
        // For the read-mode item it keeps the text and icon views for updateNightMenu, and writes
        // the label and icon into the MenuItem itself so they offer the opposite of the current
        // mode.
        if (item.mId == IMenu.MENU_ID_READ_MODE) {
            nightModeText = name;
            nightModeIcon = icon;
            if (!nightMode) {
                item.mName = APP.getString(R.string.menu_setting_read_mode_night);
                item.mImageId = getReadModeIconId();
                CommonUtil.setContentDesc(view, "night_mode_button");
            } else {
                item.mName = APP.getString(R.string.menu_setting_read_mode_day);
                item.mImageId = getReadModeIconId();
                CommonUtil.setContentDesc(view, "daylight_mode_button");
            }
        }
        name.setText(item.mName);
        icon.setImageResource(item.mImageId);
        view.setTag(item);
        // The item's visibility comes from mVISIBLE, so an item can take a grid slot yet be
        // hidden.
        view.setVisibility(item.mVISIBLE);
        return view;
    }

    /**
     * Returns the menu_item_image inside the parent's child at index, or null when the parent or
     * that child is missing.
     */
    private ImageView getMenuIcon(ViewGroup parent, int index) {
        if (parent == null)
            return null;

        if (parent.getChildAt(index) == null)
            return null;
        return parent.getChildAt(index).findViewById(R.id.menu_item_image);
    }

    /**
     * Marks only the buttons whose tag equals modeName as selected; every child of the group is
     * cast to FlipModeButton.
     */
    private void selectFlipMode(String modeName) {
        if (flipModeGroup == null)
            return;

        int childrenCount = flipModeGroup.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            FlipModeButton button = (FlipModeButton) flipModeGroup.getChildAt(i);
            boolean isSelect = modeName.equals(flipModeGroup.getChildAt(i).getTag());
            button.setIsSelect(isSelect);
        }
    }

    /**
     * Reads night mode from ReadConfigHolder rather than the local nightMode flag, and skips
     * children that are not FlipModeButton.
     */
    private void refreshFlipModeColors() {
        boolean isNight = ReadConfigHolder.getInstance().getReadConfig().isNightMode();
        if (flipModeGroup != null) {
            for (int i = 0; i < flipModeGroup.getChildCount(); i++) {
                if (flipModeGroup.getChildAt(i) instanceof FlipModeButton) {
                    FlipModeButton button = (FlipModeButton) flipModeGroup.getChildAt(i);
                    button.setColor(ThemeUtil.getAlphaColor(ThemeUtil.getThemeBtnBgColor(),
                            isNight ? 0.5f : 1.0f));
                    button.setTextColor(getResources().getColor(R.color.color_FF222222));
                    button.setType(4);
                    button.invalidate();

                }
            }
        }
    }

    /**
     * The bottom bar, which the activity keeps above the navigation bar.
     */
    public View getBottomView() {
        return mButtomLayout;
    }

    /**
     * Pads the bottom bar by the bottom system window inset.
     */
    public void setSystemWindowInsetBottom(int bottom) {
        if (mButtomLayout != null) {
            mButtomLayout.setPadding(mButtomLayout.getPaddingLeft(), mButtomLayout.getPaddingTop(), mButtomLayout.getPaddingRight(), bottom);
        }
    }

    /**
     * Re-applies the left inset to the menu panel after the insets changed.
     */
    public void adjustPadding() {
        if (bottomLayout != null) {
            bottomLayout.setPadding(PaddingUtil.getLeftPadding(), 0, 0, 0);
        }
    }

    /**
     * Must be called before build, which attaches this listener to both chapter buttons.
     */
    public void setPreNextClickListener(View.OnClickListener listener) {
        preNextClickListener = listener;
    }

    @SuppressLint("InflateParams")
    private void initTitleBar() {
        ViewGroup mMenuTitleView = (ViewGroup) mInflater.inflate(R.layout.read_menu_head, null);
        TextView titleInfo = mMenuTitleView.findViewById(R.id.menu_head_bookdetail);
        ImageView titleInfoRightIcon = mMenuTitleView.findViewById(R.id.read_back);
        ImageView reportIcon = mMenuTitleView.findViewById(R.id.menu_head_more);

        reportIcon.setOnClickListener(toolbarClickListener);
        reportIcon.setTag(IMenu.MENU_BAR_MORE);
        titleInfo.setOnClickListener(toolbarClickListener);
        titleInfo.setTag(IMenu.MENU_BAR_BOOKDETAIL);
        titleInfoRightIcon.setOnClickListener(toolbarClickListener);
        titleInfoRightIcon.setTag(IMenu.MENU_BAR_BACK);
        this.addTitleBar(mMenuTitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

}
