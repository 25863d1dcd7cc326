package com.torbedor.cartoonreader.view.seekbar;

/**
 * The step of one -/+ button of a Line_SeekBar, kept as that button's tag.
 */
public class Aliquot {
	/** 按钮背景，0 保留布局中的背景 */
	public int mBackgroundId;
	/** 每次点击加到进度上的值 */
	public int mAliquotValue;
	/** 按钮文字，空则保留布局中的文字 */
	public String mContent;

	/**
	 * A direction of 1 (the "-" button) makes the value negative.
	 */
	public Aliquot(int backgroundId, int aliquotValue, int direction) {
		mBackgroundId = backgroundId;
		mAliquotValue = direction == 1 ? -aliquotValue : aliquotValue;
	}
}
