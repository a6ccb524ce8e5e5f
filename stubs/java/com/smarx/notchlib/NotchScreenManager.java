/*
 * A stand-in for the notch-screen library (com.smarx.notchlib), which the registries do not
 * serve; not the real library. The device it runs on has no notch: content may extend into the
 * (empty) cut-out area, and the notch info reports none.
 */
package com.smarx.notchlib;

import android.app.Activity;

public class NotchScreenManager {

    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /** Lets the activity's window draw into the cut-out area; nothing to do without a notch. */
    public void setDisplayInNotch(Activity activity) {
    }

    /** Answers at once: no notch, no notch rectangles. */
    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        callback.onResult(new INotchScreen.NotchScreenInfo());
    }
}
