/*
 * Represents one chapter of a cartoon as a download item. It maps its own fields onto the
 * DownloadItem getters and tracks completion through mStatus, where null means the chapter still
 * needs downloading. initPaintStatus decides whether the chapter is already on disk, and if not,
 * pulls its head URL from PaintHeadCache; isCanDownload then depends on that URL.
 */
package com.torbedor.cartoonreader.download;

import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.utils.PATH;
import com.torbedor.utils.STR;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CartoonPaint extends DownloadItem<CartoonPaint> implements Serializable{
	public static final int PAINT_STATUS_HAVA=0x1;
	public static final int PAINT_STATUS_DOWNLOAD=0x2;
	/**漫画ID*/
	public String mCartoonId;
	/**漫画名字 */
	public String mCartoonName;
	/**图片id**/
	public int mPaintId;
	/**图片名字*/
	public String mPaintName;
	/**图片大小*/
	public int mPaintSize;
	/**是否购买*/
	public boolean isBuy;
	/**是否免费下载*/
	public boolean isFree;
	/**是否选中*/
	public boolean isSelected;

	/**缓存下载地址*/
	public String mHeadURL;
	public DownloadStatus mStatus;
	/**下载进度*/
	public double mProgress;
	
	public CartoonPaint(String bookId, int paintId, String paintName, int paintSize) {
		mPaintId = paintId;
		mCartoonId = bookId;
		mPaintName = paintName;
		mPaintSize = paintSize;
	}

	@Override
	public String getBookId() {
		return mCartoonId;
	}

	@Override
	public String getBookName() {
		return mCartoonName;
	}

	@Override
	public int getChapterId() {
		return mPaintId;
	}

	@Override
	public String getChapterName() {
		return mPaintName;
	}

	@Override
	public String getFileSize() {
		return String.valueOf(mPaintSize);
	}

	@Override
	public int getType() {
		return 0;
	}

	/**初始化漫画章节状态，返回 true 表示已下载**/
	public boolean initPaintStatus() {
		// Both values are reset first, so a chapter found on disk ends with an empty head URL and
		// isCanDownload returns false.
		mHeadURL = "";
		mProgress = 0;
		boolean exists=FileUtil.isExist(PATH.getPaintPath(mCartoonId, String.valueOf(mPaintId)));
		if (!exists) {
			// hasChapter returns "" when the cartoon has no cached entries at all, and null when
			// the cartoon is cached but this chapter is not.
			mHeadURL = PaintHeadCache.getInstance().hasChapter(mCartoonId,mPaintId);
		}
		return exists;
	}
	
	@Override
	public boolean isAsset() {
		// A free chapter counts as owned even when isBuy is false, so setAsset(false) does not
		// remove it.
		return isFree || isBuy;
	}
	
	@Override
	public void setAsset(boolean value) {
		isBuy = value;
	}

	@Override
	public boolean checkEquals(CartoonPaint paint) {
		// Only the chapter id is compared, so chapters with the same id from different cartoons
		// match.
		return paint != null && mPaintId == paint.mPaintId;
	}

	@Override
	public boolean checkEquals(String cartoonId, int paintId) {
		// An empty or null id never matches, even when mCartoonId is also empty.
		return !STR.isEmptyNull(cartoonId) && mCartoonId.equals(cartoonId) && paintId == mPaintId;
	}

	@Override
	public boolean checkEquals(int cartoonId, int paintId) {
		// The numeric id is compared as text, so 42 matches only a mCartoonId of "42".
		return mCartoonId.equals(String.valueOf(cartoonId)) && paintId == mPaintId;
	}

	public boolean isCanDownload() {
		return !STR.isEmptyNull(mHeadURL);
	}

	@Override
	public void setDownloaded() {
		mStatus = DownloadStatus.FINISH ;
	}
	
	public boolean isDownloaded() {
		// Any status other than FINISH counts as not downloaded, and so does null.
		return mStatus != null && mStatus.equals(DownloadStatus.FINISH);
	}

	@Override
	public void setNeedsDownload() {
		mStatus = null;
	}

}
