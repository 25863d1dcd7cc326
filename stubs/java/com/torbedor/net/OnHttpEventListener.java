// Stands in for the host's HTTP event listener: 0 failure, 5 text body, 7 file written, 10 headers received.
package com.torbedor.net;

public interface OnHttpEventListener {
    void onHttpEvent(AbsHttpChannel channel, int event, Object data);
}
