/*
 * Receives click and long-click events for a menu item and its view.
 */
package com.torbedor.cartoonreader.ui.window;

import android.view.View;

import com.torbedor.cartoonreader.bean.MenuItem;

public interface IWindowMenu
{
	void	onLongClickItem(MenuItem item, View v);

	void	onClickItem(MenuItem item, View v);
}
