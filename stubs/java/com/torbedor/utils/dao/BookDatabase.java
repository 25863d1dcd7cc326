// Stands in for the host app's bookshelf database file: one SQLite database with the books and the comic open modes.
package com.torbedor.utils.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.base.APP;

public final class BookDatabase extends SQLiteOpenHelper {
    public static final String TABLE_BOOKS = "books";
    public static final String TABLE_CARTOON_OPEN_TYPE = "cartoon_open_type";
    private static BookDatabase instance;
    private final Context context;

    private BookDatabase(Context context) {
        super(context, "bookshelf.db", null, 1);
        this.context = context;
    }

    /** One database per application (a new application, as in each test, opens its own). */
    public static synchronized BookDatabase getInstance() {
        if (instance == null || instance.context != APP.getAppContext()) {
            instance = new BookDatabase(APP.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BOOKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,"
                + " book_id INTEGER UNIQUE, name TEXT, author TEXT, read_time INTEGER, last_update INTEGER,"
                + " read_position TEXT, book_src INTEGER, auto_order INTEGER, down_total_size INTEGER, type INTEGER,"
                + " add_bk INTEGER, last_page_title TEXT, over_status INTEGER, new_chap_count INTEGER,"
                + " total_chapters INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_CARTOON_OPEN_TYPE + " (book_id TEXT PRIMARY KEY,"
                + " initial_open_type INTEGER, custom_open_type INTEGER, read_type INTEGER, screen_mode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
