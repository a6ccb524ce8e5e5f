/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 */
package org.chwebrtc;

import android.graphics.Bitmap;

public class EglRenderer {
    /** Gets one rendered frame as a bitmap, once, after addFrameListener. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
