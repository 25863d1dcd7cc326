// Stands in for the host's image loader: downloads and decodes a bitmap in the background, answers on the main thread.
package com.torbedor.utils.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZyImageLoader {
    private static final ZyImageLoader INSTANCE = new ZyImageLoader();

    public static ZyImageLoader getInstance() {
        return INSTANCE;
    }

    /** Decodes at a sample size that keeps the bitmap near maxW x maxH. */
    public void get(String url, ZyImageLoaderListener listener, int maxW, int maxH) {
        new Thread(() -> {
            Bitmap bmp = null;
            Exception error = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                byte[] data;
                try (InputStream in = c.getInputStream()) {
                    data = in.readAllBytes();
                } finally {
                    c.disconnect();
                }
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, o);
                o.inJustDecodeBounds = false;
                o.inSampleSize = Math.max(1, Math.min(o.outWidth / Math.max(1, maxW), o.outHeight / Math.max(1, maxH)));
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, o);
                if (bmp == null) {
                    error = new IOException("cannot decode " + url);
                }
            } catch (Exception e) {
                error = e;
            }
            Bitmap result = bmp;
            Exception failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.onResponse(result, url, false);
                } else {
                    listener.onError(failure, url, null);
                }
            });
        }, "image-loader").start();
    }
}
