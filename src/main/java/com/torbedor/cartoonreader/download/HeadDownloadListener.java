package com.torbedor.cartoonreader.download;

import com.torbedor.cartoonreader.reader.CartoonHeadParser.ParseTask;

/**
 * Callback carrying a result code and the parse task for a chapter head.
 */
interface HeadDownloadListener {
	public void onDownloadHead(int result, ParseTask header);
}
