/*
 * Callback that receives a result code, parsed paint data and a tag.
 */
package com.torbedor.cartoonreader.listener;

import com.torbedor.cartoonreader.download.ParserPaints;

public interface PaintListListener {
	
	public void onEventCartoonPaintList(int code, ParserPaints parserPaints, String tag);
}
