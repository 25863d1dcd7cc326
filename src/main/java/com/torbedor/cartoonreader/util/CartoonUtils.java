/*
 * Static helpers and process-wide state for the cartoon reader. They cover read-mode bit fields in
 * the shared read config, a per-book chapter sort flag in SPHelper, session flags, a shared list
 * of download results, and scans of the cache and DRM directories for files tied to a book id.
 * Loading the class creates the result list and replaces zero read modes with defaults, so the
 * first use of any member can write to the read config.
 */
package com.torbedor.cartoonreader.util;

import com.torbedor.cartoonreader.config.ReadConfigHolder;
import com.torbedor.cartoonreader.download.CartoonDownloadResult;
import com.torbedor.cartoonreader.download.CartoonHeadResult;
import com.torbedor.utils.PATH;
import com.torbedor.utils.db.SPHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class CartoonUtils {

    /**
     * Shared download results. The add and clear methods recreate it when null, and the getter
     * hands out this same list object.
     */
    private static List<CartoonDownloadResult> lstDownloadResult;
    private static CartoonHeadResult headResultForBatch = null;
    private static boolean fromWeb;
    private static boolean firstOpenBook;
    private static boolean wholeBookPayed;

    /**
     * A stored mode of 0 counts as unset: the comic mode becomes 18 and the cartoon mode becomes
     * 1.
     */
    private static void initDefaultReadModes() {
        if (ReadConfigHolder.getInstance().getReadConfig().comicReadMode == 0) {
            ReadConfigHolder.getInstance().getReadConfig().setComicReadMode(18);
        }

        if (ReadConfigHolder.getInstance().getReadConfig().cartoonReadMode == 0) {
            int mode = ReadConfigHolder.getInstance().getReadConfig().cartoonReadMode;
            if (mode == 0) {
                mode = 1;
            }
            ReadConfigHolder.getInstance().getReadConfig().setCartoonReadMode(mode);
        }
    }

    static {
        lstDownloadResult = new ArrayList<>();
        initDefaultReadModes();
    }

    public static final void saveChaptersSort(String bookid, boolean asc) {
        // Stored under the key chapter_sort_ plus the book id. A key that was never set reads back
        // as false.
        SPHelper.getInstance().setBoolean(("chapter_sort_" + bookid), asc);
    }

    public static final boolean getChaptersSort(String bookId) {
        return SPHelper.getInstance().getBoolean(("chapter_sort_" + bookId), false);
    }

    /**
     * Open type 0 maps to mode 1, and every other value maps to 2.
     */
    public static final int getReadModeByOpenType(int type) {
        if (type == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Only the low two bits of the stored mode are replaced: comicReadMode 18 with modMode 1 gives
     * (18 & ~3) | 1 = 17. openType 1 edits the comic mode and any other value edits the cartoon
     * mode. A modMode above 3 also sets bits outside the low two.
     */
    public static final void changeReadMode(int openType, int modMode) {
        if (openType == 1) {
            int mode = (ReadConfigHolder.getInstance().getReadConfig().comicReadMode & (~3)) | modMode;
            ReadConfigHolder.getInstance().getReadConfig().setComicReadMode(mode);
        } else {
            int mode = (ReadConfigHolder.getInstance().getReadConfig().cartoonReadMode & (~3)) | modMode;
            ReadConfigHolder.getInstance().getReadConfig().setCartoonReadMode(mode);
        }
    }

    /**
     * 清除下载结果List
     */
    public static final void clearLstDownloadResult() {
        if (lstDownloadResult == null) {
            lstDownloadResult = new ArrayList<CartoonDownloadResult>();
        }
        lstDownloadResult.clear();
    }

    public static final void addLstDownloadResult(CartoonDownloadResult cdr) {
        // Null results are ignored.
        if (cdr == null) return;
        if (lstDownloadResult == null) {
            lstDownloadResult = new ArrayList<CartoonDownloadResult>();
        }
        lstDownloadResult.add(cdr);
    }

    public static final List<CartoonDownloadResult> getLstDownloadResult() {
        return lstDownloadResult;
    }

    public static final boolean isFirstOpenBook() {
        return firstOpenBook;
    }

    public static final void setFirstOpenBook(boolean firstOpenBook) {
        CartoonUtils.firstOpenBook = firstOpenBook;
    }

    public static final boolean isFromWeb() {
        return fromWeb;
    }

    public static final void setFromWeb(boolean fromWeb) {
        CartoonUtils.fromWeb = fromWeb;
    }

    public static final boolean isNetworkAlertEnable() {
        return ReadConfigHolder.getInstance().getReadConfig().cartoonNetAlert;
    }

    public static final void setNetworkAlertEnable(boolean enable) {
        ReadConfigHolder.getInstance().getReadConfig().enableCartoonNetworkAlert(enable);
    }

    public static final void setWholeBookPayed(boolean payed) {
        wholeBookPayed = payed;
    }

    public static final boolean isWholeBookPayed() {
        return wholeBookPayed;
    }

    public static final CartoonHeadResult getHeadResultForBatch() {
        return headResultForBatch;
    }

    public static final void setHeadResultForBatch(CartoonHeadResult headResultForBatch) {
        CartoonUtils.headResultForBatch = headResultForBatch;
    }

    /**
     * Only read type 0 counts as page mode.
     */
    public static boolean isReadModeByPage(int cartoonReadType){
        if(cartoonReadType == 0){
            return true;
        }
        return false;
    }

    /**
     * 判断当前阅读模式是否支持 当前设置
     */
    public static boolean isSupportReadMode(int cartoonReadType,int curReadMode){
        // Types 0 and 1 need a nonzero value in the low two bits, so 16 fails and 17 passes. Every
        // other type is accepted.
        if(cartoonReadType == 0){
            return (curReadMode & 3) != 0;
        }else if(cartoonReadType == 1){
            return (curReadMode & 3) != 0;
        }
        return true;
    }

    /**
     * ***************以对应id为开头的，用作搜索删除用***********************
     */
    public static final ArrayList<String> getCartoonPageCacheList(final int id) {

        final ArrayList<String> list = new ArrayList<String>();
        // A missing cache directory yields an empty list.
        final String path = PATH.getCartoonCacheDir();
        File cacheDir = new File(path);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            // The filter is used only to collect paths: it adds each match to list and always
            // returns false, so the array from listFiles is empty and ignored. A name matches when
            // the book's prefix appears anywhere in it, not only at the start.
            cacheDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.indexOf(PATH.getCartoonDirNameStart(String.valueOf(id))) >= 0) {
                        String p = dir.getAbsolutePath() + File.separator + filename;
                        list.add(p);
                    }
                    return false;
                }
            });
        }
        return list;
    }

    public static final ArrayList<String> getCartoonDrmList(final int id) {
        final ArrayList<String> list = new ArrayList<String>();
        final String path = PATH.getDRMDir();
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            // Uses the same collect-and-reject filter as the cache scan, this time over the DRM
            // directory, and also matches the prefix anywhere in the name.
            dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.contains(PATH.getCartoonDirNameStart(String.valueOf(id)))) {//包含此id
                        String p = dir.getAbsolutePath() + File.separator + filename;
                        list.add(p);
                    }
                    return false;
                }
            });
        }
        return list;
    }

}
