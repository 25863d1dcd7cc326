package com.torbedor.cartoonreader.drm;

import com.torbedor.utils.PATH;

/**
 * Where the DRM token of a chapter is kept: in the DRM folder, named after the book so that
 * CartoonUtils.getCartoonDrmList finds it.
 */
public class DRMPaths {

	public static String getDRMTokenDownloadPath(int bookId, int chapterId) {
		return PATH.getDRMDir() + PATH.getCartoonDirNameStart(String.valueOf(bookId)) + chapterId + ".drm";
	}
}
