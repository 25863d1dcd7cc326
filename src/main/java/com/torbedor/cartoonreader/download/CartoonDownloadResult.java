/*
 * Holds the outcome of one cartoon download: which cartoon, chapter and page it belongs to, a
 * status and error code or text, and either the decoded image or the download info it came from.
 */
package com.torbedor.cartoonreader.download;

import android.graphics.Bitmap;

import com.torbedor.plugin.download.DOWNLOAD_INFO;

import java.io.Serializable;

/**
 * 存储漫画下载结果
 */
public class CartoonDownloadResult implements Serializable {
	/**
	 * 书名ID
	 */
	public String mCartoonId;
	/**
	 * 章节ID
	 */
	public int mPaintId;
	/**
	 * 页数ID
	 */
	public int mPageId;
	/**
	 * 状态
	 */
	public int mStatus;
	/**
	 * 错误码
	 */
	public int mCode;
	/**
	 * 错误串
	 */
	public String mErrorStr;
	/**
	 * 图片
	 */
	public Bitmap mBitmap;
	/**
	 * 下载内容信息
	 */
	public DOWNLOAD_INFO mDOWNLOAD_INFO;

	/**
	 * Used for a single page result; mDOWNLOAD_INFO stays null here.
	 */
	public CartoonDownloadResult(String cartoonId,int paintId,int pageId){
		mCartoonId=cartoonId;
		mPaintId=paintId;
		mPageId=pageId;
	}

	/**
	 * Used for a result that carries download info rather than a page; mPageId stays 0.
	 */
	public CartoonDownloadResult(String cartoonId,int paintId,DOWNLOAD_INFO info){
		mCartoonId=cartoonId;
		mPaintId=paintId;
		mDOWNLOAD_INFO=info;
	}
}
