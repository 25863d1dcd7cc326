/*
 * Java wrapper over the native cart core that opens and decodes one book file. The constructor
 * gets a native handle from Init, and each instance method passes that handle to the matching
 * native call. closeCart releases the handle and sets it to 0. Every native call except
 * decodeHeader locks on the class object, so calls from all instances run one at a time, not only
 * calls on one reader. The token status flag is only stored and returned here.
 */
package com.torbedor.cartoonreader.JNI;

import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.iReader.JNI.JNICartCore;
import com.torbedor.utils.LOG;

public class CartoonCartReader extends JNICartCore {

    private String mEpubPath;
    private boolean mTokenStatus;
    private long mNativeHandle;

    public CartoonCartReader(String epubPath) {
        mNativeHandle = super.Init();
        this.mEpubPath = epubPath;
        mTokenStatus = false;
    }

    public static String decodeHeader(String resHeader) {
        return DecodeHeader(resHeader);
    }

    public void closeCart() {
        synchronized (CartoonCartReader.class) {
            super.Close(mNativeHandle);
            mNativeHandle = 0;
        }
    }

    /**
     * Returns the native result, or -1 if any exception is thrown, including a null buffer failing
     * on buffer.length.
     */
    public int decodeOnlinePage(int offset, int blockSize, byte[] buffer) {
        try {
            synchronized (CartoonCartReader.class) {
                return this.DecodeData(this.mNativeHandle, offset, blockSize, buffer, buffer.length);
            }
        } catch (Exception e) {
            LOG.E("cartcore", "decodeOnlinePage()-->decode fail");
            return -1;
        }
    }

    public String getEpubHeader() {
        synchronized (CartoonCartReader.class) {
            return GetHeader(this.mNativeHandle);
        }
    }

    /**
     * Returns 0 without a native call for a null or empty buffer; otherwise it passes
     * buffer.length to the native core as the capacity.
     */
    public int getImageData(int imgIndex, int flag, byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return 0;
        }
        synchronized (CartoonCartReader.class) {
            return GetImageData(this.mNativeHandle, imgIndex, buffer, buffer.length);
        }
    }

    public boolean havaEpub() {
        return FileUtil.isExist(this.mEpubPath);
    }

    public boolean isTokenStatus() {
        return mTokenStatus;
    }

    /**
     * Passes the token string in the same argument slot where openBook() passes the file path.
     */
    public int openBook(String tokenStr) {
        synchronized (CartoonCartReader.class) {
            return Open(mNativeHandle, tokenStr);
        }
    }

    public void setToken(String tokenStr) {
        synchronized (CartoonCartReader.class) {
            SetToken(mNativeHandle, tokenStr);
        }
    }

    public void setTokenStatus(boolean flag) {
        mTokenStatus = flag;
    }

    public static String getEpubHeader(String epubPath) {
        synchronized (CartoonCartReader.class) {
            return GetEpubHeader(epubPath);
        }
    }

    public int openBook() {
        synchronized (CartoonCartReader.class) {
            return Open(mNativeHandle, mEpubPath);
        }
    }

}
