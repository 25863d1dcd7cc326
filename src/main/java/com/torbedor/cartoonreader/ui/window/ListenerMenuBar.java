/*
 * Single callback carrying a menu bar id and an operation code.
 */
package com.torbedor.cartoonreader.ui.window;

public interface ListenerMenuBar
{
	void	onMenuBar(int menuID, int operate);
}
