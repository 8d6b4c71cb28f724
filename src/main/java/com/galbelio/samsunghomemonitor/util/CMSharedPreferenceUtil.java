/*
 * Reads and writes string settings in one private preferences file named by PREF_NAME, fetched
 * from the context again on every call.
 */
package com.galbelio.samsunghomemonitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as strings in one preferences file. put writes at once.
 */
public class CMSharedPreferenceUtil {
    private static final String PREF_NAME = "com.galbelio.samsunghomemonitor.preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // commit writes to disk on the calling thread before returning, and its success result is
        // dropped; a null value removes the key instead of storing it.
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Returns defValue when the key is absent, including after put was given null.
     */
    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }
}
