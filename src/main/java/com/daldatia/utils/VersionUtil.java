package com.daldatia.utils;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionUtil {

    /** Android 4.4 (API 19) or newer. */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Android 5.0 (API 21) or newer. */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
