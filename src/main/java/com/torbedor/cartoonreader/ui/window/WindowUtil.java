/*
 * Integer window ids that WindowControl uses both as keys of its window map and as view ids in
 * findViewById lookups. Each value here is distinct, and ID_WINDOW_MENU alone gets special
 * handling for posting, key dispatch and the menu checks.
 */
package com.torbedor.cartoonreader.ui.window;

public class WindowUtil
{

	// 阅读器的菜单
	public final static int	ID_WINDOW_MENU				= 900000000;

	// 二级Menu菜单
	public final static int	ID_WINDOW_SECOND			= 900000001;

	public final static int	ID_WINDOW_THREE				= 900000002;

	// 阅读时TTS菜单
	public final static int	ID_WINDOW_TTS				= 900000004;

	public final static int	ID_WINDOW_SECOND_EXT		= 900000008;

	public static final int	ID_WINDOW_TTS_VOICE			= 900000012;

	public static final int	ID_WINDOW_HIGHLIGHT			= 900000003;

	public final static int	ID_WINDOW_SORT_MENU			= 900000009;
	public final static int	ID_WINDOW_FONT_LIST			= 900000011;

	// 在线搜索Dialog窗口
	public final static int	ID_WINDOW_SEARCH			= 800000000;
	public static final int	ID_WINDOW_TF_DIALOG			= 900000013;

}
