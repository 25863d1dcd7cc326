// Stands in for the host's HTTP channel base: real HTTP through HttpURLConnection on a background executor.
package com.torbedor.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbsHttpChannel {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-channel");
        t.setDaemon(true);
        return t;
    });

    private OnHttpEventListener listener;
    private OnHttpExceptionListener exceptionListener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private volatile int contentLength = -1;

    public void setOnHttpEventListener(OnHttpEventListener l) {
        listener = l;
    }

    public void setOnHttpExceptionListener(OnHttpExceptionListener l) {
        exceptionListener = l;
    }

    /** Content-Length of the response, valid from event 10 on (-1 if the server sent none). */
    public int getContentLength() {
        return contentLength;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /** GET (or POST when form is not null); the body goes to dest when given (events 10 then 7), else as a String (event 5). */
    protected void request(String url, byte[] form, String dest) {
        POOL.execute(() -> run(url, form, dest));
    }

    private void run(String url, byte[] form, String dest) {
        HttpURLConnection c = null;
        if (cancelled) {
            return;
        }
        try {
            c = (HttpURLConnection) new java.net.URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form);
                }
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                InputStream err = c.getErrorStream();
                send(0, err == null ? null : new String(err.readAllBytes(), StandardCharsets.UTF_8));
                return;
            }
            contentLength = c.getContentLength();
            try (InputStream in = c.getInputStream()) {
                if (dest == null) {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    send(5, body);
                    return;
                }
                send(10, null);
                File f = new File(dest);
                File dir = f.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(f)) {
                    in.transferTo(out);
                }
            }
            send(7, dest);
        } catch (Throwable t) {
            if (!cancelled && (exceptionListener == null || !exceptionListener.onHttpException(this, t))) {
                send(0, null);
            }
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void send(int event, Object data) {
        OnHttpEventListener l = listener;
        if (!cancelled && l != null) {
            l.onHttpEvent(this, event, data);
        }
    }
}
