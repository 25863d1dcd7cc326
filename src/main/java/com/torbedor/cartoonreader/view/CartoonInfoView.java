/*
 * Builds the bottom info bar of the reader, inflated from a layout. It shows the chapter name, the
 * clock time, the network type and a BatteryView gauge. Its height is always forced to 16dp.
 * Callers push changes through the update methods. The chapter text is posted to the view's
 * message queue, so it is applied on the UI thread even when the call comes from elsewhere; the
 * other setters change their views directly.
 */
package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.util.CommonUtil;

public class CartoonInfoView extends LinearLayout {
    private TextView chapterText;
    private TextView timeText;
    private TextView networkText;
    private BatteryView batteryView;

    public CartoonInfoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Returns the chapter label's current text, or an empty string while the label is not bound.
     */
    public String getPaintName() {
        if (chapterText != null) {
            return chapterText.getText().toString();
        }
        return "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width that LinearLayout measured but replaces the height with 16dp converted
        // to pixels, whatever the layout params ask for.
        setMeasuredDimension(getMeasuredWidth(), CommonUtil.dipToPixel2(getContext(), 16));
    }

    public void updateChapterPosition(final String chapterName) {
        post(new Runnable() {
            @Override
            public void run() {
                chapterText.setText(chapterName);
            }
        });
    }

    public void updateInforBattery(int level, int scale) {
        // Converts the reading to a percentage: level 30 of scale 60 gives 50. With scale 0
        // the float division gives Infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        int percent = (int) ((float) level * 100 / scale);

        if (batteryView != null) {
            // The percentage is passed to the gauge, which redraws only when the value differs
            // from the last one.
            batteryView.setValue(percent);
        }
    }

    public void updateInforTime() {
        if (timeText != null) {
            timeText.setText(CommonUtil.getDateHM());
        }
    }

    public void updateNetworkType(String networkType) {
        // A null or empty type hides the label with GONE, so it also gives up its space. Otherwise
        // the label is made visible if needed and given the text.
        if (TextUtils.isEmpty(networkType)) {
            networkText.setVisibility(View.GONE);
        } else {
            if (networkText.getVisibility() != VISIBLE) {
                networkText.setVisibility(VISIBLE);
            }
            networkText.setText(networkType);
        }
    }

    private void initView(Context context) {
        setBackgroundColor(getResources().getColor(R.color.color_A6222222));
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this as the root attaches the layout's children to this bar, so the
        // findViewById lookups below search those children.
        inflate(context, R.layout.cartoon_bottom_info_layout, this);

        chapterText = findViewById(R.id.cartoon_bottom_info_chapter_tv);
        chapterText.setIncludeFontPadding(false);

        timeText = findViewById(R.id.cartoon_bottom_info_time_tv);
        networkText = findViewById(R.id.cartoon_bottom_info_network_tv);
        batteryView = findViewById(R.id.cartoon_bottom_info_battery);

        // Seeds the clock so the time shows before the first updateInforTime call.
        timeText.setText(CommonUtil.getDateHM());
    }

    public CartoonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
