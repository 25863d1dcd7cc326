/*
 * Shows a small report popup anchored below a view and dims the activity window while it is open.
 * A lazily created singleton holds the one current PopupWindow, so opening a new popup first
 * dismisses one that is still showing. Clicking the popup content dismisses it and forwards the
 * click to the caller's listener, and dismissal restores full window alpha.
 */
package com.torbedor.cartoonreader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.config.ReadConfigHolder;
import com.torbedor.utils.LOG;

/**
 * 弹窗
 */
public class PopupHelper {

    /**
     * Volatile, together with the double-checked lock in instance(), so threads see a fully built
     * instance and only one is created.
     */
    private static volatile PopupHelper sInstance;
    /**
     * The popup most recently built by showReport. The click and dismiss listeners read this field
     * rather than a captured local, so they act on whatever popup is current when they run.
     */
    private PopupWindow popupWindow;

    public static PopupHelper instance() {
        if (sInstance == null) {
            synchronized (PopupHelper.class) {
                if (sInstance == null) {
                    sInstance = new PopupHelper();
                }
            }
        }

        return sInstance;
    }


    /**
     * Changes the alpha of the whole activity window, not just a background view. When the read
     * config sets skipBackgroundDim it does nothing, and the restore on dismiss is skipped as
     * well.
     */
    public void backgroundAlpha(float bgAlpha, Activity activity) {
        if (ReadConfigHolder.getInstance().getReadConfig().skipBackgroundDim) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0 ~ 1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Shows nothing when the activity is null or finishing. The width is fixed at 90 dp through
     * dipToPixel2 and the height wraps the content. Being both focusable and outside-touchable
     * lets a tap outside the popup close it.
     */
    public void showReport(Activity activity, View parent, final View.OnClickListener mOnClickListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.report_layout, null);

        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                mOnClickListener.onClick(v);
            }
        });

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        popupWindow = new PopupWindow(viewGroup);
        popupWindow.setWidth(CommonUtil.dipToPixel2(90));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setClippingEnabled(false);
        showDropDown(parent, activity);
    }

    @SuppressLint("RtlHardcoded")
    private void showDropDown(View parent, Activity activity) {
        try {
            if (parent == null || parent.getWindowToken() == null) {
                return;
            }

            backgroundAlpha(0.5f, activity);
            // Shifts the popup 14 dp to the left of the anchor, aligned with Gravity.RIGHT.
            popupWindow.showAsDropDown(parent, -CommonUtil.dipToPixel2(14), 0, Gravity.RIGHT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {


                @Override
                public void onDismiss() {
                    // Restores alpha 1 to undo the 0.5 dim applied before the popup was shown.
                    backgroundAlpha(1f, activity);
                    popupWindow.setAnimationStyle(-1);
                    popupWindow.update();
                }
            });
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
