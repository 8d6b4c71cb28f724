/*
 * Thin pass-throughs to android.util.Log: d and e keep the caller's tag, while GG always logs at
 * debug level.
 */
package com.galbelio.samsunghomemonitor.util;

import android.util.Log;

/**
 * Tagged logging; GG logs a message under the "GG" tag.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void GG(String msg) {
        Log.d("GG", msg);
    }
}
