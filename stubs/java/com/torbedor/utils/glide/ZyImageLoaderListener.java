// Stands in for the host's image loader callback; called on the main thread.
package com.torbedor.utils.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ZyImageLoaderListener {
    void onResponse(Bitmap bitmap, String url, boolean isImmediate);

    void onError(Exception error, String url, Drawable errorDrawable);
}
