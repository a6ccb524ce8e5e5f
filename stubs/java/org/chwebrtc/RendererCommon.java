/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 */
package org.chwebrtc;

public class RendererCommon {
    /** How a frame fills a view of another aspect ratio: whole frame shown, or view filled. */
    public enum ScalingType {SCALE_ASPECT_FIT, SCALE_ASPECT_FILL}

    /** Told by a renderer when it shows its first frame and when the frame size changes. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    /** Draws frames on a renderer's surface; the stand-in renderer draws itself. */
    public interface GlDrawer {
    }
}
