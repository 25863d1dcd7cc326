/*
 * Callback that receives the view coordinates of a double tap; ZoomImageView implements it.
 */
package com.torbedor.cartoonreader.view;

public interface DoubleClickListener
{
    public void onDoubleClick(int x, int y);
}
