package com.torbedor.cartoonreader.listener;

import android.view.View;

/**
 * Each callback takes the chapter id, and getAdView also receives the drawable width.
 */
public interface AdListener {
	
    public View getAdView(int mChapId, int drawWidth);

	public void onAdExpose(int mChapId);
	
	public void onChapterEnd(String mNextChapName, int mChapId);

}
