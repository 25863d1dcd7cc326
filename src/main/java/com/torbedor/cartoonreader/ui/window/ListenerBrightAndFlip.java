/*
 * Callbacks for a new brightness value and a flip-mode toggle.
 */
package com.torbedor.cartoonreader.ui.window;

public interface ListenerBrightAndFlip
{
	void	onChangeBright(float bright);

	void	onFlipModeChange(boolean isPageByPage);
}
