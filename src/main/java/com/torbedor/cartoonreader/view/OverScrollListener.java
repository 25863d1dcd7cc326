package com.torbedor.cartoonreader.view;

/**
 * Told when the reader is dragged past its first or last page.
 */
public interface OverScrollListener {
    void overScrollFirstPage();

    void overScrollLastPage();
}
