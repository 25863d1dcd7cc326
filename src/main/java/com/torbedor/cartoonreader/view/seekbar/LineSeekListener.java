/*
 * Callbacks from Line_SeekBar: adjust on every progress change, onSeek once seeking settles.
 */
package com.torbedor.cartoonreader.view.seekbar;

import android.view.View;

public interface LineSeekListener {

	void adjust(View v, int prog, int max);

	void onSeek(View v, int prog, int max);
}
