/*
 * Holds a list of book ids loaded from the "ReadRecord" preference when the object is created and
 * written back by save. The stored form is the ids, each followed by "|", as UTF-8 bytes changed
 * in place by Common.DataEncode with the user name key, then Base64. save keeps only the ten
 * newest ids.
 */
package com.torbedor.cartoonreader.fee;

import com.torbedor.iReader.JNI.Common;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.utils.BASE64;
import com.torbedor.utils.LOG;
import com.torbedor.utils.db.SPHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class OrderRecord {

    /**
     * Created eagerly in the static block.
     */
    private final static OrderRecord instance;

    /**
     * Kept in insertion order; addRecord prevents duplicates.
     */
    private ArrayList<Integer> records;

    static {
        instance = new OrderRecord();
    }

    private OrderRecord() {
        init();
    }

    public static OrderRecord getInstance() {
        return instance;
    }

    public void addRecord(int bookId) {
        if (isHaveRecord(bookId)) {
            return;
        }
        records.add(bookId);
    }

    /**
     * Integer is unboxed for ==, so values are compared; only the first match is removed.
     */
    public void deleteRecord(int bookId) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i) == bookId) {
                records.remove(i);
                return;
            }
        }

    }

    public void init() {
        records = new ArrayList<Integer>();
        String str = SPHelper.getInstance().getString("ReadRecord", "");
        // An empty stored string means there are no records.
        if (str.length() <= 0) return;
        byte[] data = BASE64.decode(str);
        if (data != null)
            Common.DataDecode(data, data.length, ZYLoginUtil.getUserNameKey());
        String strData = "";
        try {
            strData = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "LocalOrderRecord init error:1");
        }
        // The trailing "|" written by save leaves no empty item, because split drops trailing
        // empty strings; for example, "3|7|" gives "3" and "7".
        String[] tmpData = strData.split("\\|");
        try {
            for (String aTmpData : tmpData) {
                records.add(Integer.parseInt(aTmpData));
            }
        } catch (NumberFormatException e) { //读取到错误数据时，清除保存的记录
            records.clear();
            SPHelper.getInstance().setString("ReadRecord", "");
        }
    }

    public boolean isHaveRecord(int bookId) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i) == bookId) {
                return true;
            }
        }
        return false;
    }

    public void save() {
        if (records == null || records.size() == 0) {
            SPHelper.getInstance().setString("ReadRecord", "");
            return;
        }
        // 只保存10个最新的
        StringBuffer saveBuffer = new StringBuffer();
        int i = 0;
        // For example, with 13 ids this starts at index 3 and saves indices 3 to 12.
        if (records.size() > 10) {
            i = records.size() - 10;
        }
        for (; i < records.size(); i++) {
            LOG.I("ireader2", "" + records.get(i));
            saveBuffer.append(records.get(i)).append("|");
        }
        byte[] data;
        try {
            data = saveBuffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "LocalOrderRecord save error:1");
            return;
        }
        if (data != null) {
            // Encoding happens in place on the bytes before Base64, matching the decode order in
            // init.
            Common.DataEncode(data, data.length, ZYLoginUtil.getUserNameKey());
            String strData = BASE64.encode(data);
            SPHelper.getInstance().setString("ReadRecord", strData);
        }
    }
}
