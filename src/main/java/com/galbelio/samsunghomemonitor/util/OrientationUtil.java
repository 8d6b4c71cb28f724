/*
 * Reads the display's rotation and current pixel size, decides from them whether the device is
 * naturally portrait, and picks the matching ActivityInfo constant from one of two four-entry
 * tables. getOrientationString turns a constant into a readable name.
 */
package com.galbelio.samsunghomemonitor.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;

/**
 * The screen orientation an activity is shown in, worked out from the display's rotation and its
 * size, so that devices whose natural orientation is landscape are read right too.
 */
public class OrientationUtil {
    /**
     * Entry i is the orientation at rotation i on a naturally portrait device; FROM_LANDSCAPE
     * swaps portrait and landscape at each step.
     */
    private static final int[] FROM_PORTRAIT = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
    private static final int[] FROM_LANDSCAPE = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT};

    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // A phone at ROTATION_90 reports width > height, so upright is false and naturalPortrait
        // is true, giving FROM_PORTRAIT[1], LANDSCAPE. A landscape tablet at ROTATION_0 has width
        // > height with upright true, so it uses FROM_LANDSCAPE[0], also LANDSCAPE.
        boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        // A square display counts as naturally landscape, because neither strict comparison holds.
        boolean naturalPortrait = upright ? height > width : width > height;
        // indexed by the display's rotation: 0, 90, 180 and 270 degrees
        return (naturalPortrait ? FROM_PORTRAIT : FROM_LANDSCAPE)[rotation];
    }

    public static String getOrientationString(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return "PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return "LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return "REVERSE_PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return "REVERSE_LANDSCAPE";
            default:
                return "UNKNOWN(" + orientation + ")";
        }
    }
}
