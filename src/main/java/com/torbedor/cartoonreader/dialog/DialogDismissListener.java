/*
 * Callback run when a dialog closes, given the stored parameter object.
 */
package com.torbedor.cartoonreader.dialog;

import android.content.DialogInterface;

public interface DialogDismissListener {
	public void onDismiss(DialogInterface dialog, Object obj);
}
