/*
 * Keeps a per-book boolean flag in a singleton map keyed by book id. The instance is created
 * lazily, with double-checked locking on the class.
 */
package com.torbedor.cartoonreader.util;

import androidx.collection.ArrayMap;

/**
 * 记录漫画自动订阅的状态
 */
public class AutoBookStatus {

    private ArrayMap<Integer,Boolean> statusMap;

    private static AutoBookStatus instance;

    private AutoBookStatus() {
        statusMap = new ArrayMap<>();
    }

    public static AutoBookStatus getInstance() {
        if(instance == null) {
            synchronized (AutoBookStatus.class) {
                if(instance == null) {
                    instance = new AutoBookStatus();
                }
            }
        }
        return instance;
    }

    /**
     * A true value is always stored, but a false value only overwrites an existing entry.
     * setAutoBookStatus(7, false) on an empty map leaves id 7 absent, whereas changeAutoBookStatus
     * stores false regardless.
     */
    public void setAutoBookStatus(int bookId, boolean status) {
        if(status || statusMap.containsKey(bookId)) {
            statusMap.put(bookId,status);
        }
    }

    public void changeAutoBookStatus(int bookId, boolean status) {
        if(statusMap.containsKey(bookId)) {
            statusMap.remove(bookId);
        }
        statusMap.put(bookId,status);
    }

    public boolean getAutoBookStatus(int bookId) {
       return statusMap.get(bookId);
    }

    public boolean isContainAutoBook(int bookId) {
        return statusMap.containsKey(bookId);
    }

    public void clearAll() {
        statusMap.clear();
    }

}
