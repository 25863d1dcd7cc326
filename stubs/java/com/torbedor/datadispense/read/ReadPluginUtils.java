// Stands in for the host app's ReadPluginUtils: keeps the book that a reader plug-in has open (null when none).
package com.torbedor.datadispense.read;

import com.torbedor.datadispense.bean.BookInfoBean;

public final class ReadPluginUtils {
    private static volatile BookInfoBean currentReadingBook;

    private ReadPluginUtils() {
    }

    public static void setCurrentReadingBook(BookInfoBean book) {
        currentReadingBook = book;
    }
}
