/*
 * Static helpers for the cartoon reader: a message channel that posts to the handler of the most
 * recently registered ActivityCartoonBase, dp-to-pixel conversions, SharedPreferences writers, and
 * small system, time, layout and reflection lookups. The message target is shared static state. An
 * activity must register through setHandler for messages to reach its handler, and every send or
 * remove call resolves the target again through getHandler. When nothing is registered, or the
 * activity has been collected, a new Handler on the main looper is used instead. The status bar
 * height is cached in a static field after its first successful lookup.
 */
package com.torbedor.cartoonreader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.base.APP;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.ui.ActivityCartoonBase;
import com.torbedor.iReader.JNI.core;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.DeviceInfor;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

    /**
     * Held weakly so a registered activity can still be garbage-collected; getHandler treats a
     * cleared reference the same as no registration.
     */
    public static WeakReference<ActivityCartoonBase> handlerRef;

    public static void setContentDesc(View view, CharSequence contentDesc) {
        if (view == null) {
            return;
        }

        view.setContentDescription(contentDesc);
    }

    /**
     * Never returns null. Without a live registered activity it builds a fresh Handler on the main
     * looper on each call, so the null checks in the send methods always pass.
     */
    public static Handler getHandler() {
        WeakReference<ActivityCartoonBase> ref = handlerRef;
        ActivityCartoonBase activity = ref == null ? null : ref.get();
        if (activity != null) {
            return activity.getHandler();
        }

        return new Handler(Looper.getMainLooper());
    }

    /**
     * The old reference is cleared before it is replaced, and passing null only unregisters, so
     * later sends fall back to a main-looper handler.
     */
    public static void setHandler(ActivityCartoonBase activity) {
        if (handlerRef != null) {
            handlerRef.clear();
            handlerRef = null;
        }
        if (activity != null) {
            handlerRef = new WeakReference<>(activity);
        }
    }

    public static void sendMessage(int what, Object obj) {
        sendMessage(what, obj, 0);
    }

    /**
     * Each getHandler call resolves the target again. A delay of 0, as passed by the two-argument
     * overload, queues the message without waiting.
     */
    public static void sendMessage(int what, Object obj, long delay) {
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = what;
            msg.obj = obj;
            getHandler().sendMessageDelayed(msg, delay);
        }
    }

    public static void sendMessageDelay(int what, Object obj, long delay) {
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage();
            msg.what = what;
            msg.obj = obj;
            getHandler().sendMessageDelayed(msg, delay);
        }
    }

    /**
     * The caller builds msg itself; it is sent through whichever handler getHandler resolves at
     * this moment.
     */
    public static void sendMessageDelay(Message msg, long delay) {
        if (getHandler() != null) {
            getHandler().sendMessageDelayed(msg, delay);
        }
    }

    /**
     * A fallback handler is built fresh, so this call only removes messages queued on the
     * registered activity's handler.
     */
    public static void removeMessage(int what) {
        if (getHandler() != null) {
            getHandler().removeMessages(what);
        }
    }

    /**
     * Compares the brand from DeviceInfor ignoring case, so "VIVO" also matches; a null or empty
     * brand gives false.
     */
    public static boolean isVivoPhone() {
        String brand = DeviceInfor.mBrand;
        if (!TextUtils.isEmpty(brand))
            return brand.equalsIgnoreCase("vivo");
        return false;
    }

    /**
     * Runs the getprop shell command with the given key and returns the first line of its output.
     * It returns null when exec or reading throws an IOException, which is swallowed, and readLine
     * also gives null when the command prints nothing.
     */
    public static String getSystemProperty(String system) {
        java.io.BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + system);
            reader = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()), 4096);
            return reader.readLine();
        } catch (java.io.IOException e) {
        } finally {
            // The reader is closed in finally so it closes on both success and failure; an error
            // while closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Converts with the display metrics, then adds 1 before truncating. For example, 10 dp at
     * density 1.5 gives 15 + 1 = 16, and 3 dp gives 4.5 + 1 = 5.5, truncated to 5.
     */
    public static final int dipToPixel(Resources res, int dpi) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, res.getDisplayMetrics()) + 1f);
    }

    @Deprecated
    public static final int dipToPixel(Context context, int dpi) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics()) + 1f);
    }

    @Deprecated
    public static final int dipToPixel(Context context, float dpi) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics()) + 1f);
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 3 dp gives 4.5
     * + 0.5 = 5 and 10 dp gives 15. If the resources or display metrics are null, density stays 0
     * and the result is 0.
     */
    public static final int dipToPixel2(Context context, int dpi) {
        float density = 0f;
        if (context.getResources() != null && context.getResources().getDisplayMetrics() != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dpi * density + 0.5f);
    }

    /**
     * Takes the application context from APP, so callers need no context of their own.
     */
    public static final int dipToPixel2(int dpi) {
        return dipToPixel2(APP.getAppContext(), dpi);
    }

    /**
     * Returns the unrounded float value, unlike the int-returning overloads.
     */
    public static final float dipToPixel3(Context context, float dpi) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics());
    }

    public static final float dipToPixel4(float dpi) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, APP.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * Counts null as recycled, so callers can test a single condition before drawing or reusing a
     * bitmap.
     */
    public static final boolean isRecycle(Bitmap bitmap) {
        return (bitmap == null || bitmap.isRecycled());
    }

    /**
     * commit() writes to disk synchronously and blocks the calling thread, which is what the lint
     * suppression covers. A null preferences object makes the call do nothing. The other
     * setSetting overloads follow the same pattern for their own value type.
     */
    @SuppressLint("ApplySharedPref")
    public static final void setSetting(SharedPreferences sp, String name, int value) {
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt(name, value);
            ed.commit();
        }
    }

    @SuppressLint("ApplySharedPref")
    public static final void setSetting(SharedPreferences sp, String name, boolean value) {
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(name, value);
            ed.commit();
        }
    }

    @SuppressLint("ApplySharedPref")
    public static final void setSetting(SharedPreferences sp, String name, float value) {
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putFloat(name, value);
            ed.commit();
        }
    }

    @SuppressLint("ApplySharedPref")
    public static final void setSetting(SharedPreferences sp, String name, String value) {
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(name, value);
            ed.commit();
        }
    }

    /**
     * Form-encodes the whole string as UTF-8, so characters such as slashes and colons are escaped
     * too. Null comes back unchanged, and if encoding throws, the input is returned as it was.
     */
    public static final String urlEncode(String url) {
        if (url == null) return url;
        String encodedUrl = url;
        try {
            encodedUrl = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encodedUrl;
    }

    /**
     * Prefers core.getTimeStamp(), treating 0 as "no value", and falls back to the device clock in
     * milliseconds.
     */
    public static final long getFixedTimeStamp() {
        long fixedTimeStamp = core.getTimeStamp();
        if (fixedTimeStamp == 0) {
            fixedTimeStamp = System.currentTimeMillis();
        }
        return fixedTimeStamp;
    }

    /**
     * Formats the current local time as a 24-hour clock, for example 14:05; a new formatter is
     * built on each call.
     */
    public static final String getDateHM() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    /**
     * 横屏时不播放切换动画
     */
    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity == null) {
            return;
        }

        // In landscape both animations are replaced by 0, which turns the transition off;
        // enterAnim and exitAnim are used only in portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            activity.overridePendingTransition(0, 0);
        } else {
            //竖屏
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Looks up the platform dimen by name and caches the result. If the resource is not found the
     * cache stays 0, so the lookup is tried again on the next call.
     */
    public static int getStatusBarHeight() {
        if (statusBarHeight <= 0) {
            int resourceId = ContextUtils.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = ContextUtils.getContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    private static int statusBarHeight = 0;

    /**
     * Walks up from cls through its superclasses until one declares a method with this name and
     * exactly these parameter types, makes it accessible and returns it. Any exception, whether
     * the method is missing or setAccessible is refused, moves the search to the superclass.
     * Returns null when cls is null or no class in the chain declares the method.
     */
    public static Method getMethod(Class<?> cls, String method, Class<?>... paramsType) {
        Method methodObject = null;

        while (methodObject == null && cls != null) {
            try {
                methodObject = cls.getDeclaredMethod(method, paramsType);
                methodObject.setAccessible(true);
            } catch (Exception e) {
                methodObject = null;
            }
            if (methodObject == null) {
                cls = cls.getSuperclass();
            } else {
                break;
            }
        }

        return methodObject;
    }

    /**
     * Replaces any earlier layout params on v with FrameLayout params of full width and wrapped
     * height. The margins come from three dimens, with the same side margin on the left and the
     * right.
     */
    public static void applyAlertDialogCenterMargin(View v) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int marginTop = ContextUtils.getContext().getResources().getDimensionPixelSize(R.dimen.alert_center_padding_top);
        int marginSide = ContextUtils.getContext().getResources().getDimensionPixelSize(R.dimen.alert_center_padding_left);
        lp.setMargins(marginSide, marginTop, marginSide, ContextUtils.getContext().getResources().getDimensionPixelSize(R.dimen.alert_center_padding_bottom));
        v.setLayoutParams(lp);
    }

}
