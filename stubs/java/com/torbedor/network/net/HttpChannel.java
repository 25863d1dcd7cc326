// Stands in for the host's HTTP channel: asynchronous GET/POST and file download, answering through OnHttpEventListener.
package com.torbedor.network.net;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.utils.ZYUrlParamUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpChannel extends AbsHttpChannel {

    /** Event 5 with the body String, or 0. */
    public void getUrlString(String url) {
        request(url, null, null);
    }

    /** Posts params as a form; event 5 with the body String, or 0. */
    public void getUrlString(String url, Map<String, String> params) {
        request(url, ZYUrlParamUtil.appendUrlQuery("", params).replaceFirst("^\\?", "").getBytes(StandardCharsets.UTF_8), null);
    }

    /** Writes the body to destPath: event 10 (headers), then 7 (written), or 0. */
    public void getUrlFile(String url, String destPath) {
        request(url, null, destPath);
    }
}
