// Stands in for the host app's DBAdapter: the bookshelf table, on SQLite.
package com.torbedor.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

public final class DBAdapter {
    private static final DBAdapter INSTANCE = new DBAdapter();
    private static final String BY_BOOK_ID = "book_id=?";

    private DBAdapter() {
    }

    public static DBAdapter getInstance() {
        return INSTANCE;
    }

    public BookItem queryBookById(int bookId) {
        try (Cursor c = BookDatabase.getInstance().getReadableDatabase().query(BookDatabase.TABLE_BOOKS, null,
                BY_BOOK_ID, new String[]{String.valueOf(bookId)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            BookItem b = new BookItem(c.getString(c.getColumnIndexOrThrow("path")));
            b.mID = c.getLong(c.getColumnIndexOrThrow("_id"));
            b.mBookID = c.getInt(c.getColumnIndexOrThrow("book_id"));
            b.mName = c.getString(c.getColumnIndexOrThrow("name"));
            b.mAuthor = c.getString(c.getColumnIndexOrThrow("author"));
            b.mReadTime = c.getLong(c.getColumnIndexOrThrow("read_time"));
            b.mLastUpdateDate = c.getLong(c.getColumnIndexOrThrow("last_update"));
            b.mReadPosition = c.getString(c.getColumnIndexOrThrow("read_position"));
            b.mBookSrc = c.getInt(c.getColumnIndexOrThrow("book_src"));
            b.mAutoOrder = c.getInt(c.getColumnIndexOrThrow("auto_order"));
            b.mDownTotalSize = c.getLong(c.getColumnIndexOrThrow("down_total_size"));
            b.mType = c.getInt(c.getColumnIndexOrThrow("type"));
            b.mIsOperateADDBK = c.getInt(c.getColumnIndexOrThrow("add_bk"));
            b.mLastPageTitle = c.getString(c.getColumnIndexOrThrow("last_page_title"));
            b.mBookOverStatus = c.getInt(c.getColumnIndexOrThrow("over_status"));
            b.mNewChapCount = c.getInt(c.getColumnIndexOrThrow("new_chap_count"));
            b.mTotalChapters = c.getInt(c.getColumnIndexOrThrow("total_chapters"));
            return b;
        }
    }

    public long insertBook(BookItem book) {
        return BookDatabase.getInstance().getWritableDatabase().insert(BookDatabase.TABLE_BOOKS, null, values(book));
    }

    public void updateBook(BookItem book) {
        if (book != null) {
            BookDatabase.getInstance().getWritableDatabase().update(BookDatabase.TABLE_BOOKS, values(book),
                    BY_BOOK_ID, new String[]{String.valueOf(book.mBookID)});
        }
    }

    public void deleteBookByBookId(int bookId) {
        BookDatabase.getInstance().getWritableDatabase().delete(BookDatabase.TABLE_BOOKS, BY_BOOK_ID,
                new String[]{String.valueOf(bookId)});
    }

    private static ContentValues values(BookItem b) {
        ContentValues v = new ContentValues();
        v.put("path", b.mFile);
        v.put("book_id", b.mBookID);
        v.put("name", b.mName);
        v.put("author", b.mAuthor);
        v.put("read_time", b.mReadTime);
        v.put("last_update", b.mLastUpdateDate);
        v.put("read_position", b.mReadPosition);
        v.put("book_src", b.mBookSrc);
        v.put("auto_order", b.mAutoOrder);
        v.put("down_total_size", b.mDownTotalSize);
        v.put("type", b.mType);
        v.put("add_bk", b.mIsOperateADDBK);
        v.put("last_page_title", b.mLastPageTitle);
        v.put("over_status", b.mBookOverStatus);
        v.put("new_chap_count", b.mNewChapCount);
        v.put("total_chapters", b.mTotalChapters);
        return v;
    }
}
