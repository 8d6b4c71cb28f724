/*
 * Writes info and debug lines to Android's log, mostly under TAG; only d uses its tag argument as
 * the real log tag.
 */
package com.galbelio.samsunghomemonitor.util;

import android.util.Log;

/**
 * The app's short-hand logging, under the "c_m" tag unless a tag is given.
 */
public class LogUtil {
    private static final String TAG = "c_m";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The tag argument only prefixes the message: i("Cam", 5) logs "Cam : 5" under c_m.
     */
    public static void i(String tag, Object msg) {
        Log.i(TAG, tag + " : " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
