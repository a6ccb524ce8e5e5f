/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 */
package org.chwebrtc;

import android.os.Looper;

public class ThreadUtils {
    /** Throws when the caller is not on the main (UI) thread. */
    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
