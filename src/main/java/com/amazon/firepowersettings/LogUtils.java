package com.amazon.firepowersettings;

import android.util.Log;

/**
 * Logging helper of the power settings app; every message goes to android.util.Log.
 */
public class LogUtils {

    /**
     * Returns the tag that a class logs under: its simple name.
     */
    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void loge(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
