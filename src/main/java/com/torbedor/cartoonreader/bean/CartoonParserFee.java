/*
 * Parses a chapter fee JSON reply into public fields and formats the reader's balance.
 */
package com.torbedor.cartoonreader.bean;

import android.text.TextUtils;

import com.torbedor.utils.LOG;

import org.json.JSONObject;

public class CartoonParserFee {
    public JSONObject mJson;
    public long mBookId;
    public int mPrice;
    public int mAmount;
    public int mVoucherAmount;
    public int mChapterId;
    public int mStatus;
    public String mOrderUrl;
    public String mChapterName;

    public CartoonParserFee(String json) {
        parse(json);
    }

    /**
     * Joins mAmount and mVoucherAmount and skips any value that is zero or negative. Example:
     * amount 120 and voucher 30 give "120漫币 30漫豆". Amount 0 and voucher 30 give " 30漫豆", with a
     * leading space. Both 0 give "0漫币".
     */
    public String getBalance() {
        String str = "";
        if (mAmount > 0) {
            str += mAmount + "漫币";
        }
        if (mVoucherAmount > 0) {
            str += " " + mVoucherAmount + "漫豆";
        }

        if (TextUtils.isEmpty(str)) {
            str = "0漫币";
        }
        return str;
    }

    /**
     * Fields keep their defaults for empty input or a missing body. A non-numeric book_id throws
     * inside the try, so none of the fields after it are assigned. Missing keys give 0 or an empty
     * string.
     */
    private void parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            mJson = new JSONObject(json);

            JSONObject body = mJson.optJSONObject("body");
            if (body == null) {
                return;
            }

            if (body.has("book_id")) {
                mBookId = Long.parseLong(body.optString("book_id"));
            }

            mChapterId = body.optInt("chapter_id");
            mPrice = body.optInt("price");
            mAmount = body.optInt("amount");
            mStatus = body.optInt("status");
            mVoucherAmount = body.optInt("voucher_amount");
            mOrderUrl = body.optString("recharge_url");
            mChapterName = body.optString("chapter_name");

        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
