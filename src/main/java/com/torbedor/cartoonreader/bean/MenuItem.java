/*
 * Plain data for one menu entry. The constructor makes it visible and enabled with a red-point
 * count of 0, and leaves the selection and layout fields at 0 or false.
 */
package com.torbedor.cartoonreader.bean;

import android.view.View;

public class MenuItem {
    public String mName;
    public boolean mEnable;
    public boolean mIsSelect;
    public int mVISIBLE;
    public int mImageId;
    public int mBgId;
    public int mId;
    public int mLineIndex;
    public int mLine;
    public int mRedpointNum;

    public MenuItem(String name, int imageId, int id) {
        mVISIBLE = View.VISIBLE;
        mEnable = true;
        this.mName = name;
        this.mImageId = imageId;
        this.mId = id;
        mRedpointNum = 0;
    }

}
