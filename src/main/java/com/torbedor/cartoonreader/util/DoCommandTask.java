/*
 * Decodes one command from the fee web page, a JSON object with "Action", "Data" and "Extend"
 * keys, and carries out the matching action. An action may answer a JavaScript callback, open
 * payment or login, schedule the paid-chapter refresh, store the auto-buy choice or send an
 * analytics event. It runs on the handler FeeJsInterface posted it to and shares state with the
 * page through FeeJsInterface's web view and ChapterUnlockManager. Any exception, malformed JSON
 * included, is logged and the command is dropped.
 */
package com.torbedor.cartoonreader.util;

import android.text.TextUtils;

import com.torbedor.login.fee.ZYPayUtil;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.event.SensorEventUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class DoCommandTask implements Runnable {
    final FeeJsInterface feeJsInterface;
    final String command;

    DoCommandTask(FeeJsInterface feeJsInterface, String command) {
        this.feeJsInterface = feeJsInterface;
        this.command = command;
    }

    @Override
    public void run() {
        // Stays empty when Data is absent, so getAutoBuyConfig then returns without answering and
        // the pay callbacks receive an empty name.
        String callbackName = "";
        try {
            JSONObject commandJson = new JSONObject(command);
            String action = commandJson.optString("Action");
            JSONObject data = commandJson.optJSONObject("Data");
            // Extend is read here as text, which BuryPoint uses as the event name, and read again
            // as an object for jumpToPayPage.
            String extend = commandJson.optString("Extend", "");
            if (null != data) {
                callbackName = data.optString("callbackName");
            }
            // The first four actions match in any letter case; payButtonClick, setAutoBuyConfig
            // and BuryPoint need exact case.
            if ("getAutoBuyConfig".equalsIgnoreCase(action)) {
                if (TextUtils.isEmpty(callbackName)) {
                    return;
                }
                // The answer is always true; for callbackName "cb" this loads
                // "javascript:cb(true)".
                String js = "javascript:" + callbackName + "(true)";
                feeJsInterface.webView.loadUrl(js);
            } else if ("jumpToPayPage".equalsIgnoreCase(action)) {
                JSONObject extendJson = commandJson.optJSONObject("Extend");
                HashMap<String, String> extra = new HashMap<>();
                if (extendJson != null) {
                    String needAmount = extendJson.optString("needAmount");
                    if (!TextUtils.isEmpty(needAmount)) {
                        extra.put("needAmount", needAmount);
                    }
                }
                // Only a non-empty needAmount is forwarded; PayResultCallback later reports the
                // outcome to callbackName.
                ZYPayUtil.pay(feeJsInterface.chapterUnlockManager.activity, extra, new PayResultCallback(this, callbackName));
            } else if ("Login".equalsIgnoreCase(action)) {
                ZYLoginUtil.login(feeJsInterface.chapterUnlockManager.activity, new LoginResultCallback(this));
            } else if ("chapterPaySuccess".equalsIgnoreCase(action)) {
                // Waits 300 ms before ChapterPaySuccessTask closes the dialog and refreshes the
                // page.
                HandlerUtil.getCurrHandler().postDelayed(new ChapterPaySuccessTask(this), 300);
            } else if ("payButtonClick".equals(action)) {
                if (data != null) {
                    // A missing checkBoxStatus counts as true, so auto-buy is switched on unless
                    // the page sends false.
                    boolean autoBuy = data.optBoolean("checkBoxStatus", true); //自动订阅状态
                    feeJsInterface.chapterUnlockManager.userAutoBuy = autoBuy;
                }
            } else if ("setAutoBuyConfig".equals(action)) {
                if (data != null) {
                    boolean open = data.optBoolean("status", true);
                    feeJsInterface.chapterUnlockManager.userAutoBuy = open;
                }
            } else if ("BuryPoint".equals(action)) {
                // Data is read as text and parsed again; its bookInfo field must itself be a JSON
                // array string, otherwise the JSONArray constructor throws and the catch below
                // drops the event.
                String s = commandJson.optString("Data");
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                JSONObject json = new JSONObject(s);
                String infoJson = json.optString("bookInfo");
                JSONArray bookInfo = new JSONArray(infoJson);
                json.put("bookInfo", bookInfo);
                // Without an event name in Extend nothing is sent; otherwise the reader page
                // fields, the current book and chapter, and auto-buy as "1" or "0" are added.
                if (!TextUtils.isEmpty(extend)) {
                    json.put("page", "阅读器");
                    json.put("page_type", "read");
                    json.put("page_key", String.valueOf(feeJsInterface.fee.mBookId));
                    json.put("cid", feeJsInterface.fee.mChapterId);
                    json.put("is_autobuy", feeJsInterface.chapterUnlockManager.userAutoBuy ? "1" : "0");
                    SensorEventUtil.trackEvent(extend, json);
                }
            }
        } catch (Exception e) {
            LOG.E("FeeUtils", "FeeJavascriptInterface # do_command(++++++) ", e);
        }
    }
}
