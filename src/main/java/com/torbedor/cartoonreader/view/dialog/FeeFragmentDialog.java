/*
 * Shows the fee layout as a full-screen dialog anchored at the bottom, with a transparent
 * background and a slide-up animation. The inflated root is handed to a listener so callers can
 * wire up its views. A dismiss requested while the fragment is not resumed is deferred: a flag is
 * recorded and onResume carries out the dismissal.
 */
package com.torbedor.cartoonreader.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.torbedor.cartoonreader.R;
import com.torbedor.utils.LOG;

public class FeeFragmentDialog extends DialogFragment {
    public interface ViewCreateListener {
        void onViewCreate(View view);
    }

    private View mRootView;
    private ViewCreateListener mListener;
    /**
     * Set by dismiss() when not resumed; onResume checks it to finish the deferred dismissal.
     */
    private boolean mHasDismissWhenResume;

    @Override
    public void dismiss() {
        if (isResumed()) {
            mHasDismissWhenResume = false;
            super.dismiss();
        } else {
            mHasDismissWhenResume = true;
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int id) {
        if (mRootView == null)
            return null;
        return (T) mRootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.activity_fee,container,false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            // A ColorDrawable with no color is fully transparent; together with the zero decor
            // padding this lets the layout reach the window edges.
            window.setBackgroundDrawable(new ColorDrawable());
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = R.style.AnimDownToTop;
            window.setAttributes(lp);
        }

        // The listener is called only here, so it must be set before the view is created.
        if (mListener != null) {
            mListener.onViewCreate(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // By now isResumed() is true, so dismiss() really dismisses and clears the flag; any
        // exception is logged instead of thrown.
        if (mHasDismissWhenResume) {
            try {
                dismiss();
            } catch (Exception e) {
                LOG.E("FeeFragmentDialog", e.getMessage());
            }
        }
    }

    public void setFeeDialogListener(ViewCreateListener listener) {
        mListener = listener;
    }
}
