package com.torbedor.ireadercartoon.tortazo;

/**
 * BK ("布客") entry state: set once the reader was opened from a BK entry.
 */
public class BKManager {
    public static volatile boolean openBK;

    public static void setOpenBK() {
        openBK = true;
    }
}
