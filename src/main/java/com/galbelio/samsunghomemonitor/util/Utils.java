/*
 * Static helpers whose only state is the user-agent string, empty until setUseragent runs. The
 * other methods answer fixed questions by exact, case-sensitive matching of a model string against
 * constants.
 */
package com.galbelio.samsunghomemonitor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Device facts the control point and the viewer need: the user agent sent to the camera, how the
 * camera is reached, and the few models that need special handling.
 */
public class Utils {
    /** Tablets that have no telephony. */
    private static final List<String> NO_TELEPHONY_MODELS = Arrays.asList(
            "GT-P7510", "GT-P7310", "GT-P5110", "GT-N8010", "SHW-M180W");
    /** Tablets whose system bar takes 48 px of the short side from the reported display size. */
    private static final List<String> STATUS_BAR_TABLET_MODELS = Arrays.asList(
            "GT-P7500", "GT-P7510", "SHW-M380W", "SHW-M380K");
    /** This model reports its battery level ten times too high. */
    private static final String SCH_I909 = "SCH-I909";

    private static String userAgent = "";

    /**
     * Falls back to "1.0" when the package cannot be found, then builds "HomeMonitor/<version>
     * (Android <release>; <model>)". Call it before getUserAgent, or that returns "".
     */
    public static void setUseragent(Context context) {
        String version = "1.0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        userAgent = "HomeMonitor/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getUserAgent() {
        return userAgent;
    }

    /** The phone reaches the camera over the camera's Wi-Fi. */
    public static String getAccessMethod() {
        return "WIFI";
    }

    /**
     * True exactly when the given model is in NO_TELEPHONY_MODELS, that is, when it has no
     * telephony; a null or differently cased model gives false.
     */
    public static boolean CheckTelephonyDevice(String model) {
        return NO_TELEPHONY_MODELS.contains(model);
    }

    /**
     * Checks the given model, not the running device; one model appears in both lists.
     */
    public static boolean CheckexistStatusBarDeviceForTablet(String model) {
        return STATUS_BAR_TABLET_MODELS.contains(model);
    }

    /**
     * Unlike the list checks, this reads the running device's Build.MODEL.
     */
    public static boolean isSCHi909() {
        return SCH_I909.equals(Build.MODEL);
    }
}
