/*
 * Describes one cartoon's catalog as a download item: book details plus an ordered list of
 * CartoonPaint chapters. Reads and writes of the list are synchronized on the list itself. The
 * downloaded count and size are derived from chapters whose mStatus is FINISH. Catalogs compare by
 * cartoon id for equality and by timeStamp for ordering.
 */
package com.torbedor.cartoonreader.download;

import com.torbedor.utils.STR;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析目录
 */
@SuppressWarnings("serial")
public class ParserPaints extends DownloadItem<ParserPaints> implements Serializable, Comparable<ParserPaints> {
	/**漫画 ID*/
	public String mCartoonId;
	/**漫画名字*/
	public String mCartoonName;
	/**漫画作者*/
	public String mCartoonAuthor;
	/**漫画状态*/
	public String mCartoonStatus;
	/**漫画总章节数*/
	public int mCartoonTotalPaint;
	/***漫画Version**/
	public int mVersion;
	/** 记录缓存的总存储 */
	public long storageSpace;
	public int count;
	/**
	 * 记录下载 排序使用
	 */
	public long timeStamp;

	/**
	 * 章节
	 */
	private final List<CartoonPaint> paintList = new ArrayList<CartoonPaint>();
	
	public ParserPaints(){
		
	}
	
	public void add(CartoonPaint p) {
		synchronized (paintList) {
		    paintList.add(p);
		}
	}

	@Override
	public String getBookId() {
		return mCartoonId;
	}

	@Override
	public String getBookName() {
		return mCartoonName;
	}

	public String getCartoonId() {
		return mCartoonId;
	}

	@Override
	public int getChapterId() {
		return 0;
	}

	@Override
	public String getChapterName() {
		return null;
	}

	/**获取漫画已缓存数量*/
	public int getDownloadedSize() {
		synchronized (paintList) {
			int num = 0;
			for (CartoonPaint cp : paintList) {
				if (cp.mStatus != null && DownloadStatus.FINISH.equals(cp.mStatus)) {
					num++;
				}
			}
			return num;
		}
	}
	
	/**
	 * 获取漫画已缓存大小
	 */
	public long getDownloadedStorageSpace() {
		synchronized (paintList) {
			long size = 0l;
			for (CartoonPaint cp : paintList) {
				if (cp.mStatus != null && DownloadStatus.FINISH.equals(cp.mStatus)) {
					// Adds the chapter sizes of finished chapters only. For example, finished
					// chapters of 300 and 500 plus one unfinished chapter give 800.
					size += cp.mPaintSize;
				}
			}
			return size;
		}
	}

	@Override
	public int getType() {
		return 0;
	}

	/**获取漫画章节列表**/
	public List<CartoonPaint> getPaints() {
		synchronized (paintList) {
			// Returns the internal list itself. Iterating it afterwards happens outside this lock,
			// and changes to it alter this catalog.
			return paintList;
		}
	}
	
	/**章节数量**/
	public int getSize(){
		synchronized (paintList) {
			return paintList.size();
	    }
	}

	public void markAsDownloaded(int paintId) {
		synchronized (paintList) {
			for (CartoonPaint cp : paintList) {
				// Only the first chapter with this id is marked. An id that is not present changes
				// nothing.
				if (cp.getChapterId() == paintId) {
					cp.mStatus = DownloadStatus.FINISH ;
					break;
				}
			}
		}
	}
	
	/**
	 * 设置漫画ID
	 */
	public void setCartoonId(String cartoonId) {
		this.mCartoonId = cartoonId;
	}

	@Override
	public boolean checkEquals(ParserPaints data) {
        // Two catalogs match only when both ids are non-empty and equal.
        return !STR.isEmptyNull(mCartoonId) && data != null && !STR.isEmptyNull(data.mCartoonId)
		        && mCartoonId.equals(data.mCartoonId);
	}

	@Override
	public boolean checkEquals(String cartoonId, int paintId) {
		// The chapter id is ignored; any chapter id matches when the cartoon id is equal.
		return !STR.isEmptyNull(cartoonId) && cartoonId.equals(mCartoonId);
	}

	@Override
	public int compareTo(ParserPaints data) {
		// Returns 1 when the other catalog is newer, so sorting puts larger timeStamp values
		// first.
		if (data.timeStamp > timeStamp) {
			return 1;
		} else if (data.timeStamp == timeStamp) {
			return 0;
		} else {
			return -1;
		}
	}

	public void add(int index, List<CartoonPaint> l) {
		synchronized (paintList) {
			// Inserts the chapters in order at index. Under the List contract, an index outside 0
			// to size throws.
			paintList.addAll(index, l);
		}
	}

}
