// Stands in for the host app's PATH: every folder lives under the app's own files dir and ends with "/".
package com.torbedor.utils;

import com.torbedor.base.APP;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PATH {
    private static final Pattern CHAP_PATH = Pattern.compile(".*/cartoon_(\\d+)_\\d+\\.(zyc|hd)");

    private PATH() {
    }

    private static String dir(String relative) {
        File dir = new File(APP.getAppContext().getFilesDir(), relative);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Holds one book's chapter packages, chapter heads, chapter list and cover. */
    public static String getCartoonDir(String bookId) {
        return dir("cartoon/" + bookId);
    }

    /** Every file name of a book's files (here, in the page cache and in the DRM dir) contains this. */
    public static String getCartoonDirNameStart(String bookId) {
        return "cartoon_" + bookId + "_";
    }

    public static String getPaintPath(String bookId, String chapterId) {
        return getCartoonDir(bookId) + getCartoonDirNameStart(bookId) + chapterId + ".zyc";
    }

    public static String getCartoonPaintHeadPath(String bookId, String chapterId) {
        return getCartoonDir(bookId) + getCartoonDirNameStart(bookId) + chapterId + ".hd";
    }

    public static String getPaintListPath(String bookId) {
        return getCartoonDir(bookId) + getCartoonDirNameStart(bookId) + "list.json";
    }

    public static String getPaintPagePath(String bookId, String chapterId, String pageIndex) {
        return getCartoonCacheDir() + getCartoonDirNameStart(bookId) + chapterId + "_" + pageIndex;
    }

    public static String getCoverPathName(String bookPath) {
        return new File(bookPath).getParent() + "/cover.jpg";
    }

    public static String getPaintHeadURLDir() {
        return dir("headurl");
    }

    public static String getCartoonCacheDir() {
        return dir("cache/cartoon");
    }

    public static String getCacheDir() {
        return dir("cache");
    }

    public static String getDRMDir() {
        return dir("drm");
    }

    /** True for a chapter package or chapter head path made by this class. */
    public static boolean isChapPathName(String path) {
        return path != null && CHAP_PATH.matcher(path).matches();
    }

    public static int getBookIDByChapPathName(String path) {
        Matcher m = CHAP_PATH.matcher(path == null ? "" : path);
        return m.matches() ? Integer.parseInt(m.group(1)) : -1;
    }
}
