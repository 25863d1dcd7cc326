/*
 * Shows the paid-chapter prompt and fills its parent. It inflates the fee layout into itself.
 * setData records the book and chapter ids from the fee info and hands the info and layout to the
 * shared chapter-unlock manager. Depending on the fee status, it then preloads an ad or reports a
 * hit result, and it always reports an exposure event.
 */
package com.torbedor.cartoonreader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.bean.CartoonParserFee;
import com.torbedor.cartoonreader.reader.CartoonBookSession;
import com.torbedor.cartoonreader.util.ChapterUnlockManager;
import com.torbedor.cartoonreader.util.ReadEventReporter;
import com.torbedor.ireadercartoon.tortazo.TortaZoManager;

public class CartoonSaleView extends LinearLayout
{
	private long bookId;
	private long chapterId;
	private View contentView;
	private ViewGroup.LayoutParams containerParams;

	public CartoonSaleView(Context context)
	{
		this(context, null);
	}
	
	public CartoonSaleView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CartoonSaleView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	private void initView(Context context)
	{
		// Inflating with this view as the root returns the root, so contentView is this panel
		// holding the inflated children.
		contentView = inflate(context, R.layout.pop_fee_info_layout, this);
		containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		// Requests MATCH_PARENT in both directions. A parent that adds this view with its own
		// params replaces these.
		this.setLayoutParams(containerParams);
	}

	public void setData(CartoonBookSession cartoonBookSession, CartoonParserFee cartoonParserInfo)
	{
		// The fee info is read without a null check; CartoonPageView checks for null before
		// calling.
		this.bookId = cartoonParserInfo.mBookId;
		// The ids are stored in fields, and the exposure report below reads those fields.
		this.chapterId = cartoonParserInfo.mChapterId;
		ChapterUnlockManager.instance().initData(cartoonParserInfo, contentView);
		// An ad is preloaded only for status 2 while TortaZo is active and the channel id is not
		// "119440". In every other case a hit result is reported. The exposure event below is sent
		// in both cases.
		if (cartoonParserInfo.mStatus == 2 && TortaZoManager.getInstance().isTortaZo() && !"119440".equals(TortaZoManager.getInstance().getChannelId())) {
			ChapterUnlockManager.instance().preloadAd();
		} else {
			//阅读命中结果
			ReadEventReporter.reportUnlockChapterHitResult(1, String.valueOf(cartoonParserInfo.mBookId), String.valueOf(cartoonParserInfo.mChapterId));
		}
		//阅读章节曝光埋点
		ReadEventReporter.reportUnlockChapterExposeEvent(
				"2100",
				"付费章节弹窗",
				String.valueOf(bookId),
				String.valueOf(chapterId));
	}
}
