/*
 * Receives a dialog's result code and the caller's parameter object.
 */
package com.torbedor.cartoonreader.dialog;

/**
 * 对话框监听类
 */
public interface DialogEventListener {
	public void onEvent(int which, Object obj);
}
