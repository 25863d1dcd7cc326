// Stands in for the host app's CartoonOpenType: a comic's saved reading mode.
package com.torbedor.utils.dao.catooon;

public class CartoonOpenType {
    public String mBookId;
    public int mInitialOpenType;
    public int mCustomOpenType;
    public int mReadType;
    public int mScreenMode;
}
