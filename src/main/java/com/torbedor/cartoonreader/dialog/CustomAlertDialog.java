/*
 * Builds and shows AppCompat alert dialogs with a caller's content view, up to three buttons, a
 * custom title view and, in night mode, a dark overlay. Every showDialog overload ends in the
 * eight-argument version. That version replaces a dialog still showing, maps button clicks and
 * cancels to integer codes for the DialogEventListener, and forwards dismissals to the
 * DialogDismissListener. The listeners and paramObj are fields read when an event fires, so values
 * set after showing still take effect, and dismiss() clears them. Button colours and the overlay
 * are applied in the dialog's show callback.
 */
package com.torbedor.cartoonreader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.base.APP;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.config.ReadConfigHolder;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;

public class CustomAlertDialog {
	/**
	 * Null once a button result has been delivered or dismiss() has run; each new showDialog call
	 * replaces it.
	 */
	private AlertDialog alertDialog;
	private DialogEventListener resultListener;
	private DialogDismissListener dismissListener;
	/**
	 * Passed back unchanged with every result and dismiss callback.
	 */
	private Object paramObj;

	/**
	 * 夜间模式背景设置
	 * 
	 * @param dlg
	 */
	public static void buildAlertNight(final AlertDialog dlg) {
		// Does nothing unless the shared read config says night mode is on.
		if (dlg != null && dlg.getWindow() != null
				&& dlg.getWindow().getDecorView() != null
				&& ReadConfigHolder.getInstance().getReadConfig().isNightMode()) {
			// The overlay goes into the first FrameLayout found under the decor view, as chosen by
			// findFrameLayout.
			final ViewGroup container = findFrameLayout((ViewGroup) dlg.getWindow().getDecorView());
			if (container == null) {
				return;
			}
			final View night = new View(APP.getAppContext());
			// Alpha is Math.round(255 * 0.6) = 153, a 60% black layer over the dialog content.
			night.setBackgroundColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
			// The child is added in a posted runnable, so the container's width and height are
			// read when it runs rather than when this method is called.
			CommonUtil.getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					container.addView(night, container.getWidth(), container.getHeight());
				}
			});
		}
	}

	/**
	 * 设置dialog按钮颜色
	 * 
	 * @param dlg
	 */
	public static void buildButtonColor(AlertDialog dlg, int posColorResId, int negColorResId, boolean boolDismiss) {
		if (dlg == null) {
			return;
		}
		Button neutralButton = null;
		// When a neutral button is present, the BUTTON_NEGATIVE button gets the positive colour
		// resource instead of negColorResId.
		if (boolDismiss) {
			neutralButton = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
			if (neutralButton != null) {
				neutralButton.setTextColor(ContextUtils.getContext().getResources().getColor(R.color.color_A6222222));
				negColorResId = R.color.color_FE8312;
			}
		}
        // A button the dialog does not have comes back null and is skipped.
        Button positiveButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (positiveButton != null) {
        	positiveButton.setTextColor(ContextUtils.getContext().getResources().getColor(posColorResId));
        }

        if (negativeButton != null) {
        	negativeButton.setTextColor(ContextUtils.getContext().getResources().getColor(negColorResId));
        }
	}

	/**
	 * 创建默认的对话框内容
	 * 
	 * @param title
	 * @return
	 */
	public static ViewGroup getDefaultContent(String title, SpannableStringBuilder sb) {
		// Inflates with the current activity when there is one, falling back to the application
		// context.
		Context c = APP.getCurrActivity();
		if (c == null) {
			c = APP.getAppContext();
		}
		ViewGroup vg = (ViewGroup) LayoutInflater.from(c).inflate(R.layout.alert_delete_base, null);
		CommonUtil.applyAlertDialogCenterMargin(vg);
		TextView tv = vg.findViewById(R.id.delete_source_show);
		// The title wins when it has text; sb is shown only when the title is null or empty.
		if (STR.isEmptyNull(title))
			tv.setText(sb);
		else
			tv.setText(title);
		CheckBox cb = vg.findViewById(R.id.delete_source_checkbox);
		// The checkbox in this shared layout is hidden for plain message dialogs.
		cb.setVisibility(View.GONE);
		return vg;
	}
	/**
	 * Any throwable from the framework dismiss is logged and swallowed. The listeners, paramObj
	 * and the dialog reference are then cleared, so this instance holds none of them afterwards.
	 */
	public synchronized void dismiss() {
		if (alertDialog != null && alertDialog.isShowing()) {
			try {
				alertDialog.dismiss();
			} catch (Throwable e) {
				LOG.e(e);
			}
		}
		dismissListener = null;
		resultListener = null;
		paramObj = null;
		alertDialog = null;
	}

	/**
	 * 设置对话框关闭时的监听器
	 */
	public void setDismissListener(final DialogDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * 设置对话框结果监听器
	 */
	public void setListenerResult(final DialogEventListener listenerResult) {
		resultListener = listenerResult;
	}

	/**
	 * 设置对话框的参数，在结果通知时，需传回的对象
	 * 
	 * @param paramObj
	 */
	public synchronized void setParamObj(final Object paramObj) {
		this.paramObj = paramObj;
	}

	/**
	 * 显示对话框
	 * 
	 * @param ctx
	 *            必须是 activity 的 context
	 * @param view
	 * @param title
	 * @param arrayId
	 * @param cancelable
	 *            触摸屏幕可点击返回键关闭对话框
	 * @param canceledOnTouchOutside
	 *            触摸屏幕空白位置点击返回键关闭对话框
	 */
	public void showDialog(final Context ctx, final View view, final String title, int arrayId, boolean cancelable, boolean canceledOnTouchOutside) {
		// Button labels come from a string-array resource; a missing or empty array shows nothing.
		CharSequence[] array = ctx
				.getResources()
				.getTextArray(arrayId);
		if (array == null || array.length < 1) {
			return;
		}
		String confirm = "";
		String alt = "";
		String cancel = "";
		// Example: {"Later","No","Yes"} gives middle "Later", cancel "No" and confirm "Yes", so
		// Later reports 13, No reports 11 and Yes reports 12. Arrays longer than three leave every
		// label empty.
		if (array.length == 1) {
			cancel = array[0].toString();
		} else if (array.length == 2) {
			confirm = array[1].toString();
			cancel = array[0].toString();
		} else if (array.length == 3) {
			confirm = array[2].toString();
			alt = array[0].toString();
			cancel = array[1].toString();
		}
		showDialog(ctx, view, title, confirm, alt, cancel, cancelable, canceledOnTouchOutside);
	}
	/**
	 * 创建View提示, 添加默认style
	 * 
	 * @param text
	 * @return
	 */
	private TextView createMessageView(String text) {
		// Uses the created dialog's context, so this must only run after builder.create().
		TextView tv = new TextView(alertDialog.getContext());
		tv.setText(text);
		tv.setTextColor(alertDialog.getContext().getResources().getColor(R.color.color_222222));
		// 22dp of padding on the left and top only.
		tv.setPadding(CommonUtil.dipToPixel2(22), CommonUtil.dipToPixel2(22), 0, 0);
		tv.setTextSize(16);
		return tv;
	}
	/**
	 * 查找第一个FrameLayout
	 * 
	 * @param group
	 * @return
	 */
	private static FrameLayout findFrameLayout(ViewGroup group) {
		// Children are walked in order, and the first child that is a FrameLayout is returned. On
		// reaching a child ViewGroup, that subtree's result is returned directly, so later
		// siblings are not searched. A null child ends the search with null.
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child == null)
				return null;
			if (child instanceof FrameLayout) {
				return (FrameLayout) child;
			} else if (child instanceof ViewGroup) {
				return findFrameLayout((ViewGroup) child);
			}
		}

		return null;
	}
	public void showDialog(final Context context, final View view, final String title, final String postive, final String middle, final String nagetive, boolean cancelable, boolean canceledOnTouchOutside) {
		// Nothing is shown for a null context or view, or for an activity that is finishing.
		if (context == null || view == null
				|| (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		// A dialog this instance still shows is closed first, so one instance keeps at most one
		// dialog on screen.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		// Non-empty middle text switches to the three-button layout.
		final boolean boolDismiss = !STR.isEmptyNull(middle);
		FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) view.getLayoutParams();
		// The content view's FrameLayout margins become the spacing passed to setView; without
		// layout params all four sides are 0.
		int l = ll == null ? 0 : ll.leftMargin;
		int t = ll == null ? 0 : ll.topMargin;
		int r = ll == null ? 0 : ll.rightMargin;
		int b = ll == null ? 0 : ll.bottomMargin;
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert)
		.setCancelable(cancelable)
		.setTitle(title)
		.setView(view, l, t, r, b)
		.setPositiveButton(boolDismiss ? middle : nagetive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyResult(boolDismiss ? 13 : 11, paramObj);
			}
		})
		.setNegativeButton(boolDismiss ? nagetive : postive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				notifyResult(boolDismiss ? 11 : 12, paramObj);
			}
		});
		// With middle text, the postive label moves to the neutral button.
		if (boolDismiss) {
			builder.setNeutralButton(postive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					notifyResult(12, paramObj);
				}
			});
		}
		alertDialog = builder.create();
		// The title string also fills a custom title view, built after create() because
		// createMessageView reads the dialog's context.
		TextView tvTitle = createMessageView(title);
		alertDialog.setCustomTitle(tvTitle);
		// The window is made translucent and centred before showing.
		WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
	    attributes.format = PixelFormat.TRANSLUCENT;
	    attributes.gravity = Gravity.CENTER;
	    alertDialog.getWindow().setAttributes(attributes);
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		alertDialog.setCancelable(cancelable);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null)
					dismissListener.onDismiss(dialog, paramObj);
			}
		});
		// A back press, or an outside touch when allowed, cancels the dialog and reports code 1 to
		// the result listener.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (resultListener != null)
					resultListener.onEvent(1, paramObj);
			}
		});
		
		//显示时设置按钮颜色和夜间遮罩
		alertDialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {

			// Buttons are looked up here, after show has built them, so their colours can be set
			// along with the night overlay.
			public void onShow(DialogInterface dialog) {
				buildButtonColor(alertDialog,
						R.color.color_FE8312,
						R.color.color_A6222222,
						boolDismiss);
				buildAlertNight(alertDialog);
			}
		});
		
		alertDialog.show();
	}
	/**
	 * 按钮点击通知结果
	 * 
	 * @param which
	 * @param paramObj
	 */
	private void notifyResult(int which, Object paramObj) {
		// The dialog is dismissed and its reference cleared before the listener runs, so a
		// listener that calls showDialog starts with no current dialog.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (resultListener != null)
			resultListener.onEvent(
					which,
					paramObj);
	}

	/**
	 * 显示对话框， 直接设置标题和提示内容
	 * 
	 * @param context
	 *            必须是 activity 的 context
	 * @param title
	 * @param content
	 */
	public void showDialog(Context context, final String title, String content) {
		// Here the title becomes the body text via getDefaultContent and content becomes the
		// dialog's title. The cancel label fills the postive slot, so Cancel reports 12 and OK
		// reports 11.
		showDialog(context, getDefaultContent(title, null), content, APP.getString(R.string.btn_cancel),
				"", APP.getString(R.string.btn_ok), false, false);
	}

	/**
	 * 显示对话框， 提示内容和按钮文字
	 * 
	 * @param context
	 *            必须是 activity 的 context
	 * @param title
	 * @param content
	 * @param cancelable
	 *            触摸屏幕可点击返回键关闭对话框
	 * @param canceledOnTouchOutside
	 *            触摸屏幕空白位置点击返回键关闭对话框
	 */
	public void showDialog(Context context, String title, String content,
			boolean cancelable, boolean canceledOnTouchOutside) {
		// Same label and code mapping as the three-argument form, with the cancel flags passed
		// through.
		showDialog(context, getDefaultContent(title, null), content, APP.getString(R.string.btn_cancel),
				"", APP.getString(R.string.btn_ok), cancelable, canceledOnTouchOutside);
	}

	/**
	 * 显示对话框， 提示内容和按钮文字
	 * 
	 * @param context
	 *            必须是 activity 的 context
	 * @param title
	 * @param content
	 * @param postive
	 * @param nagetive
	 * @param cancelable
	 *            触摸屏幕可点击返回键关闭对话框
	 * @param canceledOnTouchOutside
	 *            触摸屏幕空白位置点击返回键关闭对话框
	 */
	public void showDialog(Context context, String title, String content,
			final String postive, final String nagetive,
			boolean cancelable, boolean canceledOnTouchOutside) {
		// Two buttons and no middle: the nagetive label reports 11 and the postive label reports
		// 12.
		showDialog(context, getDefaultContent(title, null), content, postive,
				"", nagetive, cancelable, canceledOnTouchOutside);
	}

	/**
	 * 显示对话框， 提示内容和按钮文字
	 * 
	 * @param context
	 *            必须是 activity 的 context
	 * @param container
	 * @param title
	 * @param cancelable
	 *            触摸屏幕可点击返回键关闭对话框
	 * @param canceledOnTouchOutside
	 *            触摸屏幕空白位置点击返回键关闭对话框
	 */
	public void showDialog(Context context, View container, String title,
			boolean cancelable, boolean canceledOnTouchOutside) {
		// The cancel label takes the postive slot, reporting code 12, and the OK label takes the
		// nagetive slot, reporting code 11.
		showDialog(context, container, title, APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok),
				cancelable, canceledOnTouchOutside);
	}

	/**
	 * 显示对话框， 提示内容和按钮文字
	 * 
	 * @param context
	 *            必须是 activity 的 context
	 * @param container
	 * @param title
	 * @param postive
	 * @param nagetive
	 * @param cancelable
	 *            触摸屏幕可点击返回键关闭对话框
	 * @param canceledOnTouchOutside
	 *            触摸屏幕空白位置点击返回键关闭对话框
	 */
	public void showDialog(Context context, View container, String title,
			String postive, String nagetive, boolean cancelable,
			boolean canceledOnTouchOutside) {
		showDialog(context, container, title, postive, "", nagetive, cancelable, canceledOnTouchOutside);
	}
}
