// Stands in for the host app's CartoonDBAdapter: the comics' saved reading modes, on SQLite.
package com.torbedor.utils.dao.catooon;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.utils.dao.BookDatabase;

public final class CartoonDBAdapter {
    private static final CartoonDBAdapter INSTANCE = new CartoonDBAdapter();

    private CartoonDBAdapter() {
    }

    public static CartoonDBAdapter getInstance() {
        return INSTANCE;
    }

    public void insertOpenModeAC(CartoonOpenType type) {
        ContentValues v = new ContentValues();
        v.put("book_id", type.mBookId);
        v.put("initial_open_type", type.mInitialOpenType);
        v.put("custom_open_type", type.mCustomOpenType);
        v.put("read_type", type.mReadType);
        v.put("screen_mode", type.mScreenMode);
        BookDatabase.getInstance().getWritableDatabase().insertWithOnConflict(BookDatabase.TABLE_CARTOON_OPEN_TYPE,
                null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored mode of a comic, or null when none was saved. */
    public CartoonOpenType queryCartoonOpenType(String bookId, boolean isCartoon) {
        try (Cursor c = BookDatabase.getInstance().getReadableDatabase().query(BookDatabase.TABLE_CARTOON_OPEN_TYPE,
                null, "book_id=?", new String[]{bookId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            CartoonOpenType type = new CartoonOpenType();
            type.mBookId = bookId;
            type.mInitialOpenType = c.getInt(c.getColumnIndexOrThrow("initial_open_type"));
            type.mCustomOpenType = c.getInt(c.getColumnIndexOrThrow("custom_open_type"));
            type.mReadType = c.getInt(c.getColumnIndexOrThrow("read_type"));
            type.mScreenMode = c.getInt(c.getColumnIndexOrThrow("screen_mode"));
            return type;
        }
    }
}
