/*
 * Callback for a tap on a recommended item or on its "more" entry.
 */
package com.torbedor.cartoonreader.pushbook;

public interface ItemActionListener {

    public void onClick(int index);

    public void onMoreClick(boolean isSection, String requestId, int page, String bookId);
}
