/*
 * Bundles a chapter head parse result with the fee type and the parse task that produced it, so
 * one object can be passed on after parsing.
 */
package com.torbedor.cartoonreader.download;

import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.reader.CartoonHeadParser.ParseTask;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CartoonHeadResult implements Serializable {
	/** 资费类型 */
	public int mFeeType;
	/** 任务 */
	public ParseTask mTask;
	/** 解析结果 */
	public CartoonPaintHead mHead;

	public CartoonHeadResult(int feeType,
			ParseTask task,
			CartoonPaintHead head) {
		mFeeType = feeType;
		mHead = head;
		mTask = task;
	}
}
