/*
 * Compound view that wraps a seek bar and two tappable side views, each of which steps the value
 * by a fixed amount. The range min..max is stored as an offset: the inner bar runs from 0 to
 * max-min, and min is added back whenever the value is read. build must run first, because it sets
 * the range and attaches the listeners and step tags. Every progress change reports through
 * adjust. Thumb releases, taps and the end of a held repeat are all routed through the handler's
 * message 2, which produces a single onSeek call 100 ms later.
 */
package com.torbedor.cartoonreader.view.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.cartoonreader.R;
import com.torbedor.utils.LOG;

import java.lang.reflect.Field;
import java.text.NumberFormat;

public class Line_SeekBar extends LinearLayout {

    private LineSeekListener seekListener;
    private TextView leftView;
    private TextView rightView;
    /**
     * Inner bar, whose progress is kept relative to min and runs from 0 to max-min.
     */
    private IreaderSeekBar seekBar;
    public int max;
    public int min;
    /**
     * Only build writes this field; later moves are read back from the inner bar, not from here.
     */
    public int progress;
    private boolean showPercent;

    public Line_SeekBar(Context context) {
        this(context, null);
    }

    /**
     * When true, holding a side view keeps stepping every 100 ms; init turns it on.
     */
    private boolean repeat;

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    private boolean justDownThumb = false;

    /**
     * small thumb
     *
     * @param justDown
     */
    public void setIsJustDownThumb(boolean justDown) {
        justDownThumb = justDown;
        if (seekBar != null) {
            seekBar.setIsJustDownThumb(justDownThumb);
        }
    }

    public void setSplitTrack(boolean needSplit) {
        try {
            // setSplitTrack exists on seek bars only from API 21, so older versions return
            // unchanged; any exception is dropped silently.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;

            seekBar.setSplitTrack(needSplit);
        } catch (Exception e) {

        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the thumb schedules the delayed onSeek instead of firing it at once.
            postSeekNotify();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires adjust on every move, whether the user or code changed the value.
            notifyProgressChanged();
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            // The tag is the Aliquot attached by build, so long clicks only work after build has
            // run.
            repeatAliquot(v, (Aliquot) v.getTag());
            // Returning true consumes the long press, so the view does not also run its click step
            // on release.
            return true;
        }
    };

    private void postSeekNotify() {
        // Dropping any pending message 2 first means a burst of taps or releases within 100 ms
        // collapses into one onSeek.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 100);
    }

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_seekbar, this, true);
        this.setOrientation(VERTICAL);
        leftView = findViewById(R.id.id_plugin_left);
        rightView = findViewById(R.id.id_plugin_right);
        seekBar = findViewById(R.id.id_plugin_ctrl_skbProgress);
        seekBar.setIsJustDownThumb(justDownThumb);
        // Repeat stepping stays on unless setRepeat(false) is called later.
        repeat = true;
    }

    public void setDrawLeftRightPadding(int padding) {
        seekBar.setDrawLeftRightPadding(padding);
    }

    public void build(int max, int min, int progress, Aliquot leftAliquot, Aliquot rightAliquot, boolean showPercent) {
        // Unless both steps are given, nothing is stored or wired and the control stays inert.
        if (leftAliquot == null || rightAliquot == null)
            return;
        this.showPercent = showPercent;
        this.min = min;
        this.max = max;
        this.progress = progress;

        // The range must be set before the progress, because setSeekProgress subtracts min and the
        // inner bar limits progress to its max; min 10, max 50 and progress 30 give an inner max
        // of 40 and an inner progress of 20.
        updateMin();
        updateMax();
        setSeekProgress(progress);
        notifyProgressChanged();// 让初始数据生效
        // A zero background id keeps the background from the layout.
        if (leftAliquot.mBackgroundId != 0) {
            try {
                leftView.setBackgroundResource(leftAliquot.mBackgroundId);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        if (rightAliquot.mBackgroundId != 0) {
            try {
                rightView.setBackgroundResource(rightAliquot.mBackgroundId);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        // Empty content keeps the text from the layout.
        if (!TextUtils.isEmpty(leftAliquot.mContent)) {
            leftView.setText(leftAliquot.mContent);
        }
        if (!TextUtils.isEmpty(rightAliquot.mContent)) {
            rightView.setText(rightAliquot.mContent);
        }

        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        leftView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);

        leftView.setOnLongClickListener(longClickListener);
        rightView.setOnLongClickListener(longClickListener);

        // The tags carry each step to the click and long-click listeners.
        leftView.setTag(leftAliquot);
        rightView.setTag(rightAliquot);
    }

    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            onAliquotClick((Aliquot) v.getTag());
        }
    };

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public int getSeekCurrProgress() {
        if (seekBar != null) {
            // Adds min back to the zero-based inner value; with min 10, an inner 20 reads as 30.
            return seekBar.getProgress() + min;
        }
        return 0;
    }

    public int getThumbOffset() {
        return seekBar.getThumbOffset();
    }

    public IreaderSeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * keep center
     *
     * @param need
     */
    public void needPosition(boolean need) {
        seekBar.needPosition(need);
    }

    /**
     * only change stressed background color
     *
     * @param color
     */
    public void setBGColor(int color) {
        seekBar.setBGColor(color);
    }

    public void setEnabled(boolean enabled) {
        // Skipping an unchanged state avoids a child walk and a relayout.
        if (enabled == isEnabled()) {
            return;
        }

        super.setEnabled(enabled);

        setEnabledRecursive(this, enabled);

        seekBar.requestLayout();
    }

    private void setEnabledRecursive(View view, boolean enabled) {
        if (null == view) {
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = viewGroup.getChildAt(i);

                // Only non-group views are enabled directly; nested groups below this one keep
                // their own flag.
                setEnabledRecursive(child, enabled);
            }
        } else {
            view.setEnabled(enabled);
        }

    }

    public void setLeftDrawable(Drawable drawable) {
        seekBar.setLeftDrawable(drawable);
    }

    public void setLeftText(String leftText) {
        seekBar.setLeftText(leftText);
    }

    public void setListenerSeek(LineSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * reset seekbar height, only change mMaxHeight and mMinHeight, do not change
     * others
     *
     * @param height
     */
    public void setMaxHeight(int height) {

        try {
            // Climbs three superclass levels from the inner bar's runtime class, expecting the
            // class that declares mMaxHeight and mMinHeight, and sets both fields to the same
            // height.
            Class<?> progressBarClass = seekBar.getClass().getSuperclass().getSuperclass().getSuperclass();
            Field maxHeight = progressBarClass.getDeclaredField("mMaxHeight");
            maxHeight.setAccessible(true);
            maxHeight.set(seekBar, height);
            Field minHeight = progressBarClass.getDeclaredField("mMinHeight");
            minHeight.setAccessible(true);
            minHeight.set(seekBar, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * not draw default bg, it can be load theme resources
     *
     * @param need
     */
    public void setNeedDrawBG(boolean need) {
        seekBar.setNeedDrawBG(need);
    }

    /**
     * thumb need show num, it can reset by setThumbShow
     *
     * @param need
     */
    public void setNeedShowThumbNum(boolean need) {
        seekBar.setNeedShowThumbNum(need);
    }

    public void setPositionCertain(int position) {
        seekBar.setPositionCertain(position);
    }

    public void setProgress(int progress) {
        // Unlike setSeekProgress, this also reports the new value through adjust.
        setSeekProgress(progress);
        notifyProgressChanged();
    }

    public void setProgressDrawable(Drawable drawable) {
        if (null != drawable) {
            seekBar.setProgressDrawable(drawable);
        }

    }

    public void setRightDrawable(Drawable drawable) {
        seekBar.setRightDrawable(drawable);
    }

    public void setRightText(String rightText) {
        seekBar.setRightText(rightText);
    }

    public void setSeekBarPadding(int left, int top, int right, int bottom) {
        if (seekBar != null) {
            seekBar.setPadding(left, top, right, bottom);
        }
    }

    /**
     * if not reset the seekbar thumb,it will not right when set new theme
     */
    public void setSeekBarTheme() {
        // Moving one step away and back forces the thumb to redraw; at the maximum it steps down
        // first, because a step up would be clamped and change nothing.
        if (seekBar.getProgress() == seekBar.getMax()) {
            seekBar.setProgress(seekBar.getProgress() - 1);
            seekBar.setProgress(seekBar.getProgress() + 1);
        } else {
            seekBar.setProgress(seekBar.getProgress() + 1);
            seekBar.setProgress(seekBar.getProgress() - 1);
        }
    }

    public void setSeekParam(int max, int min, int progress) {
        // Unlike build, this neither passes min to the inner bar nor calls the listener.
        this.max = max;
        this.min = min;
        updateMax();
        setSeekProgress(progress);
    }

    public void setSeekProgress(int progress) {
        if (seekBar == null)
            return;
        // Callers pass a value in the user range; min 10 and progress 25 store 15.
        seekBar.setProgress(progress - min);
    }

    public void setThumb(Drawable thumb) {
        seekBar.setThumb(thumb);
    }

    public void setThumbBgSize(int size) {
        seekBar.setThumbBgSize(size);
    }

    public void setThumbOffset(int offset) {
        seekBar.setThumbOffset(offset);
    }

    /**
     * reset show string in thumb, default is progress number
     *
     * @param showStr
     */
    public void setThumbShow(String showStr) {
        seekBar.setThumbShow(showStr);
    }

    private void updateMax() {
        if (seekBar != null) {
            // The inner range is the span between the bounds; min 10 and max 50 give 40.
            seekBar.setMax(max - min);
        }
    }

    private void updateMin() {
        if (seekBar != null) {
            seekBar.setMin(min);
        }
    }

    private void notifyProgressChanged() {
        int prog = getSeekCurrProgress();
        String currentText = "";
        if (showPercent) {
            currentText = formatPercent(seekBar.getProgress(), seekBar.getMax());
        } else {
            currentText = String.valueOf(prog);
        }

        if (seekListener != null) {
            // The listener gets the user-range value and the raw max, not the span.
            seekListener.adjust(this, prog, max);
        }
    }

    private void onAliquotClick(Aliquot aliquot) {
        adjustProgress(aliquot);
        postSeekNotify();
    }

    private void repeatAliquot(final View v, final Aliquot aliquot) {
        adjustProgress(aliquot);
        // While the view stays pressed, the step repeats every 100 ms through the handler; on
        // release, or with repeat off, a delayed onSeek follows.
        if (repeat) {
            if (v.isPressed()) {
                // 如果按下后不移开则继续发消息
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        repeatAliquot(v, aliquot);
                    }
                }, 100);
            } else {
                postSeekNotify();
            }
        } else {
            postSeekNotify();
        }

    }

    private void adjustProgress(Aliquot aliquot) {
        // The step is added to the zero-based value and clamped to 0..inner max; with inner max 40
        // and progress 38, a step of 5 gives 40 and a step of -50 gives 0.
        int pro = aliquot.mAliquotValue + seekBar.getProgress();
        if (pro >= seekBar.getMax()) {
            pro = seekBar.getMax();
        } else if (pro <= 0) {
            pro = 0;
        }
        seekBar.setProgress(pro);
        notifyProgressChanged();// 重绘
        seekBar.postInvalidate();
    }

    private static String formatPercent(int curr, int total) {
        // An empty range would divide by zero, so fixed zero text is returned.
        if (total == 0) {
            return "0.00%";
        }
        double ratio = (double) curr / total;
        // Ratios this close to one are shown as full.
        if (ratio >= 0.99999) {
            ratio = 1f;
        }
        // Output uses the default locale's percent style with two decimals; 1 of 3 gives 33.33% in
        // English locales.
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMinimumFractionDigits(2);// 保留两个小数
        return format.format(ratio);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the view;
     * message 2 is the only one handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:// seek
                    notifyProgressChanged();
                    if (seekListener != null) {
                        // Reads the bar afresh, so a burst of taps reports only its final value.
                        seekListener.onSeek(Line_SeekBar.this, seekBar.getProgress() + min, max);
                    }
                    break;
            }
        }
    };
}
