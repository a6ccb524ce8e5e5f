/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 */
package org.chwebrtc.voiceengine;

public final class WebRtcAudioUtils {
    private static int defaultSampleRateHz = 16000;

    public static synchronized void setDefaultSampleRateHz(int sampleRateHz) {
        defaultSampleRateHz = sampleRateHz;
    }
}
