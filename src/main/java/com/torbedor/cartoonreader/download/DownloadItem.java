/*
 * Abstract row shared by book and chapter download entries. Subclasses supply the ids, names, type
 * and equality checks. The file size, asset flag and download-state setters default to empty
 * values or no-ops.
 */
package com.torbedor.cartoonreader.download;

import java.io.Serializable;

/**
 * Common base of a downloadable book (ParserPaints) or chapter (CartoonPaint) row.
 */
@SuppressWarnings("serial")
public abstract class DownloadItem<T> implements Serializable {

	public abstract String getBookId();

	public abstract String getBookName();

	public abstract int getChapterId();

	public abstract String getChapterName();

	public abstract int getType();

	public abstract boolean checkEquals(T item);

	public abstract boolean checkEquals(String cartoonId, int paintId);

	public String getFileSize() {
		return "";
	}

	public boolean isAsset() {
		return false;
	}

	public void setAsset(boolean value) {
	}

	/**
	 * Hands the number to the String overload in decimal form, so 1001 is checked as "1001".
	 */
	public boolean checkEquals(int cartoonId, int paintId) {
		return checkEquals(String.valueOf(cartoonId), paintId);
	}

	public void setDownloaded() {
	}

	public void setNeedsDownload() {
	}
}
