/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 */
package org.chwebrtc;

import android.util.Log;

/** Library logging, written to the Android log. */
public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
