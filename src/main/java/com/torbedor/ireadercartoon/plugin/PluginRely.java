package com.torbedor.ireadercartoon.plugin;

import android.app.Activity;

import com.torbedor.base.web.H5Activity;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.network.URL;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.LOG;
import com.torbedor.utils.event.SensorEventUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plug-in's side of the host services it uses: account, book details page and the
 * install-data check of a BK entry.
 */
public class PluginRely {

    public static String getUserName() {
        return ZYLoginUtil.getUserName();
    }

    /**
     * Opens the book's details page of the server in the host's web page. Without a foreground
     * activity nothing is opened.
     */
    public static void openBookDetails(String bookId) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        String url = URL.appendURLParam(URL.URL_BASE_PHP + "/bookstore/cartoon/detail") + "&book_id=" + bookId;
        H5Activity.startToH5(activity, url, "", false, "");
    }

    /**
     * Reports the book a BK entry opened, so that it can be compared with the data the install
     * came with. The caller runs it once per installation.
     */
    public static void comparePreData(int bookId) {
        try {
            JSONObject object = new JSONObject();
            object.put("book_id", String.valueOf(bookId));
            SensorEventUtil.trackEvent("predata_install_compare", object);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }
}
