/*
 * A stand-in for the notch-screen library (com.smarx.notchlib), which the registries do not
 * serve; not the real library. Only the members the classroom calls.
 */
package com.smarx.notchlib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public interface INotchScreen {

    /** What is known of the screen's cut-out. */
    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects = new ArrayList<>();
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }
}
