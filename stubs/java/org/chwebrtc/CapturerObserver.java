/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 */
package org.chwebrtc;

/** Receives a capturer's start and stop results and its frames. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
