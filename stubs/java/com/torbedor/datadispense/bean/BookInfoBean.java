// Stands in for the host app's BookInfoBean: the book a plug-in reports as being read.
package com.torbedor.datadispense.bean;

public class BookInfoBean {
    public String bookId;
}
