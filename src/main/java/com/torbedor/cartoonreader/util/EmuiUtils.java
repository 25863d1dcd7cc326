/*
 * Detects whether the device runs EMUI by reading two system properties through reflection on
 * android.os.SystemProperties. The resulting version string and API level are cached in static
 * fields. Every public check calls isEmui(), which runs detectEmuiVersion() first, so both fields
 * are filled before they are read.
 */
package com.torbedor.cartoonreader.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EmuiUtils {

    /**
     * -1 means detection has not run; after a detection pass it is 0 or above.
     */
    private static int emuiApiLevel = -1;

    /**
     * "NONE" means the property has not been read; after a successful read it holds the property
     * value, "" when the property is unset.
     */
    private static String emuiVersion = "NONE";

    public static boolean islowAndroidSDK8() {
        boolean isSdk8 = false;

        if (isEmui()) {
            try {
                // True for an EMUI device below Android 7.1 (N_MR1), false on any device that
                // isEmui() rejects.
                isSdk8 = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
            } catch (Exception e) {
            }
        }

        return isSdk8;
    }

    private static void detectEmuiVersion()
    {
        synchronized (EmuiUtils.class)
        {
            // Runs again while either field still holds its sentinel; if reflection keeps failing,
            // emuiVersion stays "NONE" and each call retries detection.
            if (emuiApiLevel == -1 || "NONE".equals(emuiVersion))
            {
                try
                {
                    Class propertiesClass = Class.forName("android.os.SystemProperties");
                    Method getMethod = propertiesClass.getDeclaredMethod("get", new Class[] {
                            String.class, String.class
                    });
                    Method getIntMethod = propertiesClass.getDeclaredMethod("getInt", new Class[] {
                            String.class, Integer.TYPE
                    });
                    emuiVersion = (String) getMethod.invoke(null, new Object[] {
                            "ro.build.version.emui", ""
                    });
                    emuiApiLevel = ((Integer) getIntMethod.invoke(null, new Object[] {
                            "ro.build.hw_emui_api_level", Integer.valueOf(0)
                    })).intValue();
                }
                catch (ClassNotFoundException e1)
                {
                    e1.printStackTrace();
                }
                catch (NoSuchMethodException e1)
                {
                    e1.printStackTrace();
                }
                catch (InvocationTargetException e1)
                {
                    e1.printStackTrace();
                }
                catch (IllegalAccessException e1)
                {
                    e1.printStackTrace();
                }
                finally
                {
                    // Whatever happened above, the level leaves this block at 0 or above, so the
                    // -1 sentinel never outlives a pass.
                    emuiApiLevel = emuiApiLevel == -1 ? 0 : emuiApiLevel;
                    if (emuiApiLevel == 0 && !"NONE".equals(emuiVersion))
                    {
                        // isEmui30() reenters this method, but the lock is reentrant and
                        // emuiVersion is no longer "NONE", so the inner call skips detection; a
                        // version containing "EmotionUI_3.0" gives level 7.
                        emuiApiLevel = !isEmui30() ? 0 : 7;
                    }

                    // Android 7.0 devices without a reported EMUI API level are treated as level 11
                    if (emuiApiLevel == 0 && android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N) {
                        emuiApiLevel = 11;
                    }
                }

                Log.d("Utils", "EMUI_VERSION = " + emuiVersion + " EMUI_SDK_INT = " + emuiApiLevel);
            }
        }
    }

    public static boolean isAboveEmui10() {
        // isEmui() runs first so that detection has set emuiApiLevel; the level must then be at
        // least 20.
        return isEmui() && emuiApiLevel >= 20;
    }

    public static boolean isEmui()
    {
        detectEmuiVersion();
        // A positive level alone is enough; otherwise a version containing "EmotionUI_" counts,
        // e.g. level 0 with "EmotionUI_5.0" gives true.
        if (emuiApiLevel > 0)
        {
            return true;
        }
        else if (emuiVersion.contains("EmotionUI_"))
        {
            return true;
        }
        return false;
    }

    public static boolean isEmui30()
    {
        boolean isEmui = EmuiUtils.isEmui();
        boolean emui30 = false;
        if (isEmui)
        {
            // Either level 7 or a version string containing "EmotionUI_3.0" qualifies.
            if (emuiApiLevel == 7)
            {
                emui30 = true;
            }
            if (!emui30)
            {
                emui30 = emuiVersion.contains("EmotionUI_3.0");
            }
        }
        return emui30;
    }
}
