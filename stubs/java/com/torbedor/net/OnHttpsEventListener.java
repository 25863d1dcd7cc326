// Stands in for the host's listener of HttpsChannel: 0 failure (data: error body or null), 5 text body.
package com.torbedor.net;

public interface OnHttpsEventListener {
    void onHttpEvent(int event, Object data);
}
