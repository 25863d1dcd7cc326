package com.torbedor.cartoonreader.ui.window;

import android.view.KeyEvent;

import com.torbedor.ui.window.AbsWindow;

/**
 * Registry of windows keyed by window id. dispatchKey returns true when an open window consumed the
 * key.
 */
public interface IWindowControl
{
	boolean	dispatchKey(KeyEvent event);

	void	showWithoutAnimation(int windowId, AbsWindow window);

	void	show(int windowId, AbsWindow window);

	AbsWindow	getMenuWindows();

	AbsWindow	getWindow(int windowId);

	void	dismissWithoutAnimation(int windowId);

	void	dismiss(int windowId);

	boolean	hasShowWindow();

	boolean	hasShowMenu();

	public boolean	isShowing(int windowsId);

	boolean	canCloseMenu();

	boolean	canOpenMenu();

	boolean	canShowMenu();
}
