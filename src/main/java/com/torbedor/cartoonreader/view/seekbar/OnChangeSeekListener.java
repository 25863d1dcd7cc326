package com.torbedor.cartoonreader.view.seekbar;

/**
 * @param endX   0 - 1; left - right;
 * @param endY   0 - 1 ，from top to bottom
 * @ClassName: OnChangeSeekListener
 */
public interface OnChangeSeekListener {
    /**
     * Positions are fractions of the view, independent of its pixel size.
     */
    void onChangeSeek(float endX, float endY);
}
