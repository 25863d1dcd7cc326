package com.torbedor.cartoonreader.listener;

import android.view.View;

/**
 * Each callback takes the chapter id, after an action code in getAdView and after the book id in
 * onChapterEnd.
 */
public interface AdListener {
	
    public View getAdView(int action, int chapterId);

	public void onAdExpose(int chapterId);
	
	public void onChapterEnd(String bookId, int chapterId);

}
