// Stands in for the host's image cache loader: downloads a URL to a file in the background.
package com.torbedor.utils.cache;

import com.torbedor.network.net.HttpChannel;

import java.io.File;

public class VolleyLoader {
    private static final VolleyLoader INSTANCE = new VolleyLoader();

    public interface FileListener {
        void onFile(String savePath, boolean ok);
    }

    public static VolleyLoader getInstance() {
        return INSTANCE;
    }

    /** Downloads through a temporary file renamed to savePath once complete; listener may be null. */
    public void get(String url, String savePath, FileListener listener) {
        String tmp = savePath + ".tmp";
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, data) -> {
            if (event == 0 || event == 7) {
                boolean ok = event == 7 && new File(tmp).renameTo(new File(savePath));
                if (listener != null) {
                    listener.onFile(savePath, ok);
                }
            }
        });
        channel.getUrlFile(url, tmp);
    }
}
