/*
 * Reads the top-level "code" and "msg" fields of a JSON response string for subclasses. Malformed
 * JSON is logged and replaced by a default value.
 */
package com.torbedor.cartoonreader.pushbook;

import com.torbedor.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {

    /**
     * Returns -1 both when "code" is absent and when the text is not valid JSON, so callers cannot
     * tell these cases apart.
     */
    protected int parseCode(String response) {
        try {
            JSONObject root = new JSONObject(response);
            return root.optInt("code", -1);
        } catch (JSONException e) {
            LOG.E("BaseModel", e.getMessage());
            return -1;
        }
    }

    /**
     * Returns the same fixed failure text whether "msg" is missing or parsing fails.
     */
    protected String parseMessage(String response) {
        try {
            JSONObject root = new JSONObject(response);
            return root.optString("msg", "请求失败");
        } catch (JSONException e) {
            LOG.E("BaseModel", e.getMessage());
            return "请求失败";
        }
    }

}
