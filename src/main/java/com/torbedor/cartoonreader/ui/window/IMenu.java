/*
 * Holds menu bar operation codes, reader menu item ids, two header and footer heights, and a
 * factory for the cartoon reader's menu items. initCartoonReadMenu builds a fresh list on each
 * call and resolves the labels through APP.getString at that moment.
 */
package com.torbedor.cartoonreader.ui.window;

import com.torbedor.base.APP;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.bean.MenuItem;

import java.util.ArrayList;

public final class IMenu
{
	/**
	 * Codes 20 to 23 do not overlap the item ids 1, 2, 5 and 14 below.
	 */
	public static final int MENU_BAR_BACK = 20;
	public static final int MENU_BAR_BOOKDETAIL = 21;
	public static final int MENU_BAR_ADD_BOOKSHELF = 22;
	public static final int MENU_BAR_MORE = 23;

	/**
	 * Not final and not set in this class, so both read 0 until assigned.
	 */
	public static int MENU_FOOT_HEI;
	public static int MENU_HEAD_HEI;

	public static final int MENU_ID_READ_PROGRESS = 2;
	public static final int MENU_ID_READ_MENU = 5;
	public static final int MENU_ID_READ_SET = 1;
	public static final int MENU_ID_READ_MODE = 14;

	public static ArrayList<MenuItem> initCartoonReadMenu()
	{
		ArrayList<MenuItem> list = new ArrayList<MenuItem>();
		MenuItem readMenuItem = new MenuItem(APP.getString(R.string.menu_setting_read_directory),
				R.drawable.ic_read_item_directory, MENU_ID_READ_MENU);
		MenuItem readProgressItem = new MenuItem(APP.getString(R.string.dialog_menu_read_progress), R.drawable.ic_read_progress, MENU_ID_READ_PROGRESS);
		MenuItem readModeItem = new MenuItem(APP.getString(R.string.menu_setting_read_mode_night), R.drawable.menu_night_icon_p, MENU_ID_READ_MODE);
		MenuItem readSetItem = new MenuItem(APP.getString(R.string.dialog_menu_read_setting), R.drawable.ic_read_setting,
				MENU_ID_READ_SET);

		// Items are added as directory, progress, night mode, settings, so list order does not
		// follow id order (5, 2, 14, 1).
		list.add(readMenuItem);
		list.add(readProgressItem);
		list.add(readModeItem);
		list.add(readSetItem);
		return list;
	}
}
