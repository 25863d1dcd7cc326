// Stands in for the host's HTTPS channel: asynchronous GET answering through OnHttpsEventListener.
package com.torbedor.network.net;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpsEventListener;

public class HttpsChannel extends AbsHttpChannel {

    public HttpsChannel(OnHttpsEventListener listener) {
        setOnHttpEventListener((channel, event, data) -> listener.onHttpEvent(event, data));
    }

    /** Event 5 with the body String, or 0. */
    public void getUrlString(String url) {
        request(url, null, null);
    }
}
