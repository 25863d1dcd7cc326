/*
 * Keeps one shared record of fee (charging) requests that are in progress, keyed by paint id,
 * along with the parsed fee data for chapters that still need buying, a pk/pca query suffix that
 * is used once, and a pending auto-order choice for one book. startFee registers a FeeRequest and
 * makes its id current. setCurrFeeSuccess marks it. startCurrDownloadTask then finishes it through
 * onCurrSuccess and writes the auto-order choice to the book table through
 * updateCurrAutoOrderBook. Every cancel and remove path drops the request and its parsed fee entry
 * together. In the book table, mAutoOrder is 1 when set on by hand, -1 when on by default, and 0
 * when off.
 */
package com.torbedor.cartoonreader.fee;

import android.text.TextUtils;

import com.torbedor.cartoonreader.bean.CartoonParserFee;
import com.torbedor.cartoonreader.download.DownloadHeadManager;
import com.torbedor.cartoonreader.util.AutoBookStatus;
import com.torbedor.utils.PATH;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.HashMap;

public class FeeManager {
    /**
     * Created once, under a class lock, by getInstance.
     */
    private static FeeManager instance;

    /**
     * Entries are removed together with the matching feeMap entry.
     */
    private HashMap<String, CartoonParserFee> parserFeeMap;// 缓存Fee参数信息

    /**
     * pk and pca are read once by getPk, which clears them afterwards.
     */
    private String pca;
    private String pk;

    /**
     * Requests by paint id; currFeeKey is "" when no request is current.
     */
    private HashMap<String, FeeRequest> feeMap;
    private String currFeeKey;

    // 自动订购记录：当前书是否开启自动订购
    private boolean currAutoOrder;
    /**
     * A value of 0 means no auto-order choice is pending; updateCurrAutoOrderBook resets it to 0
     * after writing.
     */
    private int autoOrderBookId;

    // 当前章节是否已经计费成功
    private boolean currFeeSuccess;

    private FeeManager() {
        init();
    }

    public static FeeManager getInstance() {
        if (instance == null) {
            synchronized (FeeManager.class) {
                if (instance == null) {
                    instance = new FeeManager();
                }
            }
        }
        return instance;
    }

    /**
     * True only for an explicit 1; the default -1 and a missing book both give false.
     */
    public static boolean isAutoOrderByOperate(int bookId) {
        BookItem book = DBAdapter.getInstance().queryBookById(bookId);
        return book != null && book.mAutoOrder == 1;
    }

    /**
     * True only for the default value -1.
     */
    public static boolean isAutoOrderDefault(int bookId) {
        BookItem book = DBAdapter.getInstance().queryBookById(bookId);
        return book != null && book.mAutoOrder == -1;
    }

    /**
     * 本地设置自动订购
     * 判断是打开状态或者默认为打开状态
     */
    public static boolean isAutoOrderStatus(int bookId) {
        // A value of 1 or -1 counts as on; 0 or a missing book counts as off.
        BookItem book = DBAdapter.getInstance().queryBookById(bookId);
        //-1为默认 1为手动设置
        return book != null && (book.mAutoOrder == 1 || book.mAutoOrder == -1);
    }

    public static void updateAutoOrder(int bookId, boolean autoOrder) {
        BookItem book = DBAdapter.getInstance().queryBookById(bookId);
        if (book == null) {
            return;
        }
        // Writes only when the stored value differs. For example, a stored -1 with autoOrder true
        // gives 1, which is not -1, so 1 is saved and the default becomes an explicit choice.
        if (book.mAutoOrder != (autoOrder ? 1 : 0)) {
            book.mAutoOrder = (autoOrder ? 1 : 0);
            DBAdapter.getInstance().updateBook(book);
        }
    }


    /**
     * A later call for the same chapter id replaces the earlier bean.
     */
    public void addParserFee(String chapterId, CartoonParserFee bean) {
        if (parserFeeMap == null) {
            parserFeeMap = new HashMap<String, CartoonParserFee>();
        }
        parserFeeMap.put(chapterId, bean);
    }

    /**
     * removeCurr runs even when no request exists, so the current key and the success flag are
     * always reset.
     */
    public void cancelCurrFee() {
        FeeRequest feeRequest = getCurrFee();
        if (feeRequest != null) {
            feeRequest.cancel();
        }
        removeCurr();
    }

    /**
     * The current key and success flag are reset only when paintId is the current key; other ids
     * just lose their map entries.
     */
    public void cancelFee(String paintId) {
        FeeRequest feeRequest = feeMap.get(paintId);
        if (feeRequest != null) {
            feeRequest.cancel();
        }
        feeMap.remove(paintId);
        parserFeeMap.remove(paintId);
        if (paintId != null && paintId.equals(currFeeKey)) {
            removeCurr();
        }
    }

    public void clearPk() {
        pk = "";
        pca = "";
    }

    /**
     * With the key at "", this returns null unless a request was started with an empty id.
     */
    public FeeRequest getCurrFee() {
        if (feeMap != null) {
            return feeMap.get(currFeeKey);
        }
        return null;
    }

    public String getCurrFeeKey() {
        return currFeeKey;
    }

    /**
     * Returns 0 when there is no current request.
     */
    public int getCurrFeeType() {
        FeeRequest feeRequest = getCurrFee();
        if (feeRequest != null) {
            return feeRequest.getType();
        }
        return 0;
    }

    // 获取当前某章节的Fee信息
    public CartoonParserFee getParserFee() {
        if (parserFeeMap != null) {
            return parserFeeMap.get(currFeeKey);
        }
        return null;
    }

    /**
     * Builds a query suffix; for example, pk "a" and pca "b" give "&pk=a&pca=b". Both values are
     * cleared, so each is appended at most once, and the result is "" when neither is set.
     */
    public String getPk() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(pk)) {
            builder.append("&pk=").append(pk);
        }
        if (!TextUtils.isEmpty(pca)) {
            builder.append("&pca=").append(pca);
        }
        clearPk();
        return builder.toString();
    }

    /**
     * Only missing maps are created, so calling this again keeps existing entries; currFeeKey is
     * reset only together with a new feeMap.
     */
    public void init() {
        if (parserFeeMap == null) {
            parserFeeMap = new HashMap<String, CartoonParserFee>();
        }
        if (feeMap == null) {
            feeMap = new HashMap<String, FeeRequest>();
            currFeeKey = "";
        }
    }

    /**
     * Needs a book id recorded by setAutoOrderBookID that updateCurrAutoOrderBook has not yet
     * used.
     */
    public boolean isCurrAutoOrder() {
        return !(autoOrderBookId == 0) && currAutoOrder;
    }

    public boolean isCurrFeeSuccess() {
        return currFeeSuccess;
    }

    /**
     * Does nothing, and leaves the current key in place, when no current request exists.
     */
    public void onCurrSuccess() {
        FeeRequest feeRequest = getCurrFee();
        if (feeRequest != null) {
            feeRequest.onSuccess();
            removeCurr();
        }
    }

    /**
     * Skipped when there is no current key.
     */
    public void onExcuteLock() {
        if (currFeeKey != null && currFeeKey.length() > 0)
            DownloadHeadManager.getInstance().onExcuteLock(currFeeKey);
    }

    /**
     * Unlike onCurrSuccess, this leaves currFeeKey and currFeeSuccess unchanged even when paintId
     * is current.
     */
    public void onSuccess(String paintId) {
        FeeRequest feeRequest = feeMap.get(paintId);
        if (feeRequest == null) return;
        feeRequest.onSuccess();
        removeFee(paintId);
    }

    public void removeCurr() {
        feeMap.remove(currFeeKey);
        parserFeeMap.remove(currFeeKey);
        currFeeKey = "";
        currFeeSuccess = false;
    }

    public void removeFee(String paintId) {
        feeMap.remove(paintId);
        parserFeeMap.remove(paintId);
    }

    // 记录当前自动订购
    public void setAutoOrderBookID(int id, boolean isAuto) {
        //记录当前书的状态
        autoOrderBookId = id;
        currAutoOrder = isAuto;
        AutoBookStatus.getInstance().changeAutoBookStatus(id, isAuto);
    }

    /**
     * Records the book only when the current key is a chapter path name that gives a positive book
     * id.
     */
    public void setCurrFeeOrderRecord() {
        if (PATH.isChapPathName(currFeeKey)) {
            int bookID = PATH.getBookIDByChapPathName(currFeeKey);
            if (bookID > 0) {
                OrderRecord.getInstance().addRecord(bookID);
            }
        }
    }

    /**
     * The flag is set only while a current request exists.
     */
    public void setCurrFeeSuccess() {
        FeeRequest request = getCurrFee();
        if (request == null) {
            return;
        }
        currFeeSuccess = true;
    }

    public void setPk(String pk, String pca) {
        this.pk = pk;
        this.pca = pca;
    }

    /**
     * Works only after setCurrFeeSuccess. It completes and removes the current request, then saves
     * any pending auto-order choice.
     */
    public void startCurrDownloadTask() {
        if (!currFeeSuccess) {
            return;
        }
        currFeeSuccess = false;
        onCurrSuccess();
        updateCurrAutoOrderBook();
    }

    /**
     * The request is put in the map before start, so it can be found by id while the call runs;
     * its id then becomes the current key.
     */
    public void startFee(String url, String paintId, int type) {
        FeeRequest feeRequest = new FeeRequest();
        feeMap.put(paintId, feeRequest);
        feeRequest.start(url, paintId, type);
        currFeeKey = paintId;
    }

    //章节计费成功后，判断自动订购当前章节状态，是否更新
    public void updateCurrAutoOrderBook() {
        // Nothing is pending; resetting to 0 afterwards makes each choice be written once.
        if (autoOrderBookId == 0) {
            return;
        }
        updateAutoOrder(autoOrderBookId, currAutoOrder);
        autoOrderBookId = 0;
    }
}
