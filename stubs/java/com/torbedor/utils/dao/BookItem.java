// Stands in for the host app's BookItem: one row of the bookshelf database.
package com.torbedor.utils.dao;

public class BookItem {
    public long mID = -1;
    public String mFile;
    public int mBookID;
    public String mName;
    public String mAuthor;
    public long mReadTime;
    public long mLastUpdateDate;
    public String mReadPosition;
    public int mBookSrc;
    public int mAutoOrder;
    public long mDownTotalSize;
    public int mType;
    public int mIsOperateADDBK;
    public String mLastPageTitle;
    public int mBookOverStatus;
    public int mNewChapCount;
    public int mTotalChapters;

    public BookItem(String filePath) {
        mFile = filePath;
    }
}
