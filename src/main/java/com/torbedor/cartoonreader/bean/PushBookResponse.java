/*
 * Paged book list reply: body holds the items and a Page with the current page, total pages, total
 * records and page size.
 */
package com.torbedor.cartoonreader.bean;

import java.util.List;

public class PushBookResponse extends BaseResponse {
    public Body body;

    public static class Body {
        public List<PushBookInfo> list;
        public Page page;
    }

    public static class Page {
        public int current_page;
        public int total_page;
        public int total_record;
        public int page_size;
    }
}
