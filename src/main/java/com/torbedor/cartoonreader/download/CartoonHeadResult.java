package com.torbedor.cartoonreader.download;

import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.reader.CartoonHeadParser.ParseTask;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CartoonHeadResult implements Serializable {
	/** 资费类型 */
	public int mFeeType;
	/** 任务 */
	public ParseTask mHeader;
	/** 解析结果 */
	public CartoonPaintHead mHead;

	/**
	 * The task is stored in mHeader and the parsed head in mHead, so mind the field names when
	 * reading them.
	 */
	public CartoonHeadResult(int feeType,
			ParseTask task,
			CartoonPaintHead head) {
		mFeeType = feeType;
		mHead = head;
		mHeader = task;
	}
}
